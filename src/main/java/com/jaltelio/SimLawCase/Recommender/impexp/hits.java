/*
 * Obtains the shared Elasticsearch client and exits.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;

public class hits {
    public static void main(String[] args) throws Exception
    {
        ClientHelper.getInstance().getClient();

    }
}
