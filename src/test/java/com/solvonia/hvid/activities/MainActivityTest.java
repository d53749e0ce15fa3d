/*
 * Drives MainActivity under Robolectric through its tab bar, the first-start help screen, the menu
 * buttons and the back key. Each test works on the activity built in setUp. Where a fragment or a
 * dialog listener must run first, the test waits on the main looper through Loop.until or idles
 * it.
 */
package com.solvonia.hvid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.solvonia.hvid.Loop;
import com.solvonia.hvid.R;
import com.solvonia.hvid.activities.fragment.DownloadFragment;
import com.solvonia.hvid.activities.fragment.MenuFragment;
import com.solvonia.hvid.activities.fragment.VideoFragment;
import com.solvonia.hvid.common.tools.Common;
import com.solvonia.hvid.common.tools.RateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MainActivity main;

	@Before
	public void setUp() {
		// Common.NOW_LOADING is static and outlives a test, so it is reset before the activity is
		// built.
		Common.NOW_LOADING = false;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Clicks a tab and waits until the content frame holds the expected fragment and that fragment
	 * has cleared NOW_LOADING. It then checks that only the clicked tab has the pressed red
	 * background and the other two have the plain one.
	 */
	void switchTo(int tab, final Class<? extends Fragment> shown) throws Exception {
		main.findViewById(tab).performClick();
		Loop.until(() -> shown.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame))
				&& !Common.NOW_LOADING);
		for (int other : new int[] {R.id.layout_video, R.id.layout_download, R.id.layout_menu}) {
			assertEquals(other == tab ? R.drawable.tab_press_red : R.drawable.tab_none,
					shadowOf(main.findViewById(other).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void tabsSwitchFragments() throws Exception {
		switchTo(R.id.layout_download, DownloadFragment.class);
		switchTo(R.id.layout_menu, MenuFragment.class);
		switchTo(R.id.layout_video, VideoFragment.class);
	}

	@Test
	public void helpOpensOnFirstStartOnly() {
		// The activity built in setUp is the first start, so it has already queued the help
		// screen.
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class).setup();
		// A second start queues no further activity, so help follows only the first start.
		assertNull(shadowOf(main).getNextStartedActivity());

		// Built from the intent MainActivity sent; its close button must finish it.
		HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		helpActivity.findViewById(R.id.btn_close).performClick();
		assertTrue(helpActivity.isFinishing());
	}

	@Test
	public void menuOpensHelpAndRateDialog() throws Exception {
		switchTo(R.id.layout_menu, MenuFragment.class);
		// Drops the help intent queued by the first start, so the next check sees only the one the
		// menu button sends.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.btn_help).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
		main.findViewById(R.id.btn_rate).performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate instanceof RateDialog);
		// Back closes the dialog without recording a rating or opening anything; rate records
		// rate_complete and opens a VIEW link whose id parameter is the app's package.
		rate.findViewById(R.id.layout_back).performClick();
		assertFalse(rate.isShowing());
		assertFalse(sp.getBoolean("rate_complete", false));
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.btn_rate).performClick();
		rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.layout_rate).performClick();
		assertFalse(rate.isShowing());
		assertTrue(sp.getBoolean("rate_complete", false));
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("com.solvonia.hvid", store.getData().getQueryParameter("id"));
	}

	@Test
	public void backAsksBeforeExit() {
		View black = main.findViewById(R.id.layout_black);
		// Back shows the exit dialog and the layout_black overlay together; No hides both and
		// leaves the activity running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals(View.VISIBLE, black.getVisibility());
		exit.findViewById(R.id.layout_no).performClick();
		assertFalse(exit.isShowing());
		assertEquals(View.GONE, black.getVisibility());
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After a cancel, the overlay is hidden only once the dialog's listener runs from a
		// message on the main looper, hence the idle. The test keeps its first reference, so the
		// same dialog object must be shown again on each press.
		exit.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, black.getVisibility());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		exit.findViewById(R.id.layout_yes).performClick();
		assertTrue(main.isFinishing());
	}
}
