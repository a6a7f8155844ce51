/*
 * Binds rooms to grid cells showing a cached icon, the room id, the title and the member count
 * against capacity. Icons are looked up as files named after the icon URL's MD5 and fall back to a
 * default drawable. The number of rooms in a last, partly filled row of ROOM_ROW_SIZE cells is
 * fixed when the adapter is built and decides which cells hide their divider.
 */
package com.dorraro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Zalveren.Tiao58.R;
import com.dorraro.entity.Room;
import com.dorraro.exception.ImagePathException;
import com.dorraro.util.ImageUtil;
import com.dorraro.util.Utility;

import java.io.File;
import java.util.List;

public class RoomListAdapter extends BaseAdapter {
	private Context con;
	private List<Room> list;
	private ViewHolder holder = null;
	/**
	 * Rooms in the last row when the count is not a multiple of ROOM_ROW_SIZE, e.g. 7 rooms give
	 * 1; computed only in the constructor.
	 */
	private int remainder;
	public static final int ROOM_ROW_SIZE = 3;
	
	public RoomListAdapter(Context context, List<Room> rooms) {
		con=context;
		list=rooms;
		remainder=list.size() % ROOM_ROW_SIZE;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(con).inflate(R.layout.roomgrid_item,
					null);
			holder.icon = (ImageView) convertView.findViewById(R.id.roomGridItemImage);
			holder.id = (TextView) convertView.findViewById(R.id.roomGridItemID);
			holder.name = (TextView) convertView.findViewById(R.id.roomGridItemName);
			holder.numberInfo=(TextView) convertView.findViewById(R.id.roomGridItemNumber);
			holder.view_divider=convertView.findViewById(R.id.roomGridItem_spacing);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setItemView(position);
		return convertView;
	}

	private void setItemView(int position) {
		// a recycled row first drops the icon of the room it showed before
		holder.icon.setImageResource(R.drawable.ic_room_default);
		try {
			String Rom_Path=con.getFilesDir().getAbsolutePath();
			// The icon directory comes from ImageUtil.initImagePath, given a fixed path and one
			// under the app's private files directory, and is resolved again on every bind.
			String path_icon=ImageUtil.initImagePath("/Tiao58/icon/", Rom_Path+"/icon/");
			
			// Icons are cached under the MD5 of their URL; if no file exists or it cannot be
			// decoded, the view keeps the default icon.
			String imageName=Utility.md5(list.get(position).getIconUrl());
			File fileIcon=new File(path_icon + imageName);
			if (fileIcon.exists()) {
				Bitmap bm=ImageUtil.getBitmap(path_icon + imageName);
				if (bm!=null) {
					holder.icon.setImageBitmap(bm);
				}
			}
		} catch (ImagePathException e) {
			// no usable icon directory: keep the default icon
		} catch (Exception e) {
			// Any other failure is only logged; the row's text is still filled in below.
			e.printStackTrace();
		}

		holder.id.setText(String.valueOf(list.get(position).getRid()));
		holder.name.setText(String.valueOf(list.get(position).getTitle()));
		// Shown as members over maximum, e.g. 12 members of 50 gives "12/50".
		holder.numberInfo.setText(String.valueOf(list.get(position).getMemberCount()+"/"+list.get(position).getMaxNumber()));
		
	    // hide the divider for items in an incomplete last row
		if (remainder>0 && position>(list.size()-remainder-1) && position<list.size()) {
			holder.view_divider.setVisibility(View.GONE);
		}else {
			holder.view_divider.setVisibility(View.VISIBLE);
		}
	}
	
	public List<Room> getList()
	{
		return list;
	}
	
	/**
	 * The list is emptied in place and no change notification is sent, so the caller has to call
	 * notifyDataSetChanged itself.
	 */
	public void clearAll() {
		list.clear();
	}
	
	private static class ViewHolder {
		ImageView icon;
		TextView id;
		TextView name;
		TextView numberInfo;
		View view_divider;
	}
}
