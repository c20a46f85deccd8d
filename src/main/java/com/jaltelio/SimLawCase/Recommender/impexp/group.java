/*
 * main builds a bool query requiring either listed name as clerk or judge, plus either a
 * reason-text match or the accomplice flag, and then demonstrates multiQuery. multiQuery passes
 * its list to multiMatchQuery, which appends the names to the static fields list and prints its
 * size and each text/field pair. Because fields is never cleared, counts grow across calls: a
 * second call with 2 names after the 3 here prints 5.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

public class group
{
	private static List<String> fields=new ArrayList<>();

    public static void main(String[] args) throws Exception 
    {
		BoolQueryBuilder boolQueryBuilder=new BoolQueryBuilder();
		BoolQueryBuilder boolQueryBuilder1=new BoolQueryBuilder();
		String[] people={"陈明","周华"};
		// This bool has only should clauses, so at least one of the clerk or judge terms queries
		// must match.
		boolQueryBuilder1.should(QueryBuilders.termsQuery("meta_书记员", people));
		boolQueryBuilder1.should(QueryBuilders.termsQuery("meta_审判员", people));
		BoolQueryBuilder boolQueryBuilder2=new BoolQueryBuilder();
		boolQueryBuilder2.should(QueryBuilders.matchQuery("section_理由", "机动车"));
		boolQueryBuilder2.should(QueryBuilders.termQuery("meta_人物信息.peopleAttrMap.info_从犯", true));
		// Both sub-bools are must clauses, so a document needs a match from each group.
		boolQueryBuilder.must(boolQueryBuilder1);
		boolQueryBuilder.must(boolQueryBuilder2);
		List<String> List1= new ArrayList<>();
		List1.add("110");
		List1.add("111");
		List1.add("112");
		System.out.println(List1);
		multiQuery("test",List1);
	}

	public static void multiMatchQuery(Object text, String... fieldNames) {
    	fields.addAll(Arrays.asList(fieldNames));
    	System.out.println(fields.size());
		 for (int i = 0; i < fields.size(); i++) {
			 System.out.println(text+"\t"+ fields.get(i));
		 }
	}

	public static void multiQuery(Object text, List<String> fieldNames)
	{  String fields=fieldNames.toString();
		System.out.println(fields);
		multiMatchQuery(text,fieldNames.toArray(new String[0]));
		// Drops the first and last characters of the list's text form. "[110, 111, 112]" prints as
		// "110, 111, 112".
		System.out.println(fields.substring(1,fields.length()-1));
	}
}
