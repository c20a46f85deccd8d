/*
 * Runs one filtered search on the PPO index and prints the case-number field of the first 50 hits,
 * followed by the total match count. The filter is a single must-term clause on a boolean flag
 * inside the nested people-attribute path. Two helpers turn a response into output: one
 * concatenates a source field, and the other merges highlight fragments back into each hit's
 * source map. The faceting method builds a filters, then nested, then filters/terms, then
 * reverse_nested aggregation tree. It reads the bucket counts back as pairs of suspect count and
 * case count.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import com.jaltelio.SimLawCase.Recommender.algorithm.CustomQueryBuilder;
import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.FilterType;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;
import com.jaltelio.SimLawCase.Recommender.domain.StatRetBDU;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.search.SearchAction;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.text.Text;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.filters.Filters;
import org.elasticsearch.search.aggregations.bucket.filters.FiltersAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.nested.InternalReverseNested;
import org.elasticsearch.search.aggregations.bucket.nested.Nested;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.highlight.HighlightField;

public class Text_ppo1 {
    public static void main(String[] args){
        Map<String,FilterBDU> input_map = new HashMap<String,FilterBDU>();
        // The flag lives under the nested path meta_人物信息.peopleAttrMap, so the filter is marked as
        // nested before CustomQueryBuilder turns the map into a bool query.
        FilterBDU bb3 = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_如实供述", true);
        bb3.setIsnestedfield(true);
        input_map.put("如实供述", bb3);
        // 根据查询条件构造过滤查询
        QueryBuilder builder = CustomQueryBuilder.boolQuery(input_map);
        //获取客户端
        Client client = ClientHelper.getInstance().getClient();

        //查询前50条数据,第一页
        SearchRequestBuilder searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);
        // QUERY_THEN_FETCH with from 0 and size 50 asks for the first page of 50 hits.
        searchRequestBuilder.setQuery(builder)
                .setSearchType(SearchType.QUERY_THEN_FETCH)
                .setIndices(SimCaseConfig.PPOIndexName)
                .setFrom(0)                       // DSL:{"from": 0,}  页索引
                .setSize(50);                    // DSL:{"size" :  50,}  页面item个数
        //执行查询
        searchRequestBuilder.execute().actionGet();
        //再次执行查询获取结果
        SearchResponse response = searchRequestBuilder.get();
        // Only the hits in this page are read, so at most 50 case numbers are printed, joined with
        // no separator.
        String list = writeSearchResponse2(response);
        System.out.println(list);
        SearchHits hits = response.getHits();
        // The total counts every matching document, not just the 50 returned, so it can exceed the
        // number of case numbers printed above.
        System.out.println(hits.totalHits());
    }

	    /**
     * 输出查询结果集
     *
     * @param response executed search request
     * @return 查询结果集
     */
    protected static String writeSearchResponse2(SearchResponse response) {
    	// Walks only the hits returned in the page. An empty page yields an empty string.
    	SearchHit[] searchHitsByPrepareSearch = response.getHits().hits();
        StringBuilder detail =new StringBuilder(); 
        for (SearchHit it : searchHitsByPrepareSearch) {
            Map<String, Object> obj = it.getSource();
            // Hits whose source lacks the case-number key add nothing. The others are appended
            // through StringBuilder's Object overload, which uses the value's string form.
            if(obj.containsKey("meta_案号_起诉书")){
            	Object	result1 = obj.get("meta_案号_起诉书");
                detail.append(result1);
            }
        }
        
        return detail.toString();
    }
	

    /**
     * 输出查询结果集支持高亮显示
     *
     * @param response executed search request
     * @return 查询结果集
     */
    protected static List<Object> writeSearchResponse(SearchResponse response) {
    	SearchHit[] searchHitsByPrepareSearch = response.getHits().hits();
        List<Object> detail =new ArrayList<>(); 
        for (SearchHit it : searchHitsByPrepareSearch) {
            Map<String, Object> obj = it.getSource();
            // Each highlighted field's fragments are joined in order. For example, fragments "ab"
            // and "cd" give "abcd", which then replaces that field's value in the hit's source
            // map.
            Map<String, HighlightField> result = it.highlightFields();  
            for(Map.Entry<String, HighlightField> entry :result.entrySet()) {
            	
                	HighlightField  metaField = entry.getValue();
                	String highlightText="";
                	if (metaField != null) {
    	                Text[] metaTexts = metaField.fragments();  	
    	                for (Text text : metaTexts) {
    	                	highlightText += text.string();
    	                }
    	               // A highlight is written back only when the source already has that key, so
    	               // highlights on fields missing from the source are dropped.
    	               if(obj.containsKey(metaField.getName()))
                     	  obj.put(metaField.getName(), highlightText);
                	}
            	  }
            // The source map is mutated in place and added as-is, so the list holds the hits' own
            // maps with highlighted text substituted.
            detail.add(obj);
        }
           
        return detail;
    }
    
    /**
     *计算下沉字段faceting
     **/
    private static Map<String, Object> getArrestRecommend(QueryBuilder builder,String... ay) {
    	// Result map keys are 历史类案, 逮捕 and 不逮捕. Each maps to a list of StatRetBDU pairs, suspect
    	// count then case count.
    	Map<String, Object> map =new HashMap<String, Object>();
    	//按查询条件构造过滤聚合;
    	AggregationBuilder aggregation= AggregationBuilders.filters("agg").filter("filters", builder);
    	//path相当于的type,遍历获取嵌套文档的的人数相关指标;
		AggregationBuilder aggnest=AggregationBuilders.nested("nested").path("meta_人物信息.peopleAttrMap");
		// The nested aggregation sits under the filters bucket, so the per-person counts cover
		// only cases matching the caller's query.
		aggregation.subAggregation(aggnest);
		FiltersAggregationBuilder builder2= AggregationBuilders.filters("agg2");
		//遍历所有符合人物类别的项;
		AggregationBuilder aggfilter=builder2.filter("filteratr111", CustomQueryBuilder.myfilters).subAggregation(AggregationBuilders.reverseNested("lawcasecnt"));
		aggnest.subAggregation(aggfilter);
		//犯罪结果tupe字段（逮捕）做二次分桶聚合;
		AggregationBuilder aggest11 = AggregationBuilders.terms("逮捕").size(0).order(Terms.Order.count(false)).field("meta_人物信息.peopleAttrMap.info_建议批准逮捕").subAggregation(AggregationBuilders.reverseNested("arrest"));
		aggnest.subAggregation(aggest11);
		//犯罪结果tupe字段（不逮捕）做二次分桶聚合;
		AggregationBuilder aggest22 = AggregationBuilders.terms("不逮捕").size(0).order(Terms.Order.count(false)).field("meta_人物信息.peopleAttrMap.info_建议不批准逮捕").subAggregation(AggregationBuilders.reverseNested("noarrest"));
		aggnest.subAggregation(aggest22);
		Client client = ClientHelper.getInstance().getClient();
		//构造请求
		SearchRequestBuilder searchRequestBuilder =client.prepareSearch(SimCaseConfig.PPOIndexName)
				.addAggregation(aggregation)
			    .setSize(0);
		// Size 0 returns no hits, only the aggregation tree.
		SearchResponse response = searchRequestBuilder.execute().actionGet();
		//解析返回结果;
		//反向嵌套文档获取案件数;
		Filters agg =  response.getAggregations().get("agg");
		// For each entry
		for (Filters.Bucket entry : agg.getBuckets()) {
		    Nested nestedagg = entry.getAggregations().get("nested");
		    Filters  agg2= nestedagg.getAggregations().get("agg2");
		     List<StatRetBDU> result = new ArrayList<StatRetBDU>();
		     for (Filters.Bucket entry1 : agg2.getBuckets()) {
		    	 // Example: 3 matching person entries spread over 2 cases add (嫌疑人数量, 3) and then
		    	 // (案件数, 2).
		    	 result.add(new StatRetBDU("嫌疑人数量",entry1.getDocCount()));
		    	InternalReverseNested cases1=entry1.getAggregations().get("lawcasecnt");
		    	result.add(new StatRetBDU("案件数",cases1.getDocCount()));
		     }
		   
		     Terms arrest= nestedagg.getAggregations().get("逮捕");
		     List<StatRetBDU> result1 = new ArrayList<StatRetBDU>();
		     // Adds one count pair per distinct flag value. Two values, such as true and false,
		     // produce four entries in bucket-count order.
		     for (Terms.Bucket entry1 : arrest.getBuckets()) {
		    	 result1.add(new StatRetBDU("嫌疑人数量",entry1.getDocCount()));
		    	InternalReverseNested cases1=entry1.getAggregations().get("arrest");
		    	result1.add(new StatRetBDU("案件数",cases1.getDocCount()));
		     }
		     Terms noarrest= nestedagg.getAggregations().get("不逮捕");
		     List<StatRetBDU> result2 = new ArrayList<StatRetBDU>();
		     for (Terms.Bucket entry1 : noarrest.getBuckets()) {
		    	 result2.add(new StatRetBDU("嫌疑人数量",entry1.getDocCount()));
		    	InternalReverseNested cases1=entry1.getAggregations().get("noarrest");
		    	result2.add(new StatRetBDU("案件数",cases1.getDocCount()));
		     }
		     //当list长度为0时，以零返回数据;
		     if(result.size()==0){
		    	 result.add(new StatRetBDU("嫌疑人数量",0L));
		    	 result.add(new StatRetBDU("案件数",0L));
		    	 
		     }
		     //当list长度为0时，以零返回数据;
		     if(result1.size()==0){
		    	 result1.add(new StatRetBDU("嫌疑人数量",0L));
		    	 result1.add(new StatRetBDU("案件数",0L));
		     }
		     //当list长度为0时，以零返回数据;
		     if(result2.size()==0){
		    	 result2.add(new StatRetBDU("嫌疑人数量",0L));
		    	 result2.add(new StatRetBDU("案件数",0L));
		     }
		 	 map.put("历史类案", result);
			 map.put("逮捕", result1);
			 map.put("不逮捕", result2);
		}
		// If the agg result has no buckets, the loop never runs and the map is returned empty.
		return map;
    }
}
