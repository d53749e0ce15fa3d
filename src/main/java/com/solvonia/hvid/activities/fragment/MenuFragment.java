/*
 * Inflates the menu layout and, once the view exists, wires its two buttons: help starts
 * HelpActivity and rate shows a RateDialog.
 */
package com.solvonia.hvid.activities.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.solvonia.hvid.R;
import com.solvonia.hvid.activities.HelpActivity;
import com.solvonia.hvid.common.tools.Common;
import com.solvonia.hvid.common.tools.RateDialog;

/**
 * The menu: the help screen and the rate dialog.
 */
public class MenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_menu, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.findViewById(R.id.btn_help).setOnClickListener(new HelpClickListener());
		view.findViewById(R.id.btn_rate).setOnClickListener(new RateClickListener());
		// Shown: the tabs may switch again.
		Common.NOW_LOADING = false;
		super.onViewCreated(view, savedInstanceState);
	}

	class HelpClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The intent names HelpActivity directly, so the help screen opens on top of the
			// activity that holds this fragment.
			startActivity(new Intent(getActivity(), HelpActivity.class));
		}
	}

	class RateClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// A new dialog is built on each click, bound to the host activity.
			new RateDialog(getActivity()).show();
		}
	}
}
