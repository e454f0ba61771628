/*
 * Holds the values of one login record as plain fields, with a getter and setter for each and a
 * toString that prints every field, the token included. It runs no checks, so unset strings stay
 * null and usedTimes stays 0.
 */
package com.altavan.sportdv.ui.account.bean;

public class LoginBean {
	private String token;
	private String date;
	/**
	 * usedTimes is the only numeric field; totalTimeDuration is held as a String, so any
	 * arithmetic on it needs parsing first.
	 */
	private int usedTimes;
	private String totalTimeDuration;
	private String position;
	private String deviceType;
	private String deviceVersion;
	
	public String getDate() {
		return date;
	}
	
	public String getDeviceType() {
		return deviceType;
	}
	
	public String getDeviceVersion() {
		return deviceVersion;
	}
	
	public String getPosition() {
		return position;
	}
	
	public String getToken() {
		return token;
	}
	
	public String getTotalTimeDuration() {
		return totalTimeDuration;
	}
	
	public int getUsedTimes() {
		return usedTimes;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}
	
	public void setPosition(String position) {
		this.position = position;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public void setTotalTimeDuration(String totalTimeDuration) {
		this.totalTimeDuration = totalTimeDuration;
	}
	
	public void setUsedTimes(int usedTimes) {
		this.usedTimes = usedTimes;
	}
	
	@Override
	public String toString() {
		// Strings are printed inside single quotes, and a null one prints as 'null'.
		return "LoginBean{" +
				"token='" + token + '\'' +
				", date='" + date + '\'' +
				", usedTimes=" + usedTimes +
				", totalTimeDuration='" + totalTimeDuration + '\'' +
				", position='" + position + '\'' +
				", deviceType='" + deviceType + '\'' +
				", deviceVersion='" + deviceVersion + '\'' +
				'}';
	}
}
