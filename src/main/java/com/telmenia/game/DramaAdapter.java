/*
 * Binds a list of DramaInfo entries to rows inflated from item_drama, showing each entry's cover
 * image, title, type and description. Callers change the list through add, addItem and clearItems,
 * and getView reads it by position.
 */
package com.telmenia.game;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ads.DramaInfo;
import app.analytics.ImageLoader;

import com.telmenia.core.MyRoundImageView;
import com.qianshao.sfxk.R;

import java.util.List;

public class DramaAdapter extends BaseAdapter {
	private List<DramaInfo> items;
	private Activity activity;
	
	/**
	 * The list is kept by reference, so direct edits the caller makes to it appear only after
	 * update or another notify call.
	 */
	public DramaAdapter(List<DramaInfo> items, Activity activity) {
		this.items = items;
		this.activity = activity;
	}
	
	/**
	 * Appends without notifying. After a batch of add calls, call update once so the view
	 * refreshes a single time.
	 */
	public void add(DramaInfo item) {
		addItem(item, false);
	}
	
	public void addItem(DramaInfo item, boolean update) {
		items.add(item);
		
		if(update) {
			notifyDataSetChanged();
		}
	}
	
	public void clearItems() {
		items.clear();
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when items are cleared and added again.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as it is. Every field below is set again so that no text or
		// image from an earlier entry remains.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			view = inflater.inflate(R.layout.item_drama, parent, false);
		}

		DramaInfo info = (DramaInfo) getItem(position);
		
		MyRoundImageView image = (MyRoundImageView) view.findViewById(R.id.dpgrid_item_img);
		String imgUrl = info.coverImage;
		
		ImageLoader.displayImage(activity, image, imgUrl);
		TextView tvTitle = (TextView) view.findViewById(R.id.dpgrid_item_title);
		TextView tvCategory = (TextView) view.findViewById(R.id.dpgrid_item_category);		
		TextView tvDesc = (TextView) view.findViewById(R.id.dpgrid_item_desc);

		tvTitle.setText(info.title);
		tvCategory.setText(info.type);
		tvDesc.setText(info.desc);

		return view;
	}

	public void update() {
		notifyDataSetChanged();
	}
	
}
