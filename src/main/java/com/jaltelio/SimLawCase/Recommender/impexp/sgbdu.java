/*
 * Holds one suggest-index document: search content, its type, a weight and a suggest object;
 * fastjson serializes it through the getters when scroll converts a batch of hits.
 */
package com.jaltelio.SimLawCase.Recommender.impexp;

public class sgbdu {

	/**
	 * scroll sets this to a map holding input, the raw search content, and output, the string form
	 * of a SugBDU built from type and content.
	 */
	private Object searchcontent_suggest;
	
	private Object searchcontent;
	private String searchtype;
	private long searchweight;

	public sgbdu(){}
	
	public sgbdu(Object searchcontent, String searchtype, long searchweight){
		this.searchcontent = searchcontent;
		this.searchtype = searchtype;
		this.searchweight = searchweight;
	}
	
	public sgbdu(Object searchcontent, String searchtype, long searchweight ,Object searchcontent_suggest){
		this.searchcontent = searchcontent;
		this.searchtype = searchtype;
		this.searchweight = searchweight;
		this.searchcontent_suggest = searchcontent_suggest;
	}
	
	public Object getSearchcontent() {
		return searchcontent;
	}

	public void setSearchcontent(Object searchcontent) {
		this.searchcontent = searchcontent;
	}

	public String getSearchtype() {
		return searchtype;
	}

	public void setSearchtype(String searchtype) {
		this.searchtype = searchtype;
	}

	public long getSearchweight() {
		return searchweight;
	}

	public void setSearchweight(long searchweight) {
		this.searchweight = searchweight;
	}

	public Object getSearchcontent_suggest() {
		return searchcontent_suggest;
	}

	public void setSearchcontent_suggest(Object searchcontent_suggest) {
		this.searchcontent_suggest = searchcontent_suggest;
	}

	@Override
	public String toString() {
		// Used for printing only; the JSON sent to the index comes from the getters, not from this
		// method.
		return "[\u00a0searchtype=" + searchtype + ",searchweight=" + searchweight + ",searchcontent=" + searchcontent + ",searchcontent_suggest=" + searchcontent_suggest + "]";
	}  
}
