/*
 * Tests NestedStatsAlg.FieldStats, which serializes per-person statistics of the LX fixture cases
 * to JSON. With a person filter, only the persons matching it are counted. A type argument narrows
 * the cases, and "ALL" spans every type. One test appends a line to data/lxstats and indexes an
 * extra document, then restores both in a finally block so that later tests see the original
 * state.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.jaltelio.SimLawCase.Recommender.EsFixtures;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.client.Client;
import org.junit.BeforeClass;
import org.junit.Test;

public class NestedStatsAlgTest {

    /**
     * A single static client is shared by the class loader and all tests.
     */
    private static final Client client = EsFixtures.client();

    @BeforeClass
    public static void loadCases() throws Exception {
        EsFixtures.load(SimCaseConfig.LXIndexName);
    }

    @Test
    public void personStatisticsCountOnlyThePersonsTheFiltersName() throws Exception {
        Map<String, FilterBDU> filters = EsFixtures.personFilter(QueryType.Term, "meta_人物信息.peopleAttrMap.info_入户盗窃", true);
        String json = JSON.toJSONString(new NestedStatsAlg().FieldStats(client, CustomQueryBuilder.boolQuery(filters)));
        // Under the "info_入户盗窃" filter, "入户盗窃" shows only "是" with 3, so persons without the
        // attribute are left out.
        assertTrue(json, json.contains("\"判罚类型\":[{\"itemName\":\"有期徒刑\",\"itemValue\":2},{\"itemName\":\"拘役\",\"itemValue\":1}]"));
        assertTrue(json, json.contains("\"入户盗窃\":[{\"itemName\":\"是\",\"itemValue\":3}]"));
        assertTrue(json, json.contains("{\"child\":[{\"itemCount\":1,\"itemName\":\"2000\"},{\"itemCount\":1,\"itemName\":\"6000\"}],\"itemCount\":2,\"itemName\":\"有期徒刑\"}"));
        // The three fines 1000, 2000 and 6000 put two persons in "1000至5000元" and one in
        // "5000元以上". 1000 falls in the lower band, so that band includes its lower bound.
        assertTrue(json, json.contains("\"罚金分布\":[{\"itemName\":\"1000至5000元\",\"itemValue\":2},{\"itemName\":\"5000元以上\",\"itemValue\":1}]"));
        assertTrue(json, json.contains("\"刑期分布\":[{\"itemName\":\"0\",\"itemValue\":2},{\"itemName\":\"12\",\"itemValue\":1}]"));
        // The values are strings. The avg is (1000 + 2000 + 6000) / 3 = 3000.
        assertTrue(json, json.contains("\"罚金概况\":[{\"itemName\":\"min\",\"itemValue\":\"1000\"},{\"itemName\":\"max\",\"itemValue\":\"6000\"},{\"itemName\":\"avg\",\"itemValue\":\"3000\"}]"));
        assertTrue(json, json.contains("{\"itemName\":\"max\",\"itemValue\":\"3\"}"));
        assertTrue(json, json.contains("\"刑期百分位\":[{\"itemName\":\"25(%)\""));
        // the two-level item counts the 3 persons whatever order the items are read in
        for (int call = 0; call < 5; call++) {
            // Each pass builds a fresh NestedStatsAlg over the same filters.
            json = JSON.toJSONString(new NestedStatsAlg().FieldStats(client, CustomQueryBuilder.boolQuery(filters)));
            assertTrue(json, json.contains("\"itemCount\":3,\"itemName\":\"判罚类型及罚金\""));
        }
    }

    @Test
    public void aDayHistogramItemOfThePersonStatsFile() throws Exception {
        Path lxstats = Paths.get("data/lxstats");
        // The file is read into memory first so the finally block can write back its exact bytes.
        byte[] original = Files.readAllBytes(lxstats);
        // Refreshing makes document L9 searchable before FieldStats runs. It carries only an
        // arrival date under type "盗窃罪".
        client.prepareIndex(SimCaseConfig.LXIndexName, "盗窃罪", "L9").setRefresh(true)
                .setSource("{\"meta_人物信息\":[{\"peopleAttrMap\":[{\"info_到案日期\":\"2017-05-02\"}]}]}").get();
        try {
            // The appended line holds, separated by '#', the type, the item name "到案日", the field
            // path, HDate and Day. APPEND keeps the existing lines.
            Files.write(lxstats, "盗窃罪#到案日#meta_人物信息.peopleAttrMap.info_到案日期#HDate#Day##\n".getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.APPEND);
            String json = JSON.toJSONString(new NestedStatsAlg().FieldStats(client, CustomQueryBuilder.boolQuery(new HashMap<String, FilterBDU>())));
            // Day buckets are labelled as dates, and the one document gives "2017-05-02" a count
            // of 1.
            assertTrue(json, json.contains("\"到案日\":[{\"itemName\":\"2017-05-02\",\"itemValue\":1}]"));
        } finally {
            // This cleanup runs even when an assertion fails; otherwise the extra line and
            // document would leak into other tests.
            Files.write(lxstats, original);
            client.prepareDelete(SimCaseConfig.LXIndexName, "盗窃罪", "L9").setRefresh(true).get();
        }
    }

    @Test
    public void typesNarrowTheCases() throws Exception {
        Map<String, FilterBDU> none = new HashMap<String, FilterBDU>();
        String json = JSON.toJSONString(new NestedStatsAlg().FieldStats(client, CustomQueryBuilder.boolQuery(none), "故意伤害罪"));
        assertTrue(json, json.contains("\"判罚类型\":[{\"itemName\":\"有期徒刑\",\"itemValue\":1}]"));
        // "ALL" counts every type: "有期徒刑" rises to 4, against 1 for "故意伤害罪".
        json = JSON.toJSONString(new NestedStatsAlg().FieldStats(client, CustomQueryBuilder.boolQuery(none), "ALL"));
        assertTrue(json, json.contains("\"判罚类型\":[{\"itemName\":\"有期徒刑\",\"itemValue\":4},{\"itemName\":\"拘役\",\"itemValue\":1}]"));
        // The "ALL" output must not contain "否" anywhere.
        assertEquals(-1, json.indexOf("否"));
    }
}
