/*
 * Holds one job subcategory's id and name as plain fields; SubTypes keeps a list of these for each
 * group.
 */
package com.solnelin.internbird.bean;

/**
 * 职位小类
 */
public class SubType {
	/** 小类ID */
	private int sub_type_id;
	/** 小类名 */
	private String sub_type_name;

	public int getSub_type_id() {
		return sub_type_id;
	}

	public void setSub_type_id(int sub_type_id) {
		this.sub_type_id = sub_type_id;
	}

	public String getSub_type_name() {
		return sub_type_name;
	}

	public void setSub_type_name(String sub_type_name) {
		this.sub_type_name = sub_type_name;
	}
}
