/*
 * Builds a map of filter descriptors keyed by the field path each one targets, then gets the
 * shared client from ClientHelper and prints the milliseconds measured around creating a StatsAlg.
 * Each FilterBDU pairs a query type with a filter type, a field path and a value, which here is a
 * String array, a String or a boolean.
 */
package com.jaltelio.SimLawCase.Recommender.client;

import com.jaltelio.SimLawCase.Recommender.algorithm.StatsAlg;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.FilterType;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.client.Client;

public class LawSimAlg {
    private static Client client = null;

    public static void main(String[] args) throws IOException {

        // The key repeats the descriptor's info_point, so a later put for the same field replaces
        // the earlier descriptor.
        Map<String, FilterBDU> filtersList = new HashMap<String, FilterBDU>();
        FilterBDU bdu = new FilterBDU();
        String[] reason = {"有期徒刑", "拘役"};

        bdu.setQuerytype(QueryType.List);
        bdu.setFiltertype(FilterType.Must);
        bdu.setInfo_point("meta_人物信息.peopleAttrMap.info_判罚类型");
        bdu.setInfo_point_val(reason);
        filtersList.put("meta_人物信息.peopleAttrMap.info_判罚类型", bdu);

        // A fresh FilterBDU is needed for each entry because the map stores the object reference;
        // changing the old bdu would also change the entry already stored.
        bdu = new FilterBDU();
        bdu.setQuerytype(QueryType.Term);
        bdu.setFiltertype(FilterType.Probably);
        bdu.setInfo_point("meta_法院层级");
        bdu.setInfo_point_val("基层");
        filtersList.put("meta_法院层级", bdu);

        bdu = new FilterBDU();
        bdu.setQuerytype(QueryType.Term);
        bdu.setFiltertype(FilterType.Probably);
        bdu.setInfo_point("meta_判决层级");
        bdu.setInfo_point_val("一审");
        filtersList.put("meta_判决层级", bdu);

        bdu = new FilterBDU();
        bdu.setQuerytype(QueryType.Term);
        bdu.setFiltertype(FilterType.Probably);
        bdu.setInfo_point("info_悔罪");
        bdu.setInfo_point_val(true);
        filtersList.put("info_悔罪", bdu);


        // Assigns the static field from the single instance held by ClientHelper.
        client = ClientHelper.getInstance().getClient();
        long startTime = System.currentTimeMillis();

        StatsAlg statsAlg = new StatsAlg();

        long endTime = System.currentTimeMillis();
        System.out.println("alg总共消耗时间为：" + (endTime-startTime) + "毫秒");
    }
}
