/*
 * Counts how often each keyword occurs in a text and formats the tallies as a ranked string. count
 * builds an Aho-Corasick trie from the keywords, collects the value of every match in the text,
 * tallies the matches per keyword and sorts them by falling tally. It then joins the entries as
 * keyword(n), separated by two spaces.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import com.hankcs.algorithm.AhoCorasickDoubleArrayTrie;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class WordCount {
	/**
	 * Example: keywords [ab, b] and the text "abab" give "ab(2)  b(2)" or "b(2)  ab(2)", since
	 * ties keep the HashMap order. A text with no matches gives an empty string.
	 */
	public String count(String str,List<String> keyword) throws Exception
		{
		// 创建AC自动机
				AhoCorasickDoubleArrayTrie<String> acd=new AhoCorasickDoubleArrayTrie<String>();
				// 添加需要匹配的单词并集成
				TreeMap<String, String> dictionaryMap = creatDictionary(keyword);
				acd.build(dictionaryMap);
				List<String> list = creatList(str, acd);		
				Map<String,Integer> map = creatMap(list);
				//排序  
				StringBuffer result = new StringBuffer();
				ArrayList<Map.Entry<String, Integer>> relist = sortword(map);
				// With two or more entries, each entry but the last gets a two-space separator.
				// The else branch writes zero or one entry without one, so the output never ends
				// in spaces.
				if(relist.size()>1){
				for(int i= 0;i<relist.size()-1;i++)
				{
               String string = relist.get(i).getKey()+"("+relist.get(i).getValue()+")"+"  ";
               result.append(string);
				}
				String stringlast=relist.get(relist.size()-1).getKey()+"("+relist.get(relist.size()-1).getValue()+")";
				result.append(stringlast);
				}
				else{
					for(int i=0;i<relist.size();i++){
						 String string = relist.get(i).getKey()+"("+relist.get(i).getValue()+")";
			               result.append(string);
					}
					
					
				}
				
				
				return result.toString();
		}
		
		//按出现次数排序
		private ArrayList<Map.Entry<String, Integer>> sortword(Map<String, Integer> oldmap) {
				ArrayList<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String,Integer>>(oldmap.entrySet());
				//倒序排列
				Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
					@Override
					public int compare(Map.Entry<String, Integer> io1, Map.Entry<String, Integer> io2) {
						
						// The subtraction cannot overflow, because tallies are positive and at
						// most the number of matches.
						return io2.getValue() - io1.getValue();
					}
				});
				
				return list;
			}
		//生成带字符出现次数的Map
		private Map<String,Integer> creatMap(List<String> list) {
				Set<String> sset = new HashSet<String>(list); 
				Map<String,Integer> tempMap = new HashMap<String,Integer>();
				for (String temp:sset) {
					tempMap.put(temp, Collections.frequency(list, temp));
				}
				return tempMap;
			}
		//生成扫描后的关键词列表
		private List<String> creatList(String str,AhoCorasickDoubleArrayTrie<String> acd) {
				List<String> list = new ArrayList<String>();
				for(int i=0;i<acd.parseText(str).size();i++)
				{
					// Overlapping matches are all listed, so in "abab" the keyword "b" counts even
					// inside "ab".
					String value=acd.parseText(str).get(i).value;
					list.add(value);
				}
				return list;
			}
			
		//设置字典
		private  TreeMap<String, String> creatDictionary(List<String> keyWord) throws IOException {
				TreeMap<String,String> dictionaryMap = new TreeMap<String, String>();
				for(String key : keyWord)
				{
					// Key and value are the same keyword, so a match's value is the keyword
					// itself, and duplicate keywords collapse into one entry.
					dictionaryMap.put(key,key);
				}
			return dictionaryMap;
			}
}
