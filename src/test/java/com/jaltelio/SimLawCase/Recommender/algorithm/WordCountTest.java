/*
 * Tests WordCount.count, which returns "word(n)" for each keyword found, separated by two spaces
 * and ordered most frequent first.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class WordCountTest {

    @Test
    public void keywordsComeMostFrequentFirst() throws Exception {
        String text = "被告人入户盗窃，盗窃数额较大，系自首，多次盗窃。";
        // "盗窃" occurs three times, so it leads even though it is listed after "自首". "抢劫" is absent
        // and is dropped.
        assertEquals("盗窃(3)  自首(1)", new WordCount().count(text, Arrays.asList("自首", "盗窃", "抢劫")));
        assertEquals("自首(1)", new WordCount().count(text, Arrays.asList("自首")));
        // When no keyword matches, the result is the empty string.
        assertEquals("", new WordCount().count(text, Arrays.asList("抢劫")));
    }
}
