/*
 * Imports directories of JSON-array files into an Elasticsearch index, using caseId as the
 * document id and a given name as the document type. importJsonDataIntoEs sends one blocking bulk
 * request per file and prints progress and timing. bulkJsonDataIntoEs instead feeds every document
 * into a BulkProcessor, which batches across files and flushes on count, size or time. main takes
 * cause, directory and index from the command line and runs the per-file import, falling back to
 * built-in values when fewer than three arguments are given.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.common.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.unit.ByteSizeUnit;
import org.elasticsearch.common.unit.ByteSizeValue;
import org.elasticsearch.common.unit.TimeValue;

public class ImportEs {

    private static Client client = null;

    public static void main(String[] args) throws IOException {

        if (args.length < 3) {
            // All three defaults replace the arguments together, so passing only one or two
            // arguments ignores them.
            args = new String[]{ "民间借贷纠纷", "/Users/devuser/Documents/", "test.json" };
        }
        // args[0] becomes the document type, args[1] the directory, which is joined to file names
        // by concatenation and so needs a trailing separator, and args[2] the index name.
        String cause = args[0];
        String documentPath = args[1];
        String index = args[2];

        client = ClientHelper.getInstance().getClient();

        importJsonDataIntoEs(client, cause,documentPath, index);

    }

    /**
     * 逐个文件批量导入
     * @param client  ES客户端
     * @param ay      类型
     * @param documentPath 文件路径
     * @param index   ES索引
     */
    public static void importJsonDataIntoEs(Client client, String ay, String documentPath, String index) {
        System.out.println(ay + "开始导入");
        long t1 = System.currentTimeMillis();
        String[] documentIds = new File(documentPath).list();
        // The index i drives the [i+1/total] counter printed after each successful file.
        for (int i = 0; i < documentIds.length; i++) {
            String documentId = documentIds[i];
            long beginTime = System.currentTimeMillis();
            // A new builder for each file keeps one file's documents out of the next file's
            // request.
            BulkRequestBuilder bulkRequest = client.prepareBulk();
            String originText = "";
            originText = Utils.readToString(documentPath + documentId);
            originText = originText.replace("\n", "");
            try {
                JSONArray jsonArray = JSON.parseArray(originText);
                for (int k = 0; k < jsonArray.size(); k++) {

                    // 注意数据中的id很重要，依据id来标识唯一，否则数据会出现重复
                    Map<String,String> map = (Map) jsonArray.get(k);
                    // caseId becomes the document id, so re-importing a case overwrites it. A
                    // caseId that is not a string throws ClassCastException, which skips the file
                    // through the catch below.
                    String id = map.get("caseId");
                    IndexRequestBuilder ir = client.prepareIndex().setIndex(index)
                            .setType(ay).setId(id)
                            .setSource((JSONObject) jsonArray.get(k));
                    bulkRequest.add(ir);
                }
                // Blocks until the file's batch returns; one failed item is enough to make
                // hasFailures true.
                BulkResponse bulkResponse = bulkRequest.execute().actionGet();
                if (!bulkResponse.hasFailures()) {
                    long endTime = System.currentTimeMillis();
                    // The duration is integer-divided by 1000, so 1999 ms prints as 1 second and
                    // any file under a second prints 0.
                    System.out.println("[" + (i+1) + "/" + documentIds.length + "]"+ ay + ":" + documentId + "导入成功,"+ "耗时"+ (endTime - beginTime) / 1000 +"秒");
                } else {
                    System.out.println(documentId + ":" + bulkResponse.buildFailureMessage());
                }
                bulkRequest = null;
                bulkResponse = null;
            } catch (Exception ex) {
                bulkRequest = null;
                // Read, parse and request errors skip only this file; an empty array also ends up
                // here, because a bulk request with no actions is rejected.
                System.out.println(documentId +":" + ex.getMessage());
            }
        }
        long t2 = System.currentTimeMillis();
        // The file count includes files that failed.
        System.out.println(ay + "导入完成,共有 " + documentIds.length + " 个文件，耗时" + (t2 - t1) / 1000 +"秒");
    }

    /**
     * bulk 批量导入
     *
     */
    public static void bulkJsonDataIntoEs(Client client, String ay, String documentPath, String index) {
        // Starting at null lets the catch and finally blocks tell whether the processor was ever
        // built.
        BulkProcessor bulkProcessor = null;
        long t1 = System.currentTimeMillis();
        String[] documentIds = new File(documentPath).list();
        try {
            // Flushes when 10000 requests are queued, when the queued data reaches 1 GB, or every
            // 30 seconds, whichever comes first. The listener prints failed items and
            // whole-request exceptions and does nothing before a bulk.
            bulkProcessor = BulkProcessor.builder(
                    client,
                    new BulkProcessor.Listener() {
                        @Override
                        public void beforeBulk(long executionId, BulkRequest request) {

                        }

                        @Override
                        public void afterBulk(long executionId, BulkRequest request, BulkResponse response) {
                            if (response.hasFailures()) {
                                System.out.println(response.buildFailureMessage());
                            }
                        }

                        @Override
                        public void afterBulk(long executionId, BulkRequest request, Throwable failure) {
                            System.out.println(failure.getMessage());
                        }
                    })
                    .setBulkActions(10000)
                    .setBulkSize(new ByteSizeValue(1, ByteSizeUnit.GB))
                    .setFlushInterval(TimeValue.timeValueSeconds(30))
                    .build();

            for (int i = 0; i < documentIds.length; i++ ) {
                String documentId = documentIds[i];
                System.out.println("\n" + ay + "开始导入: " + documentId);
                String originText = "";
                JSONArray jsonArray;
                // Read and parse errors skip only this file, and documents already queued from
                // earlier files stay in the processor.
                try {
                    originText = Utils.readToString(documentPath + documentId);
                    originText = originText.replace("\n", "");
                    jsonArray = JSON.parseArray(originText);
                } catch (Exception ex) {
                    System.out.println(documentId + ":" + ex.getMessage());
                    continue;
                }
                // Unlike the per-file method, a cast error here is not caught per file: a caseId
                // that is not a string ends the whole loop through the outer catch.
                for (int k = 0; k < jsonArray.size(); k++) {

                    Map<String,String> map = (Map) jsonArray.get(k);
                    String id = map.get("caseId");
                    // The processor may flush during add, so a single batch can mix documents from
                    // several files.
                    bulkProcessor.add(new IndexRequest(index, ay, id)
                            .source((JSONObject) jsonArray.get(k)));
                }
            }
            // close sends any requests still queued below the thresholds.
            bulkProcessor.close();
        }catch(Exception ex){
            // Closing after an error still flushes what was queued, so documents added before the
            // failure are sent.
            if (bulkProcessor != null) {
                bulkProcessor.close();
                // Clearing the reference keeps the finally block from closing the processor a
                // second time.
                bulkProcessor = null;
            }
            System.out.println(ex.getMessage());
        }finally {
            if (bulkProcessor != null) {
                bulkProcessor.close();
                bulkProcessor = null;
            }
        }
        long t2 = System.currentTimeMillis();
        System.out.println(ay + "导入完成,共有 " + documentIds.length + " 个文件，耗时" + (t2 - t1) / 1000 +"秒");
    }
}
