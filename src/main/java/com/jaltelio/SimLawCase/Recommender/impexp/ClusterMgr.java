/*
 * Holds only an empty main method, so running it does nothing.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import java.io.IOException;

public class ClusterMgr {

    public static void main(String[] args) throws IOException, Exception {
    }
}
