/*
 * Builds one Elasticsearch aggregation request from a set of statistic definitions read from
 * "data/lxstats", runs it with no hits returned, and turns the result buckets into a map keyed by
 * each definition's alias name. GetAggBuilder nests the aggregations in a fixed chain: a filters
 * aggregation "agg" around the caller's query, then a nested aggregation on
 * meta_人物信息.peopleAttrMap, then filters aggregation "agg2", then one sub-aggregation per
 * definition chosen by its StatsType. FieldStats runs the request, walks agg → nested → agg2 by
 * those same names, and hands agg2 to GetStatsList. GetStatsList reads each sub-aggregation back
 * by the name it was built under, so both methods must keep their names in step.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import com.jaltelio.SimLawCase.Recommender.common.SimCaseConfig;
import com.jaltelio.SimLawCase.Recommender.common.Utils;
import com.jaltelio.SimLawCase.Recommender.domain.StatLevelRetBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatRetBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatsBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatsType;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryStringQueryBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.filters.Filters;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramInterval;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.aggregations.bucket.nested.Nested;
import org.elasticsearch.search.aggregations.bucket.range.Range;
import org.elasticsearch.search.aggregations.bucket.range.RangeBuilder;
import org.elasticsearch.search.aggregations.bucket.range.date.DateRangeBuilder;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.metrics.percentiles.Percentile;
import org.elasticsearch.search.aggregations.metrics.percentiles.Percentiles;
import org.elasticsearch.search.aggregations.metrics.stats.Stats;
import org.elasticsearch.search.aggregations.metrics.stats.extended.ExtendedStats;
import org.joda.time.DateTime;

/**
 * Holds no fields, so every call builds its request and its result from scratch.
 */
public class NestedStatsAlg {

	//获取Builder
	private AggregationBuilder GetAggBuilder(Set<StatsBDU> statsData,QueryBuilder builder) throws IOException{
		// The single named filter "filters" wraps the caller's query, so "agg" yields one bucket
		// whose documents all match it.
		AggregationBuilder aggregation = AggregationBuilders.filters("agg").filter("filters", builder);
		
		// The nested step moves the statistics from the parent documents to the entries under
		// meta_人物信息.peopleAttrMap, so the counts below it count those entries, not the parent
		// documents.
		AggregationBuilder nestedagg = AggregationBuilders.nested("nested").path("meta_人物信息.peopleAttrMap");
		aggregation.subAggregation(nestedagg);
		// The statistics hang under this second filter, applied inside the nested scope; its
		// bucket key is "filteratr".
		AggregationBuilder aggfilter = AggregationBuilders.filters("agg2").filter("filteratr", CustomQueryBuilder.myfilters);
		nestedagg.subAggregation(aggfilter);
		
		// Each definition adds one sub-aggregation under agg2, or a chain of them for a dashed
		// List field; types not matched here add nothing.
		for(StatsBDU bdu:statsData) {
			AggregationBuilder subagg = null;
			if(bdu.getStatstype().equals(StatsType.HDate)){
				// The interval comes from the text of statsval ("Month", "Year" or "Day").
				subagg = AggregationBuilders.dateHistogram(bdu.getAliasName()).field(bdu.getInfo_point()).interval(GetDateType(bdu.getStatsval().toString()));
				aggfilter.subAggregation(subagg);
			}else if(bdu.getStatstype().equals(StatsType.List)){
				// A dashed info point such as "a-b" builds a terms aggregation "a" holding a terms
				// aggregation "b", each named after its own field rather than the alias, so
				// GetStatsList must look the first one up by field name.
				String[] info_points = bdu.getInfo_point().split("-");
				if(info_points.length>1) {
					AggregationBuilder parent = aggfilter;
					// Each new terms aggregation becomes the parent of the next, giving one
					// nesting level per dash-separated field.
					for(int k=0;k<info_points.length;k++) {
						subagg = AggregationBuilders.terms(info_points[k]).size(0)
							.field(info_points[k]);
						parent.subAggregation(subagg);
						parent = subagg;
					}
				}else {
					// A positive size caps the number of buckets; size 0 asks this client for all
					// terms. Either way buckets are ordered by term, descending.
					if(bdu.getSize()>0){
						subagg = AggregationBuilders.terms(bdu.getAliasName()).size(bdu.getSize())
								.order(Terms.Order.term(false)).field(bdu.getInfo_point());
					}else{
						subagg = AggregationBuilders.terms(bdu.getAliasName()).size(0)
								.order(Terms.Order.term(false)).field(bdu.getInfo_point());
					}
					aggfilter.subAggregation(subagg);
				}
				
			}else if(bdu.getStatstype().equals(StatsType.Range)){
				// The range bounds come from statsval; see CustomRangeBuilder.
				RangeBuilder rangeBuilder = CustomRangeBuilder(bdu);
				rangeBuilder.field(bdu.getInfo_point());
				aggfilter.subAggregation(rangeBuilder);
			}else if(bdu.getStatstype().equals(StatsType.Histogram)){
				// statsval must hold a whole number as text here, or Long.parseLong throws.
				subagg = AggregationBuilders.histogram(bdu.getAliasName()).field(bdu.getInfo_point()).interval(Long.parseLong(bdu.getStatsval().toString()));
				aggfilter.subAggregation(subagg);
			}else if(bdu.getStatstype().equals(StatsType.Percentile)){
				// Always requests the quartiles 25, 50 and 75.
				aggfilter.subAggregation(AggregationBuilders.percentiles(bdu.getAliasName()).field(bdu.getInfo_point()).percentiles(25D,50D,75D));
			}else if(bdu.getStatstype().equals(StatsType.StatsDes)){
				aggfilter.subAggregation(AggregationBuilders.stats(bdu.getAliasName()).field(bdu.getInfo_point()));
				
			}else if(bdu.getStatstype().equals(StatsType.ExtentsStats)){
				aggfilter.subAggregation(AggregationBuilders.extendedStats(bdu.getAliasName()).field(bdu.getInfo_point()));
			}
			
		}
		return aggregation;
	}
	
	private SearchResponse GetStatsObject(Client client,Set<StatsBDU> statsData,QueryBuilder builder) throws IOException {
		SearchResponse response = null;
		AggregationBuilder aggregation = GetAggBuilder(statsData,builder);
		// Size 0 returns no hits, only the aggregation results.
		response = client.prepareSearch(SimCaseConfig.LXIndexName).addAggregation(aggregation).setSize(0).execute().actionGet();
		
		return response;
	}
	
	private SearchResponse GetStatsObject(Client client,Set<StatsBDU> statsData,QueryBuilder builder,String... types) throws IOException {
		SearchResponse response = null;
		AggregationBuilder aggregation = GetAggBuilder(statsData,builder);
		// Same as the overload above, but limits the search to the given mapping types.
		response = client.prepareSearch(SimCaseConfig.LXIndexName).setTypes(types).addAggregation(aggregation).setSize(0).execute().actionGet();
		
		return response;
	}
	

	private void CustomDateRange(StatsBDU bdu) {
		DateRangeBuilder dateRangeBuilder = new DateRangeBuilder(bdu.getInfo_point());
		dateRangeBuilder.field(bdu.getInfo_point());
		QueryStringQueryBuilder queryStringQueryBuilder = new QueryStringQueryBuilder(bdu.getInfo_point());
		queryStringQueryBuilder.analyzer("");
	}
	/**
	 * Turns n cut points into n+1 ranges, first unbounded below and last unbounded above. Example:
	 * int[]{10,20,30} gives (<10), [10,20), [20,30), (>=30). Handles only int[], double[] and
	 * float[]; any other statsval leaves the builder with no ranges.
	 */
	private RangeBuilder CustomRangeBuilder(StatsBDU bdu) {
		Object obj = bdu.getStatsval();
		RangeBuilder rangeBuilder =  new RangeBuilder(bdu.getAliasName());
		if(obj instanceof int[]){
			int rangeSize = ((int[])bdu.getStatsval()).length;
			for(int rangeNo =0;rangeNo<=rangeSize;rangeNo++){
				if(rangeNo==0){
					rangeBuilder.addUnboundedTo(((int[])bdu.getStatsval())[rangeNo]);
				}else if(rangeNo == rangeSize){
					rangeBuilder.addUnboundedFrom(((int[])bdu.getStatsval())[rangeNo-1]);
				}else{
					rangeBuilder.addRange(((int[])bdu.getStatsval())[rangeNo-1],((int[])bdu.getStatsval())[rangeNo]);
				}
			}
		}else if(obj instanceof double[]){
			int rangeSize =((double[])bdu.getStatsval()).length;
			for(int rangeNo = 0;rangeNo<=rangeSize;rangeNo++){
				if(rangeNo==0){
					rangeBuilder.addUnboundedTo(((double[])bdu.getStatsval())[rangeNo]);
				}else if(rangeNo == rangeSize){
					rangeBuilder.addUnboundedFrom(((double[])bdu.getStatsval())[rangeNo-1]);
				}else{
					rangeBuilder.addRange(((double[])bdu.getStatsval())[rangeNo-1], ((double[])bdu.getStatsval())[rangeNo]);
				}
			}
		}else if(obj instanceof float[]){
			int rangeSize = ((float[])bdu.getStatsval()).length;
			for(int rangeNo = 0;rangeNo<=rangeSize;rangeNo++){
				if(rangeNo==0){
					rangeBuilder.addUnboundedTo(((float[])bdu.getStatsval())[rangeNo]);
				}else if(rangeNo == rangeSize){
					rangeBuilder.addUnboundedFrom(((float[])bdu.getStatsval())[rangeNo-1]);
				}else{
					rangeBuilder.addRange(((float[])bdu.getStatsval())[rangeNo-1], ((float[])bdu.getStatsval())[rangeNo]);
				}
			}
		}
		return rangeBuilder;
	}
	
	/**
	 * 获取统计信息
	 * @throws IOException
	 * @throws Exception 
	 */
	public Map<String,Object> FieldStats(Client client,QueryBuilder builder) throws IOException, Exception{
		
		// The same definitions drive both building and reading the aggregations.
		Set<StatsBDU> statsData = Utils.readToMap("data/lxstats");
		
		SearchResponse sr = GetStatsObject(client,statsData,builder);
		// Only the first bucket of "agg" is read; with its single named filter there is one
		// bucket.
		Filters agg = sr.getAggregations().get("agg");
		Iterator<? extends Filters.Bucket> iterator = agg.getBuckets().iterator();
		if(iterator.hasNext()){
			Filters.Bucket entry = iterator.next();
			Nested nestedagg = entry.getAggregations().get("nested");
			Filters agg2 = nestedagg.getAggregations().get("agg2");
			Map<String,Object> retMap = GetStatsList(agg2,statsData);
			return retMap;
		}
		// Reached only when "agg" returns no buckets.
		return null;
	}
	
	public Map<String,Object> FieldStats(Client client,QueryBuilder builder,String... types) throws IOException, Exception{
		
		Set<StatsBDU> statsData = Utils.readToMap("data/lxstats");
		SearchResponse sr = null;
		
		// A lone "ALL" means no type restriction; any other value list is passed to setTypes.
		if(types.length == 1 && "ALL".equals(types[0])){
			sr = GetStatsObject(client,statsData,builder);
		}else{
			sr = GetStatsObject(client,statsData,builder,types);
		}
		Filters agg = sr.getAggregations().get("agg");
		Iterator<? extends Filters.Bucket> iterator = agg.getBuckets().iterator();
		if(iterator.hasNext()){
			Filters.Bucket entry = iterator.next();
			Nested nestedagg = entry.getAggregations().get("nested");
			Filters agg2 = nestedagg.getAggregations().get("agg2");
			Map<String,Object> retMap = GetStatsList(agg2,statsData);
			return retMap;
		}
		return null;
	}
	
	/**
	 * Recursively extends a slash path by looking up its last segment in map. Example: key "a"
	 * with map {a:b, b:c} gives "a/b" then "a/b/c", which stops because "c" is not a key. A key
	 * mapped to null also stops the walk.
	 */
	private String GetKeyInfo(String key,Map<String,String> map){
		String[] arr = key.split("/");
		if(map.containsKey(arr[arr.length-1])){
			if(map.get(arr[arr.length-1]) != null){
				key = key+"/"+map.get(arr[arr.length-1]);
				return GetKeyInfo(key,map);
			}else{
				return key;
			}
		}else{
			return key;
		}		
	}
	
	/**
	 * Walks each agg2 bucket and, for every definition, reads back the sub-aggregation built under
	 * the same name. A definition whose read-back list is empty is left out of the map.
	 */
	private Map<String,Object> GetStatsList(Filters agg,Set<StatsBDU> statsData) throws Exception{
		
		Map<String,Object> retMap = new HashMap<String,Object>();
		
		// Keeps up to three decimals and drops trailing zeros, so 12.34567 prints as "12.346" and
		// 5.0 as "5".
		DecimalFormat df = new DecimalFormat("###.###");	
		
		for(Filters.Bucket entry:agg.getBuckets()){
			String key = entry.getKeyAsString();
			long docCount = entry.getDocCount();
			for(StatsBDU bdu:statsData){
				List<StatRetBDU> statRetBDUs = new ArrayList<StatRetBDU>();
				Terms terms = null;
				long sumtotal =0;
				// Multi-level List definitions store a StatLevelRetBDU tree; all other types store
				// a List of StatRetBDU.
				if(bdu.getStatstype().equals(StatsType.List)){
					String[] info_points = bdu.getInfo_point().split("-");
					if(info_points.length>1) {
						StatLevelRetBDU filter = new StatLevelRetBDU();
						filter.setItemName(bdu.getAliasName());
						filter.setItemCount(entry.getDocCount());
						Aggregations parentagg = entry.getAggregations();
						// Looked up by the first field name, matching how GetAggBuilder named the
						// chain.
						terms = parentagg.get(info_points[0]);
						GetAggLevelInfo(terms, filter);
						// Stored only when at least one top-level term bucket exists, which is
						// when GetAggLevelInfo sets the child list.
						if(filter.getChild() != null)
							retMap.put(bdu.getAliasName(), filter);
					}else {
						terms = entry.getAggregations().get(bdu.getAliasName());
						docCount = 0;
						for(Terms.Bucket entry2:terms.getBuckets()){
							String key2 = entry2.getKeyAsString();
							docCount = entry2.getDocCount();
							// Skips buckets with no documents or an empty key.
							if(docCount>0 && !key2.equals("")){
								if(bdu.getTrans()!=null){
									String item = bdu.getTrans().get(key2);
									// With a translation map, the term is replaced by its label,
									// and buckets labelled "否" are dropped.
									if(!item.equals("否")){
										statRetBDUs.add(new StatRetBDU(item, docCount));
									}
								}else{
									statRetBDUs.add(new StatRetBDU(key2, docCount));
								}
							}
						}
						if(statRetBDUs.size()>0){
							retMap.put(bdu.getAliasName(), statRetBDUs);
						}
					}
					
				}else if(bdu.getStatstype().equals(StatsType.HDate)){
					statRetBDUs = new ArrayList<StatRetBDU>();
					Histogram agg0 = entry.getAggregations().get(bdu.getAliasName());
					for(Histogram.Bucket entry0:agg0.getBuckets()){
						// Date histogram keys come back as Joda DateTime values and are formatted
						// by GetDateType with the same statsval used for the interval.
						DateTime key1 = (DateTime) entry0.getKey();
						key = entry0.getKeyAsString();
						long docCount1 = entry0.getDocCount();
						if(docCount1 > 0){
							statRetBDUs.add(new StatRetBDU(GetDateType(key1,bdu.getStatsval().toString()), docCount1));
						}
					}
					if(statRetBDUs.size()>0){
						retMap.put(bdu.getAliasName(), statRetBDUs);
					}
						
				}else if(bdu.getStatstype().equals(StatsType.Range)){
					Range range = entry.getAggregations().get(bdu.getAliasName());
					statRetBDUs = new ArrayList<StatRetBDU>();
					for(Range.Bucket entry3:range.getBuckets()){
						String key3 = entry3.getKeyAsString();
						Number from = (Number) entry3.getFrom();
						Number to = (Number) entry3.getTo();
						long docCount3 = entry3.getDocCount();
						if(docCount3>0){
							if(bdu.getTrans()!=null){
								// The translation map is keyed by the bucket's upper bound as text
								// with minus signs removed and lower-cased, e.g. "20.0" for the
								// range 10–20; an unbounded upper end prints as "Infinity" and is
								// looked up as "infinity".
								String lab = bdu.getTrans().get(to.toString().replace("-", "").toLowerCase());
								statRetBDUs.add(new StatRetBDU(lab, docCount3));
							}else{
								statRetBDUs.add(new StatRetBDU(key3, docCount3));
							}
						}
					}
					if(statRetBDUs.size()>0){
						retMap.put(bdu.getAliasName(), statRetBDUs);
					}
				}else if(bdu.getStatstype().equals(StatsType.Histogram)){
					Histogram histogram = entry.getAggregations().get(bdu.getAliasName());
					for(Histogram.Bucket entry2:histogram.getBuckets()){
						String keyhistogram = entry2.getKeyAsString();
						docCount = entry2.getDocCount();
						if(docCount>0){
							statRetBDUs.add(new StatRetBDU(keyhistogram,docCount));
						}
					}
					if(statRetBDUs.size()>0){
						retMap.put(bdu.getAliasName(), statRetBDUs);
					}
				}else if(bdu.getStatstype().equals(StatsType.Percentile)){
					Percentiles percentiles = entry.getAggregations().get(bdu.getAliasName());
					statRetBDUs = new ArrayList<StatRetBDU>();
					// Each label reads like "25(%)", with the value formatted by df.
					for(Percentile entryper:percentiles){
						double percent = entryper.getPercent();
						double value = entryper.getValue();
						statRetBDUs.add(new StatRetBDU(df.format(percent) + "(%)",df.format(value)));
					}
					if(statRetBDUs.size()>0){
						retMap.put(bdu.getAliasName(), statRetBDUs);
					}
				}else if(bdu.getStatstype().equals(StatsType.StatsDes)){
					Stats statsDes = entry.getAggregations().get(bdu.getAliasName());
					statRetBDUs = new ArrayList<StatRetBDU>();
					double min = statsDes.getMin();
					double max = statsDes.getMax();
					double avg = statsDes.getAvg();
					// Reports min, max and avg as text formatted by df.
					statRetBDUs.add(new StatRetBDU("min",df.format(min)));
					statRetBDUs.add(new StatRetBDU("max", df.format(max)));
					statRetBDUs.add(new StatRetBDU("avg", df.format(avg)));
					if(statRetBDUs.size()>0){
						retMap.put(bdu.getAliasName(), statRetBDUs);
					}
				}else if(bdu.getStatstype().equals(StatsType.ExtentsStats)){
					ExtendedStats statsDes = entry.getAggregations().get(bdu.getAliasName());
					statRetBDUs = new ArrayList<StatRetBDU>();
					double min = statsDes.getMin();
					double max = statsDes.getMax();
					double avg = statsDes.getAvg();
					double sum = statsDes.getSum();
					long count = statsDes.getCount();
					double stdDeviation = statsDes.getStdDeviation();
					double sumOfSquares = statsDes.getSumOfSquares();
					double variance = statsDes.getVariance();
					
					// Reports six values: min, max, avg, standard deviation, sum of squares and
					// variance.
					statRetBDUs.add(new StatRetBDU("min",df.format(min)));
					statRetBDUs.add(new StatRetBDU("max", df.format(max)));
					statRetBDUs.add(new StatRetBDU("avg", df.format(avg)));
					statRetBDUs.add(new StatRetBDU("stdDeviation", df.format(stdDeviation)));
					statRetBDUs.add(new StatRetBDU("sumOfSquares", df.format(sumOfSquares)));
					statRetBDUs.add(new StatRetBDU("variance", df.format(variance)));
					if(statRetBDUs.size()>0){
						retMap.put(bdu.getAliasName(), statRetBDUs);
					}
				}
			}
		}
		return retMap;
	}
	
	/**
	 * Maps "Month", "Year" or "Day" to the histogram interval; any other text yields null.
	 */
	private DateHistogramInterval GetDateType(String dateName){
		if(dateName.equals("Month"))
			return DateHistogramInterval.MONTH;
		else if(dateName.equals("Year"))
			return DateHistogramInterval.YEAR;
		else if(dateName.equals("Day"))
			return DateHistogramInterval.DAY;
		else
			return null;
	}
	/**
	 * Example for a key in March 2015: "Month" gives "2015-03", "Year" gives "2015年", and "Day" or
	 * any other text gives a full date such as "2015-03-07".
	 */
	private String GetDateType(DateTime key,String dateName){
		if(dateName.equals("Month"))
			return key.toString("YYYY-MM");
		else if(dateName.equals("Year"))
			return key.toString("YYYY")+"年";
		else if(dateName.equals("Day"))
			return key.toString("YYYY-MM-dd");
		else
			return key.toString("YYYY-MM-dd");
	}
	/**
	 * Copies a chain of terms aggregations into a tree: each bucket becomes a node with its key
	 * and count, and its children come from the bucket's own sub-aggregation.
	 */
	private void GetAggLevelInfo(Terms terms,StatLevelRetBDU bdu){
		String info_point = null;
		List<StatLevelRetBDU> listretbdu = new ArrayList<StatLevelRetBDU>();
		for(Terms.Bucket entry:terms.getBuckets()){
			String key = entry.getKeyAsString();
			long docCount = entry.getDocCount();
			StatLevelRetBDU prov = new StatLevelRetBDU();
			prov.setItemName(key);
			prov.setItemCount(docCount);
			Aggregations agg = entry.getAggregations();
			// The child aggregation is found by taking the first sub-aggregation's name, so it
			// relies on GetAggBuilder adding exactly one terms aggregation per level.
			if(agg.asList().size()>0){ 
				info_point = agg.asList().get(0).getName();
				 Terms childterms = agg.get(info_point);
				 GetAggLevelInfo(childterms, prov);
			}
			listretbdu.add(prov);
	    }
		if(listretbdu.size()>0){
			bdu.setChild(listretbdu);
			// For items whose name contains "区域层级", the count is replaced by the number of child
			// buckets; e.g. three child terms give a count of 3 whatever their document counts.
			if(bdu.getItemName().indexOf("区域层级")>-1){
				bdu.setItemCount(listretbdu.size());
			}
		}
	}
}
