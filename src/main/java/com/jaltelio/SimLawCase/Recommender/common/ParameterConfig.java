/*
 * Declares one private static Elasticsearch client field, initialized to null.
 */
package com.jaltelio.SimLawCase.Recommender.common;

import org.elasticsearch.client.Client;

public class ParameterConfig {

    private static Client client = null;
}
