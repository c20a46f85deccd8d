/*
 * A statistics item definition: alias, field, statistic kind, plus an optional parameter, result
 * size and key translation. The constructor sets only the first three. Utils.readToMap then calls
 * the setters for columns that are non-empty, so statsval and trans stay null and size stays 0
 * otherwise.
 */
package com.jaltelio.SimLawCase.Recommender.domain;

import java.util.Map;

/**
 * 统计项：别名（"组-项"）、信息点和统计方式
 */
public class StatsBDU {
    private String aliasName;
    private String info_point;
    private StatsType statstype;
    /**
     * HDate: "Year"/"Month"/"Day"；Histogram: 间隔；Range: int[]、double[] 或 float[] 分段点
     */
    private Object statsval;
    /**
     * 返回的项数，0 为全部
     */
    private int size = 0;
    /**
     * 键到显示名的转换，没有时为 null
     */
    private Map<String, String> trans;

    public StatsBDU(String aliasName, String info_point, StatsType statstype) {
        super();
        this.aliasName = aliasName;
        this.info_point = info_point;
        this.statstype = statstype;
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getInfo_point() {
        return info_point;
    }

    public StatsType getStatstype() {
        return statstype;
    }

    public Object getStatsval() {
        return statsval;
    }

    public void setStatsval(Object statsval) {
        this.statsval = statsval;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Map<String, String> getTrans() {
        return trans;
    }

    public void setTrans(Map<String, String> trans) {
        this.trans = trans;
    }
}
