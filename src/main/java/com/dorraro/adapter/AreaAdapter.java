/*
 * Lists room classes by title. The row at the selected index is drawn with white text on a
 * highlighted background, and every other row with black text on the normal background.
 */
package com.dorraro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Zalveren.Tiao58.R;
import com.dorraro.entity.RoomClass;

import java.util.List;

public class AreaAdapter extends BaseAdapter {

	private List<RoomClass> list;

	private Context mContext;
	/**
	 * -1 matches no position, so no row is highlighted at first.
	 */
	private int selectItem = -1;

	public AreaAdapter(Context con, List<RoomClass> areaList) {
		this.mContext = con;
		this.list = areaList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Returns the row's cid, or -1 for a position outside the list; with three items, position
		// 3 yields -1.
		return (position < 0 || position >= getCount()) ? -1 : list.get(position).cid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		view = LayoutInflater.from(mContext).inflate(R.layout.area_item, null);
		RelativeLayout area_item_layout = (RelativeLayout) view
				.findViewById(R.id.area_item_layout);
		TextView tv = (TextView) view.findViewById(R.id.area_text);
		tv.setText(list.get(position).title);
		tv.setTextSize(20);
		
		if (position == selectItem) {
			tv.setTextColor(Color.WHITE);
			area_item_layout.setBackgroundResource(R.drawable.bg_area_select);
		} else {
			tv.setTextColor(Color.BLACK);
			area_item_layout.setBackgroundResource(R.drawable.bg_area_normal);
		}
		return view;
	}
	
	/**
	 * Only stores the index, so the highlight appears after the list next redraws, because no
	 * change is signalled here.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	
	public List<RoomClass> getList(){
		return list;
	}
}
