/*
 * Holds one top-level job category with its list of groups, plus the UI-only flag
 * is_parent_select, which is set when any of its groups is chosen. The flag is stored rather than
 * computed from sub_types, so code that changes a group's selection must update it as well.
 */
package com.solnelin.internbird.bean;

import java.util.List;

/**
 * 职位大类
 */
public class JobType {
	/** 大类ID */
	private int parent_type_id;
	/** 大类名 */
	private String parent_type_name;
	/** 分组 */
	private List<SubTypes> sub_types;
	/** 界面状态：是否有分组被选中 */
	private boolean is_parent_select;

	public int getParent_type_id() {
		return parent_type_id;
	}

	public void setParent_type_id(int parent_type_id) {
		this.parent_type_id = parent_type_id;
	}

	public String getParent_type_name() {
		return parent_type_name;
	}

	public void setParent_type_name(String parent_type_name) {
		this.parent_type_name = parent_type_name;
	}

	public List<SubTypes> getSub_types() {
		return sub_types;
	}

	public void setSub_types(List<SubTypes> sub_types) {
		this.sub_types = sub_types;
	}

	public boolean isIs_parent_select() {
		return is_parent_select;
	}

	public void setIs_parent_select(boolean is_parent_select) {
		this.is_parent_select = is_parent_select;
	}
}
