/*
 * Writes small files with chosen modification times into the video folder, starts MainActivity and
 * checks its grid, its empty state and the WatchActivity a cell opens. The grid fills after setup
 * returns, so its counts are awaited with Loop.until. A WatchActivity is built from the intent
 * MainActivity queued. A delete is handed back to MainActivity as an activity result so that it
 * reloads.
 */
package com.solvonia.hvid.activities.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solvonia.hvid.Loop;
import com.solvonia.hvid.R;
import com.solvonia.hvid.activities.MainActivity;
import com.solvonia.hvid.activities.WatchActivity;
import com.solvonia.hvid.common.model.MyListItem;
import com.solvonia.hvid.common.tools.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The Video tab of MainActivity and the watch screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {
	File dir, older, newer;

	@Before
	public void setUp() throws Exception {
		// The static flag may be left set by an earlier test.
		Common.NOW_LOADING = false;
		dir = new File(Common.getVideoDir(RuntimeEnvironment.getApplication()));
		// Made here because the files are written before any activity could create the folder.
		dir.mkdirs();
		older = new File(dir, "older.mp4");
		newer = new File(dir, "newer.mp4");
	}

	void write(File file, long modified) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] {1, 2, 3});
		out.close();
		// The grid is expected newest first, so this time decides the order.
		file.setLastModified(modified);
	}

	GridView showGrid(MainActivity main, final int count) throws Exception {
		final GridView gv = (GridView) main.findViewById(R.id.gv);
		Loop.until(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == count);
		return gv;
	}

	MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void gridListsNewestFirstAndTapOpensWatchScreen() throws Exception {
		// newer is 100000 ms later, so it is expected at index 0 and older at index 1.
		write(older, 1700000000000L);
		write(newer, 1700000100000L);
		MainActivity main = startMain();
		GridView gv = showGrid(main, 2);
		assertEquals(View.VISIBLE, gv.getVisibility());
		assertEquals("newer.mp4", ((MyListItem) gv.getAdapter().getItem(0)).getName());
		assertEquals("older.mp4", ((MyListItem) gv.getAdapter().getItem(1)).getName());
		// A null convertView makes the adapter inflate a fresh cell.
		View cell = gv.getAdapter().getView(1, null, gv);
		assertEquals("older.mp4", ((TextView) cell.findViewById(R.id.txt_name)).getText().toString());

		shadowOf(main).clearNextStartedActivities();
		gv.performItemClick(cell, 1, 1);
		Intent watch = shadowOf(main).getNextStartedActivity();
		assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
		// The watch intent carries the clicked position, 1 here.
		assertEquals(1, watch.getIntExtra("position", -1));
	}

	@Test
	public void emptyFolderShowsNoImage() throws Exception {
		MainActivity main = startMain();
		final View noimage = main.findViewById(R.id.noimage);
		Loop.until(() -> noimage.getVisibility() == View.VISIBLE);
		// An empty grid is made INVISIBLE, not GONE, while noimage shows.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.gv).getVisibility());
	}

	WatchActivity openWatch(MainActivity main, int position) throws Exception {
		GridView gv = showGrid(main, 2);
		shadowOf(main).clearNextStartedActivities();
		// No cell view is passed; the position alone picks the file.
		gv.performItemClick(null, position, position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(WatchActivity.class, intent).setup().get();
	}

	@Test
	public void watchScreenPlaysSharesAndRenames() throws Exception {
		write(older, 1700000000000L);
		write(newer, 1700000100000L);
		// Position 1 is the older file, as the title shows.
		WatchActivity watch = openWatch(startMain(), 1);
		assertEquals("older.mp4", ((TextView) watch.findViewById(R.id.title)).getText().toString());

		watch.findViewById(R.id.btn_play).performClick();
		Intent play = shadowOf(watch).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(Uri.fromFile(older), play.getData());

		watch.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(watch).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(older), share.getParcelableExtra(Intent.EXTRA_STREAM));

		watch.findViewById(R.id.btn_edit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		// Pressed before a name is typed, the rename leaves the file in place.
		edit.findViewById(R.id.layout_edit).performClick();
		assertTrue(older.exists());
		((EditText) edit.findViewById(R.id.edt_rename)).setText("renamed.mp4");
		edit.findViewById(R.id.layout_edit).performClick();
		assertFalse(older.exists());
		assertTrue(new File(dir, "renamed.mp4").exists());
		assertFalse(edit.isShowing());
		// After the rename, play uses the new path, so the screen must now hold the renamed file.
		watch.findViewById(R.id.btn_play).performClick();
		assertEquals(Uri.fromFile(new File(dir, "renamed.mp4")), shadowOf(watch).getNextStartedActivity().getData());
	}

	@Test
	public void deleteRemovesFileAndGridReloads() throws Exception {
		write(older, 1700000000000L);
		write(newer, 1700000100000L);
		MainActivity main = startMain();
		// Position 0 is the newer file, the one this test deletes.
		final WatchActivity watch = openWatch(main, 0);
		watch.findViewById(R.id.btn_delete).performClick();
		// The delete happens only after the alert's positive button, and the screen then finishes
		// with RESULT_OK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Loop.until(() -> watch.isFinishing());
		assertFalse(newer.exists());
		assertEquals(Activity.RESULT_OK, shadowOf(watch).getResultCode());

		// Delivers the watch screen's result to MainActivity as if it had returned from it; the
		// grid then reloads to the one remaining file.
		shadowOf(main).receiveResult(watch.getIntent(), Activity.RESULT_OK, shadowOf(watch).getResultIntent());
		GridView gv = showGrid(main, 1);
		assertEquals("older.mp4", ((MyListItem) gv.getAdapter().getItem(0)).getName());
	}
}
