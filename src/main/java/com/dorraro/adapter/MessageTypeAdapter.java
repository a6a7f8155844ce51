/*
 * Shows one row per message type, with a fixed type title, the content and date of the message at
 * that position, and an unread count read from the database for the current user and that type.
 * The user id starts as Msg.uid and is replaced by the logged-in user's ID when the application
 * reports a login. Rows reuse recycled views through a tagged ViewHolder, and every bind queries
 * the database.
 */
package com.dorraro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Global.UserStatus;
import com.Zalveren.Tiao58.Msg;
import com.Zalveren.Tiao58.R;
import com.dorraro.db.PDataBase;
import com.dorraro.entity.PushMessage;
import com.dorraro.util.Utility;

import java.util.List;

public class MessageTypeAdapter extends BaseAdapter {
	private Activity con;
	private List<PushMessage> list;
	private ViewHolder holder = null;
	private PDataBase db=null;
	private long uid=Msg.uid;

	public MessageTypeAdapter(Activity activity, List<PushMessage> messages) {
		con = activity;
		list = messages;
		// Checked once, in the constructor; a later login does not change uid for this adapter.
		if (((UserStatus) con.getApplication()).GetLoginStatus()) {
			uid = Long.valueOf(((UserStatus) con.getApplication()).m_UserInfo
					.GetID());
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return (position < 0)||(position>=getCount()) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the message type, not the message id: a position holding a type-3 message
		// gives 3, and an out-of-range position gives -1.
		return (position < 0)||(position>=getCount()) ? -1 : list.get(position).getMessageType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(con).inflate(
					R.layout.message_type_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.msg_type_icon);
			holder.typeTitle = (TextView) convertView
					.findViewById(R.id.msg_type_title);
			holder.msgContent = (TextView) convertView
					.findViewById(R.id.msg_content);
			holder.msgDate = (TextView) convertView.findViewById(R.id.msg_date);
			holder.msgUnreadCount = (TextView) convertView
					.findViewById(R.id.msg_unread_count);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setTypeTitle(position);

		holder.msgContent.setText(list.get(position).getContent());
		holder.msgDate.setText(Utility.formatDate(list.get(position).getTimeStamp()));
		int noReadCount=getUnReadCount(uid, list.get(position).getMessageType());
		holder.msgUnreadCount.setText(String.valueOf(noReadCount));


		return convertView;
	}

	private void setTypeTitle(int position) {
		int type = list.get(position).getMessageType();
		// Types 1, 2 and 3 each have a fixed title string; only type 1 also sets the default icon.
		if (type == 1) {
			holder.icon.setImageResource(R.drawable.ic_message_default);
			holder.typeTitle.setText("活动消息");
		} else if (type == 2) {
			holder.typeTitle.setText("系统消息");
		} else if (type == 3) {
			holder.typeTitle.setText("广告消息");
		}
	}
	
	/**
	 * Gets the shared database instance, opens it, reads the count inside a transaction and closes
	 * it again, so each bound row pays a full open and close.
	 */
	private int getUnReadCount(long uid, int types)
	{
		int count=0;
		db=PDataBase.getInstance(con);
		db.open();
		db.beginTransaction();
		count=db.getNotReadMessageCountByType(uid, types);
		db.endTransaction();
		db.close();
		return count;
	}

	private final class ViewHolder {
		public ImageView icon;
		public TextView typeTitle;
		public TextView msgContent;
		public TextView msgDate;
		public TextView msgUnreadCount;
	}
}
