/*
 * Builds a region tree of case counts for one province and prints it as JSON. A filters
 * aggregation restricted to Sichuan courts holds a chain of terms aggregations, province then city
 * then district, each nested in the one before. GetAggLevelInfo walks that chain recursively,
 * turning every bucket into a StatLevelRetBDU with its name and count. Each level's list is
 * attached as the child of the bucket above it.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import com.alibaba.fastjson.JSON;
import com.jaltelio.SimLawCase.Recommender.algorithm.CustomQueryBuilder;
import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.FilterType;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;
import com.jaltelio.SimLawCase.Recommender.domain.StatLevelRetBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatsBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatsType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.filters.Filters;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;

public class testnestAgg {

	/**
	 * Set in main before the search; only main uses it.
	 */
	private static Client client = null;
	public static void main(String[] args) throws IOException, Exception{
		Map<String,FilterBDU> filtersList = new HashMap<String,FilterBDU>();
		FilterBDU bdu = new FilterBDU(FilterType.Must,QueryType.Term,"meta_法院_省","四川省");
		filtersList.put("meta_法院_省", bdu);
		
		long beginTime=System.currentTimeMillis();
		
        QueryBuilder builder = CustomQueryBuilder.boolQuery(filtersList);
        
        StatsBDU statbdu = new StatsBDU("法院_省","meta_法院_省-meta_法院_市-meta_法院_区县",StatsType.List);
        
        AggregationBuilder aggregation =  AggregationBuilders.filters("agg").filter("filters", builder);
            
        // The info_point string packs the levels separated by '-', so this yields three field
        // names in top-down order.
        String[] info_points = statbdu.getInfo_point().split("-");
        AggregationBuilder parent = aggregation;
        
        // each level is nested as a terms sub-aggregation of the previous one
        for(int i = 0 ; i < info_points.length ; i++) {
        	// Each terms aggregation is named after its field, which lets the walk below find the
        	// next level by name; size(0) returns all terms.
        	AggregationBuilder subagg =  AggregationBuilders.terms(info_points[i]).size(0).field(info_points[i]);  
        	parent.subAggregation(subagg);
        	// Advancing parent makes the next level a child of this one rather than a sibling.
        	parent = subagg;
        }
        
        SearchResponse response = null;

        client = ClientHelper.getInstance().getClient();
        // The count search type returns the aggregations without any hits.
        response = client.prepareSearch(SimCaseConfig.IndexName).setSearchType(SearchType.COUNT)
        	.addAggregation(aggregation).execute().actionGet();
        
        Filters aggr = response.getAggregations().get("agg");
        
        List<StatLevelRetBDU> listret  = new ArrayList<StatLevelRetBDU>();
        Map<String, Object> retMap = new HashMap<String, Object>();
        
        for (Filters.Bucket entry : aggr.getBuckets()) {
            String key = entry.getKeyAsString();               // bucket key
            long docCount  = entry.getDocCount();          // Doc count
            Aggregations parentagg =  entry.getAggregations();
            
            StatLevelRetBDU filter = new StatLevelRetBDU();
            filter.setItemName("区域层级");
            filter.setItemCount(docCount);
            
            // The filter bucket's first and only sub-aggregation is the province level, fetched by
            // its own name.
            Terms terms = parentagg.get(parentagg.asList().get(0).getName());
            GetAggLevelInfo(terms, filter);
            
            // Stored under a fixed key, so with one filter there is one entry.
            retMap.put("区域层级", filter);
        }
        System.out.println(JSON.toJSONString(retMap,true));
        
        long endTime=System.currentTimeMillis();
		
		System.out.println("总共消耗时间为：" + (endTime - beginTime) + "毫秒");
	}
	/*
	 * 区域层级递归
	 * */
	private static void GetAggLevelInfo(Terms terms, StatLevelRetBDU bdu) {
		
        List<StatLevelRetBDU> listretbdu = new ArrayList<StatLevelRetBDU>();

        for (Terms.Bucket entry : terms.getBuckets()) {
        	
            String key = entry.getKeyAsString();               // bucket key
            long docCount  = entry.getDocCount();          // Doc count
            
            StatLevelRetBDU prov = new StatLevelRetBDU();
            prov.setItemName(key);
            prov.setItemCount(docCount);
            
            System.out.println(key + "\t" + docCount);
            
            Aggregations agg = entry.getAggregations();
            // A bucket at the district level has no sub-aggregation, which ends the recursion; a
            // province bucket leads to city buckets and then district buckets, three calls deep.
            if(agg.asList().size() > 0) {
            	String info_point = agg.asList().get(0).getName();
            	Terms childterms = agg.get(info_point);
            	GetAggLevelInfo(childterms, prov);
            }
            
            listretbdu.add(prov);
        }
        
        // Leaves keep no child list at all, rather than an empty one, since setChild runs only
        // when buckets exist.
        if(listretbdu.size() > 0) {
        	bdu.setChild(listretbdu);
        }
	}

}
