/*
 * Exercises the two searches of LXSimSearchAlg over the fixture indices, and its static getMan
 * person check. Queries come from CustomQueryBuilder.boolQuery, results are maps with a totalcount
 * and a detailInfo list of documents, and values reads one field from each document in result
 * order so that sort order can be asserted.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import static org.junit.Assert.assertEquals;

import com.jaltelio.SimLawCase.Recommender.EsFixtures;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.FilterType;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;
import com.jaltelio.SimLawCase.Recommender.domain.SortDBU;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class LXSimSearchAlgTest {

    /**
     * The shared client from ClientHelper, fetched once when the class loads.
     */
    private static final Client client = EsFixtures.client();

    @BeforeClass
    public static void loadCases() throws Exception {
        // Both indices are rebuilt because the tests read L cases from one and P cases from the
        // other.
        EsFixtures.load(SimCaseConfig.LXIndexName);
        EsFixtures.load(SimCaseConfig.PPOIndexName);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> values(Map<String, Object> result, String field) {
        List<Object> values = new ArrayList<Object>();
        // detailInfo must be a list of maps; a missing field adds null, which keeps positions
        // aligned with the hits.
        for (Map<String, Object> doc : (List<Map<String, Object>>) result.get("detailInfo")) {
            values.add(doc.get(field));
        }
        return values;
    }

    @Test
    public void sentencingCasesSortOnPlainAndNestedFields() throws Exception {
        QueryBuilder all = CustomQueryBuilder.boolQuery(new HashMap<String, FilterBDU>());
        LXSimSearchAlg alg = new LXSimSearchAlg();
        // totalcount is a Long, hence 3L.
        assertEquals(3L, alg.GetLawSimResult(client, all, 10, 1).get("totalcount"));
        // Sorting by date ascending puts the two 盗窃罪 cases before the 故意伤害罪 case.
        assertEquals("[盗窃罪, 盗窃罪, 故意伤害罪]", values(alg.GetLawSimResult(client, all, 10, 1, new SortDBU("meta_落款日期", "asc")), "meta_案由").toString());
        // the largest fine of each case's persons: L2 6000, L1 4000, L3 0
        SortDBU byFine = new SortDBU("meta_人物信息.peopleAttrMap.fine", "desc", true);
        assertEquals("[L2, L1, L3]", values(alg.GetLawSimResult(client, all, 10, 1, byFine), "caseId").toString());
        // Passing 盗窃罪 narrows the same query and sort to that case type, which drops L3.
        assertEquals("[L2, L1]", values(alg.GetLawSimResult(client, all, 10, 1, byFine, "盗窃罪"), "caseId").toString());
        // ascending, by the smallest fine: L2 1000, L1 2000
        assertEquals("[L2, L1]", values(alg.GetLawSimResult(client, all, 10, 1,
                new SortDBU("meta_人物信息.peopleAttrMap.fine", "asc", true), "盗窃罪"), "caseId").toString());

        // A nested Term filter asks for a person whose info_入户盗窃 is false; with 盗窃罪, one case
        // qualifies.
        Map<String, FilterBDU> filters = EsFixtures.personFilter(QueryType.Term, "meta_人物信息.peopleAttrMap.info_入户盗窃", false);
        assertEquals(1L, alg.GetLawSimResult(client, CustomQueryBuilder.boolQuery(filters), 10, 1, "盗窃罪").get("totalcount"));
    }

    @Test
    public void arrestSearchNamesThePersonsMeetingTheConditions() throws Exception {
        Map<String, FilterBDU> filters = new HashMap<String, FilterBDU>();
        // A plain Term filter on the 审查逮捕意见书 flag picks the arrest review documents.
        filters.put("审查逮捕意见书", new FilterBDU(FilterType.Must, QueryType.Term, "审查逮捕意见书", true));
        QueryBuilder query = CustomQueryBuilder.boolQuery(filters);
        LXSimSearchAlg alg = new LXSimSearchAlg();
        // Conditions are strings of label, attribute and value separated by a colon and a space,
        // with a range written as [low~high).
        List<String> condition = Arrays.asList("案由: 盗窃罪", "情节: 年龄: [18~40)");

        Map<String, Object> result = alg.GetArrestLawSimResult(client, query, 10, 1, new SortDBU("meta_落款日期_审查逮捕意见书", "asc"), condition, "盗窃罪");
        assertEquals(3L, result.get("totalcount"));
        // Each hit lists the names of its suspects that pass getMan for the conditions, and the
        // middle case has none.
        assertEquals("[[张某], [], [赵某]]", values(result, "meta_嫌疑人姓名").toString());
        // Descending by the review date reverses the order, and a case without a 起诉书 number yields
        // null.
        assertEquals("[null, 皖检诉〔2017〕5号, 皖检诉〔2016〕11号]", values(alg.GetArrestLawSimResult(client, query, 10, 1,
                new SortDBU("meta_落款日期_审查逮捕意见书", "desc")), "meta_案号_起诉书").toString());
        // The shorter overloads return the same three cases.
        assertEquals(3L, alg.GetArrestLawSimResult(client, query, 10, 1).get("totalcount"));
        assertEquals(3, values(alg.GetArrestLawSimResult(client, query, 10, 1, condition, "盗窃罪"), "meta_嫌疑人姓名").size());
        // ascending, by the youngest suspect: P1 17, P3 25, P2 45
        assertEquals("[P1, P3, P2]", values(alg.GetArrestLawSimResult(client, query, 10, 1,
                new SortDBU("meta_人物信息.peopleAttrMap.info_年龄", "asc", true), condition, "盗窃罪"), "caseId").toString());
    }

    @Test
    public void getManChecksEachConditionForm() {
        Map<String, Object> person = new HashMap<String, Object>();
        person.put("info_年龄", 30);
        person.put("info_理由", "有逃跑可能");
        person.put("info_如实供述", true);
        person.put("info_判罚_类型", "拘役");
        // getMan gives 1 only when every listed 情节 entry holds for the person, as the failing
        // cases below show, and the 案由 entry does not fail the person.
        assertEquals(1, LXSimSearchAlg.getMan(person, Arrays.asList("案由: 盗窃罪", "情节: 年龄: [18~40)", "情节: 理由: 有逃跑可能")));
        // Age 30 lies outside [40~60).
        assertEquals(0, LXSimSearchAlg.getMan(person, Arrays.asList("情节: 年龄: [40~60)")));
        assertEquals(0, LXSimSearchAlg.getMan(person, Arrays.asList("情节: 年龄: [18~)")));
        assertEquals(0, LXSimSearchAlg.getMan(person, Arrays.asList("情节: 理由: 社会危险性较小")));
        // a boolean attribute passes whatever the value asked
        assertEquals(1, LXSimSearchAlg.getMan(person, Arrays.asList("情节: 如实供述: false")));
        // keys of three parts are read by their first two
        assertEquals(1, LXSimSearchAlg.getMan(person, Arrays.asList("情节: 判罚: 拘役")));
        // a range open at one end
        assertEquals(1, LXSimSearchAlg.getMan(person, Arrays.asList("情节: 年龄: [大于18)", "情节: 年龄: [小于40)")));
        assertEquals(0, LXSimSearchAlg.getMan(person, Arrays.asList("情节: 年龄: [小于18)")));
        // a list is compared whole
        person.put("info_风险", Arrays.asList("有逃跑可能", "有再犯可能"));
        assertEquals(1, LXSimSearchAlg.getMan(person, Arrays.asList("情节: 风险: [有逃跑可能, 有再犯可能]")));
        assertEquals(0, LXSimSearchAlg.getMan(person, Arrays.asList("情节: 风险: [有逃跑可能]")));
        // an attribute the person lacks is not met
        assertEquals(0, LXSimSearchAlg.getMan(person, Arrays.asList("情节: 前科: 有")));
        assertEquals(0, LXSimSearchAlg.getMan(person, Arrays.asList("情节: 前科: [1~5)")));
    }
}
