/*
 * Fills the MySQL table of typical cases with three rows, one of whose content is not JSON, then
 * drops fd_lawcase and runs testmysql's main. It checks the success message, the number of 经典案例
 * documents, and that a field from the row content can be searched.
 */
package com.jaltelio.SimLawCase.Recommender.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltelio.SimLawCase.Recommender.EsFixtures;
import com.jaltelio.SimLawCase.Recommender.MysqlFixtures;

import org.elasticsearch.index.query.QueryBuilders;
import org.junit.Test;

public class testmysqlTest {

    @Test
    public void typicalCasesGoFromMysqlIntoTheClassicCaseType() throws Exception {
        MysqlFixtures.prepare(new String[]{"tb_zgy_dianxinganli2"},
                "INSERT INTO tb_zgy_dianxinganli2 (ay, content) VALUES "
                        + "('盗窃罪', '{\"meta_案号\":\"指导案例1号\",\"meta_级别\":\"最高院指导案例\"}'), "
                        + "('诈骗罪', '{\"meta_案号\":\"公报案例2号\",\"meta_级别\":\"公报案例\"}'), "
                        + "('诈骗罪', 'not json')");
        EsFixtures.drop("fd_lawcase");
        String printed = EsFixtures.printed(() -> testmysql.main(new String[0]));
        assertTrue(printed, printed.contains("\t全部插入成功"));
        // Three rows go in and two documents come out; one of them carries meta_级别 最高院指导案例,
        // matched as a whole term.
        assertEquals(2, EsFixtures.count("fd_lawcase", "经典案例"));
        assertEquals(1, EsFixtures.client().prepareSearch("fd_lawcase")
                .setQuery(QueryBuilders.termQuery("meta_级别", "最高院指导案例")).get().getHits().getTotalHits());
    }
}
