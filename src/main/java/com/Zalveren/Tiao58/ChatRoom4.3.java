package com.Zalveren.Tiao58;

import android.app.Activity;
import android.app.NotificationManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;
import com.Global.UserStatus;
import com.mobclick.android.MobclickAgent;
import com.dorraro.entity.Room;
import com.dorraro.util.Utility;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatRoom4 extends Activity {
	DisplayMetrics screenDpx;
	private boolean isVideoOpen = true, isAudioOpen = true;

	// main
	private SlidingDrawer userListSliding;
	private Button onlineButton;
	private Button mainBackButton;

	private View screenPopup;

	// head, title, toppanel
	private TextView roomSpinner;
	private ImageView favourButton;

	private ImageView leftArrow;
	private boolean isUserListInited = false;

	private TabHost chatBlockTabHost;
	private Handler hallHandler;
	private NotificationManager m_NotificationManager;

	private Room room;
	private String roomID;
	private String roomIP;
	private String roomName;
	private int roomPort;

	private String userID;
	private String userPWD;

	Handler workHandler;
	HandlerThread workThread;
	boolean m_bHIAPK = false;
	boolean m_bRECHARGE_HIDE = false;

	private GestureDetector gestureDetector = null;

	// 用户列表数据List
	private List<Map<String, Object>> userList;
	private List<Map<String, Object>> micColumnUserList;
	private List<Map<String, Object>> mUserList;
	private List<Map<String, Object>> manageUserList;

	private TimerTask sortTimerTask = null;
	private Timer sortTimer;

	private int isWhichList;

	/**
	 * Timer task that posts message 1164 to the handler it is given. It runs on the Timer's own
	 * thread, so it only sends a message and leaves the work to that handler's thread.
	 */
	static class SortListTask extends TimerTask {
		Handler m_WorkHandler;

		public SortListTask(Handler WorkHandler) {
			m_WorkHandler = WorkHandler;
		}

		public void run() {
			m_WorkHandler.sendMessage(m_WorkHandler
					.obtainMessage(1164));
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.chatroom4);

		if (UserStatus.DeBUG)
			Log.v("ActivityLife", "ChatRoom4 onCreate");

		// Runs only when m_bHIAPK is set. Comparing against the literal means a null config value
		// leaves m_bRECHARGE_HIDE false.
		if (m_bHIAPK) {
			try {
				String switcher;
				MobclickAgent.updateOnlineConfig(this);
				switcher = MobclickAgent.getConfigParams(this, "HiapkHide105");
				if ("On".equals(switcher))
					m_bRECHARGE_HIDE = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		UserStatus.register(this);

		startPhoneListenerService();

		m_NotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		screenDpx = getResources().getDisplayMetrics();

		workThread = new HandlerThread("work_thread");
		workThread.start();
		// Must exist before initMainPager(), which posts 1141 to this handler.
		workHandler = new Handler(workThread.getLooper()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				workThreadHandleMessage(msg);
			}
		}; // 数据工作线程

		// If intentRoom is null or its port is not numeric, the exception is swallowed. The room
		// fields stay null or 0, and the audio and video flags keep their default of true.
		try {
			UserStatus applicationContext = (UserStatus) this
					.getApplicationContext();
			room = UserStatus.intentRoom;

			roomID = room.getRid() + "";
			roomIP = room.getIp();
			roomPort = Integer.valueOf(room.getPort());
			roomName = room.getTitle();

			if (UserStatus.DeBUG)
				Log.i("ChatRoom4", "roomID,roomIP,roomPort: " + roomID
						+ "," + roomIP + "," + roomPort);

			if (UserStatus.setAttribute != null) {
				isVideoOpen = UserStatus.setAttribute.roomVideo;
				isAudioOpen = UserStatus.setAttribute.roomVoice;
			}
			if (UserStatus.DeBUG)
				Log.w("com.shou", "VideoOpen,isAudioOpen: " + isVideoOpen
						+ "," + isAudioOpen);

		} catch (Exception bundleExcp) {
			bundleExcp.printStackTrace();
		}

		// Credentials come from m_UserInfo when logged in, otherwise from the application's stored
		// ID and password.
		if (((UserStatus) getApplicationContext()).GetLoginStatus()) {
			userID = ((UserStatus) getApplicationContext()).m_UserInfo.GetID();
			userPWD = ((UserStatus) getApplicationContext()).m_UserInfo
					.GetPassword();
		} else {
			userID = ((UserStatus) getApplicationContext()).GetUserID();
			userPWD = ((UserStatus) getApplicationContext()).GetPsw();
		}

		// A failed recent-visit record is logged and does not stop the room from opening.
		try {
			recordRecentVisitRoom(userID, roomID);
		} catch (Exception sqlEx) {
			sqlEx.printStackTrace();
		}

		initMainPager();
		initUserListLayout();

		AreaList areaL = (AreaList) UserStatus
				.getActivityByName("AreaList");
		// hallHandler stays null when no AreaList activity is registered.
		if (areaL != null) {
			hallHandler = areaL.getHandler();
		}

		// The network warning is shown 30 s after entry, and only when video is on and the
		// connection is not Wi-Fi.
		if (isVideoOpen && !Utility.isWiFi(this)) {
			uiHandler.postDelayed(new Runnable() {
				public void run() {
					warningNetwork();
				}
			}, 30000);
		}

	}

	/** 初始化主要界面, 使用SlideDrawer类实现滑动 ***/
	private void initMainPager() {

		userListSliding = (SlidingDrawer) findViewById(R.id.roomUserListSliding);

		userListSliding
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					public void onDrawerOpened() {
						// The list message and sort timer start only once the user list exists.
						// The overlay and control locks below apply on every opening.
						if (isUserListInited) {
							uiHandler.sendMessage(uiHandler
									.obtainMessage(1149));
							// A null task means no timer is running, so reopening the drawer never
							// starts a second one. Sorting begins 2 s after opening and repeats
							// every 5 s.
							if (sortTimerTask == null) {
								sortTimerTask = new SortListTask(uiHandler);
								// A cancelled Timer cannot be scheduled again, so each opening of
								// the drawer creates a new one.
								sortTimer = new Timer(true); // true:任务以Daemon方式运行
								sortTimer.schedule(sortTimerTask, 2000, 5000);
							}

						}

						screenPopup.setVisibility(View.VISIBLE);
						mainBackButton.setEnabled(false);
						leftArrow.setEnabled(false);
						chatBlockTabHost.setEnabled(false);
					}
				});

		userListSliding
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					public void onDrawerClosed() {

						// userList may still be null on an early close, so the count is only
						// refreshed when both checks pass.
						if (isUserListInited && userList != null) {
							onlineButton.setText("" + userList.size());
						}

						screenPopup.setVisibility(View.GONE);
						mainBackButton.setEnabled(true);
						leftArrow.setEnabled(true);
						chatBlockTabHost.setEnabled(true);

						// Clearing sortTimerTask here lets the next opening create a fresh task
						// and timer.
						if (sortTimerTask != null) {
							sortTimerTask.cancel();
							sortTimerTask = null;
							sortTimer.cancel();
						}
					}

				});

		userListSliding
				.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
					@Override
					public void onScrollEnded() {
						if (UserStatus.DeBUG)
							Log.d("ChatRoom4", "停止滑动, 锁定成功");
					}

					@Override
					public void onScrollStarted() {
						if (UserStatus.DeBUG)
							Log.d("ChatRoom4", "开始滑动, 解锁成功");
					}
				});

		initTitleComponent();

		initVideoComponent();

		initChatBlock();

		workHandler.sendMessage(workHandler
				.obtainMessage(1141));

		initInterAction();

		gestureDetector = new GestureDetector(this,
				new GestureDetector.OnGestureListener() {

					public static final int SWIPE_MIN_DISTANCE = 120;
					public static final int SWIPE_MIN_VELOCITY = 200;

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Thresholds are 120 px of travel and 200 px/s. Branches are tested in
						// order, so a diagonal fling counts as horizontal first.
						if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
								&& Math.abs(velocityX) > SWIPE_MIN_VELOCITY) { // Fling left
							if (UserStatus.DeBUG)
								Log.e("ChatRoom4", "Fling left");
							return true;
						} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
								&& Math.abs(velocityX) > SWIPE_MIN_VELOCITY) { // Fling right
							if (UserStatus.DeBUG)
								Log.e("ChatRoom4", "Fling right");
							return true;
						} else if ((e2.getY() - e1.getY()) > SWIPE_MIN_DISTANCE
								&& Math.abs(velocityX) > SWIPE_MIN_VELOCITY) { // Fling down
							if (UserStatus.DeBUG)
								Log.e("ChatRoom4", "Fling down");
							return true;
						} else if ((e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE
								&& Math.abs(velocityX) > SWIPE_MIN_VELOCITY) { // Fling up
							if (UserStatus.DeBUG)
								Log.e("ChatRoom4", "Fling up");
							return true;
						}
						return false;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// Returning true consumes every scroll.
						return true;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

				});

	}

	private void initTitleComponent() {

		mainBackButton = (Button) findViewById(R.id.roomHeadBackButton);
		mainBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doingBackground();

			}
		});

		favourButton = (ImageView) findViewById(R.id.roomHeadFavour);
		favourButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Logged-in users send 1168 to the work thread; others are sent to Login(3).
				if (((UserStatus) getApplicationContext()).GetLoginStatus()) {
					workHandler.sendMessage(workHandler.obtainMessage(1168));
				} else {
					Login(3);
				}
			}
		});

		onlineButton = (Button) findViewById(R.id.roomHeadOnlineButton);
		onlineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userListSliding != null && userListSliding.isOpened()) {
					userListSliding.close();
				} else {
					userListSliding.open();
				}
			}
		});

		roomSpinner = (TextView) findViewById(R.id.roomHeadName);
		// roomName is filled in onCreate before initMainPager() runs; it is null if the room
		// lookup failed.
		roomSpinner.setText(roomName);
	}

	/** 礼物列表点击: 发送选中的礼物 **/
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			GiftItemEntity gift = (GiftItemEntity) parent
					.getItemAtPosition(position);
			// sIndex must be numeric, or Integer.valueOf throws.
			sendItem(Integer.valueOf(gift.sIndex));

		}
	};

	/** 标题中的图片, 放大1.6倍 **/
	private Html.ImageGetter msgTitleImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// source is parsed as a resource id; a non-numeric value throws NumberFormatException.
			// After an OutOfMemoryError this returns null.
			int id = Integer.parseInt(source);
			Drawable d = null;
			try {
				d = getResources().getDrawable(id);
				// Example: a 20x20 drawable gets 32x32 bounds.
				d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 1.6),
						(int) (d.getIntrinsicHeight() * 1.6));
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			}
			return d;
		}
	};

	/** 消息中的图片, 原始大小 **/
	private Html.ImageGetter msgImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable d = null;
			try {
				d = getResources().getDrawable(id);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			}
			return d;
		}
	};

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecked callbacks from the button being switched off are ignored, as are clicks
			// before the user list is initialised.
			if (isChecked && isUserListInited) {
				switch (buttonView.getId()) {
				case R.id.roomUserListTitleManage:
					mUserList.clear();
					mUserList.addAll(compareList(manageUserList));
					isWhichList = 901;
					break;
				case R.id.roomUserListTitleUsers:
					mUserList.clear();
					mUserList.addAll(compareList(userList));
					isWhichList = 902;
					break;
				case R.id.roomUserListTitleArrange:
					mUserList.clear();
					// The mic column list is copied as is; the other two lists pass through
					// compareList first.
					mUserList.addAll(micColumnUserList);
					isWhichList = 904;
					break;
				default:
					break;
				}

				// Runs even for an unmatched id, leaving mUserList unchanged.
				updateAdapter();
			}
		}
	};

}
