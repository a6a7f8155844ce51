/*
 * Start-up screen that decides where the app goes next: it restores the last logged-in user from
 * the local database, loads that user's settings, and, when a saved name and password exist, logs
 * in on a background looper thread before moving to MainTab or Login. Without saved credentials,
 * or when every server fails to connect, it waits one second and opens MainTab. Login results come
 * back through m_Handler on the main thread, which also runs a single retry with login type 0. It
 * also posts an ongoing notification, schedules an hourly push alarm and seeds room data from
 * bundled JSON on first run.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.Global.GlobalDef;
import com.Global.UserStatus;
import com.Socket.LoginSocket;
import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;
import com.dorraro.db.PDataBase;
import com.dorraro.entity.Attribute;
import com.dorraro.entity.LoginServerInfo;
import com.dorraro.entity.Room;
import com.dorraro.entity.RoomClass;
import com.dorraro.entity.RoomClassesList;
import com.dorraro.entity.RoomsList;
import com.dorraro.entity.User;
import com.dorraro.message.push.PushAlarmReceiver;
import com.dorraro.net.StatisticsAPI;
import com.dorraro.util.Utility;

import org.json.JSONObject;

public class StartPage extends Activity {
	public static final String TAG = "StartPage";

	// 工作线程
	private HandlerThread m_WorkThread;
	// 工作线程的消息处理
	private Handler m_WorkHandler;
	/**
	 * Created fresh in each goLogin call and reused by the WM_LOGIN_FAILED retry, so the retry
	 * keeps the handler and file version set there.
	 */
	private LoginSocket m_LoginSocket = null;

	/**
	 * m_nPort is set in autoLogin and used by the retry; m_sServer holds the server that connected
	 * in goLogin, or the last one tried if none did.
	 */
	int m_nVer, m_nPort;
	String m_sServer;
	/**
	 * 1 for the first attempt and 0 for the retry; m_Handler reads it to tell the two apart.
	 */
	int m_nLoginType = 0;
	String m_sHDSerial = null;
	/**
	 * Replaced in goLogin by the list BaseConfig returns, so these entries apply only until the
	 * first login attempt.
	 */
	String[] m_sServerList = { "203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4" };
	String m_sAccount = null;
	String m_sPassword = null;
	private PDataBase db = null;
	// The start-up work runs once: in onCreate, or in onResume when the network was off before.
	private boolean m_bStarted = false;

	/**
	 * Without a connection nothing starts here and onResume does the work later. In test mode
	 * m_bStarted stays false, so if the network was off, onResume later runs the full non-test
	 * start-up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onError(this);
		StatisticsAPI.install(this);
		Log.v("ActivityLife", "StartPage TaskID:" + getTaskId());
		if (Login.m_bTest) {
			if (Utility.CheckConnectionOther(this)) {
				initAttribute();
				Intent intent = new Intent();
				intent.setClass(StartPage.this, Login.class);
				startActivity(intent);
				finish();
			}
		} else {
			if (Utility.CheckConnectionOther(this)) {
				m_bStarted = true;
				setNotification();
				// The order matters: initAttribute reads the user that getAccountFromDB loads, and
				// startPushMessageService reads the receiveMsg flag that initAttribute sets.
				getAccountFromDB();
				initAttribute();
				autoLogin();
				startPushMessageService();
				initDBdata();
			}

		}

	}

	/**
	 * Only autoLogin calls this, and only when credentials exist; otherwise m_WorkThread and
	 * m_WorkHandler stay null.
	 */
	private void initWorkThread() {
		m_WorkThread = new HandlerThread("work_thread");
		m_WorkThread.start();
		m_WorkHandler = new Handler(m_WorkThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				WorkThreadHandleMessage(msg);
			}
		};
	}

	/**
	 * If the read throws, user keeps its previous value, which is null on first use, and autoLogin
	 * then skips the login.
	 */
	private void getAccountFromDB() {
		try {
			db = PDataBase.getInstance(this);
			db.open();
			user = db.getLastLoginUser();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every path sets UserStatus.setAttribute. A missing user or any database error falls back to
	 * a new default Attribute.
	 */
	private void initAttribute() {
		try {
			if (this.user == null) {
				UserStatus.setAttribute = new Attribute();
			} else {
				db = PDataBase.getInstance(this);
				db.open();
				UserStatus.setAttribute = db.getSetAttributeByUID(this.user.id);
				db.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			UserStatus.setAttribute = new Attribute();
		}
	}

	/**
	 * Only WM_ON_LOGIN is acted on; other commands are ignored, and exceptions are logged rather
	 * than ending the work thread.
	 */
	private void WorkThreadHandleMessage(Message msg) {
		try {
			int nCommand = msg.what;
			switch (nCommand) {
			case GlobalDef.WM_ON_LOGIN:
				goLogin((LoginServerInfo) msg.obj);
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the work thread because Thread.sleep and ConnectServer block. The servers are tried
	 * in list order on loginServerInfo.nPort until one connects. For example, with three servers
	 * where the first fails and the second connects, m_sServer ends as the second and the third is
	 * never tried. The success or failure of the login itself reaches m_Handler from LoginSocket.
	 * The return value is not used by WorkThreadHandleMessage.
	 */
	private boolean goLogin(LoginServerInfo loginServerInfo) {
		if (UserStatus.DeBUG) {
			Log.i(TAG, "Login");
		}

		if (loginServerInfo != null) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			m_LoginSocket = new LoginSocket();
			m_LoginSocket.SetHandler(m_Handler);
			m_LoginSocket.SetFileVer(m_nVer);
			m_LoginSocket.SetContext(this);
			m_nLoginType = 1;
			m_LoginSocket.SetLoginInfo(loginServerInfo.sID, m_sAccount, m_sPassword, m_nLoginType, m_sHDSerial);
			boolean result = false;
			// 依次尝试各个服务器,直到连接成功
			m_sServerList = BaseConfig.GetLoginServerIPs(BaseConfig.GetLoginServerIPList(this));
			for (int i = 0; i < m_sServerList.length; i++) {
				m_sServer = m_sServerList[i];
				if (m_LoginSocket.ConnectServer(m_sServer, loginServerInfo.nPort)) {
					result = true;
					break;
				}
			}

			if (!result) {
				// Sent only when no server accepted the connection; m_Handler reads this as a
				// timeout and falls back to startNewPage.
				m_Handler.sendMessage(m_Handler.obtainMessage(GlobalDef.WM_ON_LOGIN, 0, 0, null));
			}
			return result;
		} else {
			if (UserStatus.DeBUG) {
				Log.i(TAG, "LoginServerInfo == null");
			}
		}
		return false;
	}

	/**
	 * Built without a Looper while the activity is constructed, so it binds to the main thread and
	 * may touch the UI and start activities. Any exception inside is swallowed.
	 */
	Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				int nCommand = msg.what;
				switch (nCommand) {

				case GlobalDef.WM_ON_LOGIN:
					Toast.makeText(StartPage.this, getString(R.string.network_connection_outtime), Toast.LENGTH_SHORT).show();
					startNewPage();
					break;
				// Unlike startNewPage, this opens MainTab without the FROM_START_PAGE extra.
				case GlobalDef.WM_LOGIN_SUCCESS:
					Intent intent = new Intent();
					intent.setClass(StartPage.this, MainTab.class);
					startActivity(intent);
					finish();
					break;
				// First failure after a type-1 login retries once on the same server as type 0
				// with ID "0" and the port set in autoLogin, connecting on the work thread;
				// resetting m_nLoginType first means a second failure, or a failed connection,
				// falls through to the Login screen.
				case GlobalDef.WM_LOGIN_FAILED:
					if (m_nLoginType == 1) {
						m_nLoginType = 0;
						m_LoginSocket.SetLoginInfo("0", m_sAccount, m_sPassword, m_nLoginType, m_sHDSerial);
						m_WorkHandler.post(new Runnable() {
							public void run() {
								if (!m_LoginSocket.ConnectServer(m_sServer, m_nPort)) {
									m_Handler.sendMessage(m_Handler.obtainMessage(GlobalDef.WM_LOGIN_FAILED));
								}
							}
						});
						break;
					}
					// Reached on a failure with login type 0, which covers the failed retry.
					Toast.makeText(StartPage.this, getString(R.string.network_connection_outtime), Toast.LENGTH_SHORT).show();
					intent = new Intent();
					intent.setClass(StartPage.this, Login.class);
					startActivity(intent);
					finish();
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	// 通知栏信息
	private void setNotification() {
		NotificationManager nm;
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification n = new Notification(com.Zalveren.Tiao58.R.drawable.ic_notification, getString(R.string.app_name), System
				.currentTimeMillis());
		n.flags |= Notification.FLAG_ONGOING_EVENT;
		n.flags |= Notification.FLAG_NO_CLEAR;
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.defaults = Notification.DEFAULT_LIGHTS;
		n.ledARGB = Color.BLUE;
		n.ledOnMS = 5000;

		CharSequence contentTitle = getString(R.string.app_name);
		CharSequence contentText = getString(R.string.app_notification);
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(this, StartPage.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		n.setLatestEventInfo(this, contentTitle, contentText, contentItent);

		nm.notify(0, n);
	}

	/**
	 * Returns true once per installed versionCode. For example, a stored value of 0 with
	 * versionCode 12 stores 12 and returns true, and the next call compares 12 with 12 and returns
	 * false. A package lookup failure returns false.
	 */
	private boolean GetFirstOpenStatus() {

		boolean bFirstOpen = false;

		// 获取当前版本信息
		PackageManager pm = this.getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo(this.getPackageName(), 0);

			String sFileName = "Tiao58Properties";
			SharedPreferences properties = getSharedPreferences(sFileName, MODE_PRIVATE);
			int nLocalVersion = properties.getInt("LocalVersion", 0);

			// 判断是否需要更新
			if (UserStatus.DeBUG) {
				Log.i(TAG, "localVersion,info.versionCode : " + nLocalVersion + ", " + info.versionCode);
			}
			if (nLocalVersion != info.versionCode) {
				SharedPreferences.Editor editor = properties.edit();
				editor.putInt("LocalVersion", info.versionCode);
				editor.commit();
				bFirstOpen = true;
			} else {
				bFirstOpen = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return bFirstOpen;
	}

	/**
	 * The activity switch sits in finally, so MainTab still opens if the one-second sleep is
	 * interrupted. The extra is "FIRST" on the first launch of a version and "TRUE" otherwise.
	 */
	private void startNewPage() {
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Intent intent = new Intent();
					intent.setClass(StartPage.this, MainTab.class);
					if (GetFirstOpenStatus()) {
						intent.putExtra("FROM_START_PAGE", "FIRST");
					} else {
						intent.putExtra("FROM_START_PAGE", "TRUE");
					}
					startActivity(intent);
					finish();
				}
			}

		}.start();
	}

	/** 开始消息推送服务 */
	private void startPushMessageService() {
		if (UserStatus.setAttribute.receiveMsg) {
			AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);

			// 先取消,防止多次设置
			alarm.cancel(PendingIntent.getBroadcast(this, 0, new Intent(this, PushAlarmReceiver.class), 0));

			((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
					AlarmManager.INTERVAL_HOUR, PendingIntent.getBroadcast(this, 0, new Intent(this, PushAlarmReceiver.class), 0));
		}
	}

	/**
	 * The last logged-in user from the database, or null when none could be read.
	 */
	private User user;

	/**
	 * A missing name or password skips the login and goes straight to MainTab.
	 */
	private void autoLogin() {
		if (user == null || TextUtils.isEmpty(user.login_name) || TextUtils.isEmpty(user.password)) {
			startNewPage();
		} else {
			initWorkThread();

			m_sAccount = user.login_name;
			m_sPassword = user.password;
			m_sServer = "203.0.113.4";
			m_nPort = 7627;
			// goLogin connects to the configured server list, so the m_sServer set above is
			// overwritten there. The port stays in m_nPort for the retry.
			LoginServerInfo loginServerInfo = new LoginServerInfo(m_sServer, m_nPort);
			m_WorkHandler.sendMessage(m_WorkHandler.obtainMessage(GlobalDef.WM_ON_LOGIN, 0, 0,
					loginServerInfo));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when autoLogin skipped the login, because no work thread was created then.
		if (m_WorkThread != null) {
			m_WorkThread.quit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the start-up that onCreate skipped for lack of network. Unlike onCreate, this path
		// does not call initDBdata.
		if (!m_bStarted && Utility.CheckConnectionOther(this)) {
			m_bStarted = true;
			setNotification();
			getAccountFromDB();
			initAttribute();
			autoLogin();
			startPushMessageService();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first press counts, not key repeats; it exits the app and consumes the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Utility.exitApp(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Seeds the cache only when no room class data exists. Rooms are inserted only when at least
	 * one room class was parsed, and both parse steps return null on any problem, which leaves
	 * nothing inserted.
	 */
	private void initDBdata() {
		try {
			db = PDataBase.getInstance(this);
			db.open();
			if (!db.hasRoomClassData()) {// 没有本地缓存
				db.beginTransaction();
				RoomClassesList roomclass_data = initLocalRoomClassData();
				if (null != roomclass_data && null != roomclass_data.getM_classesList() && !roomclass_data.getM_classesList().isEmpty()) {
					for (RoomClass area : roomclass_data.getM_classesList()) {
						db.insertRoomClass(area.cid, area.title, area.iconUrl, area.classNumber, System.currentTimeMillis());
					}
					RoomsList rooms_data = initLocalRoomsData();
					if (null != rooms_data && null != rooms_data.getM_roomsList() && !rooms_data.getM_roomsList().isEmpty()) {
						for (Room room : rooms_data.getM_roomsList()) {
							db.insertRoom(room.rid, room.title, room.iconUrl, room.memberCount, room.maxNumber, room.cid, room.ip,
									room.port);
						}
					}
				}
				db.endTransaction();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the bundled string resource. It gives null unless "code" equals "A00006" and "data"
	 * is present, and also null on any parse error.
	 */
	private RoomClassesList initLocalRoomClassData() {
		RoomClassesList classesList = null;
		try {
			String data_roomclass = getString(R.string.db_data_roomclass);
			JSONObject jsonObj = new JSONObject(data_roomclass);
			if (!jsonObj.isNull("code")) {
				String code = jsonObj.getString("code");
				if (code.equals("A00006")) {// 成功
					if (!jsonObj.isNull("data")) {
						JSONObject dataJsonObj = jsonObj.getJSONObject("data");
						classesList = new RoomClassesList(dataJsonObj);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			classesList = null;
		}
		return classesList;
	}

	/**
	 * Same parsing rules as initLocalRoomClassData, applied to the db_data_rooms resource.
	 */
	private RoomsList initLocalRoomsData() {
		RoomsList roomsList = null;
		try {
			String data_roomclass = getString(R.string.db_data_rooms);
			JSONObject jsonObj = new JSONObject(data_roomclass);
			if (!jsonObj.isNull("code")) {
				String code = jsonObj.getString("code");
				if (code.equals("A00006")) {// 成功
					if (!jsonObj.isNull("data")) {
						JSONObject dataJsonObj = jsonObj.getJSONObject("data");
						roomsList = new RoomsList(dataJsonObj);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			roomsList = null;
		}
		return roomsList;
	}
}
