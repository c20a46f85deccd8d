/*
 * Reads every document of es_fdsearchtype through a scan-and-scroll search and reshapes each hit
 * into an sgbdu whose searchcontent_suggest map carries an input and output pair. Each batch is
 * then bulk-indexed into mycontext/linksearch. main drives the loop: one scroll call fetches a
 * batch, writeSearchResponse converts it, and InsertBdu writes it. The running sum of received
 * hits decides when to stop. Batches go through fastjson to a string and back, so each bean
 * reaches the index as a JSONObject source.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.SugBDU;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;

/**
 * Copies all documents of es_fdsearchtype into the suggest index via scroll.
 */
public class scroll {
	public static void main(String[] args) throws IOException {
        System.out.println( "scroll 模式启动！" );
        
		Client client = ClientHelper.getInstance().getClient();
		long beginTime=System.currentTimeMillis();

		Map<String,FilterBDU> filtersList = new HashMap<String,FilterBDU>();
		// A scan search returns the total and a scroll id but no hits, so the first batch arrives
		// from the first scroll call in the loop; with scan, the size applies per shard.
		SearchResponse response = client.prepareSearch("es_fdsearchtype")
			.setQuery(QueryBuilders.matchAllQuery())
			.setSearchType(SearchType.SCAN)
			.setSize(1000)
			.setScroll(TimeValue.timeValueMinutes(1))//一旦用了scroll，就保存上下文关系，用一个scroll_id就可以了。
			.execute()
			.actionGet();
		
		long count = response.getHits().getTotalHits();

		int i = 0;
		
		int sum = 0;

		// Stops once the hits received reach the total; for example 2500 documents on one shard
		// arrive as 1000, 1000 and 500, taking sum to 2500 after three passes.
		while (sum < count) {
			// Each call uses the scroll id from the previous response and renews the scroll
			// context for eight minutes.
			response = client.prepareSearchScroll(response.getScrollId()).setScroll(TimeValue.timeValueMinutes(8)).execute().actionGet();
			List<Object> list =writeSearchResponse(response);
			String json = JSON.toJSONString(list);
			InsertBdu(client, json);
			sum = sum + response.getHits().hits().length;
			
			System.out.println("总量" + count + " 已经查到" + sum);
			
			i++;
		}
		
		long endTime=System.currentTimeMillis();
		
		System.out.println("消耗时间为：" + (endTime - beginTime) + "毫秒");
	}

	protected static List<Object> writeSearchResponse(SearchResponse response) {
		SearchHit[] searchHitsByPrepareSearch = response.getHits().hits();
        List<Object> detail = new ArrayList<Object>();
        
        for (SearchHit it : searchHitsByPrepareSearch) { 
        	Map<String,Object> obj = it.getSource();
        	Map<String,Object> suggest = new HashMap<String,Object>();
        	
        	sgbdu bdu = new sgbdu();
	        // Each hit's source must hold searchweight, searchtype and searchcontent; a missing
	        // one makes toString throw, and a non-numeric weight makes parseLong throw.
	        bdu.setSearchweight(Long.parseLong(obj.get("searchweight").toString()));
	        bdu.setSearchtype(obj.get("searchtype").toString());
	        suggest.put("input", obj.get("searchcontent"));

			SugBDU sugBDU = new SugBDU(obj.get("searchtype").toString(), obj.get("searchcontent").toString());
        	suggest.put("output", sugBDU.toString());
	        
	        bdu.setSearchcontent_suggest(suggest);
	        
	        bdu.setSearchcontent(obj.get("searchcontent").toString());
	        
	        detail.add(bdu);
        }
        return detail;
	}
	
	private static void InsertBdu(Client client, String json) {
		JSONArray jsonArray = JSON.parseArray(json);
		
		BulkRequestBuilder bulkRequest = client.prepareBulk();  
		
		// No id is set, so Elasticsearch generates one for every indexed document.
		for(int k = 0; k < jsonArray.size(); k++){  
		    IndexRequestBuilder ir = client.prepareIndex().setIndex("mycontext").setType("linksearch")
				.setSource((JSONObject)jsonArray.get(k));  
		    bulkRequest.add(ir);  
		} 
		
		BulkResponse bulkResponse = bulkRequest.execute().actionGet();  
		if (!bulkResponse.hasFailures()) {  
			System.out.println("全部插入成功");
		} else {
			System.out.println(bulkResponse.buildFailureMessage());
		}
    }
}
