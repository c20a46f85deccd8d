/*
 * Hands every caller one shared Elasticsearch client, created by ESUtils on the first getClient
 * call under the instance lock.
 */
package com.jaltelio.SimLawCase.Recommender.client;

import java.net.UnknownHostException;

import org.elasticsearch.client.Client;

public class ClientHelper {

    private static final ClientHelper instance = new ClientHelper();

    private Client client;

    private ClientHelper() {
    }

    public static ClientHelper getInstance() {
        return instance;
    }

    /**
     * 所有调用方共用的客户端
     */
    public synchronized Client getClient() {
        if (client == null) {
            try {
                client = ESUtils.getClient();
            } catch (UnknownHostException e) {
                // The field stays null after a failure, so a later call tries again.
                throw new IllegalStateException(e);
            }
        }
        return client;
    }
}
