/*
 * Runs two searches against the configured index, both under the type "诈骗罪", and prints their
 * results. The first search sends one bool query and prints the total hit count and each hit's
 * source. The bool query needs a case number with a given prefix, excludes one judgment type and
 * requires a defendant with a fined fixed-term sentence. The second search reuses that query as a
 * filters aggregation and drills into the nested judgeList entries. For each judgment type it
 * prints a count and fine percentiles.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;

import java.io.IOException;

import org.elasticsearch.action.search.SearchAction;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.filters.Filters;
import org.elasticsearch.search.aggregations.bucket.nested.Nested;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.metrics.percentiles.Percentile;
import org.elasticsearch.search.aggregations.metrics.percentiles.Percentiles;

import static org.elasticsearch.index.query.QueryBuilders.boolQuery;
import static org.elasticsearch.index.query.QueryBuilders.nestedQuery;
import static org.elasticsearch.index.query.QueryBuilders.rangeQuery;
import static org.elasticsearch.index.query.QueryBuilders.termQuery;
import static org.elasticsearch.search.aggregations.AggregationBuilders.nested;
import static org.elasticsearch.search.aggregations.AggregationBuilders.terms;

public class NestedSearch {

    public static void main(String[] args) throws IOException, Exception {

        // Top-level conditions: meta_案号 must exist, and meta_判决类型 must not be "调解书".
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        boolQueryBuilder.must(QueryBuilders.existsQuery("meta_案号").queryName("meta_案号"));
        boolQueryBuilder.mustNot(QueryBuilders.termQuery("meta_判决类型", "调解书"));
        //有期徒刑的罚金在100-10000之间
        QueryBuilder qb = nestedQuery("meta_人物信息",
                boolQuery()
                        .must(termQuery("meta_人物信息.ptype", "被告"))
                        .must(termQuery("meta_人物信息.pnameType", 1))
                        .must(nestedQuery("meta_人物信息.judgeList",
                                boolQuery()
                                        .must(termQuery("meta_人物信息.judgeList.judgmentType", "有期徒刑"))
                                        .must(rangeQuery("meta_人物信息.judgeList.fine").from(100).to(10000).includeLower(true).includeUpper(false))
                        )))
                .scoreMode("avg");

        // Narrows results to case numbers that begin with this exact string.
        boolQueryBuilder.must(QueryBuilders.prefixQuery("meta_案号", "大刑初字第00113号"));
        // Adds the nested person/sentence condition, so a document matches only when every must
        // clause holds.
        boolQueryBuilder.must(qb);
        System.out.println(boolQueryBuilder);
        // One client from ClientHelper serves both searches below.
        Client client = ClientHelper.getInstance().getClient();

        // QUERY_THEN_FETCH runs the query on each shard first, then fetches the sources of the top
        // hits.
        SearchRequestBuilder searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);
        // 检索条件
        searchRequestBuilder
                .setQuery(boolQueryBuilder)
                .setSearchType(SearchType.QUERY_THEN_FETCH)
                .setIndices(SimCaseConfig.IndexName)
                .setTypes("诈骗罪");
        SearchResponse response = searchRequestBuilder.get();
        // Exceptions raised while reading hits are caught and their message printed, so the
        // aggregation part still runs.
        if (response != null) {
            try {
                SearchHits searchHits = response.getHits();
                System.out.println("totalcount：" + searchHits.totalHits());
                SearchHit[] searchHitsByPrepareSearch = response.getHits().hits();
                for (SearchHit it : searchHitsByPrepareSearch) {
                    System.out.println(it.getSourceAsString());
                }
            } catch (Exception ex) {
                // 异常捕获
                System.out.println(ex.getMessage());
            }
        }

        /**
         * 聚合测试
         */

        AggregationBuilder aggregation = null;
        // The second search sends no query, so this single named filter, which reuses the search
        // conditions, is what limits the aggregation to matching cases.
        aggregation = AggregationBuilders.filters("agg").filter("filters", boolQueryBuilder);
        // Moves into the judgeList nested objects, so the counts below are for sentence entries,
        // not for top-level case documents.
        AggregationBuilder agg1 = nested("nested").path("meta_人物信息.judgeList");
        aggregation.subAggregation(agg1);
        AggregationBuilder subagg = null;
        // Creates one bucket per judgment type, and each of these buckets carries the two fine
        // sub-aggregations below.
        subagg = terms("judge").field("meta_人物信息.judgeList.judgmentType");
        agg1.subAggregation(subagg);
        // Creates one bucket per distinct fine value, in ascending order of value.
        AggregationBuilder subfine = terms("罚金区间统计").order(Terms.Order.term(true)).size(0).field("meta_人物信息.judgeList.fine");
        subagg.subAggregation(subfine);
        // Estimates fine values at the 25th, 40th, 50th, 60th, 75th and 99th percentiles within
        // each judgment type. Elasticsearch percentiles are approximations.
        subagg.subAggregation(AggregationBuilders.percentiles("percentilesfine").field("meta_人物信息.judgeList.fine").percentiles(25.0D, 40D , 50D , 60D , 75D , 99D ));

        // A hit size of 0 returns only aggregations and no documents.
        response = client.prepareSearch(SimCaseConfig.IndexName).setTypes("诈骗罪")
                .addAggregation(aggregation)
                .setSize(0).execute().actionGet();
        // Each get looks a result up by the name given when it was built ("agg", "nested",
        // "judge", "罚金区间统计", "percentilesfine"), so the names must stay in step.
        Filters agg = response.getAggregations().get("agg");
        for (Filters.Bucket entry : agg.getBuckets()) {
            Nested nestedagg = entry.getAggregations().get("nested");
            System.out.println("agg count:" + nestedagg.getDocCount());
            Terms name = nestedagg.getAggregations().get("judge");
            for (Terms.Bucket bucket : name.getBuckets()) {
                System.out.println(bucket.getKey() + "\t" +bucket.getDocCount());
                Terms range = bucket.getAggregations().get("罚金区间统计");
                // Walks the fine buckets, reading each fine as a string along with the number of
                // sentence entries that carry it.
                for (Terms.Bucket entry2 : range.getBuckets()) {
                    String finekey = entry2.getKeyAsString();
                    long finevalue = entry2.getDocCount();
                }

                Percentiles percentiles = bucket.getAggregations().get("percentilesfine");
                // Yields one entry per requested percent, printed as the percent and its estimated
                // fine separated by a tab.
                for (Percentile entryper : percentiles) {
                    double percent = entryper.getPercent();
                    double value = entryper.getValue();
                    System.out.println(percent + "\t" + value);
                }
            }
        }

    }
}
