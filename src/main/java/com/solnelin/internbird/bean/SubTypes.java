/*
 * Holds one job group: id, name, its SubType entries and the UI-only is_group_select flag.
 * VitaeJobTypeRightAdapter reads that flag to color the group name, so a change shows only after
 * the list is refreshed.
 */
package com.solnelin.internbird.bean;

import java.util.List;

/**
 * 职位分组
 */
public class SubTypes {
	/** 分组ID */
	private int group_id;
	/** 分组名 */
	private String group_name;
	/** 小类 */
	private List<SubType> group_values;
	/** 界面状态：是否被选中 */
	private boolean is_group_select;

	public int getGroup_id() {
		return group_id;
	}

	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public List<SubType> getGroup_values() {
		return group_values;
	}

	public void setGroup_values(List<SubType> group_values) {
		this.group_values = group_values;
	}

	public boolean isIs_group_select() {
		return is_group_select;
	}

	public void setIs_group_select(boolean is_group_select) {
		this.is_group_select = is_group_select;
	}
}
