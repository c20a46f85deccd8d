/*
 * Tests SortSearchAlg.GetLawSimResult, which returns the "totalcount" and "detailInfo" map with
 * the hits sorted by a given field and order. Overloads add a type name, a page size and a page
 * number. The cases matching "盗窃" in the reason section are identified by their court city, so
 * each order reduces to a list of city names.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import static org.junit.Assert.assertEquals;

import com.jaltelio.SimLawCase.Recommender.EsFixtures;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.FilterType;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class SortSearchAlgTest {

    private static final Client client = EsFixtures.client();

    @BeforeClass
    public static void loadCases() throws Exception {
        EsFixtures.load(SimCaseConfig.IndexName);
    }

    /**
     * Collects "meta_法院_市" from each hit in result order.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> cities(Map<String, Object> result) {
        List<Object> cities = new ArrayList<Object>();
        for (Map<String, Object> doc : (List<Map<String, Object>>) result.get("detailInfo")) {
            cities.add(doc.get("meta_法院_市"));
        }
        return cities;
    }

    @Test
    public void casesComeSortedByTheGivenFieldAndOrder() throws Exception {
        Map<String, FilterBDU> filters = new HashMap<String, FilterBDU>();
        filters.put("理由", new FilterBDU(FilterType.Must, QueryType.Match, "section_理由", "盗窃", null, 1, true));
        QueryBuilder query = CustomQueryBuilder.boolQuery(filters);
        SortSearchAlg alg = new SortSearchAlg();

        assertEquals(3L, alg.GetLawSimResult(client, query, 10, 1).get("totalcount"));
        Map<String, Object> asc = alg.GetLawSimResult(client, query, 10, 1, "meta_落款日期", "asc");
        // Ascending by date, the three cases come in the order 阜阳市, 合肥市, 成都市.
        assertEquals("[阜阳市, 合肥市, 成都市]", cities(asc).toString());
        // In this overload the type comes before size and page, so "盗窃罪", 2, 1 returns the two
        // latest cases.
        assertEquals("[成都市, 合肥市]", cities(alg.GetLawSimResult(client, query, "盗窃罪", 2, 1, "meta_落款日期", "desc")).toString());
        // Size 1 and page 3 select the third and last hit: totalcount stays 3, while detailInfo
        // holds one entry.
        Map<String, Object> typed = alg.GetLawSimResult(client, query, "盗窃罪", 1, 3);
        assertEquals(3L, typed.get("totalcount"));
        assertEquals(1, cities(typed).size());
        // A type with no matching cases returns an empty map.
        assertEquals(0, alg.GetLawSimResult(client, query, "离婚纠纷", 10, 1).size());
        @SuppressWarnings("unchecked")
        Map<String, Object> first = ((List<Map<String, Object>>) asc.get("detailInfo")).get(0);
        // All three occurrences of "盗窃" in the earliest case's reason are wrapped in <em>.
        assertEquals("被告人入户<em>盗窃</em>，数额较大，其行为构成<em>盗窃</em>罪。被告人自首，<em>盗窃</em>所得已退还。", first.get("section_理由"));
    }
}
