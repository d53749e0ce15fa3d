/*
 * Serves links from a local HTTP server and drives the save dialog that MainActivity shows for a
 * VIEW intent. Each test follows the queued item through DownManager's worker to the download
 * list, the saved file, the notification and the video grid. Every server answer blocks on one
 * latch, so a test can see an item held at DOWNLOADING before it counts the latch down. tearDown
 * releases the latch and waits for the worker to stop, so the static NOW_DOWNLOAD flag is false
 * before the next test.
 */
package com.solvonia.hvid.activities.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvonia.hvid.Loop;
import com.solvonia.hvid.R;
import com.solvonia.hvid.activities.MainActivity;
import com.solvonia.hvid.adapter.download.DownItem;
import com.solvonia.hvid.adapter.download.DownManager;
import com.solvonia.hvid.common.tools.Common;
import com.solvonia.hvid.common.tools.RateDialog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/** Saving a link: MainActivity started with it as its data, as a browser starts it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
	static final byte[] VIDEO = "not really a video, but its bytes".getBytes();
	HttpServer server;
	String base;
	File dir;
	/** Each answer waits for this, so the test sees a download before it ends. */
	final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		Common.NOW_LOADING = false;
		// Drops any handler that a fragment from an earlier test left registered, so the worker
		// reports to nothing stale.
		DownManager.setHandler(null);
		// Port 0 lets the system pick a free loopback port; base is built from the port it chose.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/clip.mp4", exchange -> answer(exchange, 200));
		server.createContext("/missing.avi", exchange -> answer(exchange, 404));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		dir = new File(Common.getVideoDir(RuntimeEnvironment.getApplication()));
	}

	@After
	public void tearDown() throws Exception {
		// Releasing here frees a worker that a test left waiting; without it NOW_DOWNLOAD would
		// stay true and Loop.until would fail after its 250 tries.
		release.countDown();
		Loop.until(() -> !Common.NOW_DOWNLOAD);
		server.stop(0);
	}

	void answer(HttpExchange exchange, int code) {
		try {
			release.await();
			// For 404 the length -1 means no body is sent, and URLConnection then throws an
			// IOException from getInputStream, which DownManager turns into FAILED.
			exchange.sendResponseHeaders(code, code == 200 ? VIDEO.length : -1);
			OutputStream out = exchange.getResponseBody();
			if (code == 200) out.write(VIDEO);
			out.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	Dialog open(String link) {
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
		return ShadowDialog.getLatestDialog();
	}

	MainActivity save(String link, String typed) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.edt_save)).setText(typed);
		dlg.findViewById(R.id.layout_download).performClick();
		return main;
	}

	DownItem last() {
		// getItems copies the queue and addItem appends, so the last entry is the item just saved.
		return DownManager.getItems().getLast();
	}

	@Test
	public void savedLinkDownloadsThenVideoTabListsIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/clip.mp4"))).setup().get();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Nothing is typed, so the hint becomes the file name, as the first line of the row shows.
		final String hint = ((EditText) dlg.findViewById(R.id.edt_save)).getHint().toString();
		assertTrue(hint, hint.matches("HVID_\\d+\\.mp4"));
		dlg.findViewById(R.id.layout_download).performClick();

		final DownItem item = last();
		// The server still holds its answer, so the item stays DOWNLOADING at 0 percent until the
		// latch is released.
		Loop.until(() -> {
			ListView lv = (ListView) main.findViewById(R.id.lv_download);
			return item.getStatus() == DownItem.DOWNLOADING && lv.getAdapter().getItem(lv.getAdapter().getCount() - 1) == item;
		});
		ListView lv = (ListView) main.findViewById(R.id.lv_download);
		View row = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals(hint, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Downloading 0%", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

		release.countDown();
		// Once the file is written, the DONE report makes MainActivity switch to the video tab,
		// whose grid then lists one file.
		Loop.until(() -> {
			GridView gv = (GridView) main.findViewById(R.id.gv);
			return gv != null && gv.getAdapter() != null && gv.getAdapter().getCount() == 1;
		});
		assertEquals(MainActivity.VIDEO, MainActivity.SELECTMODE);
		assertArrayEquals(VIDEO, Files.readAllBytes(new File(dir, hint).toPath()));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(hint, shadowOf(nm).getNotification(Common.NOTI_ID).extras.getString("android.text"));
	}

	@Test
	public void failedLinkLeavesNoFileAndNextGoesOn() throws Exception {
		save(base + "/missing.avi", "broken");
		final DownItem broken = last();
		// The typed name gets the link's extension, so broken becomes broken.avi.
		assertEquals("broken.avi", broken.getName());
		// Waiting here keeps the worker busy on the held 404, so the second item queues behind it.
		Loop.until(() -> broken.getStatus() == DownItem.DOWNLOADING);

		File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.3gp");
		FileOutputStream out = new FileOutputStream(source);
		out.write(VIDEO);
		out.close();
		// DownManager opens a file URL through the same URLConnection path as http, so this item
		// needs no server.
		save(Uri.fromFile(source).toString(), "kept");
		final DownItem kept = last();
		release.countDown();
		// The 404 fails first and the worker moves on to the next waiting item; the failed name
		// leaves no file behind.
		Loop.until(() -> kept.getStatus() == DownItem.DONE);
		assertEquals(DownItem.FAILED, broken.getStatus());
		assertFalse(new File(dir, "broken.avi").exists());
		assertArrayEquals(VIDEO, Files.readAllBytes(new File(dir, "kept.3gp").toPath()));
	}

	@Test
	public void cancelQueuesNothingAndThirdSaveAsksForRating() throws Exception {
		int queued = DownManager.getItems().size();
		// Cancel closes the dialog without adding to the queue.
		open(base + "/clip.mp4").findViewById(R.id.layout_cancel).performClick();
		assertEquals(queued, DownManager.getItems().size());

		// With two saves already counted, the third save ends with the rate dialog as the latest
		// one shown.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("download_count", 2).commit();
		save(base + "/clip.mp4", "third");
		assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
	}
}
