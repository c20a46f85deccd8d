package com.jaltelio.SimLawCase.Recommender.domain;

/**
 * Aggregation kinds; ordinal() follows declaration order, so add new kinds at the end.
 */
public enum StatsType {
    Range,//范围
    List,//列表项集合
    HDate,//高频词
    Histogram,//histogram(步长)
    Percentile,//百分比
    PercentileRank,//百分比排名
    StatsDes,//stats聚合-复杂描述（max，min，avg.sum.count）
    ExtentsStats//extentedStats聚合
}
