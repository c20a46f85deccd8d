/*
 * Checks the person and case counts of ArrestSimilarAlg against the PPO fixture index, which is
 * loaded once for the class. Each statistic is a list of StatRetBDU, rendered by counts into a
 * short string so one assertion covers a whole list.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import static org.junit.Assert.assertEquals;

import com.jaltelio.SimLawCase.Recommender.EsFixtures;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;
import com.jaltelio.SimLawCase.Recommender.domain.RangeBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatRetBDU;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class ArrestSimilarAlgTest {

    @BeforeClass
    public static void loadCases() throws Exception {
        EsFixtures.load(SimCaseConfig.PPOIndexName);
    }

    /** "persons/cases" of each result list */
    @SuppressWarnings("unchecked")
    static String counts(Object result) {
        // Values are joined by a slash and a space follows each 案件数 item, so pairs stay apart:
        // items 7, 6, 3, 3 with the second and fourth named 案件数 give 7/6 3/3 once the trailing
        // space is trimmed.
        StringBuilder text = new StringBuilder();
        for (StatRetBDU bdu : (List<StatRetBDU>) result) {
            text.append(text.length() == 0 || text.toString().endsWith(" ") ? "" : "/").append(bdu.getItemValue());
            if ("案件数".equals(bdu.getItemName())) {
                text.append(" ");
            }
        }
        return text.toString().trim();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void arrestRecommendationCountsPersonsAndCases() {
        // An empty filter map asks for the statistics over the whole index.
        Map<String, Object> result = new ArrestSimilarAlg().arrestAlg(new HashMap<String, FilterBDU>());
        Map<String, Object> arrest = (Map<String, Object>) result.get("逮捕和不逮捕统计");
        assertEquals("7/6", counts(arrest.get("历史类案")));
        assertEquals("4/4", counts(arrest.get("逮捕")));
        assertEquals("4/4", counts(arrest.get("不逮捕")));

        Map<String, Object> years = (Map<String, Object>) result.get("时间区间统计");
        // The year buckets are keyed by the first instant of each year in UTC, expected 2016 then
        // 2017.
        assertEquals("[2016-01-01T00:00:00.000Z, 2017-01-01T00:00:00.000Z]", years.keySet().toString());
        assertEquals("3/3", counts(((Map<String, Object>) years.get("2017-01-01T00:00:00.000Z")).get("逮捕")));

        Map<String, Object> after = (Map<String, Object>) result.get("捕后情况");
        assertEquals("1/1", counts(after.get("不起诉")));
        // A zero count still comes as a two-item list, rendered 0/0.
        assertEquals("0/0", counts(after.get("捕后撤案")));
        assertEquals("1/1", counts(after.get("拘役")));
        assertEquals("1/1", counts(after.get("附加刑")));
        assertEquals("0/0", counts(after.get("判处有期徒刑以下刑")));

        Map<String, Object> noArrest = (Map<String, Object>) result.get("不捕后情况");
        assertEquals("1/1", counts(noArrest.get("不捕复议结果变更")));
        assertEquals("0/0", counts(noArrest.get("不捕后判处有期徒刑以上刑")));
    }

    @Test
    public void reviewsReconsiderationsAndAppealsAndWhatChanged() {
        Map<String, Object> all = new ArrestSimilarAlg().getAll(new HashMap<String, FilterBDU>());
        assertEquals("1/1", counts(all.get("不捕复议")));
        assertEquals("1/1", counts(all.get("不捕复议结果变更")));
        assertEquals("1/1", counts(all.get("不捕复核")));
        assertEquals("0/0", counts(all.get("不捕复核结果变更")));
        assertEquals("1/1", counts(all.get("不捕申诉")));
        assertEquals("1/1", counts(all.get("不捕申诉结果变更")));

        // One nested Must range filter asks for a person aged 35 or more, open at the top; the
        // RangeBDU repeats the field name.
        Map<String, FilterBDU> older = EsFixtures.personFilter(QueryType.Range, "meta_人物信息.peopleAttrMap.info_年龄",
                new RangeBDU("meta_人物信息.peopleAttrMap.info_年龄", 35, null));
        ArrestSimilarAlg alg = new ArrestSimilarAlg();
        assertEquals("1/1", counts(alg.getfuyi(older).get("不捕复议")));
        assertEquals("1/1", counts(alg.getfufe(older).get("不捕复核")));
        // getshenshu is called twice, once for each key read from its result.
        assertEquals("0/0", counts(alg.getshenshu(older).get("不捕申诉")));
        assertEquals("0/0", counts(alg.getshenshu(older).get("不捕申诉结果变更")));
    }
}
