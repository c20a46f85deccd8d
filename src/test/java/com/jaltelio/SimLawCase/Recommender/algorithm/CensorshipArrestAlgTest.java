/*
 * Tests CensorshipArrestAlg against the PPO fixture index: the arrest coefficient with its
 * decision, reasons and risk notes, the accessory-penalty count, the null result when no review
 * case matches, and deepCopyMap. Some tests index an extra document with refresh and delete it in
 * a finally block, so later tests, in whatever order JUnit runs them, see only the fixture
 * documents.
 */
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

    /**
     * Nested field holding a suspect's risk note; riskOf turns one value of it into a single
     * nested Term filter.
     */
    private static final String RISK = "meta_人物信息.peopleAttrMap.info_风险提示";

    private static Map<String, FilterBDU> riskOf(String risk) {
        return EsFixtures.personFilter(QueryType.Term, RISK, risk);
    }

    @Test
    public void arrestCoefficientWithReasonsAndRisks() {
        Map<String, Object> arrest = new CensorshipArrestAlg().getArrestRatio(riskOf("有串供可能"));
        // assertEquals on objects compares with equals, so the coefficient must be a Float: a
        // Double 100.0 would not match.
        assertEquals(100.0f, arrest.get("逮捕系数"));
        assertEquals("逮捕", arrest.get("是否逮捕"));
        // Reason and risk lists print as StatRetBDU strings, so the order of the items is part of
        // the expectation.
        assertEquals("[[itemName=可能判处徒刑以上刑罚,itemValue=1], [itemName=社会危险性较小,itemValue=1]]", arrest.get("理由").toString());
        assertEquals("[]", arrest.get("风险提示").toString());

        Map<String, Object> noArrest = new CensorshipArrestAlg().getArrestRatio(new HashMap<String, FilterBDU>());
        // of the 4 suspects reviewed, P6's one, whose non-arrest an appeal revoked, counts: 1 / 4
        assertEquals(25.0f, noArrest.get("逮捕系数"));
        assertEquals("不逮捕", noArrest.get("是否逮捕"));
        // reasons only from review cases (not 复议, 复核 or 申诉); risks only of cases with an arrested suspect
        String reasons = "[[itemName=可能判处徒刑以上刑罚,itemValue=1], [itemName=社会危险性较小,itemValue=1]]";
        assertEquals(reasons, noArrest.get("理由").toString());
        assertEquals("[[itemName=不捕后复议变更,itemValue=1], [itemName=可能判处拘役,itemValue=1], [itemName=捕后不起诉,itemValue=1], "
                + "[itemName=有串供可能,itemValue=1], [itemName=未成年人,itemValue=1]]", noArrest.get("风险提示").toString());

        // a suspect not arrested and later sentenced to imprisonment gives no reason for not arresting
        EsFixtures.client().prepareIndex(SimCaseConfig.PPOIndexName, "盗窃罪", "P7").setRefresh(true).setSource("{\"审查逮捕意见书\":true,"
                + "\"meta_人物信息\":[{\"peopleAttrMap\":{\"info_建议不批准逮捕\":true,\"info_有期徒刑以上刑\":true,\"info_理由\":\"犯罪情节较轻\"}}]}").get();
        try {
            assertEquals(reasons, new CensorshipArrestAlg().getArrestRatio(new HashMap<String, FilterBDU>()).get("理由").toString());
        } finally {
            EsFixtures.client().prepareDelete(SimCaseConfig.PPOIndexName, "盗窃罪", "P7").setRefresh(true).get();
        }

        // three more arrested suspects like the one of the non-prosecution case P3: arrest, without P3's reason
        String suspect = "{\"peopleAttrMap\":{\"info_建议批准逮捕\":true,\"info_理由\":\"有证据证明有犯罪事实\",\"info_风险提示\":\"捕后不起诉\"}}";
        // One P8 document carries three identical suspect entries.
        EsFixtures.client().prepareIndex(SimCaseConfig.PPOIndexName, "盗窃罪", "P8").setRefresh(true)
                .setSource("{\"meta_人物信息\":[" + suspect + "," + suspect + "," + suspect + "]}").get();
        try {
            Map<String, Object> afterNonProsecution = new CensorshipArrestAlg().getArrestRatio(riskOf("捕后不起诉"));
            assertEquals("逮捕", afterNonProsecution.get("是否逮捕"));
            assertEquals("[[itemName=有证据证明有犯罪事实,itemValue=1]]", afterNonProsecution.get("理由").toString());
        } finally {
            EsFixtures.client().prepareDelete(SimCaseConfig.PPOIndexName, "盗窃罪", "P8").setRefresh(true).get();
        }
    }

    @Test
    public void accessoryPenaltyCountsOnlyThePersonsGivenOne() {
        // with P2's suspect, two persons are given an accessory penalty and one is not
        String persons = "{\"peopleAttrMap\":{\"info_独立适用附加刑\":true}},{\"peopleAttrMap\":{\"info_独立适用附加刑\":false}}";
        // P9 is a judgment document whose two persons differ only in the accessory-penalty flag.
        EsFixtures.client().prepareIndex(SimCaseConfig.PPOIndexName, "盗窃罪", "P9").setRefresh(true)
                .setSource("{\"判决书\":true,\"meta_人物信息\":[" + persons + "]}").get();
        try {
            // The case count of 2 is P2's case and P9, so P9 counts as one case through its single
            // flagged person.
            assertEquals("[[itemName=嫌疑人数量,itemValue=2], [itemName=案件数,itemValue=2]]",
                    new CensorshipArrestAlg().AfterCatchAlg(new HashMap<String, FilterBDU>()).get("附加刑").toString());
        } finally {
            EsFixtures.client().prepareDelete(SimCaseConfig.PPOIndexName, "盗窃罪", "P9").setRefresh(true).get();
        }
    }

    @Test
    public void noCoefficientWithoutAnArrestReviewCase() {
        // A risk value that selects no arrest review case yields null instead of a map.
        assertNull(new CensorshipArrestAlg().getArrestRatio(riskOf("无")));
    }

    @Test
    public void deepCopyMapCopiesEachFilter() {
        Map<String, FilterBDU> input = riskOf("无");
        Map<String, FilterBDU> copy = new CensorshipArrestAlg().deepCopyMap(input);
        assertNotSame(input.get(RISK), copy.get(RISK));
        // Changing the copy's value must leave the input's filter untouched, which shows the
        // FilterBDU objects are not shared.
        copy.get(RISK).setInfo_point_val("有串供可能");
        assertEquals("无", input.get(RISK).getInfo_point_val());
        // The nested flag set by personFilter survives the copy.
        assertEquals(true, copy.get(RISK).getIsnestedfield());
    }
}
