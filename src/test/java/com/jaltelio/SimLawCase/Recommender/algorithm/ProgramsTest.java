/*
 * Runs the main methods of LawSimAlg, NestedSearch and MysqlMetaInfo with empty arguments and
 * checks what each prints, as captured by EsFixtures.printed. The Elasticsearch runs load the case
 * index first. The MySQL run first fills two tables in which each row names its parent row.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltelio.SimLawCase.Recommender.EsFixtures;
import com.jaltelio.SimLawCase.Recommender.MysqlFixtures;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;

import org.junit.Test;

/**
 * The programs of algorithm/, run from their main.
 */
public class ProgramsTest {

    @Test
    public void lawSimAlgPrintsTheSectionQueryAndRegionStatistics() throws Exception {
        EsFixtures.load(SimCaseConfig.IndexName);
        // All whitespace is stripped from the output, so the JSON fragments match however it is
        // indented.
        String printed = EsFixtures.printed(() -> LawSimAlg.main(new String[0])).replaceAll("\\s", "");
        assertTrue(printed, printed.contains("\"section_落款\":{\"query\":\"离婚\",\"type\":\"boolean\",\"boost\":17.0}"));
        assertTrue(printed, printed.contains("{\"child\":[{\"itemCount\":2,\"itemName\":\"锦江区\"}],\"itemCount\":2,\"itemName\":\"成都市\"}"));
        assertTrue(printed, printed.contains("本次查询统计总共消耗时间为："));
    }

    @Test
    public void nestedSearchFindsTheFraudCaseAndItsFinePercentiles() throws Exception {
        EsFixtures.load(SimCaseConfig.IndexName);
        String printed = EsFixtures.printed(() -> NestedSearch.main(new String[0]));
        assertTrue(printed, printed.contains("totalcount：1\n{\"caseId\":\"F1\""));
        // These fragments depend on exact newlines and tabs, such as the tab-separated row of 25.0
        // and 5000.0.
        assertTrue(printed, printed.contains("agg count:2\n有期徒刑\t1\n25.0\t5000.0\n"));
        assertTrue(printed, printed.contains("罚金\t1\n25.0\t20000.0\n"));
    }

    @Test
    public void mysqlMetaInfoMapsNamesToParentNames() throws Exception {
        // Each table has a root row with a NULL parent. The output maps each name to its parent's
        // name.
        MysqlFixtures.prepare(new String[]{"tb_dim_ay_2016", "tb_dim_fy"},
                "INSERT INTO tb_dim_ay_2016 VALUES ('1', NULL, '刑事案由'), ('12', '1', '侵犯财产罪'), ('1201', '12', '盗窃罪')",
                "INSERT INTO tb_dim_fy VALUES ('A', NULL, '安徽省高级人民法院'), ('A1', 'A', '阜阳市中级人民法院')");
        String printed = EsFixtures.printed(() -> MysqlMetaInfo.main(new String[0]));
        assertTrue(printed, printed.contains("\t\"盗窃罪\":\"侵犯财产罪\""));
        assertTrue(printed, printed.contains("\t\"侵犯财产罪\":\"刑事案由\""));
        assertTrue(printed, printed.contains("{\n\t\"阜阳市中级人民法院\":\"安徽省高级人民法院\"\n}"));
        // Splitting on the quoted "刑事案由" yields two parts only when it occurs once, as the parent
        // of "侵犯财产罪". So the root with a NULL parent is not printed as a key.
        assertEquals(2, printed.split("\"刑事案由\"").length);
    }
}
