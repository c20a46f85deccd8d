/*
 * Loads JSON files into Elasticsearch through the transport Client. Each loader reads a file with
 * Utils.readToString, strips newlines, parses the text as one JSON array with fastjson and indexes
 * each element as one document. The bulk variants send one bulk request per file and report per
 * file whether every item succeeded. The single-document variants send one blocking index request
 * per element. main gets the client from ClientHelper and runs the per-file bulk import for one
 * index, with the cause string used as the document type.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.common.Utils;
import com.jaltelio.SimLawCase.Recommender.database.testmysql;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.Client;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateLawBookCaseIndex {
    /**
     * Set in main and then passed on as an argument; the loader methods use their client
     * parameter, not this field.
     */
    private static Client client = null;
    private static Logger logger = LoggerFactory.getLogger(testmysql.class);

    public static void main(String[] args) throws IOException {
        //加载json
        String cause = "通用案由";
        String documentPath = "/Users/devuser/Downloads/检察院假数据/假数据/";
        String index = "es_fdjcydata";
        client = ClientHelper.getInstance().getClient();
        // The cause string becomes the type of every document indexed in this run.
        BulkDivorceIndex(client, cause,documentPath,index);
    }

    // 创建测试数据
    public static void createTestIndex(Client client,String caseName) {
        String documentPath ="/Users/devuser/Documents/loaddata/Json/test.json";
        String originText = Utils.readToString(documentPath);
        // Newlines are removed before parsing, and the whole file must be a single JSON array
        // because parseArray is used.
        originText = originText.replace("\n", "");
        JSONArray jsonArray = JSON.parseArray(originText);

        // Each element is indexed on its own and actionGet blocks, so there is one round trip per
        // element; no id is given, so the server assigns one to each document.
        for (int k = 0; k < jsonArray.size(); k++) {
            System.out.println(jsonArray.get(k));
            // 注意：遍历输出查看发现，jsonArray是{}和[]包含的内容，应该是Map类型 类似于Map<String,Object>，
            // JSONObject字典 {key:value}
            // JSONArray集合 [ value1, value2]
            client.prepareIndex("classicase", caseName)
                    .setSource((JSONObject) jsonArray.get(k))
                    .execute().actionGet();
        }
    }

    // 导入json数据到ES库
    /**
     * bulk 批量导入 案件数据，方法
     * @param client
     */
    public static void BulkDivorceIndex(Client client,String ay,String documentPath,String index) {
        // Each directory entry is read as a file, and the path is joined by plain concatenation,
        // so documentPath needs a trailing separator.
        String[] documentIds = new File(documentPath).list();
        for (String documentId : documentIds) {
            long beginTime = System.currentTimeMillis();
            // A fresh bulk builder for each file means a file never resends the documents of the
            // file before it.
            BulkRequestBuilder bulkRequest = client.prepareBulk();
            String originText = "";

            originText = Utils.readToString(documentPath + documentId);

            originText = originText.replace("\n", "");
            try {
                JSONArray jsonArray = JSON.parseArray(originText);
                for (int k = 0; k < jsonArray.size(); k++) {

                    // 注意数据中的id很重要，依据id来标识唯一，否则数据会出现重复
                    Map<String,String> map = (Map) jsonArray.get(k);
                    // caseId becomes the document id, so importing the same case again overwrites
                    // it. A caseId that is not a string throws ClassCastException here, and the
                    // catch below then skips the whole file.
                    String id = map.get("caseId");
                    IndexRequestBuilder ir = client.prepareIndex().setIndex(index)
                            .setType(ay).setId(id)
                            .setSource((JSONObject) jsonArray.get(k));
                    bulkRequest.add(ir);
                }
                // Blocks until the file's whole batch returns; hasFailures is true if even one
                // item failed, and buildFailureMessage lists the failed items.
                BulkResponse bulkResponse = bulkRequest.execute().actionGet();
                if (!bulkResponse.hasFailures()) {
                    System.out.println(documentPath + "/"+ documentId +"全部插入成功");
                } else {
                    logger.error(documentId + ":" + bulkResponse.buildFailureMessage());
                }
                bulkRequest = null;
                bulkResponse = null;
            } catch (Exception ex) {
                bulkRequest = null;
                // Parse, cast and request errors are logged for this file only, and the loop goes
                // on to the next file; an empty array also lands here, because the client rejects
                // a bulk request with no actions.
                logger.error(documentId +":" + ex.getMessage());
            }
            long endTime = System.currentTimeMillis();
            // The time covers one file, from creating the builder until after its response or
            // error.
            System.out.println("消耗时间为：" + (endTime - beginTime) +"毫秒");
        }
    }

    // 创建交通事故 json test
    public static void createTrafficIndex(Client client) {

        // Works like createTestIndex but over every file in a directory, with fixed index and type
        // names. Nothing is caught, so a parse error in any file stops the remaining files.
        String documentPath ="/Users/devuser/Documents/2016-09-21-10-44-刑事/交通肇事罪/";
        String[] documentIds = new File(documentPath).list();
        for (String documentId : documentIds) {
            String originText = "";
            originText = Utils.readToString(documentPath + documentId);
            originText = originText.replace("\n", "");
            JSONArray jsonArray = JSON.parseArray(originText);
            for (int k = 0; k < jsonArray.size(); k++) {
                System.out.println(jsonArray.get(k));
                // 注意：遍历输出查看发现，jsonArray是{}和[]包含的内容，应该是Map类型 类似于Map<String,Object>，
                // JSONObject字典 {key:value}
                // JSONArray集合 [ value1, value2]
                client.prepareIndex("lawbookcase1", "lawcase")
                        .setSource((JSONObject) jsonArray.get(k))
                        .execute().actionGet();
            }

        }
    }

    /**
     * bulk 批量导入 刑事(交通肇事罪)案件数据，方法2
     * @param client
     */
    public static void BulkTrafficIndex(Client client) {

        String documentPath ="/Users/devuser/Documents/2016-09-21-10-44-刑事/交通肇事罪/";
        String[] documentIds = new File(documentPath).list();
        for (String documentId : documentIds) {
            // 每个文件使用新的bulk请求，避免重复提交之前文件的数据
            BulkRequestBuilder bulkRequest = client.prepareBulk();
            String originText = "";
            originText = Utils.readToString(documentPath + documentId);
            originText = originText.replace("\n", "");
            // There is no try block here, so a file that fails to parse throws out of the method
            // and later files are not loaded.
            JSONArray jsonArray = JSON.parseArray(originText);
            for (int k = 0; k < jsonArray.size(); k++) {
                System.out.println(jsonArray.get(k));
                // No id is set, so every run adds new documents with server-generated ids.
                IndexRequestBuilder ir = client.prepareIndex().setIndex("lawbookcase1").setType("lawcase")
                        .setSource((JSONObject) jsonArray.get(k));
                bulkRequest.add(ir);
            }
            // Skips files with no elements, because executing a bulk request with no actions is
            // rejected by the client's validation.
            if (bulkRequest.numberOfActions() == 0) {
                continue;
            }
            BulkResponse bulkResponse = bulkRequest.execute().actionGet();
            if (!bulkResponse.hasFailures()) {
                System.out.println("全部插入成功");
            } else {
                logger.error(documentId + ":" + bulkResponse.buildFailureMessage());
            }
        }

    }
}
