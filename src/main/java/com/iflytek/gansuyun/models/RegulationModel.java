/*
 * Holds one city's figures: a name, two rates stored as doubles and a count stored as text. Values
 * are kept exactly as given, and nothing checks whether the rates fall in any range.
 */
package com.iflytek.gansuyun.models;

public class RegulationModel {

	private String cityName;
	private double establishRate;
	private double activeRate;
	private String num;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public double getEstablishRate() {
		return establishRate;
	}

	public void setEstablishRate(double establishRate) {
		this.establishRate = establishRate;
	}

	public double getActiveRate() {
		return activeRate;
	}

	public void setActiveRate(double activeRate) {
		this.activeRate = activeRate;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

}
