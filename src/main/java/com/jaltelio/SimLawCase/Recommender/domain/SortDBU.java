/*
 * Holds one sort instruction as a plain bean: a field name, an order string and a flag saying
 * whether the field is nested, each with a getter and a setter.
 */
package com.jaltelio.SimLawCase.Recommender.domain;

public class SortDBU {
	private String sortfield;
	private String sortorder;
	/**
	 * 排序字段是否为嵌套字段
	 */
	private Boolean isnestedfield = false;
	public SortDBU() {
		super();
	}
	
	/**
	 * Leaves the nested flag at its default of false, so a sort built this way counts as not
	 * nested.
	 */
	public SortDBU(String sortfield, String sortorder) {
		super();
		this.sortfield = sortfield;
		this.sortorder = sortorder;
	}

	public SortDBU(String sortfield, String sortorder, Boolean isnestedfield) {
		super();
		this.sortfield = sortfield;
		this.sortorder = sortorder;
		this.isnestedfield = isnestedfield;
	}

	public String getSortfield() {
		return sortfield;
	}
	public void setSortfield(String sortfield) {
		this.sortfield = sortfield;
	}
	public String getSortorder() {
		return sortorder;
	}

	public void setSortorder(String sortorder) {
		this.sortorder = sortorder;
	}

	public Boolean getIsnestedfield() {
		return isnestedfield;
	}

	public void setIsnestedfield(Boolean isnestedfield) {
		this.isnestedfield = isnestedfield;
	}
}
