/*
 * Runs client.LawSimAlg's main, checks that it prints only its elapsed time, and confirms that
 * ClientHelper's client sees a cluster with at least one node.
 */
package com.jaltelio.SimLawCase.Recommender.client;

import static org.junit.Assert.assertTrue;

import com.jaltelio.SimLawCase.Recommender.EsFixtures;

import org.junit.Test;

public class LawSimAlgTest {

    @Test
    public void connectsAndTimesTheStatistics() throws Exception {
        String printed = EsFixtures.printed(() -> LawSimAlg.main(new String[0]));
        // matches must cover the whole output: one line of digits followed by "毫秒" and a single
        // newline.
        assertTrue(printed, printed.matches("alg总共消耗时间为：\\d+毫秒\n"));
        assertTrue(ClientHelper.getInstance().getClient().admin().cluster().prepareHealth().get().getNumberOfNodes() > 0);
    }
}
