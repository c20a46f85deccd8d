/*
 * Tests SimSearchAlg's similar-case search over the case and PPO fixture indexes. Results come
 * back as a map holding "totalcount" and a "detailInfo" list of field maps. Matched words are
 * wrapped in <em>, and keyword counts appear under "meta_词频". The tests exercise paging, sorting,
 * type names, the arrest search and the scroll helpers of SimSearchAlg and LXSimSearchAlg.
 * Documents a test adds are removed in a finally block.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltelio.SimLawCase.Recommender.EsFixtures;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.FilterType;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;
import com.jaltelio.SimLawCase.Recommender.domain.SortDBU;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class SimSearchAlgTest {

    private static final Client client = EsFixtures.client();

    @BeforeClass
    public static void loadCases() throws Exception {
        EsFixtures.load(SimCaseConfig.IndexName);
        EsFixtures.load(SimCaseConfig.PPOIndexName);
    }

    /**
     * Combines two optional match filters for "离婚", on the reason and title sections.
     */
    private static QueryBuilder divorceQuery() {
        Map<String, FilterBDU> filters = new HashMap<String, FilterBDU>();
        filters.put("section_理由", new FilterBDU(FilterType.Probably, QueryType.Match, "section_理由", "离婚", "bbb", 2, true));
        filters.put("section_标题", new FilterBDU(FilterType.Probably, QueryType.Match, "section_标题", "离婚", "bbb", 6, true));
        return CustomQueryBuilder.boolQuery(filters);
    }

    /**
     * The cast is unchecked because the hits sit under "detailInfo" in a Map<String, Object>.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> detail(Map<String, Object> result) {
        return (List<Map<String, Object>>) result.get("detailInfo");
    }

    @Test
    public void similarCasesComeHighlightedWithKeywordCounts() throws Exception {
        SimSearchAlg alg = new SimSearchAlg();
        Map<String, Object> result = alg.GetLawSimResult(client, divorceQuery(), 10, 1);
        // totalcount is a Long, so it must be compared with 2L; an int 2 would not be equal.
        assertEquals(2L, result.get("totalcount"));
        Map<String, Object> first = detail(result).get(0);
        assertEquals("（2016）川0104民初1号", first.get("meta_案号"));
        // Highlighting wraps each matched word in <em> within the returned field text.
        assertEquals("原告与被告<em>离婚</em>纠纷一案", first.get("section_标题"));
        assertTrue(first.get("section_理由").toString().contains("准予<em>离婚</em>"));
        // "meta_词频" gives each keyword with its count in the hit, here "离婚(2)".
        assertEquals("离婚(2)", first.get("meta_词频"));

        // With a page size of 1, page 2 holds the second of the two hits. This shows the third
        // argument is the size and the fourth a 1-based page number.
        Map<String, Object> secondPage = alg.GetLawSimResult(client, divorceQuery(), 1, 2);
        assertEquals(2L, secondPage.get("totalcount"));
        assertEquals("（2017）川0104民初2号", detail(secondPage).get(0).get("meta_案号"));

        // Sorting ascending by date puts the 2016 case first.
        SortDBU byDate = new SortDBU("meta_落款日期", "asc");
        assertEquals("（2016）川0104民初1号", detail(alg.GetLawSimResult(client, divorceQuery(), 10, 1, byDate)).get(0).get("meta_案号"));
        // setSortorder changes the same SortDBU, so the next call sorts descending and the 2017
        // case comes first.
        byDate.setSortorder("desc");
        assertEquals("（2017）川0104民初2号", detail(alg.GetLawSimResult(client, divorceQuery(), 10, 1, byDate, "离婚纠纷")).get(0).get("meta_案号"));
        assertEquals(2L, alg.GetLawSimResult(client, divorceQuery(), 10, 1, "离婚纠纷").get("totalcount"));
        // A type with no matches returns an empty map, not one with totalcount 0.
        assertTrue(alg.GetLawSimResult(client, divorceQuery(), 10, 1, "盗窃罪").isEmpty());
    }

    @Test
    public void aHigherCaseLevelRanksFirstAmongEquallyRelevantCases() throws Exception {
        // the same text on one shard scores the same: the level decides, though the higher one is indexed second
        String[][] cases = {{"W1", "院级精品"}, {"W2", "公报案例"}};
        for (String[] c : cases) {
            // Routing "W" places both documents on one shard. The deletes must pass the same
            // routing to reach that shard.
            client.prepareIndex(SimCaseConfig.IndexName, "离婚纠纷", c[0]).setRouting("W").setRefresh(true)
                    .setSource("caseId", c[0], "meta_级别", c[1], "section_理由", "财产分割协议有效").get();
        }
        try {
            Map<String, FilterBDU> filters = new HashMap<String, FilterBDU>();
            filters.put("理由", new FilterBDU(FilterType.Must, QueryType.Match, "section_理由", "财产分割协议"));
            List<Map<String, Object>> hits = detail(new SimSearchAlg().GetLawSimResult(client, CustomQueryBuilder.boolQuery(filters), 10, 1));
            // W2 ranks first even though it was indexed second.
            assertEquals("W2", hits.get(0).get("caseId"));
        } finally {
            for (String[] c : cases) {
                client.prepareDelete(SimCaseConfig.IndexName, "离婚纠纷", c[0]).setRouting("W").setRefresh(true).get();
            }
        }
    }

    @Test
    public void arrestSearchReadsTheProcuratorateIndex() throws Exception {
        Map<String, FilterBDU> filters = new HashMap<String, FilterBDU>();
        filters.put("理由", new FilterBDU(FilterType.Must, QueryType.Match, "section_理由", "逃跑"));
        // GetArrestLawSimResult reads the PPO index, where one case matches "逃跑".
        Map<String, Object> result = new SimSearchAlg().GetArrestLawSimResult(client, CustomQueryBuilder.boolQuery(filters), 10, 1);
        assertEquals(1L, result.get("totalcount"));
        // The keyword count is "逃跑(1)", a single occurrence in that case.
        assertEquals("逃跑(1)", detail(result).get(0).get("meta_词频"));
    }

    @Test
    public void scrollWalksTheSimpleIndexPastItsFirstPage() throws Exception {
        // The index is dropped and then filled with 12 documents in one bulk request. The refresh
        // makes all of them visible to the scroll.
        EsFixtures.drop("simple-index");
        BulkRequestBuilder bulk = client.prepareBulk().setRefresh(true);
        for (int i = 1; i <= 12; i++) {
            bulk.add(client.prepareIndex("simple-index", "simple-type", String.valueOf(i)).setSource("seq", i));
        }
        bulk.get();
        // searchByScroll opens the scroll and returns its id, which the later calls reuse.
        String scrollId = SimSearchAlg.searchByScroll(client);
        String printed = EsFixtures.printed(() -> new SimSearchAlg().searchByScrollId(client, scrollId));
        // The number of split parts minus one is the number of times the marker occurs; the
        // continuation call must print it twice.
        assertEquals(2, printed.split("searchByScroll source").length - 1);
        // clearScroll reports true once the scroll is released. The LX variant takes a list of
        // ids.
        assertTrue(SimSearchAlg.clearScroll(client, scrollId));

        String lxScrollId = LXSimSearchAlg.searchByScroll(client);
        printed = EsFixtures.printed(() -> new LXSimSearchAlg().searchByScrollId(client, lxScrollId));
        assertEquals(2, printed.split("searchByScroll source").length - 1);
        assertTrue(LXSimSearchAlg.clearScroll(client, Arrays.asList(lxScrollId)));
    }
}
