/*
 * A plain Serializable holder for a video's id, name, source, picture and date, all strings, with
 * a getter and setter each and no checks. The fixed serialVersionUID keeps serialized copies
 * readable while the fields stay the same.
 */
package com.solvonia.hvid.common.model;

import java.io.Serializable;

public class VideoItem implements Serializable {
	public static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String source;
	private String picture;
	private String date;
	
	public void setId(String data) {
		this.id = data;
	}
	public String getId() {
		return id;
	}
	
	public void setName(String data) {
		this.name = data;
	}
	public String getName() {
		return name;
	}
	
	public void setSource(String data) {
		this.source = data;
	}
	public String getSource() {
		return source;
	}
	
	public void setPicture(String data) {
		this.picture = data;
	}
	public String getPicture() {
		return picture;
	}
	
	public void setDate(String data) {
		this.date = data;
	}
	public String getDate() {
		return date;
	}
}
