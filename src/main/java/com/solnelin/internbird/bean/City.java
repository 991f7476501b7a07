/*
 * Holds a city id and name. It is Serializable, so CityActivity can return the picked city whole
 * as the intent_city extra.
 */
package com.solnelin.internbird.bean;

import java.io.Serializable;

/**
 * 城市，city_id 为0表示全国
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 城市ID */
	private int city_id;
	/** 城市名 */
	private String city_name;

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
}
