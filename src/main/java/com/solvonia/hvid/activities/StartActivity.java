/*
 * Splash screen that prepares shared settings and storage, shows an intro ad, and waits for a tap
 * to open MainActivity. onCreate starts a worker thread that saves display and version preferences
 * and then starts a second thread that creates the video directory. A loading dialog closes after
 * 1700 ms, and the progress bar hides once the ad loads or fails. clickEventMy opens the main
 * screen and finishes this one.
 */
package com.solvonia.hvid.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solvonia.hvid.R;
import com.solvonia.hvid.adapter.download.DownManager;
import com.solvonia.hvid.common.tools.Common;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class StartActivity extends Activity
{
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	ProgressBar mLoadingProgressBar;
	Runnable initRunnable = new InitSettingsRunnable();
	boolean AD_SHOWED = false;
	ProgressDialog mProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);

		DownManager.init(this);
		mLoadingProgressBar = (ProgressBar)findViewById(R.id.prg);
		(new Thread(initRunnable)).start();
		initAds();
		showProgress();
	}	
	
	private void showProgress() {
		mProgress = new ProgressDialog(this);
		mProgress.setMessage("Now Loading...");
		mProgress.show();
		
		// The Handler binds to the main thread's looper, so the dismiss runs on the UI thread 1700
		// ms later.
		new Handler().postDelayed(new DismissProgressRunnable(), 1700);
	}
	
	protected void initAds() 
	{
		// 홈 광고 레이아웃 설정..
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		adView.setAdUnitId(Common.ADMOB_MID_INTRO);
		adView.loadAd(new AdRequest.Builder().build());
		LinearLayout layoutHome = (LinearLayout)findViewById(R.id.layout_ads);
		layoutHome.addView(adView);
		adView.setAdListener(new IntroAdListener());
	}
	
	public void clickEventMy(View v) {
		startActivity(new Intent(StartActivity.this, MainActivity.class));
		StartActivity.this.finish();
	}
	
	class IntroAdListener extends AdListener {
		@Override
		public void onAdLoaded() {
			// The bar is hidden here on load and again on failure, so it goes away whichever way
			// ad loading ends.
			mLoadingProgressBar.setVisibility(View.GONE);
			super.onAdLoaded();
		}
		@Override
		public void onAdOpened() {
			super.onAdOpened();
		}
		@Override
		public void onAdFailedToLoad(int errorCode) {
			mLoadingProgressBar.setVisibility(View.GONE);
			super.onAdFailedToLoad(errorCode);
		}
	}
	
	class InitSettingsRunnable implements Runnable {
		@Override
		public void run()
		{
			int bmp;
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			// Stores 2 below Honeycomb and 1 otherwise, alongside the screen width in pixels and
			// the first flag.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) bmp = 2;
			else bmp = 1;
			
			// sp and ed are assigned on this worker thread, not on the main thread.
			sp = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
			ed = sp.edit();
			ed.putBoolean("first", true);
			ed.putInt("bmp", bmp);
			ed.putInt("width", displayMetrics.widthPixels);
			// commit writes synchronously, so directory creation starts on a further thread only
			// after the preferences are saved.
			ed.commit();
			
			(new Thread(new CreateVideoDirRunnable())).start();
		}
		
		class CreateVideoDirRunnable implements Runnable
		{
			@Override
			public void run() 
			{
				try 
				{
					File videoDir = new File(Common.getVideoDir(StartActivity.this));
					// mkdirs also creates missing parent directories; any exception here is
					// swallowed.
					if(!videoDir.exists()) videoDir.mkdirs();
				}
				catch (Exception e){}
			}
		}
	}
	
	class DismissProgressRunnable implements Runnable {
		@Override
		public void run() {
			// Guards against a dialog that was never created or has already been dismissed.
			if(mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
		}
	}
}
