/*
 * Builds arrest-review statistics for a set of filter conditions by running Elasticsearch
 * aggregation searches on the index named by SimCaseConfig.PPOIndexName, and by delegating the
 * after-arrest sections to CensorshipArrestAlg. arrestAlg is the entry point: it runs four
 * sections with the same filters and args and nests their maps under Chinese section names. Each
 * count is reported as a pair of StatRetBDU entries. Suspects are counted as matching nested
 * person records under meta_人物信息.peopleAttrMap, and cases are counted by reverse-nesting back to
 * the parent document. Each search reassigns the static client, and several methods overwrite the
 * instance fields input, people and cases, so calls on one instance share that state.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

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
import java.util.TreeMap;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.filters.Filters;
import org.elasticsearch.search.aggregations.bucket.filters.FiltersAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramInterval;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.aggregations.bucket.nested.InternalReverseNested;
import org.elasticsearch.search.aggregations.bucket.nested.Nested;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
    批捕建议 存案统计 办案统计
    有期徒刑情况
    办案统计
   时间区间统计 逐年走向统计 案由分布情况  批捕的  年份存案数统计  检察起捕后结果检索  预期刑期
*/
public class ArrestSimilarAlg {
    /**
     * Static, so every instance shares it; each search method reloads it from ClientHelper just
     * before building its request.
     */
    static Client client;
    /**
     * people and cases are written only by ArrestAlg, once per bucket, so after a call they hold
     * the counts of the last bucket processed.
     */
    private long people = 0;
    private long cases = 0;
    /**
     * Scratch filter map, replaced with a fresh HashMap copy of the caller's filters before extra
     * conditions are added, so entries put here never reach the caller's map.
     */
    private Map<String,FilterBDU> input;
    private static final Logger logger  = LoggerFactory.getLogger(ArrestSimilarAlg.class);
    private  CensorshipArrestAlg censorshipArrestAlg = new CensorshipArrestAlg();
    /**
     * Runs the four sections in sequence, each issuing its own searches, and returns a HashMap
     * with exactly four keys; args is passed unchanged to every section.
     */
    public Map<String,Object> arrestAlg(Map<String,FilterBDU> input_map, String... args){
        Map<String, Object> map1 = ArrestRecommender(input_map,args);
        Map<String, Object> map2 = DataArrestAlg(input_map,args);
        Map<String, Object> map3 = situationAfterArrest(input_map,args);
        Map<String, Object> map4 = noArrestAlg(input_map,args);
        Map<String, Object> map = new HashMap<>();
        map.put("逮捕和不逮捕统计",map1);
        map.put("时间区间统计",map2);
        map.put("捕后情况",map3);
        map.put("不捕后情况",map4);
        return map;
    }

    /*
    逮捕和不逮捕统计
    */
    private Map<String, Object> ArrestRecommender(Map<String, FilterBDU> input_map, String... args) {
        // The same filter map becomes one bool query, which getArrestRecommend wraps as the single
        // filter of its top-level aggregation.
        QueryBuilder builder = CustomQueryBuilder.boolQuery(input_map);
        return getArrestRecommend(builder,args);
    }

    /*
    时间区间统计
     */
    private Map<String, Object> DataArrestAlg(Map<String, FilterBDU> input_map, String... args) {
        QueryBuilder builder = CustomQueryBuilder.boolQuery(input_map);
        return getDataArrestAlg(builder,args);
    }

    /*
    捕后情况
     */
    private Map<String, Object> situationAfterArrest(Map<String, FilterBDU> input_map, String... args) {
        //  撤案情况
        Map<String, Object> map1 = getRemoveCases(input_map,args);
        //  不起诉情况
        Map<String, Object> map2 = noProsecution(input_map,args);
        //  起诉情况改变
        Map<String, Object> map3 = prosecutionChangeAfterArrest(input_map,args);
        //  后判处刑罚
        Map<String, Object> map4 = punishment(input_map,args);
        //  预期刑罚
        Map<String, Object> map5 = yqtxAfter(input_map,args);

        // Merged with putAll in order, so if two sub-results share a key, the later one (e.g.
        // punishment over noProsecution) wins.
        Map<String, Object> map = new HashMap<>();
        map.putAll(map1);
        map.putAll(map2);
        map.putAll(map3);
        map.putAll(map4);
        if(map5 != null) {
            map.putAll(map5);
        }
        return map;
    }

    /*
    不捕后情况
     */

    private Map<String, Object> noArrestAlg(Map<String, FilterBDU> input_map, String... args) {
        // getAll runs three searches (reconsideration, review, appeal) and yqtxNoArrest adds the
        // expected-sentence section; on a shared key the latter's value replaces the former's.
        Map<String, Object> map1 = getAll(input_map,args);
        Map<String, Object> map2 = yqtxNoArrest(input_map,args);
        Map<String, Object> map = new HashMap<>();
        map.putAll(map1);
        map.putAll(map2);
        return map;
    }

    /**
     * Builds one request whose aggregation tree is filters "agg" → nested "nested" over person
     * records → three children: "agg2" filtered by CustomQueryBuilder.myfilters, and terms on the
     * arrest-suggested and no-arrest-suggested fields. Each child carries a reverse_nested count
     * of parent case documents.
     */
    private Map<String, Object> getArrestRecommend(QueryBuilder builder,String... args) {
        Map<String, Object> map = new HashMap<>();
        // A filters aggregation with one named filter yields exactly one bucket, even when no
        // document matches, so the response loop below runs once.
        AggregationBuilder aggregation =   AggregationBuilders.filters("agg").filter("filters",builder);
        AggregationBuilder aggnest = AggregationBuilders.nested("nested").path("meta_人物信息.peopleAttrMap");
        aggregation.subAggregation(aggnest);
        FiltersAggregationBuilder builder2= AggregationBuilders.filters("agg2");
        // reverse_nested steps back from person records to the root document. The bucket's doc
        // count is matching persons, and "lawcasecnt" counts distinct cases containing them; e.g.
        // 3 matching persons spread over 2 cases give 3 and 2.
        AggregationBuilder aggfilter =builder2.filter("filteratr111",CustomQueryBuilder.myfilters).subAggregation(AggregationBuilders.reverseNested("lawcasecnt"));
        aggnest.subAggregation(aggfilter);

        // size(0) asks for every term rather than a top-N. Count-descending order means the list
        // built below starts with the most frequent value; e.g. 30 records with one value and 10
        // with another yield four entries, 30's pair first.
        AggregationBuilder aggest11 = AggregationBuilders.terms("逮捕").size(0).order(Terms.Order.count(false)).
                field("meta_人物信息.peopleAttrMap.info_建议批准逮捕").subAggregation(AggregationBuilders.reverseNested("arrest"));
        aggnest.subAggregation(aggest11);
        AggregationBuilder aggest22 = AggregationBuilders.terms("不逮捕").size(0).order(Terms.Order.count(false)).
                field("meta_人物信息.peopleAttrMap.info_建议不批准逮捕").subAggregation(AggregationBuilders.reverseNested("noarrest"));
        aggnest.subAggregation(aggest22);
        client = ClientHelper.getInstance().getClient();
        // setSize(0) returns no hits, only the aggregation results read below.
        SearchRequestBuilder searchRequestBuilder = client.prepareSearch(SimCaseConfig.PPOIndexName).addAggregation(aggregation).setSize(0);
        SearchResponse response = searchRequestBuilder.execute().actionGet();
        // Results are fetched by the names given when building ("agg", "nested", "agg2", "逮捕",
        // "不逮捕", "lawcasecnt", "arrest", "noarrest"); renaming one side without the other makes
        // these lookups return null.
        Filters agg = response.getAggregations().get("agg");
        for (Filters.Bucket entry : agg.getBuckets()) {
            Nested nestedagg = entry.getAggregations().get("nested");
            Filters agg2 = nestedagg.getAggregations().get("agg2");
            List<StatRetBDU> result = new ArrayList<StatRetBDU>();
            for (Filters.Bucket entry1 : agg2.getBuckets()) {
                result.add(new StatRetBDU("嫌疑人数量",entry1.getDocCount()));
                InternalReverseNested cases1 = entry1.getAggregations().get("lawcasecnt");
                result.add(new StatRetBDU("案件数",cases1.getDocCount()));
            }

            Terms arrest = nestedagg.getAggregations().get("逮捕");
            List<StatRetBDU> result1 = new ArrayList<StatRetBDU>();
            for (Terms.Bucket entry1 : arrest.getBuckets()) {
                result1.add(new StatRetBDU("嫌疑人数量",entry1.getDocCount()));
                InternalReverseNested cases1 = entry1.getAggregations().get("arrest");
                result1.add(new StatRetBDU("案件数",cases1.getDocCount()));
            }
            Terms noarrest = nestedagg.getAggregations().get("不逮捕");
            List<StatRetBDU> result2 = new ArrayList<StatRetBDU>();
            for (Terms.Bucket entry1 : noarrest.getBuckets()) {
                result2.add(new StatRetBDU("嫌疑人数量",entry1.getDocCount()));
                InternalReverseNested cases1 = entry1.getAggregations().get("noarrest");
                result2.add(new StatRetBDU("案件数",cases1.getDocCount()));
            }

            // Padding guarantees each list holds at least the two entries, so a section with no
            // matching term still reports zero suspects and zero cases.
            if(result.size() == 0) {
                result.add(new StatRetBDU("嫌疑人数量",0L));
                result.add(new StatRetBDU("案件数",0L));
            }
            if(result1.size()==0){
                result1.add(new StatRetBDU("嫌疑人数量",0L));
                result1.add(new StatRetBDU("案件数",0L));
            }

            if(result2.size()==0){
                result2.add(new StatRetBDU("嫌疑人数量",0L));
                result2.add(new StatRetBDU("案件数",0L));
            }
            map.put("历史类案",result);
            map.put("逮捕",result1);
            map.put("不逮捕",result2);


        }
        return  map;
    }


    /**
     * Same arrest / no-arrest breakdown, but split into calendar-year buckets of the
     * review-opinion signing date. The result is keyed by each year's start, and a TreeMap keeps
     * the keys in sorted text order.
     */
    private Map<String, Object> getDataArrestAlg(QueryBuilder builder, String... args) {
        Map<String, Object> map = new TreeMap<>();
        AggregationBuilder aggregation =   AggregationBuilders.filters("agg").filter("filters",builder);
        // Yearly buckets: a document dated mid-2016 falls in the bucket keyed at the start of
        // 2016; documents without this date field land in no bucket and are not counted here.
        AggregationBuilder aggreData = AggregationBuilders.dateHistogram("时间日期").field("meta_落款日期_审查逮捕意见书").interval(DateHistogramInterval.YEAR);
        aggregation.subAggregation(aggreData);
        AggregationBuilder aggnest = AggregationBuilders.nested("nested").path("meta_人物信息.peopleAttrMap");
        aggreData.subAggregation(aggnest);
        FiltersAggregationBuilder builder3= AggregationBuilders.filters("agg2");
        AggregationBuilder aggfilter =builder3.filter("filteratr111",CustomQueryBuilder.myfilters).subAggregation(AggregationBuilders.reverseNested("lawcasecnt"));
        aggnest.subAggregation(aggfilter);
        AggregationBuilder aggest11 = AggregationBuilders.terms("逮捕").size(0).order(Terms.Order.count(false)).
                field("meta_人物信息.peopleAttrMap.info_建议批准逮捕").subAggregation(AggregationBuilders.reverseNested("arrest"));
        aggnest.subAggregation(aggest11);
        AggregationBuilder aggest22 = AggregationBuilders.terms("不逮捕").size(0).order(Terms.Order.count(false)).
                field("meta_人物信息.peopleAttrMap.info_建议不批准逮捕").subAggregation(AggregationBuilders.reverseNested("noarrest"));
        aggnest.subAggregation(aggest22);
        client = ClientHelper.getInstance().getClient();
        SearchRequestBuilder searchRequestBuilder = client.prepareSearch(SimCaseConfig.PPOIndexName).addAggregation(aggregation).setSize(0);
        SearchResponse response = searchRequestBuilder.execute().actionGet();

        Filters agg = response.getAggregations().get("agg");
        for (Filters.Bucket entry : agg.getBuckets()) {
            Histogram Datas = entry.getAggregations().get("时间日期");
            for(Histogram.Bucket entry3 : Datas.getBuckets()){
                Map<String, Object> map1 = new HashMap<>();
                // For date histograms this client returns the bucket key as a Joda DateTime, hence
                // the cast.
                DateTime key1 = (DateTime) entry3.getKey();
                Nested nestedagg = entry3.getAggregations().get("nested");
                List<StatRetBDU> result = new ArrayList<StatRetBDU>();
                Terms arrest = nestedagg.getAggregations().get("逮捕");
                for (Terms.Bucket entry1 : arrest.getBuckets()) {
                    result.add(new StatRetBDU("嫌疑人数量",entry1.getDocCount()));
                    InternalReverseNested cases1 = entry1.getAggregations().get("arrest");
                    result.add(new StatRetBDU("案件数",cases1.getDocCount()));
                }
                if(result.size() == 0) {
                    result.add(new StatRetBDU("嫌疑人数量",0L));
                    result.add(new StatRetBDU("案件数",0L));
                }
                Terms noarrest = nestedagg.getAggregations().get("不逮捕");
                List<StatRetBDU> result2 = new ArrayList<StatRetBDU>();
                for (Terms.Bucket entry1 : noarrest.getBuckets()) {
                    result2.add(new StatRetBDU("嫌疑人数量",entry1.getDocCount()));
                    InternalReverseNested cases1 = entry1.getAggregations().get("noarrest");
                    result2.add(new StatRetBDU("案件数",cases1.getDocCount()));
                }
                if(result2.size()==0){
                    result2.add(new StatRetBDU("嫌疑人数量",0L));
                    result2.add(new StatRetBDU("案件数",0L));
                }

                map1.put("逮捕",result);
                map1.put("不逮捕",result2);
                // DateTime.toString gives ISO-8601 text such as 2016-01-01T00:00:00.000 plus an
                // offset. With four-digit years and one offset, the TreeMap's string order matches
                // chronological order.
                map.put(key1.toString(),map1);
            }

        }
        return map;
    }


    private Map<String, Object> getRemoveCases(Map<String, FilterBDU> input_map, String... args) {
        // Post-arrest withdrawal statistics are computed entirely by CensorshipArrestAlg with the
        // caller's filters.
        return  censorshipArrestAlg.cancelCaseAfterCatch(input_map,args);
    }

    /**
     * 嫌疑人被批准逮捕，起诉后检察院不起诉的案件----结果筛选
     */
    private Map<String, Object> noProsecution(Map<String, FilterBDU> input_map,String... args) {
        // Delegates with the caller's filters unchanged; the returned keys are merged by
        // situationAfterArrest.
        return  censorshipArrestAlg.NoProsecutionAfterCatch(input_map,args);
    }

    /**
     * 嫌疑人被批准逮捕，起诉后检察院改变起诉意见的案件----结果筛选
     */
    private Map<String, Object> prosecutionChangeAfterArrest(Map<String, FilterBDU> input_map,String... args) {
       // Delegates unchanged; its keys share one merged map with the other after-arrest sections.
       return  censorshipArrestAlg.ProsecutionChangeAfterCatch(input_map,args);
    }

    /**
     * 嫌疑人被批准逮捕，判处刑罚的案件----结果检索
     */
    private Map<String, Object> punishment(Map<String, FilterBDU> input_map,String... args) {
       // Delegates unchanged; merged after the three preceding sections, so its keys override
       // theirs on collision.
       return  censorshipArrestAlg.AfterCatchAlg(input_map,args);
    }

    /*
    预期刑罚
     */
    private Map<String, Object> yqtxAfter(Map<String, FilterBDU> input_map,String... args) {
        // Copies the caller's filters, then adds two required term conditions: arrest suggested
        // and a sentence below fixed-term imprisonment. Reusing the keys "建议逮捕" or "有期徒刑以下刑罚" in
        // the caller's map replaces those entries.
        input = new HashMap<>();
        input.putAll(input_map);
        FilterBDU bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);
        // Flagged as nested because the field lives under the nested person path, not on the root
        // document.
        bb.setIsnestedfield(true);
        input.put("建议逮捕", bb);
        FilterBDU bb1 = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_有期徒刑以下刑", true);
        bb1.setIsnestedfield(true);
        input.put("有期徒刑以下刑罚",bb1);
        // Counts are produced by CensorshipArrestAlg.getCountPeople from the widened filters and
        // returned under one key.
        List<StatRetBDU> list =  censorshipArrestAlg.getCountPeople(input,args);
        Map<String, Object> map = new HashMap<>();
        map.put("判处有期徒刑以下刑",list);
        return map;
    }

    // 按照筛选条件 进行聚合操作 筛选项案件和嫌疑人分别做统计
    private Map<String, Object> ArrestAlg(QueryBuilder builder,String... args) {
        Map<String, Object> map = new HashMap<>();
        AggregationBuilder aggregation =   AggregationBuilders.filters("agg").filter("filters",builder);
        // 筛选项层构建一个空的 nested 聚合
        AggregationBuilder agnes =AggregationBuilders.nested("nested").path("meta_人物信息.peopleAttrMap");
        aggregation.subAggregation(agnes);

        // This filters aggregation always has its one bucket, so "不变更" always gets a suspect/case
        // pair, zero when nothing matches.
        FiltersAggregationBuilder builder2= AggregationBuilders.filters("agg2");
        // 追加  不批捕统计
        AggregationBuilder aggfilter =builder2.filter("filteratr",CustomQueryBuilder.myfilters).subAggregation(AggregationBuilders.reverseNested("lawcasecnt"));
        agnes.subAggregation(aggfilter);

        // One bucket per distinct value of the revoke field, largest first; with no values the
        // list is padded to zeros below.
        AggregationBuilder aggera1= AggregationBuilders.terms("变更决定为逮捕").size(0).order(Terms.Order.count(false)).
                field("meta_人物信息.peopleAttrMap.info_建议撤销原不逮捕决定").
                subAggregation(AggregationBuilders.reverseNested("change"));
        agnes.subAggregation(aggera1);

        client = ClientHelper.getInstance().getClient();
        SearchRequestBuilder searchRequestBuilder = client.prepareSearch(SimCaseConfig.PPOIndexName).addAggregation(aggregation).setSize(0);
        SearchResponse response = searchRequestBuilder.execute().actionGet();
        Filters agg = response.getAggregations().get("agg");
        for (Filters.Bucket entry :agg.getBuckets()) {
            Nested nestedagg = entry.getAggregations().get("nested");

            Filters agg2 = nestedagg.getAggregations().get("agg2");
            List<StatRetBDU> result = new ArrayList<StatRetBDU>();
            for (Filters.Bucket entry2 : agg2.getBuckets()) {
                // Each bucket overwrites the people and cases fields before the value is stored in
                // the list.
                people = entry2.getDocCount();
                result.add(new StatRetBDU("嫌疑人数量", people));
                InternalReverseNested lawcasecnt = entry2.getAggregations().get("lawcasecnt");
                cases = lawcasecnt.getDocCount();
                result.add(new StatRetBDU("案件数",cases));
            }
            map.put("不变更",result);

            Terms change = nestedagg.getAggregations().get("变更决定为逮捕");
            List<StatRetBDU> result1 = new ArrayList<StatRetBDU>();
            for (Terms.Bucket entry3 :change.getBuckets()) {
                people = entry3.getDocCount();
                result1.add(new StatRetBDU("嫌疑人数量", people));
                InternalReverseNested changecnt = entry3.getAggregations().get("change");
                cases = changecnt.getDocCount();
                result1.add(new StatRetBDU("案件数",cases));
            }
            if(result1.size() == 0) {
                result1.add(new StatRetBDU("嫌疑人数量",0L));
                result1.add(new StatRetBDU("案件数",0L));
            }
            map.put("变更为逮捕",result1);
        }
        return map;
    }

    // 复议
    public Map<String, Object> getfuyi (Map<String, FilterBDU> input_map,String... args){
        // Restricts the caller's filters to documents where the reconsideration review field is
        // true, then renames ArrestAlg's two keys for this procedure.
        input = new HashMap<>();
        input.putAll(input_map);
        input.put("不捕复议审查意见书11", new FilterBDU(FilterType.Must, QueryType.Term
                          , "不捕复议案件审查意见书", true));

        QueryBuilder builder =CustomQueryBuilder.boolQuery(input);
        Map<String, Object> map = ArrestAlg(builder,args);

        Map<String, Object> map1 = new HashMap<>();
        map1.put("不捕复议",map.get("不变更"));
        map1.put("不捕复议结果变更",map.get("变更为逮捕"));

        return map1;
    }

    // 复核
    public  Map<String, Object> getfufe (Map<String, FilterBDU> input_map,String... args){

        // Same as getfuyi but filtered on the review-opinion field; the added key differs, so the
        // caller's own filters stay intact.
        input = new HashMap<>();
        input.putAll(input_map);
        input.put("不捕复核审查意见书11", new FilterBDU(FilterType.Must, QueryType.Term
                , "复核案件审查意见书", true));
        QueryBuilder builder =CustomQueryBuilder.boolQuery(input);
        Map<String, Object> map = ArrestAlg(builder,args);
        Map<String, Object> map1 = new HashMap<>();
        map1.put("不捕复核",map.get("不变更"));
        map1.put("不捕复核结果变更",map.get("变更为逮捕"));
        return map1;
    }

  // 申诉
    public Map<String, Object> getshenshu (Map<String, FilterBDU> input_map,String... args){
        // Same pattern with the appeal review field; output keys are prefixed so the three
        // procedures can share one map.
        input = new HashMap<>();
        input.putAll(input_map);
        input.put("不捕申诉审查意见书11", new FilterBDU(FilterType.Must, QueryType.Term
                , "不捕申诉案件审查意见书", true));
        QueryBuilder builder =CustomQueryBuilder.boolQuery(input);
        Map<String, Object> map = ArrestAlg(builder,args);
        Map<String, Object> map1 = new HashMap<>();
        map1.put("不捕申诉",map.get("不变更"));
        map1.put("不捕申诉结果变更",map.get("变更为逮捕"));
        return map1;
    }

    /**
     * Runs three separate searches; their six output keys are all distinct, so the putAll merges
     * lose nothing.
     */
    public Map<String, Object> getAll(Map<String, FilterBDU> input_map,String... args) {
        Map<String, Object> map1 = getfuyi(input_map,args);
        Map<String, Object> map2 = getfufe(input_map,args);
        Map<String, Object> map3 = getshenshu(input_map,args);
        Map<String, Object> map = new HashMap<>();
        map.putAll(map1);
        map.putAll(map2);
        map.putAll(map3);
       return map;
    }
    //预期刑期
    private Map<String, Object> yqtxNoArrest(Map<String, FilterBDU> input_map,String... args){
        // Expected-sentence figures after a no-arrest decision come from
        // CensorshipArrestAlg.changeToCatch4 with the caller's filters.
        return censorshipArrestAlg.changeToCatch4(input_map,args);
    }

}
