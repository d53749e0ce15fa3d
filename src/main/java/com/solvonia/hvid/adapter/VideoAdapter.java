package com.solvonia.hvid.adapter;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonia.hvid.R;
import com.solvonia.hvid.activities.MainActivity;
import com.solvonia.hvid.common.image.MemoryCache;
import com.solvonia.hvid.common.model.MyListItem;

import java.util.LinkedList;

/**
 * Cells of the video grid: the thumbnail and the name of each saved file.
 */
public class VideoAdapter extends BaseAdapter {
	/**
	 * Shared by every adapter, so a reloaded grid finds the thumbnails already made.
	 */
	static MemoryCache memoryCache = new MemoryCache();
	MainActivity mActivity;
	LinkedList<MyListItem> videoList;
	int mSelect;

	public VideoAdapter(MainActivity activity, LinkedList<MyListItem> list, int select) {
		mActivity = activity;
		videoList = list;
		mSelect = select;
	}

	public int getCount() {
		return videoList.size();
	}

	public MyListItem getItem(int position) {
		return videoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class Wrapper {
		ImageView thumb;
		TextView name;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Wrapper wrapper;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.video_item, null);
			wrapper = new Wrapper();
			wrapper.thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
			wrapper.name = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(wrapper);
		} else {
			wrapper = (Wrapper) convertView.getTag();
		}

		MyListItem item = getItem(position);
		// A thumbnail is decoded once per path; a file that gives none shows the placeholder.
		Bitmap bmp = memoryCache.get(item.getPath());
		if (bmp == null) {
			bmp = ThumbnailUtils.createVideoThumbnail(item.getPath(), Video.Thumbnails.MICRO_KIND);
			if (bmp != null) memoryCache.put(item.getPath(), bmp);
		}
		if (bmp == null) wrapper.thumb.setImageResource(R.drawable.no_thumb);
		else wrapper.thumb.setImageBitmap(bmp);
		wrapper.name.setText(item.getName());
		return convertView;
	}
}
