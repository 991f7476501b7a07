/*
 * Holds the internship preferences: desired position, job category ids and names as
 * comma-separated strings, city id and name, a minimum daily-pay code, days per week and months of
 * internship. It is Serializable, so it can be passed whole between screens. The ids and the names
 * are kept in two separate strings, so code that edits one must keep the other matching item for
 * item.
 */
package com.solnelin.internbird.bean;

import java.io.Serializable;

/**
 * 实习期望
 */
public class InternExpect implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 期望职位 */
	private String position;
	/** 职位类别ID，逗号分隔 */
	private String position_type;
	/** 职位类别名，逗号分隔 */
	private String position_name;
	/** 城市ID */
	private int city_id;
	/** 城市 */
	private String city;
	/** 日薪下限：0-不限，1-0~50，50，100，200，500 */
	private int min_payment;
	/** 每周天数：1-5 */
	private int days_type;
	/** 实习月数：1-4 */
	private int dur_type;

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPosition_type() {
		return position_type;
	}

	public void setPosition_type(String position_type) {
		this.position_type = position_type;
	}

	public String getPosition_name() {
		return position_name;
	}

	public void setPosition_name(String position_name) {
		this.position_name = position_name;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getMin_payment() {
		return min_payment;
	}

	public void setMin_payment(int min_payment) {
		this.min_payment = min_payment;
	}

	public int getDays_type() {
		return days_type;
	}

	public void setDays_type(int days_type) {
		this.days_type = days_type;
	}

	public int getDur_type() {
		return dur_type;
	}

	public void setDur_type(int dur_type) {
		this.dur_type = dur_type;
	}
}
