/*
 * Lists the latest push message of each group for the current user and opens MessageContent for a
 * tapped group. setView takes the user ID when logged in and queries through getArrayList, which
 * opens, queries and closes PDataBase on each call. onResume repeats the query so the list is
 * refreshed whenever the screen returns. The tapped row's adapter item ID travels to
 * MessageContent inside a Bundle stored under FLAG__MESSAGE_TYPE with the key FLAG__TYPE.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Global.UserStatus;
import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;
import com.dorraro.adapter.MessageTypeAdapter;
import com.dorraro.db.PDataBase;
import com.dorraro.entity.PushMessage;
import com.dorraro.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class Msg extends Activity {

	public static final String FLAG__MESSAGE_TYPE = "message_type";
	public static final String FLAG__TYPE = "type";

	// 头部标题
	private TextView headText;

	// listview
	private ListView msgTypeListView;

	private List<PushMessage> msgList;
	
	/**
	 * Static, so it keeps the last logged-in ID across instances; before any login the query runs
	 * with -1.
	 */
	public static long uid = -1L;

	private MessageTypeAdapter typeAdapter = null;

	private PDataBase db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);

		UserStatus.register(this);

		if (!((UserStatus) getApplication()).GetLoginStatus()) {
			Utility.LoginDialog(this, this.getString(R.string.nologin));
		}

		getView();
		setView();
		setListener();

	}

	private void getView() {
		headText = (TextView) findViewById(R.id.messageHeader);
		msgTypeListView = (ListView) findViewById(R.id.msg_type_list);
	}

	private void setView() {
		if (((UserStatus) getApplication()).GetLoginStatus()) {
			uid = Long.valueOf(((UserStatus) getApplication()).m_UserInfo.GetID());
		}
		msgList = getArrayList(uid);
		// An empty result leaves the list without an adapter here, but onResume, which runs after
		// onCreate, sets one regardless.
		if (msgList == null || msgList.isEmpty()) {
			Toast.makeText(this, this.getString(R.string.pushMsg_empty), 3000).show();
		} else {
			typeAdapter = new MessageTypeAdapter(this, msgList);
			msgTypeListView.setAdapter(typeAdapter);
		}

	}

	private void setListener() {
		msgTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Bundle b = new Bundle();
				b.putLong(FLAG__TYPE, ((MessageTypeAdapter) msgTypeListView.getAdapter())
						.getItemId(arg2));
				Intent intent = new Intent();
				intent.setClass(Msg.this, MessageContent.class);
				intent.putExtra(FLAG__MESSAGE_TYPE, b);
				startActivity(intent);
			}
		});
	}
	/**
	 * 返回消息列表
	 * 
	 * @param uid
	 *            当前用户ＩＤ
	 * */
	private List<PushMessage> getArrayList(long uid) {
		List<PushMessage> result = new ArrayList<PushMessage>();
		// Opens the shared instance, wraps the query in a transaction and closes it again, so no
		// connection stays open between calls.
		db = PDataBase.getInstance(this);
		db.open();
		db.beginTransaction();
		result=db.getLastMessageAndGroupByUID(uid);
		db.endTransaction();
		db.close();
		return result;
	}

	/**
	 * Reports every key as unhandled without calling the superclass, so this activity does no key
	 * handling of its own.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserStatus.unregister(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Null only if views were never looked up; normally every resume re-queries the database
		// and replaces the adapter.
		if (msgTypeListView != null) {
			msgList = getArrayList(uid);
			typeAdapter = new MessageTypeAdapter(this, msgList);
			msgTypeListView.setAdapter(typeAdapter);
		}
		GFAgent.onResume(this);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		GFAgent.onPause(this);
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}
	
	/**
	 * 测试
	 * */
	private void initData(){
		db = PDataBase.getInstance(this);
		db.open();
		db.beginTransaction();
		for(int i=1;i<6;i++){
		db.insertMessage(Long.valueOf(((UserStatus) getApplication()).m_UserInfo.GetID()), i, "消息"+i, "内容"+i, System.currentTimeMillis(),0);
		}
		db.endTransaction();
		db.close();
	}
}
