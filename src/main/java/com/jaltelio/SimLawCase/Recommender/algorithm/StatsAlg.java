/*
 * Builds one Elasticsearch aggregation request from a set of StatsBDU descriptors, runs it for
 * aggregations only, and turns the returned buckets into a map of grouped statistic items. The
 * public FieldStats overloads get the descriptors, either passed in or read from "data/casestats",
 * then call GetStatsObject, which uses GetAggBuilder and buildAggregation to hang one
 * sub-aggregation per descriptor under a filters aggregation named "agg". GetStatsList then walks
 * the filter buckets, and getStatsFromBuckets reads each descriptor's sub-aggregation back under
 * the same alias name. The build side and the read side must route descriptors the same way,
 * including the nested "peopleAttr" branch, or the lookups by name find nothing. Alias names are
 * split on "-": the part before the first dash is the result-map key and the second part names the
 * item.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.common.Utils;
import com.jaltelio.SimLawCase.Recommender.domain.StatLevelRetBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatRetBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatsBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatsType;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryStringQueryBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.filters.Filters;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramInterval;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.aggregations.bucket.nested.Nested;
import org.elasticsearch.search.aggregations.bucket.range.Range;
import org.elasticsearch.search.aggregations.bucket.range.RangeBuilder;
import org.elasticsearch.search.aggregations.bucket.range.date.DateRangeBuilder;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.metrics.percentiles.Percentile;
import org.elasticsearch.search.aggregations.metrics.percentiles.Percentiles;
import org.elasticsearch.search.aggregations.metrics.stats.Stats;
import org.elasticsearch.search.aggregations.metrics.stats.extended.ExtendedStats;
import org.elasticsearch.search.sort.SortOrder;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no instance fields. Each call builds its own request and its own result map, so calls share
 * no state apart from the static logger.
 */
public class StatsAlg {

    private static Logger logger = LoggerFactory.getLogger(StatsAlg.class);

    /**
     * Wraps the caller's query as the only filter, named "filters", of a filters aggregation.
     * Every statistic below it therefore counts only documents that match that query. The nested
     * "peopleAttr" aggregation is attached even when no descriptor targets it.
     */
    private AggregationBuilder GetAggBuilder(Set<StatsBDU> statsData,QueryBuilder builder) throws IOException {
        try {
            AggregationBuilder aggregation =   AggregationBuilders.filters("agg").filter("filters", builder);
            //嵌套
            AggregationBuilder peopleAttr = AggregationBuilders.nested("peopleAttr").path("meta_人物信息.peopleAttrMap");
            aggregation.subAggregation(peopleAttr);

            // Descriptors whose info point mentions the people-attribute path must sit inside the
            // nested aggregation, because those fields can only be aggregated within their nested
            // scope. getStatsListFromBuckets applies the same test when it reads results back.
            for(StatsBDU bdu:statsData){
                if(StringUtils.contains(bdu.getInfo_point(),"meta_人物信息.peopleAttrMap")){
                    buildAggregation(peopleAttr,bdu);
                    continue;
                }
                buildAggregation(aggregation,bdu);
            }
            return aggregation;
        }catch (Exception ex){
            logger.error(ex.getMessage());
            throw ex;
        }
    }

    /**
     * Adds one sub-aggregation to the given parent according to the descriptor's statstype. The
     * aggregation is named by the alias, except for the inner levels of chained lists. A statstype
     * that matches none of the seven branches adds nothing.
     */
    private void buildAggregation(AggregationBuilder aggregation,StatsBDU bdu){
        if (bdu.getStatstype().equals(StatsType.HDate)) {                              //日期
            // The statsval text "Month", "Year" or "Day" picks the histogram interval through
            // GetDateType.
            AggregationBuilder subagg = AggregationBuilders.dateHistogram(bdu.getAliasName()).field(bdu.getInfo_point()).interval(GetDateType(bdu.getStatsval().toString()));
            aggregation.subAggregation(subagg);
        } else if (bdu.getStatstype().equals(StatsType.List)) {
            // A List info point may chain fields with "+". For example, "a+b+c" becomes terms on
            // a, containing terms on b, containing terms on c.
            String[] info_points = bdu.getInfo_point().split("\\+");
            if(info_points.length>1){  //包含两条以上关联关系
                //先建主字段
                AggregationBuilder listaggregationBuilder = AggregationBuilders
                        .terms(bdu.getAliasName())
                        .size(0).order(Terms.Order.term(false)).field(info_points[0]);
                aggregation.subAggregation(listaggregationBuilder);
                AggregationBuilder parent = listaggregationBuilder;
                // indexOf > 0 requires a dash after the first character. For
                // "info_案发时间-Date-Year", subaggArr is ["info_案发时间","Date","Year"], which gives a
                // yearly histogram on that field with the newest bucket first. In this branch only
                // info_points[1] is used; any later "+" parts are ignored.
                if(info_points[1].indexOf("-")>0){//包含判断信息  info_案发时间-Date-Year（一般是日期信息）
                    String[] subaggArr = info_points[1].split("-");
                    if(subaggArr[1].equals("Date")) {
                        AggregationBuilder subagg = AggregationBuilders.dateHistogram(subaggArr[0])
                                    .field(subaggArr[0])
                                    .order(Histogram.Order.KEY_DESC)
                                    .interval(GetDateType(subaggArr[2]))
                                .subAggregation(AggregationBuilders.topHits("top5").addField(subaggArr[0]).addSort(subaggArr[0], SortOrder.DESC).setSize(5));
                        parent.subAggregation(subagg);
                    }
                }else{
                    // Each later field nests under the previous one, so the chain is as deep as
                    // the number of "+" parts. The inner levels are named by their field, not by
                    // the alias. GetAggLevelInfo finds them by taking the first child
                    // aggregation's name.
                    for(int k=1;k<info_points.length;k++){
                        AggregationBuilder subagg = AggregationBuilders
                                .terms(info_points[k])
                                .field(info_points[k]).size(0).order(Terms.Order.term(false)).field(info_points[k]);
                        parent.subAggregation(subagg);
                        parent = subagg;
                    }
                }
            }else{
                AggregationBuilder subagg = null;
                // A positive size caps the number of terms, which are still ordered by key,
                // descending.
                if(bdu.getSize()>0) {
                    subagg = AggregationBuilders
                            .terms(bdu.getAliasName())
                            .size(bdu.getSize())
                            .order(Terms.Order.term(false))
                            .field(bdu.getInfo_point());
                }else{
                    // indexOf > 0 only matches these words after the first character, for example
                    // an alias like "x-关键词". These buckets are ordered by document count, highest
                    // first, instead of by key.
                    if(bdu.getAliasName().indexOf("主刑罪名")>0 || bdu.getAliasName().indexOf("关键词")>0) {
                        subagg = AggregationBuilders
                                .terms(bdu.getAliasName())
                                .size(0)
                                .order(Terms.Order.count(false))
                                .field(bdu.getInfo_point());
                    }else{
                        subagg = AggregationBuilders
                                .terms(bdu.getAliasName())
                                .size(0)
                                .order(Terms.Order.term(false))
                                .field(bdu.getInfo_point());
                    }
                }
                aggregation.subAggregation(subagg);
            }
        } else if (bdu.getStatstype().equals(StatsType.Range)) {                       //范围
            // The range boundaries come from the statsval array, and the field is set afterwards.
            RangeBuilder rangeBuilder = CustomRangeBuilder(bdu);
            rangeBuilder.field(bdu.getInfo_point());
            aggregation.subAggregation(rangeBuilder);

        } else if(bdu.getStatstype().equals(StatsType.Histogram)) {                    //间隔
            aggregation.subAggregation(
                    AggregationBuilders.histogram(bdu.getAliasName())
                            .field(bdu.getInfo_point())
                            .interval(Long.parseLong(bdu.getStatsval().toString()))
            );
        }else if(bdu.getStatstype().equals(StatsType.Percentile)) {                    //百分比
            aggregation.subAggregation(
                    AggregationBuilders.percentiles(bdu.getAliasName())
                            .field(bdu.getInfo_point())
                            .percentiles(25.0, 50.0, 75.0)
            );
        }else if(bdu.getStatstype().equals(StatsType.StatsDes)) {
            aggregation.subAggregation(
                    AggregationBuilders.stats(bdu.getAliasName())
                            .field(bdu.getInfo_point())
            );
        }else if(bdu.getStatstype().equals(StatsType.ExtentsStats)) {
            aggregation.subAggregation(
                    AggregationBuilders.extendedStats(bdu.getAliasName())
                            .field(bdu.getInfo_point())
            );


        }
    }

    /**
     * Searches the configured index with size 0, so the response carries aggregations and no hits.
     * The aggregation is built outside the try, so failures in GetAggBuilder are logged only
     * there. The full request and response are logged at info level.
     */
    private SearchResponse GetStatsObject(Client client,Set<StatsBDU> statsData,QueryBuilder builder) throws IOException {
        SearchResponse response = null;
        AggregationBuilder aggregation = GetAggBuilder(statsData,builder);
        try {

            SearchRequestBuilder requestBuilder =  client
                    .prepareSearch(SimCaseConfig.IndexName)
                    .addAggregation(aggregation)
                    .setSize(0);
            logger.info("requestBuilder:"+"\t"+requestBuilder.toString());
            response = requestBuilder.execute().actionGet();

            logger.info(response.toString());
        } catch (Exception ex) {
            logger.error("", ex);
            throw ex;
        }
        return response;
    }

    /**
     * Same as the overload above, but restricts the search to the given mapping types.
     */
    private SearchResponse GetStatsObject(Client client,Set<StatsBDU> statsData,QueryBuilder builder,String... types) throws IOException {
        SearchResponse response = null;
        AggregationBuilder aggregation = GetAggBuilder(statsData,builder);
        try {
            SearchRequestBuilder requestBuilder =  client
                    .prepareSearch(SimCaseConfig.IndexName)
                    .setTypes(types).addAggregation(aggregation)
                    .setSize(0);
            logger.info("requestBuilder:"+"\t"+requestBuilder.toString());
            response = requestBuilder.execute().actionGet();

            logger.info(response.toString());
        } catch (Exception ex) {
            logger.error("", ex);
            throw ex;
        }
        return response;
    }



    private void   CustomDateRange(StatsBDU bdu){
        DateRangeBuilder dateRangeBuilder =  new DateRangeBuilder(bdu.getInfo_point());
        dateRangeBuilder.field(bdu.getInfo_point());
        QueryStringQueryBuilder    queryStringQueryBuilder = new QueryStringQueryBuilder(bdu.getInfo_point());
        queryStringQueryBuilder.analyzer("");
    }
    /**
     * n boundaries give n+1 buckets. For the array [10,20] the buckets are (*,10), [10,20) and
     * [20,*). The element type may be int, double or float, and the array needs at least one
     * boundary. Any other statsval type yields a builder with no ranges.
     */
    private RangeBuilder CustomRangeBuilder(StatsBDU bdu){
        Object obj = bdu.getStatsval();
        RangeBuilder rangeBuilder = new RangeBuilder(bdu.getAliasName());
        if(obj instanceof  int[]){
            int rangeSize =  ((int[])bdu.getStatsval()).length;
            for(int rangeNo=0;rangeNo<=rangeSize;rangeNo++) {
                if(rangeNo==0){
                    // The first bucket is open below and ends at the first boundary.
                    rangeBuilder.addUnboundedTo(((int[])bdu.getStatsval())[rangeNo]);
                }else if (rangeNo==rangeSize){
                    // The extra last iteration adds a bucket open above, starting at the last
                    // boundary.
                    rangeBuilder.addUnboundedFrom(((int[])bdu.getStatsval())[rangeNo-1]);
                }
                else {
                    // Middle buckets join each pair of neighbouring boundaries.
                    rangeBuilder.addRange(((int[])bdu.getStatsval())[rangeNo-1], (((int[])bdu.getStatsval())[rangeNo]));
                }
            }
        }else  if(obj instanceof  double[]){
            int rangeSize =  ((double[])bdu.getStatsval()).length;
            for(int rangeNo=0;rangeNo<=rangeSize;rangeNo++) {
                if(rangeNo==0){
                    rangeBuilder.addUnboundedTo(((double[])bdu.getStatsval())[rangeNo]);
                }else if (rangeNo==rangeSize){
                    rangeBuilder.addUnboundedFrom(((double[])bdu.getStatsval())[rangeNo-1]);
                }
                else {
                    rangeBuilder.addRange(((double[])bdu.getStatsval())[rangeNo-1], (((double[])bdu.getStatsval())[rangeNo]));
                }
            }

        }else  if(obj instanceof  float[]){
            int rangeSize =  ((float[])bdu.getStatsval()).length;
            for(int rangeNo=0;rangeNo<=rangeSize;rangeNo++) {
                if(rangeNo==0){
                    rangeBuilder.addUnboundedTo(((float[])bdu.getStatsval())[rangeNo]);
                }else if (rangeNo==rangeSize){
                    rangeBuilder.addUnboundedFrom(((float[])bdu.getStatsval())[rangeNo-1]);
                }
                else {
                    rangeBuilder.addRange(((float[])bdu.getStatsval())[rangeNo-1], (((float[])bdu.getStatsval())[rangeNo]));
                }
            }
        }
        return rangeBuilder;
    }

    /**
     * Runs the statistics described by the caller's descriptors over the documents matching
     * builder.
     */
    public Map<String, Set<Object>> FieldStats(Client client,QueryBuilder builder,Set<StatsBDU> statsData) throws IOException,Exception{
        SearchResponse sr = GetStatsObject(client,statsData,builder);
        Filters agg = sr.getAggregations().get("agg");
        Map<String, Set<Object>> retMap = GetStatsList(agg,statsData);
        return  retMap;
    }

    /**
     * Reads the descriptor set from "data/casestats" before querying.
     */
    public Map<String, Set<Object>> FieldStats(Client client,QueryBuilder builder) throws IOException,Exception{
        Set<StatsBDU> statsData = Utils.readToMap("data/casestats");
        SearchResponse sr = GetStatsObject(client,statsData,builder);
        Filters agg = sr.getAggregations().get("agg");
        Map<String, Set<Object>> retMap = GetStatsList(agg,statsData);
        return  retMap;
    }

    /**
     * Loads the descriptors for the given types. A single "ALL" searches every type, while any
     * other value restricts both the descriptor set and the searched types.
     */
    public Map<String, Set<Object>> FieldStats(Client client,QueryBuilder builder,String... types) throws IOException,Exception{
        Set<StatsBDU> statsData = Utils.readToMap("data/casestats",types);
        SearchResponse sr = null;
        if(types.length == 1 && "ALL".equals(types[0])) {
            sr = GetStatsObject(client, statsData, builder);
        }else{
             sr = GetStatsObject(client, statsData, builder,types);
        }
        Filters agg = sr.getAggregations().get("agg");
        Map<String, Set<Object>> retMap = GetStatsList(agg,statsData);
        return  retMap;
    }

    private String GetKeyInfo(String key,Map<String,String> map){
        String[] arr=  key.split("/");
        if( map.containsKey(arr[arr.length-1])){
            if(map.get(arr[arr.length-1])!=null){
                key = key + "/" + map.get(arr[arr.length-1]);
                return GetKeyInfo(key,map);
            }else{
                return key;
            }
        }else{
            return key;
        }
    }

    /**
     * Reads the buckets of the filters aggregation. With the single filter built in GetAggBuilder
     * there is exactly one bucket.
     */
    private Map<String,Set<Object>> GetStatsList(Filters agg,Set<StatsBDU> statsData) throws Exception {
        List<? extends Filters.Bucket> buckets = agg.getBuckets();
        return getStatsListFromBuckets(buckets,statsData);
    }

    /**
     * Results from every filter bucket and every descriptor go into one map, so descriptors with
     * the same alias prefix end up in the same set.
     */
    private Map<String,Set<Object>> getStatsListFromBuckets(List<? extends Filters.Bucket> buckets,Set<StatsBDU> statsData){
        Map<String,Set<Object>> retMap = new HashMap<String, Set<Object>>();
        for (Filters.Bucket entry : buckets) {
            String key = entry.getKeyAsString();        // bucket key
            long docCount = entry.getDocCount();  // Doc count
            Aggregations aggs = entry.getAggregations();

            for(StatsBDU bdu:statsData) {
                if(StringUtils.contains(bdu.getInfo_point(),"meta_人物信息.peopleAttrMap")){
                    // The nested aggregation's own sub-aggregations hold the people-attribute
                    // statistics, matching how GetAggBuilder placed them.
                    Nested nestAggs = aggs.get("peopleAttr");
                    getStatsFromBuckets(retMap,nestAggs.getAggregations(),bdu);
                    continue;
                }
                getStatsFromBuckets(retMap,aggs,bdu);
            }
        }
        return retMap;
    }

    /**
     * Turns one descriptor's aggregation result into an item under retMap[alias[0]]. The set is
     * created first so every branch can add to it. Items are added only when something non-empty
     * was found. The branches mirror those in buildAggregation.
     */
    private void getStatsFromBuckets(Map<String,Set<Object>> retMap,Aggregations aggs,StatsBDU bdu){
        // Formats with at most three decimals and no trailing zeros. For example, 12.34567 becomes
        // "12.346" and 5.0 becomes "5".
        DecimalFormat    df   = new DecimalFormat("###.###");
        String[] alias=  bdu.getAliasName().split("-");
        if(!retMap.containsKey(alias[0])) {
            retMap.put(alias[0],new HashSet<Object>());
        }
        List<StatRetBDU> statRetBDUs = new ArrayList<StatRetBDU>();
        long sumtotal=0L;
        if(bdu.getStatstype().equals(StatsType.List)){
            String[] info_points = bdu.getInfo_point().split("\\+");
            if(info_points.length>1){  //包含两条以上关联关系
                if(info_points[1].indexOf("-")>0){//包含判断信息  info_案发时间-Date-Year（一般是日期信息）
                    String[] subaggArr = info_points[1].split("-");
                    if(subaggArr[1].equals("Date")) {
                        StatLevelRetBDU filter = new StatLevelRetBDU();
                        filter.setItemName(alias[1]);
                        // The outer terms are read by alias, and each term's date histogram by its
                        // field name subaggArr[0]. Each term becomes a level holding its count and
                        // its non-empty date buckets. The wrapping level's count is the number of
                        // terms.
                        Terms terms = aggs.get(bdu.getAliasName());
                        List<StatLevelRetBDU> statLevelRetBDUList = new ArrayList<StatLevelRetBDU>();
                        for (Terms.Bucket term : terms.getBuckets()) {
                            StatLevelRetBDU termBDU = new StatLevelRetBDU();
                            termBDU.setItemName(term.getKeyAsString());
                            termBDU.setItemCount(term.getDocCount());
                            statLevelRetBDUList.add(termBDU);
                            Histogram histogram = term.getAggregations().get(subaggArr[0]);
                            List<StatRetBDU> substatRetBDUs = new ArrayList<StatRetBDU>();
                            for (Histogram.Bucket dateBucket : histogram.getBuckets()) {
                                DateTime key = (DateTime) dateBucket.getKey();
                                long docCount = dateBucket.getDocCount();
                                if (docCount > 0) {
                                    substatRetBDUs.add(new StatRetBDU(GetDateType(key, subaggArr[2]), docCount));
                                }
                            }
                            if(substatRetBDUs.size()>0){
                                termBDU.setChild(substatRetBDUs);
                            }
                        }
                        filter.setItemCount(statLevelRetBDUList.size());
                        filter.setChild(statLevelRetBDUList);
                        StatRetBDU bdu2= new StatRetBDU();
                        bdu2.setItemName(alias[1]);
                        bdu2.setItemValue(filter);
                        // Unlike the flat branches, this result is wrapped in a StatRetBDU whose
                        // value is a StatLevelRetBDU tree instead of a flat list.
                        if (filter.getChild() != null) {
                            retMap.get(alias[0]).add(bdu2);
                        }
                    }
                }else{
                    StatLevelRetBDU filter = new StatLevelRetBDU();
                    filter.setItemName(alias[1]);
                    Terms terms = aggs.get(bdu.getAliasName());
                    // Fills filter's children recursively from the "+"-chained terms levels.
                    GetAggLevelInfo(terms,filter);
                    StatRetBDU bdu2= new StatRetBDU();
                    bdu2.setItemName(alias[1]);
                    bdu2.setItemValue(filter);
                    if(filter.getChild()!=null){
                        retMap.get(alias[0]).add(bdu2);
                    }
                }
            }else{
               // Flat terms list. Buckets with zero count or an empty key are dropped.
               Terms terms = aggs.get(bdu.getAliasName());
                long docCount=0;
                for (Terms.Bucket termBucket : terms.getBuckets()) {
                    String key = termBucket.getKeyAsString();
                    docCount = termBucket.getDocCount();
                    if (docCount > 0 && !key.equals("")) {
                        // When a translation map is present, a bucket is kept only if its
                        // translated label is "是", or for the "info_判决离婚" field, where every
                        // translated label is kept under that label.
                        if(bdu.getTrans()!=null) {
                            String item = bdu.getTrans().get(key);
                            if(item.equals("是")){
                                statRetBDUs.add(new StatRetBDU(item, docCount));
                            }else if( bdu.getInfo_point().equals("info_判决离婚")){
                                statRetBDUs.add(new StatRetBDU(item, docCount));
                            }
                        }else {
                            statRetBDUs.add(new StatRetBDU(key, docCount));
                        }
                    }
                }
                StatRetBDU bdu2= new StatRetBDU();
                bdu2.setItemName(alias[1]);
                bdu2.setItemValue(statRetBDUs);
                if(statRetBDUs.size()>0) {
                    retMap.get(alias[0]).add(bdu2);
                }
            }
        }else if(bdu.getStatstype().equals(StatsType.HDate)){
            statRetBDUs = new ArrayList<StatRetBDU>();
            // Each non-empty date bucket is labelled through GetDateType. For "Year" this gives
            // the four-digit year followed by 年.
            Histogram agg0 = aggs.get(bdu.getAliasName());
            for (Histogram.Bucket dateBucket : agg0.getBuckets()) {
                DateTime key = (DateTime) dateBucket.getKey();  // Key
                String keystr =dateBucket.getKeyAsString();
                long docCount = dateBucket.getDocCount(); // Doc count
                if(docCount>0) {
                    statRetBDUs.add( new StatRetBDU(GetDateType(key,bdu.getStatsval().toString()), docCount));
                }
            }
            StatRetBDU bdu2 = new StatRetBDU();
            bdu2.setItemName(alias[1]);
            bdu2.setItemValue(statRetBDUs);
            if(statRetBDUs.size()>0) {
                retMap.get(alias[0]).add(bdu2);
            }
        }else if(bdu.getStatstype().equals(StatsType.Range)){
            String key= "";
            Range    range = aggs.get(bdu.getAliasName());
            statRetBDUs = new ArrayList<StatRetBDU>();
            for(Range.Bucket rangeBucket :range.getBuckets()){
                key = rangeBucket.getKeyAsString();
                Number from = (Number)(rangeBucket.getFrom());
                Number to = (Number)(rangeBucket.getTo());
                long docCount =  rangeBucket.getDocCount();

                if(docCount>0) {
                    if (bdu.getTrans() != null) {
                        // The translation key comes from the bucket's upper bound, with minus
                        // signs removed and letters lowercased. For example, an upper bound of
                        // 10.0 looks up "10.0", and -5.0 also looks up "5.0".
                        String lab = bdu.getTrans().get(to.toString().replace("-", "").toLowerCase());
                        statRetBDUs.add(new StatRetBDU(lab,docCount));
                    }else {
                        // Without a translation map, the label is the range's own key text.
                        statRetBDUs.add(new StatRetBDU(key, docCount));
                    }
                }
            }
            StatRetBDU bdu2 = new StatRetBDU();
            bdu2.setItemName(alias[1]);
            bdu2.setItemValue(statRetBDUs);
            if(statRetBDUs.size()>0)
                retMap.get(alias[0]).add(bdu2);
        }else if(bdu.getStatstype().equals(StatsType.Histogram)) {
            // Appends to the list created at the top of the method, which is still empty on this
            // path.
            Histogram histogram = aggs.get(bdu.getAliasName());
            for (Histogram.Bucket histBucket : histogram.getBuckets()) {
                String keyhistogram = histBucket.getKeyAsString();
                long docCount = histBucket.getDocCount();
                if(docCount>0) {
                    statRetBDUs.add(new StatRetBDU(keyhistogram, docCount));
                }
            }
            StatRetBDU bdu2 = new StatRetBDU();
            bdu2.setItemName(alias[1]);
            bdu2.setItemValue(statRetBDUs);
            if(statRetBDUs.size()>0) {
                retMap.get(alias[0]).add(bdu2);
            }
        }else if(bdu.getStatstype().equals(StatsType.Percentile)) {
            Percentiles percentiles = aggs.get(bdu.getAliasName());
             statRetBDUs = new ArrayList<>();
            // Each label is the formatted percent plus "(%)", for example "25(%)", and the value
            // is formatted the same way.
            for(Percentile percentile:percentiles){
                double percent  =  percentile.getPercent();
                double  value  = percentile.getValue();
                statRetBDUs.add(new StatRetBDU(df.format(percent)+"(%)",df.format(value)));
            }
            //{combineName:[]}
            Map<String,Object> ret = new HashMap<String,Object>();
            if(statRetBDUs.size()>0) {
                ret.put(alias[1],statRetBDUs);
                retMap.get(alias[0]).add(ret);
            }

        }else if(bdu.getStatstype().equals(StatsType.StatsDes)){
            // Reports min, max and avg, in that order, as formatted strings.
            Stats statsDes = aggs.get(bdu.getAliasName());
            statRetBDUs = new ArrayList<StatRetBDU>();
            double min = statsDes.getMin();
            double max = statsDes.getMax();
            double avg = statsDes.getAvg();
            statRetBDUs.add(new StatRetBDU("min",df.format(min)));
            statRetBDUs.add(new StatRetBDU("max",df.format(max)));
            statRetBDUs.add(new StatRetBDU("avg",df.format(avg)));
            StatRetBDU bdu2 = new StatRetBDU();
            bdu2.setItemName(alias[1]);
            bdu2.setItemValue(statRetBDUs);
            if(statRetBDUs.size()>0) {
                retMap.get(alias[0]).add(bdu2);
            }
        }else if(bdu.getStatstype().equals(StatsType.ExtentsStats)){
            // Reports min, max, avg, stdDeviation, sumOfSquares and variance, in that order, as
            // formatted strings.
            ExtendedStats statsDes = aggs.get(bdu.getAliasName());
            statRetBDUs = new ArrayList<StatRetBDU>();

            double min = statsDes.getMin();
            double max = statsDes.getMax();
            double avg = statsDes.getAvg();
            double sum = statsDes.getSum();
            long count = statsDes.getCount();
            double stdDeviation = statsDes.getStdDeviation();
            double sumOfSquares = statsDes.getSumOfSquares();
            double variance = statsDes.getVariance();

            statRetBDUs.add(new StatRetBDU("min",df.format(min)));
            statRetBDUs.add(new StatRetBDU("max",df.format(max)));
            statRetBDUs.add(new StatRetBDU("avg",df.format(avg)));
            statRetBDUs.add(new StatRetBDU("stdDeviation",df.format(stdDeviation)));
            statRetBDUs.add(new StatRetBDU("sumOfSquares",df.format(sumOfSquares)));
            statRetBDUs.add(new StatRetBDU("variance",df.format(variance)));

            StatRetBDU bdu2 = new StatRetBDU();
            bdu2.setItemName(alias[1]);
            bdu2.setItemValue(statRetBDUs);
            if(statRetBDUs.size()>0) {
                retMap.get(alias[0]).add(bdu2);
            }
        }
    }

    /**
     * Maps "Month", "Year" and "Day" to histogram intervals. Any other name returns null.
     */
    private DateHistogramInterval GetDateType(String dateName){
        if(dateName.equals("Month")){
            return  DateHistogramInterval.MONTH;
        }else  if(dateName.equals("Year")){
            return  DateHistogramInterval.YEAR;
        }else  if(dateName.equals("Day")){
            return  DateHistogramInterval.DAY;
        }else{
            return  null;
        }

    }

    /**
     * Formats a bucket date as a label: "YYYY-MM" for Month, the year plus 年 for Year, and
     * "YYYY-MM-dd" for Day or any other name.
     */
    private String GetDateType(DateTime key ,String dateName){
        if(dateName.equals("Month")){
            return   key.toString("YYYY-MM");   //按月
        }else  if(dateName.equals("Year")){
            return   key.toString("YYYY")+"年";
        }else  if(dateName.equals("Day")){
            return   key.toString("YYYY-MM-dd");   //按日
        }else{
            return   key.toString("YYYY-MM-dd");
        }

    }

    /**
     * Walks a chain of terms aggregations built by the "+" branch. Each bucket becomes a child
     * level holding its key and count, and the walk descends into the bucket's first
     * sub-aggregation. It stops at buckets that have no sub-aggregations, which are the last field
     * in the chain.
     */
    private  void GetAggLevelInfo(Terms terms,StatLevelRetBDU bdu){
        List<StatLevelRetBDU> listretbdu = new ArrayList<StatLevelRetBDU>();
        for (Terms.Bucket entry : terms.getBuckets()) {
            String key = entry.getKeyAsString();        // bucket key
            long docCount = entry.getDocCount();  // Doc count
            StatLevelRetBDU prov = new StatLevelRetBDU();
            prov.setItemName(key);
            prov.setItemCount(docCount);
            Aggregations agg = entry.getAggregations();
            if(agg.asList().size()>0) {
                // Inner levels are named by their field, so the name is taken from the aggregation
                // itself and not from the descriptor.
                String info_point = agg.asList().get(0).getName();
                Terms childterms = agg.get(info_point);

                GetAggLevelInfo(childterms,prov);

            }

            listretbdu.add(prov);
        }
        // Children are set only when there were buckets, so callers can tell an empty result by a
        // null child list.
        if(listretbdu.size()>0) {
            bdu.setChild(listretbdu);
            // Only levels whose item name contains 地域 or 区域 replace their count with the number of
            // children. Other levels keep the count set by the caller, such as a parent bucket's
            // document count.
            if(bdu.getItemName().indexOf("地域")>-1 || bdu.getItemName().indexOf("区域")>-1) {
                bdu.setItemCount(listretbdu.size());
            }

        }

    }
}
