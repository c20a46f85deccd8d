/*
 * Runs paged similar-case searches against Elasticsearch and turns the hits into maps for callers.
 * Each public GetLawSimResult variant, and GetArrestLawSimResult, calls a private builder. The
 * builder wraps the caller's query in CustomfunctionScore, sets the index, the page window, an
 * optional sort or type list and highlighting, then runs the search. writeSearchResponse then
 * copies each hit's source, adds keyword counts and swaps in highlighted text. The include and
 * exclude arrays are instance state read only by the two builders without sort or types, so they
 * must be set before those calls. Static helpers open, walk and clear scroll contexts apart from
 * the paged path.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.SortDBU;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.search.ClearScrollRequestBuilder;
import org.elasticsearch.action.search.ClearScrollResponse;
import org.elasticsearch.action.search.SearchAction;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequestBuilder;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.text.Text;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.functionscore.FunctionScoreQueryBuilder;
import org.elasticsearch.index.query.functionscore.ScoreFunctionBuilders;
import org.elasticsearch.index.query.functionscore.script.ScriptScoreFunctionBuilder;
import org.elasticsearch.script.Script;
import org.elasticsearch.script.ScriptService;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.highlight.HighlightField;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimSearchAlg {
    /**
     * Source fields to return. Null in both, the default, leaves the whole document source in each
     * hit. Only the unsorted, untyped GetQueryObject and GetArrestQueryObject pass these to the
     * request.
     */
    private String[] includeFields = null;
    private String[] excludeFields = null;

    public String[] getIncludeFields() {
        return includeFields;
    }

    public void setIncludeFields(String[] includeFields) {
        this.includeFields = includeFields;
    }

    public String[] getExcludeFields() {
        return excludeFields;
    }

    public void setExcludeFields(String[] excludeFields) {
        this.excludeFields = excludeFields;
    }

    private static Logger logger = LoggerFactory.getLogger(SimSearchAlg.class);

    /**
     * Builds and runs one page of the function-scored query on SimCaseConfig.IndexName. Returns
     * the response only when the page has at least one hit. Returns null when the page is empty,
     * and also null when the search call itself throws, because the exception is logged rather
     * than propagated.
     */
    private SearchResponse GetQueryObject(Client client, QueryBuilder builder,int pageSize,int pageNo) throws IOException {
        SearchRequestBuilder searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);

        // The offset comes from a 1-based page number: pageSize 10 and pageNo 3 give from 20, so
        // hits 21 to 30 come back, while pageNo 1 starts at 0.
        searchRequestBuilder.setQuery(CustomfunctionScore(builder))
                .setSearchType(SearchType.QUERY_THEN_FETCH)
                .setIndices(SimCaseConfig.IndexName)
                .setRequestCache(true)
                .setFetchSource(includeFields,excludeFields)
                .setFrom(pageSize*(pageNo -1))
                .setSize(pageSize);
        // CustomfunctionScore is called again here only for logging; it builds a new, equal
        // wrapper, so the logged query matches the one set above.
        logger.info("es查询脚本："+CustomfunctionScore(builder));

        //设置高亮字段
        for (String field : CustomQueryBuilder.highlightfield) {
            // A fragment count of 0 makes the highlighter return each matched field whole, as one
            // fragment instead of short snippets, which writeSearchResponse relies on when it
            // replaces the source value.
            searchRequestBuilder.addHighlightedField(field).setHighlighterNumOfFragments(0);
        }
        // Matched terms are wrapped in <em> tags, and these tags end up inside the source values
        // returned to callers.
        searchRequestBuilder.setHighlighterPreTags("<em>");
        searchRequestBuilder.setHighlighterPostTags("</em>");

        SearchResponse response = null;
        try {
            // The response kept is the one from get(); the hit-count check below is what turns an
            // empty page into null.
            searchRequestBuilder.execute().actionGet();
            response = searchRequestBuilder.get();
            if (response.getHits().getHits().length != 0) {
                return response;
            }
            return null;
        }catch (Exception ex) {
            logger.error(ex.getMessage());
        }
        return response;
    }

    /**
     * Same flow as the unsorted GetQueryObject, but against SimCaseConfig.PPOIndexName, so
     * GetArrestLawSimResult searches a separate index with identical scoring, paging, field
     * filtering and highlighting.
     */
    private SearchResponse GetArrestQueryObject(Client client, QueryBuilder builder,int pageSize,int pageNo) throws IOException {
        SearchRequestBuilder searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);

        searchRequestBuilder.setQuery(CustomfunctionScore(builder))
                .setSearchType(SearchType.QUERY_THEN_FETCH)
                .setIndices(SimCaseConfig.PPOIndexName)
                .setRequestCache(true)
                .setFetchSource(includeFields,excludeFields)
                .setFrom(pageSize*(pageNo -1))
                .setSize(pageSize);
        logger.info("es查询脚本："+CustomfunctionScore(builder));
        //设置高亮字段
        for (String field : CustomQueryBuilder.highlightfield) {
            searchRequestBuilder.addHighlightedField(field).setHighlighterNumOfFragments(0);
        }
        searchRequestBuilder.setHighlighterPreTags("<em>");
        searchRequestBuilder.setHighlighterPostTags("</em>");

        SearchResponse response = null;
        try {
            searchRequestBuilder.execute().actionGet();
            response = searchRequestBuilder.get();
            if (response.getHits().getHits().length != 0) {
                return response;
            }
            return null;
        }catch (Exception ex) {
            logger.error(ex.getMessage());
        }

        return response;
    }

    /**
     * Sorted variant: adds one sort on sortDBU's field. Unlike the unsorted variant it ignores
     * includeFields and excludeFields, so whole sources are fetched.
     */
    private SearchResponse GetQueryObject(Client client, QueryBuilder builder,int pageSize,int pageNo,SortDBU sortDBU) throws IOException {
        SearchRequestBuilder searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);

        searchRequestBuilder.setQuery(CustomfunctionScore(builder))
                .setSearchType(SearchType.QUERY_THEN_FETCH)
                .setIndices(SimCaseConfig.IndexName)
                .setRequestCache(true)
                .setFrom(pageSize*(pageNo -1))
                .setSize(pageSize);
        logger.info("es查询脚本："+CustomfunctionScore(builder));

        SortOrder sortOrder;
        // Only the exact lowercase string desc sorts descending; any other value, such as DESC or
        // an empty string, sorts ascending. A null sort order throws here, outside the try, so the
        // exception reaches the caller.
        if(sortDBU.getSortorder().equals("desc"))
            sortOrder = SortOrder.DESC;
        else
            sortOrder = SortOrder.ASC;
        searchRequestBuilder.addSort(sortDBU.getSortfield(),sortOrder);
        //设置高亮字段
        for (String field : CustomQueryBuilder.highlightfield) {
            // A fragment size of Integer.MAX_VALUE keeps a field's highlighted text from being
            // split into short snippets, the same aim as a fragment count of 0 in the unsorted
            // variants.
            searchRequestBuilder.addHighlightedField(field, Integer.MAX_VALUE);
        }
        searchRequestBuilder.setHighlighterPreTags("<em>");
        searchRequestBuilder.setHighlighterPostTags("</em>");

        SearchResponse response = null;
        try {
            searchRequestBuilder.execute().actionGet();
            response = searchRequestBuilder.get();
            if (response.getHits().getHits().length != 0) {
                return response;
            }
            return null;
        }catch (Exception ex) {
            logger.error(ex.getMessage());
        }
        return response;
    }

    /**
     * Wraps the caller's query in a function_score query whose single script function weights each
     * document by its meta_级别 values. The nested conditions are checked in order: the first listed
     * level gives 10, the second 5, the next five 2, and a document with none of them gets 1. A
     * document with several levels takes the first that matches. With boost mode multiply, a query
     * score of 1.5 becomes 15 for a weight-10 document and stays 1.5 for weight 1.
     */
    private QueryBuilder CustomfunctionScore(QueryBuilder builder){
        //按案例级别加权的评分脚本
        String inlineScript = "'最高院指导案例' in doc['meta_级别'].values?10 :('公报案例' in doc['meta_级别'].values? 5 : ('省级优秀' in doc['meta_级别'].values? 2:('院机关精品' in doc['meta_级别'].values? 2 : ('院机关优秀' in doc['meta_级别'].values? 2 : ('院级精品' in doc['meta_级别'].values? 2 : ('省级精品' in doc['meta_级别'].values? 2 : 1 ) ) ) )))";
        // The script is inline Groovy with no parameters, so the cluster has to allow inline
        // Groovy scripts. Otherwise the search throws, the builder returns null and the public
        // method returns an empty map.
        Script script = new Script(inlineScript, ScriptService.ScriptType.INLINE, "groovy", null);
        ScriptScoreFunctionBuilder scriptBuilder = ScoreFunctionBuilders.scriptFunction(script);
        FunctionScoreQueryBuilder funcScoreQuery = QueryBuilders.functionScoreQuery(builder);
        // Score mode first uses the first function that applies; with only one function added, it
        // simply takes that function's value.
        funcScoreQuery.scoreMode("first");
        funcScoreQuery.boostMode("multiply");
        funcScoreQuery.add(scriptBuilder);
        return funcScoreQuery;
    }

    /**
     * Typed variant: limits the search to the given mapping types within SimCaseConfig.IndexName.
     * No field filtering is applied, and it handles empty pages and failures the same way as the
     * other builders.
     */
    private SearchResponse GetQueryObject(Client client, QueryBuilder builder,int pageSize,int pageNo, String... types) throws IOException {
        SearchResponse response = null;

        SearchRequestBuilder searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);

        searchRequestBuilder.setQuery(CustomfunctionScore(builder))
                .setSearchType(SearchType.QUERY_THEN_FETCH)
                .setIndices(SimCaseConfig.IndexName)
                .setRequestCache(true)
                .setTypes(types)
                .setFrom(pageSize*(pageNo -1))
                .setSize(pageSize);

        logger.info("es查询脚本："+CustomfunctionScore(builder));

        //设置高亮字段
        for (String field : CustomQueryBuilder.highlightfield) {
            searchRequestBuilder.addHighlightedField(field, Integer.MAX_VALUE);
        }
        searchRequestBuilder.setHighlighterPreTags("<em>");
        searchRequestBuilder.setHighlighterPostTags("</em>");

        try {
            searchRequestBuilder.execute().actionGet();
            response = searchRequestBuilder.get();
            if (response.getHits().getHits().length != 0) {
                return response;
            }
            return null;
        }catch (Exception ex) {
            logger.error(ex.getMessage());
        }
        return response;
    }

    /**
     * Combines the sort and type limits; the sort-order rule and page arithmetic are the same as
     * in the other variants.
     */
    private SearchResponse GetQueryObject(Client client, QueryBuilder builder,int pageSize,int pageNo,SortDBU sortDBU, String... types) throws IOException {
        SearchResponse response = null;

        SearchRequestBuilder searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);

        searchRequestBuilder.setQuery(CustomfunctionScore(builder))
                .setSearchType(SearchType.QUERY_THEN_FETCH)
                .setIndices(SimCaseConfig.IndexName)
                .setRequestCache(true)
                .setTypes(types)
                .setFrom(pageSize*(pageNo -1))
                .setSize(pageSize);
        logger.info("es查询脚本："+CustomfunctionScore(builder));

        SortOrder sortOrder;
        if(sortDBU.getSortorder().equals("desc"))
            sortOrder = SortOrder.DESC;
        else
            sortOrder = SortOrder.ASC;
        searchRequestBuilder.addSort(sortDBU.getSortfield(),sortOrder);
        //设置高亮字段
        for (String field : CustomQueryBuilder.highlightfield) {
            searchRequestBuilder.addHighlightedField(field, Integer.MAX_VALUE);
        }
        searchRequestBuilder.setHighlighterPreTags("<em>");
        searchRequestBuilder.setHighlighterPostTags("</em>");

        try {
            searchRequestBuilder.execute().actionGet();
            response = searchRequestBuilder.get();
            if (response.getHits().getHits().length != 0) {
                return response;
            }
            return null;
        }catch (Exception ex) {
            logger.error(ex.getMessage());
        }
        return response;
    }


    /**
     * Returns a map with totalcount, the count of all matches and not just this page, and
     * detailInfo, this page's hits as maps. The map is empty when the builder returns null. If
     * converting the hits fails after totalcount is set, only totalcount is present.
     */
    public Map<String,Object> GetLawSimResult(Client client, QueryBuilder builder,int pageSize,int pageNo) throws IOException{
        Map<String,Object> retMap =new HashMap<String, Object>();
        SearchResponse response = GetQueryObject(client ,builder,pageSize,pageNo);
        if(response !=null){
            try{
                SearchHits hits = response.getHits();
                retMap.put("totalcount", hits.totalHits());

                List<Object> detail = writeSearchResponse(response);
                retMap.put("detailInfo", detail);
            }catch(Exception ex){
                logger.error(ex.getMessage());
            }
        }
        return retMap;
    }

    /**
     * Same result shape as GetLawSimResult, built from the PPOIndexName search.
     */
    public Map<String,Object> GetArrestLawSimResult(Client client, QueryBuilder builder,int pageSize,int pageNo) throws IOException{
        Map<String,Object> retMap =new HashMap<String, Object>();
        SearchResponse response = GetArrestQueryObject(client ,builder,pageSize,pageNo);
        if(response !=null){
            try{
                SearchHits hits = response.getHits();
                retMap.put("totalcount", hits.totalHits());

                List<Object> detail = writeSearchResponse(response);
                retMap.put("detailInfo", detail);
            }catch(Exception ex){
                logger.error(ex.getMessage());
            }
        }
        return retMap;
    }

    /**
     * Sorted form. A null sortDBU or sort order makes the builder throw before the request is
     * sent, and that exception reaches this method's caller.
     */
    public Map<String,Object> GetLawSimResult(Client client, QueryBuilder builder,int pageSize,int pageNo,SortDBU sortDBU) throws IOException{
        Map<String,Object> retMap =new HashMap<String, Object>();
        SearchResponse response = GetQueryObject(client ,builder,pageSize,pageNo,sortDBU);
        if(response !=null){
            try{
                SearchHits hits = response.getHits();
                retMap.put("totalcount", hits.totalHits());

                List<Object> detail = writeSearchResponse(response);
                retMap.put("detailInfo", detail);
            }catch(Exception ex){
                logger.error(ex.getMessage());
            }
        }
        return retMap;
    }

    /**
     * Opens a scroll over a fixed index and type with a 30 second keep-alive and returns only the
     * scroll id. The hits of this first response are not read, so a walk with searchByScrollId
     * starts at the second batch. The context can be released early with clearScroll; otherwise it
     * expires 30 seconds after its last use.
     */
    public static String searchByScroll(Client client) {
        String index = "simple-index";
        String type =  "simple-type";

        SearchRequestBuilder searchRequestBuilder = client.prepareSearch();
        searchRequestBuilder.setIndices(index);
        searchRequestBuilder.setTypes(type);
        searchRequestBuilder.setScroll(new TimeValue(30000));

        SearchResponse searchResponse = searchRequestBuilder.get();
        String scrollId = searchResponse.getScrollId();
        return scrollId;
    }

    /**
     * Pulls batches until one comes back empty and prints each hit's source. Each request renews
     * the 30 second keep-alive. The id from each response is used for the next request, because
     * the cluster may return a different one.
     */
    public void searchByScrollId(Client client, String scrollId){
        TimeValue timeValue = new TimeValue(30000);
        SearchScrollRequestBuilder searchScrollRequestBuilder;

        SearchResponse searchResponse;
        while (true){
            searchScrollRequestBuilder = client.prepareSearchScroll(scrollId);
            searchScrollRequestBuilder.setScroll(timeValue);

            searchResponse = searchScrollRequestBuilder.get();
            if (searchResponse.getHits().getHits().length == 0) {
                break;
            }

            SearchHit[] searchHits = searchResponse.getHits().getHits();
            for (SearchHit searchHit : searchHits) {
                String source = searchHit.getSource().toString();

                System.out.println("--------- searchByScroll source {}" + source);
            }

            scrollId = searchResponse.getScrollId();
        }
    }

    /**
     * Typed form; totalcount comes from getTotalHits, which reports the same total as totalHits in
     * the other variants.
     */
    public Map<String,Object> GetLawSimResult(Client client, QueryBuilder builder,int pageSize,int pageNo, String... types) throws IOException{
        Map<String,Object> retMap =new HashMap<String, Object>();
        SearchResponse response = GetQueryObject(client ,builder,pageSize,pageNo,types);
        if(response !=null){
            try{
                SearchHits hits = response.getHits();
                retMap.put("totalcount", hits.getTotalHits());
                List<Object> detail = writeSearchResponse(response);
                retMap.put("detailInfo", detail);
            }catch(Exception ex){
                logger.error(ex.getMessage());
            }
        }
        return retMap;
    }

    /**
     * Sorted and typed form, with the same result map and the same empty-map rule.
     */
    public Map<String,Object> GetLawSimResult(Client client, QueryBuilder builder,int pageSize,int pageNo,SortDBU sortDBU, String... types) throws IOException{
        Map<String,Object> retMap =new HashMap<String, Object>();
        SearchResponse response = GetQueryObject(client ,builder,pageSize,pageNo,sortDBU,types);
        if(response !=null){
            try{
                SearchHits hits = response.getHits();
                retMap.put("totalcount", hits.getTotalHits());
                List<Object> detail = writeSearchResponse(response);
                retMap.put("detailInfo", detail);
            }catch(Exception ex){
                logger.error(ex.getMessage());
            }
        }
        return retMap;
    }

    /**
     * Turns each hit of the current page into its source map, changed in place: a keyword count is
     * added, and highlighted fields replace their plain values. The list keeps the hit order of
     * the response.
     */
    protected List<Object> writeSearchResponse(SearchResponse response) {
        SearchHit[] searchHitsByPrepareSearch = response.getHits().hits();
        List<Object> detail = new ArrayList<Object>();

        for (SearchHit it : searchHitsByPrepareSearch) {
            Map<String, Object> obj = it.getSource();
            // Counting runs only when the source has a section_理由 value and
            // CustomQueryBuilder.keywordList is non-empty. The result from WordCount is stored
            // under meta_词频. If counting fails, the error is logged and the hit is still returned
            // without the count.
            if(obj.get("section_理由")!=null && CustomQueryBuilder.keywordList.size()>0) {
                WordCount wordc = new WordCount();
                String text = obj.get("section_理由").toString();
                try {
                    Object wordFrequency = wordc.count(text, CustomQueryBuilder.keywordList);
                    obj.put("meta_词频",wordFrequency);
                }catch (Exception e){
                    logger.error(e.getMessage());
                }
            }

            // Each highlight's fragments are joined with no separator, so with the whole-field
            // settings above the value is the field text with <em> tags. Highlights for fields
            // absent from the source, such as ones removed by excludeFields, are not added.
            Map<String, HighlightField> result = it.highlightFields();
            for (Map.Entry<String, HighlightField> entry : result.entrySet()) {
                HighlightField metaField = entry.getValue();

                String highlightText = "";
                if (metaField != null) {
                    Text[] metaTexts = metaField.fragments();
                    for (Text text : metaTexts) {
                        highlightText += text.string();
                    }
                    if(obj.containsKey(metaField.getName()))
                        obj.put(metaField.getName(), highlightText);
                }
            }
            detail.add(obj);
        }
        return detail;
    }

    /**
     * Releases several scroll contexts in one request and reports whether the cluster accepted it.
     */
    public static boolean clearScroll(Client client, List<String> scrollIdList) {
        ClearScrollRequestBuilder clearScrollRequestBuilder = client.prepareClearScroll();
        clearScrollRequestBuilder.setScrollIds(scrollIdList);

        ClearScrollResponse response = clearScrollRequestBuilder.get();

        return response.isSucceeded();
    }

    /**
     * Single-id form of clearScroll, with the same success result.
     */
    public static boolean clearScroll(Client client, String scrollId){
        ClearScrollRequestBuilder clearScrollRequestBuilder = client.prepareClearScroll();
        clearScrollRequestBuilder.addScrollId(scrollId);

        ClearScrollResponse response = clearScrollRequestBuilder.get();

        return response.isSucceeded();
    }
}
