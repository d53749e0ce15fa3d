/*
 * Registers its own handler with DownManager when the view exists and removes it when the view
 * goes, so the worker's reports reach this screen only while it is shown. Each report makes the
 * adapter fetch a fresh copy of the queue and redraw. A report carrying the DONE status also asks
 * MainActivity to switch to the video tab.
 */
package com.solvonia.hvid.activities.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvonia.hvid.R;
import com.solvonia.hvid.activities.MainActivity;
import com.solvonia.hvid.adapter.download.DownItem;
import com.solvonia.hvid.adapter.download.DownManager;
import com.solvonia.hvid.common.tools.Common;

import java.util.LinkedList;

/**
 * The download queue, one row an item with its name and its state or progress, redrawn on the
 * main thread whenever the worker of DownManager reports.
 */
public class DownloadFragment extends Fragment {
	MainActivity mMainActivity;
	DownListAdapter downListAdapter;
	/**
	 * Built with no looper argument, the handler runs its messages on the looper of the thread
	 * that creates the fragment, not on DownManager's worker.
	 */
	Handler mHandler = new DownStatusHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_download, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mMainActivity = (MainActivity) getActivity();
		downListAdapter = new DownListAdapter();
		((ListView) view.findViewById(R.id.lv_download)).setAdapter(downListAdapter);
		// From here on each status change is sent to this handler, with msg.what set to the item's
		// new status.
		DownManager.setHandler(mHandler);
		// Shown: the tabs may switch again.
		Common.NOW_LOADING = false;
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// With the handler cleared, DownManager.report sends nothing, so no message reaches a view
		// that is gone.
		DownManager.setHandler(null);
		super.onDestroyView();
	}

	class DownStatusHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			downListAdapter.refresh();
			if (msg.what == DownItem.DONE) mMainActivity.switchVideoAfterDownload();
		}
	}

	class DownListAdapter extends BaseAdapter {
		LinkedList<DownItem> items = DownManager.getItems();
		String[] status = getResources().getStringArray(R.array.down_status);

		/**
		 * DownManager.getItems returns a copy, so a newly queued item appears only after this
		 * fetch; status and progress changes show without it, since the copy holds the same
		 * DownItem objects.
		 */
		void refresh() {
			items = DownManager.getItems();
			notifyDataSetChanged();
		}

		public int getCount() {
			return items.size();
		}

		public DownItem getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mMainActivity).inflate(android.R.layout.simple_list_item_2, null);
			}
			DownItem item = getItem(position);
			// The status constants 0 to 3 index the down_status array, so it needs an entry for
			// each; for a DOWNLOADING item at 40 percent the second line is the second entry
			// followed by " 40%".
			String state = status[item.getStatus()];
			if (item.getStatus() == DownItem.DOWNLOADING) state += " " + item.getProgress() + "%";
			((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getName());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(state);
			return convertView;
		}
	}
}
