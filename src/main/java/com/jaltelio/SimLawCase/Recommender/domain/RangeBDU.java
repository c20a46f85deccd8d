/*
 * Immutable range bounds for one field. There are no setters, and either bound may be null to
 * leave that side open.
 */
package com.jaltelio.SimLawCase.Recommender.domain;

/**
 * 范围查询的上下限，null 表示该端不设限
 */
public class RangeBDU {
    private String info_point;
    private Object from;
    private Object to;

    public RangeBDU(String info_point, Object from, Object to) {
        super();
        this.info_point = info_point;
        this.from = from;
        this.to = to;
    }

    public String getInfo_point() {
        return info_point;
    }

    public Object getFrom() {
        return from;
    }

    public Object getTo() {
        return to;
    }
}
