/*
 * Checks the folder loaders, which index every object of each JSON-array file in a directory with
 * its caseId as the document id, and the loaders that read from fixed local paths. Folder tests
 * write good files, plus one unparseable file and one the index rejects, then compare the sorted
 * ids in the index. Stdout names the unparseable file and reports the rejected one with the bulk
 * failure message. The divorce loader writes that message to System.err, which the test captures.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltelio.SimLawCase.Recommender.EsFixtures;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import org.elasticsearch.client.Client;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportEsTest {

    private static final Client client = EsFixtures.client();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String CASES = "[{\"caseId\":\"J1\",\"meta_案由\":\"民间借贷纠纷\",\"meta_法院_省\":\"安徽省\"},\n"
            + "{\"caseId\":\"J2\",\"meta_案由\":\"民间借贷纠纷\",\"meta_法院_省\":\"四川省\"}]";

    /**
     * Each call makes a new temporary folder: a.json holds J1 and J2, b.json holds J3. The broken
     * pair adds c.json, which is not JSON, and e.json, whose only case has a dotted field name.
     */
    private String caseFolder(boolean withBrokenFile) throws Exception {
        File dir = folder.newFolder();
        Files.write(new File(dir, "a.json").toPath(), CASES.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "b.json").toPath(), "[{\"caseId\":\"J3\",\"meta_案由\":\"民间借贷纠纷\"}]".getBytes(StandardCharsets.UTF_8));
        if (withBrokenFile) {
            Files.write(new File(dir, "c.json").toPath(), "not json".getBytes(StandardCharsets.UTF_8));
            // the index rejects a field name with a dot
            Files.write(new File(dir, "e.json").toPath(), "[{\"caseId\":\"J5\",\"meta.x\":1}]".getBytes(StandardCharsets.UTF_8));
        }
        return dir.getPath() + "/";
    }

    /**
     * Refreshes first so documents just indexed are searchable, then sorts by _uid so the ids come
     * out in a fixed order. A plain search returns at most ten hits, enough here.
     */
    private static String ids(String index) {
        EsFixtures.refresh(index);
        StringBuilder ids = new StringBuilder();
        client.prepareSearch(index).setTypes("民间借贷纠纷").addSort("_uid", org.elasticsearch.search.sort.SortOrder.ASC).get()
                .getHits().forEach(hit -> ids.append(hit.getId()).append(' '));
        return ids.toString().trim();
    }

    @Test
    public void jsonArrayFilesLoadWithCaseIdsAsDocumentIds() throws Exception {
        String path = caseFolder(true);
        EsFixtures.drop("import_test");
        String printed = EsFixtures.printed(() -> ImportEs.importJsonDataIntoEs(client, "民间借贷纠纷", path, "import_test"));
        assertEquals("J1 J2 J3", ids("import_test"));
        assertTrue(printed, printed.contains("c.json:"));
        assertTrue(printed, printed.contains("e.json:failure in bulk execution"));

        // a file listed after the broken one loads too
        String broken = caseFolder(true);
        // Adds d0.json, then d1.json and so on for as long as c.json is the last name File.list
        // returns, so at least one good file is listed after the broken one. Every such file holds
        // J4 under one id, giving a single document.
        for (int n = 0; n == 0 || Arrays.asList(new File(broken).list()).indexOf("c.json") == new File(broken).list().length - 1; n++) {
            Files.write(Paths.get(broken, "d" + n + ".json"), "[{\"caseId\":\"J4\"}]".getBytes(StandardCharsets.UTF_8));
        }
        EsFixtures.drop("bulk_test");
        ImportEs.bulkJsonDataIntoEs(client, "民间借贷纠纷", broken, "bulk_test");
        // the bulk processor sends its last bulk when it closes, without waiting for the answer
        for (int i = 0; i < 50 && !client.admin().indices().prepareExists("bulk_test").get().isExists(); i++) {
            Thread.sleep(100);
        }
        // Yellow health means the new index's primary shards are allocated before counting; the
        // loop below polls up to five seconds for all four cases.
        client.admin().cluster().prepareHealth("bulk_test").setWaitForYellowStatus().get();
        for (int i = 0; i < 50 && EsFixtures.count("bulk_test", "民间借贷纠纷") < 4; i++) {
            Thread.sleep(100);
        }
        assertEquals("J1 J2 J3 J4", ids("bulk_test"));

        EsFixtures.drop("divorce_test");
        // System.err is swapped for an autoflushing UTF-8 buffer and restored in finally, so later
        // output is not swallowed if the loader throws.
        PrintStream err = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        System.setErr(new PrintStream(logged, true, "UTF-8"));
        try {
            CreateLawBookCaseIndex.BulkDivorceIndex(client, "民间借贷纠纷", path, "divorce_test");
        } finally {
            System.setErr(err);
        }
        assertEquals("J1 J2 J3", ids("divorce_test"));
        assertTrue(logged.toString("UTF-8").contains("e.json:failure in bulk execution"));
    }

    @Test
    public void fixedTestAndTrafficFilesLoadIntoTheirIndices() throws Exception {
        // the programs' own fixed paths; what the test creates there it removes again
        Path testJson = Paths.get("/Users/devuser/Documents/loaddata/Json/test.json");
        Path traffic = Paths.get("/Users/devuser/Documents/2016-09-21-10-44-刑事/交通肇事罪/");
        // The loop stops at the first directory on the test.json path whose parent exists; cleanup
        // deletes from that directory down.
        Path created = testJson.getParent();
        while (!Files.exists(created.getParent())) {
            created = created.getParent();
        }
        try {
            Files.createDirectories(testJson.getParent());
            Files.createDirectories(traffic);
            Files.write(testJson, CASES.getBytes(StandardCharsets.UTF_8));
            Files.write(traffic.resolve("1.json"), CASES.getBytes(StandardCharsets.UTF_8));
            EsFixtures.drop("classicase");
            EsFixtures.drop("lawbookcase1");

            CreateLawBookCaseIndex.createTestIndex(client, "民间借贷纠纷");
            assertEquals(2, EsFixtures.count("classicase", "民间借贷纠纷"));
            CreateLawBookCaseIndex.createTrafficIndex(client);
            assertEquals(2, EsFixtures.count("lawbookcase1", "lawcase"));
            CreateLawBookCaseIndex.BulkTrafficIndex(client);
            // Both files hold J1 and J2, yet the count goes from 2 to 4, so this load adds
            // documents instead of replacing the first two.
            assertEquals(4, EsFixtures.count("lawbookcase1", "lawcase"));
        } finally {
            // Reverse path order puts deeper entries before their parents, so contents are deleted
            // before the directories holding them; try-with-resources closes the walk.
            try (Stream<Path> paths = Files.walk(created)) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
