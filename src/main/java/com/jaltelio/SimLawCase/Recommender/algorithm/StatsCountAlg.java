/*
 * Counts documents and field values in the configured index with size-0 searches that return only
 * totals or aggregations. GetRecordsCount reads the hit total of a query. GetFieldsCount and
 * GetDistinctFieldsCount wrap the query in a one-filter aggregation named "agg" and read a
 * value_count or cardinality sub-aggregation from its single bucket. Exceptions from the client
 * are not caught here and reach the caller.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;

import java.io.IOException;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.filters.Filters;
import org.elasticsearch.search.aggregations.metrics.cardinality.Cardinality;
import org.elasticsearch.search.aggregations.metrics.valuecount.ValueCount;

public class StatsCountAlg 
{
	/**
	 * The query is applied as a filter bucket, not as the search query, so the search covers all
	 * documents and only the sub-aggregation sees the filtered set; fields is a single field name.
	 */
	private AggregationBuilder GetAggBuilder(QueryBuilder builder, String fields) throws IOException 
	{	
		AggregationBuilder aggregation = 
			AggregationBuilders.filters("agg")
			.filter("filters", builder) ;
		
		aggregation.subAggregation(AggregationBuilders.count("valcount").field(fields)) ;
		
		return aggregation ;
	}
	
	private AggregationBuilder GetDistinctAggBuilder(QueryBuilder builder, String fields) throws IOException 
	{	
		AggregationBuilder aggregation = 
			AggregationBuilders.filters("agg")
			.filter("filters", builder) ;
		
		// Elasticsearch computes cardinality approximately, so large distinct counts may differ
		// slightly from the exact number.
		aggregation.subAggregation(AggregationBuilders.cardinality("distinctvalcount").field(fields)) ;
		
		return aggregation ;
	}
	
	private SearchResponse GetStatsObject(Client client, QueryBuilder builder, String fields) throws IOException
	{
		SearchResponse response = null ;
		
		AggregationBuilder aggregation = this.GetAggBuilder(builder, fields) ;
		
		response = client.prepareSearch(SimCaseConfig.IndexName)
				.addAggregation(aggregation).setSize(0).execute().actionGet();
		
		return response ;
	}
	
	private SearchResponse GetDistinctStatsObject(Client client, QueryBuilder builder, String fields) throws IOException
	{
		SearchResponse response = null ;
		
		AggregationBuilder aggregation = this.GetDistinctAggBuilder(builder, fields) ;
		
		response = client.prepareSearch(SimCaseConfig.IndexName)
				.addAggregation(aggregation).setSize(0).execute().actionGet();
		
		return response ;
	}
	
	public long GetRecordsCount(Client client, QueryBuilder builder) throws IOException
	{
		SearchResponse response = null ;
		
		response = client.prepareSearch(SimCaseConfig.IndexName).setQuery( builder )
				.setSize(0).execute().actionGet();
		
		SearchHits hits = response.getHits();
		
		// totalHits counts every match, not just returned hits, so size 0 still gives the full
		// count.
		return hits.totalHits() ;
	}
	
	public long GetFieldsCount(Client client, QueryBuilder builder, String fields) throws IOException, Exception
	{
		long count = 0 ;
		
		SearchResponse sr = this.GetStatsObject(client, builder, fields) ;
		
		Filters agg = sr.getAggregations().get("agg"); 
		// With one filter there is one bucket, so count ends as its value. Value_count counts
		// field values, so a multi-valued field adds each value, not each document.
		for ( Filters.Bucket entry : agg.getBuckets() ) 
		{
			
			ValueCount aggcount = entry.getAggregations().get("valcount");
			
			count = aggcount.getValue() ;
		} 
		
		return count ;
	}
	
	public long GetDistinctFieldsCount(Client client, QueryBuilder builder, String fields) throws IOException, Exception
	{
		long count = 0 ;
		
		SearchResponse sr = this.GetDistinctStatsObject(client, builder, fields) ;
		
		Filters agg = sr.getAggregations().get("agg"); 
		for ( Filters.Bucket entry : agg.getBuckets() ) 
		{
			
			Cardinality aggcount = entry.getAggregations().get("distinctvalcount");
			
			count = aggcount.getValue() ;
		} 
		
		return count ;
	}
}
