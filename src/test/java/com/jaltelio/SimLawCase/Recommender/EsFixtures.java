/*
 * Test helpers that use the shared ClientHelper client to rebuild indices from JSON resources,
 * refresh and count them, build a one-filter nested map and capture console output. load drops the
 * index, parses the resource keeping its key order, and indexes every document in one refreshed
 * bulk request, so searches right after load see all of them.
 */
package com.jaltelio.SimLawCase.Recommender;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.FilterType;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.client.Client;

/**
 * Test fixtures in the running Elasticsearch: small case documents loaded into the indices the code reads.
 */
public final class EsFixtures {

    /**
     * Unlike Runnable, run may throw checked exceptions, so tests can pass lambdas that do.
     */
    public interface Action {
        void run() throws Exception;
    }

    private EsFixtures() {
    }

    public static Client client() {
        return ClientHelper.getInstance().getClient();
    }

    /** Drops the index if it exists. */
    public static void drop(String index) {
        // The exists check makes dropping an absent index a no-op.
        if (client().admin().indices().prepareExists(index).get().isExists()) {
            client().admin().indices().prepareDelete(index).get();
        }
    }

    /** Recreates the index from fixtures/INDEX.json ({type: [documents]}); a document's caseId is its id. */
    public static void load(String index) throws IOException {
        load(index, "/fixtures/" + index + ".json");
    }

    public static void load(String index, String resource) throws IOException {
        drop(index);
        JSONObject types;
        try (InputStream in = EsFixtures.class.getResourceAsStream(resource)) {
            // OrderedField keeps the type keys in file order, so documents are indexed type by
            // type as written; a missing resource leaves in null and readAllBytes then throws.
            types = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        }
        // With refresh set, the bulk request makes its documents searchable as soon as it returns.
        BulkRequestBuilder bulk = client().prepareBulk().setRefresh(true);
        for (Map.Entry<String, Object> type : types.entrySet()) {
            for (Object doc : (JSONArray) type.getValue()) {
                JSONObject source = (JSONObject) doc;
                bulk.add(client().prepareIndex(index, type.getKey(), source.getString("caseId")).setSource(source));
            }
        }
        BulkResponse response = bulk.get();
        // One failed item fails the whole load, with each failed item's message.
        if (response.hasFailures()) {
            throw new IllegalStateException(response.buildFailureMessage());
        }
    }

    public static void refresh(String... indices) {
        client().admin().indices().prepareRefresh(indices).get();
    }

    public static long count(String index, String type) {
        // Refreshing first makes recently indexed documents count; size 0 fetches no hits, only
        // the total.
        refresh(index);
        return client().prepareSearch(index).setTypes(type).setSize(0).get().getHits().getTotalHits();
    }

    /** One filter, under its field's name, that must hold for a person (a nested field). */
    public static Map<String, FilterBDU> personFilter(QueryType queryType, String field, Object value) {
        // The filter is a Must with the nested flag set; the field name keys the map, so the map
        // holds exactly one entry.
        FilterBDU bdu = new FilterBDU(FilterType.Must, queryType, field, value);
        bdu.setIsnestedfield(true);
        Map<String, FilterBDU> filters = new HashMap<String, FilterBDU>();
        filters.put(field, bdu);
        return filters;
    }

    /** Runs the action and returns what it printed on System.out. */
    public static String printed(Action action) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            action.run();
        } finally {
            // Restoring in finally keeps System.out intact when the action throws; the exception
            // then propagates and nothing is returned.
            System.setOut(original);
        }
        String text = buffer.toString("UTF-8");
        // The captured text is echoed to the real output so it still shows in the test log.
        original.print(text);
        return text;
    }
}
