/*
 * Builds sample Elasticsearch query pieces: common-terms, function-score, rescore, inner hits and
 * a top_hits aggregation. Two of them are printed. A search request on SimCaseConfig.IndexName is
 * assembled from these parts. main stops after setting the request's index, so the request builder
 * is only configured.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;

import java.io.IOException;

import org.elasticsearch.action.search.SearchAction;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.CommonTermsQueryBuilder;
import org.elasticsearch.index.query.MatchQueryBuilder;
import org.elasticsearch.index.query.MultiMatchQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.functionscore.FunctionScoreQueryBuilder;
import org.elasticsearch.index.query.functionscore.ScoreFunctionBuilders;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.fetch.innerhits.InnerHitsBuilder;
import org.elasticsearch.search.rescore.RescoreBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.elasticsearch.search.suggest.SuggestBuilders;

public class filterscorer {
  public static void main(String[] args) throws IOException
  {
      CommonTermsQueryBuilder builder;
      MultiMatchQueryBuilder multiMatchQuery = QueryBuilders.multiMatchQuery("安徽省",
              "meta_法院_省","" );
      QueryBuilders.constantScoreQuery(QueryBuilders.termQuery("",""));
       // A cutoff of 0.05 treats terms found in more than 5% of documents as high-frequency. At
       // least 3 of those, or at least 2 of the low-frequency terms, must match.
       builder = QueryBuilders.commonTermsQuery("meta_法院_省", "安徽省")
              .cutoffFrequency(.05f)
              .highFreqMinimumShouldMatch("3")
              .lowFreqMinimumShouldMatch("2");
       System.out.println(builder);
       // constantScoreQuery,Boosts the score of documents with the configured query to a constant score equal to the
       // boost option of the query.
      FunctionScoreQueryBuilder funcScoreQuery=QueryBuilders.functionScoreQuery(multiMatchQuery);
      // With score mode first, only the first function whose filter matches a document applies, so
      // the order of the add calls decides which weight wins.
      funcScoreQuery.scoreMode("first");
      funcScoreQuery.add(QueryBuilders.termQuery("",true), ScoreFunctionBuilders.weightFactorFunction(2));
      funcScoreQuery.add(QueryBuilders.termQuery("",false), ScoreFunctionBuilders.weightFactorFunction(3));
      // The random function has no filter, so under first it applies only when neither term filter
      // matched. The seed of 10 makes its scores repeatable.
      funcScoreQuery.add(ScoreFunctionBuilders.randomFunction(10));
      System.out.println(funcScoreQuery);

      // With 50%, a query analysed into 4 terms needs at least 2 of them to match.
      MatchQueryBuilder matchQueryBuilder= QueryBuilders.matchQuery("","").minimumShouldMatch("50%");
      RescoreBuilder rescoreBuilder=new RescoreBuilder();
      // The rescorer re-ranks each shard's top 10 hits using a phrase match that allows a slop of
      // 10 positions.
      rescoreBuilder.windowSize(10);
      RescoreBuilder.Rescorer rescorer;
      rescorer = new RescoreBuilder.QueryRescorer(QueryBuilders.matchPhraseQuery("","")
              .slop(10));
      rescoreBuilder.rescorer(rescorer);
      BoolQueryBuilder boolQueryBuilder=new BoolQueryBuilder();
      boolQueryBuilder.must(matchQueryBuilder);
      Client client = ClientHelper.getInstance().getClient();
      InnerHitsBuilder.InnerHit hit=new InnerHitsBuilder.InnerHit();
      // Each inner hit returns at most 2 nested matches, ordered by province ascending.
      hit.setSize(2);
      hit.addSort("meta_法院_省", SortOrder.ASC);
       AggregationBuilder aggregation= AggregationBuilders.filters("agg").filter("filters", matchQueryBuilder);
       // Each filter bucket carries up to 10 top documents, exposing the province field.
       aggregation.subAggregation(AggregationBuilders.topHits("tophit").addField("meta_法院_省").addSort("", SortOrder.ASC).setSize(10));
      //构造请求
      SearchRequestBuilder searchRequestBuilder =new SearchRequestBuilder(client, SearchAction.INSTANCE);
      // Each setter returns the same builder, so builder11 and searchRequestBuilder refer to one
      // request object.
      SearchRequestBuilder builder11 = searchRequestBuilder.setQuery(matchQueryBuilder)
              .setSearchType(SearchType.QUERY_THEN_FETCH)
              .addSuggestion(SuggestBuilders.completionSuggestion(""))
              .addInnerHit("test",hit)
              .addRescorer(rescorer,10)
              .setRescorer(rescorer,10);
      builder11.setIndices(SimCaseConfig.IndexName);
  }
}
