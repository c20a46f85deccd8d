/*
 * Prints court-level document counts from the configured case index. An empty filter map goes to
 * CustomQueryBuilder.boolQuery, whose result becomes the single filter of a filters aggregation.
 * Each StatsBDU in the list adds one terms sub-aggregation named by its alias and keyed on its
 * info_point field. The response is then walked in the same order, printing the filter bucket's
 * count followed by every term bucket under it.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import com.jaltelio.SimLawCase.Recommender.algorithm.CustomQueryBuilder;
import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatsBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatsType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.filters.Filters;
import org.elasticsearch.search.aggregations.bucket.filters.FiltersAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;

public class testfy {
	public static void main(String[] args) throws IOException{
		
		List<StatsBDU> statsData =new ArrayList<StatsBDU>();
		statsData.add(new StatsBDU("程序信息-法院","meta_法院名称",StatsType.List));
		
		Map<String,FilterBDU> filtersList = new HashMap<String,FilterBDU>();
		/*
		 * 统计法院维度信息
		 */
        QueryBuilder builder = CustomQueryBuilder.boolQuery(filtersList);
        FiltersAggregationBuilder aggregation = AggregationBuilders.filters("agg").filter("filters", builder);
        AggregationBuilder subagg = null;
        for(int i = 0 ; i < statsData.size(); i++) {
        	StatsBDU bdu = statsData.get(i);
	        subagg =  AggregationBuilders.terms(bdu.getAliasName())  
	        		.size(0).order(Terms.Order.term(false)).field(bdu.getInfo_point());
	        aggregation.subAggregation(subagg); 
        }
        
        Client client = ClientHelper.getInstance().getClient();
        // setSize(0) drops the hits so the response carries only the aggregation.
        SearchResponse response = client.prepareSearch(SimCaseConfig.IndexName).addAggregation(aggregation)
        		.setSize(0).execute().actionGet();
        
        Filters agg = response.getAggregations().get("agg");
        String key = "";
        long docCount = 0;
        // For each entry
        for (Filters.Bucket entry : agg.getBuckets()) {
             key = entry.getKeyAsString();               // bucket key
             docCount  = entry.getDocCount();          // Doc count
              
             System.out.println(key + ":"+docCount);
             
             for(int i = 0 ; i < statsData.size(); i++) {
            	 
        	 	StatsBDU bdu = statsData.get(i);
	        	
 	      		// Looked up by the same alias used when building, so the names must match between
 	      		// the two loops.
 	      		Terms terms = entry.getAggregations().get(bdu.getAliasName());
 	      		// key and docCount are reused as scratch values for the term buckets after the
 	      		// filter bucket has been printed.
 	      		docCount = 0;
 	      		for (Terms.Bucket entry1 : terms.getBuckets()) {
 	      			key = entry1.getKeyAsString();               // bucket key
 	      			docCount = entry1.getDocCount();                 // Doc count
 	      			
 	      			System.out.println(key + ":"+docCount);
 	      		}
             }
        }
	}
}
