/*
 * Shows the saved login history as a list and logs in again with the account the user picks. Each
 * login is handed to a background HandlerThread as a WM_ON_LOGIN message, where goLogin connects
 * through LoginSocket. Results come back to m_Handler on the main thread, where success saves the
 * record and opens MainTab, and a failure retries once or shows a timeout toast. The chosen
 * account sits in the static user field, which every stage reads, so it must be set before
 * startLogining runs.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.Global.GlobalDef;
import com.Global.UserStatus;
import com.Socket.LoginSocket;
import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;
import com.dorraro.adapter.AccountAdapter;
import com.dorraro.db.PDataBase;
import com.dorraro.entity.LoginServerInfo;
import com.dorraro.entity.User;
import com.dorraro.util.SendingProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号管理
 */
public class AccountManage extends Activity {
	public static final String TAG = "AccountManage";

	/** 登录账号列表 */
	private ListView accountListView;

	private Button header_left;
	private Button header_editor;
	private Button header_finish;

	/** 登录列表 尾 */
	private View listFooter;
	/** 启用多线程实现发送数据功能 */
	private Handler m_WorkHandler;
	private HandlerThread m_WorkThread;

	/** 账号列表 */
	private AccountAdapter accountAdapter;
	/**
	 * Guards initWorkThread so the HandlerThread is created on the first login only and reused for
	 * later attempts.
	 */
	private boolean isWorkThreadRun = false;
	private PDataBase db = null;
	private LoginSocket m_LoginSocket = null;
	private SendingProgressDialog m_progressDialog;

	/**
	 * Set to 1 by goLogin for the first attempt and dropped to 0 by m_Handler for the single
	 * retry.
	 */
	int m_nLoginType = 0;
	int m_nPort;
	String m_sServer;
	String m_sHDSerial = null;
	int m_nVer;
	/**
	 * goLogin replaces this array with the configured list before it loops over it.
	 */
	String[] m_sServerList = new String[] { "203.0.113.1", "203.0.113.2",
			"203.0.113.3", "203.0.113.4" };

	/**
	 * Static, so it is shared by every instance of this activity and read from both the work
	 * thread and the main thread.
	 */
	private static User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manage);

		// Paired with UserStatus.unregister in onDestroy.
		UserStatus.register(this);

		getView();

		setView();

		setListener();
	}

	private void getView() {
		accountListView = (ListView) findViewById(R.id.accountManage_accountList);
		header_left = (Button) findViewById(R.id.accountManage_header_left);
		header_editor = (Button) findViewById(R.id.accountManage_header_editor);
		header_finish = (Button) findViewById(R.id.accountManage_header_finish);
		listFooter = LayoutInflater.from(this).inflate(
				R.layout.account_manage_list_footer, null);
	}

	private void setView() {
		// Added before setAdapter, because older ListView versions reject footers added after an
		// adapter is set.
		accountListView.addFooterView(listFooter);
		List<User> list = getLoginRecordFromDB();
		accountAdapter = new AccountAdapter(this, list, false);
		accountListView.setAdapter(accountAdapter);
	}

	private void setListener() {
		// Edit mode swaps the header buttons and sets the adapter flag to true; the adapter was
		// created with false.
		header_editor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				header_editor.setVisibility(View.GONE);
				header_finish.setVisibility(View.VISIBLE);
				if (accountAdapter != null) {
					accountAdapter.setFlag(true);
				}
			}
		});

		header_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				header_finish.setVisibility(View.GONE);
				header_editor.setVisibility(View.VISIBLE);
				if (accountAdapter != null) {
					accountAdapter.setFlag(false);
				}
			}
		});

		// If the logged-in uid, e.g. 42, still appears among the adapter's users, the screen just
		// closes. If it is gone, the first remaining user is logged in instead. An empty list
		// makes get(0) throw, and the catch leaves the screen open.
		header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (accountAdapter != null) {
						// 当前已登录账号
						long cur_uid = Long
								.valueOf(((UserStatus) getApplicationContext()).m_UserInfo
										.GetID());
						boolean isCurrentAccountDelete = true;
						List<User> list = accountAdapter.getList();
						for (User user : list) {
							if (user.id == cur_uid) {
								isCurrentAccountDelete = false;
							}
						}
						if (isCurrentAccountDelete) {
							// 重新登录
							((UserStatus) getApplicationContext())
									.SetLoginStatus(false);
							user = accountAdapter.getList().get(0);
							startLogining();
							return;
						}
						finish();
					} else {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Opens Login in new-account mode, with com_from 2 marking this screen as the caller.
		listFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("new_account", true);
				// 声明来自账号管理界面
				intent.putExtra("com_from", 2);
				intent.setClass(AccountManage.this, Login.class);
				startActivity(intent);
			}
		});

		// Closes any open room activity before switching to the tapped account.
		accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				user = (User) l.getItemAtPosition(position);
				clearCurrentRoomInstance();
				startLogining();
			}
		});
	}

	/**
	 * The dialog is built once with the first message, so later calls reuse it and ignore their
	 * message argument.
	 */
	protected void initSendingDialog(String message) {
		if (m_progressDialog == null) {
			m_progressDialog = new SendingProgressDialog(this, message);
		}
		m_progressDialog.start();
	}

	/**
	 * The database is opened only for this read and closed again; the returned history replaces
	 * the empty list.
	 */
	private List<User> getLoginRecordFromDB() {
		List<User> list = new ArrayList<User>();
		db = PDataBase.getInstance(AccountManage.this);
		db.open();
		list = db.getLoginHistory();
		db.close();
		return list;
	}

	private void startLogining() {
		initSendingDialog("正在登陆...");
		if (UserStatus.DeBUG)
			Log.i(TAG, user.toString());
		if (!isWorkThreadRun) {
			isWorkThreadRun = true;
			initWorkThread();
		}

		// Only the port and the ID carried by loginServerInfo reach the connection, since goLogin
		// overwrites m_sServer from the configured list. m_nPort is kept for the retry in
		// m_Handler.
		m_sServer = "203.0.113.4";
		m_nPort = 7627;

		LoginServerInfo loginServerInfo = new LoginServerInfo(m_sServer,
				m_nPort);

		// Sent to the work thread so the socket connects off the main thread.
		m_WorkHandler.sendMessage(m_WorkHandler.obtainMessage(
				GlobalDef.WM_ON_LOGIN, 0, 0, loginServerInfo));
	};

	/**
	 * The Handler is bound to the new thread's Looper, so handleMessage runs there. onDestroy
	 * quits the thread.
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
	 * Only WM_ON_LOGIN is acted on, and exceptions are printed rather than rethrown.
	 */
	private void WorkThreadHandleMessage(Message msg) {
		try {
			int nCommand = msg.what;
			switch (nCommand) {
			case GlobalDef.WM_ON_LOGIN:
				goLogin((LoginServerInfo) msg.obj);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	// 登录
	private boolean goLogin(LoginServerInfo loginServerInfo) {
		if (UserStatus.DeBUG)
			Log.i(TAG, "Login");

		boolean bConnected = false;
		if (loginServerInfo != null) {
			// 登录
			m_LoginSocket = new LoginSocket();
			// Results from the socket are delivered to m_Handler on the main thread.
			m_LoginSocket.SetHandler(m_Handler);
			m_LoginSocket.SetFileVer(m_nVer);
			m_LoginSocket.SetContext(this);
			m_nLoginType = 1;
			m_LoginSocket.SetLoginInfo(loginServerInfo.sID, user.login_name,
					user.password, m_nLoginType, m_sHDSerial);

			// Tries the configured addresses in order and stops at the first that connects. The port
			// comes from loginServerInfo, and m_sServer keeps the address last tried, which the
			// 1035 retry reuses.
			m_sServerList = BaseConfig.GetLoginServerIPs(BaseConfig.GetLoginServerIPList(this));
			for (int i = 0; i < m_sServerList.length; i++) {
				m_sServer = m_sServerList[i];
				if (m_LoginSocket
						.ConnectServer(m_sServer, loginServerInfo.nPort)) {
					bConnected = true;
					break;
				}
			}
			// If no address connects, WM_ON_LOGIN with a null object goes to m_Handler, which
			// shows the timeout toast.
			if (!bConnected) {
				m_Handler
						.sendMessage(m_Handler.obtainMessage(
								GlobalDef.WM_ON_LOGIN, 0, 0, null));
			}
		} else {
			if (UserStatus.DeBUG)
				Log.e(TAG, "LoginServerInfo == null");
		}
		return bConnected;
	}

	/**
	 * Created during construction on the main thread, so the no-argument Handler binds to the main
	 * Looper and can touch views. Every message first stops the progress dialog, and any exception
	 * is swallowed.
	 */
	Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				m_progressDialog.stop();

				int nCommand = msg.what;
				switch (nCommand) {
				case GlobalDef.WM_LOGIN_SUCCESS:
					// 更新db，同时进入主界面
					updateAccount();
					updateAttribute();

					Intent intent = new Intent();
					intent.setClass(AccountManage.this, MainTab.class);
					startActivity(intent);
					finish();
					break;
				// The first 1035 while m_nLoginType is 1 retries once on the same server with type
				// 0 and ID "0", connecting on the work thread. Type is now 0, so a further 1035,
				// also the one a failed connection sends, goes on to the toast.
				case GlobalDef.WM_LOGIN_FAILED:
					if (m_nLoginType == 1) {
						m_nLoginType = 0;
						m_LoginSocket.SetLoginInfo("0", user.login_name,
								user.password, m_nLoginType, m_sHDSerial);
						// The reconnect is posted to the work thread, because Android forbids
						// network access on the main thread.
						m_WorkHandler.post(new Runnable() {
							public void run() {
								boolean bConnected = m_LoginSocket.ConnectServer(
										m_sServer, m_nPort);
								if (!bConnected) {
									m_Handler.sendMessage(m_Handler.obtainMessage(GlobalDef.WM_LOGIN_FAILED));
								}
							}
						});
						break;
					}
					Toast.makeText(AccountManage.this,
							getString(R.string.network_connection_outtime),
							Toast.LENGTH_SHORT).show();
					break;
				// Sent by goLogin when every configured address fails to connect.
				case GlobalDef.WM_ON_LOGIN:
					Toast.makeText(AccountManage.this,
							getString(R.string.network_connection_outtime),
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Stores the login name, password, the uid read from the application's m_UserInfo, and the
	 * current time in milliseconds.
	 */
	private void updateAccount() {
		db = PDataBase.getInstance(AccountManage.this);
		db.open();
		db.insertLogin(
				user.login_name,
				user.password,
				Long.valueOf(((UserStatus) getApplication()).m_UserInfo.GetID()),
				System.currentTimeMillis());
		db.close();
	}

	/**
	 * Loads the settings saved for the chosen user's id into the static UserStatus.setAttribute.
	 */
	private void updateAttribute() {
		db = PDataBase.getInstance(AccountManage.this);
		db.open();
		UserStatus.setAttribute = db.getSetAttributeByUID(user.id);
		db.close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserStatus.unregister(this);
		// m_WorkThread stays null if no login was ever started.
		if (m_WorkThread != null)
			m_WorkThread.quit();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 统计用户在线时长pause
		GFAgent.onPause(AccountManage.this);
		MobclickAgent.onPause(AccountManage.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 统计用户在线时长resume
		GFAgent.onResume(AccountManage.this);
		MobclickAgent.onResume(AccountManage.this);
	}

	/**
	 * Nulling the static reference keeps the finished room from being finished again or held after
	 * it closes.
	 */
	private void clearCurrentRoomInstance() {
		if (UserStatus.currentRoomInstance != null) {
			UserStatus.currentRoomInstance.finish();
			UserStatus.currentRoomInstance = null;
		}
	}
}
