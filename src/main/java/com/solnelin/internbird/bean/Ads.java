/*
 * Holds one home-page ad as plain fields (type code, title and link) with getters and setters and
 * no logic.
 */
package com.solnelin.internbird.bean;

/**
 * 首页广告
 */
public class Ads {
	/** 类型：1-公司，2-职位，3、4-网页，5-外部职位 */
	private int type_id;
	/** 标题 */
	private String title;
	/** 链接 */
	private String url;

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
