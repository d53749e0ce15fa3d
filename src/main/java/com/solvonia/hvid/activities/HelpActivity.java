package com.solvonia.hvid.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.solvonia.hvid.R;

/**
 * How to use the app, shown by MainActivity on the first start.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
	}

	public void clickEventClose(View v) {
		finish();
	}
}
