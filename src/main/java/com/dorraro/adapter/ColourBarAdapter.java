/*
 * Binds a list of ColourBarEntity objects to list rows and reuses inflated rows through a holder
 * kept in each view's tag. The caller's list is held by reference, so later changes to it show up
 * after the adapter is notified.
 */
package com.dorraro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Zalveren.Tiao58.R;
import com.dorraro.entity.ColourBarEntity;

import java.util.ArrayList;

/**
 * Colour bars of the chat room, in list order: the entry's drawable and its title.
 */
public class ColourBarAdapter extends BaseAdapter {
	private Context con;
	private ArrayList<ColourBarEntity> list;

	public ColourBarAdapter(Context context, ArrayList<ColourBarEntity> colourBarList) {
		con = context;
		list = colourBarList;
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
		// The entity's own id is returned instead of its position in the list.
		return list.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Each row is inflated once; the holder stored in the tag saves the findViewById lookups
		// when a row is recycled.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(con).inflate(R.layout.colour_bar_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.colourbar_icon);
			holder.title = (TextView) convertView.findViewById(R.id.colourbar_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ColourBarEntity entity = list.get(position);
		// entity.resources is used as a drawable resource id.
		holder.icon.setImageResource(entity.resources);
		holder.title.setText(entity.title);
		return convertView;
	}

	private final class ViewHolder {
		public ImageView icon;
		public TextView title;
	}
}
