package com.Zalveren.Tiao58;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import com.Global.UserInfo;
import com.Global.UserStatus;
import com.Socket.RoomSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class ChatRoom4 extends Activity {

	public class Face {
		public String m_sName = null;
		public String m_sHotKey = null;
		public String m_sPath = null;
		public int m_nType;
	}

	interface OnWhichList {
		static final int USERS = 902;// 用户列表
		static final int MANAGE = 901;// 管理员列表
		static final int MICS = 904;// 麦上用户列表
		static final int SEARCH = 906;// 搜索列表
	}


	private List<Map<String, Object>> userList = null;

	private List<Map<String, Object>> manageUserList = null;

	private List<Map<String, Object>> micColumnUserList;

	private List<Map<String, Object>> searchUserList = null;

	private List<Map<String, Object>> mUserList = null;

	private ListView userListView;

	private ArrayAdapter<String> choiceUserAdapter;

	private Spinner choiceUserSpinner;

	private int isWhichList;

	private RadioButton manageButton;

	private RadioButton userButton;

	private RadioButton micButton;

	private SlidingDrawer userListSliding;

	private CheckBox isPrivateChechBox;

	private RelativeLayout personLayout;

	private RelativeLayout faceLayout;

	private RelativeLayout giftNumLayout;

	private RelativeLayout inputLayout;

	private RelativeLayout roomChioceLayout;

	private EditText searchUserInput;

	private String[] anchorIDList = new String[3];

	private Map<String, String> choiceUserMap = null;

	private UserListViewAdapter m_lv_adapter = null;

	private boolean isSearched = false;

	private boolean isUserListInited = false;

	private Object listLock = new Object();

	RoomSocket m_Socket = null;

	static class SortListTask extends TimerTask {
		Handler m_WorkHandler = null;

		public SortListTask(Handler WorkHandler) {
			m_WorkHandler = WorkHandler;
		}

		@Override
		public void run() {
			// run executes on the timer thread, so the work is only posted as a message and runs
			// on the handler's thread.
			m_WorkHandler.sendMessage(m_WorkHandler
					.obtainMessage(1164));
		}
	}

	static class CheckConnectionTask extends TimerTask {
		Handler m_WorkHandler = null;

		public CheckConnectionTask(Handler WorkHandler) {
			m_WorkHandler = WorkHandler;
		}

		@Override
		public void run() {
			m_WorkHandler.sendMessage(m_WorkHandler
					.obtainMessage(1140));
		}
	}

	static class ChangeAnchorTask extends TimerTask {
		Handler m_WorkHandler = null;
		int index = -1;

		public ChangeAnchorTask(Handler WorkHandler, int num) {
			m_WorkHandler = WorkHandler;
			index = num;
		}

		@Override
		public void run() {
			// The anchor index travels as arg1 of the message.
			m_WorkHandler.sendMessage(m_WorkHandler.obtainMessage(
					1143, index, 0, 0));
		}
	}

	private void initUserListView() {
		m_lv_adapter = new UserListViewAdapter(ChatRoom4.this, mUserList);
		userListView.setAdapter(m_lv_adapter);

		userListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						String sUserID = ((Map<String, Object>) m_lv_adapter
								.getList().get(arg2)).get("userListID")
								.toString();
						String sUserName = ((Map<String, Object>) m_lv_adapter
								.getList().get(arg2)).get("userListName")
								.toString();

						// The spinner is deduplicated by name, not ID. A second user with an
						// already listed name is not added and not mapped, and the existing entry
						// is selected.
						if (choiceUserAdapter.getPosition(sUserName) < 0) {
							choiceUserAdapter.add(sUserName);
							choiceUserMap.put(sUserID, sUserName);
						}

						choiceUserSpinner.setSelection(choiceUserAdapter
								.getPosition(sUserName));

						personLayout.setVisibility(View.VISIBLE);
						userListSliding.close();
					}
				});

		userButton.setChecked(true);
		manageButton.setOnCheckedChangeListener(checkedChangeListener);
		userButton.setOnCheckedChangeListener(checkedChangeListener);
		micButton.setOnCheckedChangeListener(checkedChangeListener);
		// Null anchor slots are skipped. Every other anchor ID must be in the room's user map, or
		// GetName fails. The spinner follows the anchor of the current video item.
		for (int i = 0; i < anchorIDList.length; i++) {
			if (anchorIDList[i] == null)
				continue;
			String userName = m_Socket.m_RoomInfo.m_mapUserList.get(
					String.valueOf(anchorIDList[i])).GetName();
			if (choiceUserAdapter.getPosition(userName) < 0) {
				choiceUserAdapter.add(userName);
				choiceUserMap.put(anchorIDList[i], userName);
			}
			if (i == getCurrentVideoItem())
				choiceUserSpinner.setSelection(choiceUserAdapter
						.getPosition(userName));
		}
		if (UserStatus.DeBUG) {
			Log.v("ChatRoom4", "choiceUserMap:"
					+ choiceUserMap.toString());
		}
		isUserListInited = true;
		isWhichList = OnWhichList.USERS;
	}

	private Map<String, Object> getForListMap(String sUserID) {
		Map<String, Object> map = null;
		UserInfo user = null;
		try {
			// The ID is trimmed before lookup, so the trimmed form is both the key looked up and
			// the userListID stored. A user missing from the room map yields null, and callers
			// skip adding it.
			sUserID = sUserID.trim();
			user = m_Socket.m_RoomInfo.m_mapUserList.get(sUserID);
			if (user == null) {
				return null;
			}
			int m_nPopedomLevel = user.GetLevel();
			int m_nFrogLevel = user.GetWeekStar();
			String m_sGender = user.GetSex();
			String m_sUserName = user.GetName();
			int m_nManagerlevel = 0;
			// A week-star value of 1000 or more picks the week-star icon and leaves managerlevel
			// at 0, so such users sort as non-managers. Below 1000 the icon comes from the VIP and
			// leader values instead.
			if (m_nFrogLevel >= 1000) {
				m_nFrogLevel = Level.GetWeekStarLevel(m_nFrogLevel);
			} else {
				m_nFrogLevel = user.GetIsVip();
				m_nManagerlevel = user.GetLeader();
				m_nFrogLevel = Level.GetFrogLevel(m_nFrogLevel,
						m_nManagerlevel, m_sGender);
			}

			map = new HashMap<String, Object>();
			map.put("popedom", Level.GetPopedomLevel(m_nPopedomLevel, m_sGender));

			map.put("froglevel", m_nFrogLevel);
			map.put("managerlevel", Level.GetManagerLevel(m_nManagerlevel,
					m_sGender));
			map.put("userListName", m_sUserName);
			map.put("userListID", sUserID);
			map.put("popedomlevel", m_nPopedomLevel);
			map.put("manager", m_nManagerlevel);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;

	}

	// 用户根据等级排序
	private List<Map<String, Object>> compareList(
			List<Map<String, Object>> userList) {

		List<Map<String, Object>> tempUserList = new ArrayList<Map<String, Object>>();
		tempUserList.addAll(userList);
		try {
			synchronized (listLock) {
				// The sort runs on a copy, so the caller's list keeps its order and is only
				// replaced by assigning the result. Any exception inside the comparator, such as a
				// non-numeric userListID, is printed and the copy is still returned.
				Collections.sort(tempUserList, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> object1,
							Map<String, Object> object2) {
						if (object1 == null) {
							return 1;
						} else if (object2 == null) {
							return -1;
						}

						Integer level1 = (Integer) object1.get("popedomlevel");
						Integer level2 = (Integer) object2.get("popedomlevel");
						Integer manager1 = (Integer) object1.get("manager");
						Integer manager2 = (Integer) object2.get("manager");
						String userID1 = (String) object1.get("userListID");
						String userID2 = (String) object2.get("userListID");
						int n_level1 = level1;
						int n_level2 = level2;
						int n_manager1 = manager1;
						int n_manager2 = manager2;
						int n_userID1 = Integer.valueOf(userID1);
						int n_userID2 = Integer.valueOf(userID2);
						int n_micOn1 = 0;
						int n_micOn2 = 0;
						// 特殊等级按对应等级排序
						switch (n_level1) {
						case 36:
							n_level1 = 29;
							break;
						case 130:
							n_level1 = 10;
							break;
						default:
							break;
						}
						switch (n_level2) {
						case 36:
							n_level2 = 29;
							break;
						case 130:
							n_level2 = 10;
							break;
						default:
							break;
						}
						// Order is highest level first, then highest capped manager level, then
						// ascending user ID. Null entries always go last.
						int result;
						if (n_level1 > n_level2) {
							result = -1;
						} else if (n_level1 == n_level2) {
							// Manager levels of 40 and above count as equal. Example: two users of
							// the same level with manager 45 and 40 both become 40, so the lower
							// user ID comes first.
							n_manager1 = n_manager1 >= 40 ? 40 : n_manager1;
							n_manager2 = n_manager2 >= 40 ? 40 : n_manager2;
							if (n_manager1 > n_manager2) {
								result = -1;
							} else if (n_manager1 == n_manager2) {
								if (n_userID1 > n_userID2) {
									result = 1;
								} else
									result = -1;
							} else
								result = 1;
						} else
							result = 1;

						// 将麦上用户排在上面
						for (int i = 0; i < 3; i++) {
							int n_userIDc = m_Socket.m_RoomInfo.m_nCompereID[i];
							if (n_userIDc != -1) {
								if (n_userID1 == n_userIDc) {
									n_micOn1 = 1;
								}
								if (n_userID2 == n_userIDc) {
									n_micOn2 = 1;
								}
							}
						}
						if (n_micOn1 > n_micOn2) {
							return -1;
						} else if (n_micOn1 < n_micOn2) {
							return 1;
						}
						return result;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempUserList;
	}

	private class VideoPagerAdapter extends PagerAdapter {
		private List<View> views;
		Context context;
		int mCount;

		public VideoPagerAdapter(Context cxt, List<View> mViews) {
			this.views = mViews;
			this.context = cxt;
			mCount = views.size() + 1;
		}

		@Override
		public void destroyItem(View collection, int position, Object arg2) {
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			// The count is effectively endless, so the pager can swipe forever. Positions wrap
			// with modulo: with 3 views, position 7 shows view 1. The views list must not be
			// empty.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			// destroyItem never removes a view, so adding one that still has a parent throws. The
			// catch ignores that, and the already attached view is returned.
			try {
				((ViewPager) collection).addView(
						views.get(position % views.size()), 0);
			} catch (Exception e) {
			}

			return views.get(position % views.size());
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	private synchronized void onUserLeaveRoom(String sUserID) {
		try {
			// The name message is sent only for users picked into the spinner, and the anchor
			// message only for current anchors. Both are sent before the user is removed from the
			// three lists.
			String sUserName = (String) choiceUserMap.get(sUserID);
			if (sUserName != null) {
				uiHandler.sendMessage(uiHandler.obtainMessage(
						1158, 0, 0, sUserName));
			}
			if (getIndexOfAnchorIDList(sUserID) != -1) {
				uiHandler.sendMessage(uiHandler.obtainMessage(
						1138, 0, 0, sUserID));
			}
			int index = getIndexOfUserList(sUserID, userList);
			if (index != -1) {
				// Each removal holds listLock, so it cannot interleave with sorting or searching
				// over the same lists.
				synchronized (listLock) {
					userList.remove(index);
				}
			}
			index = getIndexOfUserList(sUserID, manageUserList);
			if (index != -1) {
				synchronized (listLock) {
					manageUserList.remove(index);
				}
			}
			index = getIndexOfUserList(sUserID, micColumnUserList);
			if (index != -1) {
				synchronized (listLock) {
					micColumnUserList.remove(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// flush userlist
	private void updateAdapter() {
		if (userListSliding.isOpened()) {
			if (UserStatus.DeBUG)
			Log.v("ChatRoom4", "updateAdapter isWhichList,isSearched:"
					+ isWhichList + "," + isSearched);
			// The search is recomputed from the current input on each refresh, so users who joined
			// or left are reflected. Nothing is refreshed while the drawer is closed.
			if (!isSearched)
				m_lv_adapter.setList(mUserList);
			else {
				searchList(searchUserInput.getText());
				m_lv_adapter.setList(searchUserList);
			}
			m_lv_adapter.notifyDataSetChanged();
		}
	}

	class MyViewBinder implements SimpleAdapter.ViewBinder {
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {

			// Only a Bitmap going into an ImageView is bound here. Returning false lets
			// SimpleAdapter apply its default binding.
			if ((view instanceof ImageView) & (data instanceof Bitmap)) {
				ImageView iv = (ImageView) view;
				Bitmap bm = (Bitmap) data;
				iv.setImageBitmap(bm);
				return true;
			}

			return false;
		}

	}

	private synchronized int getIndexOfUserList(String userID,
			List<Map<String, Object>> userList) {
		synchronized (listLock) {
			// Users are matched by userListID, and null entries are skipped. The result is -1 when
			// the user is absent.
			for (int i = 0; i < userList.size(); i++) {
				if ((userList.get(i) != null)
						&& (userID.equals((String) (userList.get(i))
								.get("userListID")))) {
					return i;
				}
			}
		}
		return -1;
	}

	// 搜索事件
	private void searchList(CharSequence s) {
		// A null input clears search mode, so updateAdapter goes back to the full list.
		if (s == null) {
			isSearched = false;
			return;
		}
		if (UserStatus.DeBUG)
			Log.v("ChatRoom4", "searchList CharSequence s:" + s);
		searchUserList = new ArrayList<Map<String, Object>>();

		synchronized (listLock) {
			if (UserStatus.DeBUG)
				Log.i("ChatRoom4", "searchList mUserList.size():" + mUserList.size());
			for (int i = 0; i < mUserList.size(); i++) {
				if (mUserList.get(i) != null) {
					String name = mUserList.get(i).get("userListName")
							.toString();
					String id = mUserList.get(i).get("userListID").toString();
					// This is a plain case-sensitive substring match on name or ID. An empty input
					// matches every user.
					if (name.contains(s) || id.contains(s)) {
						searchUserList.add(mUserList.get(i));
					}
				}
			}
		}

		isSearched = true;
	}

	private void onAddMicList(String userID, boolean isAddOrRelease) {
		if (isAddOrRelease) {
			int index = getIndexOfUserList(userID, micColumnUserList);
			if (index == -1) {
				index = getIndexOfUserList(userID, userList);
				if (index != -1) {// 找到用户
					// The mic list holds the same map object as userList, not a copy. A user not
					// yet in userList is not added.
					micColumnUserList.add(userList.get(index));
				}
			}
		} else {
			int index = getIndexOfUserList(userID, micColumnUserList);
			if (index != -1) {// 找到用户
				micColumnUserList.remove(index);
			}
		}
	}

	class MyClickable extends ClickableSpan implements View.OnClickListener {// 通过这个内部类来处理用户ID的点击事件
		private String username;
		private int userid;

		public MyClickable(String username, int userid) { // 构造函数
			super();
			this.username = username;
			this.userid = userid;
		}

		public void onClick(View widget) {
			// The literal name 您 is never put into the spinner or the ID map, but selecting it is
			// still attempted.
			if (!username.equals("您")) {
				if (choiceUserAdapter.getPosition(username) < 0) {
					choiceUserAdapter.add(username);
					choiceUserMap.put(String.valueOf(userid), username);
				}
			}
			choiceUserSpinner.setSelection(choiceUserAdapter
					.getPosition(username));
			if (faceLayout.getVisibility() == View.VISIBLE) {
				faceLayout.setVisibility(View.GONE);
			}
			if (giftNumLayout.getVisibility() == View.VISIBLE) {
				giftNumLayout.setVisibility(View.GONE);
			}
			if (inputLayout.getVisibility() == View.VISIBLE) {
				inputLayout.setVisibility(View.GONE);
			}
			personLayout.setVisibility(View.VISIBLE);
			isPrivateChechBox.setVisibility(View.VISIBLE);
			roomChioceLayout.setVisibility(View.VISIBLE);
		}
	}

	class rechargClickable extends ClickableSpan {

		private String words;

		public rechargClickable(String key) {
			super();
			words = key;
		}

		@Override
		public void onClick(View widget) {
			// Both upgrade labels open the recharge page with vip_new 2, and the recharge label
			// opens it with 0. Any other text does nothing.
			if (words.equals("办理升级vip") || words.equals("升级VIP")) {
				Intent intent = new Intent();
				intent.putExtra("vip_new", 2);
				intent.setClass(ChatRoom4.this, RechargePage.class);
				ChatRoom4.this.startActivity(intent);
			} else if (words.equals("充值9158币")) {// 跳转到充值页面
				Intent intent = new Intent();
				intent.putExtra("vip_new", 0);
				intent.setClass(ChatRoom4.this, RechargePage.class);
				ChatRoom4.this.startActivity(intent);
			}
		}

	}

	class UserListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private int selectItem = -1;

		List<Map<String, Object>> mList = null;

		Context mContext = null;

		public UserListViewAdapter(Context context,
				List<Map<String, Object>> list) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
			this.mList = list;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		ViewHolder holder = null;

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.chatroom_useritem,
						null);

				holder.popedom = (ImageView) convertView
						.findViewById(R.id.popedom);
				holder.froglevel = (ImageView) convertView
						.findViewById(R.id.froglevel);
				holder.managerlevel = (ImageView) convertView
						.findViewById(R.id.managerlevel);

				holder.userListName = (TextView) convertView
						.findViewById(R.id.userListName);
				holder.userListID = (TextView) convertView
						.findViewById(R.id.userListID);
				holder.userItemButton = (ImageButton) convertView
						.findViewById(R.id.userItemButton);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A missing or mistyped map value leaves the row partly bound instead of failing the
			// whole list.
			try {
				holder.popedom.setBackgroundResource(((Integer) (mList
						.get(position).get("popedom"))).intValue());

				holder.froglevel.setBackgroundResource(((Integer) (mList.get(
						position).get("froglevel"))).intValue());

				holder.managerlevel.setBackgroundResource(((Integer) (mList
						.get(position).get("managerlevel"))).intValue());

				holder.userListName.setText((String) (mList.get(position)
						.get("userListName")));

				holder.userListID.setText((String) (mList.get(position)
						.get("userListID")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.userItemButton.setOnClickListener(new lvButtonListener(
					position));

			return convertView;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		/**
		 * The list is held by reference, not copied. Call notifyDataSetChanged afterwards for the
		 * ListView to show it.
		 */
		public void setList(List<Map<String, Object>> list) {
			mList = list;
		}

		public List<Map<String, Object>> getList() {
			return mList;
		}

		private final class ViewHolder {
			public ImageView popedom;

			public ImageView froglevel;

			public ImageView managerlevel;

			public TextView userListName;

			public TextView userListID;

			public ImageButton userItemButton;
		}

		class lvButtonListener implements View.OnClickListener {
			private int position;

			lvButtonListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				int vid = v.getId();
				// Every row's button shares one view ID, so this check holds for any row. The row
				// is identified by the position captured when the listener was built.
				if (vid == holder.userItemButton.getId()) {
					String sUserID = mList.get(position).get("userListID")
							.toString();
					String sUserName = mList.get(position).get("userListName")
							.toString();

					if (choiceUserAdapter.getPosition(sUserName) < 0) {
						choiceUserAdapter.add(sUserName);
						choiceUserMap.put(sUserID, sUserName);
					}

					choiceUserSpinner.setSelection(choiceUserAdapter
							.getPosition(sUserName));

					personLayout.setVisibility(View.VISIBLE);
					userListSliding.close();
				}
			}
		}
	}

	private synchronized void onAddUser(String sUserID) {
		try {
			// Adding is idempotent by ID, so a repeated join notice adds no duplicate row.
			if (getIndexOfUserList(sUserID, userList) == -1) {
				synchronized (listLock) {
					Map<String, Object> map = getForListMap(sUserID);
					if (map != null)
						userList.add(map);
				}
			}
			UserInfo userInfo = m_Socket.m_RoomInfo.GetUser(sUserID);
			// Only users with a leader value of 40 or more join the manager list, the same
			// threshold the sort caps at. A user missing from the room makes GetLeader throw, and
			// the catch swallows it.
			if (userInfo.GetLeader() >= 40) {
				if (getIndexOfUserList(sUserID, manageUserList) == -1) {
					synchronized (listLock) {
						Map<String, Object> map = getForListMap(sUserID);
						if (map != null)
							manageUserList.add(map);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
