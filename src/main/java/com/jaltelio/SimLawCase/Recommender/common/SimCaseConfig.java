/*
 * Holds the index names and Elasticsearch connection settings as public mutable statics that other
 * code reads directly.
 */
package com.jaltelio.SimLawCase.Recommender.common;

/**
 * 索引名称与 Elasticsearch 连接设置，连接设置可由系统属性覆盖
 */
public class SimCaseConfig {
    /**
     * 案例索引
     */
    public static String IndexName = "es_fdlawcase";
    /**
     * 量刑索引
     */
    public static String LXIndexName = "es_fdlxcase";
    /**
     * 检察院（审查逮捕）索引
     */
    public static String PPOIndexName = "es_fdjcydata";

    /**
     * The system properties are read once, at class initialization. Integer.getInteger falls back
     * to 9300 when the property is absent or not a valid integer.
     */
    public static String EsHost = System.getProperty("simcase.es.host", "127.0.0.1");
    public static int EsPort = Integer.getInteger("simcase.es.port", 9300);
    public static String EsClusterName = System.getProperty("simcase.es.cluster", "simlawcase");
}
