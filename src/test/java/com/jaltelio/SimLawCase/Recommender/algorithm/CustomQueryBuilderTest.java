/*
 * Runs queries built by CustomQueryBuilder.boolQuery against the fixture index and compares the
 * sorted ids of the hits, covering filter types, info groups, every query type, nested person
 * filters and the per-thread side results. The fixture holds eight cases, C1 to F2, loaded once
 * for the class.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltelio.SimLawCase.Recommender.EsFixtures;
import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.FilterType;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;
import com.jaltelio.SimLawCase.Recommender.domain.RangeBDU;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.junit.BeforeClass;
import org.junit.Test;

public class CustomQueryBuilderTest {

    @BeforeClass
    public static void loadCases() throws Exception {
        EsFixtures.load(SimCaseConfig.IndexName);
    }

    private static String ids(Map<String, FilterBDU> filters) {
        QueryBuilder query = CustomQueryBuilder.boolQuery(filters);
        TreeSet<String> ids = new TreeSet<String>();
        // Asking for 100 hits is more than the eight fixture cases, so no hit is cut off, and the
        // TreeSet sorts the ids so the result does not depend on score order.
        for (SearchHit hit : EsFixtures.client().prepareSearch(SimCaseConfig.IndexName).setQuery(query).setSize(100).get().getHits()) {
            ids.add(hit.getId());
        }
        return String.join(",", ids);
    }

    private static String ids(FilterBDU... filters) {
        Map<String, FilterBDU> map = new HashMap<String, FilterBDU>();
        for (FilterBDU bdu : filters) {
            // Appending the current size to the key stops two filters on one field from
            // overwriting each other: the second meta_法院_市 filter is keyed meta_法院_市1.
            map.put(bdu.getInfo_point() + map.size(), bdu);
        }
        return ids(map);
    }

    /**
     * Sets the nested flag so boolQuery wraps the filter in a nested query on its path.
     */
    private static FilterBDU nested(FilterType filterType, QueryType queryType, String field, Object value) {
        FilterBDU bdu = new FilterBDU(filterType, queryType, field, value);
        bdu.setIsnestedfield(true);
        return bdu;
    }

    @Test
    public void filterQueryCombinesPlainGroupedAndNestedFilters() throws Exception {
        Map<String, FilterBDU> filters = new HashMap<String, FilterBDU>();
        filters.put("省", new FilterBDU(FilterType.Must, QueryType.Term, "meta_法院_省", "安徽省"));
        filters.put("级别1", new FilterBDU(FilterType.Probably, QueryType.Term, "meta_级别", "公报案例", "级别"));
        filters.put("级别2", new FilterBDU(FilterType.Probably, QueryType.Term, "meta_级别", "省级优秀", "级别"));
        filters.put("自首", nested(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_自首", true));
        filters.put("理由", new FilterBDU(FilterType.Must, QueryType.Match, "section_理由", "入户", null, 3, true));

        // Only C1 meets all of these: province 安徽省, either level of group 级别, a person with
        // info_自首 true, and a 入户 match in section_理由.
        assertEquals("C1", ids(filters));
        // what another thread builds meanwhile is its own
        Thread other = new Thread(() -> CustomQueryBuilder.boolQuery(new HashMap<String, FilterBDU>()));
        other.start();
        other.join();
        // The main thread's lists and its info_自首 person clause still come from its own build
        // inside ids, not from the other thread's empty build.
        assertEquals(Arrays.asList("section_理由"), CustomQueryBuilder.highlightfield);
        assertEquals(Arrays.asList("入户"), CustomQueryBuilder.keywordList);
        assertTrue(CustomQueryBuilder.myfilters.toString().contains("meta_人物信息.peopleAttrMap.info_自首"));
    }

    @Test
    public void emptyFiltersMatchEveryCase() {
        assertEquals("C1,C2,C3,D1,D2,D3,F1,F2", ids(new HashMap<String, FilterBDU>()));
        // Stripping every character but lowercase letters and underscores reduces the JSON of a
        // match_all query to match_all.
        assertEquals("match_all", CustomQueryBuilder.myfilters.toString().replaceAll("[^a-z_]", ""));
        assertTrue(CustomQueryBuilder.highlightfield.isEmpty() && CustomQueryBuilder.keywordList.isEmpty());
    }

    @Test
    public void filterTypesAreMustShouldAndMustNot() {
        assertEquals("C3,D1,D2,D3,F1,F2", ids(new FilterBDU(FilterType.MustNot, QueryType.Term, "meta_法院_省", "安徽省")));
        // Two should clauses alone at the root require at least one of them to match, so only
        // cases in 阜阳市 or 成都市 come back.
        assertEquals("C1,C3,D1,D2,D3", ids(new FilterBDU(FilterType.Probably, QueryType.Term, "meta_法院_市", "阜阳市"),
                new FilterBDU(FilterType.Probably, QueryType.Term, "meta_法院_市", "成都市")));
    }

    @Test
    public void filtersOfOneGroupFormOneBool() {
        // without the group the two should clauses would only score beside the must clause
        assertEquals("C1,C3", ids(new FilterBDU(FilterType.Probably, QueryType.Term, "meta_法院_市", "阜阳市", "市"),
                new FilterBDU(FilterType.Probably, QueryType.Term, "meta_法院_市", "成都市", "市"),
                new FilterBDU(FilterType.Must, QueryType.Term, "meta_案由", "盗窃罪")));
    }

    @Test
    public void queryTypesSelectTheirCases() {
        // Exist and NotExist split the eight cases into two complementary sets on section_标题.
        assertEquals("D1,D2,D3", ids(new FilterBDU(FilterType.Must, QueryType.Exist, "section_标题", null)));
        assertEquals("C1,C2,C3,F1,F2", ids(new FilterBDU(FilterType.Must, QueryType.NotExist, "section_标题", null)));
        // Only a lower date bound is given, so the range is open at the top.
        assertEquals("C2,C3,D2,D3", ids(new FilterBDU(FilterType.Must, QueryType.Range, "meta_落款日期",
                new RangeBDU("meta_落款日期", "2017-01-01", null))));
        // The three List filters pass an array, a list and a single string, one for each branch of
        // toValues.
        assertEquals("C1,C3", ids(new FilterBDU(FilterType.Must, QueryType.List, "meta_法院_市", new String[]{"阜阳市", "成都市"}),
                new FilterBDU(FilterType.Must, QueryType.List, "meta_案由", Arrays.asList("盗窃罪")),
                new FilterBDU(FilterType.Must, QueryType.List, "meta_判决类型", "判决书")));
        assertEquals("D1,D2", ids(new FilterBDU(FilterType.Must, QueryType.Match, "section_理由", "离婚")));
        // The comma-separated field string is split into two fields for the multi_match query.
        assertEquals("D1,D2", ids(new FilterBDU(FilterType.Must, QueryType.MultiMatch, "section_标题,section_理由", "离婚")));
        // Fuzzy wraps the value in wildcards, so 蜀山 matches any court name that contains it.
        assertEquals("C2", ids(new FilterBDU(FilterType.Must, QueryType.Fuzzy, "meta_法院名称", "蜀山")));
        assertEquals("F1,F2", ids(new FilterBDU(FilterType.Must, QueryType.Prefix, "meta_案号", "大刑初字")));
        assertEquals("D1,D2,D3", ids(new FilterBDU(FilterType.Must, QueryType.Regex, "meta_案号", ".*民初.*")));
    }

    @Test
    public void nestedFiltersHoldForTheSamePerson() {
        FilterBDU juyi = nested(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_判罚类型", "拘役");
        FilterBDU zishou = nested(FilterType.Must, QueryType.Term, "meta_人物信息.peopleAttrMap.info_自首", true);
        assertEquals("C2", ids(juyi));
        assertEquals("C1,C2", ids(zishou));
        // In C2 no single person is both 拘役 and 自首, so both filters on one nested path match
        // nothing.
        assertEquals("", ids(juyi, zishou));
        FilterBDU notZishou = nested(FilterType.MustNot, QueryType.Term, "meta_人物信息.peopleAttrMap.info_自首", true);
        // A MustNot in the same nested bool keeps C2, whose 拘役 person lacks info_自首 true.
        assertEquals("C2", ids(juyi, notZishou));
    }
}
