/*
 * Lets a user search rooms by keyword, shows the results in a grid and keeps a per-user keyword
 * history in PDataBase. onCreate registers with UserStatus and then fills the views, loads the
 * history grid and attaches the listeners, in that order. The search button checks the keyword and
 * runs an AsyncSearchTask; a RoomsList result is shown, and both the keyword and the returned
 * rooms are stored for a user with a non-empty ID. Tapping a result puts that Room into
 * UserStatus.intentRoom and opens ChatRoom4, and tapping a history entry copies its text into the
 * editor. Each database method opens the handle, wraps its work in a transaction and closes it.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Global.UserStatus;
import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;
import com.dorraro.adapter.RoomListAdapter;
import com.dorraro.adapter.SearchHistoryAdapter;
import com.dorraro.db.PDataBase;
import com.dorraro.entity.Room;
import com.dorraro.entity.RoomsList;
import com.dorraro.net.AsyncSearchTask;

import java.util.HashMap;
import java.util.List;

public class SearchActivity extends Activity {
	private InputMethodManager imm;
	private EditText search_editor;// 关键字编辑框
	private ImageView search_view;// 搜索按钮
	private LinearLayout history_layout;//历史记录布局

	private GridView search_result_gridView;// 搜索结果
	private RoomListAdapter roomsAdapter;
	private GridView search_history_view;// 历史记录
	private SearchHistoryAdapter historyAdapter;

	private TextView headText;// 标题
	private Button leftButton;
	private Button rightButton;

	private ImageView history_clear;// 清除历史记录

	private PDataBase db = null;

	/**
	 * The order of the three calls matters because setView and setListener use the fields that
	 * getView fills. The register call here is paired with unregister in onDestroy.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search);
		UserStatus.register(this);
		
		getView();
		setView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		UserStatus.unregister(this);
		
	}
	
	private void getView() {
		imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		history_layout=(LinearLayout) findViewById(R.id.search_history_layout);
		search_result_gridView = (GridView) findViewById(R.id.search_result_view);
		search_history_view = (GridView) findViewById(R.id.search_history_view);
		headText = (TextView) findViewById(R.id.search_header_text);
		leftButton = (Button) findViewById(R.id.search_header_leftbutton);
		rightButton = (Button) findViewById(R.id.search_header_rightbutton);
		history_clear = (ImageView) findViewById(R.id.search_history_clear);
		search_view = (ImageView) findViewById(R.id.search_view);
		search_editor = (EditText) findViewById(R.id.search_edit);
	}

	private void setView() {
		List<String> history_list;
		// History loads only when the user ID string is non-empty; the ID is parsed with
		// Long.valueOf before the lookup.
		String id = ((UserStatus) getApplication()).m_UserInfo.GetID();
		if (!TextUtils.isEmpty(id)) {
			history_list = getHistoryFromDB(Long.valueOf(id));
			// A null list shows the empty-history toast and leaves historyAdapter unset, so the
			// history grid stays without an adapter.
			if (null == history_list) {
				Toast.makeText(this,getString(R.string.search_history_empty),Toast.LENGTH_SHORT).show();
			} else {
				historyAdapter = new SearchHistoryAdapter(this, history_list);
				search_history_view.setAdapter(historyAdapter);
			}
		}
	}

	/**
	 * 获取搜索关键字历史
	 * 
	 * @param uid用户ID
	 * @return
	 */
	private List<String> getHistoryFromDB(long uid) {
		// Asks for at most 10 keywords for the user; db is created lazily here and reused by the
		// save and clear methods.
		List<String> list = null;

		if (null == db) {
			db = PDataBase.getInstance(this);
		}

		db.open();
		db.beginTransaction();
		list = db.getKeyWordList(Long.valueOf(uid), 10);
		db.endTransaction();
		db.close();

		return list;
	}

	private void setListener() {
		search_editor.addTextChangedListener(new TextWatcher() {// 编辑监听器

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {

						// 检查编辑框输入内容
						if (s.length() > 0) {
							search_view.setVisibility(View.VISIBLE);
						} else {
							search_view.setVisibility(View.GONE);
							history_layout.setVisibility(View.VISIBLE);
						}
					}
				});

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The right button opens MainTab with the History extra set to true, but only for
				// a logged-in user; otherwise it just shows a toast.
				if (!((UserStatus) getApplicationContext()).GetLoginStatus()) {
					Toast.makeText(SearchActivity.this,getString(R.string.nologin), Toast.LENGTH_SHORT).show();
				} else{
					Intent intent=new Intent();
					intent.putExtra("History", true);
					intent.setClass(SearchActivity.this, MainTab.class);
					SearchActivity.this.startActivity(intent);
				}
			}
		});

		search_history_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped history view is cast to TextView and its text is copied into the
				// editor, then the cursor moves to the end so typing continues after it.
				search_editor.setText(((TextView)view).getText());
				Selection.setSelection(search_editor.getText(), search_editor
						.getText().length());
			}
		});

		search_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// This is wrapped in try because getCurrentFocus() can return null when no
					// view has focus; a failure is only printed and the search still goes ahead.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(SearchActivity.this
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The keyword is trimmed both for this check and for the "key" parameter sent to
				// the task, so leading and trailing spaces never count toward the length rules.
				if (checkSearchCondition(search_editor.getText().toString()
						.trim())) {
					history_layout.setVisibility(View.GONE);
					Toast.makeText(SearchActivity.this, "开始搜索",Toast.LENGTH_SHORT).show();
					// Disabling the button stops a second search from starting while one is in
					// flight; onPostExecute turns it back on.
					search_view.setEnabled(false);
					HashMap<String, Object> params = new HashMap<String, Object>();// 参数
					params.put("key", search_editor.getText().toString()
							.trim());// 关键字
					// The task searches off the UI thread, and its result is shown when it ends.
					// A null result means a network failure, a String is a message to show, and
					// anything else is cast to RoomsList. The button is disabled meanwhile and
					// re-enabled in finally.
					new AsyncSearchTask(
							SearchActivity.this) {
						@Override
						protected void onPostExecute(Object searchResult) {
							super.onPostExecute(searchResult);
							try {
								if (searchResult == null) {
									Toast.makeText(SearchActivity.this,"网络异常", Toast.LENGTH_SHORT).show();
								} else if (searchResult instanceof String) {
									Toast.makeText(SearchActivity.this,(String) searchResult, Toast.LENGTH_SHORT).show();
								} else {// 搜索成功
									search_result_gridView.setVisibility(View.VISIBLE);
									setSearchResult((RoomsList) searchResult);
								}
							} finally {
								search_view.setEnabled(true);
							}
						}
					}.execute(new HashMap[] { params });
				}
			}
		});

		history_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = ((UserStatus) getApplication()).m_UserInfo.GetID();
				if (!TextUtils.isEmpty(id)) {
					clearHistory(Long.valueOf(id));
				}
			}
		});
		
		search_result_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent searchToRoom = new Intent();
				// The room at the tapped position is read from the current adapter's list and
				// handed to ChatRoom4 through the static UserStatus.intentRoom, not through the
				// intent.
				UserStatus.intentRoom=((RoomListAdapter)search_result_gridView.getAdapter()).getList().get(position);
				searchToRoom.setClass(SearchActivity.this, ChatRoom4.class);
				SearchActivity.this.startActivity(searchToRoom);
			}
		});
	}

	/**
	 * 显示搜索结果
	 * 
	 * @param result
	 */
	@SuppressWarnings("unchecked")
	private void setSearchResult(RoomsList result) {
		// A null room list does nothing, and an empty list shows a no-match toast. Only a
		// non-empty list replaces the grid's adapter, and it is saved only when the user ID is
		// non-empty.
		if (null != result.getM_roomsList()
				&& !result.getM_roomsList().isEmpty()) {
			List<Room> resultList = result.getM_roomsList();
			roomsAdapter = new RoomListAdapter(this, resultList);
			search_result_gridView.setAdapter(roomsAdapter);

			// 保存搜索关键字和搜索结果****************************************
			String id = ((UserStatus) getApplication()).m_UserInfo.GetID();
			if (!TextUtils.isEmpty(id)) {
				saveSearchKeyWords(Long.valueOf(id));
				saveRooms(resultList);
			}
		} else if (null != result.getM_roomsList()
				&& result.getM_roomsList().isEmpty()) {
			Toast.makeText(SearchActivity.this, "暂无匹配结果", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 保存搜索关键字
	 * 
	 * @param uid
	 *            用户ID
	 */
	private void saveSearchKeyWords(long uid) {

		if (null == db) {
			db = PDataBase.getInstance(this);
		}
		db.open();
		db.beginTransaction();

		// The keyword is read from the editor again when the result arrives, and it is inserted
		// only when getKeyWord reports it absent for this user, so repeated searches for the same
		// text keep one history entry.
		boolean isExist = db.getKeyWord(Long.valueOf(uid), search_editor
				.getText().toString().trim());

		if (!isExist) {
			db.insertKeyWord(uid, search_editor.getText().toString().trim());
		}

		db.endTransaction();
		db.close();
	}

	private void saveRooms(List<Room> resultList) {
		// Unlike the other database methods, this one always fetches the instance again rather
		// than reusing an existing db.
		db = PDataBase.getInstance(this);
		db.open();
		db.beginTransaction();

		if (!resultList.isEmpty()) {
			// Every returned room is written with its full connection and display fields inside
			// the one transaction opened above.
			for (Room room : resultList) {
				db
						.insertRoom(room.rid, room.title, room.iconUrl,
								room.memberCount, room.maxNumber, room.cid,
								room.ip, room.port);
			}
		}

		db.endTransaction();
		db.close();
	}

	/**
	 * 清除关键字历史
	 * 
	 * @param id用户ID
	 */
	private void clearHistory(long id) {
		if (null == db) {
			db = PDataBase.getInstance(this);
		}
		db.open();
		db.beginTransaction();

		int result = -1;
		result = db.deleteSearchKeyWord(id);

		db.endTransaction();
		db.close();

		// The toast appears only when deleteSearchKeyWord reports more than zero rows, but the
		// history grid is cleared either way.
		if (result > 0) {
			Toast.makeText(this, "历史记录已删除", Toast.LENGTH_SHORT).show();
		}
		historyAdapter.clearAll();
		historyAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 检查搜索条件
	 * 
	 * @return
	 */
	private boolean checkSearchCondition(String keyword) {
		boolean flag = true;
		
		// Byte length equals character length only when every character encodes to a single byte
		// in the default charset, as ASCII digits do. Such a keyword is checked as a room ID and
		// needs at least 4 characters: "1000" passes and "100" fails. Any multi-byte character,
		// such as a Chinese name, makes it a name search needing at least 3 characters, so a
		// 2-character name fails.
		if (keyword.getBytes().length == keyword.length()) {
			if (keyword.length() < 4) {
				Toast.makeText(this,getString(R.string.search_roomID_require),Toast.LENGTH_SHORT).show();
				flag = false;
			}
		} else {
			if (keyword.length() < 3) {
				Toast.makeText(this,getString(R.string.search_roomName_require),Toast.LENGTH_SHORT).show();
				flag = false;
			}
		}
		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Paired with the same agents' onResume calls below.
		GFAgent.onPause(this); // 页面统计        
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		GFAgent.onResume(this); // 页面统计      
		MobclickAgent.onResume(this);
	}
}
