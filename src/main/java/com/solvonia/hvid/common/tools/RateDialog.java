/*
 * A non-cancelable dialog that asks the user to rate the app. It is built from a layout with two
 * clickable areas. The back area only dismisses it. The rate area saves a rate_complete flag as
 * true in the default shared preferences, opens the store page with ACTION_VIEW, and then
 * dismisses.
 */
package com.solvonia.hvid.common.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.solvonia.hvid.R;

public class RateDialog extends Dialog {
    Context mContext;
    SharedPreferences sp;
    SharedPreferences.Editor ed;

    public RateDialog(Context context) {
		super(context);

		mContext = context;
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		ed = sp.edit();
		
		// Both calls come before setContentView, and the transparent window background lets the
		// layout's own shape show.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		RelativeLayout mLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.d_rate, null);
		RelativeLayout mLayoutBack = (RelativeLayout) mLayout.findViewById(R.id.layout_back);
		RelativeLayout mLayoutRate = (RelativeLayout) mLayout.findViewById(R.id.layout_rate);
		
		setContentView(mLayout);
		// The back key and outside touches do not close the dialog; only the two areas do.
		setCancelable(false);
		
		mLayoutBack.setOnClickListener(new DismissClickListener());
		mLayoutRate.setOnClickListener(new RateLinkClickListener());
	}
	
	class RateLinkClickListener implements View.OnClickListener {
		public void onClick(View v) {
			try {
				// The flag is committed synchronously before the launch, so it stays saved even if
				// startActivity throws, for example when no app can handle the URI. Any exception
				// is swallowed, and the dialog is dismissed either way.
				ed.putBoolean("rate_complete", true);
				ed.commit();

				mContext.startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("https://play.google.com/store/apps/details?id=com.solvonia.hvid")));
			}catch(Exception ex) {}
			
			dismiss();
		}
	}
	
	class DismissClickListener implements View.OnClickListener {
		public void onClick(View v) {
			dismiss();
		}
	}
}
