/*
 * Drives the folder browser dialog against real files in Robolectric's external storage. It builds
 * a small tree, shows the dialog over a bare activity and reads row labels back through the list's
 * adapter. It then checks the listing, entering a folder and coming back up. Last, it checks that
 * a long-tap hands the folder's path to the callback and closes the dialog.
 */
package com.solvonia.hvid.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvonia.hvid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderBrowserDialogTest {
	/**
	 * Gets one path per callback call, so its size shows how often the dialog reported a pick.
	 */
	final List<String> picked = new ArrayList<String>();

	/**
	 * Builds each row fresh from the adapter, so the labels keep adapter order.
	 */
	List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.textViewPage)).getText().toString());
		}
		return names;
	}

	@Test
	public void browsesFoldersAndReportsLongTap() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File beta = new File(root, "beta");
		new File(root, "alpha").mkdirs();
		new File(root, ".hidden").mkdirs();
		beta.mkdirs();
		new File(root, "doc.pdf").createNewFile();
		new File(root, "note.txt").createNewFile();
		new File(beta, "inner.xps").createNewFile();

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FolderBrowserDialog dlg = FolderBrowserDialog.show(activity, path -> picked.add(path));
		ListView list = (ListView) ((ViewGroup) dlg.findViewById(android.R.id.content)).getChildAt(0);
		// The expected root listing leaves out .hidden and note.txt.
		assertEquals("[alpha, beta, doc.pdf]", names(list).toString());

		// Position 1 is beta.
		list.performItemClick(null, 1, 1);
		assertEquals("[..Upper, inner.xps]", names(list).toString());
		// The "..Upper" row has no item behind it.
		assertNull(list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		assertEquals("[alpha, beta, doc.pdf]", names(list).toString());

		// At the root, position 0 is alpha.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals("[" + new File(root, "alpha").getPath() + "]", picked.toString());
		assertFalse(dlg.isShowing());
	}
}
