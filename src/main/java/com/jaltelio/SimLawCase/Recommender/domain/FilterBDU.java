/*
 * Describes one query condition: a filter kind, a query kind, a field and its value. It also
 * carries an optional group key, a boost weight, a highlight flag and a nested-field flag. The
 * constructors chain from the fullest form down to the four-argument one, so any unset field keeps
 * its default: weight 1, highlight false, nested false.
 */
package com.jaltelio.SimLawCase.Recommender.domain;

/**
 * 过滤条件：一个信息点上的一个查询条件
 */
public class FilterBDU {
    private FilterType filtertype;
    private QueryType querytype;
    private String info_point;
    /**
     * String、Boolean、Number、String[]、List<String> 或 RangeBDU
     */
    private Object info_point_val;
    /**
     * 同一分组的条件组成一个bool
     */
    private String info_group;
    /**
     * Match 查询的权重（boost）
     */
    private int weight = 1;
    /**
     * 是否高亮显示
     */
    private boolean highlight = false;
    /**
     * 是否为嵌套字段
     */
    private Boolean isnestedfield = false;

    public FilterBDU() {
        super();
    }

    public FilterBDU(FilterType filtertype, QueryType querytype, String info_point, Object info_point_val) {
        super();
        this.filtertype = filtertype;
        this.querytype = querytype;
        this.info_point = info_point;
        this.info_point_val = info_point_val;
    }

    public FilterBDU(FilterType filtertype, QueryType querytype, String info_point, Object info_point_val, String info_group) {
        this(filtertype, querytype, info_point, info_point_val);
        this.info_group = info_group;
    }

    public FilterBDU(FilterType filtertype, QueryType querytype, String info_point, Object info_point_val, String info_group, int weight, boolean highlight) {
        this(filtertype, querytype, info_point, info_point_val, info_group);
        this.weight = weight;
        this.highlight = highlight;
    }

    /**
     * This is a shallow copy: info_point_val is the same object reference, so a mutable List or
     * array value is shared with the original.
     */
    public FilterBDU(FilterBDU other) {
        this(other.filtertype, other.querytype, other.info_point, other.info_point_val, other.info_group, other.weight, other.highlight);
        // Copied separately because none of the chained constructors takes the nested flag.
        this.isnestedfield = other.isnestedfield;
    }

    public FilterType getFiltertype() {
        return filtertype;
    }

    public void setFiltertype(FilterType filtertype) {
        this.filtertype = filtertype;
    }

    public QueryType getQuerytype() {
        return querytype;
    }

    public void setQuerytype(QueryType querytype) {
        this.querytype = querytype;
    }

    public String getInfo_point() {
        return info_point;
    }

    public void setInfo_point(String info_point) {
        this.info_point = info_point;
    }

    public Object getInfo_point_val() {
        return info_point_val;
    }

    public void setInfo_point_val(Object info_point_val) {
        this.info_point_val = info_point_val;
    }

    public String getInfo_group() {
        return info_group;
    }

    public void setInfo_group(String info_group) {
        this.info_group = info_group;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public Boolean getIsnestedfield() {
        return isnestedfield;
    }

    public void setIsnestedfield(Boolean isnestedfield) {
        this.isnestedfield = isnestedfield;
    }
}
