/*
 * Runs sample Elasticsearch searches. main builds a span-near query that needs two terms in the
 * court-name field, in order and close together. It runs the query against one index with
 * highlighting on that field and prints each hit's highlighted fragments. searchByScrollId pages
 * through a scroll cursor and prints each hit's source until a page comes back empty; main does
 * not call it.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;

import java.util.Map;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequestBuilder;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.text.Text;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.SpanNearQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.highlight.HighlightField;

public class DeleteType {

    public static void main(String[] args) throws Exception {

        //=================跨度查询======================
         SpanNearQueryBuilder span = QueryBuilders.spanNearQuery();
         span.clause(QueryBuilders.spanTermQuery("meta_法院名称", "蜀山"));
         span.clause(QueryBuilders.spanTermQuery("meta_法院名称", "法院"));
         // inOrder(true) requires the first clause's term to come before the second, and slop(10)
         // allows up to ten positions between them.
         span.inOrder(true).slop(10);

         // No size is set, so only the search's default first page of hits is printed.
         SearchResponse response = ClientHelper.getInstance().getClient()
                .prepareSearch("es_fdlawcase").setQuery(span)
                 .addHighlightedField("meta_法院名称").setHighlighterPreTags("<span><em>").setHighlighterPostTags("</em></span>")
                .execute().actionGet();
         SearchHits hits = response.getHits();
         for (SearchHit it : hits) {
             System.out.println(GetHighlight(it));
         }
    }

    /***
     *
     * @param scrollId  上一次查询返回的scrollId，用它不断从scroll中获取下一个批次结果
     */
    public void searchByScrollId(Client client,String scrollId){
        /*
         * Search API允许从检索中查询大量结果(甚至所有结果)，这一点和关系型数据库中的游标(cursor)很像。
         * 为了使用滚动遍历，需要在查询的阶段指定“scroll”参数。
         * 这个参数会告诉引擎要”scroll“的文档可以保持搜索上下文存活多久。如“?scroll=1m”。
         *
         * 要使用scroll，第一次请求（带scroll参数的）应该查询返回一个scrollId的检索结果。
         * 这个scrollId应该被传递到search scroll API去检索下个一批量结果，重复此操作，直到结果为空。
         * */

        TimeValue timeValue = new TimeValue(30000);
        // Each pass sends the current scrollId and renews the context's keep-alive to 30 seconds
        // (30000 ms).
        while (true) {
            SearchScrollRequestBuilder searchScrollRequestBuilder = client.prepareSearchScroll(scrollId);
            searchScrollRequestBuilder.setScroll(timeValue);
            SearchResponse response = searchScrollRequestBuilder.get();

            // An empty page means the cursor is exhausted, and this is the loop's only exit.
            if (response.getHits().getHits().length == 0){
                /* 指定scroll能开启一个超时的检索上下文。在这个超时后，检索上下文将自动被清除（所以清除应该不是必须的）。
                  这个超时时间可以更新，只要任何检索动作是用新的scroll超时设置 */
                break;
            }
            SearchHit[] searchHits = response.getHits().getHits();
            for (SearchHit searchHit : searchHits) {
                // 获取检索记录
                String source = searchHit.getSource().toString();
                System.out.println("--------- searchByScroll source {}" + source);
            }
            scrollId = response.getScrollId(); //这一行就是关键代码，保证游标每一次都会移向下一个位置
        }
    }

    /**
     * Joins every fragment of the court-name highlight with no separator, e.g. fragments "a" and
     * "b" give "ab"; returns an empty string when the hit has no highlight for that field.
     */
    private static String GetHighlight(SearchHit it) {

        Map<String, HighlightField> result = it.highlightFields();  //拿到给定字段的高亮集合
        HighlightField metaField = result.get("meta_法院名称");  //根据要高亮的域字段拿到其高亮设置

        String highlightText = "";
        if (metaField != null) {
            Text[] metaTexts = metaField.fragments();//列出所有高亮
            for (Text text : metaTexts) {
                highlightText += text.string();
            }
        }
        return highlightText;
    }
}
