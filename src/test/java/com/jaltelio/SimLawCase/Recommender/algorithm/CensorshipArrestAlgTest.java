package com.jaltelio.SimLawCase.Recommender.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.jaltelio.SimLawCase.Recommender.EsFixtures;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class CensorshipArrestAlgTest {

    @BeforeClass
    public static void loadCases() throws Exception {
        EsFixtures.load(SimCaseConfig.PPOIndexName);
    }

    private static final String RISK = "meta_人物信息.peopleAttrMap.info_风险提示";

    private static Map<String, FilterBDU> riskOf(String risk) {
        return EsFixtures.personFilter(QueryType.Term, RISK, risk);
    }

    @Test
    public void arrestCoefficientWithReasonsAndRisks() {
        Map<String, Object> arrest = new CensorshipArrestAlg().getArrestRatio(riskOf("有串供可能"));
        assertEquals(100.0f, arrest.get("逮捕系数"));
        assertEquals("逮捕", arrest.get("是否逮捕"));
        assertEquals("[[itemName=可能判处徒刑以上刑罚,itemValue=1], [itemName=社会危险性较小,itemValue=1]]", arrest.get("理由").toString());
        assertEquals("[]", arrest.get("风险提示").toString());

        Map<String, Object> noArrest = new CensorshipArrestAlg().getArrestRatio(new HashMap<String, FilterBDU>());
        assertEquals(0.0f, noArrest.get("逮捕系数"));
        assertEquals("不逮捕", noArrest.get("是否逮捕"));
        assertEquals("[[itemName=社会危险性较小,itemValue=2], [itemName=可能判处徒刑以上刑罚,itemValue=1], [itemName=复议后认为有逮捕必要,itemValue=1]]",
                noArrest.get("理由").toString());
        assertEquals(7, ((java.util.Set<?>) noArrest.get("风险提示")).size());
    }

    @Test
    public void noCoefficientWithoutAnArrestReviewCase() {
        assertNull(new CensorshipArrestAlg().getArrestRatio(riskOf("无")));
    }

    @Test
    public void deepCopyMapCopiesEachFilter() {
        Map<String, FilterBDU> input = riskOf("无");
        Map<String, FilterBDU> copy = new CensorshipArrestAlg().deepCopyMap(input);
        assertNotSame(input.get(RISK), copy.get(RISK));
        copy.get(RISK).setInfo_point_val("有串供可能");
        assertEquals("无", input.get(RISK).getInfo_point_val());
        assertEquals(true, copy.get(RISK).getIsnestedfield());
    }
}
