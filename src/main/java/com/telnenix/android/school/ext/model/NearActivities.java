/*
 * Serializable holder for a nearby activity: title, address, coordinates, two time strings and a
 * URL, each filled by a setter. intime and hdtime have no getters. The coordinates stay text, so
 * any use of them must parse them and handle empty or null values.
 */
package com.telnenix.android.school.ext.model;

import java.io.Serializable;

/** A nearby activity: the home tab's banner shows its address field as the picture URL. */
public class NearActivities implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String address;
	private String longitude;
	private String latitude;
	private String intime;
	private String hdtime;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setIntime(String intime) {
		this.intime = intime;
	}

	public void setHdtime(String hdtime) {
		this.hdtime = hdtime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
