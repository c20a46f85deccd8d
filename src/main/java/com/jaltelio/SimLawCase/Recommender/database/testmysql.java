/*
 * Copies case records from a MySQL table into the Elasticsearch index fd_lawcase. main reads the
 * ay and content columns, parses each content value as JSON, queues it in a single bulk request
 * and sends that request once after the last row. Rows that throw during parsing or queueing are
 * skipped. The helper methods bulk-index an object list, mark a MySQL row as uploaded, and rank
 * documents by summing information-point weights that readToMap loads into the static info_weights
 * map.
 */
package com.jaltelio.SimLawCase.Recommender.database;

import com.alibaba.fastjson.JSONObject;
import com.jaltelio.SimLawCase.Recommender.client.ESUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.Client;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class testmysql {

    private static Map<String, Set<String>> info_points = new HashMap<String, Set<String>>();
    /**
     * Keys have the form "first-second" built from the weights file and values are the weights;
     * Similarity reads from this map, and since it is static, each reload overwrites matching keys
     * and keeps the others.
     */
    private static Map<String, Float> info_weights = new HashMap<String, Float>();

    private static Client client = null;

    private static Logger logger = LoggerFactory.getLogger(testmysql.class);

    public static void main(String[] args) throws Exception{


        client = ESUtils.getClient();

        MysqlDrv mysqlDrv;
        mysqlDrv = new  MysqlDrv();
        mysqlDrv.connSQL();

        ResultSet rs = null;

        String ss = "select ay,content from tb_zgy_dianxinganli2";
        // Reads every row of the table with no filter.
        rs = mysqlDrv.selectSQL(ss);

        long beginTime = System.currentTimeMillis();

        // One bulk request for the whole table, so every parsed row is held until the single
        // execute call after the loop.
        BulkRequestBuilder bulkRequest = client.prepareBulk();
        List<Object> objectList = new ArrayList<Object>();

        Integer i = 1;
        while(rs.next()){
            String contentString = rs.getString("content");
            String ay = rs.getString("ay");

            try {
                // A parse failure throws and is caught below, so the row is never added to the
                // bulk request.
                JSONObject jsonObject = JSONObject.parseObject(contentString);
                i++;
                // No document id is set, so Elasticsearch generates one, and rerunning the import
                // indexes the rows again as new documents.
                IndexRequestBuilder ir = client.prepareIndex("fd_lawcase", "经典案例")
                        .setSource(jsonObject);


                if(jsonObject.containsKey("meta_级别") && jsonObject.get("meta_级别").equals("最高院指导案例")){
                }

                bulkRequest.add(ir);
            }catch (Exception ex){
                // 无法解析的记录直接跳过
            }
        }
        BulkResponse bulkResponse = bulkRequest.execute().actionGet();
        if (!bulkResponse.hasFailures()) {
            System.out.println(DateTime.now() + "\t全部插入成功");
        }else{
            System.out.println(DateTime.now() + "\t hasFailures");
        }

        rs.close();

        mysqlDrv.deconnSQL();
        long endTime = System.currentTimeMillis();
        // beginTime is taken after the query, so the printed time excludes connecting and running
        // the SELECT.
        System.out.println("总共消耗时间为：" + (endTime-beginTime) + "毫秒");
    }

    /**
     * BulkData2Index用于将内容批量插入到ES索引中。
     *
     * @param indexName ES索引的名字
     * @param tableName ES索引的类型
     * @param client ES的client
     * @param objectList 需要批量插入到ES中的对象
     */
    private static void BulkData2Index(String indexName, String tableName, Client client, List<Object> objectList) {
        BulkRequestBuilder bulkRequest = client.prepareBulk();

        for(Object o: objectList){
            // Each object becomes the source of one index request, with the id left to
            // Elasticsearch.
            IndexRequestBuilder ir = client.prepareIndex()
                    .setIndex(indexName).setType(tableName)
                    .setSource(o);
            bulkRequest.add(ir);
        }

        // The bulk request is executed only when at least one action was added; on failure nothing
        // is printed.
        if (bulkRequest.numberOfActions() > 0) {
            BulkResponse bulkResponse = bulkRequest.execute().actionGet();
            if (!bulkResponse.hasFailures()) {
                System.out.println("全部插入成功");
            }
        }
    }

    /**
     * @param mysqlDrv mysql的连接MysqlDrv
     * @param id 更新此document的ID标识
     *
     * 将此doc在mysql中的ES上传标识es_flag置为1
     *
     */
    private static void UpdateData(MysqlDrv mysqlDrv, String id) {
        // 转义引号与反斜杠，防止SQL注入
        String safeId = id == null ? null : id.replace("\\", "\\\\").replace("'", "\\'");
        String updatesql = "update tb_cube_jsoncontent_copy set es_flag = 1 where id='" + safeId + "';";
        // Both outcomes print the statement; only a failure is also logged, at info level.
        Boolean successed = mysqlDrv.updateSQL(updatesql);
        if(successed == false){
            System.out.println(updatesql);
            logger.info("更新失败\t" + updatesql);
        }else{
            System.out.println(updatesql);
        }
    }

    /**
     * 按信息点权重累加每篇文书的得分，并输出得分最高的6篇文书。
     *
     * @param info_pointlist 信息点到文书ID集合的映射
     */
    private static void Similarity(Map<String, Set<String>> info_pointlist) throws IOException{
        // Weights are reloaded from the file on every call.
        readToMap(new File("data/info_points_weights"));

        // The default weight is the reciprocal of the number of information points, for example
        // 0.25 for four; an empty map gives Infinity.
        double rate = 1 / (double)info_pointlist.size();

        Map<String, Set<String>> results = new HashMap<String, Set<String>>();
        Map<String, Float> retresults = new HashMap<String, Float>();

        System.out.println("默认权重大小：" + rate + "\t信息点数量:" + info_pointlist.size());
        // Inverts the map to case id → set of information points that list that case; the set
        // makes a repeated point count once.
        for(Map.Entry<String, Set<String>> entry: info_pointlist.entrySet()){
            for(String caseid: entry.getValue()){
                if (!results.containsKey(caseid)) {
                    results.put(caseid, new HashSet<String>());
                }
                results.get(caseid).add(entry.getKey());
            }
        }

        // Each case scores the sum of its points' weights, 1.0 for a point absent from
        // info_weights. A case matched by point A with weight 2.5 and by an unlisted point B
        // scores 3.5, printed below as 3.5 × 0.25 = 0.875.
        for(Map.Entry<String, Set<String>> entry: results.entrySet()){
            for(String info_p: entry.getValue()){
                if (retresults.containsKey(entry.getKey()) == false){
                    if (info_weights.containsKey(info_p)){
                        retresults.put(entry.getKey(), info_weights.get(info_p));
                    }else{
                        retresults.put(entry.getKey(), 1.0f);
                    }
                }else{
                    float info_pw = retresults.get(entry.getKey());
                    if (info_weights.containsKey(info_p)){
                        retresults.put(entry.getKey(), info_pw + info_weights.get(info_p));
                    }else{
                        retresults.put(entry.getKey(), info_pw + 1.0f);
                    }
                }
            }
        }

        List<Map.Entry<String, Float>> list = new ArrayList<Map.Entry<String, Float>>(retresults.entrySet());
        // Sorts by score in descending order; equal scores compare as 0 and keep the HashMap
        // iteration order.
        Collections.sort(list,new Comparator<Map.Entry<String, Float>>() {
            //降序排序
            public int compare(Map.Entry<String, Float> o1,
                               Map.Entry<String, Float> o2) {
                if(o2.getValue() > o1.getValue()){
                    return 1;
                }else if(o2.getValue() < o1.getValue()){
                    return -1;
                }else {
                    return 0;
                }
            }
        });

        DecimalFormat decimalFormat=new DecimalFormat("#.###");
        // Prints at most six cases, fewer when fewer were scored.
        for(int i = 0; i < 6 && i < list.size(); i++){
            System.out.println("文书：" + list.get(i).getKey() + "\tscore:" + decimalFormat.format(list.get(i).getValue() * rate));
        }
    }

    public static void readToMap(File in) throws IOException {
        // A missing file makes the FileReader constructor throw before the try block, so the
        // exception reaches the caller.
        BufferedReader reader = new BufferedReader(new FileReader(in));
        try {
            String data = "";
            while ( (data = reader.readLine()) != null) {
                // Each line is "first#second#weight", so "a#b#0.5" stores key "a-b" with weight
                // 0.5. A line with fewer than three fields or a weight that is not a number
                // throws; the catch prints the message and stops reading, and the weights already
                // stored stay.
                String[] list = data.split("#");
                info_weights.put(list[0] + "-"+ list[1], Float.parseFloat(list[2]));
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        } finally {
            // The finally block closes the reader whether reading finished or failed.
            reader.close();
        }
    }
}
