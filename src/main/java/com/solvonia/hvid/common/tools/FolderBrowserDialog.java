/*
 * A dialog that lists folders starting at the external storage root, lets the user walk down into
 * folders or back up, and reports a chosen path to an OnFolderSelectedListener. initialization
 * builds a ListView and calls invokePathChanged. That method records mCurrentPath, lists the
 * folder, filters and orders the entries through onlyDirectoryFiles, and installs a fresh adapter.
 * A null entry stands for the parent folder. Tapping a folder or the null row navigates, tapping a
 * file reports it, and long-pressing any real entry reports it and closes the dialog.
 */
package com.solvonia.hvid.common.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvonia.hvid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class FolderBrowserDialog extends Dialog 
implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener 
{
	/**
	 * Selects the ordering ReverseNameComparator uses; 'n' orders by lowercase name, descending.
	 */
	final char option = 'n';
	
	
	/**
	 * This is both the first folder shown and the top of navigation: no up row is added here, so
	 * the list gives no way above it.
	 */
	private static final String INIT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private ListView mList;
	private String mCurrentPath;
	
	OnFolderSelectedListener mOnFolderSelectedListener;

	public static interface OnFolderSelectedListener {
		public void onFolderSelected(String path);
	}

	void invokeOnFolderSelectedListener(String path) {
		if (mOnFolderSelectedListener != null)
			mOnFolderSelectedListener.onFolderSelected(path);
	}

	Context mContext;
	
	/**
	 * The dialog was just constructed, so isShowing is false and show always runs. The dialog is
	 * returned so the caller can close it later.
	 */
	public static FolderBrowserDialog show(Context context,
			OnFolderSelectedListener onFolderSelectedListener) {
		FolderBrowserDialog dlg = new FolderBrowserDialog(context);
		dlg.mOnFolderSelectedListener = onFolderSelectedListener;
		if (dlg.isShowing() == false)
			dlg.show();
		
		return dlg;
	}

	public FolderBrowserDialog(Context context) {
		super(context);
		
		mContext = context;
		
		initialization();
	}

	FolderBrowserDialog(Context context, int theme) {
		super(context, theme);
		
		initialization();
	}

	FolderBrowserDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		
		initialization();
	}

	private final void initialization() {
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mList = new ListView(getContext());
		mList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		mList.setOnItemClickListener(this);
		mList.setOnItemLongClickListener(this);
		
		setContentView(mList);

		// The list is filled during construction, so the dialog already shows the start folder
		// when it opens.
		invokePathChanged(INIT_PATH);
	}


	/**
	 * Adapts a fixed array of entries, in which a null element is drawn as the up row.
	 */
	private static class FolderBrowserAdapter extends BaseAdapter {
		private Context mContext;
		private File[] mFiles;

		FolderBrowserAdapter(Context context, File[] files) {
			mContext = context;
			mFiles = files;
		}

		public int getCount() {
			return mFiles.length;
		}

		public File getItem(int position) {
			return mFiles[position];
		}

		public long getItemId(int position) {
			return position;
		}
		
		private class Wrapper {
			TextView tv;
			ImageView icon;
			ImageView arrow;
		};

		public View getView(int position, View convertView, ViewGroup parent) {
			Wrapper wrapper;
			// A row view is inflated only when none is offered for reuse. Its child views are
			// cached in a Wrapper through setTag, so recycled rows skip findViewById.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.fld_list_item, null);
				convertView.setBackgroundColor(Color.WHITE);

				wrapper = new Wrapper();
				wrapper.tv = (TextView) convertView.findViewById(R.id.textViewPage);
				wrapper.icon = (ImageView) convertView.findViewById(R.id.imageView1);
				wrapper.arrow = (ImageView) convertView.findViewById(R.id.imageView2);
				
				convertView.setTag(wrapper);
			} else {
				wrapper = (Wrapper) convertView.getTag();
			}
			
			File file = getItem(position);
			// The null entry is the up row: a label, no icon, and a hidden arrow.
			if (file == null) {
				wrapper.tv.setText("..Upper");
				wrapper.icon.setImageDrawable(null);
				wrapper.arrow.setVisibility(View.INVISIBLE);
			} else {
				wrapper.tv.setText(file.getName());
				// Files get no icon and no arrow; folders get the folder icon and a visible arrow
				// to show they open.
				if (file.isFile()) {
					wrapper.icon.setImageDrawable(null);
					wrapper.arrow.setVisibility(View.INVISIBLE);
				} else {
					wrapper.icon.setImageResource(R.drawable.icon_upload_folder);
					wrapper.arrow.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	};

	void invokePathChanged(String path) {
		// mCurrentPath must be set before onlyDirectoryFiles runs, because that method decides
		// whether to add the up row from it.
		mCurrentPath = path;
		
		File file = new File(path);
		// listFiles returns null when the path is not a readable folder; onlyDirectoryFiles turns
		// that into an empty list.
		File[] files = file.listFiles();

		FolderBrowserAdapter folderBrowserAdapter = new FolderBrowserAdapter(
				getContext(),
				onlyDirectoryFiles(files));
		
		mList.setAdapter(folderBrowserAdapter);
	}

	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		File file = (File) mList.getAdapter().getItem(position);
		if (file == null) {
			// upper
			File current = new File(mCurrentPath);
			invokePathChanged(current.getParent());
		} else if (file.isDirectory()) {
			invokePathChanged(file.getPath());
		} else {
			invokeOnFolderSelectedListener(file.getPath());
		}
	}
	
	/**
	 * Returns false for the up row, so a long press there is not consumed and nothing is reported.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        File file = (File) mList.getAdapter().getItem(position);
        if(file != null){
            invokeOnFolderSelectedListener(file.getPath());
            this.cancel();
        }
        return file != null;
    }


	/**
	 * Skips names that start with a dot, and keeps folders plus files whose lowercase name
	 * contains ".pdf" or ".xps". After the descending sort, each folder is inserted at index 0,
	 * which reverses folders into ascending order ahead of the files; the files stay descending.
	 * For example, sorted folders b, a become [a, b].
	 */
	File[] onlyDirectoryFiles(File[] files) {
		ArrayList<File> entries = new ArrayList<File>();
		
		// unreadable directories list as null
		if (files == null) {
			files = new File[0];
		}
		
		Arrays.sort(files, comp);
		
		for (File e : files) {
			if (e.getName().substring(0,1).equals(".")){
				continue;
			}	
			if(e.isDirectory()) {
				entries.add(0, e);
			} else if ( (e.getName().toLowerCase().indexOf(".pdf") != -1) ||
						(e.getName().toLowerCase().indexOf(".xps") != -1) ){
				entries.add(e);
			}
		}
		
		// Puts the up row first unless the list is at the start path.
		if (INIT_PATH.equals(mCurrentPath) == false) {
			entries.add(0, null);
		}
		
		return entries.toArray(new File[entries.size()]);
	}
	
	Comparator<Object> comp = new ReverseNameComparator();
	
	 public ArrayList<File> sort(ArrayList<File> lists) {
	  Collections.sort(lists, new FileNameComparator());
	  return lists;
	 }
	 
	 class FileNameComparator implements Comparator<File> {
	  public int compare(File f1, File f2) {
	   if (f1.isFile()) {
	    if (f2.isDirectory()) {
	     return 0;
	    }
	   }
	   if (!f1.isFile()) {
	    if (f2.isFile()) {
	     return 1;
	    }
	   }

	   String s1 = f1.getName();
	   String s2 = f2.getName();
	   s1 = s1.toLowerCase();
	   s2 = s2.toLowerCase();

	   return (s1.compareTo(s2)); // 순방향 정렬
	  }
	 }
	 
	 /**
	  * Orders by option, turning the sign of each difference into -1, 0 or 1. 'T' puts the newest
	  * first, 't' the oldest, 'l' the smallest, 'L' the largest. 'N' and 'n' give lowercase names
	  * in descending order; for example, "beta".compareTo("alpha") > 0, so alpha sorts after beta.
	  * Any other option returns 0.
	  */
	 class ReverseNameComparator implements Comparator<Object> {

	  public int compare( Object first, Object second ) {
	   long time1 = ((File) first).lastModified();
	   long time2 = ((File) second).lastModified();
	   long size1 = ((File) first).length();
	   long size2 = ((File) second).length();
	   String s1 = ((File) first).getName();
	   String s2 = ((File) second).getName(); // 이름비교
	   s1 = s1.toLowerCase();
	   s2 = s2.toLowerCase();

	   int result = 0;

	   switch(option) {
	   case 'T':
	    if((time1 - time2) > 0) {
	     result =  -1;
	     break;
	    } else if((time1 - time2) == 0) {
	     result =  0;
	     break;
	    } else {
	     result =  1;
	    }
	    break;
	   case 't':
	    if((time1 - time2) > 0) {
	     result =  1;
	     break;
	    } else if((time1 - time2) == 0) {
	     result = 0;
	     break;
	    } else {
	     result =  -1;
	    }
	    break;
	   case 'l':
	    if((size1 - size2) > 0) {
	     result =  1;
	     break;
	    } else if((size1 - size2) == 0) {
	     result =  0;
	     break;
	    } else {
	     result =  -1;
	    }
	    break;
	   case 'L':
	    if((size1 - size2) > 0) {
	     result =  -1;
	     break;
	    } else if((size1 - size2) == 0) {
	     result =  0;
	     break;
	    } else {
	     result =  1;
	    }
	    break;
	   case 'N':
	    result = s2.compareTo(s1);
	    break;
	   case 'n':
	    result = s2.compareTo(s1); // 내림차순 정렬
	    break;
	   }
	   return result;
	  }

	  @Override
	  public boolean equals(Object obj) {
	   return false;
	  }
	 
	 }

}
