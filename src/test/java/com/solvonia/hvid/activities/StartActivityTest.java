/*
 * Builds StartActivity and follows it to MainActivity. A loading dialog shows at once, and
 * background work stores the screen settings and makes the video folder. The dialog is gone within
 * 1.7 s of main-looper time, and the start button opens MainActivity and finishes the start
 * screen.
 */
package com.solvonia.hvid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.solvonia.hvid.Loop;
import com.solvonia.hvid.R;
import com.solvonia.hvid.common.tools.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Test
	public void startScreenStoresSettingsMakesFolderAndOpensMain() throws Exception {
		final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(start);
		// Waits for the results of the background work: a stored width and an existing video
		// folder. After that, first must be true and bmp must be 1.
		Loop.until(() -> sp.contains("width") && new File(Common.getVideoDir(start)).isDirectory());
		assertTrue(sp.getBoolean("first", false));
		assertEquals(1, sp.getInt("bmp", 0));
		assertEquals(start.getResources().getDisplayMetrics().widthPixels, sp.getInt("width", 0));
		// The ad stand-in serves nothing, and its failure hides the spinner.
		assertEquals(View.GONE, start.findViewById(R.id.prg).getVisibility());

		// Moves the main looper's clock forward instead of sleeping, so messages delayed by up to
		// 1.7 s run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
		assertFalse(loading.isShowing());

		start.findViewById(R.id.btn_start).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}
}
