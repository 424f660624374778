/*
 * Plain data holder extending BaseModel: ten String fields, each with a getter that returns it and
 * a setter that stores the value unchanged. No field is checked, converted or defaulted, so any
 * field never set reads as null.
 */
package com.example.wormim.model;

import com.example.wormim.base.BaseModel;

public class WeatherModel extends BaseModel {

	/**
	 * Every field is kept as text, even ones whose values could be numeric, so any arithmetic or
	 * comparison needs parsing by the caller.
	 */
	private String resultcode;
	private String resultvalue;
	private String date;
	private String week;
	private String weather;
	private String ltemp;
	private String htemp;
	private String wind;
	private String weaday;
	private String weanight;

	public String getResultcode() {
		return resultcode;
	}

	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}

	public String getResultvalue() {
		return resultvalue;
	}

	public void setResultvalue(String resultvalue) {
		this.resultvalue = resultvalue;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getLtemp() {
		return ltemp;
	}

	public void setLtemp(String ltemp) {
		this.ltemp = ltemp;
	}

	public String getHtemp() {
		return htemp;
	}

	public void setHtemp(String htemp) {
		this.htemp = htemp;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getWeaday() {
		return weaday;
	}

	public void setWeaday(String weaday) {
		this.weaday = weaday;
	}

	public String getWeanight() {
		return weanight;
	}

	public void setWeanight(String weanight) {
		this.weanight = weanight;
	}
	
	
}
