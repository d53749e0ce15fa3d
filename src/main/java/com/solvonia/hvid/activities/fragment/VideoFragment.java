/*
 * Loads the files in the video directory on a worker thread, sorts them newest first and shows
 * them in a grid. When the directory is missing or empty, it shows an empty-state image instead.
 * The worker posts SUCCESS with the list, or FAILED, to mHandler, which runs on the main thread
 * and swaps in a new VideoAdapter. Tapping a cell publishes the list through Common.videoList and
 * opens WatchActivity at that index. When WatchActivity returns, init runs again and reloads the
 * directory.
 */
package com.solvonia.hvid.activities.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.solvonia.hvid.R;
import com.solvonia.hvid.activities.MainActivity;
import com.solvonia.hvid.activities.WatchActivity;
import com.solvonia.hvid.adapter.VideoAdapter;
import com.solvonia.hvid.common.model.MyListItem;
import com.solvonia.hvid.common.tools.Common;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class VideoFragment extends Fragment {
	MainActivity mMainActivity;
	static final int SUCCESS = 0;
	static final int FAILED = 1;
	VideoAdapter videoAdapter;

	GridView gv;
	ImageView noimage;
	/**
	 * Created at construction on the main thread, so handleMessage can touch the grid even though
	 * VideoLoadTask posts from a worker thread.
	 */
	Handler mHandler = new LoadResultHandler();
	LinkedList<MyListItem> videoList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_video, null);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// init finds the grid and the empty-state image through getActivity().findViewById rather
		// than through the view passed in here.
		init();
		super.onViewCreated(view, savedInstanceState);
	}

	void init() {

		mMainActivity = (MainActivity) getActivity();

		noimage = (ImageView) getActivity().findViewById(R.id.noimage);

		gv = (GridView) getActivity().findViewById(R.id.gv);
		gv.setOnItemClickListener(new GridItemClickListener());
		getSaveFiles();
	}

	private void getSaveFiles() {
		new Thread(videoLoad).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, including a cancel, triggers a full reload, so renames and deletes made in
		// WatchActivity show up in the grid.
		init();
	}

	public void firstSort() {
		Collections.sort(videoList, new ItemDateComparator());
	}

	/**
	 * Type 2 on either side compares equal. Type 1 against type 0 gives 0, but type 0 against type
	 * 1 gives 1. Two items of the same kind are ordered by their date strings reversed, so
	 * "1700000000000" sorts before "1600000000000". The loader only creates type 1 items, so the
	 * date branch decides in practice.
	 */
	class ItemDateComparator implements Comparator<MyListItem> {
		public int compare(MyListItem data1, MyListItem data2) {
			int result = 0;

			if (data1.getType() == 2 || data2.getType() == 2) {
				result = 0;
			}
			else if (data1.getType() == 1) {
				if (data2.getType() == 0) {
					result = 0;
				}
				else {
					result = -data1.getDate().compareTo(data2.getDate());
				}
			}
			else {
				if (data2.getType() == 1) {
					result = 1;
				}
				else {
					result = -data1.getDate().compareTo(data2.getDate());
				}
			}
			return result;

		}
	}

	class LoadResultHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			// Cleared on either outcome, so the loading flag ends whenever the handler receives
			// any result.
			Common.NOW_LOADING = false;

			if (msg.what == SUCCESS) {
				videoList = (LinkedList<MyListItem>) msg.obj;
				// A sort failure is ignored, and the list keeps its loaded order.
				try {
					firstSort();
				} catch (Exception e) {
				}
				noimage.setVisibility(View.INVISIBLE);
				gv.setVisibility(View.VISIBLE);

				videoAdapter = new VideoAdapter(mMainActivity, videoList, 0);

				gv.setAdapter(videoAdapter);
			}
			else if (msg.what == FAILED) {
				noimage.setVisibility(View.VISIBLE);
				gv.setVisibility(View.INVISIBLE);

			}
		}
	}

	class VideoLoadTask implements Runnable {

		@Override
		public void run() {
			String videoDir = Common.getVideoDir(mMainActivity);

			// listFiles returns null when the path is not a readable directory; both that case and
			// an empty folder report FAILED.
			File[] video = new File(videoDir).listFiles();
			// A fresh list on each load, so a reload does not duplicate items; the grid keeps its
			// list until the handler swaps in this one.
			LinkedList<MyListItem> loaded = new LinkedList<MyListItem>();

			if (video == null) {
				mHandler.sendEmptyMessage(FAILED);
			}
			else {

				if (video.length < 1) {
					mHandler.sendEmptyMessage(FAILED);
				}
				else {
					for (int j = 0; j < video.length; j++) {
						File file = video[j];

						MyListItem item = new MyListItem();
						item.setType(1);
						item.setPath(file.getPath());
						item.setName(file.getName());
						// Date and size are stored as decimal strings of the lastModified
						// milliseconds and the byte length; the comparator compares these date
						// strings.
						item.setDate(file.lastModified() + "");
						item.setSize(file.length() + "");

						// addFirst reverses the listing order; firstSort then reorders the items
						// by date on the main thread.
						loaded.addFirst(item);
					}

					mHandler.obtainMessage(SUCCESS, loaded).sendToTarget();
				}

			}
		}
	}

	Runnable videoLoad = new VideoLoadTask();

	class GridItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// WatchActivity reads the list through this static field, so it pages the same item
			// objects the grid shows and its renames update them in place.
			Common.videoList = videoList;
			Intent intent = new Intent(mMainActivity, WatchActivity.class);
			intent.putExtra("select", 0);
			intent.putExtra("position", position);
			// Request code 0 is used, but onActivityResult ignores the code and reloads
			// regardless.
			startActivityForResult(intent, 0);

		}
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("level", 12345);

	}
}
