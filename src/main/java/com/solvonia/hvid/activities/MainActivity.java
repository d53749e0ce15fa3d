/*
 * Hosts the three-tab main screen and, when started with a data URI, turns that URI into a queued
 * download. onCreate runs init, which reads preferences, sets up the save dialog for an incoming
 * URI and finds the tab views. It then runs initAds, which needs the preferences that init loaded.
 * Tab taps and download confirmation only set the static SELECTMODE and call uiChange; a worker
 * thread then messages TabSwitchHandler, which restyles the tabs and swaps a new fragment into
 * content_frame on the main thread. The back key opens a reused exit dialog, whose confirm button
 * finishes the activity.
 */
package com.solvonia.hvid.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonia.hvid.R;
import com.solvonia.hvid.activities.fragment.DownloadFragment;
import com.solvonia.hvid.activities.fragment.MenuFragment;
import com.solvonia.hvid.activities.fragment.VideoFragment;
import com.solvonia.hvid.adapter.download.DownItem;
import com.solvonia.hvid.adapter.download.DownManager;
import com.solvonia.hvid.common.tools.Common;
import com.solvonia.hvid.common.tools.RateDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends FragmentActivity 
{
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there even when uiChange sends them from a worker thread.
	 */
	TabSwitchHandler mHandler = new TabSwitchHandler();
	RelativeLayout layoutVideo, layoutDownload, layoutMenu;
	FrameLayout contentFrame, layoutBackground;
	ImageView ivSearchWeb;
	TextView txtVideo, txtDownload, txtMenu;
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	FragmentManager mFragmentManager;
	private InterstitialAd interstitialAd; 
	Dialog exitDialog;

	public static final int VIDEO = 1;
	public static final int DOWNLOAD = 2;
	public static final int MENU = 3;
	/**
	 * Static, so the selected tab is shared across instances; TabSwitchHandler reads it and treats
	 * any value other than VIDEO or MENU as the download tab.
	 */
	public static int SELECTMODE = VIDEO;
	Uri uri;
	String fileName, fileExt;

	int downloadCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature can't be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(Common.NOTI_ID);
		// A browser may start this screen in a new process, without the start screen.
		DownManager.init(this);
		
		// init has to run before initAds, because it assigns sp, which initAds reads for the saved
		// download count.
		init();
		initAds();
	}
	
	protected void initAds() 
	{
		// 종료 광고 레이아웃 설정..
		AdView adViewExit = new AdView(this);
		adViewExit.setAdSize(AdSize.MEDIUM_RECTANGLE);
		adViewExit.setAdUnitId(Common.ADMOB_MID_EXIT);
		adViewExit.loadAd(new AdRequest.Builder().build());
		// Built once here and reused each time the back key is pressed.
		exitDialog = new Dialog(MainActivity.this);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.d_exit, null);
		RelativeLayout layoutCancel = (RelativeLayout)layout.findViewById(R.id.layout_no);
		RelativeLayout layoutYes = (RelativeLayout)layout.findViewById(R.id.layout_yes);
		LinearLayout adsLayout = (LinearLayout)layout.findViewById(R.id.layout_ads);
		adsLayout.addView(adViewExit);
		exitDialog.setContentView(layout);
		exitDialog.setOnCancelListener(new ExitDialogCancelListener());
		layoutCancel.setOnClickListener(new ExitCancelClickListener());
		layoutYes.setOnClickListener(new ExitConfirmClickListener());
		
		downloadCount = sp.getInt("download_count", 0);
		
		// 메인 광고..
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(Common.ADMOB_BANNER_MAIN);
		adView.loadAd(new AdRequest.Builder().build());
		adsLayout = (LinearLayout)findViewById(R.id.layout_ads);
		adsLayout.addView(adView);
		
		//전면 광고 설정..
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(Common.NEW_ADMOB_FULL);
		interstitialAd.loadAd(new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.build()
		);
		// Shows the interstitial as soon as a load finishes, so each reload in clickEventDownload
		// can bring up a new full-screen ad.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitialAd.show();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			layoutBackground.setVisibility(View.VISIBLE);
			exitDialog.show();
			break;
		}
		
		// Returning true for every key code consumes all key presses, so back shows the dimmed
		// overlay and the exit dialog instead of closing the activity.
		return true;
	}
	
	void init() 
	{
		sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		ed = sp.edit();
		
		// Intent data means another app handed over a media URI; the screen then opens on the
		// download tab and asks for a file name.
		if(this.getIntent().getData() != null) {
			SELECTMODE = DOWNLOAD;
			uri = this.getIntent().getData();
			
			if(uri.toString().matches("content:.*")) {
				try {
					uri = Uri.parse("file://" + getPathFromUri(uri));
				} catch (Exception e) {}
			}
			
			if(uri.toString().matches(".*.3gp.*")) fileExt = ".3gp";
			else if(uri.toString().matches(".*.mp4.*")) fileExt = ".mp4";
			else if(uri.toString().matches(".*.avi.*")) fileExt = ".avi";
			else if(uri.toString().matches(".*.mp3.*")) fileExt = ".mp3";
			else if(uri.toString().matches(".*.wmv.*")) fileExt = ".wmv";
			else if(uri.toString().matches(".*.wma.*")) fileExt = ".wma";
			else if(uri.toString().matches(".*.mpg.*")) fileExt = ".mpg";
			else if(uri.toString().matches(".*.mpeg.*")) fileExt = ".mpeg";
			else if(uri.toString().matches(".*.flv.*")) fileExt = ".flv";
			else if(uri.toString().matches(".*.f4v.*")) fileExt = ".f4v";
			else if(uri.toString().matches(".*.mts.*")) fileExt = ".mts";
			else if(uri.toString().matches(".*.mkv.*")) fileExt = ".mkv";
			else if(uri.toString().matches(".*.swf.*")) fileExt = ".swf";
			else if(uri.toString().matches(".*.mov.*")) fileExt = ".mov";
			else fileExt = ".mp4";
			
			// Default name such as HVID_<current millis>.mp4, shown as the edit box hint and used
			// when the user leaves the box blank.
			fileName = "HVID_" + System.currentTimeMillis() + fileExt;
			
			try {
				LayoutInflater inflater = LayoutInflater.from(this);
				Dialog dlg = new Dialog(MainActivity.this);
				dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.d_download, null);
				EditText edt = (EditText)layout.findViewById(R.id.edt_save);
				edt.setHint(fileName);
				RelativeLayout layoutCancel = (RelativeLayout)layout.findViewById(R.id.layout_cancel);
				RelativeLayout layoutDownload = (RelativeLayout)layout.findViewById(R.id.layout_download);
				dlg.setContentView(layout);
				layoutCancel.setOnClickListener(new DownloadCancelClickListener(dlg));
				layoutDownload.setOnClickListener(new DownloadConfirmClickListener(edt, dlg));
				dlg.show();
			} catch(Exception noDLG) {	
				// If the dialog can't be built or shown, the file is queued at once under the
				// default name.
				DownItem item = new DownItem();
				item.setName(fileName);
				item.setURL(uri.toString());
				item.setStatus(DownItem.WAITING);
				DownManager.addItem(item);
				DownManager.requestDownload();
			}
		} 
		else SELECTMODE = VIDEO;
		
		layoutBackground = (FrameLayout)findViewById(R.id.layout_black);
		contentFrame = (FrameLayout)findViewById(R.id.content_frame);
		layoutVideo = (RelativeLayout)findViewById(R.id.layout_video);
		layoutDownload = (RelativeLayout)findViewById(R.id.layout_download);
		layoutMenu = (RelativeLayout)findViewById(R.id.layout_menu);
		txtVideo = (TextView)findViewById(R.id.txt_video);
		txtDownload = (TextView)findViewById(R.id.txt_download);
		txtMenu = (TextView)findViewById(R.id.txt_menu);
		ivSearchWeb = (ImageView)findViewById(R.id.iv_search_web);
		ivSearchWeb.setOnClickListener(new SearchWebClickListener());
		
		Fragment videoFragment = new VideoFragment();
		mFragmentManager = getSupportFragmentManager();
		// Fills content_frame right away; the uiChange call below later replaces it with the
		// fragment for SELECTMODE.
		mFragmentManager.beginTransaction().replace(R.id.content_frame, videoFragment).commitAllowingStateLoss();

		uiChange();
		showHelpActivity();
	}
	
	private void showHelpActivity() {
		// The flag is saved before the help screen starts, so the help screen opens only while the
		// preference is still unset.
		if(!sp.getBoolean("show_help_act", false)) {
			ed.putBoolean("show_help_act", true);
			ed.commit();
			
			startActivity(new Intent(MainActivity.this, HelpActivity.class));
		}
	}
	
	public String getPathFromUri(Uri content) {
        // Reads the _data column of the first row; an empty result, a missing column or a null
        // cursor makes this throw to the caller.
        Cursor cursor = getContentResolver().query(content, null, null, null, null);
        try {
            cursor.moveToNext();
            return cursor.getString(cursor.getColumnIndex("_data"));
        } finally {
            cursor.close();
        }
    }
	
	private void showHelpDialog() {
		// The show_help flag is saved before the dialog opens, so the dialog appears only once per
		// preference set.
		if(!sp.getBoolean("show_help", false)) {
			ed.putBoolean("show_help", true);
			ed.commit();
			
			AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this);
			dlg.setTitle(getResources().getString(R.string.help_title));
			dlg.setMessage(getResources().getString(R.string.help_msg));
			dlg.setNegativeButton(getResources().getString(R.string.help_close), new HelpCloseClickListener());
			dlg.setPositiveButton(getResources().getString(R.string.help_tutorial), new HelpTutorialClickListener());
			dlg.show();
		}
	}
	
	public void switchVideoAfterDownload() {
		SELECTMODE = VIDEO;
		// SELECTMODE is updated even when the redraw is skipped, so the next redraw shows the
		// video tab.
		if(!Common.NOW_LOADING) uiChange();
	}
	
	public void clickEventVideo(View v) {
		SELECTMODE = VIDEO;
		if(!Common.NOW_LOADING) uiChange();
	}
	
	public void clickEventMenu(View v) {
		SELECTMODE = MENU;
		if(!Common.NOW_LOADING) uiChange();
	}
	
	public void clickEventDownload(View v) {
		SELECTMODE = DOWNLOAD;
		// Reloading the interstitial lets the listener from initAds show it again once it loads.
		interstitialAd.loadAd(new AdRequest.Builder().build());
		if(!Common.NOW_LOADING) uiChange();
	}
	
	void uiChange() {
	    // Sends an empty message from a short-lived thread; the handler does the UI work on the
	    // main thread and ignores the message's what value.
	    new Thread(new Runnable() {
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	class SearchWebClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")));
			} catch (Exception e) {}
		}
	}
	
	class ExitCancelClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			exitDialog.dismiss();
			layoutBackground.setVisibility(View.GONE);
		}
	}
	
	class ExitConfirmClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			exitDialog.dismiss();
			layoutBackground.setVisibility(View.GONE);
			MainActivity.this.finish();
		}
	}
	
	class DownloadCancelClickListener implements OnClickListener {
		private final Dialog dlg;
		DownloadCancelClickListener(Dialog _dlg) {
			dlg = _dlg;
		}
		@Override
		public void onClick(View v) {
			dlg.dismiss();
		}
	}
	
	class DownloadConfirmClickListener implements OnClickListener {
		private final EditText edt;
		private final Dialog dlg;
		DownloadConfirmClickListener(EditText _edt, Dialog _dlg) {
			edt = _edt;
			dlg = _dlg;
		}
		@Override
		public void onClick(View v) 
		{
			DownItem item = new DownItem();
			boolean alreadyRated;
			// A typed name gets the detected extension appended, so clip becomes clip.mp4; blank
			// input keeps the default name.
			if(!edt.getText().toString().equals("")) fileName = edt.getText().toString() + fileExt;
			item.setName(fileName);
			item.setURL(uri.toString());
			item.setStatus(DownItem.WAITING);
			DownManager.addItem(item);
			DownManager.requestDownload();
			// Rereads the count from preferences rather than using the field, increments it and
			// saves it before deciding on the rate prompt.
			downloadCount = sp.getInt("download_count", 0);
			++downloadCount;

			alreadyRated = sp.getBoolean("rate_complete", false);
			ed.putInt("download_count", downloadCount);
			ed.commit();

			// The rate dialog appears on the 3rd download regardless of the rating flag, and on
			// the 7th only if rate_complete is still false; any other count shows nothing.
			if(downloadCount == 3 || (!alreadyRated && downloadCount == 7)) {
				new RateDialog(MainActivity.this).show();
			}

			dlg.dismiss();
			// Redraws for SELECTMODE, which init set to DOWNLOAD, so the download tab is shown
			// after confirming.
			uiChange();
		}
	}
	
	class HelpCloseClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {}
	}
	
	class HelpTutorialClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=kjfR0jS49cc&feature=youtu.be")));
			} catch (Exception e) {}
		}
	}
	
	class ExitDialogCancelListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) 
		{
			// Cancelling the dialog, for instance with the back key, hides the dim overlay the
			// same way the cancel button does.
			layoutBackground.setVisibility(View.GONE);
		}
	}
	
	class TabSwitchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) 
		{
			try 
			{
				// Set before the redraw; the click handlers skip uiChange while this flag is true.
				Common.NOW_LOADING = true;
				if(SELECTMODE == VIDEO) 		{
					ivSearchWeb.setVisibility(View.INVISIBLE);
					layoutVideo.setBackgroundResource(R.drawable.tab_press_red);
					layoutMenu.setBackgroundResource(R.drawable.tab_none);
					layoutDownload.setBackgroundResource(R.drawable.tab_none);
					txtVideo.setTextColor(Color.WHITE);
					txtDownload.setTextColor(Color.GRAY);
					txtMenu.setTextColor(Color.GRAY);
					// Each switch commits a new fragment instance, so a tab's fragment starts
					// fresh every time it is shown; allowing state loss keeps a commit after the
					// state is saved from throwing.
					mFragmentManager.beginTransaction().replace(R.id.content_frame, new VideoFragment()).commitAllowingStateLoss();
				}
				else if(SELECTMODE == MENU) 	{
					ivSearchWeb.setVisibility(View.INVISIBLE);
					layoutVideo.setBackgroundResource(R.drawable.tab_none);
					layoutMenu.setBackgroundResource(R.drawable.tab_press_red);
					layoutDownload.setBackgroundResource(R.drawable.tab_none);
					txtVideo.setTextColor(Color.GRAY);
					txtDownload.setTextColor(Color.GRAY);
					txtMenu.setTextColor(Color.WHITE);
					mFragmentManager.beginTransaction().replace(R.id.content_frame, new MenuFragment()).commitAllowingStateLoss();
				}
				else {
					ivSearchWeb.setVisibility(View.INVISIBLE);
					layoutVideo.setBackgroundResource(R.drawable.tab_none);
					layoutMenu.setBackgroundResource(R.drawable.tab_none);
					layoutDownload.setBackgroundResource(R.drawable.tab_press_red);
					txtVideo.setTextColor(Color.GRAY);
					txtDownload.setTextColor(Color.WHITE);
					txtMenu.setTextColor(Color.GRAY);
					mFragmentManager.beginTransaction().replace(R.id.content_frame, new DownloadFragment()).commitAllowingStateLoss();
				}
			} 
			catch (Exception e){}
		}
	}
}
