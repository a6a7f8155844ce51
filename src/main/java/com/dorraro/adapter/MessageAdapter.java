/*
 * Binds PushMessage objects to rows built from message_item, reusing rows through a holder kept in
 * each view's tag. A null list is treated as empty, and out-of-range lookups return null or -1
 * instead of throwing.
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
import com.dorraro.entity.PushMessage;
import com.dorraro.util.Utility;

import java.util.List;

/**
 * Push messages of one type, one row each: icon, title, content and date.
 */
public class MessageAdapter extends BaseAdapter {
	private Context con;
	private List<PushMessage> list;

	public MessageAdapter(Context context, List<PushMessage> messages) {
		con = context;
		list = messages;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the list return null here and -1 from getItemId, rather than throwing.
		return (position < 0) || (position >= getCount()) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (position < 0) || (position >= getCount()) ? -1 : list.get(position).getMid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(con).inflate(R.layout.message_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.message_icon);
			holder.title = (TextView) convertView.findViewById(R.id.message_title);
			holder.content = (TextView) convertView.findViewById(R.id.message_content);
			holder.date = (TextView) convertView.findViewById(R.id.message_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PushMessage message = list.get(position);
		// Every row gets the same default icon; nothing in the message changes it.
		holder.icon.setImageResource(R.drawable.ic_message_default);
		holder.title.setText(message.getTitle());
		holder.content.setText(message.getContent());
		// The date is set on every bind, so a recycled row never keeps the date of its previous
		// message; formatDate is only called with a non-null timestamp.
		holder.date.setText(message.getTimeStamp() == null ? "" : Utility.formatDate(message.getTimeStamp()));
		return convertView;
	}

	private final class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView content;
		public TextView date;
	}
}
