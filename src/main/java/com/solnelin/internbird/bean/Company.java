/*
 * Holds a company summary for display: id, avatar, name, industry, city and a scale code
 * documented as 1 to 7. These are plain fields; the setter accepts any int for the scale code.
 */
package com.solnelin.internbird.bean;

/**
 * 公司信息
 */
public class Company {
	/** 公司ID */
	private int cid;
	/** 头像 */
	private String avatar;
	/** 公司名 */
	private String name;
	/** 行业 */
	private String type;
	/** 城市 */
	private String city;
	/** 规模：1-7 */
	private int scale_type;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getScale_type() {
		return scale_type;
	}

	public void setScale_type(int scale_type) {
		this.scale_type = scale_type;
	}
}
