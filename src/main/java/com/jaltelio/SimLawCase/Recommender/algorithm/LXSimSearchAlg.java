/*
 * Runs paged Elasticsearch searches against the indices named by SimCaseConfig.LXIndexName and
 * SimCaseConfig.PPOIndexName and turns the hits into maps for callers. Each public Get...Result
 * method calls a private query method. That method builds the request from the query, a page
 * offset, optional mapping types, an optional SortDBU sort and highlighting of every field in
 * CustomQueryBuilder.highlightfield, and returns null when the page is empty or the search threw.
 * The public method then fills a map with "totalcount" and "detailInfo", where the detail list
 * holds each hit's source with highlighted text written over matching fields. The arrest variants
 * that take a condition list also add the names of persons whose attributes pass getMan. Static
 * scroll helpers open, walk and clear scroll contexts, and CustomQueryBuilder's static highlight
 * list and nested filter are read on every query.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.SortDBU;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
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
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.highlight.HighlightField;
import org.elasticsearch.search.sort.SortBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LXSimSearchAlg {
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

    private static Logger logger = LoggerFactory.getLogger(LXSimSearchAlg.class);

    /**
     * Searches the LX index with no sort and no type restriction. It returns the response when the
     * requested page has hits, and null when the page is empty or when building or running the
     * request throws, which is logged with its stack trace.
     */
    private SearchResponse GetQueryObject(Client client, QueryBuilder builder, int pageSize, int pageNo) throws IOException {
        SearchRequestBuilder searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);

        // pageNo is 1-based: with pageSize 10 and pageNo 3 the offset is 10 * (3 - 1) = 20, so
        // hits 21 to 30 come back.
        searchRequestBuilder.setQuery(builder).setSearchType(SearchType.QUERY_THEN_FETCH).setIndices(SimCaseConfig.LXIndexName).setFrom(pageSize * (pageNo - 1)).setSize(pageSize);
        List<String> highlightfield = CustomQueryBuilder.highlightfield;
        for (String field : highlightfield) {
            // A fragment size of Integer.MAX_VALUE keeps the highlighter from cutting the field
            // into short pieces. writeSearchResponse later joins whatever fragments come back.
            searchRequestBuilder.addHighlightedField(field, Integer.MAX_VALUE);
        }
        // These tags wrap each matched term in the highlighted text, and that text replaces the
        // plain source values handed to callers.
        searchRequestBuilder.setHighlighterPreTags("<em>");
        searchRequestBuilder.setHighlighterPostTags("</em>");

        SearchResponse response = null;
        try {
            searchRequestBuilder.execute().actionGet();

            response = searchRequestBuilder.get();

            // The check is on the hits of this page, not the total. A pageNo past the last page
            // gives null, so callers return an empty map without even a totalcount.
            if (response.getHits().getHits().length == 0) {
                return null;
            }

        } catch (Exception ex) {
            logger.error("searchRequestBuilder", ex);
        }
        return response;
    }

    /**
     * Same search as the unsorted LX variant, plus one sort clause built from sortDBU. Any
     * exception inside the try is logged by message only.
     */
    private SearchResponse GetQueryObject(Client client, QueryBuilder builder, int pageSize, int pageNo, SortDBU sortDBU) throws IOException {
        SearchRequestBuilder searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);

        searchRequestBuilder.setQuery(builder).setSearchType(SearchType.QUERY_THEN_FETCH).setIndices(SimCaseConfig.LXIndexName).setFrom(pageSize * (pageNo - 1)).setSize(pageSize);

        String sortmode = "";
        SortOrder sortOrder = null;
        // Only the exact string "desc" sorts descending, and any other value, "DESC" included,
        // sorts ascending. A null sort order throws here, before the try, so the exception reaches
        // the public caller uncaught.
        if (sortDBU.getSortorder().equals("desc")) {
            sortOrder = SortOrder.DESC;
            sortmode = "max";
        } else {
            sortOrder = SortOrder.ASC;
            sortmode = "min";
        }

        // SortOrder prints as its lowercase name, so a descending sort puts documents without the
        // field last and an ascending sort puts them first.
        String flag = sortOrder.toString().equals("desc") ? "_last" : "_first";

        if (sortDBU.getIsnestedfield()) {
            String info_point = sortDBU.getSortfield();
            // The nested path is everything before the last dot: "a.b.c" gives path "a.b". A sort
            // field with no dot makes substring(0, -1) throw outside the try, so it propagates to
            // the caller.
            String nestedPath = info_point.substring(0, info_point.lastIndexOf("."));
            // When a document has several nested values, sortMode picks which one ranks it: the
            // largest for descending, the smallest for ascending. Only nested objects that match
            // CustomQueryBuilder.myfilters are considered.
            SortBuilder sortBuilder = SortBuilders.fieldSort(sortDBU.getSortfield()).
                    setNestedPath(nestedPath).setNestedFilter(CustomQueryBuilder.myfilters).order(sortOrder).sortMode(sortmode).missing(flag);
            searchRequestBuilder.addSort(sortBuilder);
        } else {
            // A plain field sort sets no mode or missing-value rule, so Elasticsearch defaults
            // apply.
            searchRequestBuilder.addSort(sortDBU.getSortfield(), sortOrder);
        }

        List<String> highlightfield = CustomQueryBuilder.highlightfield;
        for (String field : highlightfield) {
            searchRequestBuilder.addHighlightedField(field, Integer.MAX_VALUE);
        }
        searchRequestBuilder.setHighlighterPreTags("<em>");
        searchRequestBuilder.setHighlighterPostTags("</em>");

        SearchResponse response = null;
        try {
            searchRequestBuilder.execute().actionGet();
            response = searchRequestBuilder.get();
            if (response.getHits().getHits().length == 0) {
                return null;
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }
        return response;
    }

    /**
     * Unsorted LX search limited to the given mapping types. Otherwise it matches the first
     * variant, except that failures are logged by message only.
     */
    private SearchResponse GetQueryObject(Client client, QueryBuilder builder, int pageSize, int pageNo, String... types) throws IOException {
        SearchResponse response = null;
        SearchRequestBuilder searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);

        searchRequestBuilder.setQuery(builder).setSearchType(SearchType.QUERY_THEN_FETCH).setIndices(SimCaseConfig.LXIndexName).setTypes(types).setFrom(pageSize * (pageNo - 1)).setSize(pageSize);
        List<String> highlightfield = CustomQueryBuilder.highlightfield;
        for (String field : highlightfield) {
            searchRequestBuilder.addHighlightedField(field, Integer.MAX_VALUE);
        }
        searchRequestBuilder.setHighlighterPreTags("<em>");
        searchRequestBuilder.setHighlighterPostTags("</em>");

        try {
            searchRequestBuilder.execute().actionGet();
            response = searchRequestBuilder.get();
            if (response.getHits().getHits().length == 0) {
                return null;
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }

        return response;
    }


    /**
     * Sorted LX search limited to the given mapping types. sortmode starts as "max" and only the
     * ascending branch changes it, which gives the same pairing as the untyped sorted variant.
     */
    private SearchResponse GetQueryObject(Client client, QueryBuilder builder, int pageSize, int pageNo, SortDBU sortDBU, String... types) throws IOException {
        SearchRequestBuilder searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);

        searchRequestBuilder.setQuery(builder).setSearchType(SearchType.QUERY_THEN_FETCH).setIndices(SimCaseConfig.LXIndexName).setTypes(types).setFrom(pageSize * (pageNo - 1)).setSize(pageSize);
        String sortmode = "max";
        SortOrder sortOrder = null;
        if (sortDBU.getSortorder().equals("desc")) {
            sortOrder = SortOrder.DESC;
        } else {
            sortOrder = SortOrder.ASC;
            sortmode = "min";
        }

        String flag = sortOrder.toString().equals("desc") ? "_last" : "_first";
        if (sortDBU.getIsnestedfield()) {
            String info_point = sortDBU.getSortfield();
            String nestedPath = info_point.substring(0, info_point.lastIndexOf("."));

            SortBuilder sortBuilder = SortBuilders.fieldSort(sortDBU.getSortfield()).
                    setNestedPath(nestedPath).setNestedFilter(CustomQueryBuilder.myfilters).order(sortOrder).sortMode(sortmode).missing(flag);
            searchRequestBuilder.addSort(sortBuilder);
        } else {
            searchRequestBuilder.addSort(sortDBU.getSortfield(), sortOrder);
        }

        List<String> highlightfield = CustomQueryBuilder.highlightfield;
        for (String field : highlightfield) {
            searchRequestBuilder.addHighlightedField(field, Integer.MAX_VALUE);
        }
        searchRequestBuilder.setHighlighterPreTags("<em>");
        searchRequestBuilder.setHighlighterPostTags("</em>");

        SearchResponse response = null;
        try {
            searchRequestBuilder.execute().actionGet();
            response = searchRequestBuilder.get();
            if (response.getHits().getHits().length == 0) {
                return null;
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }
        return response;
    }

    /**
     * Builds the caller's result from the unsorted LX search. When the query method returns null
     * (empty page or failure), the map comes back empty.
     */
    public Map<String, Object> GetLawSimResult(Client client, QueryBuilder builder, int pageSize, int pageNo) throws IOException {
        Map<String, Object> retMap = new HashMap<>();
        SearchResponse response;
        response = GetQueryObject(client, builder, pageSize, pageNo);
        if (response != null) {
            try {
                SearchHits hits = response.getHits();
                // totalcount is the number of matches across all pages, not the size of this page.
                // It is stored before the detail list is built, so if building the list throws,
                // the map keeps only totalcount.
                retMap.put("totalcount", hits.totalHits());
                List<Object> detail = writeSearchResponse(response);
                retMap.put("detailInfo", detail);
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }
        return retMap;
    }

    /**
     * Sorted LX result. Sort problems raised before the query's try block, such as a null sort
     * order or a dotless nested field, escape this method as exceptions.
     */
    public Map<String, Object> GetLawSimResult(Client client, QueryBuilder builder, int pageSize, int pageNo, SortDBU sortDBU) throws IOException {
        Map<String, Object> retMap = new HashMap<>();
        SearchResponse response;
        response = GetQueryObject(client, builder, pageSize, pageNo, sortDBU);
        if (response != null) {
            try {
                SearchHits hits = response.getHits();
                retMap.put("totalcount", hits.totalHits());
                List<Object> detail = writeSearchResponse(response);
                retMap.put("detailInfo", detail);
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }
        return retMap;
    }



    /**
     * Sorted search on the PPO index. The detail list gets highlighting only, with no suspect-name
     * field.
     */
    public Map<String, Object> GetArrestLawSimResult(Client client, QueryBuilder builder, int pageSize, int pageNo, SortDBU sortDBU) throws IOException {
        Map<String, Object> retMap = new HashMap<>();
        SearchResponse response;
        response = GetArrestQueryObject(client, builder, pageSize, pageNo, sortDBU);
        if (response != null) {
            try {
                SearchHits hits = response.getHits();
                retMap.put("totalcount", hits.totalHits());
                logger.debug("文书数量:   {}", hits.totalHits());
                List<Object> detail = writeSearchResponse(response);
                retMap.put("detailInfo", detail);
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }
        return retMap;
    }

    /**
     * Sorted, type-limited PPO search whose detail list also carries each hit's suspect names,
     * chosen by matching person attributes against condition.
     */
    public Map<String, Object> GetArrestLawSimResult(Client client, QueryBuilder builder, int pageSize, int pageNo, SortDBU sortDBU, List<String> condition, String... types) throws IOException {
        Map<String, Object> retMap = new HashMap<>();
        SearchResponse response;
		response = GetArrestQueryObject(client, builder, pageSize, pageNo,sortDBU,types);

        if (response != null) {
            try {
                SearchHits hits = response.getHits();
                // getTotalHits returns the same total count that totalHits returns in the other
                // variants.
                retMap.put("totalcount", hits.getTotalHits());
                List<Object> detail = writeArrestSearchResponse(response,condition);
                retMap.put("detailInfo", detail);
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }
        return retMap;
    }


    /**
     * Unsorted PPO search with highlighting only.
     */
    public Map<String, Object> GetArrestLawSimResult(Client client, QueryBuilder builder, int pageSize, int pageNo) throws IOException {
        Map<String, Object> retMap = new HashMap<>();
        SearchResponse response;
        response = GetArrestQueryObject(client, builder, pageSize, pageNo);
        if (response != null) {
            try {
                SearchHits hits = response.getHits();
                retMap.put("totalcount", hits.totalHits());
                List<Object> detail = writeSearchResponse(response);
                retMap.put("detailInfo", detail);
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }
        return retMap;
    }

    /**
     * Unsorted, type-limited PPO search with suspect names computed from condition.
     */
    public Map<String, Object> GetArrestLawSimResult(Client client, QueryBuilder builder, int pageSize, int pageNo, List<String> condition, String... types) throws IOException {
        Map<String, Object> retMap = new HashMap<>();
        SearchResponse response;
		response = GetArrestQueryObject(client, builder, pageSize, pageNo,types);

        if (response != null) {
            try {
                SearchHits hits = response.getHits();
                retMap.put("totalcount", hits.getTotalHits());
                List<Object> detail = writeArrestSearchResponse(response,condition);
                retMap.put("detailInfo", detail);
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }
        return retMap;
    }

    /**
     * PPO counterpart of the sorted, type-limited LX query. The sort, nested-path and
     * missing-value rules are the same, including the need for a dot in a nested sort field.
     */
    private SearchResponse GetArrestQueryObject(Client client, QueryBuilder builder, int pageSize, int pageNo, SortDBU sortDBU, String... types) throws IOException {
        SearchRequestBuilder searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);

        searchRequestBuilder.setQuery(builder).setSearchType(SearchType.QUERY_THEN_FETCH).setIndices(SimCaseConfig.PPOIndexName).setTypes(types).setFrom(pageSize * (pageNo - 1)).setSize(pageSize);


        String sortmode = "max";
        SortOrder sortOrder = null;
        if (sortDBU.getSortorder().equals("desc")) {
            sortOrder = SortOrder.DESC;
        } else {
            sortOrder = SortOrder.ASC;
            sortmode = "min";
        }

        String flag = sortOrder.toString().equals("desc") ? "_last" : "_first";
        if (sortDBU.getIsnestedfield()) {
            String info_point = sortDBU.getSortfield();
            String nestedPath = info_point.substring(0, info_point.lastIndexOf("."));

            SortBuilder sortBuilder = SortBuilders.fieldSort(sortDBU.getSortfield()).
                    setNestedPath(nestedPath).setNestedFilter(CustomQueryBuilder.myfilters).order(sortOrder).sortMode(sortmode).missing(flag);
            searchRequestBuilder.addSort(sortBuilder);
        } else {
            searchRequestBuilder.addSort(sortDBU.getSortfield(), sortOrder);
        }

        List<String> highlightfield = CustomQueryBuilder.highlightfield;
        for (String field : highlightfield) {
            searchRequestBuilder.addHighlightedField(field, Integer.MAX_VALUE);
        }
        searchRequestBuilder.setHighlighterPreTags("<em>");
        searchRequestBuilder.setHighlighterPostTags("</em>");

        SearchResponse response = null;
        try {
            searchRequestBuilder.execute().actionGet();
            response = searchRequestBuilder.get();
            if (response.getHits().getHits().length == 0) {
                return null;
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }
        return response;
    }

    /**
     * PPO counterpart of the sorted LX query without types.
     */
    private SearchResponse GetArrestQueryObject(Client client, QueryBuilder builder, int pageSize, int pageNo, SortDBU sortDBU) throws IOException {
        SearchRequestBuilder searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);

        searchRequestBuilder.setQuery(builder).setSearchType(SearchType.QUERY_THEN_FETCH).setIndices(SimCaseConfig.PPOIndexName).setFrom(pageSize * (pageNo - 1)).setSize(pageSize);

        String sortmode = "";
        SortOrder sortOrder = null;
        if (sortDBU.getSortorder().equals("desc")) {
            sortOrder = SortOrder.DESC;
            sortmode = "max";
        } else {
            sortOrder = SortOrder.ASC;
            sortmode = "min";
        }

        String flag = sortOrder.toString().equals("desc") ? "_last" : "_first";

        if (sortDBU.getIsnestedfield()) {
            String info_point = sortDBU.getSortfield();
            String nestedPath = info_point.substring(0, info_point.lastIndexOf("."));
            SortBuilder sortBuilder = SortBuilders.fieldSort(sortDBU.getSortfield()).
                    setNestedPath(nestedPath).setNestedFilter(CustomQueryBuilder.myfilters).order(sortOrder).sortMode(sortmode).missing(flag);
            searchRequestBuilder.addSort(sortBuilder);
        } else {
            searchRequestBuilder.addSort(sortDBU.getSortfield(), sortOrder);
        }

        List<String> highlightfield = CustomQueryBuilder.highlightfield;
        for (String field : highlightfield) {
            searchRequestBuilder.addHighlightedField(field, Integer.MAX_VALUE);
        }
        searchRequestBuilder.setHighlighterPreTags("<em>");
        searchRequestBuilder.setHighlighterPostTags("</em>");

        SearchResponse response = null;
        try {
            searchRequestBuilder.execute().actionGet();
            response = searchRequestBuilder.get();
            if (response.getHits().getHits().length == 0) {
                return null;
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }
        return response;
    }


    /**
     * PPO counterpart of the plain LX query. Like that one, it logs failures with the stack trace.
     */
    private SearchResponse GetArrestQueryObject(Client client, QueryBuilder builder, int pageSize, int pageNo) throws IOException {
        SearchRequestBuilder searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);

        searchRequestBuilder.setQuery(builder).setSearchType(SearchType.QUERY_THEN_FETCH).setIndices(SimCaseConfig.PPOIndexName).setFrom(pageSize * (pageNo - 1)).setSize(pageSize);

        List<String> highlightfield = CustomQueryBuilder.highlightfield;
        for (String field : highlightfield) {
            searchRequestBuilder.addHighlightedField(field, Integer.MAX_VALUE);
        }
        searchRequestBuilder.setHighlighterPreTags("<em>");
        searchRequestBuilder.setHighlighterPostTags("</em>");

        SearchResponse response = null;
        try {
            searchRequestBuilder.execute().actionGet();

            response = searchRequestBuilder.get();
            if (response.getHits().getHits().length == 0) {
                return null;
            }

        } catch (Exception ex) {
            logger.error("searchRequestBuilder", ex);
        }
        return response;
    }


    /**
     * PPO counterpart of the type-limited LX query without sort.
     */
    private SearchResponse GetArrestQueryObject(Client client, QueryBuilder builder, int pageSize, int pageNo, String... types) throws IOException {
        SearchResponse response = null;
        SearchRequestBuilder searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);

        searchRequestBuilder.setQuery(builder).setSearchType(SearchType.QUERY_THEN_FETCH).setIndices(SimCaseConfig.PPOIndexName).setTypes(types).setFrom(pageSize * (pageNo - 1)).setSize(pageSize);

        List<String> highlightfield = CustomQueryBuilder.highlightfield;
        for (String field : highlightfield) {
            searchRequestBuilder.addHighlightedField(field, Integer.MAX_VALUE);
        }

        searchRequestBuilder.setHighlighterPreTags("<em>");
        searchRequestBuilder.setHighlighterPostTags("</em>");
        try {
            searchRequestBuilder.execute().actionGet();

            response = searchRequestBuilder.get();
            if (response.getHits().getHits().length == 0) {
                return null;
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }

        return response;
    }

    /**
     * Opens a scroll over a fixed index and type and returns only the scroll id. The hits carried
     * in this first response are not returned. The id is meant for searchByScrollId, and the
     * context should then be released with clearScroll.
     */
    public static String searchByScroll(Client client) {
        String index = "simple-index";
        String type = "simple-type";
        SearchRequestBuilder searchRequestBuilder = client.prepareSearch();
        searchRequestBuilder.setIndices(index);
        searchRequestBuilder.setTypes(type);
        // The keep-alive is given in milliseconds. The context expires if the next scroll request
        // does not arrive within that window.
        searchRequestBuilder.setScroll(new TimeValue(30000));
        SearchResponse searchResponse = searchRequestBuilder.get();
        String scrollId = searchResponse.getScrollId();
        // 返回可用的id
        return scrollId;
    }

    /**
     * Walks a scroll page by page until a page comes back with no hits, printing each hit's
     * source. Every request renews the keep-alive, and the last scroll id reached is not returned,
     * so the context is left open until it times out.
     */
    public void searchByScrollId(Client client, String scrollId) {
        // 设置重复查询的失效时间为30秒
        TimeValue timeValue = new TimeValue(30000);
        while (true) {
            // 这里，构造者里面仅需设置两个参数，scrollId 和时间阀
            SearchScrollRequestBuilder searchScrollRequestBuilder = client.prepareSearchScroll(scrollId);
            searchScrollRequestBuilder.setScroll(timeValue);
            SearchResponse searchResponse = searchScrollRequestBuilder.get();
            // 当返回的命中数组为空时，结束
            if (searchResponse.getHits().getHits().length == 0)
                break;
            // 输出本次命中的结果
            SearchHit[] searchHits = searchResponse.getHits().getHits();
            for (SearchHit searchHit : searchHits) {
                // getSource returns the document as a map, and toString prints it in the map's
                // key=value form.
                String source = searchHit.getSource().toString();
                System.out.println("--------- searchByScroll source {}" + source);
            }
            // 更新下一次查询的id
            scrollId = searchResponse.getScrollId();
        }
    }

    /**
     * Sorted, type-limited LX search returned in the same map shape as the other GetLawSimResult
     * variants.
     */
    public Map<String, Object> GetLawSimResult(Client client, QueryBuilder builder, int pageSize, int pageNo, SortDBU sortDBU, String... types) throws IOException {
        Map<String, Object> retMap = new HashMap<>();
        SearchResponse response;
        response = GetQueryObject(client, builder, pageSize, pageNo, sortDBU, types);
        if (response != null) {
            try {
                SearchHits hits = response.getHits();
                retMap.put("totalcount", hits.getTotalHits());
                List<Object> detail = writeSearchResponse(response);
                retMap.put("detailInfo", detail);
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }
        return retMap;
    }

    /**
     * Unsorted, type-limited LX search returned in the same map shape.
     */
    public Map<String, Object> GetLawSimResult(Client client, QueryBuilder builder, int pageSize, int pageNo, String... types) throws IOException {
        Map<String, Object> retMap = new HashMap<>();
        SearchResponse response;
		response = GetQueryObject(client, builder, pageSize, pageNo,types);

        if (response != null) {
            try {
                SearchHits hits = response.getHits();
                retMap.put("totalcount", hits.getTotalHits());
                List<Object> detail = writeSearchResponse(response);
                retMap.put("detailInfo", detail);
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }
        return retMap;
    }

    /**
     * Turns each hit into its source map and overwrites any field that has a highlight with the
     * joined highlight text. Hits keep the order of the response, so a sorted query stays sorted.
     */
    protected List<Object> writeSearchResponse(SearchResponse response) {


        SearchHit[] searchHitsByPrepareSearch = response.getHits().hits();
        List<Object> detail = new ArrayList<>();
        for (SearchHit it : searchHitsByPrepareSearch) {

            //获取文档内容
            Map<String, Object> obj = it.getSource();
            // Only fields that had a match in this hit appear in the highlight map, so other
            // source fields keep their plain values.
            Map<String, HighlightField> result = it.highlightFields();

            for (Map.Entry<String, HighlightField> entry : result.entrySet()) {
                //获取对应的高亮域
                HighlightField metaField = entry.getValue();
                //获取高亮view
                String highlightText = "";
                if (metaField != null) {
                    Text[] metaTexts = metaField.fragments();
                    for (Text text : metaTexts) {
                        // Fragments are joined with no separator: "a <em>x</em>" and " b" become
                        // "a <em>x</em> b".
                        highlightText += text.string();
                    }

                    //替换高亮view
                    if (obj.containsKey(metaField.getName())) {
                        // Only keys already at the top level of the source are replaced. A
                        // highlight for a name the source map does not hold as a key, such as a
                        // dotted path into an inner object, is dropped.
                        obj.put(metaField.getName(), highlightText);
                    }

                }
            }
            detail.add(obj);

        }
        return detail;
    }

    /**
     * Same highlighting as writeSearchResponse, but each source first gets "meta_嫌疑人姓名": the pname
     * of every person in "meta_人物信息" whose attribute map passes getMan for condition.
     */
    protected List<Object> writeArrestSearchResponse(SearchResponse response, List<String> condition) {

        SearchHit[] searchHitsByPrepareSearch = response.getHits().hits();
        List<Object> detail = new ArrayList<>();

        List<Object> list;
        for (SearchHit it : searchHitsByPrepareSearch) {

            //获取文档内容
            Map<String, Object> obj = it.getSource();
            List<Object> suspectNames = new ArrayList<>();
            //更新嫌疑人信息表
            list = (List<Object>) obj.get("meta_人物信息");

            Map<String, Object> person;
            for (Object personObj : list) {
                person = (Map<String, Object>) personObj;
                Map<String, Object> peopleAttrMap = (Map<String, Object>) person.get("peopleAttrMap");
                // Persons with no attribute map, or an empty one, are never counted as suspects.
                if(peopleAttrMap==null || peopleAttrMap.size()==0){
                    continue;
                }else {
                    int result = getMan(peopleAttrMap, condition);
                    if (result == 1) {
                        // Names are added in list order and duplicates are kept. The field is
                        // written even when no one matches, as an empty list.
                        suspectNames.add(person.get("pname"));
                    }
                }

            }
            obj.put("meta_嫌疑人姓名",suspectNames);
            Map<String, HighlightField> result = it.highlightFields();

            for (Map.Entry<String, HighlightField> entry : result.entrySet()) {
                //获取对应的高亮域
                HighlightField metaField = entry.getValue();
                //获取高亮view
                String highlightText = "";
                if (metaField != null) {
                    Text[] metaTexts = metaField.fragments();
                    for (Text text : metaTexts) {
                        highlightText += text.string();
                    }

                    //替换高亮view
                    if (obj.containsKey(metaField.getName())) {
                        obj.put(metaField.getName(), highlightText);
                    }

                }
            }

            detail.add(obj);

        }
        return detail;
    }

    /**
     * Returns 1 when every condition holds for the attribute map and 0 at the first one that
     * fails, so an empty condition list gives 1. Each condition needs at least three parts split
     * on ": ". The second part names the attribute, looked up as "info_" plus that name in the
     * cleaned map, and the third is the expected value. Fewer parts throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int getMan(Map<String, Object> info, List<String> condition) {

        Object result;
        String[] parts;
        String info_point;
        String value;

        //对人物信息表进行筛选，得到正确的筛选表
        Map<String, Object> cleaned = clean(info);
        //对筛选表和筛选条件进行判断
        for (String cond : condition) {
            // Conditions starting with "案由" are skipped, so they never reject a person.
            if (cond.startsWith("案由")) {
            } else {
                parts = cond.split(": ");
                // For "x: age: [18~25)" the key is "info_age" and the value is "[18~25)".
                info_point = "info_" + parts[1];
                value = parts[2];
                if ("".equals(value) && cleaned.containsKey(info_point)) {
                    return 0;
                }
                //如果条件是数值区间
                else if (value.startsWith("[") && value.endsWith(")")) {
                    String[] values;
                    String from = "";
                    String to = "";
                    value = value.replaceFirst("^\\[", "").replaceFirst("\\)$", "");
                    if (!StringUtils.isEmpty(value)) {
                        // Prefix forms give one bound only. "[大于60)" and "[等于60)" both set from =
                        // 60 with to left empty, so the range is 60 up to Integer.MAX_VALUE, and
                        // "[小于30)" is Integer.MIN_VALUE up to 30.
                        if (value.startsWith("大于") || value.startsWith("等于")) {
                            from = value.replaceAll("大于", "").replaceAll("等于", "");
                        } else if (value.startsWith("小于")) {
                            to = value.replaceAll("小于", "");
                        } else {
                            // The "~" form: "18~25" gives 18 and 25, and "~25" gives an empty
                            // lower bound, which becomes Integer.MIN_VALUE. "18~" splits to a
                            // single element because split drops trailing empty pieces, so to
                            // stays null and the person is rejected. A bare number with no "~" is
                            // rejected the same way.
                            values = value.split("~");
                            from = values[0];
                            to = null;
                            if (values.length > 1) {
                                to = values[1];
                            }
                        }
                    }
                    // Bounds go through Integer.valueOf, so non-numeric text throws
                    // NumberFormatException. An empty range "[)" gives both extremes and accepts
                    // any present value.
                    int first = StringUtils.isEmpty(from) ? Integer.MIN_VALUE : Integer.valueOf(from);
                    int second = 0;
                    if(to!=null) {
                        second = StringUtils.isEmpty(to) ? Integer.MAX_VALUE : Integer.valueOf(to);
                        Object actual = cleaned.get(info_point);
                        // The stored value is cast to int, so it must be an Integer. A missing
                        // attribute rejects the person. With [18~25), 18 passes, while 25 and 17
                        // fail.
                        if (actual != null && (int) actual >= first && (int) actual < second) {
                            continue;
                        }
                        else {
                            return 0;
                        }
                    }
                    else {
                           return 0;
                    }
                }
                else if (value.startsWith("[") && value.endsWith("]")) {
                    // The whole value, brackets included, must equal the string form of the stored
                    // value. A missing attribute prints as "null" and fails.
                    if (!value.equals(String.valueOf(cleaned.get(info_point)))) {
                        return 0;
                    }

                }

                else {
                    result = cleaned.get(info_point);
                    // A Boolean attribute passes whatever value the condition asks for. Anything
                    // else must match the expected text exactly, and a missing or empty value
                    // rejects the person.
                    if (result instanceof Boolean) {
                        continue;
                    } else {
                        String resultText = result == null ? "" : result.toString();
                        if ("".equals(resultText)) {
                            return 0;
                        } else if (!resultText.equals(value)) {
                            return 0;
                        }
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Copies the map, shortening every key that splits into exactly three "_" pieces to its first
     * two: "info_age_2" becomes "info_age". Other keys are copied unchanged. When two keys shorten
     * to the same name, the one iterated last wins, and HashMap iteration order decides which that
     * is.
     */
    private static Map<String, Object> clean(Map<String, Object> map) {
        Map<String, Object> cleaned = new HashMap<>();
        String key1;
        String[] keys;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            keys = key.split("_");
            if (keys.length == 3) {
                key1 = keys[0] + "_" + keys[1];
                cleaned.put(key1, entry.getValue());
            } else {
                cleaned.put(key, entry.getValue());
            }
        }

        return cleaned;
    }

    /**
     * Releases the scroll contexts for all given ids in one request and reports whether
     * Elasticsearch says it succeeded.
     */
    public static boolean clearScroll(Client client, List<String> scrollIdList) {
        ClearScrollRequestBuilder clearScrollRequestBuilder = client.prepareClearScroll();
        clearScrollRequestBuilder.setScrollIds(scrollIdList);
        ClearScrollResponse response = clearScrollRequestBuilder.get();
        return response.isSucceeded();
    }

    /**
     * Single-id form of clearScroll for the id returned by searchByScroll or by a later scroll
     * page.
     */
    public static boolean clearScroll(Client client, String scrollId) {
        ClearScrollRequestBuilder clearScrollRequestBuilder = client.prepareClearScroll();
        clearScrollRequestBuilder.addScrollId(scrollId);
        ClearScrollResponse response = clearScrollRequestBuilder.get();
        return response.isSucceeded();
    }


}
