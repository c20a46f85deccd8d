/*
 * Fetches the first five documents of type 盗窃罪 from SimCaseConfig.LXIndexName that match a bool
 * query built from two FilterBDU conditions, then walks each hit's meta_人物信息 person list. For
 * every person with a non-empty peopleAttrMap list, getMan checks that list against condition
 * strings. On a match, the person's pname is copied into the hit's source map as meta_嫌疑人姓名 before
 * the source is printed.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import com.jaltelio.SimLawCase.Recommender.algorithm.CustomQueryBuilder;
import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.FilterType;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.action.search.SearchAction;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;

public class ww_test1 {

    public static void main(String[] args) throws Exception {

        Map<String, FilterBDU> map = new HashMap<>();
        Map<String, List<String>> customMap = new HashMap<>();
        List<String> condition = new ArrayList<>();
        map.put("aaa", new FilterBDU(FilterType.Must, QueryType.Term, "meta_案由", "盗窃罪"));
        FilterBDU bb = new FilterBDU(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_入户盗窃", true);
        bb.setIsnestedfield(true);
        map.put("bbb", bb);


        Client client = ClientHelper.getInstance().getClient();
        QueryBuilder builder = CustomQueryBuilder.boolQuery(map);
        SearchRequestBuilder searchRequestBuilder = new SearchRequestBuilder(client, SearchAction.INSTANCE);

        searchRequestBuilder.setQuery(builder).setSearchType(SearchType.QUERY_THEN_FETCH).setIndices(SimCaseConfig.LXIndexName).setRequestCache(true).setTypes("盗窃罪").setFrom(0).setSize(5);
        searchRequestBuilder.execute().actionGet();
        // Only the response from get() is read; the result of the execute().actionGet() call
        // before it is not kept.
        SearchResponse response = searchRequestBuilder.get();
        SearchHits hits = response.getHits();
        System.out.println(hits.getTotalHits());

        SearchHit[] searchHitsByPrepareSearch = response.getHits().hits();
        List<String> list = new ArrayList<>();
        int i = 0;
        for (SearchHit it:searchHitsByPrepareSearch
             ) {
            Map<String,Object> obj = it.getSource();
            // Assumes each source holds meta_人物信息 as a list of maps, each with a peopleAttrMap
            // list; any other shape fails with a cast or null pointer exception.
            List<Object> list1 = (List<Object>) obj.get("meta_人物信息");

            for (Object ob1:list1
                 ) {
                System.out.println(i + "       " + ob1);
                Map<String,Object> map1 = (Map) ob1;
                System.out.println("嫌疑人姓名：  " + map1.get("pname"));
                System.out.println(map1.get("peopleAttrMap"));
                List<Map<String,Object>> li1 = (List<Map<String, Object>>) map1.get("peopleAttrMap");
                if (li1 == null || li1.size() == 0){continue;}

                // condition is empty here, so getMan returns 1 and each such person writes
                // meta_嫌疑人姓名; when one case has several people, the last one's pname remains.
                int result = getMan(li1,condition);
                if(result == 1){
                    obj.put("meta_嫌疑人姓名",map1.get("pname"));
                }
            }

            System.out.println(obj);
        }
    }


    /**
     * Returns 1 only when every condition matches in every map of map1, and 0 at the first miss;
     * an empty condition list or empty map1 returns 1. Each condition must split on ": " into at
     * least three parts, the second naming the info_ key and the third the expected value; fewer
     * parts throw ArrayIndexOutOfBoundsException.
     */
    public static int getMan(List<Map<String, Object>> map1,List<String> condition) {
        for (String str:condition
                ) {

            for (Map<String,Object> map:map1
            ) {
                String[] type = str.split(": ");
                String infoPoint = "info_" + type[1];

                if(!map.containsKey(infoPoint)) {
                    return 0;
                }

                String value = type[2];
                // The key is known to be present here, so an empty expected value always fails.
                if("".equals(value) && map.containsKey(infoPoint)){
                    return 0;
                }

                // Half-open range: "[18~25)" gives from 18 and to 25, so a stored 20 passes and 25
                // fails; "[大于18)" leaves to empty (no upper bound) and "[小于25)" leaves from empty
                // (no lower bound).
                if ( value.startsWith("[") && value.endsWith(")")) {
                    String from = "", to = "";
                    // strip the range brackets, e.g. "[1~20)" -> "1~20"
                    value = value.replaceFirst("^\\[", "").replaceFirst("\\)$", "");

                    if (!StringUtils.isEmpty(value)) {
                        if (value.startsWith("大于") || value.startsWith("等于")) {
                            from = value.replaceAll("大于", "").replaceAll("等于", "");
                        } else if (value.startsWith("小于")) {
                            to = value.replaceAll("小于", "");
                        } else {
                            // split drops trailing empty strings, so "18~" yields one part, to
                            // stays null and the condition fails below; a value without ~ fails
                            // the same way.
                            String[] values = value.split("~");
                            from = values[0];
                            to = null;
                            if (values.length > 1) {
                                to = values[1];
                            }
                        }
                    }
                    int first = StringUtils.isEmpty(from) ? Integer.MIN_VALUE : Integer.valueOf(from);
                    int second = 0;

                    if (to != null) {
                        second = StringUtils.isEmpty(to) ? Integer.MAX_VALUE : Integer.valueOf(to);
                        // The stored value must be an Integer; any other type causes a
                        // ClassCastException.
                        int value1 = (int)map.get(infoPoint);

                        if (value1 >= first && value1 < second) {
                            continue;
                        }else{
                            return 0;
                        }
                    } else {
                        return 0;
                    }
                } else if ( value.startsWith("[") && value.endsWith("]") ){
                    // Compares against List.toString, so "[a, b]" matches only a list holding a
                    // then b with comma-space separators; a null value prints as "null" and fails.
                    List<String> arr1 = (List<String>) map.get(infoPoint);
                    if (!value.equals(String.valueOf(arr1))) {
                        return 0;
                    }

                } else {
                    // Plain values are compared as exact strings; the stored value must be a
                    // String, and an empty stored value always fails.
                    String result =(String) map.get(infoPoint);
                    if("".equals(result)){
                        return 0;
                    }else{
                        if (!result.equals(value))
                            return 0;
                    }
                }
            }

        }
        return 1;
    }
}
