/*
 * Runs a significant-terms aggregation named sign over the configured case index and prints each
 * returned bucket's key and document count.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;

import java.io.IOException;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.significant.SignificantTerms;
import org.elasticsearch.search.aggregations.bucket.significant.SignificantTermsBuilder;

public class signifcant {
	public static void main(String[] args) throws IOException {
		Client client = ClientHelper.getInstance().getClient();
		// The field is a dotted path into judgement data; no query is set, so the search matches
		// all documents and their terms are scored against the whole index as background.
		SignificantTermsBuilder builder = AggregationBuilders.significantTerms("sign").field("meta_人物信息.judgeList.fine");
		SearchResponse sr = client.prepareSearch(SimCaseConfig.IndexName)
			.addAggregation(builder)
			.get();
		SignificantTerms terms = sr.getAggregations().get("sign");
		for (SignificantTerms.Bucket entry1 : terms.getBuckets()) {
			 String key = entry1.getKeyAsString();               // bucket key
			 long docCount2 = entry1.getDocCount();                 // Doc count
			 System.out.println(String.format("key=" + key + ",docCount2=%d",docCount2));
		}
	}
}
