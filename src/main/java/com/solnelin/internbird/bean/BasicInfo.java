/*
 * Holds the basic résumé details: name, sex code, birthday in milliseconds, native place, phone
 * and email. They are plain fields with getters and setters. It is Serializable, so the whole
 * object can be put into an Intent or Bundle.
 */
package com.solnelin.internbird.bean;

import java.io.Serializable;

/**
 * 简历基本信息
 */
public class BasicInfo implements Serializable {

	/**
	 * Serialized copies are checked against this id, so keep it unless the field layout changes in
	 * a way old copies can't match.
	 */
	private static final long serialVersionUID = 1L;
	/** 姓名 */
	private String name;
	/** 性别：0-女，1-男 */
	private int male;
	/** 生日（毫秒），0为未设置 */
	private long birthday;
	/** 籍贯：省-市 */
	private String address;
	/** 电话 */
	private String phone;
	/** 邮箱 */
	private String email;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMale() {
		return male;
	}

	public void setMale(int male) {
		this.male = male;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
