/*
 * Estimates whether arrest is advisable for a set of case filters, using aggregation-only
 * Elasticsearch searches on the SimCaseConfig.PPOIndexName index. getArrestRatio copies the
 * caller's filter map and passes it to a series of builders. Each builder adds term filters on
 * document flags or on nested peopleAttrMap person attributes, then calls getCountPeople or
 * AfterCatchAlg. Those return suspect counts (nested person entries) and case counts (parent
 * documents through reverse_nested). The counts are combined into a weighted score, turned into a
 * percentage and compared with 60 to choose 逮捕 or 不逮捕. reasonAlg and riskAlg then bucket the
 * reason and risk-hint terms for that decision. Most builders write to the shared input, map,
 * people and cases fields, so calls on one instance affect each other.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.FilterType;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;
import com.jaltelio.SimLawCase.Recommender.domain.StatRetBDU;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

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
import org.elasticsearch.search.aggregations.bucket.terms.TermsBuilder;

/**
 * Instances hold the counters and scratch maps that most methods overwrite on every call; only
 * getArrestRatio and deepCopyMap are public.
 */
public class CensorshipArrestAlg {

    /**
     * Suspect count from the latest aggregation read by getCountPeople or AfterCatchAlg's
     * punishment loop; every read overwrites it, and it keeps its previous value when a response
     * yields no bucket to read.
     */
    private long people = 0;
    /**
     * Case count (parent documents from reverse_nested) written in the same places as people.
     */
    private long cases = 0;
    private List<StatRetBDU> result;
    /**
     * Result map that each counting builder reassigns before returning it; AfterCatchAlg and
     * getArrestRatio declare a local map of the same name instead.
     */
    Map<String, Object> map;
    /**
     * Only used through string concatenation. Random does not override Object.toString, so
     * appending it adds a class-and-hash text that is fixed for this instance. As a result,
     * "建议逮捕"+random and "建议逮捕"+random+random are different keys, and neither matches a caller key
     * without the suffix. Two puts of the same suffixed key still overwrite each other.
     */
    private Random random = new Random();
    /**
     * Static, so all instances share it; getCountPeople reassigns it from the ClientHelper
     * instance on every call.
     */
    static Client client;
    /**
     * Working filter map. Most builders replace it with a new HashMap copy of their argument
     * before adding filters, so the argument map itself gains no entries. getReason returns this
     * very object.
     */
    private Map<String, FilterBDU> input;

    /**
     * Runs one search and returns two items: 嫌疑人数量, the nested person entries that match
     * CustomQueryBuilder.myfilters, and 案件数, the parent documents holding those entries. Example:
     * three matching people spread over two case documents give 3 and 2. The extra arguments are
     * not read.
     */
    List<StatRetBDU> getCountPeople(Map<String, FilterBDU> input_map, String... extra) {

        // Every entry of the map, from the caller and from the builder, goes into this one bool
        // query.
        QueryBuilder builder = CustomQueryBuilder.boolQuery(input_map);
        // A filters aggregation with one named filter limits the nested counts to documents that
        // match the bool query. The search itself carries no query.
        AggregationBuilder<FiltersAggregationBuilder> aggregation = AggregationBuilders.filters("agg").filter("filters", builder);
        // Descends into the peopleAttrMap nested objects, so the counts below are per person entry
        // rather than per document.
        AggregationBuilder aggnest = AggregationBuilders.nested("nested").path("meta_人物信息.peopleAttrMap");

        aggregation.subAggregation(aggnest);

        FiltersAggregationBuilder builder2 = AggregationBuilders.filters("agg2");
        // Inside the nested scope, myfilters selects person entries; the reverse_nested child
        // steps back to root documents, so its doc count is the number of cases.
        AggregationBuilder aggfilter = builder2.filter("filteratr111", CustomQueryBuilder.myfilters).subAggregation(AggregationBuilders.reverseNested("lawcasecnt"));
        aggnest.subAggregation(aggfilter);

        client = ClientHelper.getInstance().getClient(); // 获取ES客户端

        // Size 0 returns no hits; only the aggregation tree is read.
        SearchRequestBuilder searchRequestBuilder = client.prepareSearch(SimCaseConfig.PPOIndexName).addAggregation(aggregation).setSize(0);
        SearchResponse response = searchRequestBuilder.execute().actionGet(); // 执行查询并获取结果

        // The names read back (agg, nested, agg2, lawcasecnt) must match the names given when the
        // request was built.
        Filters agg = response.getAggregations().get("agg");
        // A filters aggregation returns one bucket per named filter, so with the single filter
        // these assignments run once per response; with no buckets the fields keep their prior
        // values.
        for (Filters.Bucket entry : agg.getBuckets()) {
            Nested nestedagg = entry.getAggregations().get("nested");
            Filters agg2 = nestedagg.getAggregations().get("agg2");
            for (Filters.Bucket entry1 : agg2.getBuckets()) {
                people = entry1.getDocCount();
                InternalReverseNested lawcasecnt = entry1.getAggregations().get("lawcasecnt");
                cases = lawcasecnt.getDocCount();
            }
        }


        // A new local list that shadows the result field; its values come from the people and
        // cases fields just set.
        List<StatRetBDU> result = new ArrayList<>();
        result.add(new StatRetBDU("嫌疑人数量", people));
        result.add(new StatRetBDU("案件数", cases));

        return result;
    }

    /**
     * Counts suspects recommended for arrest. Unlike the other builders, it puts its filter
     * straight into the caller's map under 批准逮捕 and removes it after the query. The map returns to
     * its prior content only if getCountPeople returns normally, and any existing 批准逮捕 entry in it
     * is replaced and then removed.
     */
    private Map<String, Object> getPeople(Map<String, FilterBDU> input_map, String... extra) {
        FilterBDU bb;
        // Marked as a nested field, like every person-attribute filter in this class, because the
        // field lives under meta_人物信息.peopleAttrMap.
        bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);//是否建议批准逮捕
        bb.setIsnestedfield(true);
        input_map.put("批准逮捕", bb);
        List<StatRetBDU> list = getCountPeople(input_map, extra);
        input_map.remove("批准逮捕");
        map = new HashMap<>();
        map.put("逮捕人数", list);
        return map;
    }


    /**
     * @description：计算审查逮捕意见书人数
     * @param: input_map
     * @return：
     */
    private Map<String, Object> getCensorshipPeople(Map<String, FilterBDU> input_map, String... extra) {
        // Copies the argument so the added filter stays out of the map that getArrestRatio passes
        // to every later builder.
        input = new HashMap<>();
        input.putAll(input_map);
        // Requires the document field 审查逮捕意见书 to be true; this count becomes the denominator of
        // the arrest score.
        input.put("审查逮捕人数" + random, new FilterBDU(FilterType.Must, QueryType.Term, "审查逮捕意见书", true));
        List<StatRetBDU> list = getCountPeople(input, extra);

        map = new HashMap<>();
        map.put("审查逮捕人数", list);
        return map;
    }


    /**
     * @description：获得逮捕后无罪的人数
     * @param: input_map
     * @return：
     */
    Map<String, Object> innocentAfterCatch(Map<String, FilterBDU> input_map, String... extra) {
        // Counts people who were recommended for arrest and whose punishment type is 无罪. Both
        // filters are nested person filters; the result enters the score with weight 3.
        input = new HashMap<>();
        input.putAll(input_map);
        FilterBDU bb;
        bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);//是否建议批准逮捕为是
        bb.setIsnestedfield(true);
        input.put("建议逮捕" + random, bb);
        FilterBDU bb1;
        bb1 = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_判罚类型", "无罪");//判罚类型为无罪
        bb1.setIsnestedfield(true);
        input.put("无罪" + random, bb1);

        List<StatRetBDU> list = getCountPeople(input, extra);
        map = new HashMap<>();
        map.put("捕后无罪", list);
        return map;
    }


    /**
     * @description：逮捕后撤回案件的人数
     * @param: input_map
     * @return：
     */
    Map<String, Object> cancelCaseAfterCatch(Map<String, FilterBDU> input_map, String... extra) {
        // Counts suspects recommended for arrest in documents whose field 撤销函 is true; the result
        // is weighted 3 in the score.
        input = new HashMap<>();
        input.putAll(input_map);

        input.put("文书类型" + random, new FilterBDU(FilterType.Must, QueryType.Term, "撤销函", true));

        FilterBDU bb;
        bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);//是否建议批准逮捕为是
        bb.setIsnestedfield(true);
        input.put("建议逮捕" + random, bb);


        List<StatRetBDU> list = getCountPeople(input, extra);
        map = new HashMap<>();
        map.put("捕后撤案", list);

        return map;
    }


    /**
     * @description：不起诉决定书的人数
     * @param: input_map
     * @return：
     */
    Map<String, Object> NoProsecutionAfterCatch(Map<String, FilterBDU> input_map, String... extra) {
        // Same pattern as cancelCaseAfterCatch, with the 不起诉决定书 document flag; also weighted 3.
        input = new HashMap<>();
        input.putAll(input_map);

        input.put("文书类型" + random, new FilterBDU(FilterType.Must, QueryType.Term, "不起诉决定书", true));

        FilterBDU bb;
        bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);//是否建议批准逮捕为是
        bb.setIsnestedfield(true);
        input.put("建议逮捕" + random, bb);

        List<StatRetBDU> list = getCountPeople(input, extra);
        map = new HashMap<>();
        map.put("不起诉", list);

        return map;
    }

    /**
     * @description：申诉变更为不捕的人数
     * @param: input_map
     * @return：
     */
    Map<String, Object> ProsecutionChangeAfterCatch(Map<String, FilterBDU> input_map, String... extra) {
        // Three filters must all match: the 不捕申诉案件审查意见书 document flag, the arrest recommendation,
        // and 建议撤销原逮捕决定 on the person. The count is weighted 2 in the score.
        input = new HashMap<>();
        input.putAll(input_map);

        input.put("文书类型" + random, new FilterBDU(FilterType.Must, QueryType.Term, "不捕申诉案件审查意见书", true));

        FilterBDU bb;
        bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);//是否建议批准逮捕为是
        bb.setIsnestedfield(true);
        input.put("建议逮捕" + random, bb);

        FilterBDU bb1;
        bb1 = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议撤销原逮捕决定", true);//建议撤销原逮捕决定为是
        bb1.setIsnestedfield(true);
        input.put("变更决定" + random, bb1);


        List<StatRetBDU> list = getCountPeople(input, extra);
        map = new HashMap<>();
        map.put("申诉变更为不捕", list);


        return map;
    }


    /**
     * @description：统计判罚类型，栏目内容为"附加刑"，"免于刑事处罚"
     * @param: input_map
     * @return：
     */
    Map<String, Object> AfterCatchAlg(Map<String, FilterBDU> input_map, String... extra) {
        // Local map that shadows the field; it collects one entry per punishment type found, plus
        // 附加刑.
        Map<String, Object> map = new HashMap<>();
        input = new HashMap<>();
        input.putAll(input_map);

        // Limits the counts to documents whose field 判决书 is true.
        input.put("文书类型" + random, new FilterBDU(FilterType.Must, QueryType.Term, "判决书", true));
        QueryBuilder builder = CustomQueryBuilder.boolQuery(input);
        Client client = ClientHelper.getInstance().getClient(); // 获取ES客户端


        AggregationBuilder<FiltersAggregationBuilder> aggregation = AggregationBuilders.filters("agg").filter("filters", builder);
        AggregationBuilder aggnest = AggregationBuilders.nested("nested").path("meta_人物信息.peopleAttrMap");
        aggregation.subAggregation(aggnest);

        FiltersAggregationBuilder builder2 = AggregationBuilders.filters("agg2");
        AggregationBuilder aggfilter = builder2.filter("filteratr", CustomQueryBuilder.myfilters).subAggregation(AggregationBuilders.reverseNested("lawcasecnt"));
        aggnest.subAggregation(aggfilter);


        // Buckets person entries by info_判罚类型, with the most frequent first; the reverse_nested
        // child counts cases for each type.
        AggregationBuilder<TermsBuilder> FineType = AggregationBuilders.terms("判罚类型").size(0).order(Terms.Order.count(false)).
                field("meta_人物信息.peopleAttrMap.info_判罚类型").subAggregation(AggregationBuilders.reverseNested("judgetypecnt"));
        aggnest.subAggregation(FineType);
        //附加刑
        AggregationBuilder<TermsBuilder> additional = AggregationBuilders.terms("附加刑").size(0).order(Terms.Order.count(false)).
                field("meta_人物信息.peopleAttrMap.info_独立适用附加刑").subAggregation(AggregationBuilders.reverseNested("AccessoryPunishment"));
        // Second terms branch under the same nested scope, over info_独立适用附加刑; it is read after the
        // punishment loop.
        aggnest.subAggregation(additional);


        client = ClientHelper.getInstance().getClient(); // 获取ES客户端
        SearchRequestBuilder searchRequestBuilder = client.prepareSearch(SimCaseConfig.PPOIndexName).addAggregation(aggregation).setSize(0);
        SearchResponse response = searchRequestBuilder.execute().actionGet(); // 执行查询并获取结果


        // Both terms branches hang off the single filter bucket, so the loop body runs once per
        // response.
        Filters agg = response.getAggregations().get("agg");
        //人物特征
        for (Filters.Bucket entry : agg.getBuckets()) {

            Nested nestedagg = entry.getAggregations().get("nested");
            Terms FineTypes = nestedagg.getAggregations().get("判罚类型");
            // Each punishment type found becomes a key mapped to [嫌疑人数量, 案件数]. getArrestRatio
            // later reads 免于刑事处罚, 拘役 and 管制 from here. A type without a bucket has no key, and
            // getArrestRatioPeoples then reads it as 0.
            for (Terms.Bucket entry1 : FineTypes.getBuckets()) {
                List<Object> result = new ArrayList<>();

                String FineName = entry1.getKeyAsString();
                people = entry1.getDocCount();
                InternalReverseNested cases1 = entry1.getAggregations().get("judgetypecnt");
                cases = cases1.getDocCount();

                result.add(new StatRetBDU("嫌疑人数量", people));
                result.add(new StatRetBDU("案件数", cases));
                map.put(FineName, result);

            }

            // Together these four checks leave 无罪, 免于刑事处罚 and 缓刑 present after the loop. When
            // buckets existed, each missing key is added with zeros. When none existed, the map is
            // still empty, these three checks are skipped, and the size-zero block adds all three.
            if (!map.containsKey("无罪") && map.size() != 0) {
                List<Object> result = new ArrayList<>();
                result.add(new StatRetBDU("嫌疑人数量", 0L));
                result.add(new StatRetBDU("案件数", 0L));
                map.put("无罪", result);
            }
            if (!map.containsKey("免于刑事处罚") && map.size() != 0) {
                List<Object> result = new ArrayList<>();
                result.add(new StatRetBDU("嫌疑人数量", 0L));
                result.add(new StatRetBDU("案件数", 0L));
                map.put("免于刑事处罚", result);
            }
            if (!map.containsKey("缓刑") && map.size() != 0) {
                List<Object> result = new ArrayList<>();
                result.add(new StatRetBDU("嫌疑人数量", 0L));
                result.add(new StatRetBDU("案件数", 0L));
                map.put("缓刑", result);
            }
            if (map.size() == 0) {
                List<Object> result = new ArrayList<>();
                result.add(new StatRetBDU("嫌疑人数量", 0L));
                result.add(new StatRetBDU("案件数", 0L));
                map.put("无罪", result);

                List<Object> result1 = new ArrayList<>();
                result1.add(new StatRetBDU("嫌疑人数量", 0L));
                result1.add(new StatRetBDU("案件数", 0L));
                map.put("免于刑事处罚", result1);


                List<Object> result2 = new ArrayList<>();
                result2.add(new StatRetBDU("嫌疑人数量", 0L));
                result2.add(new StatRetBDU("案件数", 0L));
                map.put("缓刑", result2);

            }

            //统计附加刑
            Terms additionals = nestedagg.getAggregations().get("附加刑");
            // Receives at most one pair, from the true bucket; if there is none it is padded with
            // zeros below.
            List<Object> result = new ArrayList<>();
            for (Terms.Bucket entry2 : additionals.getBuckets()) {
                // Terms buckets on a boolean field carry key 1 for true and 0 for false, so only
                // the true bucket is counted.
                if (entry2.getKeyAsNumber().intValue() != 1) {
                    continue;//只计独立适用附加刑为是的人
                }
                // These locals shadow the people and cases fields, which keep the last
                // punishment-type values.
                long people = entry2.getDocCount();
                InternalReverseNested cases1 = entry2.getAggregations().get("AccessoryPunishment");
                long cases = cases1.getDocCount();
                result.add(new StatRetBDU("嫌疑人数量", people));
                result.add(new StatRetBDU("案件数", cases));
            }
            // Keeps 附加刑 a two-item list even when no true bucket exists, so getArrestRatioPeoples
            // always finds a 嫌疑人数量 item.
            if (result.size() == 0) {
                result.add(new StatRetBDU("嫌疑人数量", 0L));
                result.add(new StatRetBDU("案件数", 0L));
            }
            // Written after the punishment entries, so a punishment term literally named 附加刑 would
            // be replaced here.
            map.put("附加刑", result);
        }

        return map;
    }


    /**
     * @description：统计不捕复议变为逮捕的人数
     * @param: input_map
     * @return：
     */
    private Map<String, Object> changeToCatch(Map<String, FilterBDU> input_map, String... extra) {
        // Counts people in documents whose 不捕复议案件审查意见书 flag is true and whose entry recommends
        // revoking the earlier non-arrest decision; the count is added to the score with weight 1.
        input = new HashMap<>();
        input.putAll(input_map);
        // The document-type filter is not marked nested; only the person-attribute filter below
        // is.
        input.put("文书类型" + random, new FilterBDU(FilterType.Must, QueryType.Term, "不捕复议案件审查意见书", true));
        FilterBDU bb1;//撤销原**决定
        bb1 = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议撤销原不逮捕决定", true);
        bb1.setIsnestedfield(true);
        input.put("撤销原不逮捕决定" + random, bb1);

        List<StatRetBDU> list = getCountPeople(input, extra);
        map = new HashMap<>();
        map.put("不捕复议变为逮捕", list);
        return map;
    }

    private Map<String, Object> changeToCatch2(Map<String, FilterBDU> input_map, String... extra) {
        // Review variant: adds the 复核案件审查意见书 flag, plus 建议不批准逮捕 and 建议撤销原不逮捕决定 on the person, all
        // as Must filters.
        input = new HashMap<>();
        input.putAll(input_map);
        input.put("文书类型" + random, new FilterBDU(FilterType.Must, QueryType.Term, "复核案件审查意见书", true));
        FilterBDU bb;
        bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议不批准逮捕", true);
        bb.setIsnestedfield(true);
        input.put("建议不逮捕" + random, bb);

        FilterBDU bb1;//撤销原**决定
        bb1 = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议撤销原不逮捕决定", true);
        bb1.setIsnestedfield(true);
        input.put("撤销原不逮捕决定" + random, bb1);

        List<StatRetBDU> list = getCountPeople(input, extra);
        map = new HashMap<>();
        map.put("不捕复核变为逮捕", list);

        return map;
    }

    private Map<String, Object> changeToCatch3(Map<String, FilterBDU> input_map, String... extra) {
        // Appeal variant with the 不捕申诉案件审查意见书 flag; otherwise the same filters as changeToCatch.
        input = new HashMap<>();
        input.putAll(input_map);
        input.put("文书类型" + random, new FilterBDU(FilterType.Must, QueryType.Term, "不捕申诉案件审查意见书", true));
        FilterBDU bb1;//撤销原**决定
        bb1 = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议撤销原不逮捕决定", true);
        bb1.setIsnestedfield(true);
        input.put("撤销原不逮捕决定" + random, bb1);

        List<StatRetBDU> list = getCountPeople(input, extra);
        map = new HashMap<>();
        map.put("不捕申诉变为逮捕", list);
        return map;
    }


    /**
     * @param input_map：状态
     * @return
     * @description：统计不捕后判处有期徒刑以上刑的人数
     */

    Map<String, Object> changeToCatch4(Map<String, FilterBDU> input_map, String... extra) {
        // Counts people recommended for non-arrest whose info_有期徒刑以上刑 is true. It is the only
        // additive score term without a document-type filter.
        input = new HashMap<>();
        input.putAll(input_map);

        FilterBDU bb;
        bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议不批准逮捕", true);//是否建议不批准逮捕为是
        bb.setIsnestedfield(true);
        input.put("建议不逮捕" + random, bb);

        FilterBDU bb1;
        bb1 = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_有期徒刑以上刑", true);//判罚类型为有期徒刑以上刑
        bb1.setIsnestedfield(true);
        input.put("有期徒刑以上刑罚" + random, bb1);

        List<StatRetBDU> list = getCountPeople(input, extra);
        map = new HashMap<>();
        map.put("不捕后判处有期徒刑以上刑", list);
        return map;

    }


    /**
     * Reads the 嫌疑人数量 value from the list stored under name and widens it to float. A missing key
     * gives 0, and if several such items exist the last one wins. Example: [嫌疑人数量=12, 案件数=5] gives
     * 12.0.
     */
    private float getArrestRatioPeoples(Map<String, Object> input_map, String name) {
        long peoples = 0;

        if (!input_map.containsKey(name)) {
            return 0.0f;
        }
        if (input_map.get(name) instanceof List) {
            List<StatRetBDU> list1 = (List<StatRetBDU>) input_map.get(name);//按状态统计文书数量
            for (StatRetBDU sta : list1) {
                if ("嫌疑人数量".equals(sta.getItemName())) {
                    // The cast needs getItemValue to return a Long; any other boxed type throws
                    // ClassCastException.
                    peoples = (Long) sta.getItemValue();
                }
            }
        } else return Float.parseFloat(null);


        return peoples;
    }


    /**
     * @param input_map：前端获得的过滤条件
     * @return
     * @description：计算逮捕成功的概率
     */
    public Map<String, Object> getArrestRatio(Map<String, FilterBDU> input_map, String... extra) {
        // Holds 逮捕系数, 是否逮捕, 理由 and 风险提示 when the method gets past the denominator check.
        Map<String, Object> map = new HashMap<>();
        Map<String, FilterBDU> input = new HashMap<>();
        // Builds a fresh map of FilterBDU copies, the same as deepCopyMap. Every builder below
        // receives this map, so getPeople's temporary key lands here and not in the caller's map.
        for (Map.Entry<String, FilterBDU> entry : input_map.entrySet()) {
            FilterBDU filterBDU = new FilterBDU(entry.getValue());
            input.put(entry.getKey(), filterBDU);
        }
        /*******************************计算逮捕人数，审查意见书人数***********************************/

        Map<String, Object> map1 = getPeople(input, extra);
        // Base of the score: suspects recommended for arrest.
        float people1 = getArrestRatioPeoples(map1, "逮捕人数");

        Map<String, Object> map2 = getCensorshipPeople(input, extra);
        float people2 = getArrestRatioPeoples(map2, "审查逮捕人数");
        // Without any 审查逮捕 suspects there is no denominator, so the caller gets null instead of a
        // map.
        if (people2 == 0.0f) return null;

        /*******************************无罪，撤案，不起诉，变更为不捕案件***********************************/
        Map<String, Object> map3 = innocentAfterCatch(input, extra);
        // Each count below becomes one term of the weighted score.
        float people3 = getArrestRatioPeoples(map3, "捕后无罪");
        Map<String, Object> map4 = cancelCaseAfterCatch(input, extra);
        float people4 = getArrestRatioPeoples(map4, "捕后撤案");
        Map<String, Object> map5 = NoProsecutionAfterCatch(input, extra);
        float people5 = getArrestRatioPeoples(map5, "不起诉");
        Map<String, Object> map6 = ProsecutionChangeAfterCatch(input, extra);
        float people6 = getArrestRatioPeoples(map6, "申诉变更为不捕");
        /*******************************缓刑，免于刑事处罚，附加刑最多的判罚类型***********************************/
        Map<String, Object> column = AfterCatchAlg(input, extra);
        float people_fujia = getArrestRatioPeoples(column, "附加刑");
        float people_xscf = getArrestRatioPeoples(column, "免于刑事处罚");
        float people_juyi = getArrestRatioPeoples(column, "拘役");
        float people_guanzhi = getArrestRatioPeoples(column, "管制");

        /*******************************不逮捕复议变为逮捕，不逮捕复核变为逮捕，不逮捕申诉变为逮捕***********************************/
        Map<String, Object> map7 = changeToCatch(input, extra);
        float people7 = getArrestRatioPeoples(map7, "不捕复议变为逮捕");

        Map<String, Object> map8 = changeToCatch2(input, extra);
        float people8 = getArrestRatioPeoples(map8, "不捕复核变为逮捕");

        Map<String, Object> map9 = changeToCatch3(input, extra);
        float people9 = getArrestRatioPeoples(map9, "不捕申诉变为逮捕");

        Map<String, Object> map10 = changeToCatch4(input, extra);
        float people10 = getArrestRatioPeoples(map10, "不捕后判处有期徒刑以上刑");

        // Subtractions are weighted 3, 2 and 1, and the last two groups are added. Example:
        // people1=80, people3..5=2,1,1, people6=1, people_xscf=2, people_fujia=1, people_juyi=3,
        // people_guanzhi=0, people7..9 sum 3, people10=2. The score is 80−12−6−4+3+2=63.
        float Ratio1 = people1 - (people3 + people4 + people5) * 3 - (people6 + people_xscf) * 2 - (people_fujia + people_juyi + people_guanzhi) + (people7 + people8 + people9) + people10;
        // A negative score clamps to 0, so the ratio is never below 0.
        if (Ratio1 < 0) Ratio1 = 0;
        // Divides by the 审查逮捕 suspect count and converts to a percentage. With 63 and 100
        // suspects, 0.63 becomes 63.
        float Ratio = format(Ratio1 / people2);
        // Values above 100 are stored as the Integer 100 and others as the Float ratio, so readers
        // of 逮捕系数 must accept either Number type. The test below uses the uncapped Ratio.
        if (Ratio > 100) map.put("逮捕系数", 100);
        else map.put("逮捕系数", Ratio);

        //判断该案件是否能够逮捕
        String isArrest = null;
        // 60 is the cut-off: 63 gives 逮捕 and 59.5 gives 不逮捕. The decision also selects getReason's
        // filter set and the modes passed to ArrestPrompt.
        if (Ratio >= 60) isArrest = "逮捕";
        else isArrest = "不逮捕";
        map.put("是否逮捕", isArrest);

        if ("逮捕".equals(isArrest)) {
            /*********************************给出逮捕的理由********************************/
            Set<StatRetBDU> list = getreasonAlg(isArrest, input, extra);
            map.put("理由", list);
            /*********************************给出逮捕的风险提示********************************/
            Set<StatRetBDU> list1 = ArrestPrompt(input,0,1,0,extra);
            map.put("风险提示", list1);
        } else {
            Set<StatRetBDU> list = getreasonAlg(isArrest, input, extra);
            map.put("理由", list);
            // Modes 1,0,1 invert each of those three choices.
            Set<StatRetBDU> list1 = ArrestPrompt(input,1,0,1,extra);
            map.put("风险提示", list1);
        }

        return map;
    }


    /**
     * Rounds to two decimals through text, then scales by 100: 0.6349 → "0.63" → about 63.
     * DecimalFormat rounds half-even by default, so 0.125 becomes "0.12", not "0.13".
     */
    private float format(float input) {
        DecimalFormat df2 = new DecimalFormat("0.00");
        String c1 = df2.format(input);
        float c3 = Float.valueOf(c1);
        return c3 * 100;
    }


    /**
     * Returns the shared input field itself, filled with the caller's filters plus a set chosen by
     * isArrest. For 逮捕 it keeps people recommended for arrest and excludes three document flags,
     * revocation of the arrest decision and 无罪. Otherwise it keeps people recommended for
     * non-arrest and excludes the three non-arrest review document flags and fixed-term-or-more
     * sentences.
     */
    private Map<String, FilterBDU> getReason(String isArrest, Map<String, FilterBDU> input_map) {
        input = new HashMap<>();
        input.putAll(input_map);
        if ("逮捕".equals(isArrest)) {
            FilterBDU bb;
            bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);//是否建议批准逮捕为是
            bb.setIsnestedfield(true);
            // Suffixes of one, two or three random copies give each added filter its own key, so
            // the three 文书类型 exclusions coexist instead of replacing each other.
            input.put("建议逮捕" + random + random, bb);

            input.put("文书类型" + random, new FilterBDU(FilterType.MustNot, QueryType.Term, "撤案函", true));
            input.put("文书类型" + random + random, new FilterBDU(FilterType.MustNot, QueryType.Term, "不起诉决定书", true));
            input.put("文书类型" + random + random + random, new FilterBDU(FilterType.MustNot, QueryType.Term, "（不）捕申诉案件审查意见书", true));

            FilterBDU bb2;//撤销原**决定
            bb2 = new FilterBDU(FilterType.MustNot, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议撤销原逮捕决定", true);
            bb2.setIsnestedfield(true);
            input.put("变更决定" + random, bb2);

            FilterBDU bb3;//无罪
            bb3 = new FilterBDU(FilterType.MustNot, QueryType.Term, "meta_人物信息.peopleAttrMap.info_判罚类型", "无罪");
            bb3.setIsnestedfield(true);
            input.put("无罪" + random, bb3);
        } else {
            FilterBDU bb;
            bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议不批准逮捕", true);//是否建议不批准逮捕为是
            bb.setIsnestedfield(true);
            input.put("建议不逮捕" + random + random, bb);

            input.put("文书类型" + random, new FilterBDU(FilterType.MustNot, QueryType.Term, "不捕复议案件审查意见书", true));
            input.put("文书类型" + random + random, new FilterBDU(FilterType.MustNot, QueryType.Term, "复核案件审查意见书", true));
            input.put("文书类型" + random + random + random, new FilterBDU(FilterType.MustNot, QueryType.Term, "不捕申诉案件审查意见书", true));

            FilterBDU bb5;//不捕后判处有期徒刑以上刑
            bb5 = new FilterBDU(FilterType.MustNot, QueryType.Term, "meta_人物信息.peopleAttrMap.info_有期徒刑以上刑", true);
            bb5.setIsnestedfield(true);
            input.put("有期徒刑以上刑罚" + random, bb5);

        }
        return input;
    }

    /**
     * Reasons for the decision: getReason's filters, narrowed by reason2, then bucketed by
     * reasonAlg. The LinkedHashSet keeps reasonAlg's order and drops items that StatRetBDU's
     * equals and hashCode treat as equal.
     */
    private Set<StatRetBDU> getreasonAlg(String isArrest, Map<String, FilterBDU> input_map, String... extra) {
        Map<String, FilterBDU> map_query = getReason(isArrest, input_map);
        /*******************************获取逮捕风险涉及的理由分享***********************************/
        List<StatRetBDU> list2 = reason2(map_query, extra);
        Set<StatRetBDU> set = new LinkedHashSet<>();
        set.addAll(list2);
        return set;
    }


    private List<StatRetBDU> reason2(Map<String, FilterBDU> input_map, String... extra) {
        // Copies the map getReason returned, which is this same field object, into a new map
        // before adding exclusions.
        input = new HashMap<>();
        input.putAll(input_map);
        FilterBDU bb1;//不包含“免于刑事处罚”
        // Excludes people whose punishment type is 免于刑事处罚, 管制 or 拘役, or who have the independent
        // accessory penalty flag. These are the score's negative-weight groups.
        bb1 = new FilterBDU(FilterType.MustNot, QueryType.Term, "meta_人物信息.peopleAttrMap.info_判罚类型", "免于刑事处罚");
        bb1.setIsnestedfield(true);
        input.put("免于刑事处罚" + random, bb1);

        FilterBDU bb2;//不包含“管制”
        bb2 = new FilterBDU(FilterType.MustNot, QueryType.Term, "meta_人物信息.peopleAttrMap.info_判罚类型", "管制");
        bb2.setIsnestedfield(true);
        input.put("管制" + random, bb2);

        FilterBDU bb3;//不包含“拘役”
        bb3 = new FilterBDU(FilterType.MustNot, QueryType.Term, "meta_人物信息.peopleAttrMap.info_判罚类型", "拘役");
        bb3.setIsnestedfield(true);
        input.put("拘役" + random, bb3);

        FilterBDU bb4;//不包含“附加刑”
        bb4 = new FilterBDU(FilterType.MustNot, QueryType.Term, "meta_人物信息.peopleAttrMap.info_独立适用附加刑", true);
        bb4.setIsnestedfield(true);
        input.put("附加刑" + random, bb4);

        return reasonAlg(input, extra);
    }

    private List<StatRetBDU> reason3(Map<String, FilterBDU> input_map, String... extra) {
        // Variant of reason2 that excludes only 管制 people before bucketing reasons.
        input = new HashMap<>();
        input.putAll(input_map);
        FilterBDU bb1;//不包含“管制”
        bb1 = new FilterBDU(FilterType.MustNot, QueryType.Term, "meta_人物信息.peopleAttrMap.info_判罚类型", "管制");
        bb1.setIsnestedfield(true);
        input.put("管制" + random, bb1);

        return reasonAlg(input, extra);
    }

    private List<StatRetBDU> reason4(Map<String, FilterBDU> input_map, String... extra) {
        // Variant that excludes only 拘役 people.
        input = new HashMap<>();
        input.putAll(input_map);
        FilterBDU bb1;//不包含“拘役”
        bb1 = new FilterBDU(FilterType.MustNot, QueryType.Term, "meta_人物信息.peopleAttrMap.info_判罚类型", "拘役");
        bb1.setIsnestedfield(true);
        input.put("拘役" + random, bb1);

        return reasonAlg(input, extra);
    }

    private List<StatRetBDU> reason5(Map<String, FilterBDU> input_map, String... extra) {
        // Variant that excludes only people with the independent accessory penalty flag.
        input = new HashMap<>();
        input.putAll(input_map);
        FilterBDU bb1;//不包含“附加刑”
        bb1 = new FilterBDU(FilterType.MustNot, QueryType.Term, "meta_人物信息.peopleAttrMap.info_独立适用附加刑", true);
        bb1.setIsnestedfield(true);
        input.put("附加刑" + random, bb1);

        return reasonAlg(input, extra);
    }


    private List<StatRetBDU> noArrestReason(String isArrest, Map<String, FilterBDU> input_map, String... extra) {
        // Concatenates four reason lists in order, each one narrowed by one more condition:
        // judgment type 撤案函, judgment type 不起诉决定书, the appeal document with revoked arrest, or a
        // 无罪 verdict.
        Map<String, FilterBDU> map_query = getReason(isArrest, input_map);
        /*******************************获取不建议逮捕的几种原因占比***********************************/

        List<StatRetBDU> list1 = noReason1(map_query, extra);
        List<StatRetBDU> list2 = noReason2(map_query, extra);
        List<StatRetBDU> list3 = noReason3(map_query, extra);
        List<StatRetBDU> list4 = noReason4(map_query, extra);
        List<StatRetBDU> list = new ArrayList<>();
        list.addAll(list1);
        list.addAll(list2);
        list.addAll(list3);
        list.addAll(list4);
        return list;
    }

    private List<StatRetBDU> noReason1(Map<String, FilterBDU> input_map, String... extra) {
        // map1 is the argument itself, not a copy, so each noReason method's additions stay for
        // the next one. Its "文书类型"+random key replaces the entry getReason set and the one from
        // the previous noReason method, and noReason4 still carries noReason3's entries.
        Map<String, FilterBDU> map1 = input_map;
        map1.put("文书类型" + random, new FilterBDU(FilterType.Must, QueryType.Term, "meta_判决类型", "撤案函"));
        return reasonAlg(map1, extra);
    }

    private List<StatRetBDU> noReason2(Map<String, FilterBDU> input_map, String... extra) {
        Map<String, FilterBDU> map1 = input_map;
        map1.put("文书类型" + random, new FilterBDU(FilterType.Must, QueryType.Term, "meta_判决类型", "不起诉决定书"));
        return reasonAlg(map1, extra);
    }

    private List<StatRetBDU> noReason3(Map<String, FilterBDU> input_map, String... extra) {
        Map<String, FilterBDU> map1 = input_map;
        map1.put("文书类型" + random, new FilterBDU(FilterType.Must, QueryType.Term, "meta_判决类型", "（不）捕申诉案件审查意见书"));
        FilterBDU bb1;//撤销原**决定
        bb1 = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议撤销原逮捕决定", true);
        bb1.setIsnestedfield(true);
        map1.put("变更决定" + random + random, bb1);
        return reasonAlg(map1, extra);
    }

    private List<StatRetBDU> noReason4(Map<String, FilterBDU> input_map, String... extra) {
        Map<String, FilterBDU> map1 = input_map;
        FilterBDU bb1;
        bb1 = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_判罚类型", "无罪");
        bb1.setIsnestedfield(true);
        map1.put("无罪" + random, bb1);
        return reasonAlg(map1, extra);
    }


    /**
     * @param input_map:前端传来的过滤条件，
     * @return：
     * @description：根据过滤条件，返回理由分享的所有内容
     */
    private List<StatRetBDU> reasonAlg(Map<String, FilterBDU> input_map, String... extra) {
        // Returns one StatRetBDU per distinct info_理由 value among the matching person entries,
        // each valued with the number of parent documents from reverse_nested. No matches give an
        // empty list.
        List<StatRetBDU> result = new ArrayList<>();
        QueryBuilder builder = CustomQueryBuilder.boolQuery(input_map);
        Client client = ClientHelper.getInstance().getClient(); // 获取ES客户端

        AggregationBuilder<FiltersAggregationBuilder> aggregation = AggregationBuilders.filters("agg").filter("filters", builder);
        AggregationBuilder aggnest = AggregationBuilders.nested("nested").path("meta_人物信息.peopleAttrMap");
        aggregation.subAggregation(aggnest);

        // Buckets are ordered by person-entry count, but the stored value is the case count, so
        // the list order need not follow the values. A reason held by 5 people in 2 cases comes
        // before one held by 4 people in 4 cases.
        AggregationBuilder aggont = AggregationBuilders.terms("逮捕理由").size(0).order(Terms.Order.count(false)).
                field("meta_人物信息.peopleAttrMap.info_理由").subAggregation(AggregationBuilders.reverseNested("Arrestreason"));
        aggnest.subAggregation(aggont);

        client = ClientHelper.getInstance().getClient(); // 获取ES客户端

        // As in getCountPeople, size 0 returns only aggregations, and the filters aggregation does
        // the narrowing.
        SearchRequestBuilder searchRequestBuilder = client.prepareSearch(SimCaseConfig.PPOIndexName).addAggregation(aggregation).setSize(0);
        SearchResponse response = searchRequestBuilder.execute().actionGet(); // 执行查询并获取结果

        Filters agg = response.getAggregations().get("agg");
        /*******************************获取逮捕理由***********************************/
        for (Filters.Bucket entry : agg.getBuckets()) {

            Nested nested = entry.getAggregations().get("nested");
            Terms reason = nested.getAggregations().get("逮捕理由");
            for (Terms.Bucket entry1 : reason.getBuckets()) {
                String reasons = entry1.getKeyAsString();
                InternalReverseNested cases1 = entry1.getAggregations().get("Arrestreason");
                long courts = cases1.getDocCount();
                result.add(new StatRetBDU(reasons, courts));
            }
        }
        return result;
    }

    /**
     * @param input_map:前端传来的过滤条件，
     * @return：
     * @description：根据过滤条件，返回风险提示的所有内容
     */
    private List<StatRetBDU> riskAlg(Map<String, FilterBDU> input_map, String... extra) {
        // Same query shape as reasonAlg, but it buckets info_风险提示. The terms aggregation keeps the
        // name 逮捕理由, which the read-back below must match.
        List<StatRetBDU> result = new ArrayList<>();
        QueryBuilder builder = CustomQueryBuilder.boolQuery(input_map);
        Client client = ClientHelper.getInstance().getClient(); // 获取ES客户端

        AggregationBuilder<FiltersAggregationBuilder> aggregation = AggregationBuilders.filters("agg").filter("filters", builder);
        AggregationBuilder aggnest = AggregationBuilders.nested("nested").path("meta_人物信息.peopleAttrMap");
        aggregation.subAggregation(aggnest);

        AggregationBuilder aggont = AggregationBuilders.terms("逮捕理由").size(0).order(Terms.Order.count(false)).
                field("meta_人物信息.peopleAttrMap.info_风险提示").subAggregation(AggregationBuilders.reverseNested("Arrestreason"));
        aggnest.subAggregation(aggont);

        client = ClientHelper.getInstance().getClient(); // 获取ES客户端

        SearchRequestBuilder searchRequestBuilder = client.prepareSearch(SimCaseConfig.PPOIndexName).addAggregation(aggregation).setSize(0);
        SearchResponse response = searchRequestBuilder.execute().actionGet(); // 执行查询并获取结果

        Filters agg = response.getAggregations().get("agg");
        /*******************************获取风险提示***********************************/
        for (Filters.Bucket entry : agg.getBuckets()) {

            Nested nested = entry.getAggregations().get("nested");
            Terms reason = nested.getAggregations().get("逮捕理由");
            for (Terms.Bucket entry1 : reason.getBuckets()) {
                String reasons = entry1.getKeyAsString();
                InternalReverseNested cases1 = entry1.getAggregations().get("Arrestreason");
                long courts = cases1.getDocCount();
                result.add(new StatRetBDU(reasons, courts));
            }
        }
        return result;
    }


    private Set<StatRetBDU> ArrestPrompt(Map<String, FilterBDU> input,int firstMode,int secondMode,int thirdMode, String... extra) {
        // Copies the given map so the revocation filter added before the eighth query stays out of
        // the caller's map.
        Map<String, FilterBDU> input_map = new HashMap<>();
        input_map.putAll(input);

        // thirdMode 0 makes the revocation-of-non-arrest filter Must; any other value makes it
        // MustNot.
        FilterType filterType = thirdMode == 0 ? FilterType.Must : FilterType.MustNot;
        FilterBDU bb;
        bb = new FilterBDU(filterType, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议撤销原不逮捕决定", true);
        bb.setIsnestedfield(true);

        Set<StatRetBDU> list = new LinkedHashSet<>();
        // firstMode drives queries one to eight and secondMode drives nine to twelve. Each query
        // copies input_map into the input field before adding its own filters.
        List<StatRetBDU> list1 = ArrestAfterCatch1(input_map,firstMode, extra);
        List<StatRetBDU> list2 = ArrestAfterCatch2(input_map,firstMode, extra);
        List<StatRetBDU> list3 = ArrestAfterCatch3(input_map,firstMode, extra);
        List<StatRetBDU> list4 = ArrestAfterCatch4(input_map, firstMode,extra);
        List<StatRetBDU> list5 = ArrestAfterCatch5(input_map,firstMode, extra);
        List<StatRetBDU> list6 = ArrestAfterCatch6(input_map,firstMode, extra);
        List<StatRetBDU> list7 = ArrestAfterCatch7(input_map,firstMode, extra);
        // Added between the seventh and eighth queries, so only ArrestAfterCatch8 to 12 see this
        // filter.
        input_map.put("逮捕建议"+random,bb);
        List<StatRetBDU> list8 = ArrestAfterCatch8(input_map,firstMode, extra);
        List<StatRetBDU> list9 = ArrestAfterCatch9(input_map,secondMode, extra);
        List<StatRetBDU> list10 = ArrestAfterCatch10(input_map,secondMode, extra);
        List<StatRetBDU> list11 = ArrestAfterCatch11(input_map,secondMode, extra);
        List<StatRetBDU> list12 = ArrestAfterCatch12(input_map,secondMode, extra);


        // Merged in query order; a hint equal under StatRetBDU's equals and hashCode to an earlier
        // one is dropped.
        list.addAll(list1);
        list.addAll(list2);
        list.addAll(list3);
        list.addAll(list4);
        list.addAll(list5);
        list.addAll(list6);
        list.addAll(list7);
        list.addAll(list8);
        list.addAll(list9);
        list.addAll(list10);
        list.addAll(list11);
        list.addAll(list12);

        return list;
    }


    /**
     * @param input_map：传来的过滤条件
     * @param mode:0代表逮捕，1代表不逮捕
     * @return：
     * @description：0为逮捕的，计算无罪的。1为不逮捕，计算无罪的
     */


    private List<StatRetBDU> ArrestAfterCatch1(Map<String, FilterBDU> input_map,int mode,String... extra){
        // Mode 0 requires punishment type 无罪 and mode 1 excludes it. Either way only people
        // recommended for arrest remain, and their risk hints are bucketed.
        input = new HashMap<>();
        input.putAll(input_map);
        FilterType filterType=mode==0?FilterType.Must:FilterType.MustNot;
        FilterBDU bb1;//无罪
        bb1 = new FilterBDU(filterType, QueryType.Term, "meta_人物信息.peopleAttrMap.info_判罚类型", "无罪");
        bb1.setIsnestedfield(true);
        input.put("无罪" + random, bb1);
        FilterBDU bb;
        bb = new FilterBDU( FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);//是否建议批准逮捕为是
        bb.setIsnestedfield(true);
        input.put("建议逮捕" + random + random, bb);
        return riskAlg(input,extra);
    }

    private List<StatRetBDU> ArrestAfterCatch2(Map<String, FilterBDU> input_map,int mode,String... extra){
        input = new HashMap<>();
        input.putAll(input_map);
        FilterType filterType=mode==0?FilterType.Must:FilterType.MustNot;
        // Mode selects Must or MustNot on meta_判决类型 equal to 撤案函; the "文书类型"+random key replaces
        // any entry with that key already in input_map.
        input.put("文书类型" + random, new FilterBDU(filterType, QueryType.Term, "meta_判决类型", "撤案函"));
        FilterBDU bb;
        bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);//是否建议批准逮捕为是
        bb.setIsnestedfield(true);
        input.put("建议逮捕" + random + random, bb);
        return riskAlg(input,extra);
    }

    private List<StatRetBDU> ArrestAfterCatch3(Map<String, FilterBDU> input_map,int mode,String... extra){
        input = new HashMap<>();
        input.putAll(input_map);
        FilterType filterType=mode==0?FilterType.Must:FilterType.MustNot;
        // Same as ArrestAfterCatch2, but matching 不起诉决定书.
        input.put("文书类型" + random, new FilterBDU(filterType, QueryType.Term, "meta_判决类型", "不起诉决定书"));
        FilterBDU bb;
        bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);//是否建议批准逮捕为是
        bb.setIsnestedfield(true);
        input.put("建议逮捕" + random + random, bb);
        return riskAlg(input,extra);
    }

    private List<StatRetBDU> ArrestAfterCatch4(Map<String, FilterBDU> input_map,int mode,String... extra){
        input = new HashMap<>();
        input.putAll(input_map);
        FilterType filterType=mode==0?FilterType.Must:FilterType.MustNot;
        FilterBDU bb1;//撤销原逮捕建议
        bb1 = new FilterBDU(filterType, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议撤销原逮捕决定", true);
        bb1.setIsnestedfield(true);
        // The key "建议逮捕"+random differs from the "+random+random" key used for the arrest
        // recommendation below, so both filters stay.
        input.put("建议逮捕" + random, bb1);

        FilterBDU bb;
        bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);//是否建议批准逮捕为是
        bb.setIsnestedfield(true);
        input.put("建议逮捕" + random + random, bb);
        return riskAlg(input,extra);
    }

    private List<StatRetBDU> ArrestAfterCatch5(Map<String, FilterBDU> input_map,int mode,String... extra){
        input = new HashMap<>();
        input.putAll(input_map);
        FilterType filterType=mode==0?FilterType.Must:FilterType.MustNot;
        FilterBDU bb1;//免于刑事处罚
        // Queries five to eight share one shape: a mode-controlled filter on one punishment
        // attribute plus the fixed arrest-recommendation filter.
        bb1 = new FilterBDU(filterType, QueryType.Term, "meta_人物信息.peopleAttrMap.info_判罚类型", "免于刑事处罚");
        bb1.setIsnestedfield(true);
        input.put("免于刑事处罚" + random, bb1);

        FilterBDU bb;
        bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);//是否建议批准逮捕为是
        bb.setIsnestedfield(true);
        input.put("建议逮捕" + random + random, bb);
        return riskAlg(input,extra);
    }

    private List<StatRetBDU> ArrestAfterCatch6(Map<String, FilterBDU> input_map,int mode,String... extra){
        input = new HashMap<>();
        input.putAll(input_map);
        FilterType filterType=mode==0?FilterType.Must:FilterType.MustNot;
        FilterBDU bb1;//管制
        // Mode applies to punishment type 管制.
        bb1 = new FilterBDU(filterType, QueryType.Term, "meta_人物信息.peopleAttrMap.info_判罚类型", "管制");
        bb1.setIsnestedfield(true);
        input.put("管制" + random, bb1);

        FilterBDU bb;
        bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);//是否建议批准逮捕为是
        bb.setIsnestedfield(true);
        input.put("建议逮捕" + random + random, bb);
        return riskAlg(input,extra);
    }

    private List<StatRetBDU> ArrestAfterCatch7(Map<String, FilterBDU> input_map,int mode,String... extra){
        input = new HashMap<>();
        input.putAll(input_map);
        FilterType filterType=mode==0?FilterType.Must:FilterType.MustNot;
        FilterBDU bb1;//拘役
        // Mode applies to punishment type 拘役.
        bb1 = new FilterBDU(filterType, QueryType.Term, "meta_人物信息.peopleAttrMap.info_判罚类型", "拘役");
        bb1.setIsnestedfield(true);
        input.put("拘役" + random, bb1);

        FilterBDU bb;
        bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);//是否建议批准逮捕为是
        bb.setIsnestedfield(true);
        input.put("建议逮捕" + random + random, bb);
        return riskAlg(input,extra);
    }

    private List<StatRetBDU> ArrestAfterCatch8(Map<String, FilterBDU> input_map,int mode,String... extra){
        input = new HashMap<>();
        input.putAll(input_map);
        FilterType filterType=mode==0?FilterType.Must:FilterType.MustNot;
        FilterBDU bb1;//独立适用附加刑
        // Mode applies to the independent accessory penalty flag; ArrestPrompt's revocation filter
        // is already in input_map for this query.
        bb1 = new FilterBDU(filterType, QueryType.Term, "meta_人物信息.peopleAttrMap.info_独立适用附加刑", true);
        bb1.setIsnestedfield(true);
        input.put("独立适用附加刑" + random, bb1);

        FilterBDU bb;
        bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);//是否建议批准逮捕为是
        bb.setIsnestedfield(true);
        input.put("建议逮捕" + random + random, bb);
        return riskAlg(input,extra);
    }

    /**
     * @description：计算不捕复议变为逮捕的风险提示
     * @param: input_map,mode,extra
     * @return：
     */
    private List<StatRetBDU> ArrestAfterCatch9(Map<String, FilterBDU> input_map,int mode,String... extra){
        input = new HashMap<>();
        input.putAll(input_map);
        FilterType filterType=mode==0?FilterType.Must:FilterType.MustNot;
        // Mode controls both the 不捕复议案件审查意见书 flag and the revocation filter. The "撤销原不逮捕决定"+random
        // key sits next to the "逮捕建议"+random filter on the same field, which ArrestPrompt added
        // with thirdMode.
        input.put("文书类型" + random, new FilterBDU(filterType, QueryType.Term, "不捕复议案件审查意见书", true));
        FilterBDU bb1;//撤销原不逮捕复议决定
        bb1 = new FilterBDU(filterType, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议撤销原不逮捕决定", true);
        bb1.setIsnestedfield(true);
        input.put("撤销原不逮捕决定" + random, bb1);
        return riskAlg(input,extra);
    }

    /**
     * @description：计算不捕复核变为逮捕的风险提示
     * @param: input_map,mode,extra
     * @return：
     */
    private List<StatRetBDU> ArrestAfterCatch10(Map<String, FilterBDU> input_map,int mode,String... extra){
        input = new HashMap<>();
        input.putAll(input_map);
        FilterType filterType=mode==0?FilterType.Must:FilterType.MustNot;
        // Review variant with the 复核案件审查意见书 flag and the same two mode-controlled filters.
        input.put("文书类型" + random, new FilterBDU(filterType, QueryType.Term, "复核案件审查意见书", true));
        FilterBDU bb1;//撤销原不逮捕复核决定
        bb1 = new FilterBDU(filterType, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议撤销原不逮捕决定", true);
        bb1.setIsnestedfield(true);
        input.put("撤销原不逮捕决定" + random, bb1);
        return riskAlg(input,extra);
    }

    /**
     * @description：计算不捕申诉变为逮捕的风险提示
     * @param: input_map,mode,extra
     * @return：
     */
    private List<StatRetBDU> ArrestAfterCatch11(Map<String, FilterBDU> input_map,int mode,String... extra){
        input = new HashMap<>();
        input.putAll(input_map);
        FilterType filterType=mode==0?FilterType.Must:FilterType.MustNot;
        // Besides the two mode-controlled filters, it adds a fixed Must 建议不批准逮捕 filter, which the
        // reconsideration and review variants do not have.
        input.put("文书类型" + random, new FilterBDU(filterType, QueryType.Term, "不捕申诉案件审查意见书", true));
            FilterBDU bb;
            bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议不批准逮捕", true);//是否建议不批准逮捕为是
            bb.setIsnestedfield(true);
            input.put("建议不逮捕" + random + random, bb);
        FilterBDU bb1;//撤销原不逮捕申诉决定
        bb1 = new FilterBDU(filterType, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议撤销原不逮捕决定", true);
        bb1.setIsnestedfield(true);
        input.put("撤销原不逮捕决定" + random, bb1);
        return riskAlg(input,extra);
    }

    /**
     * @description：计算不捕后判处有期徒刑以上刑的风险提示
     * @param: input_map,mode,extra
     * @return：
     */
    private List<StatRetBDU> ArrestAfterCatch12(Map<String, FilterBDU> input_map,int mode,String... extra){
        input = new HashMap<>();
        input.putAll(input_map);
        FilterType filterType=mode==0?FilterType.Must:FilterType.MustNot;
        FilterBDU bb;
        // Here mode controls the non-arrest recommendation as well as the fixed-term-or-more flag,
        // unlike ArrestAfterCatch11, where the recommendation is always Must.
        bb = new FilterBDU(filterType, QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议不批准逮捕", true);//是否建议不批准逮捕为是
        bb.setIsnestedfield(true);
        input.put("建议不逮捕" + random, bb);

        FilterBDU bb1;
        bb1 = new FilterBDU( filterType, QueryType.Term, "meta_人物信息.peopleAttrMap.info_有期徒刑以上刑", true);//判罚为有期徒刑以上刑
        bb1.setIsnestedfield(true);
        input.put("有期徒刑以上刑罚" + random, bb1);

        return riskAlg(input,extra);
    }


    /**
     * @description：将map深拷贝
     * @param: 输入的map 输入的key值 FilterBDU
     * @return：返回深拷贝的map
     */

    public Map<String, FilterBDU> deepCopyMap(Map<String, FilterBDU> map) {
        // Builds a new HashMap with the same keys and one copy-constructed FilterBDU per value,
        // and only reads the argument. An empty map gives an empty map.
        Map<String, FilterBDU> input = new HashMap<>();
        for (Map.Entry<String, FilterBDU> entry : map.entrySet()) {
            FilterBDU filterBDU = new FilterBDU(entry.getValue());
            input.put(entry.getKey(), filterBDU);
        }
        return input;
    }
}
