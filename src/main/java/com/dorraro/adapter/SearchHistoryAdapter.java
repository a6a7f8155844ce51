/*
 * Shows a list of keyword strings as plain TextViews built in code, with no layout file. clearAll
 * empties the caller's list in place.
 */
package com.dorraro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Search keyword history; each item is a plain TextView holding the keyword, which
 * SearchActivity reads back with getText() when the item is tapped.
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private Context con;
	private List<String> list;

	public SearchHistoryAdapter(Context context, List<String> keywords) {
		con = context;
		list = keywords;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id because a keyword has no id of its own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			// The style is set only when a view is created; recycled views keep it.
			textView = new TextView(con);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(16);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setSingleLine(true);
			textView.setPadding(10, 8, 10, 8);
		} else {
			textView = (TextView) convertView;
		}
		// The text is set on every bind, so a recycled view shows the keyword for its new
		// position.
		textView.setText(list.get(position));
		return textView;
	}

	/**
	 * Empties the keyword list (the caller's own list); the caller notifies the change.
	 */
	public void clearAll() {
		list.clear();
	}
}
