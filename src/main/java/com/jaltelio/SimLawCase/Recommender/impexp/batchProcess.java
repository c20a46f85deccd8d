/*
 * Copies rows of a MySQL table into Elasticsearch through a BulkProcessor. Each row's content
 * column is parsed as JSON and indexed into es_fdlawcase, using the ay column as the document
 * type. main only calls initBulkProcessor, which builds the processor, streams the result set, and
 * then waits for pending bulks. The static bulkProcessor is shared with closeESBulk and
 * rebuildIndex, so those rely on initBulkProcessor having set it first.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import com.alibaba.fastjson.JSONObject;
import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.database.MysqlDrv;
import com.jaltelio.SimLawCase.Recommender.database.testmysql;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class batchProcess {
   private static Logger logger = LoggerFactory.getLogger(testmysql.class);
   public static void main(String[] args) throws Exception
   {
       initBulkProcessor();
   }
   /**
    * Stays null until initBulkProcessor assigns it.
    */
   static BulkProcessor bulkProcessor = null;
   public static void initBulkProcessor()  throws Exception {
           ClientHelper clientHelper = ClientHelper.getInstance();
           // The listener only logs: the request before sending, then either the failure cause or
           // the response.
           bulkProcessor = BulkProcessor.builder(clientHelper.getClient(), new BulkProcessor.Listener() {
               @Override
               public void beforeBulk(long id, BulkRequest req) {
                   // executed before each bulk request
                   logger.info("id: " + id + " req: " + req.toString());
               }

               @Override
               public void afterBulk(long id, BulkRequest req, Throwable e) {
                   // executed in case of error
                   logger.info("id: " + id + "  req: " + req.toString() + "  cause: " + e.getMessage());

               }

               @Override
               public void afterBulk(long id, BulkRequest req, BulkResponse rep) {
                   // executed if the bulk response is successful
                   logger.info("id: " + id + "  req: " + req.toString() + "  rep: " + rep);

               }
           }).setBulkActions(1000)
                   .build();

          // The SQL connection is opened after the processor exists, so rows can be queued as soon
          // as they are read.
          MysqlDrv mysqlDrv =new MysqlDrv();
          mysqlDrv.connSQL();
		  ResultSet rs = null;
	      String ss="select ay,content from tb_cube_jsoncontent_copy";
	       rs =	mysqlDrv.selectSQL(ss) ;
		   while (rs.next()){ 
			   String contentString = rs.getString("content");
			   String ay = rs.getString("ay");
			   try
			   {
				   JSONObject jsonObject = JSONObject.parseObject(contentString);
				   // Each add is queued. With the 1000-action threshold, 2500 rows flush two full
				   // bulks during the loop, and the last 500 are sent at awaitClose. No id is
				   // given, so Elasticsearch generates one per document.
				   bulkProcessor.add(new IndexRequest("es_fdlawcase", ay ).source(jsonObject));
			   }catch(Exception ex){
				   // A row whose content fails to parse or queue is logged and skipped, and the
				   // loop goes on with the next row.
				   logger.error("contentString",ex);
			   }
			  }
		   rs.close();
		   mysqlDrv.deconnSQL();
		   // Flushes the queued remainder and waits up to three minutes for in-flight bulks before
		   // reporting success.
		   bulkProcessor.awaitClose(3, TimeUnit.MINUTES);
		   System.out.println("load succeed!");
	  }
  public static void closeESBulk()
  {
      try
      {
          // Same flush-and-wait as in initBulkProcessor, but failures are printed instead of
          // thrown.
          bulkProcessor.awaitClose(3, TimeUnit.MINUTES);
      }
      catch (Exception e)
      {
          e.printStackTrace();
      }

  }

  /**
   * 重建索引，批量导入，需要从各个数据源获取记录到ArrayList中并加到批量请求中
   */

  public static void rebuildIndex()
  {
      //TODO: 从各个数据源获取记录加到list中
      List<Object> list = new ArrayList<>();
      while(list.iterator().hasNext())
      {
          Map<String,Object> map = new HashMap<>();
          //TODO:给map注入各个字段的内容
          bulkProcessor.add(new IndexRequest("index", "type", "主键id").source(map));
      }
      // 批量结束时关闭bulkProcessor
      closeESBulk();


  }
}
