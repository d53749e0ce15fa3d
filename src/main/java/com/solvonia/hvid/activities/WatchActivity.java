/*
 * Shows the saved videos as a swipeable pager of thumbnails, starting at the position passed in
 * the launching intent, and lets the user play, share, rename or delete the current one. The list
 * is the shared Common.videoList, which VideoFragment sets before starting this screen. mPosition
 * tracks the visible page through PageChangeListener, and every action reads the item at that
 * index. Deletion runs on a worker thread and reports back through a Handler created on the main
 * thread. That Handler then returns the save directory and the SAVED flag as the activity result
 * and closes the screen.
 */
package com.solvonia.hvid.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore.Video;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonia.hvid.R;
import com.solvonia.hvid.common.model.MyListItem;
import com.solvonia.hvid.common.tools.Common;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.LinkedList;

public class WatchActivity extends Activity {

	ViewPager mPager;
	AlbumPagerAdapter albumPagerAdapter;
	LinkedList<MyListItem> videoList;
	/**
	 * Index into videoList of the page on screen; it is set from the "position" extra in init,
	 * updated by PageChangeListener, and read by play, share, rename and delete.
	 */
	int mPosition;
	/**
	 * saveDir comes from Common.getVideoDir and is returned to the caller in the "dir" result
	 * extra.
	 */
	String saveDir, saveExtension = ".png";
	/**
	 * Sent back to the caller as the "saved" result extra, both on the back key and after a
	 * delete.
	 */
	boolean SAVED = false;
	/**
	 * Created when the activity is constructed, so it is bound to the main thread's looper and
	 * DeleteFileTask can post to it from its worker thread.
	 */
	Handler handler = new DeleteResultHandler();
	TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

		setContentView(R.layout.activity_watch);
		initAds();

		// Without extras there is no position to show, so the screen hands over to MainActivity
		// and closes instead of initialising the pager.
		if (getIntent().getExtras() == null) {
			startActivity(new Intent(WatchActivity.this, MainActivity.class));
			finish();
		} else {
			init();
		}
	}

	/**
	 * Builds a banner ad in code and appends it to the layout_ads container; it must run after
	 * setContentView because it looks that container up.
	 */
	protected void initAds() {

		AdView banner = new AdView(WatchActivity.this);
		banner.setAdSize(AdSize.BANNER);
		banner.setAdUnitId(Common.ADMOB_BANNER_VIEW);
		banner.loadAd(new AdRequest.Builder().build());

		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_ads);
		layout.addView(banner);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void clickEventBack(View view) {
		finish();
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	/**
	 * Opens a custom rename dialog whose hint shows the current name. The confirm area hands the
	 * text field and dialog to RenameClickListener, which dismisses the dialog only on a
	 * successful rename. Any exception while building the dialog is swallowed, so the dialog
	 * simply does not appear.
	 */
	public void clickEventEdit(View view) {
		try {
			Dialog dlg = new Dialog(WatchActivity.this);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			LayoutInflater inflater = LayoutInflater
					.from(WatchActivity.this);
			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.d_edit, null);

			EditText edt = (EditText) layout.findViewById(R.id.edt_rename);
			edt.setHint(videoList.get(mPosition).getName());

			RelativeLayout layoutCancel = (RelativeLayout) layout
					.findViewById(R.id.layout_cancel);
			RelativeLayout layoutEdit = (RelativeLayout) layout
					.findViewById(R.id.layout_edit);

			dlg.setContentView(layout);

			layoutCancel.setOnClickListener(new DismissClickListener(dlg));

			layoutEdit.setOnClickListener(new RenameClickListener(edt, dlg));

			dlg.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Only the positive button starts deletion; the negative button has no listener and just
	 * closes the dialog.
	 */
	public void clickEventDelete(View view) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(WatchActivity.this);

		dlg.setMessage(getResources().getString(R.string.ru_del));
		dlg.setPositiveButton(getResources().getString(R.string.yes),
				new DeleteConfirmListener());
		dlg.setNegativeButton(getResources().getString(R.string.no), null);
		dlg.show();
	}

	public void clickEventPlay(View view) {
		openFile(videoList.get(mPosition).getPath());
	}

	public void clickEventShare(View view) {
		String extension = "mp4";
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
		Uri shareUri = Uri.fromFile(new File(videoList.get(mPosition).getPath()));

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(mimeType);
		shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
		startActivity(shareIntent);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	void init() {

		// getInt returns 0 when "position" is absent, so a launch without it opens the first item.
		mPosition = getIntent().getExtras().getInt("position");

		tvTitle = (TextView) findViewById(R.id.title);

		videoList = Common.videoList;

		// If the index is out of range, or the list is missing, the title falls back to "Video".
		try {
			tvTitle.setText(videoList.get(mPosition).getName());

		} catch (Exception e) {
			tvTitle.setText("Video");
		}

		saveDir = Common.getVideoDir(this);

		mPager = (ViewPager) findViewById(R.id.pager);

		// Without a shared list there is nothing to page through, so control returns to
		// MainActivity.
		if (videoList == null) {

			startActivity(new Intent(WatchActivity.this, MainActivity.class));
			finish();

		} else {
			albumPagerAdapter = new AlbumPagerAdapter(WatchActivity.this, videoList);
			mPager.setAdapter(albumPagerAdapter);
			mPager.setOnPageChangeListener(new PageChangeListener());
			// Calling setCurrentItem after setAdapter jumps straight to the chosen video; from
			// then on the listener keeps mPosition in step with swipes.
			mPager.setCurrentItem(mPosition);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the save directory and SAVED flag as the result before finishing,
		// so the caller's onActivityResult runs and reloads its list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent result = new Intent();
			result.putExtra("dir", saveDir);
			result.putExtra("saved", SAVED);
			setResult(Activity.RESULT_OK, result);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pages over the activity's videoList field rather than the list passed to the constructor;
	 * each page is a thumbnail with a play icon, and tapping anywhere on it plays the current
	 * video.
	 */
	private class AlbumPagerAdapter extends PagerAdapter {
		@SuppressWarnings("unused")
		private Context mContext;

		public AlbumPagerAdapter(Context c, LinkedList<MyListItem> pathList) {
			mContext = c;
		}

		@Override
		public Object instantiateItem(View pager, int position) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.view, null);

			ImageView iv = (ImageView) layout.findViewById(R.id.iv_video);
			ImageView play = (ImageView) layout.findViewById(R.id.play);

			if (videoList == null) {
				startActivity(new Intent(getBaseContext(), MainActivity.class));
				finish();
			} else {

				tvTitle.setText(videoList.get(mPosition).getName());

				play.setVisibility(View.VISIBLE);
				iv.setImageBitmap(ThumbnailUtils.createVideoThumbnail(
						videoList.get(position).getPath(),
						Video.Thumbnails.MICRO_KIND));

				layout.setOnClickListener(new PageClickListener());

				((ViewPager) pager).addView(layout, 0);
			}

			return layout;
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);

		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public void restoreState(Parcelable p, ClassLoader c) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}

		@Override
		public int getCount() {
			return videoList.size();
		}

		class PageClickListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				openFile(videoList.get(mPosition).getPath());
			}
		}

	}

	class PageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Keeping mPosition current here is what makes play, share, rename and delete act on
			// the page the user is looking at.
			mPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}

	class DeleteResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only message 0, sent after a delete attempt, is handled. It broadcasts
			// ACTION_MEDIA_MOUNTED for saveDir to have the directory rescanned, ignoring any
			// failure, then returns the result and finishes.
			if (msg.what == 0) {
				try {
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_MOUNTED,
							Uri.parse("file://"
									+ saveDir)));

				} catch (Exception e) {

				}

				Intent result = new Intent();
				result.putExtra("dir", saveDir);
				result.putExtra("saved", SAVED);
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		}
	}

	class DeleteConfirmListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The file is deleted off the main thread. The result comes back through handler,
			// which was created on the main thread, so handleMessage runs there.
			new Thread(new DeleteFileTask()).start();
		}

		class DeleteFileTask implements Runnable {

			@Override
			public void run() {
				// Runs on the worker thread; the boolean from delete is not checked, so message 0
				// is sent whether or not the file was removed.
				File f = new File(videoList.get(mPosition).getPath());
				f.delete();

				handler.sendEmptyMessage(0);
			}
		}
	}

	class RenameClickListener implements OnClickListener {
		private final EditText edit;
		private final Dialog dialog;

		RenameClickListener(EditText edit, Dialog dialog) {
			this.edit = edit;
			this.dialog = dialog;
		}

		public void onClick(View v) {

			// An empty name does nothing and leaves the dialog open.
			if (edit.getText().toString().equals("") == false) {
				// This checks only that the external storage root exists, not the file's own
				// directory.
				if (Environment.getExternalStorageDirectory().exists()) {
					// the item's path is the full path of the file itself
					File oldFile = new File(videoList.get(mPosition).getPath());

					// The typed text becomes the whole file name in the same directory with no
					// extension added, so typing holiday.mp4 gives that directory plus
					// holiday.mp4.
					File newFile = new File(oldFile.getParent(),
							edit.getText().toString());

					// Once renamed, the item, the title and later actions follow the new file.
					if (oldFile.exists() && oldFile.renameTo(newFile)) {
						videoList.get(mPosition).setPath(newFile.getPath());
						videoList.get(mPosition).setName(newFile.getName());
						tvTitle.setText(newFile.getName());
						dialog.dismiss();
					}
				}
			}
		}
	}

	class DismissClickListener implements OnClickListener {
		private final Dialog dialog;

		DismissClickListener(Dialog dialog) {
			this.dialog = dialog;
		}

		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	public void openFile(String path) {

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getBaseContext(), "Failed...", Toast.LENGTH_SHORT)
					.show();
		}
	}

}
