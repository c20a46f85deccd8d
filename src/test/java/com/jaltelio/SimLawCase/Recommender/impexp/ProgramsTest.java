/*
 * Runs the impexp programs through main with no arguments, capturing what they print with
 * EsFixtures.printed and checking that text or the documents left in Elasticsearch. Most tests
 * first load or drop an index and bulk-index their own documents with refresh, so those documents
 * are searchable at once; batchProcess also gets MySQL rows. A few tests then call a program's
 * public helper, AfterCatchAlg or getMan, directly with hand-made input. One static client serves
 * the tests that index or search directly.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltelio.SimLawCase.Recommender.EsFixtures;
import com.jaltelio.SimLawCase.Recommender.MysqlFixtures;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.client.Client;
import org.elasticsearch.search.SearchHit;
import org.junit.Test;

/**
 * The programs of impexp/, run from their main.
 */
public class ProgramsTest {

    private static final Client client = EsFixtures.client();

    private static final String[] NONE = new String[0];

    @Test
    public void batchProcessLoadsJsonRowsByTheirCause() throws Exception {
        EsFixtures.load(SimCaseConfig.IndexName);
        MysqlFixtures.prepare(new String[]{"tb_cube_jsoncontent_copy"},
                "INSERT INTO tb_cube_jsoncontent_copy (id, ay, content) VALUES "
                        + "('1', '抢劫罪', '{\"meta_案号\":\"抢字1号\"}'), ('2', '抢劫罪', '{\"meta_案号\":\"抢字2号\"}'), "
                        + "('3', '盗窃罪', '{\"meta_案号\":\"盗字3号\"}'), ('4', '盗窃罪', 'not json')");
        String printed = EsFixtures.printed(() -> batchProcess.main(NONE));
        assertTrue(printed, printed.contains("load succeed!"));
        assertEquals(2, EsFixtures.count(SimCaseConfig.IndexName, "抢劫罪"));
        // The 盗窃罪 count includes documents already in the loaded fixture index, not only rows from
        // the table.
        assertEquals(4, EsFixtures.count(SimCaseConfig.IndexName, "盗窃罪"));
    }

    @Test
    public void deleteFromEsByIdRemovesTheListedCases() throws Exception {
        EsFixtures.drop("es_fdlawcase20170401");
        BulkRequestBuilder bulk = client.prepareBulk().setRefresh(true);
        // The program removes the two long ids; "1" is the control that must remain.
        for (String id : new String[]{"793987338219814912", "793987336546287616", "1"}) {
            bulk.add(client.prepareIndex("es_fdlawcase20170401", "经典案例", id).setSource("meta_案号", id));
        }
        bulk.get();
        DeleteFromEsById.main(NONE);
        // Refresh so the deletions show in the search below.
        EsFixtures.refresh("es_fdlawcase20170401");
        SearchHit[] left = client.prepareSearch("es_fdlawcase20170401").get().getHits().getHits();
        assertEquals(1, left.length);
        assertEquals("1", left[0].getId());
    }

    @Test
    public void scrollCopiesSearchTypesAsSuggestRecords() throws Exception {
        EsFixtures.drop("es_fdsearchtype");
        EsFixtures.drop("mycontext");
        BulkRequestBuilder bulk = client.prepareBulk().setRefresh(true);
        // Each record is searchtype, searchcontent and searchweight, the weight parsed to a long.
        String[][] records = {{"法院", "合肥市蜀山区人民法院", "5"}, {"案由", "盗窃罪", "9"}, {"法条", "《刑法》第二百六十四条", "3"}};
        for (String[] record : records) {
            Map<String, Object> source = new HashMap<String, Object>();
            source.put("searchtype", record[0]);
            source.put("searchcontent", record[1]);
            source.put("searchweight", Long.parseLong(record[2]));
            bulk.add(client.prepareIndex("es_fdsearchtype", "searchtype").setSource(source));
        }
        bulk.get();
        String printed = EsFixtures.printed(() -> scroll.main(NONE));
        // The program reports the total hit count and how many it fetched, 3 of 3 here.
        assertTrue(printed, printed.contains("总量3 已经查到3"));
        assertEquals(3, EsFixtures.count("mycontext", "linksearch"));
        Map<String, Object> copy = client.prepareSearch("mycontext").setQuery(
                org.elasticsearch.index.query.QueryBuilders.termQuery("searchtype", "案由")).get().getHits().getAt(0).getSource();
        // The weight was indexed as a long but equals the int 9, because the source map read back
        // holds it as an Integer.
        assertEquals(9, copy.get("searchweight"));
        // The copy gains a suggest field: the search content as input, and an output string
        // joining the record's type and content.
        assertEquals("{output=[sugtype=案由,sugcontent=盗窃罪], input=盗窃罪}", copy.get("searchcontent_suggest").toString());

        // records the suggest index rejects are reported
        EsFixtures.drop("mycontext");
        // Mapping searchtype as long beforehand makes the copied records fail, since their
        // searchtype values are text, so the program prints the bulk failure.
        client.admin().indices().prepareCreate("mycontext").addMapping("linksearch", "searchtype", "type=long").get();
        printed = EsFixtures.printed(() -> scroll.main(NONE));
        assertTrue(printed, printed.contains("failure in bulk execution"));
    }

    @Test
    public void deleteTypeRunsItsSpanQueryOnTheCaseIndex() throws Exception {
        EsFixtures.load(SimCaseConfig.IndexName);
        // court names are indexed whole, so the two-term span finds no court and nothing is printed
        assertEquals("", EsFixtures.printed(() -> DeleteType.main(NONE)));
    }

    @Test
    public void multiPrintsTheMotorVehicleCase() throws Exception {
        EsFixtures.load(SimCaseConfig.IndexName);
        String printed = EsFixtures.printed(() -> multi.main(NONE));
        assertTrue(printed, printed.contains("1\t1\t被告人盗窃他人机动车，数额巨大。\n1\t1\t"));
        assertTrue(printed, printed.contains("\t\n\r被告人盗窃他人<em>机动车</em>，数额巨大。\n"));
    }

    @Test
    public void signifcantPrintsTheFineOfMostCases() throws Exception {
        // Dropping instead of loading leaves only the five cases below: three fined 3000, one 800
        // and one 5000.
        EsFixtures.drop(SimCaseConfig.IndexName);
        BulkRequestBuilder bulk = client.prepareBulk().setRefresh(true);
        for (int fine : new int[]{3000, 3000, 3000, 800, 5000}) {
            bulk.add(client.prepareIndex(SimCaseConfig.IndexName, "盗窃罪").setSource(
                    "{\"meta_人物信息\":[{\"judgeList\":[{\"judgmentType\":\"有期徒刑\",\"fine\":" + fine + "}]}]}"));
        }
        bulk.get();
        // 3 of the 5 cases, against a background that also holds the nested person and judgment documents
        assertEquals("key=3000,docCount2=3\n", EsFixtures.printed(() -> signifcant.main(NONE)));
    }

    @Test
    public void testfyCountsCasesByCourt() throws Exception {
        EsFixtures.load(SimCaseConfig.IndexName);
        // Eight cases in total, matching the per-court counts 1+2+3+1+1.
        assertEquals("filters:8\n阜阳市中级人民法院:1\n绵阳市涪城区人民法院:2\n成都市锦江区人民法院:3\n成都市武侯区人民法院:1\n合肥市蜀山区人民法院:1\n",
                EsFixtures.printed(() -> testfy.main(NONE)));
    }

    @Test
    public void testnestAggBuildsTheRegionTreeOfSichuan() throws Exception {
        EsFixtures.load(SimCaseConfig.IndexName);
        String printed = EsFixtures.printed(() -> testnestAgg.main(NONE));
        // Counts roll up: 成都市 4 is 锦江区 3 plus 武侯区 1, and 四川省 6 is 成都市 4 plus 绵阳市 2.
        assertTrue(printed, printed.startsWith("四川省\t6\n成都市\t4\n锦江区\t3\n武侯区\t1\n绵阳市\t2\n涪城区\t2\n"));
        // Whitespace is removed so the check does not depend on how the JSON tree is indented.
        assertTrue(printed, printed.replaceAll("\\s", "").contains("\"区域层级\":{\"child\":[{\"child\":[{\"child\":[{\"itemCount\":3,\"itemName\":\"锦江区\"}"));

        // eleven more cities: every one is in the tree
        BulkRequestBuilder bulk = client.prepareBulk().setRefresh(true);
        // With the fixture's two cities this makes thirteen Sichuan cities, each with one district
        // and one case, more than the ten buckets a terms aggregation returns by default.
        for (int city = 1; city <= 11; city++) {
            bulk.add(client.prepareIndex(SimCaseConfig.IndexName, "盗窃罪").setSource("meta_法院_省", "四川省", "meta_法院_市", "市" + city, "meta_法院_区县", "区" + city));
        }
        bulk.get();
        printed = EsFixtures.printed(() -> testnestAgg.main(NONE));
        for (int city = 1; city <= 11; city++) {
            assertTrue(printed, printed.contains("\n市" + city + "\t1\n区" + city + "\t1\n"));
        }
    }

    @Test
    public void textPpo1ListsIndictmentNumbersOfConfessingSuspects() throws Exception {
        EsFixtures.load(SimCaseConfig.PPOIndexName);
        String printed = EsFixtures.printed(() -> Text_ppo1.main(NONE));
        // The two indictment numbers may print in either order, followed by a line with 2.
        assertTrue(printed, printed.equals("皖检诉〔2016〕11号皖检诉〔2017〕5号\n2\n") || printed.equals("皖检诉〔2017〕5号皖检诉〔2016〕11号\n2\n"));
    }

    @Test
    public void textPpoCountsSuspectsAndCasesOfItsArrestFilters() throws Exception {
        EsFixtures.load(SimCaseConfig.PPOIndexName);
        assertEquals("[[itemName=嫌疑人数量,itemValue=1], [itemName=案件数,itemValue=1]]", EsFixtures.printed(() -> text_ppo.main(NONE)));

        // AfterCatchAlg takes a person filter, here 建议批准逮捕 being true, and returns the same two
        // counts for each sentence category it keys, such as 拘役, 无罪 and 附加刑.
        Map<String, Object> after = new text_ppo().AfterCatchAlg(
                EsFixtures.personFilter(QueryType.Term, "meta_人物信息.peopleAttrMap.info_建议批准逮捕", true));
        assertEquals("[[itemName=嫌疑人数量,itemValue=1], [itemName=案件数,itemValue=1]]", after.get("拘役").toString());
        assertEquals("[[itemName=嫌疑人数量,itemValue=0], [itemName=案件数,itemValue=0]]", after.get("无罪").toString());
        assertEquals("[[itemName=嫌疑人数量,itemValue=1], [itemName=案件数,itemValue=1]]", after.get("附加刑").toString());
    }

    @Test
    public void wwTest1ListsTheBurglarsOfTheSentencingIndex() throws Exception {
        EsFixtures.load(SimCaseConfig.LXIndexName);
        String printed = EsFixtures.printed(() -> ww_test1.main(NONE));
        // The output starts with 2 and lists four suspects; 刘某 and 周某 also appear in printed
        // source maps.
        assertTrue(printed, printed.startsWith("2\n"));
        for (String name : new String[]{"王某", "刘某", "陈某", "周某"}) {
            assertTrue(printed, printed.contains("嫌疑人姓名：  " + name + "\n"));
        }
        assertTrue(printed, printed.contains("meta_嫌疑人姓名=刘某") && printed.contains("meta_嫌疑人姓名=周某"));

        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("info_年龄", 30);
        attributes.put("info_风险", Arrays.asList("有逃跑可能", "有再犯可能"));
        List<Map<String, Object>> person = Arrays.asList(attributes);
        // One person aged 30 with two risks meets 大于18, 小于40 and the full risk list, giving 1.
        // 小于18 gives 0, and so does a risk condition naming only one of the two risks, so partial
        // overlap is not a match.
        assertEquals(1, ww_test1.getMan(person, Arrays.asList("情节: 年龄: [大于18)", "情节: 年龄: [小于40)", "情节: 风险: [有逃跑可能, 有再犯可能]")));
        assertEquals(0, ww_test1.getMan(person, Arrays.asList("情节: 年龄: [小于18)")));
        assertEquals(0, ww_test1.getMan(person, Arrays.asList("情节: 风险: [有逃跑可能]")));
    }

    @Test
    public void queryBuildingProgramsRunToTheirEnd() throws Exception {
        // Whitespace is stripped so the query JSON is checked regardless of formatting: a common
        // query on the province and a random score seeded with 10.
        String printed = EsFixtures.printed(() -> filterscorer.main(NONE)).replaceAll("\\s", "");
        assertTrue(printed, printed.contains("\"common\":{\"meta_法院_省\":{\"query\":\"安徽省\""));
        assertTrue(printed, printed.contains("\"random_score\":{\"seed\":10}"));
        // group prints its three ids twice as lists, the count 3, one tab-separated test line per
        // id, then the ids joined by commas.
        assertEquals("[110, 111, 112]\n[110, 111, 112]\n3\ntest\t110\ntest\t111\ntest\t112\n110, 111, 112\n", EsFixtures.printed(() -> group.main(NONE)));
        // The last three only need their main to finish with nothing printed.
        assertEquals("", EsFixtures.printed(() -> hits.main(NONE)));
        assertEquals("", EsFixtures.printed(() -> moveavg.main(NONE)));
        assertEquals("", EsFixtures.printed(() -> ClusterMgr.main(NONE)));
    }
}
