/*
 * Tests StatsAlg.FieldStats, which returns a map from group name to a set of statistic items,
 * serialized with fastjson for matching. Items come either from StatsBDU entries the caller passes
 * or, when none are passed, from the set FieldStats chooses. A type name selects the entries and
 * cases for that type, and "ALL" spans every type.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.jaltelio.SimLawCase.Recommender.EsFixtures;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.FilterType;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;
import com.jaltelio.SimLawCase.Recommender.domain.StatsBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatsType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class StatsAlgTest {

    /**
     * A single static client is shared by the loader and all tests.
     */
    private static final Client client = EsFixtures.client();

    @BeforeClass
    public static void loadCases() throws Exception {
        EsFixtures.load(SimCaseConfig.IndexName);
    }

    private static QueryBuilder all() {
        return CustomQueryBuilder.boolQuery(new HashMap<String, FilterBDU>());
    }

    @Test
    public void regionAndCourtStatisticsOfTheFilteredCases() throws Exception {
        Map<String, FilterBDU> filters = new HashMap<String, FilterBDU>();
        filters.put("省", new FilterBDU(FilterType.Must, QueryType.Term, "meta_法院_省", "安徽省"));
        Set<StatsBDU> statsData = new HashSet<StatsBDU>();
        // The part of a name before '-' becomes the group key and the rest the item name, as the
        // 裁判日期 output below shows. Fields joined with '+' produce a nested province, city and
        // district tree.
        statsData.add(new StatsBDU("程序性信息-地域及法院", "meta_法院_省+meta_法院_市+meta_法院_区县", StatsType.List));
        statsData.add(new StatsBDU("量刑信息-判罚类型", "meta_人物信息.peopleAttrMap.info_判罚类型", StatsType.List));

        String json = JSON.toJSONString(new StatsAlg().FieldStats(client, CustomQueryBuilder.boolQuery(filters), statsData));
        // Each node's itemCount is the sum of its children, as in 安徽省 2 = 阜阳市 1 + 合肥市 1.
        assertTrue(json, json.contains("{\"child\":[{\"child\":[{\"itemCount\":1,\"itemName\":\"颍州区\"}],\"itemCount\":1,\"itemName\":\"阜阳市\"},"
                + "{\"child\":[{\"itemCount\":1,\"itemName\":\"蜀山区\"}],\"itemCount\":1,\"itemName\":\"合肥市\"}],\"itemCount\":2,\"itemName\":\"安徽省\"}"));
        assertTrue(json, json.contains("\"itemCount\":1,\"itemName\":\"地域及法院\""));
        // A List entry over a person field counts each value: "有期徒刑" 2 and "拘役" 1.
        assertTrue(json, json.contains("{\"itemName\":\"判罚类型\",\"itemValue\":[{\"itemName\":\"有期徒刑\",\"itemValue\":2},{\"itemName\":\"拘役\",\"itemValue\":1}]}"));

        StatsBDU byDay = new StatsBDU("程序性信息-裁判日期", "meta_落款日期", StatsType.HDate);
        // Setting statsval to "Day" buckets the HDate entry by calendar day, labelled as
        // yyyy-MM-dd.
        byDay.setStatsval("Day");
        json = JSON.toJSONString(new StatsAlg().FieldStats(client, CustomQueryBuilder.boolQuery(filters), new HashSet<StatsBDU>(Arrays.asList(byDay))));
        // With one entry passed, the output holds only its group, so the whole JSON can be
        // compared.
        assertEquals("{\"程序性信息\":[{\"itemName\":\"裁判日期\",\"itemValue\":[{\"itemName\":\"2016-05-10\",\"itemValue\":1},"
                + "{\"itemName\":\"2017-03-01\",\"itemValue\":1}]}]}", json);
    }

    @Test
    public void everyStatsTypeOfTheCaseStatsFile() throws Exception {
        String json = JSON.toJSONString(new StatsAlg().FieldStats(client, all()));
        // The year buckets 2 + 2 + 4 cover eight cases.
        assertTrue(json, json.contains("{\"itemName\":\"裁判年份\",\"itemValue\":[{\"itemName\":\"2015年\",\"itemValue\":2},{\"itemName\":\"2016年\",\"itemValue\":2},{\"itemName\":\"2017年\",\"itemValue\":4}]}"));
        assertTrue(json, json.contains("{\"child\":[{\"itemName\":\"2017年\",\"itemValue\":2},{\"itemName\":\"2016年\",\"itemValue\":1}],\"itemCount\":3,\"itemName\":\"成都市锦江区人民法院\"}"));
        assertTrue(json, json.contains("{\"itemName\":\"自首\",\"itemValue\":[{\"itemName\":\"是\",\"itemValue\":2}]}"));
        assertTrue(json, json.contains("{\"itemName\":\"罚金分布\",\"itemValue\":[{\"itemName\":\"1000元以下\",\"itemValue\":1},{\"itemName\":\"1000至5000元\",\"itemValue\":3},{\"itemName\":\"5000元以上\",\"itemValue\":2}]}"));
        assertTrue(json, json.contains("{\"itemName\":\"刑期分布\",\"itemValue\":[{\"itemName\":\"0\",\"itemValue\":2},{\"itemName\":\"12\",\"itemValue\":2},{\"itemName\":\"24\",\"itemValue\":1},{\"itemName\":\"36\",\"itemValue\":1}]}"));
        // Figures are strings with needless zeros dropped, as in "15" beside "10.5".
        assertTrue(json, json.contains("{\"刑期百分位\":[{\"itemName\":\"25(%)\",\"itemValue\":\"10.5\"},{\"itemName\":\"50(%)\",\"itemValue\":\"15\"},{\"itemName\":\"75(%)\",\"itemValue\":\"27\"}]}"));
        // "avg" is rounded to three decimals, as in "3466.667".
        assertTrue(json, json.contains("{\"itemName\":\"罚金概况\",\"itemValue\":[{\"itemName\":\"min\",\"itemValue\":\"800\"},{\"itemName\":\"max\",\"itemValue\":\"6000\"},{\"itemName\":\"avg\",\"itemValue\":\"3466.667\"}]}"));
        assertTrue(json, json.contains("{\"itemName\":\"stdDeviation\",\"itemValue\":\"11.279\"}"));
        assertTrue(json, json.contains("{\"itemName\":\"最高院指导案例\",\"itemValue\":1}"));
    }

    @Test
    public void typesPickTheirEntriesAndCases() throws Exception {
        // For "离婚纠纷", only the "程序性信息" group remains.
        Map<String, Set<Object>> divorce = new StatsAlg().FieldStats(client, all(), "离婚纠纷");
        assertEquals("[程序性信息]", divorce.keySet().toString());
        String json = JSON.toJSONString(divorce);
        assertEquals("{\"程序性信息\":[{\"itemName\":\"案例级别\",\"itemValue\":[{\"itemName\":\"院级精品\",\"itemValue\":1},"
                + "{\"itemName\":\"省级优秀\",\"itemValue\":1},{\"itemName\":\"最高院指导案例\",\"itemValue\":1}]}]}", json);

        json = JSON.toJSONString(new StatsAlg().FieldStats(client, all(), "ALL"));
        // Over "ALL", "院级精品" counts 4, against 1 for "离婚纠纷".
        assertTrue(json, json.contains("{\"itemName\":\"院级精品\",\"itemValue\":4}"));
        assertTrue(json.contains("量刑信息"));
        // The "盗窃罪" statistics contain no "案例级别" item.
        assertFalse(JSON.toJSONString(new StatsAlg().FieldStats(client, all(), "盗窃罪")).contains("案例级别"));
    }
}
