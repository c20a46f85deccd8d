/*
 * Fetches the shared client and configures a moving-average pipeline builder that inserts zeros
 * for gaps, predicts 10 points and enables minimize, without attaching it to a request.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;

import org.elasticsearch.search.aggregations.pipeline.BucketHelpers;
import org.elasticsearch.search.aggregations.pipeline.movavg.MovAvgBuilder;

public class moveavg {
    public static void main(String[] args) throws Exception
    {
        ClientHelper.getInstance().getClient();
        MovAvgBuilder mvb=new MovAvgBuilder("moveavg");
        mvb.gapPolicy(BucketHelpers.GapPolicy.INSERT_ZEROS);
        mvb.predict(10);
        mvb.minimize(true);
    }
}
