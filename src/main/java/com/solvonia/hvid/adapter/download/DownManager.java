package com.solvonia.hvid.adapter.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.solvonia.hvid.R;
import com.solvonia.hvid.activities.MainActivity;
import com.solvonia.hvid.common.tools.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;

/**
 * The download queue. One worker at a time takes the waiting items in turn and saves each into
 * the video folder; Common.NOW_DOWNLOAD is true while it runs.
 */
public class DownManager {
	static Context mContext;
	static final LinkedList<DownItem> downList = new LinkedList<DownItem>();
	/**
	 * Told of every change of an item: what is the item's new status. Null while no screen
	 * shows the queue.
	 */
	static Handler mHandler;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized void addItem(DownItem item) {
		downList.add(item);
	}

	public static synchronized LinkedList<DownItem> getItems() {
		return new LinkedList<DownItem>(downList);
	}

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	public static synchronized void requestDownload() {
		if (!Common.NOW_DOWNLOAD) {
			Common.NOW_DOWNLOAD = true;
			new Thread(new DownloadRunnable()).start();
		}
	}

	/**
	 * Clears Common.NOW_DOWNLOAD under the same lock as requestDownload when nothing waits, so
	 * an item queued meanwhile starts a new worker.
	 */
	static synchronized DownItem nextWaiting() {
		for (DownItem item : downList) {
			if (item.getStatus() == DownItem.WAITING) return item;
		}
		Common.NOW_DOWNLOAD = false;
		return null;
	}

	static void report(DownItem item) {
		Handler handler = mHandler;
		if (handler != null) handler.sendEmptyMessage(item.getStatus());
	}

	static class DownloadRunnable implements Runnable {
		@Override
		public void run() {
			DownItem item;
			while ((item = nextWaiting()) != null) {
				download(item);
				if (item.getStatus() == DownItem.DONE) notifyDone(item);
				report(item);
			}
		}

		/**
		 * Reads http, https and file links alike; a failed download leaves no partial file.
		 */
		void download(DownItem item) {
			File dir = new File(Common.getVideoDir(mContext));
			if (!dir.exists()) dir.mkdirs();
			File file = new File(dir, item.getName());
			item.setStatus(DownItem.DOWNLOADING);
			report(item);

			InputStream in = null;
			OutputStream out = null;
			try {
				URLConnection con = new URL(item.getURL()).openConnection();
				long total = con.getContentLength();
				in = con.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long done = 0;
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					int progress = total > 0 ? (int) (done * 100 / total) : 0;
					if (progress != item.getProgress()) {
						item.setProgress(progress);
						report(item);
					}
				}
				out.close();
				out = null;
				item.setStatus(DownItem.DONE);
			} catch (IOException e) {
				item.setStatus(DownItem.FAILED);
			} finally {
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException e) {}
				if (item.getStatus() == DownItem.FAILED) file.delete();
			}
		}

		void notifyDone(DownItem item) {
			Intent intent = new Intent(mContext, MainActivity.class);
			PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification noti = new Notification.Builder(mContext)
					.setSmallIcon(android.R.drawable.stat_sys_download_done)
					.setContentTitle(mContext.getString(R.string.app_name))
					.setContentText(item.getName())
					.setContentIntent(pi)
					.setAutoCancel(true)
					.build();
			((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(Common.NOTI_ID, noti);
		}
	}
}
