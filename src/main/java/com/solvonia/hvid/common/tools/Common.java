/*
 * Holds app-wide mutable static state: shared MyListItem lists for videos and photos, ad unit id
 * strings, default screen size, an SDK number and two busy flags. It also has a helper that builds
 * the download folder path. Because every field is a non-final static, any class that reads one
 * sees the latest write from anywhere.
 */
package com.solvonia.hvid.common.tools;

import android.content.Context;
import android.os.Environment;

import com.solvonia.hvid.common.model.MyListItem;

import java.util.LinkedList;

public class Common {
	public static LinkedList<MyListItem> videoList;
	public static LinkedList<MyListItem> photoList;
	
	public static int NOTI_ID = 153153;
	
	public static String ADMOB_NATIVE_TEST;
	
	public static String ADMOB_BANNER_MAIN = "YOUR_ADMOB_BANNER_UNIT_ID";
	public static String ADMOB_BANNER_VIEW = "YOUR_ADMOB_BANNER_UNIT_ID";
	public static String ADMOB_MID_INTRO = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	public static String ADMOB_MID_EXIT = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	public static String NEW_ADMOB_FULL = "YOUR_ADMOB_FULL_UNIT_ID";
	
	public static int width = 720;
	public static int height = 1280;
	
	public static int sdk = 17;
	
	public static boolean NOW_LOADING = false;
	public static boolean NOW_DOWNLOAD = false;
	
	/**
	 * Appends a fixed folder name, with a trailing slash, to the external storage root. If reading
	 * that root throws, it falls back to the app's internal files directory. It only builds the
	 * path and does not create the folder.
	 */
	public static String getVideoDir(Context context) {
		String dir = "";
		try {
			dir = Environment.getExternalStorageDirectory() + "/HVideo Downloader/";
		}catch(Exception ex) {
			dir = context.getFilesDir().getPath() + "/HVideo Downloader/";
		}
		return dir;
	}
}
