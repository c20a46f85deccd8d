/*
 * Runs paged, highlighted searches against the configured index and flattens the hits into a
 * result map. Each public GetLawSimResult overload calls the matching private GetQueryObject,
 * which builds the request with an optional type filter and an optional sort. It then passes the
 * response to writeSearchResponse, which swaps highlighted text into each hit's source fields. A
 * failure or a page with no hits makes GetQueryObject return null, so the caller gets an empty map
 * rather than an exception. The highlighted field list is read from
 * CustomQueryBuilder.highlightfield, which all four request builders share.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;

import java.io.IOException;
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
import org.elasticsearch.search.highlight.HighlightField;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SortSearchAlg {
	private static Logger logger = LoggerFactory.getLogger(SortSearchAlg.class) ;
	
	/**
	 * Builds and runs an unsorted search over every type in the index. Pages are 1-based: from =
	 * pageSize*(pageNo-1), so pageSize 10 and pageNo 3 skip 20 hits and return hits 21 to 30, and
	 * pageNo must be at least 1 for a non-negative offset. Any exception is logged and null is
	 * returned.
	 */
	private SearchResponse GetQueryObject(Client client, QueryBuilder builder, int pageSize, int pageNo) throws IOException
	{
		SearchResponse response = null ;
		
		try
		{
			SearchRequestBuilder searchRequestBuilder = 
					new SearchRequestBuilder(client, SearchAction.INSTANCE);
			
			searchRequestBuilder.setQuery(builder).setSearchType(SearchType.QUERY_THEN_FETCH)
					.setIndices(SimCaseConfig.IndexName)
					.setFrom(pageSize*(pageNo-1)).setSize(pageSize);
			
			//添加高亮显示
			List<String> highlightfield = CustomQueryBuilder.highlightfield ;
			for(String field : highlightfield)
			{
				// A fragment size of Integer.MAX_VALUE keeps each field's highlight from being cut
				// into small size-limited fragments, so writeSearchResponse can replace the whole
				// field value.
				searchRequestBuilder.addHighlightedField(field, Integer.MAX_VALUE);
			}
			
			//设置模板
			searchRequestBuilder.setHighlighterPreTags("<em>") ;
			searchRequestBuilder.setHighlighterPostTags("</em>") ;
			 
			searchRequestBuilder.execute().actionGet() ;
			response = searchRequestBuilder.get() ;
			
			// A page past the last hit also has zero hits, even when the total is positive, and
			// likewise yields null and an empty result map.
			if( response.getHits().getHits().length == 0 )
			{
				response = null ;
			}
		}
		catch(Exception ex)
		{
			// Only the message is logged, not the stack trace, and the caller just sees null.
			logger.error(ex.getMessage());
		}
		
		return response ;
	}
	
	/**
	 * Same as the unsorted overload plus one sort on sortfield. Only the exact lowercase "desc"
	 * sorts descending, and "DESC", "asc" or any other value sorts ascending. A null sortOrder
	 * throws inside the try, so it is logged and null is returned.
	 */
	private SearchResponse GetQueryObject(Client client, QueryBuilder builder, int pageSize, int pageNo, String sortfield, String sortOrder) throws IOException
	{
		SearchResponse response = null ;
		
		try
		{
			SearchRequestBuilder searchRequestBuilder = 
					new SearchRequestBuilder(client, SearchAction.INSTANCE);
			
			searchRequestBuilder.setQuery(builder).setSearchType(SearchType.QUERY_THEN_FETCH)
					.setIndices(SimCaseConfig.IndexName)
					.setFrom(pageSize*(pageNo-1)).setSize(pageSize);
			
			if( sortOrder.equals("desc") )
			{
				searchRequestBuilder.addSort(sortfield, SortOrder.DESC) ;
			}
			else
			{
				searchRequestBuilder.addSort(sortfield, SortOrder.ASC) ;
			}
			
			//添加高亮显示
			List<String> highlightfield = CustomQueryBuilder.highlightfield ;
			for(String field : highlightfield)
			{
				searchRequestBuilder.addHighlightedField(field, Integer.MAX_VALUE);
			}
			
			//设置模板
			searchRequestBuilder.setHighlighterPreTags("<em>") ;
			searchRequestBuilder.setHighlighterPostTags("</em>") ;
			 
			searchRequestBuilder.execute().actionGet() ;
			response = searchRequestBuilder.get() ;
			
			if( response.getHits().getHits().length == 0 )
			{
				response = null ;
			}
		}
		catch(Exception ex)
		{
			logger.error(ex.getMessage());
		}
		
		return response ;
	}
	
	/**
	 * Same as the first overload but limited to the mapping type given to setTypes.
	 */
	private SearchResponse GetQueryObject(Client client, QueryBuilder builder, String type, int pageSize, int pageNo) throws IOException {
		
		SearchResponse response = null ;
		
		try
		{
			SearchRequestBuilder 
			searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);
		
			searchRequestBuilder.setQuery(builder).setSearchType(SearchType.QUERY_THEN_FETCH)
				.setIndices(SimCaseConfig.IndexName).setTypes(type)
				.setFrom(pageSize*(pageNo-1)).setSize(pageSize);
			
			//添加高亮显示
			List<String> highlightfield =  CustomQueryBuilder.highlightfield;
			for(String field : highlightfield)
			{
				searchRequestBuilder.addHighlightedField(field, Integer.MAX_VALUE);
			}
			
			//设置模板
			searchRequestBuilder.setHighlighterPreTags("<em>") ;
			searchRequestBuilder.setHighlighterPostTags("</em>") ;
			 
			searchRequestBuilder.execute().actionGet() ;
			response = searchRequestBuilder.get() ;
			
			if( response.getHits().getHits().length == 0 )
			{
				response = null ;
			}
			
		}
		catch(Exception ex)
		{
			logger.error(ex.getMessage());
		}
		
		return response ;
	}
	
	/**
	 * Combines the type restriction with the single-field sort, and the sortOrder rule is the same
	 * as in the sorted overload.
	 */
	private SearchResponse GetQueryObject(Client client, QueryBuilder builder, String type, int pageSize, int pageNo, String sortfield, String sortOrder) throws IOException {
		
		SearchResponse response = null ;
		
		try
		{
			SearchRequestBuilder 
			searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);
		
			searchRequestBuilder.setQuery(builder).setSearchType(SearchType.QUERY_THEN_FETCH)
				.setIndices(SimCaseConfig.IndexName).setTypes(type)
				.setFrom(pageSize*(pageNo-1)).setSize(pageSize);
			
			if( sortOrder.equals("desc") )
			{
				searchRequestBuilder.addSort(sortfield, SortOrder.DESC) ;
			}
			else
			{
				searchRequestBuilder.addSort(sortfield, SortOrder.ASC) ;
			}
			
			//添加高亮显示
			List<String> highlightfield =  CustomQueryBuilder.highlightfield;
			for(String field : highlightfield)
			{
				searchRequestBuilder.addHighlightedField(field, Integer.MAX_VALUE);
			}
			
			//设置模板
			searchRequestBuilder.setHighlighterPreTags("<em>") ;
			searchRequestBuilder.setHighlighterPostTags("</em>") ;
			 
			searchRequestBuilder.execute().actionGet() ;
			response = searchRequestBuilder.get() ;
			
			if( response.getHits().getHits().length == 0 )
			{
				response = null ;
			}
			
		}
		catch(Exception ex)
		{
			logger.error(ex.getMessage());
		}
		
		return response ;
	}
	
	/**
	 * Returns "totalcount", the number of matching hits across all pages as a long, and
	 * "detailInfo", the current page as a list of source maps. On a null response the map is
	 * empty, so callers must check for missing keys rather than a zero count.
	 */
	public Map<String,Object> GetLawSimResult(Client client, QueryBuilder builder, int pageSize, int pageNo) throws IOException
	{
		Map<String, Object> retMap = new HashMap<String,Object>();
		
		SearchResponse response = this.GetQueryObject(client, builder, pageSize, pageNo) ;
		
		if( response != null )
		{
			try
			{
				SearchHits hits = response.getHits();
				
				// The count is put first, so if writeSearchResponse throws, the map still holds
				// totalcount but no detailInfo.
				retMap.put("totalcount", hits.totalHits());
				
				List<Object> detail = writeSearchResponse(response);
				retMap.put("detailInfo", detail);
			}
			catch(Exception ex)
			{
				logger.error(ex.getMessage());
			}
		}
		
		return retMap ;
	}
	
	/**
	 * Sorted variant, with the same two keys and the same empty-map cases.
	 */
	public Map<String,Object> GetLawSimResult(Client client, QueryBuilder builder, int pageSize, int pageNo, String sortfield, String sortOrder) throws IOException
	{
		Map<String, Object> retMap = new HashMap<String,Object>();
		
		SearchResponse response = this.GetQueryObject(client, builder, pageSize, pageNo, sortfield, sortOrder) ;
		
		if( response != null )
		{
			try
			{
				SearchHits hits = response.getHits();
				
				retMap.put("totalcount", hits.totalHits());
				
				List<Object> detail = writeSearchResponse(response);
				retMap.put("detailInfo", detail);
			}
			catch(Exception ex)
			{
				logger.error(ex.getMessage());
			}
		}
		
		return retMap ;
	}
	
	/**
	 * Type-restricted variant; getTotalHits gives the same total as totalHits.
	 */
	public Map<String,Object> GetLawSimResult(Client client, QueryBuilder builder, String type, int pageSize, int pageNo) throws IOException
	{
		Map<String, Object> retMap = new HashMap<String,Object>();
		
		SearchResponse response = this.GetQueryObject(client, builder, type, pageSize, pageNo) ;
		
		if( response != null )
		{
			try
			{
				SearchHits hits = response.getHits();
				
				retMap.put("totalcount", hits.getTotalHits() );
				
				List<Object> detail = writeSearchResponse(response);
				retMap.put("detailInfo", detail);
			}
			catch(Exception ex)
			{
				logger.error(ex.getMessage());
			}
		}
		
		return retMap ;
	}
	
	/**
	 * Type-restricted and sorted variant, with the same result map.
	 */
	public Map<String,Object> GetLawSimResult(Client client, QueryBuilder builder, String type, int pageSize, int pageNo, String sortfield, String sortOrder) throws IOException
	{
		Map<String, Object> retMap = new HashMap<String,Object>();
		
		SearchResponse response = this.GetQueryObject(client, builder, type, pageSize, pageNo, sortfield, sortOrder) ;
		
		if( response != null )
		{
			try
			{
				SearchHits hits = response.getHits();
				
				retMap.put("totalcount", hits.getTotalHits() );
				
				List<Object> detail = writeSearchResponse(response);
				retMap.put("detailInfo", detail);
			}
			catch(Exception ex)
			{
				logger.error(ex.getMessage());
			}
		}
		
		return retMap ;
	}
	
	/**
	 * Turns each hit into its source map, keeping response order, which is score order or the
	 * requested sort.
	 */
	protected List<Object> writeSearchResponse(SearchResponse response)
	{
		SearchHit[] searchHitsByPrepareSearch = response.getHits().hits();
		List<Object> detail = new ArrayList<Object>();
		
		for (SearchHit it : searchHitsByPrepareSearch) {
			
			Map<String, Object> obj = it.getSource() ;
			Map<String, HighlightField> result = it.highlightFields();
		
			for ( Map.Entry<String, HighlightField> entry :result.entrySet()   ) {
					
				HighlightField metaField = entry.getValue();
				String highlightText = "";
					
				if (metaField != null) {
						
					Text[] metaTexts = metaField.fragments();
						
					for (Text text : metaTexts) {
						highlightText += text.string();
					}
						
					// A highlight is written back only when the source already has that field, so
					// no new keys are added. Fragments are joined with no separator, for example
					// "a <em>b</em>" and " c" become "a <em>b</em> c".
					if(obj.containsKey(metaField.getName()))
						obj.put(metaField.getName(), highlightText); // 使用高亮字段替换原字段
				}
			}
				
			detail.add(obj);
		}
			
		return detail ;
	}

}
