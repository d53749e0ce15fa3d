package com.solvonia.hvid.adapter.download;

/**
 * One queued download: the file name it is saved under, the link it comes from, its status and
 * its progress in percent.
 */
public class DownItem {
	public static final int WAITING = 0;
	public static final int DOWNLOADING = 1;
	public static final int DONE = 2;
	public static final int FAILED = 3;

	private String name;
	private String url;
	private volatile int status;
	private volatile int progress;

	public void setName(String data) {
		this.name = data;
	}
	public String getName() {
		return name;
	}

	public void setURL(String data) {
		this.url = data;
	}
	public String getURL() {
		return url;
	}

	public void setStatus(int data) {
		this.status = data;
	}
	public int getStatus() {
		return status;
	}

	public void setProgress(int data) {
		this.progress = data;
	}
	public int getProgress() {
		return progress;
	}
}
