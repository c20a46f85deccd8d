/*
 * Turns a map of filters into one Elasticsearch bool query, putting each filter's leaf query into
 * the root, into a bool shared by its info group, or into a bool per nested path that is then
 * wrapped as a nested query. Group bools and nested bools join the root as must clauses. Each
 * build also stores, for the calling thread only, the person-level clauses, the highlight fields
 * and the Match keywords, so code reading the three public fields must build first on the same
 * thread.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.FilterType;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;
import com.jaltelio.SimLawCase.Recommender.domain.RangeBDU;

import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * 由过滤条件组织 bool 查询；下面三项结果按线程分开，每个线程读到的是它自己最近一次组织的
 */
public class CustomQueryBuilder {

    /**
     * Holds, per thread, the un-wrapped bool of nested-field clauses from the last build; it
     * starts as match_all, so a thread that never built reads a query matching everything.
     */
    private static final ThreadLocal<QueryBuilder> threadPersonFilters = ThreadLocal.withInitial(QueryBuilders::matchAllQuery);

    /**
     * 最近一次组织的嵌套字段条件（不含 nested 外层），没有时为 match_all
     */
    public static final QueryBuilder myfilters = new QueryBuilder() {
        @Override
        public XContentBuilder toXContent(XContentBuilder builder, Params params) throws IOException {
            // Writes the calling thread's stored query in place of this object, so printing
            // myfilters shows that thread's last person clauses and doXContent below writes
            // nothing of its own.
            return threadPersonFilters.get().toXContent(builder, params);
        }

        @Override
        protected void doXContent(XContentBuilder builder, Params params) {
        }
    };
    /**
     * 最近一次组织的需要高亮的字段
     */
    public static final List<String> highlightfield = perThreadList();
    /**
     * 最近一次组织的 Match 条件的关键词
     */
    public static final List<String> keywordList = perThreadList();

    /**
     * Filters are visited in the input map's iteration order, and groups and nested paths keep the
     * order they were first seen in. For example, two Probably filters with group 市 become one
     * bool holding two should clauses, which joins the root as must, so at least one of them has
     * to match.
     */
    public static QueryBuilder boolQuery(Map<String, FilterBDU> filters) {
        BoolQueryBuilder root = QueryBuilders.boolQuery();
        BoolQueryBuilder personFilters = null;
        Map<String, BoolQueryBuilder> groups = new LinkedHashMap<String, BoolQueryBuilder>();
        Map<String, BoolQueryBuilder> nestedPaths = new LinkedHashMap<String, BoolQueryBuilder>();
        List<String> highlights = new ArrayList<String>();
        List<String> keywords = new ArrayList<String>();

        for (FilterBDU bdu : filters.values()) {
            QueryBuilder query = fieldQuery(bdu);
            if (bdu.isHighlight()) {
                highlights.add(bdu.getInfo_point());
            }
            if (bdu.getQuerytype() == QueryType.Match) {
                keywords.add(String.valueOf(bdu.getInfo_point_val()));
            }
            if (Boolean.TRUE.equals(bdu.getIsnestedfield())) {
                //同一嵌套路径的条件须对同一人物成立
                String path = bdu.getInfo_point().substring(0, bdu.getInfo_point().lastIndexOf("."));
                if (!nestedPaths.containsKey(path)) {
                    nestedPaths.put(path, QueryBuilders.boolQuery());
                }
                addClause(nestedPaths.get(path), bdu.getFiltertype(), query);
                if (personFilters == null) {
                    personFilters = QueryBuilders.boolQuery();
                }
                // The same clause also goes into the un-wrapped person bool, keeping its must,
                // should or must_not kind.
                addClause(personFilters, bdu.getFiltertype(), query);
            } else if (bdu.getInfo_group() != null) {
                if (!groups.containsKey(bdu.getInfo_group())) {
                    groups.put(bdu.getInfo_group(), QueryBuilders.boolQuery());
                }
                addClause(groups.get(bdu.getInfo_group()), bdu.getFiltertype(), query);
            } else {
                addClause(root, bdu.getFiltertype(), query);
            }
        }
        for (BoolQueryBuilder group : groups.values()) {
            root.must(group);
        }
        for (Map.Entry<String, BoolQueryBuilder> entry : nestedPaths.entrySet()) {
            root.must(QueryBuilders.nestedQuery(entry.getKey(), entry.getValue()));
        }

        // Results are stored only after the loop, so an exception from any filter leaves the
        // thread's previous values in place.
        threadPersonFilters.set(personFilters == null ? QueryBuilders.matchAllQuery() : personFilters);
        highlightfield.clear();
        highlightfield.addAll(highlights);
        keywordList.clear();
        keywordList.addAll(keywords);
        return root;
    }

    /**
     * Returns a list view whose get, size, add and remove each act on the calling thread's own
     * ArrayList; AbstractList builds clear, addAll and iteration on these four, so threads do not
     * see each other's entries.
     */
    private static List<String> perThreadList() {
        final ThreadLocal<List<String>> lists = ThreadLocal.withInitial(ArrayList::new);
        return new AbstractList<String>() {
            @Override
            public String get(int index) {
                return lists.get().get(index);
            }

            @Override
            public int size() {
                return lists.get().size();
            }

            @Override
            public void add(int index, String element) {
                lists.get().add(index, element);
            }

            @Override
            public String remove(int index) {
                return lists.get().remove(index);
            }
        };
    }

    /**
     * Maps Must to must, Probably to should and MustNot to must_not; any other value adds no
     * clause, and a null type makes the switch throw NullPointerException.
     */
    private static void addClause(BoolQueryBuilder bool, FilterType filterType, QueryBuilder query) {
        switch (filterType) {
            case Must:
                bool.must(query);
                break;
            case Probably:
                bool.should(query);
                break;
            case MustNot:
                bool.mustNot(query);
                break;
        }
    }

    /**
     * A null query type throws NullPointerException, and any type not listed here, such as Term,
     * becomes a term query.
     */
    private static QueryBuilder fieldQuery(FilterBDU bdu) {
        String field = bdu.getInfo_point();
        Object value = bdu.getInfo_point_val();
        switch (bdu.getQuerytype()) {
            case Exist:
                return QueryBuilders.existsQuery(field);
            case NotExist:
                return QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery(field));
            case Range:
                // The value must be a RangeBDU or the cast throws; a null bound leaves that end
                // open.
                RangeBDU range = (RangeBDU) value;
                return QueryBuilders.rangeQuery(field).from(range.getFrom()).to(range.getTo());
            case List:
                return QueryBuilders.termsQuery(field, toValues(value));
            case Match:
                return QueryBuilders.matchQuery(field, value).boost(bdu.getWeight());
            case MultiMatch:
                // The field string may name several fields, split on commas with optional
                // following spaces: section_标题,section_理由 gives two.
                return QueryBuilders.multiMatchQuery(value, field.split(",\\s*"));
            case Fuzzy:
                //模糊：值的一部分相同即可
                return QueryBuilders.wildcardQuery(field, "*" + value + "*");
            case Prefix:
                return QueryBuilders.prefixQuery(field, String.valueOf(value));
            case Regex:
                return QueryBuilders.regexpQuery(field, String.valueOf(value));
            default:
                return QueryBuilders.termQuery(field, value);
        }
    }

    /**
     * Lets a List filter take a collection as is, an object array as a list of its elements, or
     * any other value, null included, as a one-element list.
     */
    private static Collection<?> toValues(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Arrays.asList(value);
    }
}
