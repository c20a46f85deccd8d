/*
 * Computes sentencing statistics for similar criminal cases. It runs Elasticsearch aggregations
 * over per-defendant nested records and turns the buckets into StatRetBDU lists keyed by Chinese
 * labels. Each public entry point builds an aggregation tree, sends a size-0 search to a
 * configured index, then walks the response by the same aggregation names it created, so builder
 * names and reader lookups must stay in step. lxFieldStats gives fine, prison-term and probation
 * summaries with a recommended range for the most frequent judgment type. lxFreeSentenceStats
 * gives month-range histograms per judgment type, and the lxlawItemStats variants count cited law
 * clauses.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatLevelRetBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatRetBDU;

import java.io.IOException;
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
import org.elasticsearch.search.aggregations.bucket.nested.Nested;
import org.elasticsearch.search.aggregations.bucket.nested.ReverseNested;
import org.elasticsearch.search.aggregations.bucket.range.Range;
import org.elasticsearch.search.aggregations.bucket.range.RangeBuilder;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsBuilder;
import org.elasticsearch.search.aggregations.metrics.percentiles.Percentile;
import org.elasticsearch.search.aggregations.metrics.percentiles.Percentiles;
import org.elasticsearch.search.aggregations.metrics.percentiles.PercentilesBuilder;
import org.elasticsearch.search.aggregations.metrics.stats.extended.ExtendedStats;
import org.elasticsearch.search.aggregations.metrics.stats.extended.ExtendedStatsBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state: every method works only on its arguments and the search response it
 * fetches, with index names read from SimCaseConfig.
 */
public class LXStatsAlg {
    /**
     * Used by the law-clause and free-sentence paths to log the request body; the field-stats path
     * prints its request to standard output instead.
     */
    private static Logger logger = LoggerFactory.getLogger(LXStatsAlg.class);


    /**
     * 组织量刑统计的aggregation
     * @param client
     * @param qb
     * @return
     * @throws IOException
     */
    private AggregationBuilder GetAggregation(Client client, QueryBuilder qb) throws IOException {
        // Tree shape: agg (top-level documents matching qb), then nested over
        // meta_人物信息.peopleAttrMap, then agg2 restricted by CustomQueryBuilder.myfilters, then
        // judge terms per judgmentType. The fine, judgment-time and probation sub-aggregations sit
        // under judge. GetLXStatsList and the detail readers look up every level by these exact
        // names, so renaming one here breaks the matching lookup.
        AggregationBuilder aggregation = AggregationBuilders.filters("agg").filter("filters", qb);
        // 第一层 量刑信息
        AggregationBuilder aggnest = AggregationBuilders.nested("nested").path("meta_人物信息.peopleAttrMap");
        aggregation.subAggregation(aggnest);
        FiltersAggregationBuilder builder2 = AggregationBuilders.filters("agg2");
        // lawcasecnt steps back out to the case documents, so its count is the number of distinct
        // cases owning at least one matching defendant. agg2's own count is the number of matching
        // defendants. builder2.filter returns the same builder, so aggfilter and builder2 are one
        // object.
        AggregationBuilder aggfilter = builder2.filter("filteratr", CustomQueryBuilder.myfilters).subAggregation(AggregationBuilders.reverseNested("lawcasecnt"));
        aggnest.subAggregation(aggfilter);

        // 第二层 判罚类型
        AggregationBuilder aggjudge = AggregationBuilders.nested("nested").path("meta_人物信息.judgeList");
        AggregationBuilder subagg = null;
        // size(0) asks for every judgment type instead of the default top ten. Descending count
        // order puts the most frequent type first, and GetLXStatsList and GetLXResult rely on that
        // first bucket. judgetypecnt gives the number of distinct cases behind each type.
        subagg = AggregationBuilders.terms("judge").size(0).order(Terms.Order.count(false)).
                field("meta_人物信息.peopleAttrMap.judgmentType").subAggregation(AggregationBuilders.reverseNested("judgetypecnt"));

        aggfilter.subAggregation(subagg);
        // 第三层 罚金区间
        AggregationBuilder subfine = AggregationBuilders.terms("罚金区间统计").
                order(Terms.Order.term(true)).size(0).field("meta_人物信息.peopleAttrMap.fine");
        subagg.subAggregation(subfine);

        //范围统计罚金
        AggregationBuilder subfinecase = GetRangeBuilder("meta_人物信息.peopleAttrMap.fine", "罚金统计").
                subAggregation(AggregationBuilders.reverseNested("finecase"));
        subagg.subAggregation(subfinecase);

        //区间罚金
        TermsBuilder percentileRanksAggregationBuilder = AggregationBuilders.terms("罚金区间").
                order(Terms.Order.count(false)).size(0).field("meta_人物信息.peopleAttrMap.fine").
                subAggregation(AggregationBuilders.percentileRanks("aa").field("meta_人物信息.peopleAttrMap.fine").
                        percentiles(0, 15000, 40000));
        // Mean and standard deviation of the fine feed the skew test in GetFineLXDetailInfo.
        ExtendedStatsBuilder fineStatsAggregationBuilder = AggregationBuilders.extendedStats
                ("statsfine").
                field("meta_人物信息.peopleAttrMap.fine");
        subagg.subAggregation(fineStatsAggregationBuilder);

        // These six percentiles are the candidate bounds for the recommended range. The readers
        // look them up by the formatted keys 25, 40, 50, 60 and 75, so dropping one of those here
        // makes the later map lookup return null.
        PercentilesBuilder percentilesfine = AggregationBuilders.percentiles("percentilesfine").
                field("meta_人物信息.peopleAttrMap.fine").
                percentiles(25, 40, 50, 60, 75, 99);
        subagg.subAggregation(percentilesfine);

        // 四、判刑时间
        AggregationBuilder subjudgetime = AggregationBuilders.terms("判刑时间统计").
                order(Terms.Order.term(true)).size(0).field("meta_人物信息.peopleAttrMap.judgmentTime");
        subagg.subAggregation(subjudgetime);
        AggregationBuilder subjudgetime1 = AggregationBuilders.terms("判刑时间统计1").
                order(Terms.Order.count(false)).size(3).field("meta_人物信息.peopleAttrMap.judgmentTime");
        // Stats and percentiles for judgment time follow the fine pattern and are read under
        // statsjudgmentTime and percentilesjudgmentTime.
        ExtendedStatsBuilder judgmentTimeStatsAggregationBuilder = AggregationBuilders.extendedStats
                ("statsjudgmentTime").
                field("meta_人物信息.peopleAttrMap.judgmentTime");
        subagg.subAggregation(judgmentTimeStatsAggregationBuilder);

        PercentilesBuilder percentilesjudgmentTime = AggregationBuilders.percentiles
                ("percentilesjudgmentTime").
                field("meta_人物信息.peopleAttrMap.judgmentTime").
                percentiles(25, 40, 50, 60, 75, 99);
        subagg.subAggregation(percentilesjudgmentTime);

        // 五、缓刑时间
        AggregationBuilder subprobationtime = AggregationBuilders.terms("缓刑时间统计").
                order(Terms.Order.term(true)).size(0).field("meta_人物信息.peopleAttrMap.probationTime");
        subagg.subAggregation(subprobationtime);

        //范围统计缓刑
        AggregationBuilder subprobationtimecase = GetRangeBuilder("meta_人物信息.peopleAttrMap.probationTime", "缓刑统计").
                subAggregation(AggregationBuilders.reverseNested("probationcase"));
        subagg.subAggregation(subprobationtimecase);

        // Mean, standard deviation and percentiles of probation time drive the same skew rule as
        // the fine.
        ExtendedStatsBuilder probationTimeStatsAggregationBuilder = AggregationBuilders.extendedStats
                ("statsprobationTime").
                field("meta_人物信息.peopleAttrMap.probationTime");
        subagg.subAggregation(probationTimeStatsAggregationBuilder);

        PercentilesBuilder percentilesprobationTime = AggregationBuilders.percentiles
                ("percentilesprobationTime").
                field("meta_人物信息.peopleAttrMap.probationTime").
                percentiles(25, 40, 50, 60, 75, 99);
        subagg.subAggregation(percentilesprobationTime);
        // Only the outer filters builder is returned; the nested levels hang off it through the
        // subAggregation calls above.
        return aggregation;
    }


    /**
     * Buckets the political-rights deprivation term in years. Range bounds include the lower value
     * and exclude the upper, so 0.5 lands in the second bucket, 3 in the third, 5 in the last, and
     * anything below 0.5 in the first.
     */
    private RangeBuilder GetRangeBuilder1() {
        RangeBuilder rangefineBuilder = AggregationBuilders.range("剥夺政治权利时间统计1"); //aggregation name
        rangefineBuilder.field("meta_人物信息.peopleAttrMap.info_剥夺政治权利期限");
        rangefineBuilder.addUnboundedTo("0（含）-6个月", 0.5);
        rangefineBuilder.addRange("6个月（含）-3年", 0.5, 3);
        rangefineBuilder.addRange("3（含）-5年", 3, 5);
        rangefineBuilder.addUnboundedFrom("5年及以上", 5);
        return rangefineBuilder;
    }

    /**
     * 根据系统参数、查询条件，获得系统统计结果对象
     *
     * @param client    搜索引擎连接
     * @param qb        查询条件
     * @return
     * @throws IOException
     */
    private SearchResponse GetLXStatsObject(Client client, QueryBuilder qb) throws IOException {
        // setSize(0) returns no hits, only aggregations. The request JSON is printed to standard
        // output before actionGet blocks for the response from SimCaseConfig.LXIndexName.
        SearchResponse response = null;
        //组织aggregation
        AggregationBuilder aggregation = GetAggregation(client, qb);
        SearchRequestBuilder searchRequestBuilder = client.prepareSearch(
                SimCaseConfig.LXIndexName).addAggregation(aggregation).setSize(0);
        System.out.println(searchRequestBuilder.toString());
        response = searchRequestBuilder.execute().actionGet();
        return response;
    }


    /**
     * 根据系统参数、查询条件，获得系统统计结果对象
     *
     * @param client    搜索引擎连接
     * @param q         查询条件
     * @param types     案例库
     * @return
     * @throws IOException
     */
    private SearchResponse GetLXStatsObject(Client client, QueryBuilder q, String... types) throws IOException {
        // Same as the two-argument form, but the search is limited to the given mapping types.
        SearchResponse response = null;
        //组织aggregation
        AggregationBuilder aggregation = GetAggregation(client, q);
        SearchRequestBuilder searchRequestBuilder = client.prepareSearch(
                SimCaseConfig.LXIndexName).setTypes(types).addAggregation(aggregation).setSize(0);
        System.out.println(searchRequestBuilder.toString());
        response = searchRequestBuilder.execute().actionGet();
        return response;
    }

    /**
     * 将分析结果转化为返回对象
     *
     * @param agg filter
     * @return 返回对象
     * @throws Exception
     */

    private Map<String, Object> GetLXStatsList(Filters agg) throws Exception {
        // agg2 has one bucket, filteratr. From it, 判罚类型 gets GetLXResult's counts, and the three
        // detail entries come from the first judge bucket, which is the most frequent judgment
        // type because of the count-descending order. Everything lands in one map under 量刑推荐. When
        // the terms list is empty, only 判罚类型 is filled.
        Map<String, Object> retMap = new HashMap<String, Object>();
        // The pattern keeps at most one decimal and drops a trailing .0, so 25.0 becomes 25 and
        // 2500.5 stays 2500.5. The percentile keys read later depend on this formatting.
        DecimalFormat df = new DecimalFormat("###.#");
        Map<String, Object> statRetBDUs = new HashMap<String, Object>();
        for (Filters.Bucket entry : agg.getBuckets()) {
            String key = entry.getKeyAsString();// bucket key
            long docCount = entry.getDocCount();// Doc count
            // lawcasecnt is the distinct-case count and docCount the defendant count; both go to
            // GetLXResult as its overall totals.
            ReverseNested lawcasecnt = entry.getAggregations().get("lawcasecnt");
            Terms terms = entry.getAggregations().get("judge");
            // 判罚类型 receives the top judgment type's counts together with the overall defendant and
            // case totals.
            statRetBDUs.put("判罚类型", GetLXResult(terms, docCount, lawcasecnt.getDocCount()));
            Long s1 = 0l;
            Long s2 = 0l;
            Map<String, List<StatRetBDU>> map1 = GetLXResult(terms, docCount, lawcasecnt.getDocCount());
            for (Map.Entry<String, List<StatRetBDU>> entry1 : map1.entrySet()) {
                if (!"类案".equals(entry1)) {
                    List<StatRetBDU> list = entry1.getValue();
                    for (StatRetBDU sta : list) {
                        if ("被告人".equals(sta.getItemName())) {
                            s1 = (Long) sta.getItemValue();
                        } else {
                            s2 = (Long) sta.getItemValue();
                        }
                    }
                }
            }
            // The detail readers need the sub-aggregations of one judge bucket. i counts from 1,
            // so i < 2 is true only on the first pass and later buckets are walked but ignored.
            int i = 0;
            // 只统计第一个判罚类型的明细
            for (Terms.Bucket entry2 : terms.getBuckets()) {
                i++;
                if (i < 2) {
                    statRetBDUs.put("罚金统计", GetFineLXDetailInfo(entry2, df));
                    statRetBDUs.put("判刑时间统计", GetJudgeTimeLXDetailInfo(entry2, df));
                    statRetBDUs.put("缓刑时间统计", GetProbTimeLXDetailInfo(entry2, df));
                }
            }
        }
        if (statRetBDUs != null) {
            retMap.put("量刑推荐", statRetBDUs);
        }
        return retMap;
    }

    /**
     * Returns at most two entries. The first maps the top judgment type's key to [被告人 = its
     * defendant count, 类案数 = its distinct-case count]. The second maps 类案 to bgcount defendants
     * and docCount cases. Example: buckets 有期徒刑 with 60 defendants in 45 cases and 拘役 with 30 give
     * {有期徒刑: [60, 45], 类案: [bgcount, docCount]}. Every bucket is still printed with a running
     * total of defendants.
     */
    private Map<String, List<StatRetBDU>> GetLXResult(Terms terms, long bgcount, long docCount) {
        Map<String, List<StatRetBDU>> maplist = new HashMap<>();
        Map<String, Object> statRetBDUs = new HashMap<String, Object>();
        List<StatRetBDU> statJudgeTypeBDUs = new ArrayList<StatRetBDU>();
        List<StatRetBDU> statJudgeTypeRetBDUs = new ArrayList<StatRetBDU>();
        int cnt = 0;
        int sum = 0;
        int bsum = 0;
        for (Terms.Bucket entry2 : terms.getBuckets()) {
            String key = entry2.getKeyAsString();
            long docCount2 = entry2.getDocCount();

            cnt++;
            bsum += docCount2;
            System.out.println(cnt + "\t" + key + "\t" + docCount2 + "\t" + bsum);
            ReverseNested judgetypecnt = entry2.getAggregations().get("judgetypecnt");

            // Only the first bucket is recorded. If its key were 类案, the totals put afterwards
            // would replace it.
            if (cnt == 1) {
                statJudgeTypeBDUs.add(new StatRetBDU("被告人", docCount2));
                statJudgeTypeBDUs.add(new StatRetBDU("类案数", judgetypecnt.getDocCount()));
                maplist.put(key, statJudgeTypeBDUs);
            }
        }
        statJudgeTypeRetBDUs.add(new StatRetBDU("被告人", bgcount));
        statJudgeTypeRetBDUs.add(new StatRetBDU("类案数", docCount));
        maplist.put("类案", statJudgeTypeRetBDUs);
        return maplist;
    }


    /**
     * Same shape as GetLXResult, but every bucket other than 单处罚金 is skipped, so the type entry
     * exists only when that key occurs in the terms.
     */
    private Map<String, List<StatRetBDU>> GetLXResult1(Terms terms, long bgcount, long docCount) {
        Map<String, List<StatRetBDU>> maplist = new HashMap<>();
        Map<String, Object> statRetBDUs = new HashMap<String, Object>();
        List<StatRetBDU> statJudgeTypeBDUs = new ArrayList<StatRetBDU>();
        List<StatRetBDU> statJudgeTypeRetBDUs = new ArrayList<StatRetBDU>();
        int cnt = 0;
        int sum = 0;
        int bsum = 0;
        for (Terms.Bucket entry2 : terms.getBuckets()) {
            String key = entry2.getKeyAsString();
            if (!("单处罚金".equals(key))) {
                continue;
            }
            long docCount2 = entry2.getDocCount();

            cnt++;
            bsum += docCount2;
            System.out.println(cnt + "\t" + key + "\t" + docCount2 + "\t" + bsum);
            ReverseNested judgetypecnt = entry2.getAggregations().get("judgetypecnt");

            if (cnt == 1) {
                statJudgeTypeBDUs.add(new StatRetBDU("被告人", docCount2));
                statJudgeTypeBDUs.add(new StatRetBDU("类案数", judgetypecnt.getDocCount()));
                maplist.put(key, statJudgeTypeBDUs);
            }
        }
        statJudgeTypeRetBDUs.add(new StatRetBDU("被告人", bgcount));
        statJudgeTypeRetBDUs.add(new StatRetBDU("类案数", docCount));
        maplist.put("类案", statJudgeTypeRetBDUs);
        return maplist;
    }

    /**
     * Builds, in order, three kinds of entries. First, 罚金统计 with one (value, defendants) pair per
     * distinct fine. Then the with/without-fine defendant and case counts. Last, 推荐范围 with min and
     * max. The recommended range comes from percentiles chosen by how far the mean sits from the
     * median.
     */
    private List<StatRetBDU> GetFineLXDetailInfo(Terms.Bucket entry, DecimalFormat df) {
        // f1 Terms aggregation
        Terms range = entry.getAggregations().get("罚金区间统计");
        List<StatRetBDU> statFineRetBDUs = new ArrayList<StatRetBDU>();
        List<StatRetBDU> statFineRangeRetBDUs = new ArrayList<StatRetBDU>();
        for (Terms.Bucket entry3 : range.getBuckets()) {
            String key3 = entry3.getKeyAsString();
            long docCount3 = entry3.getDocCount();
            if (docCount3 > 0) {
                // Terms keys arrive as strings of the numeric value, so they are parsed and
                // reformatted, e.g. 5000.0 becomes 5000.
                statFineRangeRetBDUs.add(new StatRetBDU(df.format(Double.parseDouble(key3)), docCount3));//每个分组
            }
        }
        statFineRetBDUs.add(new StatRetBDU("罚金统计", statFineRangeRetBDUs));


        // f1 Extended stats aggregation stats/percentiles
        ExtendedStats extendedStats = entry.getAggregations().get("statsfine");
        // Every statistic is truncated to int before use. The standard deviation goes under the
        // key variance, the mean under avg, and each percentile under its formatted percent, e.g.
        // 50.0 under key 50.
        Map<String, Integer> extstatsfineMap = new HashMap<String, Integer>();
        double variance = extendedStats.getStdDeviation();
        double avg = extendedStats.getAvg();
        extstatsfineMap.put("variance", (int) variance);
        extstatsfineMap.put("avg", (int) avg);
        List<StatRetBDU> statFineDesRetBDUs = new ArrayList<StatRetBDU>();
        Percentiles percentiles = entry.getAggregations().get("percentilesfine");
        for (Percentile entryper : percentiles) {
            double percent = entryper.getPercent();
            double value = entryper.getValue();
            extstatsfineMap.put(df.format(percent), (int) value);
        }
        // With fewer than two distinct fines there is no spread, so min and max both take the
        // largest fine, which for a single value is that value. Here they are formatted strings,
        // while the other branches store ints from GetNormal.
        if (statFineRangeRetBDUs.size() < 2) {
            statFineDesRetBDUs.add(new StatRetBDU("min", df.format(extendedStats.getMax())));
            statFineDesRetBDUs.add(new StatRetBDU("max", df.format(extendedStats.getMax())));
        } else {
            // 按平均值相对中位数的偏斜选取推荐区间
            double sk = (avg - extstatsfineMap.get("50").intValue()) / extstatsfineMap.get("50").intValue();
            if (sk > 0.02) {
                // GetNormal truncates each bound down to a multiple of 100, e.g. 15678 becomes
                // 15600.
                statFineDesRetBDUs.add(new StatRetBDU("min", GetNormal(extstatsfineMap.get("25").intValue(), df)));
                statFineDesRetBDUs.add(new StatRetBDU("max", GetNormal(extstatsfineMap.get("50").intValue(), df)));
            } else if (sk < -0.02) {
                statFineDesRetBDUs.add(new StatRetBDU("min", GetNormal(extstatsfineMap.get("50").intValue(), df)));
                statFineDesRetBDUs.add(new StatRetBDU("max", GetNormal(extstatsfineMap.get("75").intValue(), df)));
            } else {
                statFineDesRetBDUs.add(new StatRetBDU("min", GetNormal(extstatsfineMap.get("40").intValue(), df)));
                statFineDesRetBDUs.add(new StatRetBDU("max", GetNormal(extstatsfineMap.get("60").intValue(), df)));
            }
        }
        // 范围统计有无罚金数
        Range finerange = entry.getAggregations().get("罚金统计");
        for (Range.Bucket entry4 : finerange.getBuckets()) {
            System.out.println(entry4.getKey() + "\t" + entry4.getDocCount());
            ReverseNested judgetypecnt = entry4.getAggregations().get("finecase");
            if (entry4.getKey().equals("等于0")) {
                statFineRetBDUs.add(new StatRetBDU("被告人(无罚金)", entry4.getDocCount()));//每个分组
                statFineRetBDUs.add(new StatRetBDU("案件(无罚金)",
                        judgetypecnt.getDocCount()));//每个分组
            } else {
                statFineRetBDUs.add(new StatRetBDU("被告人(有罚金)", entry4.getDocCount()));//每个分组
                statFineRetBDUs.add(new StatRetBDU("案件(有罚金)",
                        judgetypecnt.getDocCount()));//每个分组
            }
        }
        // The recommended range is appended last, after the count entries.
        statFineRetBDUs.add(new StatRetBDU("推荐范围", statFineDesRetBDUs));
        return statFineRetBDUs;
    }

    // 取整到百位
    private int GetNormal(int key, DecimalFormat df) {
        // key / 100 is integer division, so the remainder is dropped before scaling back: 15678
        // becomes 156 and then 15600, and 99 becomes 0. The df round-trip leaves a whole number as
        // is because the pattern has no grouping separator.
        return 100 * Integer.parseInt(
                df.format(key / 100));
    }

    /**
     * Same procedure as GetFineLXDetailInfo over judgmentTime, but without the zero/non-zero
     * counts. 判刑时间 lists each value with its defendant count, then 推荐范围 holds min and max from the
     * same ±0.02 skew rule. The bounds are the truncated percentile values formatted as strings,
     * not rounded to hundreds.
     */
    private List<StatRetBDU> GetJudgeTimeLXDetailInfo(Terms.Bucket entry, DecimalFormat df) {
        // 判刑时间 Terms aggregation
        Terms rangejudgetime = entry.getAggregations().get("判刑时间统计");
        List<StatRetBDU> statJudgeRetBDUs = new ArrayList<StatRetBDU>();
        List<StatRetBDU> statJudgeItemRetBDUs = new ArrayList<StatRetBDU>();
        for (Terms.Bucket entry3 : rangejudgetime.getBuckets()) {
            String key3 = entry3.getKeyAsString();
            long docCount3 = entry3.getDocCount();
            if (docCount3 > 0) {
                statJudgeItemRetBDUs.add(new StatRetBDU(df.format(Double.parseDouble(key3)), docCount3));//每个分组
            }
        }
        statJudgeRetBDUs.add(new StatRetBDU("判刑时间", statJudgeItemRetBDUs));

        Map<String, Integer> extstatsjudgmentTimeMap = new HashMap<String, Integer>();
        List<StatRetBDU> statJudgeDesRetBDUs = new ArrayList<StatRetBDU>();
        Percentiles percentiles = entry.getAggregations().get("percentilesjudgmentTime");
        for (Percentile entryper : percentiles) {
            double percent = entryper.getPercent();
            double value = entryper.getValue();
            // Keys become 25, 40, 50, 60, 75 and 99, matching the percent list set in
            // GetAggregation.
            extstatsjudgmentTimeMap.put(df.format(percent), (int) value);
        }
        // Extended stats aggregation
        ExtendedStats extendedStats = entry.getAggregations().get("statsjudgmentTime");
        double variance = extendedStats.getStdDeviation();
        double avg = extendedStats.getAvg();
        extstatsjudgmentTimeMap.put("variance", (int) variance);
        extstatsjudgmentTimeMap.put("avg", (int) avg);
        if (statJudgeItemRetBDUs.size() < 2) {
            statJudgeDesRetBDUs.add(new StatRetBDU("min", df.format(extendedStats.getMax())));
            statJudgeDesRetBDUs.add(new StatRetBDU("max", df.format(extendedStats.getMax())));
        } else {
            // Example: avg 14.4 months and median 12 give sk = 0.2, so min is P25 and max is P50.
            // A single distinct value earlier instead gives min = max = that value.
            double sk = (avg - extstatsjudgmentTimeMap.get("50").intValue()) / extstatsjudgmentTimeMap.get("50").intValue();
            if (sk > 0.02) {
                statJudgeDesRetBDUs.add(new StatRetBDU("min", df.format(extstatsjudgmentTimeMap.get("25"))));
                statJudgeDesRetBDUs.add(new StatRetBDU("max", df.format(extstatsjudgmentTimeMap.get("50"))));
            } else if (sk < -0.02) {
                statJudgeDesRetBDUs.add(new StatRetBDU("min", df.format(extstatsjudgmentTimeMap.get("50"))));
                statJudgeDesRetBDUs.add(new StatRetBDU("max", df.format(extstatsjudgmentTimeMap.get("75"))));
            } else {
                statJudgeDesRetBDUs.add(new StatRetBDU("min", df.format(extstatsjudgmentTimeMap.get("40"))));
                statJudgeDesRetBDUs.add(new StatRetBDU("max", df.format(extstatsjudgmentTimeMap.get("60"))));
            }
        }


        statJudgeRetBDUs.add(new StatRetBDU("推荐范围", statJudgeDesRetBDUs));

        return statJudgeRetBDUs;
    }

    /**
     * Mirrors GetJudgeTimeLXDetailInfo for probationTime. Between the value list and 推荐范围 it adds
     * defendant and case counts with and without probation, taken from the 缓刑统计 range buckets.
     */
    private List<StatRetBDU> GetProbTimeLXDetailInfo(Terms.Bucket entry, DecimalFormat df) {
        // 缓刑时间 Terms aggregation
        Terms rangeprobtime = entry.getAggregations().get("缓刑时间统计");
        List<StatRetBDU> statprobRetBDUs = new ArrayList<StatRetBDU>();
        List<StatRetBDU> statprobItemRetBDUs = new ArrayList<StatRetBDU>();
        for (Terms.Bucket entry3 : rangeprobtime.getBuckets()) {
            String key3 = entry3.getKeyAsString();
            long docCount3 = entry3.getDocCount();
            if (docCount3 > 0) {
                statprobItemRetBDUs.add(new StatRetBDU(df.format(Double.parseDouble(key3)), docCount3));
            }
        }
        statprobRetBDUs.add(new StatRetBDU("缓刑时间", statprobItemRetBDUs));

        Map<String, Integer> extstatsprobationTimeMap = new HashMap<String, Integer>();
        List<StatRetBDU> statProbDesRetBDUs = new ArrayList<StatRetBDU>();
        Percentiles percentiles = entry.getAggregations().get("percentilesprobationTime");
        for (Percentile entryper : percentiles) {
            double percent = entryper.getPercent();
            double value = entryper.getValue();
            extstatsprobationTimeMap.put(df.format(percent), (int) value);
        }
        // 样本平均值
        ExtendedStats extendedStats = entry.getAggregations().get("statsprobationTime");
        double variance = extendedStats.getStdDeviation();
        double avg = extendedStats.getAvg();
        extstatsprobationTimeMap.put("variance", (int) variance);
        extstatsprobationTimeMap.put("avg", (int) avg);
        // Fewer than two distinct probation values collapse the range to the largest one.
        if (statprobItemRetBDUs.size() < 2) {
            statProbDesRetBDUs.add(new StatRetBDU("min", df.format(extendedStats.getMax())));
            statProbDesRetBDUs.add(new StatRetBDU("max", df.format(extendedStats.getMax())));
        } else {
            // Same skew rule: avg 20 and median 24 give sk ≈ -0.17, so the range is P50..P75.
            double sk = (avg - extstatsprobationTimeMap.get("50").intValue()) / extstatsprobationTimeMap.get("50").intValue();
            if (sk > 0.02) {
                statProbDesRetBDUs.add(new StatRetBDU("min",
                        df.format(extstatsprobationTimeMap.get("25"))));
                statProbDesRetBDUs.add(new StatRetBDU("max", df.format(extstatsprobationTimeMap.get("50"))));
            } else if (sk < -0.02) {
                statProbDesRetBDUs.add(new StatRetBDU("min", df.format(extstatsprobationTimeMap.get("50"))));
                statProbDesRetBDUs.add(new StatRetBDU("max", df.format(extstatsprobationTimeMap.get("75"))));
            } else {
                statProbDesRetBDUs.add(new StatRetBDU("min", df.format(extstatsprobationTimeMap.get("40"))));
                statProbDesRetBDUs.add(new StatRetBDU("max", df.format(extstatsprobationTimeMap.get("60"))));
            }
        }

        // 范围统计有无缓刑数
        Range probtimecntrange = entry.getAggregations().get("缓刑统计");
        // 等于0 marks probation below 0.1, i.e. none. Every other key is reported as having
        // probation, with probationcase giving the distinct cases.
        for (Range.Bucket entry4 : probtimecntrange.getBuckets()) {
            System.out.println(entry4.getKey() + "\t" + entry4.getDocCount());
            ReverseNested probtimecnt = entry4.getAggregations().get("probationcase");
            if (entry4.getKey().equals("等于0")) {
                statprobRetBDUs.add(new StatRetBDU("被告人(无缓刑)", entry4.getDocCount()));//每个分组
                statprobRetBDUs.add(new StatRetBDU("案件(无缓刑)",
                        probtimecnt.getDocCount()));//每个分组
            } else {
                statprobRetBDUs.add(new StatRetBDU("被告人(有缓刑)", entry4.getDocCount()));//每个分组
                statprobRetBDUs.add(new StatRetBDU("案件(有缓刑)",
                        probtimecnt.getDocCount()));//每个分组
            }
        }

        statprobRetBDUs.add(new StatRetBDU("推荐范围", statProbDesRetBDUs));

        return statprobRetBDUs;
    }

    /**
     * 剥夺政治权利
     *
     * @param entry
     * @param df
     * @return
     */
    private List<StatRetBDU> GetDeprivationPolitical(Terms.Bucket entry, DecimalFormat df) {
        // 剥夺政治权利时间 Terms aggregation
        Terms rangeprobtime = entry.getAggregations().get("剥夺政治权利时间统计2");
        // Same layout as GetProbTimeLXDetailInfo, reading five aggregations from the bucket: terms
        // 剥夺政治权利时间统计2, percentiles zhengzhiquanliTime, extended stats zhengzhiquanli, and range
        // 剥夺政治权利 with reverse-nested deprivation. The bucket passed in must carry all of them
        // under these names, since each lookup returns null otherwise.
        List<StatRetBDU> statprobRetBDUs = new ArrayList<StatRetBDU>();
        List<StatRetBDU> statprobItemRetBDUs = new ArrayList<StatRetBDU>();
        for (Terms.Bucket entry3 : rangeprobtime.getBuckets()) {
            String key3 = entry3.getKeyAsString();
            long docCount3 = entry3.getDocCount();
            if (docCount3 > 0) {
                statprobItemRetBDUs.add(new StatRetBDU(df.format(Double.parseDouble(key3)), docCount3));
            }
        }
        statprobRetBDUs.add(new StatRetBDU("剥夺政治权利时间", statprobItemRetBDUs));

        Map<String, Integer> extstatsprobationTimeMap = new HashMap<String, Integer>();
        List<StatRetBDU> statProbDesRetBDUs = new ArrayList<StatRetBDU>();
        Percentiles percentiles = entry.getAggregations().get("zhengzhiquanliTime");
        for (Percentile entryper : percentiles) {
            double percent = entryper.getPercent();
            double value = entryper.getValue();
            extstatsprobationTimeMap.put(df.format(percent), (int) value);
        }
        // 样本平均值
        ExtendedStats extendedStats = entry.getAggregations().get("zhengzhiquanli");
        double variance = extendedStats.getStdDeviation();
        double avg = extendedStats.getAvg();
        extstatsprobationTimeMap.put("variance", (int) variance);
        extstatsprobationTimeMap.put("avg", (int) avg);
        if (statprobItemRetBDUs.size() < 2) {
            statProbDesRetBDUs.add(new StatRetBDU("min", df.format(extendedStats.getMax())));
            statProbDesRetBDUs.add(new StatRetBDU("max", df.format(extendedStats.getMax())));
        } else {
            // The skew branches need percent keys 25, 40, 50, 60 and 75 in zhengzhiquanliTime's
            // output.
            double sk = (avg - extstatsprobationTimeMap.get("50").intValue()) / extstatsprobationTimeMap.get("50").intValue();
            if (sk > 0.02) {
                statProbDesRetBDUs.add(new StatRetBDU("min",
                        df.format(extstatsprobationTimeMap.get("25"))));
                statProbDesRetBDUs.add(new StatRetBDU("max", df.format(extstatsprobationTimeMap.get("50"))));
            } else if (sk < -0.02) {
                statProbDesRetBDUs.add(new StatRetBDU("min", df.format(extstatsprobationTimeMap.get("50"))));
                statProbDesRetBDUs.add(new StatRetBDU("max", df.format(extstatsprobationTimeMap.get("75"))));
            } else {
                statProbDesRetBDUs.add(new StatRetBDU("min", df.format(extstatsprobationTimeMap.get("40"))));
                statProbDesRetBDUs.add(new StatRetBDU("max", df.format(extstatsprobationTimeMap.get("60"))));
            }
        }

        // 范围统计有无剥夺政治权利数
        Range probtimecntrange = entry.getAggregations().get("剥夺政治权利");
        // 等于0 again means none (不剥夺); every other key is counted as 剥夺.
        for (Range.Bucket entry4 : probtimecntrange.getBuckets()) {
            System.out.println(entry4.getKey() + "\t" + entry4.getDocCount());
            ReverseNested probtimecnt = entry4.getAggregations().get("deprivation");
            if (entry4.getKey().equals("等于0")) {
                statprobRetBDUs.add(new StatRetBDU("被告人(不剥夺)", entry4.getDocCount()));//每个分组
                statprobRetBDUs.add(new StatRetBDU("案件(不剥夺)",
                        probtimecnt.getDocCount()));//每个分组
            } else {
                statprobRetBDUs.add(new StatRetBDU("被告人(剥夺)", entry4.getDocCount()));//每个分组
                statprobRetBDUs.add(new StatRetBDU("案件(剥夺)",
                        probtimecnt.getDocCount()));//每个分组
            }
        }

        statprobRetBDUs.add(new StatRetBDU("推荐范围", statProbDesRetBDUs));

        return statprobRetBDUs;
    }

    /**
     * 没收财产
     *
     * @param entry
     * @param df
     * @param s1
     * @param s2
     * @return
     */
    private List<StatRetBDU> Getoutofmoney(Terms.Bucket entry, DecimalFormat df, Long s1, Long s2) {
        // s1 and s2 are the total defendant and case counts, and the 不没收 figures are derived by
        // subtracting from them. The bucket must carry the terms aggregation 没收财产统计, each of its
        // buckets with a reverse-nested moshoucaichan count. Key 1 is read as confiscation
        // applied.
        Terms rangeprobtime = entry.getAggregations().get("没收财产统计");
        List<StatRetBDU> statprobRetBDUs = new ArrayList<StatRetBDU>();
        List<StatRetBDU> statprobItemRetBDUs = new ArrayList<StatRetBDU>();
        Long sums = rangeprobtime.getSumOfOtherDocCounts();
        // First pass lists each value with its defendant count under 没收财产统计.
        for (Terms.Bucket entry3 : rangeprobtime.getBuckets()) {
            String key3 = entry3.getKeyAsString();
            long docCount3 = entry3.getDocCount();
            if (docCount3 > 0) {
                statprobItemRetBDUs.add(new StatRetBDU(df.format(Double.parseDouble(key3)), docCount3));
            }
        }
        statprobRetBDUs.add(new StatRetBDU("没收财产统计", statprobItemRetBDUs));
        StatRetBDU statRetBDU = new StatRetBDU();

        // For the key 1 bucket, 没收 gets its defendant and case counts, and ss keeps the case
        // count. Every bucket then appends 不没收 as s1 minus its own defendant count and s2 minus
        // ss. Example: s1 = 100, s2 = 80, key 1 with 30 defendants in 20 cases gives 没收 30/20 and
        // 不没收 70/60. A key 0 bucket of 70 adds 不没收 30/80, since ss stays 0 there.
        for (Terms.Bucket entry3 : rangeprobtime.getBuckets()) {
            String key3 = entry3.getKeyAsString();
            long docCount3 = entry3.getDocCount();
            long docCount4 = s1 - docCount3;
            Long ss = 0l;
            if (docCount3 > 0) {
                statprobItemRetBDUs.add(new StatRetBDU(df.format(Double.parseDouble(key3)), docCount3));
            }
            ReverseNested probtimecnt = entry3.getAggregations().get("moshoucaichan");
            if (key3.equals("1")) {
                statprobRetBDUs.add(new StatRetBDU("被告人(没收)", entry3.getDocCount()));//每个分组
                statprobRetBDUs.add(new StatRetBDU("案件(没收)",
                        probtimecnt.getDocCount()));//每个分组
                ss = probtimecnt.getDocCount();
            }
            statprobRetBDUs.add(new StatRetBDU("被告人(不没收)", docCount4));//每个分组
            statprobRetBDUs.add(new StatRetBDU("案件(不没收)",
                    s2 - ss));//每个分组
        }
        return statprobRetBDUs;
    }

    /**
     * 驱逐出境
     *
     * @param entry
     * @param df
     * @param s1
     * @param s2
     * @return
     */
    private List<StatRetBDU> Getoutofregion(Terms.Bucket entry, DecimalFormat df, Long s1, Long s2) {
        // Same procedure as Getoutofmoney on 驱逐出境统计, with quzhuchujin as the reverse-nested case
        // count and key 1 meaning expulsion applied. s1 and s2 are again the total defendants and
        // cases.
        Terms rangeprobtime = entry.getAggregations().get("驱逐出境统计");
        List<StatRetBDU> statprobRetBDUs = new ArrayList<StatRetBDU>();
        List<StatRetBDU> statprobItemRetBDUs = new ArrayList<StatRetBDU>();
        Long sums = rangeprobtime.getSumOfOtherDocCounts();
        for (Terms.Bucket entry3 : rangeprobtime.getBuckets()) {
            String key3 = entry3.getKeyAsString();
            long docCount3 = entry3.getDocCount();
            if (docCount3 > 0) {
                statprobItemRetBDUs.add(new StatRetBDU(df.format(Double.parseDouble(key3)), docCount3));
            }
        }
        statprobRetBDUs.add(new StatRetBDU("驱逐出境统计", statprobItemRetBDUs));
        StatRetBDU statRetBDU = new StatRetBDU();

        // A 不驱逐 pair is appended once per bucket, using s1 minus that bucket's count and s2 minus
        // ss.
        for (Terms.Bucket entry3 : rangeprobtime.getBuckets()) {
            String key3 = entry3.getKeyAsString();
            long docCount3 = entry3.getDocCount();
            long docCount4 = s1 - docCount3;
            Long ss = 0l;
            if (docCount3 > 0) {
                statprobItemRetBDUs.add(new StatRetBDU(df.format(Double.parseDouble(key3)), docCount3));
            }
            ReverseNested probtimecnt = entry3.getAggregations().get("quzhuchujin");
            if (key3.equals("1")) {
                statprobRetBDUs.add(new StatRetBDU("被告人(驱逐)", entry3.getDocCount()));//每个分组
                statprobRetBDUs.add(new StatRetBDU("案件(驱逐)",
                        probtimecnt.getDocCount()));//每个分组
                ss = probtimecnt.getDocCount();
            }
            statprobRetBDUs.add(new StatRetBDU("被告人(不驱逐)", docCount4));//每个分组
            statprobRetBDUs.add(new StatRetBDU("案件(不驱逐)",
                    s2 - ss));//每个分组
        }
        return statprobRetBDUs;
    }

    /**
     * 量刑统计
     *
     * @param client
     * @param q
     * @return
     * @throws IOException
     * @throws Exception
     */
    public Map<String, Object> lxFieldStats(Client client, QueryBuilder q) throws IOException, Exception {
        //根据系统参数、查询条件，获得系统统计结果对象
        SearchResponse sr = GetLXStatsObject(client, q);
        // Walks the response along agg, nested and agg2, the same path GetAggregation built. agg
        // has one filter, so the loop body runs once and returns its result; null comes back only
        // if the response holds no filter bucket.
        Filters agg = sr.getAggregations().get("agg");
        for (Filters.Bucket entry : agg.getBuckets()) {
            Nested nestedagg = entry.getAggregations().get("nested");
            Filters agg2 = nestedagg.getAggregations().get("agg2");
            Map<String, Object> retMap = GetLXStatsList(agg2);
            return retMap;
        }
        return null;
    }

    /**
     * Same as the two-argument lxFieldStats, with the search limited to the given types.
     */
    public Map<String, Object> lxFieldStats(Client client, QueryBuilder q, String... types) throws IOException, Exception {
        //根据系统参数、查询条件，获得系统统计结果对象
        SearchResponse sr = GetLXStatsObject(client, q, types);
        Filters agg = sr.getAggregations().get("agg");

        for (Filters.Bucket entry : agg.getBuckets()) {
            Nested nestedagg = entry.getAggregations().get("nested");
            Filters agg2 = nestedagg.getAggregations().get("agg2");
            Map<String, Object> retMap = GetLXStatsList(agg2);
            return retMap;
        }
        return null;
    }


    /**
     * 获取所有量刑参考法律条款统计结果
     *
     * @param client 搜索引擎连接
     * @param q      查询条件
     * @throws Exception
     */
    public Map<String, Object> lxlawItemStats(Client client, QueryBuilder q) throws IOException, Exception {

        // Counts how often each value of meta_法律条款 occurs among top-level documents matching q.
        // The result maps 法律条款 to (clause, document count) pairs, most frequent first. Here the
        // request is logged only after the search completes.
        SearchResponse response = null;
        //组织aggregation
        AggregationBuilder aggregation = GetlawItemAggregation(client, q);
        SearchRequestBuilder searchRequestBuilder = client.prepareSearch(
                SimCaseConfig.LXIndexName).addAggregation(aggregation).setSize(0);
        response = searchRequestBuilder.execute().actionGet();
        logger.info(searchRequestBuilder.toString());
        Filters agg = response.getAggregations().get("agg");

        Map<String, Object> retMap = GetlawItemStatsList(agg);
        return retMap;
    }


    /**
     * 获取所有量刑参考法律条款统计结果
     *
     * @param client    搜索引擎连接
     * @param q         查询条件
     * @param types     案例库
     * @throws Exception
     */
    public Map<String, Object> lxlawItemStats(Client client, QueryBuilder q, String... types) throws IOException,
            Exception {
        // Same as the two-argument lxlawItemStats, searching only the given types.
        SearchResponse response = null;
        //组织aggregation
        AggregationBuilder aggregation = GetlawItemAggregation(client, q);
        SearchRequestBuilder searchRequestBuilder = client.prepareSearch(
                SimCaseConfig.LXIndexName).setTypes(types).addAggregation(aggregation).setSize(0);
        response = searchRequestBuilder.execute().actionGet();
        logger.info(searchRequestBuilder.toString());
        Filters agg = response.getAggregations().get("agg");

        Map<String, Object> retMap = GetlawItemStatsList(agg);
        return retMap;
    }

    /**
     * 获取所有量刑参考法律条款统计结果
     *
     * @param input 过滤参数
     * @param types 案例检索库
     * @throws Exception
     */
    public Map<String, Object> lxlawItemStats_ppo(Map<String, FilterBDU> input, String... types) throws IOException,
            Exception {
        //组织querybuilder
        QueryBuilder q = CustomQueryBuilder.boolQuery(input);
        // Unlike the other entry points, this one builds its own query from the input filters and
        // takes its client from the ClientHelper singleton. It then searches
        // SimCaseConfig.PPOIndexName rather than the sentencing index, and shares parsing with
        // lxlawItemStats.
        SearchResponse response = null;
        Client client = ClientHelper.getInstance().getClient();
        //组织aggregation
        AggregationBuilder aggregation = GetArrestlawItemAggregation(client, q);
        SearchRequestBuilder searchRequestBuilder = client.prepareSearch(
                SimCaseConfig.PPOIndexName).setTypes(types).addAggregation(aggregation).setSize(0);
        response = searchRequestBuilder.execute().actionGet();
        logger.info(searchRequestBuilder.toString());
        Filters agg = response.getAggregations().get("agg");

        Map<String, Object> retMap = GetlawItemStatsList(agg);
        return retMap;
    }


    /**
     * One filters bucket holding a terms aggregation over every law clause (size 0), most frequent
     * first; GetlawItemStatsList reads it by the name meta_法律条款.
     */
    private AggregationBuilder GetlawItemAggregation(Client client, QueryBuilder qb)
            throws IOException {
        AggregationBuilder aggregation = AggregationBuilders.filters("agg").filter("filters", qb);
        AggregationBuilder subagg = null;

        subagg = AggregationBuilders.terms("meta_法律条款").size(0).order(Terms.Order.count(false)).
                field("meta_法律条款");
        aggregation.subAggregation(subagg);
        return aggregation;
    }


    /**
     * Builds the same tree as GetlawItemAggregation, so its response feeds GetlawItemStatsList
     * unchanged.
     */
    private AggregationBuilder GetArrestlawItemAggregation(Client client, QueryBuilder qb)
            throws IOException {
        AggregationBuilder aggregation = AggregationBuilders.filters("agg").filter("filters", qb);
        AggregationBuilder subagg = null;

        subagg = AggregationBuilders.terms("meta_法律条款").size(0).order(Terms.Order.count(false)).
                field("meta_法律条款");
        aggregation.subAggregation(subagg);
        return aggregation;
    }

    /**
     * 解析aggregation
     *
     * @param agg
     * @return
     * @throws Exception
     */
    private Map<String, Object> GetlawItemStatsList(Filters agg) throws Exception {
        // Flattens the clause buckets of every filter bucket into one list in response order. With
        // no clauses the list is empty, but the 法律条款 entry is still present.
        Map<String, Object> retMap = new HashMap<String, Object>();
        List<StatRetBDU> statRetBDUs = new ArrayList<StatRetBDU>();
        DecimalFormat df = new DecimalFormat("###");
        for (Filters.Bucket entry : agg.getBuckets()) {
            String key = entry.getKeyAsString();
            long docCount = entry.getDocCount();
            Terms terms = entry.getAggregations().get("meta_法律条款");
            for (Terms.Bucket entry2 : terms.getBuckets()) {
                String key2 = entry2.getKeyAsString();
                long docCount2 = entry2.getDocCount();
                StatRetBDU bdu = new StatRetBDU(key2, docCount2);
                statRetBDUs.add(bdu);
            }
        }
        if (statRetBDUs != null) {
            retMap.put("法律条款", statRetBDUs);
        }
        return retMap;
    }

    /**
     * 组织自由刑刑期统计的aggregation
     *
     * @param client
     * @param qb
     * @return
     * @throws IOException
     */
    private AggregationBuilder GetFreeAggregation(Client client, QueryBuilder qb) throws IOException {
        // Same outer path as GetAggregation (agg, nested peopleAttrMap, agg2 with
        // CustomQueryBuilder.myfilters, judge terms), but without reverse-nested counts. Each
        // judgment type gets only the month ranges from GetRangeBuilder(). That range shares the
        // name 判刑时间统计 with the terms aggregation in GetAggregation, so GetLXFreeStatsList must
        // read it as a Range.
        AggregationBuilder aggregation = AggregationBuilders.filters("agg").filter("filters", qb);
        AggregationBuilder nestedagg = AggregationBuilders.nested("nested").path("meta_人物信息.peopleAttrMap");
        aggregation.subAggregation(nestedagg);

        FiltersAggregationBuilder builder2 = AggregationBuilders.filters("agg2");
        AggregationBuilder aggfilter = builder2.filter("filteratr", CustomQueryBuilder.myfilters);
        nestedagg.subAggregation(aggfilter);


        AggregationBuilder subagg = null;
        subagg = AggregationBuilders.terms("judge").size(0).order(Terms.Order.count(false)).
                field("meta_人物信息.peopleAttrMap.judgmentType");
        aggfilter.subAggregation(subagg);
        //在判罚类型下，对判刑时间进行分组统计
        RangeBuilder rangeBuilder = this.GetRangeBuilder();
        subagg.subAggregation(rangeBuilder);
        return aggregation;
    }

    /**
     * Two buckets on the given field: 等于0 for values below 0.1 and 大于0 for 0.1 and above, since a
     * range includes its lower bound and excludes its upper. A value of 0 or 0.05 goes to 等于0, and
     * 0.1 or 3 to 大于0. The detail readers match the key 等于0 literally.
     */
    private RangeBuilder GetRangeBuilder(String info_point, String aliasName) {
        RangeBuilder rangefineBuilder = AggregationBuilders.range(aliasName); //aggregation name
        rangefineBuilder.field(info_point);
        rangefineBuilder.addUnboundedTo("等于0", 0.1);
        rangefineBuilder.addUnboundedFrom("大于0", 0.1);
        return rangefineBuilder;
    }

    /**
     * Terms aggregation on info_point named aliasName, with exclude called for the term 1 and then
     * for 0. No size or order is set, so the library defaults apply.
     */
    private TermsBuilder GetTermsBuilder(String info_point, String aliasName) {
        TermsBuilder termsBuilder = AggregationBuilders.terms(aliasName); //aggregation name
        termsBuilder.field(info_point);
        termsBuilder.exclude("1");
        termsBuilder.exclude("0");
        return termsBuilder;
    }


    /**
     * Month bins for judgmentTime: two-month steps up to 12, six-month steps to 24, then yearly
     * steps to 180, open at both ends. Lower bounds are inclusive, so 24 months falls in
     * 24（含）-36个月 and 180 in the last bin; anything below 2, including 0, lands in the first.
     */
    private RangeBuilder GetRangeBuilder() {
        RangeBuilder rangefineBuilder = AggregationBuilders.range("判刑时间统计"); //aggregation name
        rangefineBuilder.field("meta_人物信息.peopleAttrMap.judgmentTime");
        rangefineBuilder.addUnboundedTo("0（含）-2个月", 2);
        rangefineBuilder.addRange("2（含）-4个月", 2, 4);
        rangefineBuilder.addRange("4（含）-6个月", 4, 6);
        rangefineBuilder.addRange("6（含）-8个月", 6, 8);
        rangefineBuilder.addRange("8（含）-10个月", 8, 10);
        rangefineBuilder.addRange("10（含）-12个月", 10, 12);
        rangefineBuilder.addRange("12（含）-18个月", 12, 18);
        rangefineBuilder.addRange("18（含）-24个月", 18, 24);
        rangefineBuilder.addRange("24（含）-36个月", 24, 36);
        rangefineBuilder.addRange("36（含）-48个月", 36, 48);
        rangefineBuilder.addRange("48（含）-60个月", 48, 60);
        rangefineBuilder.addRange("60（含）-72个月", 60, 72);
        rangefineBuilder.addRange("72（含）-84个月", 72, 84);
        rangefineBuilder.addRange("84（含）-96个月", 84, 96);
        rangefineBuilder.addRange("96（含）-108个月", 96, 108);
        rangefineBuilder.addRange("108（含）-120个月", 108, 120);
        rangefineBuilder.addRange("120（含）-132个月", 120, 132);
        rangefineBuilder.addRange("132（含）-144个月", 132, 144);
        rangefineBuilder.addRange("144（含）-156个月", 144, 156);
        rangefineBuilder.addRange("156（含）-168个月", 156, 168);
        rangefineBuilder.addRange("168（含）-180个月", 168, 180);
        rangefineBuilder.addUnboundedFrom("大于180（含）个月", 180);
        return rangefineBuilder;
    }

    /**
     * 将分析结果转化为返回对象
     *
     * @param agg
     * @return
     * @throws Exception
     */

    private Map<String, Object> GetLXFreeStatsList(Filters agg) throws Exception {
        // For each judgment type except 单处罚金, builds a StatLevelRetBDU with the type's defendant
        // count. Its children are the month bins holding at least one defendant. Types go into a
        // HashMap keyed by type, so the count-descending order from the search is not kept.
        Map<String, Object> retMap = new HashMap<String, Object>();
        Map<String, StatLevelRetBDU> statRetBDUs = new HashMap<String,StatLevelRetBDU>();
        DecimalFormat df = new DecimalFormat("###");
        for (Filters.Bucket entry : agg.getBuckets()) {
            String key = entry.getKeyAsString();// bucket key
            long docCount = entry.getDocCount();// Doc count bgcount
            Terms terms = entry.getAggregations().get("judge");
            for (Terms.Bucket entry2 : terms.getBuckets()) {
                String key2 = entry2.getKeyAsString();
                long docCount2 = entry2.getDocCount();
                if(key2.equals("单处罚金")) continue;
                StatLevelRetBDU bdu = new StatLevelRetBDU(key2, docCount2);
                Range rangejudgetime = entry2.getAggregations().get("判刑时间统计");
                List<StatRetBDU> statJudgeRetBDUs = new ArrayList<StatRetBDU>();
                for(Range.Bucket entry3 : rangejudgetime.getBuckets()){
                    String key3 = entry3.getKeyAsString();
                    long docCount3 = entry3.getDocCount();
                    // Range buckets come back for every defined bin even when empty, so this check
                    // drops the empty ones. For example, a type whose longest term is under 24
                    // months lists no bins from 24 upward.
                    if(docCount3>0)
                        statJudgeRetBDUs.add(new StatRetBDU(key3,docCount3));//每个分组
                }
                bdu.setChild(statJudgeRetBDUs);
                statRetBDUs.put(key2,bdu);
            }
        }
        if (statRetBDUs != null) {
            retMap.put("自由刑刑期分类型", statRetBDUs);
        }
        return retMap;
    }

    /**
     * 根据系统参数、查询条件，获得系统统计结果对象
     *
     * @param client    搜索引擎连接
     * @param q         查询条件
     * @return
     * @throws IOException
     */
    private SearchResponse GetLXFreeStatsObject(Client client, QueryBuilder q) throws IOException {
        // Builds the free-sentence aggregation and runs a size-0 search on the sentencing index,
        // logging the request before executing it.
        SearchResponse response = null;
        //组织aggregation
        AggregationBuilder aggregation = GetFreeAggregation(client,q);
        SearchRequestBuilder searchRequestBuilder = client.prepareSearch(
                SimCaseConfig.LXIndexName).addAggregation(aggregation).setSize(0);
        logger.info(searchRequestBuilder.toString());
        response = searchRequestBuilder.execute().actionGet();
        return response;
    }

    /**
     * 自由刑刑期统计
     *
     * @param client
     * @param q
     * @return
     * @throws IOException
     * @throws Exception
     */
    public Map<String, Object> lxFreeSentenceStats(Client client, QueryBuilder q) throws IOException, Exception {
        //根据系统参数、查询条件，获得系统统计结果对象
        SearchResponse sr = GetLXFreeStatsObject(client, q);
        // Follows agg, nested and agg2 as lxFieldStats does, and returns the parsed map from the
        // single filter bucket.
        Filters agg = sr.getAggregations().get("agg");
        for (Filters.Bucket entry : agg.getBuckets()) {
            Nested nestedagg = entry.getAggregations().get("nested");
            Filters agg2 = nestedagg.getAggregations().get("agg2");
            Map<String, Object> retMap = GetLXFreeStatsList(agg2);
            return retMap;
        }
        return null;
    }

    /**
     * Types-restricted form of GetLXFreeStatsObject, building the same aggregation.
     */
    private SearchResponse GetLXFreeStatsObject(Client client, QueryBuilder q, String... types) throws IOException {
        SearchResponse response = null;
        AggregationBuilder aggregation = GetFreeAggregation(client, q);
        SearchRequestBuilder searchRequestBuilder = client.prepareSearch(
                SimCaseConfig.LXIndexName).setTypes(types).addAggregation(aggregation).setSize(0);
        logger.info(searchRequestBuilder.toString());
        response = searchRequestBuilder.execute().actionGet();
        return response;
    }

    /**
     * Types-restricted form of lxFreeSentenceStats, parsed the same way.
     */
    public Map<String, Object> lxFreeSentenceStats(Client client, QueryBuilder q, String... types) throws IOException,
            Exception {
        //根据系统参数、查询条件，获得系统统计结果对象
        SearchResponse sr = GetLXFreeStatsObject(client, q, types);
        Filters agg = sr.getAggregations().get("agg");
        for (Filters.Bucket entry : agg.getBuckets()) {
            Nested nestedagg = entry.getAggregations().get("nested");
            Filters agg2 = nestedagg.getAggregations().get("agg2");
            Map<String, Object> retMap = GetLXFreeStatsList(agg2);
            return retMap;
        }
        return null;
    }
}
