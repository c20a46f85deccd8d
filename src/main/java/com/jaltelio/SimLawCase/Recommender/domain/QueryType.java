package com.jaltelio.SimLawCase.Recommender.domain;

/**
 * Appending keeps existing ordinal() values; inserting a constant shifts every later one.
 */
public enum QueryType {
    Exist,//字段存在
    NotExist,//字段不存在
    Range,//范围查询
    List,//列表
    Term,//term
    Match,//match
    MultiMatch,//multimatch
    Fuzzy,//模糊字段
    Prefix,//前缀
    Regex//正则
}
