/*
 * Single-field bean holding a city name as a String, with no validation.
 */
package com.example.wormim.model;

/**
 * 城市
 */
public class CityModel {
	private String city_name;

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
}
