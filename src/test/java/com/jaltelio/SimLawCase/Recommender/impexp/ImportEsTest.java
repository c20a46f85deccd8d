package com.jaltelio.SimLawCase.Recommender.impexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltelio.SimLawCase.Recommender.EsFixtures;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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

    private String caseFolder(boolean withBrokenFile) throws Exception {
        File dir = folder.newFolder();
        Files.write(new File(dir, "a.json").toPath(), CASES.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "b.json").toPath(), "[{\"caseId\":\"J3\",\"meta_案由\":\"民间借贷纠纷\"}]".getBytes(StandardCharsets.UTF_8));
        if (withBrokenFile) {
            Files.write(new File(dir, "c.json").toPath(), "not json".getBytes(StandardCharsets.UTF_8));
        }
        return dir.getPath() + "/";
    }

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

        EsFixtures.drop("bulk_test");
        ImportEs.bulkJsonDataIntoEs(client, "民间借贷纠纷", caseFolder(false), "bulk_test");
        // the bulk processor sends its last bulk when it closes, without waiting for the answer
        for (int i = 0; i < 50 && !client.admin().indices().prepareExists("bulk_test").get().isExists(); i++) {
            Thread.sleep(100);
        }
        client.admin().cluster().prepareHealth("bulk_test").setWaitForYellowStatus().get();
        for (int i = 0; i < 50 && EsFixtures.count("bulk_test", "民间借贷纠纷") < 3; i++) {
            Thread.sleep(100);
        }
        assertEquals("J1 J2 J3", ids("bulk_test"));

        EsFixtures.drop("divorce_test");
        CreateLawBookCaseIndex.BulkDivorceIndex(client, "民间借贷纠纷", path, "divorce_test");
        assertEquals("J1 J2 J3", ids("divorce_test"));
    }

    @Test
    public void fixedTestAndTrafficFilesLoadIntoTheirIndices() throws Exception {
        // the programs' own fixed paths; what the test creates there it removes again
        Path testJson = Paths.get("/Users/devuser/Documents/loaddata/Json/test.json");
        Path traffic = Paths.get("/Users/devuser/Documents/2016-09-21-10-44-刑事/交通肇事罪/");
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
            assertEquals(4, EsFixtures.count("lawbookcase1", "lawcase"));
        } finally {
            try (Stream<Path> paths = Files.walk(created)) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
