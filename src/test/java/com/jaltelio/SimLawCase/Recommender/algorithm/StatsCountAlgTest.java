/*
 * Tests StatsCountAlg's three counts for a query: matching records, values of a field and distinct
 * values of a field. The counts are taken first within the "四川省" courts and then over all loaded
 * cases.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import static org.junit.Assert.assertEquals;

import com.jaltelio.SimLawCase.Recommender.EsFixtures;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.FilterType;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;

import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class StatsCountAlgTest {

    private static final Client client = EsFixtures.client();

    @BeforeClass
    public static void loadCases() throws Exception {
        EsFixtures.load(SimCaseConfig.IndexName);
    }

    @Test
    public void recordsValuesAndDistinctValuesOfTheFilteredCases() throws Exception {
        Map<String, FilterBDU> filters = new HashMap<String, FilterBDU>();
        filters.put("省", new FilterBDU(FilterType.Must, QueryType.Term, "meta_法院_省", "四川省"));
        QueryBuilder query = CustomQueryBuilder.boolQuery(filters);
        StatsCountAlg alg = new StatsCountAlg();
        // Six records match, yet only one "meta_审判员" value is counted. This shows GetFieldsCount
        // counts field values, not records.
        assertEquals(6, alg.GetRecordsCount(client, query));
        assertEquals(1, alg.GetFieldsCount(client, query, "meta_审判员"));
        // The six "四川省" records come from three distinct court names.
        assertEquals(3, alg.GetDistinctFieldsCount(client, query, "meta_法院名称"));
        QueryBuilder all = CustomQueryBuilder.boolQuery(new HashMap<String, FilterBDU>());
        assertEquals(3, alg.GetFieldsCount(client, all, "meta_审判员"));
        // Over all cases, three "meta_审判员" values include two distinct ones, so one value repeats:
        // 3 − 2 = 1.
        assertEquals(2, alg.GetDistinctFieldsCount(client, all, "meta_审判员"));
    }
}
