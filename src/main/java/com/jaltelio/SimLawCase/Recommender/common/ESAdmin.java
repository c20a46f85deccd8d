/*
 * Command-line helper for Elasticsearch index administration through the client API: checking
 * whether an index or type exists, creating and deleting indices, deleting a document by id,
 * bulk-indexing sample documents, updating a document and printing search hits. Most static
 * methods obtain a client from ESUtils.getClient() and close it before returning, and most report
 * their outcome by printing to standard output rather than by a return value. deleteIndex,
 * deleteIndexByID, deleteIndexByQuery and createIndex first call isIndexExists, which gets and
 * closes a client of its own. The two instance methods use ClientHelper's client instead and leave
 * it open.
 */
package com.jaltelio.SimLawCase.Recommender.common;

import com.alibaba.fastjson.JSON;
import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.client.ESUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;

import org.elasticsearch.action.ActionFuture;
import org.elasticsearch.action.admin.indices.create.CreateIndexRequest;
import org.elasticsearch.action.admin.indices.create.CreateIndexResponse;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexResponse;
import org.elasticsearch.action.admin.indices.exists.indices.IndicesExistsRequest;
import org.elasticsearch.action.admin.indices.exists.indices.IndicesExistsResponse;
import org.elasticsearch.action.admin.indices.exists.types.TypesExistsRequest;
import org.elasticsearch.action.admin.indices.exists.types.TypesExistsResponse;
import org.elasticsearch.action.admin.indices.stats.IndexStats;
import org.elasticsearch.action.admin.indices.stats.IndicesStatsRequest;
import org.elasticsearch.action.admin.indices.stats.IndicesStatsResponse;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.delete.DeleteResponse;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.client.Client;
import org.elasticsearch.client.IndicesAdminClient;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ESAdmin {

	private static Logger logger = LoggerFactory.getLogger(ESAdmin.class);
	public static void main(String[] args) throws IOException {
		logger.error("This is error message.");

		deleteIndex("big_lawbookcase");
	}

	private static void QueryData(String indexName, String tableName) throws IOException {

		Client client = ESUtils.getClient();
		// Runs DFS_QUERY_AND_FETCH with a terms query matching status=true and returns at most the
		// first 60 hits, starting at offset 0, each with a scoring explanation.
		SearchResponse response = client.prepareSearch(indexName)
				.setTypes(tableName)
				.setSearchType(SearchType.DFS_QUERY_AND_FETCH)
				.setQuery(QueryBuilders.termsQuery("status", true))
				.setFrom(0).setSize(60).setExplain(true).execute()
				.actionGet();


		writeSearchResponse(response);
		client.close();
	}

	public static void deleteIndexByID(String indexName, String type, String documentid) throws IOException {
		try {
			if (!isIndexExists(indexName)) {
				System.out.println(indexName +" not exists");
			}else{
				TransportClient client = ESUtils.getClient();
				DeleteResponse dResponse = client .prepareDelete(indexName, type, documentid)
						.execute().actionGet();
				// isFound is false when no document with this id exists in the given index and
				// type.
				if (dResponse.isFound()) {
					System.out.println("删除成功");
				}else {
					System.out.println("删除失败");
				}
				// This close is inside the else branch, so it runs only when the index existed and
				// a client was obtained.
				client.close();
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	public static void deleteIndexByQuery(String indexName, String type, String documentid) throws IOException {
		try {
			if (!isIndexExists(indexName)) {
				System.out.println(indexName +" not exists");
			}else{
				TransportClient client = ESUtils.getClient();
				client.close();
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

    /**
     * @Desc : 删除索引
     * @param indexName
     */
	public static void deleteIndex(String indexName) throws IOException {
	      try {
	    	  if (!isIndexExists(indexName)) {
	    		  System.out.println(indexName +" not exists");
	    	  }else{
	    		  Client client = ESUtils.getClient();
		          DeleteIndexResponse dResponse = client.admin().indices()
		                  .prepareDelete(indexName)
		                  .execute().actionGet();
		          // isAcknowledged reports whether the cluster acknowledged the deletion; a false
		          // result is printed, not thrown.
		          if (dResponse.isAcknowledged()) {
		              System.out.println("delete index " +indexName + "  successfully!");
		          }else {
		              System.out.println("Fail to delete index " + indexName);
		          }
		          client.close();
	    	  }
	      } catch (UnknownHostException e) {
	          e.printStackTrace();
	      }
	}

	/**
	 * @Desc : 使用client判断索引是否存在
	 * @param indexName 需要查询的索引
	 */
	public static boolean isIndexExists(String indexName) throws IOException {

      // flag starts false, so an UnknownHostException makes the method report the index as
      // missing.
      boolean flag = false;
      try {
    	  Client client = ESUtils.getClient();
    	  IndicesExistsRequest inExistsRequest=new IndicesExistsRequest(indexName);
    	  IndicesExistsResponse inExistsResponse = client.admin().indices()
    			 .exists(inExistsRequest).actionGet();
    	  flag = inExistsResponse.isExists();
    	  client.close();
      } catch (UnknownHostException e) {
          e.printStackTrace();
      }
      return flag;
	}

	/**
	 * @Desc : create index
	 * @param indexName
	 */
	public static void createIndex(String indexName) throws IOException {

		try {
			// The client is obtained before the existence check, which opens another client, and
			// it is closed at the end of both branches.
			Client client = ESUtils.getClient();
			if (isIndexExists(indexName)) {
				System.out.println("Index  "+indexName + " already exits!");
			}else {
				CreateIndexRequest cIndexRequest = new CreateIndexRequest(indexName);
				CreateIndexResponse cIndexResponse = client.admin().indices()
						.create(cIndexRequest).actionGet();
				if (cIndexResponse.isAcknowledged()) {
					System.out.println("create index successfully！");
				}else {
					System.out.println("Fail to create index!");
				}
			}
			client.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Desc : create index use bulk
	 * @param indexName
	 * @param tableName
	 */
	public static void createIndexMeta(String indexName, String tableName) throws IOException {
		Client client = ESUtils.getClient();
		BulkRequestBuilder bulk = client.prepareBulk();
		// Three fixed sample documents with the same six fields; createDate is set to the current
		// time when each builder is filled.
		XContentBuilder doc = XContentFactory.jsonBuilder()
				.startObject()
				.field("title", "中国")
				.field("price", 205.65)
				.field("type", 2)
				.field("status", true)
				.field("address", "河南洛阳")
				.field("createDate", new DateTime())
				.endObject();

		XContentBuilder doc2 = XContentFactory.jsonBuilder()
				.startObject()
				.field("title", "标题")
				.field("price", 251.65)
				.field("type", 1)
				.field("status", true)
				.field("address", "美国东部")
				.field("createDate", new DateTime())
				.endObject();

		XContentBuilder doc3 = XContentFactory.jsonBuilder()
				.startObject()
				.field("title", "elasticsearch是一个搜索引擎")
				.field("price", 25.65)
				.field("type", 3)
				.field("status", true)
				.field("address", "china")
				.field("createDate", new DateTime())
				.endObject();

		// No id is given, so the server assigns one per document, and running the method again
		// adds three more documents.
		bulk.add(client.prepareIndex(indexName, tableName).setSource(doc));
		bulk.add(client.prepareIndex(indexName, tableName).setSource(doc2));
		bulk.add(client.prepareIndex(indexName, tableName).setSource(doc3));

		BulkResponse bulkResponse = bulk.execute().actionGet();
		// hasFailures is true if any single item failed; buildFailureMessage joins the item-level
		// failure messages.
		if (!bulkResponse.hasFailures()) {
			System.out.println("创建索引success!");
		}else{
			System.out.println("创建索引异常:" + bulkResponse.buildFailureMessage());
		}

		client.close();
	}

	/**
	 * @Desc : 更新索引（根据ID）
	 * 更新方法有两种
	 * 1、一种是使用XContentBuilder拼接json
	 * 2、直接使用json拼接
	 * @param indexName
	 * @param tableName
	 */
	protected static void updateByQuery(String indexName, String tableName) throws IOException {

		Client client = ESUtils.getClient();
		// Both updates below target this single fixed document id.
		String id = "TKLkVot6SJu429zpJbFN3g";

        //使用XContentBuilder
		UpdateRequest request = new UpdateRequest(indexName, tableName, id)
                .doc(XContentFactory.jsonBuilder()
                        .startObject()
                        .field("name", "liw")
                        .field("age", "25")
                        .endObject());

        // A partial-document update that sets name and age, both as strings; it must finish before
        // the next call.
        client.update(request).actionGet();

		// Runs after the first update, so the stored age ends as "18", not "25".
		client.prepareUpdate(indexName,tableName,id).setDoc("age","18").execute().actionGet();
		client.close();

	}

	/**
	 * @Desc : get all index information
	 */
	protected static void getAllIndices() throws IOException {

		Client client = ESUtils.getClient();
		// Requests every statistics group for all indices; the response is awaited below.
		ActionFuture<IndicesStatsResponse> isr = client.admin().indices().stats(new IndicesStatsRequest().all());
		IndicesAdminClient iac = client.admin().indices();
		// getIndices maps each index name to its statistics, and calling actionGet again on the
		// same future returns the same response.
		Map<String, IndexStats> indexStatsMap= isr.actionGet().getIndices();
		Set<String> index_names = isr.actionGet().getIndices().keySet();

	}


	protected static void writeSearchResponse(SearchResponse response) {

		// Only the hits in this response page are printed, each hit's source JSON on its own line.
		SearchHit[] searchHitsByPrepareSearch = response.getHits().hits();
		for (SearchHit searchHit : searchHitsByPrepareSearch) {
			System.out.println(searchHit.getSourceAsString());
		}
	}

	public boolean isExistsIndex(String indexName) {
		Client client = ClientHelper.getInstance().getClient();
		// The client from ClientHelper is not closed here.
		IndicesExistsResponse response = client.admin().indices().exists(new IndicesExistsRequest().indices(new String[]{indexName})).actionGet();
		return response.isExists();
	}

	public boolean isExistsType(String indexName, String indexType) {
		Client client = ClientHelper.getInstance().getClient();
		TypesExistsResponse response = client.admin().

				indices().typesExists(new TypesExistsRequest(new String[]{indexName}, indexType)).actionGet();
		// The whole response is serialized with fastjson and printed before the result is
		// returned.
		System.out.println(JSON.toJSONString(response));
		return response.isExists();
	}


}
