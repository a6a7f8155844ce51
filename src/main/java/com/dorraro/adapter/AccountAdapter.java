/*
 * Shows stored login accounts as list rows and marks the one whose id matches the application's
 * current user with a selected circle. An editing flag switches each row between a delete button
 * and an arrow, and setFlag changes that flag and redraws the list. Pressing delete removes the
 * account's login and attribute records from the database and drops the row from the shared list.
 * Once the list is empty, it resets the current attribute, marks the user logged out and starts
 * MainTab.
 */
package com.dorraro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Global.UserStatus;
import com.Zalveren.Tiao58.MainTab;
import com.Zalveren.Tiao58.R;
import com.dorraro.db.PDataBase;
import com.dorraro.entity.Attribute;
import com.dorraro.entity.User;

import java.util.List;

public class AccountAdapter extends BaseAdapter {

	private List<User> list;
	
	private Context mContext;
	
	/**
	 * Reassigned on every getView call, so it holds the views of the most recently built row, and
	 * the click listener reads the delete button id from it.
	 */
	private ViewHolder holder = null;
	
	//flag
	private boolean isEditor = false;
	
	private PDataBase db = null;
	
	public AccountAdapter(Context con, List<User> usersList,boolean flag) {
		this.mContext = con;
		this.list = usersList;
		this.isEditor = flag;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
			try {
				holder = new ViewHolder();
				// A new row is inflated on each call and convertView is not reused, so no row
				// carries over another account's state.
				view = LayoutInflater.from(mContext).inflate(R.layout.account_manage_item, null);
				holder.circle = (ImageView) view.findViewById(R.id.accountItem_circle);
				holder.account_name = (TextView) view.findViewById(R.id.accountItem_accountName);
				holder.delete = (Button) view.findViewById(R.id.accountItem_delete);
				holder.arrow = (ImageView) view.findViewById(R.id.accountItem_arrow);

				holder.account_name.setText(list.get(position).login_name);
				// The current user's id is a string, so the row's numeric id is converted to a
				// string before comparing.
				if(((UserStatus)mContext.getApplicationContext()).m_UserInfo.GetID().equals(String.valueOf(list.get(position).id))){
					holder.circle.setImageResource(R.drawable.btn_circle_selected);
				} else {
					holder.circle.setImageResource(R.drawable.btn_circle_normal);
				}
				if(isEditor){
					holder.delete.setVisibility(View.VISIBLE);
					holder.arrow.setVisibility(View.GONE);
				} else {
					holder.arrow.setVisibility(View.VISIBLE);
					holder.delete.setVisibility(View.GONE);
				}

				// The listener captures this row's position, which is used to index the list when
				// the button is clicked.
				holder.delete.setOnClickListener(new ItemListener(position));
				
		} catch (Exception e) {
				e.printStackTrace();
		}
			
		return view;
	}
	
	private void removeAccount(long uid){
		db = PDataBase.getInstance(mContext);
		db.open();
		db.deleteLoginByUID(uid);
		db.close();
	}
	
	private void removeAttribute(long uid){
		db = PDataBase.getInstance(mContext);
		db.open();
		db.deleteSetAttributeByUID(uid);
		db.close();
	}
	
	public void setFlag(boolean b){
		this.isEditor = b;
		this.notifyDataSetChanged();
	}
	
	public List<User> getList(){
		return list;
	}
	
	private final class ViewHolder{
		public ImageView circle;
		public TextView account_name;
		public Button delete;
		public ImageView arrow;
	}
	
	/**
	 * 区分点击事件
	 */
	class ItemListener implements View.OnClickListener {

		private int position;		

		ItemListener(int pos) {
			position = pos;
		}
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			// Every row inflates the same layout, so each row's delete button has this same id.
			if (vid == holder.delete.getId()) {
				if (UserStatus.DeBUG) {
				}

				// The database records are deleted before the row leaves the list, because both
				// calls read the id stored at this position.
				removeAccount(list.get(position).id);
				removeAttribute(list.get(position).id);
				// 从UI界面界面中移除相应账号
				list.remove(position);
				AccountAdapter.this.notifyDataSetChanged();
				//账号列表为空时会启动MainTab
				checkAccountEmpty();
			}
			
		}
		
	}
	
	/**
	 * 账号列表为空时会启动MainTab
	 */
	private void checkAccountEmpty(){
		if(list.isEmpty()){
			UserStatus.setAttribute = new Attribute();
			((UserStatus)mContext.getApplicationContext()).SetLoginStatus(false);
			Intent intent = new Intent();
			intent.setClass(mContext, MainTab.class);
			mContext.startActivity(intent);
		}
	}
}
