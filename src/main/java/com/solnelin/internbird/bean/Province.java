/*
 * Holds a province id and name with its cities. PlaceCityAdapter reads list_city by province
 * index, so the order of both lists decides which city a (province, city) pair means.
 */
package com.solnelin.internbird.bean;

import java.util.List;

/**
 * 省份及其城市
 */
public class Province {
	/** 省份ID */
	private int province_id;
	/** 省份名 */
	private String province_name;
	/** 城市 */
	private List<City> list_city;

	public int getProvince_id() {
		return province_id;
	}

	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public List<City> getList_city() {
		return list_city;
	}

	public void setList_city(List<City> list_city) {
		this.list_city = list_city;
	}
}
