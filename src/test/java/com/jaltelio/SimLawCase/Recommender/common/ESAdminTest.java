/*
 * Tests ESAdmin's static index and document helpers against a live cluster, through the exact
 * messages they print. The second test takes one index through its whole life in order: create,
 * create again, fill "goods", delete a document twice, update by query, delete the index, then
 * delete a document on the missing index. Each step relies on the state the previous one left.
 */
package com.jaltelio.SimLawCase.Recommender.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltelio.SimLawCase.Recommender.EsFixtures;

import java.util.Map;

import org.junit.Test;

public class ESAdminTest {

    private static final String INDEX = "esadmin_test";

    @Test
    public void mainDeletesTheBookCaseIndexWhenItExists() throws Exception {
        // Dropping the index first ensures main takes its "not exists" branch, whatever earlier
        // runs left behind.
        EsFixtures.drop("big_lawbookcase");
        assertEquals("big_lawbookcase not exists\n", EsFixtures.printed(() -> ESAdmin.main(new String[0])));
        ESAdmin.createIndex("big_lawbookcase");
        // Once the index exists, main deletes it and reports success.
        assertEquals("delete index big_lawbookcase  successfully!\n", EsFixtures.printed(() -> ESAdmin.main(new String[0])));
        assertFalse(ESAdmin.isIndexExists("big_lawbookcase"));
    }

    @Test
    public void indexAndDocumentAdministration() throws Exception {
        EsFixtures.drop(INDEX);
        assertEquals("create index successfully！\n", EsFixtures.printed(() -> ESAdmin.createIndex(INDEX)));
        // A second create prints a message instead of failing, and the message must match exactly,
        // including its double space.
        assertEquals("Index  " + INDEX + " already exits!\n", EsFixtures.printed(() -> ESAdmin.createIndex(INDEX)));
        assertTrue(ESAdmin.isIndexExists(INDEX) && new ESAdmin().isExistsIndex(INDEX));

        assertEquals("创建索引success!\n", EsFixtures.printed(() -> ESAdmin.createIndexMeta(INDEX, "goods")));
        // createIndexMeta adds three documents under "goods".
        assertEquals(3, EsFixtures.count(INDEX, "goods"));
        assertTrue(new ESAdmin().isExistsType(INDEX, "goods"));
        assertFalse(new ESAdmin().isExistsType(INDEX, "books"));

        // Takes the id of the first hit, so the two deletes below target a document that exists.
        String id = EsFixtures.client().prepareSearch(INDEX).get().getHits().getAt(0).getId();
        assertEquals("删除成功\n", EsFixtures.printed(() -> ESAdmin.deleteIndexByID(INDEX, "goods", id)));
        // Deleting the same id again prints "删除失败" rather than throwing.
        assertEquals("删除失败\n", EsFixtures.printed(() -> ESAdmin.deleteIndexByID(INDEX, "goods", id)));
        assertEquals(2, EsFixtures.count(INDEX, "goods"));

        String updated = "TKLkVot6SJu429zpJbFN3g";
        EsFixtures.client().prepareIndex(INDEX, "goods", updated).setRefresh(true).setSource("name", "wang", "age", "30").get();
        // updateByQuery is expected to set name to "liw" and age to "18" on the document with this
        // fixed id.
        ESAdmin.updateByQuery(INDEX, "goods");
        Map<String, Object> doc = EsFixtures.client().prepareGet(INDEX, "goods", updated).get().getSource();
        assertEquals("liw 18", doc.get("name") + " " + doc.get("age"));

        ESAdmin.deleteIndex(INDEX);
        assertFalse(new ESAdmin().isExistsIndex(INDEX));
        // Once the index is gone, deleteIndexByID prints "<index> not exists" instead of a delete
        // result.
        assertEquals(INDEX + " not exists\n", EsFixtures.printed(() -> ESAdmin.deleteIndexByID(INDEX, "goods", id)));
    }
}
