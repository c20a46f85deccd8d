/*
 * Tests the statistics LXStatsAlg computes over the cases loaded into the LX and PPO fixture
 * indexes, by serializing each result with fastjson and matching JSON fragments or the whole text.
 * The indexes are loaded once before any test runs, so every test reads the same documents. all()
 * supplies an unfiltered bool query, and the person filters from EsFixtures narrow the counts to
 * persons with one attribute. A trailing type name such as "故意伤害罪" narrows the counts further, as
 * its smaller figures show.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.jaltelio.SimLawCase.Recommender.EsFixtures;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;
import com.jaltelio.SimLawCase.Recommender.impexp.text_ppo;

import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class LXStatsAlgTest {

    private static final Client client = EsFixtures.client();

    @BeforeClass
    public static void loadCases() throws Exception {
        EsFixtures.load(SimCaseConfig.LXIndexName);
        EsFixtures.load(SimCaseConfig.PPOIndexName);
    }

    /**
     * Builds the query from an empty filter map, which the tests use as the unfiltered baseline.
     */
    private static QueryBuilder all() {
        return CustomQueryBuilder.boolQuery(new HashMap<String, FilterBDU>());
    }

    @Test
    public void sentencingRecommendationOfTheMostFrequentPenalty() throws Exception {
        // The whole JSON is passed as the assertion message, so a missing fragment shows the full
        // output. Under "有期徒刑" the figures are 4 for "被告人" and 3 for "类案数", while "类案" has 5 and
        // 3.
        String json = JSON.toJSONString(new LXStatsAlg().lxFieldStats(client, all()));
        assertTrue(json, json.contains("\"判罚类型\":{\"有期徒刑\":[{\"itemName\":\"被告人\",\"itemValue\":4},{\"itemName\":\"类案数\",\"itemValue\":3}],"
                + "\"类案\":[{\"itemName\":\"被告人\",\"itemValue\":5},{\"itemName\":\"类案数\",\"itemValue\":3}]}"));
        // This recommended range holds the numbers 2400 and 3500, but the term range below holds
        // the strings "12" and "17". The fragments must keep each JSON type exactly as it is.
        assertTrue(json, json.contains("{\"itemName\":\"推荐范围\",\"itemValue\":[{\"itemName\":\"min\",\"itemValue\":2400},{\"itemName\":\"max\",\"itemValue\":3500}]}"));
        assertTrue(json, json.contains("{\"itemName\":\"被告人(无罚金)\",\"itemValue\":1},{\"itemName\":\"案件(无罚金)\",\"itemValue\":1},"
                + "{\"itemName\":\"被告人(有罚金)\",\"itemValue\":3},{\"itemName\":\"案件(有罚金)\",\"itemValue\":2}"));
        // The four term values "8", "14", "20" and "36" each count 1, and the recommended term
        // range is "12" to "17".
        assertTrue(json, json.contains("{\"itemName\":\"判刑时间\",\"itemValue\":[{\"itemName\":\"8\",\"itemValue\":1},{\"itemName\":\"14\",\"itemValue\":1},"
                + "{\"itemName\":\"20\",\"itemValue\":1},{\"itemName\":\"36\",\"itemValue\":1}]},{\"itemName\":\"推荐范围\",\"itemValue\":[{\"itemName\":\"min\",\"itemValue\":\"12\"},{\"itemName\":\"max\",\"itemValue\":\"17\"}]}"));
        assertTrue(json, json.contains("{\"itemName\":\"被告人(有缓刑)\",\"itemValue\":1}"));

        // The type "故意伤害罪" narrows "类案" to 1 person in 1 case.
        json = JSON.toJSONString(new LXStatsAlg().lxFieldStats(client, all(), "故意伤害罪"));
        assertTrue(json, json.contains("\"类案\":[{\"itemName\":\"被告人\",\"itemValue\":1},{\"itemName\":\"类案数\",\"itemValue\":1}]"));
    }

    @Test
    public void freeSentenceTermsByPenaltyType() throws Exception {
        // Term bands are grouped under each penalty type. The labels use full-width brackets, as
        // in "4（含）-6个月", so the fragments must match them character for character.
        String json = JSON.toJSONString(new LXStatsAlg().lxFreeSentenceStats(client, all()));
        assertTrue(json, json.contains("\"拘役\":{\"child\":[{\"itemName\":\"4（含）-6个月\",\"itemValue\":1}],\"itemCount\":1,\"itemName\":\"拘役\"}"));
        assertTrue(json, json.contains("{\"itemName\":\"36（含）-48个月\",\"itemValue\":1}],\"itemCount\":4,\"itemName\":\"有期徒刑\"}"));

        // Keeps only persons whose "info_入户盗窃" term is true. With the "盗窃罪" type, the whole output
        // is compared, so any extra key or band fails the test.
        Map<String, FilterBDU> filters = EsFixtures.personFilter(QueryType.Term, "meta_人物信息.peopleAttrMap.info_入户盗窃", true);
        json = JSON.toJSONString(new LXStatsAlg().lxFreeSentenceStats(client, CustomQueryBuilder.boolQuery(filters), "盗窃罪"));
        // In each group, itemCount equals the sum of its bands: "有期徒刑" has 1 + 1 = 2 and "拘役" has
        // 1.
        assertEquals("{\"自由刑刑期分类型\":{\"有期徒刑\":{\"child\":[{\"itemName\":\"8（含）-10个月\",\"itemValue\":1},{\"itemName\":\"18（含）-24个月\",\"itemValue\":1}],"
                + "\"itemCount\":2,\"itemName\":\"有期徒刑\"},\"拘役\":{\"child\":[{\"itemName\":\"4（含）-6个月\",\"itemValue\":1}],\"itemCount\":1,\"itemName\":\"拘役\"}}}", json);
    }

    @Test
    public void lawArticlesByCaseCount() throws Exception {
        // Articles come with the highest case count first. The two articles tied at 1 are expected
        // in the order shown, and assertEquals fails if that order changes.
        assertEquals("{\"法律条款\":[{\"itemName\":\"《刑法》第二百六十四条\",\"itemValue\":2},{\"itemName\":\"《刑法》第二百三十四条\",\"itemValue\":1},"
                + "{\"itemName\":\"《刑法》第六十七条\",\"itemValue\":1}]}", JSON.toJSONString(new LXStatsAlg().lxlawItemStats(client, all())));
        assertEquals("{\"法律条款\":[{\"itemName\":\"《刑法》第二百三十四条\",\"itemValue\":1}]}",
                JSON.toJSONString(new LXStatsAlg().lxlawItemStats(client, all(), "故意伤害罪")));

        // lxlawItemStats_ppo takes only the filters, without a client. For the arrest filter it
        // counts 4 and 1.
        Map<String, FilterBDU> arrest = EsFixtures.personFilter(QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true);
        assertEquals("{\"法律条款\":[{\"itemName\":\"《刑法》第二百六十四条\",\"itemValue\":4},{\"itemName\":\"《刑法》第六十七条\",\"itemValue\":1}]}",
                JSON.toJSONString(new LXStatsAlg().lxlawItemStats_ppo(arrest)));
        // A type with no matching articles still yields the "法律条款" key, with an empty list.
        assertEquals("{\"法律条款\":[]}", JSON.toJSONString(new LXStatsAlg().lxlawItemStats_ppo(arrest, "故意伤害罪")));
        // text_ppo.laws on the same filter gives a different list, which includes "第七十二条".
        assertEquals("{\"法律条款\":[{\"itemName\":\"《刑法》第二百六十四条\",\"itemValue\":2},{\"itemName\":\"《刑法》第七十二条\",\"itemValue\":1}]}",
                JSON.toJSONString(new text_ppo().laws(arrest)));
    }
}
