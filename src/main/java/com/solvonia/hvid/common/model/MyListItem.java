package com.solvonia.hvid.common.model;

import java.io.Serializable;

/**
 * One saved file as the video grid and the watch screen show it; date and size stay as the
 * decimal text they were stored as.
 */
public class MyListItem implements Serializable {
	public static final long serialVersionUID = 1L;
	private int type;
	private String path;
	private String name;
	private String date;
	private String size;
	
	public void setType(int data) {
		this.type = data;
	}
	public int getType() {
		return type;
	}
	
	public void setPath(String data) {
		this.path = data;
	}
	public String getPath() {
		return path;
	}
	
	public void setName(String data) {
		this.name = data;
	}
	public String getName() {
		return name;
	}
	
	public void setDate(String data) {
		this.date = data;
	}
	public String getDate() {
		return date;
	}
	
	public void setSize(String data) {
		this.size = data;
	}
	public String getSize() {
		return size;
	}
}
