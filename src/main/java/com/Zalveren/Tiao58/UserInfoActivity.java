/*
 * Shows the logged-in user's favorite rooms, recently visited rooms and account details as three
 * tabs picked by radio buttons. When the user is logged in, onCreate reads the uid and password
 * from the application's UserStatus, binds the views, opens the favorites tab and attaches
 * listeners. Checking a tab runs checkedChangeListener, which calls one of the show methods; each
 * swaps which panel is visible and loads that panel's data. Favorites load through
 * AsyncGetFavoriteTask, history comes from the local database, and account details come from
 * AsyncShowUserTask, whose callback fetches in onStart and renders in onFinish. The fetched User
 * is cached in a field until onPause clears it.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Global.UserInfo;
import com.Global.UserStatus;
import com.mobclick.android.MobclickAgent;
import com.dorraro.adapter.RoomListAdapter;
import com.dorraro.db.PDataBase;
import com.dorraro.entity.Room;
import com.dorraro.entity.User;
import com.dorraro.exception.NetAPIException;
import com.dorraro.net.AsyncGetFavoriteTask;
import com.dorraro.net.AsyncGetHistoryTask;
import com.dorraro.net.AsyncShowUserTask;
import com.dorraro.net.ChatRoomAPI;
import com.dorraro.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人信息界面
 * 
 */
public class UserInfoActivity extends Activity {
	
	// 收藏/最近访问/个人信息按钮
	private RadioButton favorite;
	private RadioButton history;
	private RadioButton myselfInfo;
	
	// 个人信息布局
	private View myselfInfoLayout;
	
	// 收藏和最近访问列表
	private GridView favoriteGridView;
	private GridView historyGridView;
	
	// 个人信息控件
	private TextView account_name;
	private TextView account_id;
	private TextView account_status;
	private TextView account_level;
	private TextView account_vip_date;
	private TextView account_level_msg;
	private TextView account_points;
	
	private Button points_recharge;
	private Button vip_recharge;

	// 用户收藏适配器
	public static RoomListAdapter favoriteAdapter;
	
	// 用户最近访问适配器
	private RoomListAdapter historyAdapter;
	
	// 数据访问类
	private PDataBase db = null;
	
	// 用户个人信息
	private User user = null;
	
	// 获取用户收藏任务
	private AsyncGetFavoriteTask favoriteTask;
	
	// 获取用户最近访问任务
	private AsyncGetHistoryTask historyTask;
	
	// 获取用户个人信息任务
	private AsyncShowUserTask userTask;
	
	// 登录用户的id和密码
	private long uid = -1;
	/**
	 * uid stays -1 and pwd stays empty until a logged-in session supplies them in onCreate or
	 * onNewIntent.
	 */
	private String pwd = "";
	
	// 传给充值页面的vip状态
	private int isVip = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);

		UserStatus.register(this);
		// When logged out, this branch only shows the login dialog: no views are looked up and no
		// listeners are attached, so the widget fields stay null here.
		if (!((UserStatus) getApplicationContext()).GetLoginStatus()) {
			Utility.LoginDialog(this, getString(R.string.nologin));
		} else {
			// The account ID is kept as a string and parsed here; Long.valueOf throws
			// NumberFormatException if it is not numeric.
			uid = Long.valueOf(((UserStatus) getApplicationContext()).m_UserInfo.GetID());
			pwd = ((UserStatus) getApplicationContext()).m_UserInfo.GetPassword();
			getView();
			// showFavorite runs before setListener, so its setChecked calls cannot fire the tab
			// listener during setup.
			showFavorite();
			setListener();
		}
	}
	
	/**
	 * 初始化布局控件
	 */
	private void getView() {
		// 三个切换按钮
		favorite = (RadioButton) findViewById(R.id.userInfo_header_favorite);
		history = (RadioButton) findViewById(R.id.userInfo_header_history);
		myselfInfo = (RadioButton) findViewById(R.id.userInfo_header_myself);
		
		// 个人信息布局
		myselfInfoLayout = findViewById(R.id.userInfo_myself_info);
		
		// 收藏直播间布局
		favoriteGridView = (GridView) findViewById(R.id.userInfo_favorite);
		historyGridView = (GridView) findViewById(R.id.userInfo_history);
		
		// 初始化个人信息
		getMyselfInfoView();
	}
	
	/**
	 * 初始化个人信息
	 */
	private void getMyselfInfoView() {
		
		// 个人信息
		account_name = (TextView) myselfInfoLayout.findViewById(R.id.myself_account_name);
		account_id = (TextView) myselfInfoLayout.findViewById(R.id.myself_account_id);
		account_status = (TextView) myselfInfoLayout.findViewById(R.id.myself_status);
		account_vip_date = (TextView) myselfInfoLayout.findViewById(R.id.myself_vip_date);
		account_level = (TextView) myselfInfoLayout.findViewById(R.id.myself_level);
		account_level_msg = (TextView) myselfInfoLayout.findViewById(R.id.myself_level_msg);
		account_points = (TextView) myselfInfoLayout.findViewById(R.id.myself_points);
		
		// 充值按钮
		vip_recharge = (Button) myselfInfoLayout.findViewById(R.id.myself_vip_recharge);
		points_recharge = (Button) myselfInfoLayout.findViewById(R.id.myself_points_recharge);
	}
	
	/**
	 * 显示收藏
	 */
	private void showFavorite() {
		// Once listeners are attached, unchecking the other two buttons fires the listener with
		// isChecked false, which it ignores. Checking an already-checked button fires nothing, so
		// a show method never re-enters itself.
		favorite.setChecked(true);
		history.setChecked(false);
		myselfInfo.setChecked(false);
		
		favorite.setTextColor(getResources().getColor(R.color.userInfo_header_text_select));
		history.setTextColor(getResources().getColor(R.color.userInfo_header_text_normal));
		myselfInfo.setTextColor(getResources().getColor(R.color.userInfo_header_text_normal));

		myselfInfoLayout.setVisibility(View.GONE);
		historyGridView.setVisibility(View.GONE);
		favoriteGridView.setVisibility(View.VISIBLE);
		initFavorite();
	}
	
	/**
	 * 显示最近访问
	 */
	private void showHistory() {
		favorite.setChecked(false);
		history.setChecked(true);
		myselfInfo.setChecked(false);
		
		favorite.setTextColor(getResources().getColor(R.color.userInfo_header_text_normal));
		history.setTextColor(getResources().getColor(R.color.userInfo_header_text_select));
		myselfInfo.setTextColor(getResources().getColor(R.color.userInfo_header_text_normal));
		
		myselfInfoLayout.setVisibility(View.GONE);
		historyGridView.setVisibility(View.VISIBLE);
		favoriteGridView.setVisibility(View.GONE);
		initHistoryOther();
	}
	
	/**
	 * 显示个人信息
	 */
	private void showMyself() {
		favorite.setChecked(false);
		history.setChecked(false);
		myselfInfo.setChecked(true);
		
		favorite.setTextColor(getResources().getColor(R.color.userInfo_header_text_normal));
		history.setTextColor(getResources().getColor(R.color.userInfo_header_text_normal));
		myselfInfo.setTextColor(getResources().getColor(R.color.userInfo_header_text_select));
		
		myselfInfoLayout.setVisibility(View.VISIBLE);
		historyGridView.setVisibility(View.GONE);
		favoriteGridView.setVisibility(View.GONE);
		// The cached user lets switching back to this tab skip the network. onPause nulls it, so
		// returning to the activity fetches again.
		if (user != null) {
			setMyselfInfoView(user);
		} else {
			initUserInfo();
		}
	}
	
	/**
	 * 初始化个人信息
	 */
	private void initUserInfo() {
		try {
			// Requests cancellation of any running load before starting the user fetch, so a slow
			// earlier tab load does not race this one.
			clearTask();
			userTask = new AsyncShowUserTask(this, asyncShowUserCallback);
			userTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置个人信息界面
	 */
	private void setMyselfInfoView(User user) {
		
		// Name and ID come from the app-wide login info, while status, level, points and VIP date
		// come from the fetched User.
		UserInfo user_info = ((UserStatus) getApplicationContext()).m_UserInfo;
		
		// 个人信息
		account_name.setText(user_info.GetUserName());
		account_id.setText(user_info.GetID());
		account_status.setText(Utility.getStatus(user.level, user.gender));
		vip_recharge.setVisibility(View.VISIBLE);
		points_recharge.setVisibility(View.VISIBLE);
		// For levels 11 and 15, a non-null expiry date is shown and isVip becomes 1. For level 30
		// and above, the VIP button is hidden. Every other level gets the "not opened" text, a
		// relabelled button and isVip 2. Example: level 15 with a null date sets nothing, so isVip
		// keeps its earlier value (0 at first). isVip is later sent to RechargePage as "vip_new".
		if (user.level == 11) {
			if (user.vip_expirationDate != null) {
				account_vip_date.setText(Utility.formatDate(user.vip_expirationDate));
				isVip = 1;
			}
		} else if (user.level == 15) {
			if (user.vip_expirationDate != null) {
				account_vip_date.setText(Utility.formatDate(user.vip_expirationDate));
				isVip = 1;
			}
		} else if(user.level >= 30) {
			vip_recharge.setVisibility(View.GONE);
		} else {
			account_vip_date.setText("未开通vip");
			vip_recharge.setText("升级VIP");
			isVip = 2;
		}
		account_level.setText(user.frog_level + "级");
		// Example: experienceValue 120 and upgradeRequirementsValue 500 give "(120/500
		// 已有经验/升级要求)".
		String level_msg = "(" + user.experienceValue + "/" + user.upgradeRequirementsValue + " 已有经验/升级要求)";
		account_level_msg.setText(level_msg);
		account_points.setText(String.valueOf(user.point));
	}
	
	/**
	 * 添加监听器
	 */
	private void setListener() {
		// One listener serves all three tabs and tells them apart by view id.
		favorite.setOnCheckedChangeListener(checkedChangeListener);
		history.setOnCheckedChangeListener(checkedChangeListener);
		myselfInfo.setOnCheckedChangeListener(checkedChangeListener);
		
		// 点击进入充值点/月费
		points_recharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The points recharge button always passes 0, unlike the VIP button, which passes
				// isVip.
				intent.putExtra("vip_new", 0);
				intent.setClass(UserInfoActivity.this, RechargePage.class);
				startActivity(intent);
			}
		});
		vip_recharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("vip_new", isVip); // 是否是vip
				intent.setClass(UserInfoActivity.this, RechargePage.class);
				startActivity(intent);
			}
		});
		
		favoriteGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent roomIntent = new Intent();
				// The tapped room is taken from the adapter's list at the clicked position and
				// stored in the static UserStatus.intentRoom. ChatRoom4 gets no extras, so that
				// static field is how the room reaches it.
				UserStatus.intentRoom = ((RoomListAdapter) favoriteGridView.getAdapter()).getList().get(arg2);
				roomIntent.setClass(UserInfoActivity.this, ChatRoom4.class);
				UserInfoActivity.this.startActivity(roomIntent);
			}
		});
		
		historyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent roomIntent = new Intent();
				UserStatus.intentRoom = ((RoomListAdapter) historyGridView.getAdapter()).getList().get(arg2);
				roomIntent.setClass(UserInfoActivity.this, ChatRoom4.class);
				UserInfoActivity.this.startActivity(roomIntent);
			}
		});
	}
	
	private AsyncShowUserTask.Callback asyncShowUserCallback = new AsyncShowUserTask.Callback() {
		
		private Object result;

		@Override
		public void onStart() {
			try{
				// showUser's result is kept as an Object so onFinish can branch on its type. A
				// NetAPIException with status "-1" leaves null, which is treated as a timeout. Any
				// other status stores the error message String.
				result = ChatRoomAPI.getInstance().showUser(uid, pwd);
			}catch(NetAPIException e){
				if(e.getStatusCode().equals("-1")){
					result = null;
				}else{
					result = e.getErrorMSG();
				}
				if(UserStatus.DeBUG)
					System.out.println("::::" + result);
			}
		}
		
		@Override
		public void onPrepare() {
		}
		
		@Override
		public void onFinish() {
			try {
				// Both failure cases show a toast and hide the two recharge buttons. Only a
				// successful result is cast to User, cached, and rendered.
				if(result == null){
					Toast.makeText(UserInfoActivity.this, getString(R.string.network_connection_outtime), Toast.LENGTH_SHORT).show();
					vip_recharge.setVisibility(View.GONE);
					points_recharge.setVisibility(View.GONE);
				}else if(result instanceof String){
					Toast.makeText(UserInfoActivity.this, (String) result, Toast.LENGTH_SHORT).show();
					vip_recharge.setVisibility(View.GONE);
					points_recharge.setVisibility(View.GONE);
				}else{
					user = (User) result;
					setMyselfInfoView(user);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void initFavorite(){
    	try{
    		HashMap<String,Object> paramMap = new HashMap<String,Object>();
    		// The uid is boxed as a Long under the key "uid". The task is handed the grid itself
    		// rather than returning a list here.
    		paramMap.put("uid",uid);
    		clearTask();
    		favoriteTask = new AsyncGetFavoriteTask(this,favoriteGridView);
    		favoriteTask.execute(paramMap);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
	
	private void initHistoryOther(){
		List<Room> list = null;
		try{
			list = getRoomsFromDB();
			
			// A null list always gets an empty adapter plus the "history empty" toast. An empty
			// list shows the toast only while the history tab is checked; showHistory checks it
			// before calling, so the toast appears on that path.
			if (list == null || (list.isEmpty() && history.isChecked())) {
				historyAdapter = new RoomListAdapter(this,new ArrayList<Room>());
				historyGridView.setAdapter(historyAdapter);
				Toast.makeText(this, getString(R.string.userInfo_visit_history_empty), Toast.LENGTH_SHORT).show();
			} else {
				historyAdapter = new RoomListAdapter(this,list);
				historyGridView.setAdapter(historyAdapter);	
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private String getIdsFromDB(){
		String str = "";
		// getInstance returns a shared helper, but each call opens and closes it around a single
		// read.
		db = PDataBase.getInstance(this);
		db.open();
		db.beginTransaction();
		// At most 10 recent rooms are read. The rids are joined by commas and the trailing comma
		// is cut off, so rids 5 and 9 give "5,9". No rooms gives the empty string.
		List<Room> list = db.getRecentVisitRoomLimitCount(uid , 10);
		db.endTransaction();
		db.close();
		if(list == null || list.isEmpty()){
			return str;
		}else{
			for(Room r : list){
				str += r.rid + ",";
			}
			str = str.substring(0, str.length() - 1);
			return str;
		}
	}
	
	private List<Room> getRoomsFromDB(){
		db = PDataBase.getInstance(this);
		db.open();
		db.beginTransaction();
		List<Room> list = db.getRecentVisitRoomLimitCount(uid ,10);
		db.endTransaction();
		db.close();
		return list;
	}
	
	private void clearTask(){
    	if(favoriteTask != null){
    		// Only tasks in the RUNNING state are cancelled; pending or finished tasks are left as
    		// they are.
    		if(favoriteTask.getStatus() == AsyncTask.Status.RUNNING){
    			favoriteTask.cancel(true);
    		}
    	}
    	
    	if(historyTask != null){
    		if(historyTask.getStatus() == AsyncTask.Status.RUNNING){
    			historyTask.cancel(true);
    		}
    	}
    	
    	if(userTask != null){
    		if(userTask.getStatus() == AsyncTask.Status.RUNNING){
    			userTask.cancel(true);
    		}
    	}
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// On a new intent, credentials are read again and the tabs are re-enabled, undoing
    	// initStatus from an earlier logged-out pass, before favorites are shown and listeners
    	// attached.
    	if (((UserStatus) getApplicationContext()).GetLoginStatus()) {
    		uid = Long.valueOf(((UserStatus) getApplicationContext()).m_UserInfo.GetID());
    		pwd = ((UserStatus) getApplicationContext()).m_UserInfo.GetPassword();
    		getView();
    		favorite.setEnabled(true);
    		history.setEnabled(true);
    		myselfInfo.setEnabled(true);
    		showFavorite();
    		setListener();
		} else {
			// When still logged out, the page is reset to hide every panel and disable the tabs.
			initStatus();
		}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so this activity skips Activity's
		// default key handling and reports each key as unhandled.
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the cached user forces the next visit to the account tab to reload it from the
		// server.
		user = null;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the UserStatus.register call in onCreate.
		UserStatus.unregister(this);
	}
	
	private void saveRooms(List<Room> rooms){
		db = PDataBase.getInstance(this);
		db.open();
		db.beginTransaction();
		// Each room is inserted inside one transaction; an empty list just opens and closes the
		// database.
		if(!rooms.isEmpty())
			for(Room r:rooms){
				db.insertRoom(r.rid, r.title, r.iconUrl, r.memberCount, r.maxNumber, r.cid, r.ip, r.port);
			}
		db.endTransaction();
		db.close();
	}
	
	/**
	 * 初始化三个按钮
	 */
	private void initStatus() {
		// Binds the views first, because in the logged-out path onCreate never did.
		getView();
		
		favorite.setTextColor(getResources().getColor(R.color.userInfo_header_text_normal));
		history.setTextColor(getResources().getColor(R.color.userInfo_header_text_normal));
		myselfInfo.setTextColor(getResources().getColor(R.color.userInfo_header_text_normal));
		
		myselfInfoLayout.setVisibility(View.GONE);
		historyGridView.setVisibility(View.GONE);
		favoriteGridView.setVisibility(View.GONE);
		
		// The listener ignores unchecked events, so clearing the buttons here triggers no panel
		// loads.
		favorite.setChecked(false);
		history.setChecked(false);
		myselfInfo.setChecked(false);

		// Disabled tabs cannot be checked by the user until onNewIntent re-enables them after
		// login.
		favorite.setEnabled(false);
		history.setEnabled(false);
		myselfInfo.setEnabled(false);
	}
	
	/**
	 * 切换按钮监听器
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only a button becoming checked causes work; the matching uncheck events from the
			// other buttons are ignored.
			if(isChecked) {
				switch (buttonView.getId()) {
				case R.id.userInfo_header_favorite:
					showFavorite();
					break;
				case R.id.userInfo_header_history:
					showHistory();
					break;
				case R.id.userInfo_header_myself:
					showMyself();
					break;

				default:
					break;
				}
			}
		}
	};
	
}
