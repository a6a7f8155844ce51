/*
 * Shows the lobby screen: a grid of room categories, the rooms of the selected category below it,
 * and a bar for the chat room the user is still inside. onCreate first resolves the user id from
 * the application's UserStatus, using the logged-in id or a random guest id. It then starts
 * AsyncRoomClassDataTask for the categories, and a category tap starts AsyncRoomsDataTask for that
 * category's rooms. Both tasks live in static fields alongside the static adapters the listeners
 * read. Entering a room stores the chosen item in UserStatus.intentRoom and opens ChatRoom4, while
 * UserStatus.currentRoomInstance drives the bar that onResume shows and clearCurrentRoomInstance
 * hides.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Global.MyXml;
import com.Global.UserStatus;
import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;
import com.dorraro.adapter.AreaAdapter;
import com.dorraro.adapter.RoomListAdapter;
import com.dorraro.db.PDataBase;
import com.dorraro.exception.ImagePathException;
import com.dorraro.net.AsyncDownLoadItemXml;
import com.dorraro.net.AsyncRoomClassDataTask;
import com.dorraro.net.AsyncRoomsDataTask;
import com.dorraro.util.ApplicationUtil;
import com.dorraro.util.ImageUtil;
import com.dorraro.util.SendingProgressDialog;
import com.dorraro.util.Utility;
import com.ui.RunningEnvironmentDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AreaList extends Activity {

	private static final String TAG = "AreaList";

	/**
	 * Passed as "uid" to both data tasks; it stays -1 only until onCreate sets either the
	 * logged-in id or a guest id.
	 */
	private long uid = -1; // 用于获取区分类和房间列表

	private TextView headText;
	private Button leftButton;
	private Button rightButton;
	private LinearLayout waitLayout;
	private GridView areaGridView;
	private GridView roomListGridView;
	private LinearLayout currentRoomLayout;
	private ImageView currentRoom_icon;
	private ImageView currentRoom_exit;
	private TextView currentRoom_name;
	private TextView currentRoom_anchor;

	private ImageView imageview_search;// 搜索按钮

	/**
	 * Set only in onCreate, so onNewIntent can skip the network warning when it was already shown
	 * at creation.
	 */
	private boolean RunningEnvironmentDialog_hasShowed = false;

	/**
	 * Shared by room entry and room exit; initSendingDialog reuses it while non-null, and each
	 * posted runnable stops it and resets it to null.
	 */
	private SendingProgressDialog progressDialog = null;
    /**
     * Message codes: what 1 is ignored, while 0 and every other value finish the open chat room
     * and hide its bar. getHandler exposes this handler so other code can send these messages to
     * this screen.
     */
    @SuppressWarnings("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				clearCurrentRoomInstance();
				break;
			case 1:
				break;
			default:
				clearCurrentRoomInstance();
				break;
			}
		}
	};
	private PDataBase db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arealist);
		UserStatus.register(this);

		if (UserStatus.DeBUG) {
			Log.v("ActivityLife", "AreaList onCreate");
		}

		headText = (TextView) this.findViewById(R.id.areaHeader);
		leftButton = (Button) this.findViewById(R.id.areaHeadLeftButton);
		rightButton = (Button) this.findViewById(R.id.areaHeadRightButton);

		waitLayout = (LinearLayout) this.findViewById(R.id.areaWaitingLayout);
		areaGridView = (GridView) this.findViewById(R.id.area_grid);
		areaGridView.setSelector(new ColorDrawable(0x00000000));// 取消GridView点击或者选择时期背景
		roomListGridView = (GridView) this.findViewById(R.id.areaRoomListGrid);
		roomListGridView.setSelector(new ColorDrawable(0x00000000));

		currentRoomLayout = (LinearLayout) this
				.findViewById(R.id.areaListCurrentRoomLayout);
		currentRoom_icon = (ImageView) this
				.findViewById(R.id.areaListCurrentRoom_icon);
		currentRoom_exit = (ImageView) this
				.findViewById(R.id.areaListCurrentRoom_exit);
		currentRoom_name = (TextView) this
				.findViewById(R.id.areaListCurrentRoom_name);
		currentRoom_anchor = (TextView) this
				.findViewById(R.id.areaListCurrentRoom_anchor);

		// Warns when the running-environment flag in UserStatus is off and the device is not on
		// Wi-Fi.
		if (!UserStatus.appRunningEnvironment && !Utility.isWiFi(this)) {
			RunningEnvironmentDialog dialog = new RunningEnvironmentDialog(this);
			dialog.show();
			RunningEnvironmentDialog_hasShowed = true;
		}

		// Logged-in users get their own id and name in the header and the login button hidden;
		// otherwise initGuest creates a random guest identity.
		if (((UserStatus) (this.getApplicationContext())).GetLoginStatus()) {
			uid = Long
					.valueOf(((UserStatus) (this.getApplicationContext())).m_UserInfo
							.GetID());
			leftButton.setVisibility(View.GONE);
			headText.setText(((UserStatus) (this.getApplicationContext())).m_UserInfo
					.GetUserName().toString());
		} else {
			initGuest();
		}

		// Order matters: uid must already be set here because showAreaList copies it into the
		// request params.
		showAreaList();
		setListener();
		// false is the bManual flag that reaches ApplicationUtil.CheckConfigFile after the
		// download finishes.
		DownloadConfigXml(false);
	}

	private void setListener() {
		// Only reachable for guests, since the button is hidden whenever the user is logged in.
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent loginIntent = new Intent();
				loginIntent.putExtra("com_from", 0);
				loginIntent.setClass(AreaList.this, Login.class);
				startActivity(loginIntent);
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AreaList.this, SearchActivity.class);
				startActivity(intent);
			}
		});

		areaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Moves the highlight to the tapped position and redraws, then loads rooms using
				// the adapter's item id as the category id "cid".
				areaAdapter.setSelectItem(arg2);
				areaAdapter.notifyDataSetChanged();
				showRooms(areaAdapter.getItemId(arg2));

			}

		});

		roomListGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Any room activity still open is finished first, so at most one room is tracked
				// in UserStatus.currentRoomInstance.
				initSendingDialog("正在进入房间...");
				if (UserStatus.currentRoomInstance != null) {
					clearCurrentRoomInstance();
				}
				// Stored in the static UserStatus.intentRoom before ChatRoom4 starts; onResume
				// also reads it to label the current-room bar.
				UserStatus.intentRoom = roomListAdapter.getList().get(arg2);

				// Posting the start lets the progress dialog appear first; the runnable then stops
				// it and nulls the field so the next tap builds a fresh dialog.
				handler.post(new Runnable() {
					@Override
					public void run() {

						if (progressDialog != null) {
							progressDialog.stop();
							progressDialog = null;
						}
						Intent intent = new Intent();
						intent.setClass(AreaList.this, ChatRoom4.class);
						startActivity(intent);
					}
				});

			}

		});

		currentRoomLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 当前房间的实例仍然存在
				if (UserStatus.currentRoomInstance != null) {
					// 那么进入到那个房间继续操作（上、下麦；发送、接收消息之类）
					startActivity(UserStatus.currentRoomInstance.getIntent());
					// 如果进入当前房间，那么第一页的底部显示当前房间提示条的LAYOUT即消失
					currentRoomLayout.setVisibility(View.GONE);
				} else {
					// 此时用户退出，但进入房间提示依然显示，那么只能显示已被关闭
					Toast.makeText(AreaList.this, "该房间已被强制关闭，请重进!",
							Toast.LENGTH_SHORT).show();
					// Hides the bar even though no room is open, so the stale entry disappears.
					clearCurrentRoomInstance();
				}
			}

		});

		currentRoom_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Exit runs in this order: finish the room, persist the user's message and room
				// settings, then close the dialog; exceptions are only printed.
				initSendingDialog("正在退出房间...");

				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							clearCurrentRoomInstance();
							saveAttribute();
							if (progressDialog != null) {
								progressDialog.stop();
								progressDialog = null;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		});
	}

	/*
	 * 在广场上点击一个区之后，去的要是房间列表
	 */
	private void showRooms(long cid) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("cid", cid);
		// A still-running rooms task is cancelled before a new one starts, so only the latest
		// tap's task completes normally and fills roomListGridView.
		if (roomsDataTask != null
				&& roomsDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			roomsDataTask.cancel(true);
		}
		roomsDataTask = new AsyncRoomsDataTask(this, roomListGridView);
		roomsDataTask.execute(params);
	}

	private void showAreaList() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		// Same cancel-and-replace rule as showRooms; the category task also gets the waiting
		// layout, uid and the room grid.
		if (areaDataTask != null
				&& areaDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			areaDataTask.cancel(true);
		}
		areaDataTask = new AsyncRoomClassDataTask(this, areaGridView,
				waitLayout, uid, roomListGridView);
		areaDataTask.execute(params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so every key press skips the Activity's default
		// onKeyDown handling and is reported as not handled here.
		return false;
	}

	/**
	 * The grid listeners read items and ids from these static adapters, which are never assigned
	 * in this class.
	 */
	public static AreaAdapter areaAdapter = null;// 分区的Adapter
	public static RoomListAdapter roomListAdapter = null;// 房间列表的Adapter

	/**
	 * Static so a later call can find and cancel a task started earlier.
	 */
	public static AsyncRoomClassDataTask areaDataTask;// 异步任务，取广场分区数据
	public static AsyncRoomsDataTask roomsDataTask;// 异步任务，取一个区里面的房间

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Unlike onCreate, this path does not set RunningEnvironmentDialog_hasShowed, so the
		// warning appears on each new intent while the flag is still unset.
		if (!UserStatus.appRunningEnvironment && !Utility.isWiFi(this)
				&& !RunningEnvironmentDialog_hasShowed) {
			RunningEnvironmentDialog dialog = new RunningEnvironmentDialog(this);
			dialog.show();
		}
		if (((UserStatus) (this.getApplicationContext())).GetLoginStatus()) {
			uid = Long
					.valueOf(((UserStatus) (this.getApplicationContext())).m_UserInfo
							.GetID());
			leftButton.setVisibility(View.GONE);// 取消左按钮
			headText.setText(((UserStatus) (this.getApplicationContext())).m_UserInfo
					.GetUserName().toString());// 设置HEAD为用户名
		} else {
			// Restores the guest header and login button before generating a new guest identity;
			// onResume has no guest branch, so only this path and onCreate switch back to guest.
			headText.setText(R.string.app_name);
			leftButton.setVisibility(View.VISIBLE); // 显示左键为登陆
			initGuest();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (UserStatus.DeBUG) {
			Log.i("ActivityLife", "AreaList.onResume()");
		}

		if (((UserStatus) (this.getApplicationContext())).GetLoginStatus()) {
			uid = Long
					.valueOf(((UserStatus) (this.getApplicationContext())).m_UserInfo
							.GetID());
			leftButton.setVisibility(View.GONE);// 取消左按钮
			headText.setText(((UserStatus) (this.getApplicationContext())).m_UserInfo
					.GetUserName().toString());// 设置HEAD为用户名
		}
		// The bar label is "(rid)title"; for example, rid 1024 and title "Lobby" give
		// "(1024)Lobby". The anchor line is blanked when UserStatus.room_anchor is empty.
		if (UserStatus.currentRoomInstance != null) {
			// 激活提示当前房间的LAYOUT，那么在第一页的最下端显示
			try {
				currentRoomLayout.setVisibility(View.VISIBLE);
				if (UserStatus.intentRoom != null) {
					currentRoom_name.setText("("
							+ String.valueOf(UserStatus.intentRoom.getRid())
							+ ")" + UserStatus.intentRoom.getTitle());
				}
				if (!TextUtils.isEmpty(UserStatus.room_anchor)) {
					currentRoom_anchor.setText(UserStatus.room_anchor);
				} else {
					currentRoom_anchor.setText("");
				}
				// Any exception while filling the bar, including from the icon lookup, is printed
				// and the bar stays visible.
				setCurrentRoomIcon(UserStatus.intentRoom.getIconUrl());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			currentRoomLayout.setVisibility(View.GONE);
		}
		// Both analytics agents get matching onResume and onPause calls in this activity.
		GFAgent.onResume(this);
		MobclickAgent.onResume(this); // 友盟
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (UserStatus.DeBUG) {
			Log.e("ActivityLife", "AreaList onDestroy");
		}

		// Pairs with UserStatus.register in onCreate.
		UserStatus.unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (UserStatus.DeBUG) {
			Log.i("ActivityLife", "AreaList.onPause()");
		}

		GFAgent.onPause(this);
		MobclickAgent.onPause(this);// 友盟

	}

	@Override
	protected void onStop() {
		super.onStop();

		if (UserStatus.DeBUG) {
			Log.i("ActivityLife", "AreaList.onStop()");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (UserStatus.DeBUG) {
			Log.i("ActivityLife", "AreaList.onRestart()");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (UserStatus.DeBUG) {
			Log.i("ActivityLife", "AreaList.onStart()");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Neither orientation changes anything; only the call to super has an effect.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			break;
		default:
		}
	}

	/**
	 * Looks up ConfigURL under //BaseSittings in the bundled basesittings resource and falls back
	 * to a fixed URL when the lookup fails or finds no node. It then downloads that file on a
	 * background thread.
	 */
	private void DownloadConfigXml(final boolean bManual) {
		String sValue = null;

		MyXml ConfigXml = new MyXml();
		try {
			ConfigXml.loadIS(getResources().openRawResource(R.raw.basesittings),
					"UTF-8");
			ConfigXml.SelectNodeToList("//BaseSittings");
			if (UserStatus.DeBUG) {
				Log.i("AreaList", "SelectNodeToList");
			}
			if (ConfigXml.QueryNode(false) != null) {
				if (UserStatus.DeBUG) {
					Log.i("AreaList", "QueryNode");
				}
				sValue = ConfigXml.GetValueByName("ConfigURL");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (sValue == null) {
			sValue = "http://mobile.config.example/app/baseconfig.xml";
		}
		if (UserStatus.DeBUG) {
			Log.i("AreaList", sValue);
		}
		// Copied to a final local so the anonymous Thread can use it.
		final String url = sValue;

		// 下载
		new Thread() {
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet req = new HttpGet(url);

				try {
					HttpResponse response = httpclient.execute(req);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();

					InputStream is = entity.getContent();// 下载的内容
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						// Writes the app's private baseconfig.xml, replacing any previous copy;
						// BaseConfig reads this file before its backup and the bundled resource.
						fileOutputStream = openFileOutput("baseconfig.xml",
								Context.MODE_PRIVATE);
						// Copies in 1024-byte chunks until read returns -1.
						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
						}
					}
					fileOutputStream.flush();
					fileOutputStream.close();

					if (UserStatus.DeBUG) {
						Log.i("AreaList", "ConfigXml下载完成");
					}

					// The follow-up steps start an AsyncTask and use this activity, so they are
					// posted to the main-thread handler. They run only after the download
					// completes, because any exception above skips this post.
					handler.post(new Runnable() {
						public void run() {
							try {
								// 下载物品配置
								AsyncDownLoadItemXml itemxml = new AsyncDownLoadItemXml(
										AreaList.this);
								itemxml.execute();

								// A NameNotFoundException for this package skips CheckConfigFile,
								// but by then the item download has already started.
								int myversion = getPackageManager()
										.getPackageInfo(MorePage.packageName,
												0).versionCode;// 当前版本号
								ApplicationUtil app_util = new ApplicationUtil(
										AreaList.this, myversion);
								app_util.CheckConfigFile(bManual);// 检查配置文件
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * nextInt() % 9000000 lies in -8999999..8999999, so after abs and +1000000 the guest number
	 * always has seven digits, 1000000..9999999. With 1234567, the user id becomes "1001234567",
	 * the password "1234567", the name 游客1234567, and uid 1001234567.
	 */
	private void initGuest() {
		Random rd = new Random();
		int nGuest = Math.abs(rd.nextInt() % 9000000) + 1000000;
		((UserStatus) getApplicationContext()).SetUserID("100"
				+ String.valueOf(nGuest));
		((UserStatus) getApplicationContext())
				.SetPsw(String.valueOf(nGuest));
		((UserStatus) getApplicationContext()).SetUser("游客"
				+ String.valueOf(nGuest));
		uid = Long.valueOf(((UserStatus) getApplicationContext())
				.GetUserID());
	}

	private void setCurrentRoomIcon(String str_icon) {
		try {
			Bitmap bm = null;
			// 得到路径名
			String Rom_Path = getFilesDir().getAbsolutePath();
			// Icons are cached under the path from ImageUtil.initImagePath and named by the MD5 of
			// the icon URL. Only an existing cached file is shown; nothing is downloaded here, and
			// an ImagePathException leaves the current image unchanged.
			String path_icon = ImageUtil.initImagePath("/Tiao58/icon/",
					Rom_Path + "/icon/");
			String imageName = Utility.md5(str_icon);
			File temFile = new File(path_icon + imageName);
			if (temFile.exists()) {
				bm = ImageUtil.getBitmap(path_icon + imageName);
				if (bm != null) {
					currentRoom_icon.setImageBitmap(bm);
				}
			}
		} catch (ImagePathException e) {

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initSendingDialog(String message) {
		// An existing dialog is reused, so the message passed in is ignored while one is still
		// held and the old text shows.
		if (progressDialog == null) {
			progressDialog = new SendingProgressDialog(this, message);
		}
		progressDialog.start();
	}

	/**
	 * Finishes the tracked room activity and drops the static reference; the bar is hidden whether
	 * or not a room was open.
	 */
	private void clearCurrentRoomInstance() {
		if (UserStatus.currentRoomInstance != null) {
			UserStatus.currentRoomInstance.finish();
			UserStatus.currentRoomInstance = null;
			currentRoomLayout.setVisibility(View.GONE);
		} else {
			currentRoomLayout.setVisibility(View.GONE);
		}
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Only logged-in users' settings are stored, keyed by their numeric id; the database is opened
	 * and closed around the single insert.
	 */
	private void saveAttribute() {
		if (((UserStatus) (getApplicationContext())).GetLoginStatus()) {
			db = PDataBase.getInstance(this);
			db.open();
			db.insertSetAttribute(
					Long.valueOf(((UserStatus) getApplication()).m_UserInfo
							.GetID()), UserStatus.setAttribute.msgShake,
					UserStatus.setAttribute.msgSound, UserStatus.setAttribute.receiveMsg,
					UserStatus.setAttribute.roomVideo, UserStatus.setAttribute.roomVoice);
			db.close();
		}
	}

}
