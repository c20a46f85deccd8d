/*
 * Searches es_fdlawcase with a bool query whose second must clause matches 机动车 in section_理由, with
 * highlighting on the court-name and reason fields. For each returned hit, it prints the total, a
 * running counter, the raw reason text, the score and the merged highlight text. GetHighlight
 * builds that text from the two highlighted fields in a fixed order.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;

import java.util.Map;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.common.text.Text;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.MultiMatchQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.highlight.HighlightField;

public class multi {
    public static void main(String[] args) throws Exception {
        BoolQueryBuilder boolQueryBuilder=new BoolQueryBuilder();
        BoolQueryBuilder boolQueryBuilder1=new BoolQueryBuilder();
        String[] people={"孙伟","吴芳"};
        boolQueryBuilder1.minimumShouldMatch("1");
        BoolQueryBuilder boolQueryBuilder2=new BoolQueryBuilder();
        boolQueryBuilder2.should(QueryBuilders.matchQuery("section_理由", "机动车"));
        boolQueryBuilder2.minimumShouldMatch("1");
        boolQueryBuilder.must(boolQueryBuilder1);
        boolQueryBuilder.must(boolQueryBuilder2);
        MultiMatchQueryBuilder multiMatchQuery=new MultiMatchQueryBuilder("人防");
        multiMatchQuery.field("meta_法院_省");
        multiMatchQuery.field("meta_法院名称");
        multiMatchQuery.field("meta_关键词");
        ClientHelper.getInstance().getClient();
        System.out.println(boolQueryBuilder);
        // No size is set, so only Elasticsearch's default first page of hits is returned and
        // looped over.
        SearchResponse response = ClientHelper.getInstance().getClient().prepareSearch("es_fdlawcase").setQuery(boolQueryBuilder).addHighlightedField("meta_法院名称").addHighlightedField("section_理由").execute().actionGet();
        SearchHits hits =response.getHits();
        int cnt=0;
        // cnt numbers the returned hits from 1, while getTotalHits reports all matches, so the two
        // differ whenever more documents match than are returned.
        for (SearchHit it : hits) {
            cnt = cnt+1;
            String highlightText=  GetHighlight(it);
            System.out.println(hits.getTotalHits()+"\t"+cnt+"\t"+it.getSource().get("section_理由"));
            System.out.println(hits.getTotalHits()+"\t"+cnt+"\t"+it.score()+ "\t"+highlightText);
        }

    }

    /**
     * Joins the court-name fragments, then "\n\r", then the reason fragments. With no court-name
     * highlight and reason fragments "ab" and "cd", it returns "\n\rabcd". The separator is always
     * present.
     */
    private static String GetHighlight(SearchHit it) {
        Map<String, HighlightField> result = it.highlightFields();
        HighlightField metaField = result.get("meta_法院名称");
        String highlightText="";
        if (metaField != null) {
            Text[] metaTexts = metaField.fragments();
            for (Text text : metaTexts) {
                highlightText += text.string();
            }
        }
         metaField = result.get("section_理由");
        highlightText=highlightText+"\n\r";
        if (metaField != null) {
            Text[] metaTexts = metaField.fragments();
            for (Text text : metaTexts) {
                highlightText += text.string();
            }
        }
        return highlightText;
    }

}
