/*
 * Builds an Elasticsearch transport client from the connection settings in SimCaseConfig. A fresh
 * client comes back on each call, and the caller must close it.
 */
package com.jaltelio.SimLawCase.Recommender.client;

import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;

public class ESUtils {

    /**
     * 每次调用新建一个连接到配置的 Elasticsearch 的客户端，由调用方关闭
     */
    public static TransportClient getClient() throws UnknownHostException {
        Settings settings = Settings.settingsBuilder()
                .put("cluster.name", SimCaseConfig.EsClusterName).build();
        // SimCaseConfig's static fields are read on every call, so later changes to them affect
        // later clients. InetAddress.getByName throws UnknownHostException when the host cannot be
        // resolved, and that exception passes straight to the caller.
        return TransportClient.builder().settings(settings).build()
                .addTransportAddress(new InetSocketTransportAddress(
                        InetAddress.getByName(SimCaseConfig.EsHost), SimCaseConfig.EsPort));
    }
}
