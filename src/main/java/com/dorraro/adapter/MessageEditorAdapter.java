/*
 * Lists push messages as rows with a checkbox and keeps each row's check state in a list of
 * MSGStatus records parallel to the messages, one per position. getView fills a record's message
 * id when its row is shown and wires the checkbox to that record, so getSelectList can later
 * collect the ids of every checked message. The status list is sized once, at construction, from
 * the messages given then.
 */
package com.dorraro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.Zalveren.Tiao58.R;
import com.dorraro.entity.PushMessage;
import com.dorraro.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class MessageEditorAdapter extends BaseAdapter {
	private Context con;
	private List<PushMessage> list;
	/**
	 * Reassigned on every getView call; it only holds the views of the row being built at that
	 * moment.
	 */
	private ViewHolder holder=null;
	private List<MSGStatus> msg_status;

	public MessageEditorAdapter(Context context, List<PushMessage> messages) {
		con=context;
		list=messages;
		// One record per message, each unchecked and with id -1 until its row is shown.
		msg_status = new ArrayList<MSGStatus>(messages.size());
		for (int ii=0; ii<messages.size(); ii++) {
			msg_status.add(new MSGStatus());
		}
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
		// A fresh row is inflated on every call and any offered convertView is dropped, so no
		// holder is ever tagged onto a view.
		holder = new ViewHolder();
		convertView = LayoutInflater.from(con)
				.inflate(R.layout.message_editor_item, null);
		holder.checkbox=(CheckBox) convertView.findViewById(R.id.msg_editor_checkbox);
		holder.icon=(ImageView) convertView.findViewById(R.id.msg_editor_icon);
		holder.title=(TextView) convertView.findViewById(R.id.msg_editor_title);
		holder.content=(TextView) convertView.findViewById(R.id.msg_editor_content);
		holder.date=(TextView) convertView.findViewById(R.id.msg_editor_date);
		
		msg_status.get(position).position=position;
		msg_status.get(position).messageid=list.get(position).getMid();
		// The saved state is applied before the new listener is attached, so restoring it does not
		// call back into the adapter.
		holder.checkbox.setChecked(msg_status.get(position).isDelete);
		
		holder.icon.setImageResource(R.drawable.ic_message_default);
		holder.title.setText(list.get(position).getTitle());
		holder.content.setText(list.get(position).getContent());
		holder.date.setText(Utility.formatDate(list.get(position).getTimeStamp()));
		holder.checkbox.setOnCheckedChangeListener(new ItemCheckedChangeListener(position));
		return convertView;
	}

	public void removeAll() {
		this.list.clear();
        this.notifyDataSetChanged();
	}

	public List getStatusList() {
		return msg_status;
	}

	/**
	 * A record can only become checked through a shown row, and that row set its message id first.
	 * E.g. rows 0 and 2 checked give the ids of messages 0 and 2, in position order.
	 */
	public List<Long> getSelectList() {
		List<Long> m = new ArrayList<Long>();
		for (MSGStatus ms: msg_status) {
			if (ms.isDelete) {
				m.add(ms.messageid);
			}
		}
		return m;
	}

	private final class ViewHolder {
		public CheckBox checkbox;
		public ImageView icon;
		public TextView title;
		public TextView content;
		public TextView date;
	}
	
	private final class MSGStatus {
		public int position=-1;
		public long messageid=-1L;
		public boolean isDelete=false;
	}
	
	/**
	 * Bound to one position when created; each toggle writes the new state into that position's
	 * record.
	 */
	class ItemCheckedChangeListener implements OnCheckedChangeListener {

		private int position;
		public ItemCheckedChangeListener(int position) {
			this.position = position;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked==true){
				msg_status.get(position).isDelete = true;
				buttonView.setChecked(true);
			}else {
				msg_status.get(position).isDelete = false;
				buttonView.setChecked(false);
			}
		}
	}
}
