/*
 * Runs aggregation-only searches (size 0) against SimCaseConfig.PPOIndexName and turns the bucket
 * counts into StatRetBDU label/count pairs. Most methods share one shape. A filters aggregation
 * "agg" holds a single filter built by CustomQueryBuilder.boolQuery from the caller's FilterBDU
 * map. A nested aggregation over meta_人物信息.peopleAttrMap sits beneath it, so counts are per person
 * entry, and reverse_nested sub-aggregations lift those counts back to whole documents as case
 * counts. laws skips the nested step. The instance fields people and cases are written by
 * ArrestAlg, getCountPeople and AfterCatchAlg, so calls on one instance share them.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import com.jaltelio.SimLawCase.Recommender.algorithm.CustomQueryBuilder;
import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.FilterType;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;
import com.jaltelio.SimLawCase.Recommender.domain.StatRetBDU;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.filters.Filters;
import org.elasticsearch.search.aggregations.bucket.filters.FiltersAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.nested.InternalReverseNested;
import org.elasticsearch.search.aggregations.bucket.nested.Nested;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;

public class text_ppo {

    /**
     * Set from ClientHelper at the start of the searches in ArrestAlg and getCountPeople; the
     * other methods keep the client in a local variable instead.
     */
    static Client client;

    /**
     * Holds the last person count read from a bucket and is never reset, so its value carries over
     * from one method call to the next on the same instance.
     */
    private long people = 0; //嫌疑人数量
    /**
     * Last reverse-nested document (case) count read, shared across calls in the same way as
     * people.
     */
    private long cases = 0;  //案件数量

    /**
     * Prints the two-entry list from getCountPeople for a filter map with two nested term
     * conditions; it needs ClientHelper to supply a connected client.
     */
    public static void main(String[] args){
        text_ppo t = new text_ppo();
        Map<String, FilterBDU> input_map = new HashMap<>();
        FilterBDU bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);
        bb.setIsnestedfield(true);
        input_map.put("批准逮捕", bb);
        FilterBDU bb1 = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议不批准逮捕", true);
        bb1.setIsnestedfield(true);
        input_map.put("不批准逮捕", bb1);
        List<StatRetBDU> list = t.getCountPeople(input_map);
        System.out.print(list);

    }

    /**
     * 建议不批准逮捕情况下统计该情况下不变更为逮捕的情况下为多少人、多少案件
     *  建议不批准逮捕的情况下改为逮捕的情况下有多少人、多少案件
     */
    private Map<String, Object> ArrestAlg(QueryBuilder builder ,String... options) {
        // Fills two keys: 不变更 with the person and case counts of the CustomQueryBuilder.myfilters
        // bucket, and 变更为逮捕 with the counts per term of info_建议撤销原不逮捕决定.
        Map<String, Object> map = new HashMap<>();

        // A filters aggregation with one named filter yields one bucket, so the loop at the end
        // runs once and each map key is written once.
        AggregationBuilder aggregation = AggregationBuilders.filters("agg")
                .filter("filters", builder);
        // Inside the nested path each peopleAttrMap entry counts as a document, so doc counts
        // below this point count people rather than cases.
        AggregationBuilder agnes = AggregationBuilders.nested("nested")
                .path("meta_人物信息.peopleAttrMap");
        aggregation.subAggregation(agnes);

        FiltersAggregationBuilder builder2 = AggregationBuilders.filters("agg2");
        // reverseNested with no path goes back to the root document, so its doc count is the
        // number of distinct cases that contain the matching people.
        AggregationBuilder aggfilter = builder2.filter("filteratr", CustomQueryBuilder.myfilters)
                                        .subAggregation(AggregationBuilders.reverseNested("lawcasecnt"));

        agnes.subAggregation(aggfilter);

        // Buckets are ordered by descending doc count, which here is the person count because this
        // aggregation sits inside the nested one.
        AggregationBuilder aggera1 = AggregationBuilders.terms("变更决定为逮捕").size(0)
                                    .order(Terms.Order.count(false))
                                    .field("meta_人物信息.peopleAttrMap.info_建议撤销原不逮捕决定")
                                    .subAggregation(AggregationBuilders.reverseNested("change"));
        agnes.subAggregation(aggera1);
        client = ClientHelper.getInstance().getClient();
        SearchRequestBuilder searchRequestBuilder = client
                .prepareSearch(SimCaseConfig.PPOIndexName).addAggregation(aggregation)
                .setSize(0);
        SearchResponse response = searchRequestBuilder.execute().actionGet();
        Filters agg = response.getAggregations().get("agg");

        for (Filters.Bucket entry : agg.getBuckets()) {
            Nested nestedagg = entry.getAggregations().get("nested");
            Filters agg2 = nestedagg.getAggregations().get("agg2");
            List<StatRetBDU> result = new ArrayList<>();
            for (Filters.Bucket entry2: agg2.getBuckets()) {
                // Written to the instance fields, so after the call people and cases hold the last
                // values read: those of the last 变更决定为逮捕 term if there is one, otherwise those of
                // this bucket.
                people = entry2.getDocCount();
                result.add(new StatRetBDU("嫌疑人数量",people));
                InternalReverseNested lawcasecnt = entry2.getAggregations().get("lawcasecnt");
                cases = lawcasecnt.getDocCount();
                result.add(new StatRetBDU("案件数",cases));
            }
            map.put("不变更",result);
            Terms change = nestedagg.getAggregations().get("变更决定为逮捕");

            List<StatRetBDU> result1 = new ArrayList<>();
            // Each term adds two entries with no term key, so terms A (4 people, 3 cases) and B
            // (1, 1) give the list [4, 3, 1, 1].
            for (Terms.Bucket entry3: change.getBuckets()) {
                people = entry3.getDocCount();
                result1.add(new StatRetBDU("嫌疑人数量",people));
                InternalReverseNested changecnt = entry3.getAggregations().get("change");
                cases = changecnt.getDocCount();
                result1.add(new StatRetBDU("案件数",cases));
            }
            //假如为空，改为0
            if(result1.size() == 0) {
                result1.add(new StatRetBDU("嫌疑人数量", 0L));
                result1.add(new StatRetBDU("案件数", 0L));
            }
            map.put("变更为逮捕",result1);

        }
        return map;

    }

    /**
     * 统计人数数量
     */
    public List<StatRetBDU> getCountPeople(Map<String, FilterBDU> input_map, String... options){

        
        // Returns a two-entry list, person count then case count, for documents matching input_map
        // and for people matching CustomQueryBuilder.myfilters.
        QueryBuilder builder = CustomQueryBuilder.boolQuery(input_map);
        AggregationBuilder aggregation = AggregationBuilders.filters("agg")
                .filter("filters", builder);
        AggregationBuilder aggnest = AggregationBuilders.nested("nested")
                .path("meta_人物信息.peopleAttrMap");
        aggregation.subAggregation(aggnest);

        FiltersAggregationBuilder builder2 = AggregationBuilders.filters("agg2");
        AggregationBuilder aggfilter = builder2.filter("filteratr111", CustomQueryBuilder.myfilters)
                .subAggregation(AggregationBuilders.reverseNested("lawcasecnt"));

        aggnest.subAggregation(aggfilter);


        client = ClientHelper.getInstance().getClient();
        SearchRequestBuilder searchRequestBuilder = client
                .prepareSearch(SimCaseConfig.PPOIndexName).addAggregation(aggregation)
                .setSize(0);
        SearchResponse response = searchRequestBuilder.execute().actionGet();
        Filters agg = response.getAggregations().get("agg");
        for (Filters.Bucket entry : agg.getBuckets()) {
            Nested nestedagg = entry.getAggregations().get("nested");
            Filters agg2 = nestedagg.getAggregations().get("agg2");
            // With a single filter there is one bucket; if the response had none, people and cases
            // keep the values left by an earlier call on this instance, or 0 on a new one.
            for (Filters.Bucket entry1: agg2.getBuckets()) {
                people = entry1.getDocCount();

                InternalReverseNested lawcasecnt = entry1.getAggregations().get("lawcasecnt");
                cases = lawcasecnt.getDocCount();
            }
        }
        // The list is built from the fields after the loops, so it reports the values of the last
        // bucket visited.
        List<StatRetBDU> result = new ArrayList<>();
        result.add(new StatRetBDU("嫌疑人数量",people));
        result.add(new StatRetBDU("案件数",cases));
        return result;


    }

    /**
     * 统计批准逮捕后的判罚情况：1无罪；2免于刑事处罚；3正刑处罚
     */
    Map<String, Object> AfterCatchAlg(Map<String, FilterBDU> input_map,String... options) {
        // Returns, per value of info_判罚类型, a list of person count and case count keyed by that
        // value. It guarantees zero entries for 无罪 and 免于刑事处罚, and adds 附加刑 with the counts per
        // term of info_独立适用附加刑.
        Map<String, Object> map = new HashMap<>();
        // Puts into the caller's own map, so the added 文书类型 filter stays there after the call and
        // replaces any entry the caller had under that key.
        input_map.put("文书类型",new FilterBDU(FilterType.Must, QueryType.Term, "判决书", true));
        QueryBuilder builder = CustomQueryBuilder.boolQuery(input_map);
        Client client = ClientHelper.getInstance().getClient();
        AggregationBuilder aggregation = AggregationBuilders.filters("agg")
                .filter("filters", builder);
        AggregationBuilder aggnest = AggregationBuilders.nested("nested")
                .path("meta_人物信息.peopleAttrMap");
        aggregation.subAggregation(aggnest);

        FiltersAggregationBuilder builder2 = AggregationBuilders.filters("agg2");
        AggregationBuilder aggfilter = builder2.filter("filteratr", CustomQueryBuilder.myfilters)
                .subAggregation(AggregationBuilders.reverseNested("lawcasecnt"));

        aggnest.subAggregation(aggfilter);


        AggregationBuilder FineType = AggregationBuilders.terms("判罚类型").size(0)
                .order(Terms.Order.count(false))
                .field("meta_人物信息.peopleAttrMap.info_判罚类型")
                .subAggregation(AggregationBuilders.reverseNested("judgetypecnt"));

        aggnest.subAggregation(FineType);

        AggregationBuilder additional = AggregationBuilders.terms("附加刑").size(0)
                .order(Terms.Order.count(false))
                .field("meta_人物信息.peopleAttrMap.info_独立适用附加刑")
                .subAggregation(AggregationBuilders.reverseNested("AccessoryPunishment"));
        aggnest.subAggregation(additional);

        client = ClientHelper.getInstance().getClient();
        SearchRequestBuilder searchRequestBuilder = client
                .prepareSearch(SimCaseConfig.PPOIndexName).addAggregation(aggregation)
                .setSize(0);



        SearchResponse response = searchRequestBuilder.execute().actionGet();
        Filters agg = response.getAggregations().get("agg");
        for (Filters.Bucket entry : agg.getBuckets()) {
            Nested nestedagg = entry.getAggregations().get("nested");
            Terms FineTypes = nestedagg.getAggregations().get("判罚类型");
            for (Terms.Bucket entry1: FineTypes.getBuckets()) {
                List<Object> result1 = new ArrayList<>();
                String FineName = entry1.getKeyAsString();
                // Also overwrites the shared people and cases fields with each bucket's counts.
                people = entry1.getDocCount();
                InternalReverseNested cases1 = entry1.getAggregations().get("judgetypecnt");
                cases = cases1.getDocCount();
                result1.add(new StatRetBDU("嫌疑人数量",people));
                result1.add(new StatRetBDU("案件数",cases));
                map.put(FineName,result1);
            }

            // Zero-filling here runs only when at least one term was found: terms {正刑处罚: 5 people,
            // 3 cases} give size 1, so 无罪 and then 免于刑事处罚 are added as [0, 0].
            if(map.containsKey("无罪")||map.size() == 0){
            }else{
                List<Object> result1 = new ArrayList<>();
                result1.add(new StatRetBDU("嫌疑人数量",0L));
                result1.add(new StatRetBDU("案件数",0L));
                map.put("无罪",result1);
            }


            if(map.containsKey("免于刑事处罚")||map.size() == 0){
            }else{
                List<Object> result2 = new ArrayList<>();
                result2.add(new StatRetBDU("嫌疑人数量",0L));
                result2.add(new StatRetBDU("案件数",0L));
                map.put("免于刑事处罚",result2);
            }

            // With no terms at all, both checks above are skipped because size is 0, and this
            // block adds the same two zero entries, so both keys are present either way.
            if(map.size() == 0){
                List<Object> result1 = new ArrayList<>();
                result1.add(new StatRetBDU("嫌疑人数量",0L));
                result1.add(new StatRetBDU("案件数",0L));
                map.put("无罪",result1);

                List<Object> result2 = new ArrayList<>();
                result2.add(new StatRetBDU("嫌疑人数量",0L));
                result2.add(new StatRetBDU("案件数",0L));
                map.put("免于刑事处罚",result2);
            }


            Terms additionals = nestedagg.getAggregations().get("附加刑");
            List<Object> result2 = new ArrayList<>();
            // Counts of all 附加刑 terms are appended in order without their term keys, two entries
            // per term, with [0, 0] used when there are none.
            for (Terms.Bucket entry2: additionals.getBuckets()) {
                long people1 = entry2.getDocCount();
                InternalReverseNested cases1 = entry2.getAggregations().get("AccessoryPunishment");
                long cases2 = cases1.getDocCount();
                result2.add(new StatRetBDU("嫌疑人数量",people1));
                result2.add(new StatRetBDU("案件数",cases2));
            }

            if(result2.size() == 0) {
                result2.add(new StatRetBDU("嫌疑人数量",0L));
                result2.add(new StatRetBDU("案件数",0L));
            }
            map.put("附加刑",result2);

        }


        return map;

    }

    /**
     * 不批准逮捕理由的分布情况
     */
    private List<StatRetBDU> reasonAlg(Map<String, FilterBDU> input_map,String... options){
        // Builds one StatRetBDU per value of info_理由, keyed by the reason and holding the number
        // of cases (reverse-nested documents) that contain people with that reason.
        List<StatRetBDU> result1 = new ArrayList<>();

        QueryBuilder builder = CustomQueryBuilder.boolQuery(input_map);
        Client client = ClientHelper.getInstance().getClient();
        AggregationBuilder aggregation = AggregationBuilders.filters("agg")
                .filter("filters", builder);
        AggregationBuilder aggnest = AggregationBuilders.nested("nested")
                .path("meta_人物信息.peopleAttrMap");
        aggregation.subAggregation(aggnest);

        // Buckets are sorted by person count, while the value stored below is the case count, so
        // the returned list need not be in descending order of its values.
        AggregationBuilder aggont = AggregationBuilders.terms("逮捕理由").size(0)
                .order(Terms.Order.count(false))
                .field("meta_人物信息.peopleAttrMap.info_理由")
                .subAggregation(AggregationBuilders.reverseNested("Arrestreason"));
        aggnest.subAggregation(aggont);

        client = ClientHelper.getInstance().getClient();
        SearchRequestBuilder searchRequestBuilder = client
                .prepareSearch(SimCaseConfig.PPOIndexName).addAggregation(aggregation)
                .setSize(0);

        SearchResponse response = searchRequestBuilder.execute().actionGet();
        Filters agg = response.getAggregations().get("agg");

        for (Filters.Bucket entry : agg.getBuckets()) {
            Nested nested = entry.getAggregations().get("nested");
            Terms reason = nested.getAggregations().get("逮捕理由");
            for (Terms.Bucket entry1: reason.getBuckets()) {
                String keyreason = entry1.getKeyAsString();
                long people = entry1.getDocCount();

                InternalReverseNested cases1 = entry1.getAggregations().get("Arrestreason");
                long cases = cases1.getDocCount();

                result1.add(new StatRetBDU(keyreason,cases));
            }
        }


        return result1;
    }

    /**
     * 批准逮捕罪名分布情况
     */
    public Map<String,Object> laws(Map<String, FilterBDU> input) {
        // Counts documents per value of meta_法律条文_判决书 among those matching input, without a nested
        // step, so each count is a number of cases.
        QueryBuilder builder = CustomQueryBuilder.boolQuery(input);
        SearchResponse response = null;

        Client client = ClientHelper.getInstance().getClient();
        AggregationBuilder aggregation = AggregationBuilders.filters("agg")
                            .filter("filters", builder);

        AggregationBuilder subagg = null;

        subagg = AggregationBuilders.terms("meta_法律条款").size(0)
                .order(Terms.Order.count(false)).field("meta_法律条文_判决书");

        aggregation.subAggregation(subagg);

        SearchRequestBuilder searchRequestBuilder = client.prepareSearch(SimCaseConfig.PPOIndexName)
                .addAggregation(aggregation).setSize(0);

        response = searchRequestBuilder.execute().actionGet();

        Filters agg = response.getAggregations().get("agg");
        Map<String, Object> retMap = new HashMap<>();
        List<StatRetBDU> statRetBDUs = new ArrayList<>();
        DecimalFormat df = new DecimalFormat("###");
                // One filter gives one bucket, so the list receives that bucket's terms in
                // descending count order.
                for (Filters.Bucket entry: agg.getBuckets()) {
            String key1 = entry.getKeyAsString();
            long docCount1 = entry.getDocCount();
            Terms terms = entry.getAggregations().get("meta_法律条款");

            for (Terms.Bucket entry2: terms.getBuckets()) {
                String key2 = entry2.getKeyAsString();
                long docCount2 = entry2.getDocCount();

                StatRetBDU bdu = new StatRetBDU(key2,docCount2);

                statRetBDUs.add(bdu);
            }
        }

        // statRetBDUs is never null here, so 法律条款 is always present and holds an empty list when
        // no terms came back.
        if(statRetBDUs != null) {
            retMap.put("法律条款", statRetBDUs);
        }
        return retMap;
    }

}
