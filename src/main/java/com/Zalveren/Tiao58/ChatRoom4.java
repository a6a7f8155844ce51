/*
 * Runs one live chat room: it logs a room socket in, fills the public, private and horn chat tabs,
 * keeps the room's user lists and shows up to three anchor video slots through an AV module.
 * Socket events reach uiHandler on the main thread, while workHandler on a HandlerThread does the
 * blocking work of connecting, reconnecting and building the user list. Daemon Timers post back
 * into both handlers for connection checks, list sorting, delayed anchor switches and the gift
 * banner, and closeThread releases them with the socket and AV module. anchorIDList maps pager
 * slots 0 to 2 to anchor IDs and follows the socket's compere array.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.Global.GiftItem;
import com.Global.GlobalDef;
import com.Global.MyXml;
import com.Global.UserInfo;
import com.Global.UserStatus;
import com.Socket.ChatFont;
import com.Socket.RoomSocket;
import com.Socket.Struct;
import com.NordaTra.AVModule;
import com.dorraro.adapter.ColourBarAdapter;
import com.dorraro.adapter.GiftAdapter;
import com.dorraro.adapter.GridAdapter;
import com.dorraro.db.PDataBase;
import com.dorraro.entity.ColourBarEntity;
import com.dorraro.entity.Room;
import com.dorraro.exception.NetAPIException;
import com.dorraro.net.AsyncDownLoadGiftFireCode;
import com.dorraro.net.AsyncDownLoadValidateCode;
import com.dorraro.net.ChatRoomAPI;
import com.dorraro.net.StatisticsAPI;
import com.dorraro.util.Utility;
import com.mobclick.android.MobclickAgent;
import com.ui.AutoScrollTextView;
import com.ui.FireCodeDialog;
import com.vellazo.sdk.statitistics.GFAgent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatRoom4 extends Activity {

	/**
	 * Start position of the endless video pager. The adapter reports Integer.MAX_VALUE pages and
	 * every position maps to slot position % 3, so page 300 is slot 0, 301 is slot 1 and 302 is
	 * slot 2, with 300 pages to the left before position 0 is reached.
	 */
	private static final int VIDEO_INITIAL_PAGE_NUMBER = 300;

	private static final String TAG = "ChatRoom4";

	// 当前屏幕的信息
	private Room room;
	private String roomName;
	private String roomIP;
	private int roomPort;
	private String roomPWD;
	/**
	 * Static and public, so it is set outside this activity; here it is only read.
	 * showFireCodeOther uses 0 and 1 to choose between its two missed-prize toasts and hands the
	 * value on to FireCodeDialog.
	 */
	public static int giftFireCodeType;

	// 在三个窗口中各个主播的ID，根据索引查找主播在三个窗口哪个位置
	private String[] anchorIDList = new String[3];

	// 当前屏幕的所有主播的ID列表
	private List<String> anchorOnMicList = new ArrayList<String>();

	/**
	 * Number of filled slots in anchorIDList. initAnchorList recounts it from scratch,
	 * addAnchorList and removeAnchorList adjust it by one, and removeAnchorList resets it to 0
	 * when the streaming anchor leaves and no slot is left.
	 */
	private int videoNumber = 0; // 控制几个videoview打开

	// 用户个人信息
	private String userID;
	private String userPWD;

	private LayoutInflater videoInflater;
	private View micVideo1; // 视频主播1
	private View micVideo2; // 视频主播2
	private View micVideo3; // 视频主播3
	private ImageView videoBack1; // 视频1背景图
	private ImageView videoBack2; // 视频2背景图
	private ImageView videoBack3; // 视频3背景图

	// AV模块
	private AVModule m_avmodule = null;
	/**
	 * ID of the anchor that was last switched to, 0 when none. onChangeAnchor compares against it
	 * and does nothing when asked for the same anchor again, so repeated switch messages for one
	 * slot cost nothing.
	 */
	private int m_nAnchorUserid = 0; // 连接AV房间

	// 当前视频窗口
	private List<View> videoViews;
	private VideoPagerAdapter videoAdapter;
	private ViewPager videoPager;

	private LinearLayout videoLayout1;
	private LinearLayout videoLayout2;
	private LinearLayout videoLayout3;

	/**
	 * One-shot timer for the debounced anchor switch. The worker replaces it on each page change
	 * and uiHandler cancels it once WM_ON_CHANGE_ANCHOR has run, so at most one ChangeAnchorTask
	 * is pending.
	 */
	private Timer micTimer;
	private SeekBar soundBar;
	private AudioManager audiomanage;

	private SlidingDrawer userListSliding;

	// Socket通信相关
	RoomSocket m_Socket = null;
	/**
	 * Current connection-check task. Each state change cancels it and schedules a new
	 * CheckConnectionTask with its own period: every 1 s after a failed connect, 3 s after a
	 * failed login, 5 s after success, 2 s after a lost link, and after the kick length following
	 * a kick. The room-full login failures only cancel it.
	 */
	private TimerTask m_TimerTask = null;
	private boolean m_bLoginFinished = false;
	/**
	 * Keeps the no-network dialog to one showing per outage: checkConnection clears it when it
	 * shows the dialog and sets it again as soon as a network is available.
	 */
	private boolean netWanted = true;
	/**
	 * Set when the user is kicked and not cleared anywhere in this class, so later
	 * WM_CONNECTION_LOST messages are ignored instead of starting the 2 s reconnect checks.
	 */
	private boolean beKicked = false;

	private GridView faceTable;
	private RelativeLayout faceLayout;
	private RelativeLayout publicChatBlockTab;
	private RelativeLayout privateChatBlockTab;
	private RelativeLayout hornChatBlockTab;
	private ColourBarAdapter colorBarAdapter;
	private GridAdapter faceAdapter;
	private GiftAdapter giftAdapter;
	private GridView colorBarTable;
	private GridView giftTable;
	private RelativeLayout giftNumLayout;
	private EditText publicChatBlock;
	private EditText privateChatBlock;
	private EditText hornChatBlock;
	private Spinner choiceUserSpinner;
	private Spinner giftNumSpinner;
	private CheckBox isPrivateCheckBox;
	private ArrayAdapter<String> choiceUserAdapter;
	/**
	 * Maps user ID to the name shown in choiceUserSpinner. The send code turns the selected name
	 * back into an ID by scanning this map, so the spinner text and this map must be updated
	 * together; a name not in the map resolves to ID 0.
	 */
	private Map<String, String> choiceUserMap = null;

	// 用于处理Socket相关消息
	private Handler hallHandler;

	private TabHost chatBlockTabHost;
	private ListView userListView;
	private ImageButton isWhereButton;
	private List<Map<String, Object>> userList; // 当前房间的用户信息，包括游客和会员
	// 的信息
	private List<Map<String, Object>> mUserList; // 根据用户输入的选择显示的用户列表,当需要显示游客和
	// 会员的时候使用
	// 和上面的mUserList是一个简单的引用，引用 userList的内容。
	// 我们操作的
	// userList
	// 数据结构，mUserList也会同时发生变化
	private UserListViewAdapter m_lv_adapter = null; // 显示用户列表的adapter
	private ImageView faceIcon;
	private ImageView colorIcon;

	// 获取视频背景播放按钮
	private ImageView playBtn1;
	private ImageView playBtn2;
	private ImageView playBtn3;

	private List<Map<String, Object>> micColumnUserList;// 麦序列表的内容

	private ImageView rightArrow;

	private RadioButton userButton;
	private RadioButton manageButton;
	private RadioButton micButton;
	/**
	 * Entries for room administrators, built in initUserList from the socket's admin map and
	 * extended in onAddUser for arriving users whose leader level is at least 40.
	 */
	private List<Map<String, Object>> manageUserList;
	/**
	 * Result of the last searchList call, a filtered subset of mUserList that the adapter shows
	 * while isSearched is true.
	 */
	private List<Map<String, Object>> searchUserList;

	private RelativeLayout personLayout;

	private Button onlineButton;

	private TextView onMicName;
	private TextView onMicCount;
	/**
	 * True after any non-null search text, including an empty one; while set, the list-change
	 * refresh leaves mUserList alone and the periodic sort only reorders the search result.
	 */
	private boolean isSearched = false;

	private EditText searchUserInput;
	private Timer m_Timer;

	private Dialog roomListDialog; // 用于显示选择房间的视窗

	private List<Room> roomList;
	private EditText inputChatEditText;
	private Button inputSendButton;
	InputMethodManager imm;

	/**
	 * True between onPause and onResume. onDisplayMessage raises a status-bar notification for
	 * incoming private messages only while this is set.
	 */
	private boolean m_bPaused = false;
	/**
	 * Whether the socket is believed logged in. WM_CHECKCONNECTION asks the worker to reconnect
	 * whenever the network is up and this is false, and page changes only request an anchor switch
	 * while it is true.
	 */
	private boolean m_bLinked = false;
	/**
	 * Time in ms of the last colour bar accepted. It starts at 0, so the first send never falls
	 * inside the cooldown checked in initColourBarGridView.
	 */
	private long lastColourBarTime = 0;

	/**
	 * One of the OnWhichList constants, naming which list mUserList currently mirrors; the radio
	 * buttons set it and the refresh and sort messages read it.
	 */
	private int isWhichList;

	/**
	 * Set at the end of initUserListView. Drawer, search and radio callbacks check it, because the
	 * lists and m_lv_adapter are null until the first user list has been built.
	 */
	private boolean isUserListInited = false;
	/**
	 * Guards the copies of choiceUserMap taken in getIDFromSpinner and onClick_sendColourBar.
	 */
	private Object m_ChatRoomMapLock = new Object();

	DisplayMetrics screenDpx;
	private View screenPopup;

	private Timer laterTimer;

	private TextView roomSpinner;
	private Button rechargeButton;

	private GestureDetector gestureDetector = null;
	private float oldTouchValue;

	private Timer sortTimer;
	/**
	 * Guards sorting and removals on the user lists; compareList, onUserLeaveRoom, onAddUser,
	 * getIndexOfUserList and searchList all take it.
	 */
	private Object listLock = new Object();
	private TimerTask sortTimerTask = null;
	private ImageView leftArrow;

	private RelativeLayout roomChioceLayout;

	private ImageView cancelImage;
	

	/**
	 * Room ID as a decimal string built from room.getRid(); it is parsed back to long or int for
	 * the recent-visit record, favourites and AV start.
	 */
	private String roomID; // 最后确认为房间的ID

	private TextView accountNum;
	private RelativeLayout inputLayout;

	private TextView publicChatTitle;
	private TextView privateNewMsgCount;
	private TextView privateChatTitle;
	private TextView hornNewMsgCount;
	private TextView hornChatTitle;

	/**
	 * Messages appended since each chat box was last cleared; the check methods clear a box once
	 * its counter passes its limit.
	 */
	private int publicChatMessageCount;
	private int privateChatMessageCount;
	private int hornChatMessageCount;

	/**
	 * Edge length in pixels of gift icons in gift messages, set by initGiftSize from the screen
	 * width once login data arrives.
	 */
	private int m_nGiftSize = 30;

	// 聊天屏幕点击事件
	private ImageView userBackButton;
	private ImageView chatIcon;
	private ImageView giftIcon;
	private ImageView favourButton;
	private ImageView micPhone;

	private Button mainBackButton;

	/**
	 * Volume at or below which audio counts as off: the seek bar, volume keys, onResume and
	 * initVideoComponent switch anchor audio off at this level and back on above it.
	 */
	private static int minVolume = 2;
	/**
	 * Volume restored when audio is wanted but the stream sits at or below minVolume, in
	 * initVideoComponent and onResume.
	 */
	private static int defaultVolume = 10;

	/**
	 * Daemon timer that polls the gift banner every 2 s after a 15 s delay; WM_CLOSEDRUNNING and
	 * closeThread cancel it.
	 */
	private Timer bigItemRunTimer;
	private TimerTask bigItemRunTimerTask = null;
	private AutoScrollTextView m_BigItemRunning = null;
	private NotificationManager m_NotificationManager;

	private ViewGroup.LayoutParams m_VideoLayoutParams;

	/**
	 * Anchor whose audio was last opened. The seek bar and volume-up key pass it to openAudioShow
	 * when audio is switched back on; null there means the first on-mic slot.
	 */
	private String showMicID = null;
	public static String showMicName = null;

	// m_bAvModuleInited 当 AV模块Init完毕后将被设置成true。
	private boolean m_bAvModuleInited = false;

	/**
	 * Pending ChangeAnchorTask, or null when no debounced switch is waiting.
	 */
	private TimerTask micTimerTask = null;

	// 聊天字体
	private ChatFont m_Font = new ChatFont();

	// 聊天表情 <Face> Hot key
	private Map<Integer, String> m_FacesMap = null;
	/**
	 * Face lookup by hot key, a four-character token such as "/xx/", filled by loadFaceXml and
	 * used by the message renderers to swap hot keys for images.
	 */
	private Map<String, Face> m_FaceHotKeyMap = new HashMap<String, Face>();
	/**
	 * The same Face objects keyed by their file path from faceconfig.
	 */
	private Map<String, Face> m_FacePathMap = new HashMap<String, Face>();

	// 聊天颜色
	private ArrayList<ColourBarEntity> colourBarList = new ArrayList<ColourBarEntity>();
	// 禁麦支持.
	private boolean convertMicphone = true;// 默认是解开 麦克 阻止
	/**
	 * Whether video is wanted. Taps on the video or play buttons flip it, warningNetwork clears it
	 * on mobile data, and doingBackground and closeThread copy it into
	 * UserStatus.setAttribute.roomVideo so the next visit starts the same way.
	 */
	private boolean isVideoOpen = true;// 默认开启视频阻止
	/**
	 * Whether anchor audio is wanted; it changes when the volume crosses minVolume and is saved to
	 * setAttribute.roomVoice together with the video flag.
	 */
	private boolean isAudioOpen = true;// 默认开启音频阻止

	private TimerTask laterTimerTask = null;
	private final static String PHONE_LISTENER_SERVICE = "com.Zalveren.Tiao58.PhoneListenerService";
	/**
	 * Implicit intent naming the phone listener service by action; onCreate starts the service and
	 * onDestroy stops it with this same object.
	 */
	private Intent PhoneListenerServiceIntent = new Intent(
			PHONE_LISTENER_SERVICE);

	/**
	 * Unread private messages shown on the private tab badge; selecting the private tab sets it
	 * back to 0.
	 */
	private int privateNewMsgCountNum = 0;
	/**
	 * Unread horn messages for the horn tab badge.
	 */
	private int hornNewMsgCountNum = 0;

	// 是否为聊天辅助程序.
	boolean m_bHIAPK = false;
	// 是否不让充值。
	boolean m_bRECHARGE_HIDE = false;

	// 聊天背景资源
	private Bitmap m_BackBitmap = null;

	/**
	 * Background looper for workHandler; after closeThread quits it, messages sent to workHandler
	 * are no longer handled.
	 */
	HandlerThread workThread;
	Handler workHandler;

	/**
	 * Millisecond timestamps from onResume and onPause, passed to StatisticsAPI to add this visit
	 * to the online time.
	 */
	long mStartSecond;
	long mEndSecond;
	/**
	 * Static timestamps for the fire-code window: time is set outside this class, time_other when
	 * the code dialog opens, and their difference is taken from the 60 s limit.
	 */
	public static long time_other;
	public static long time;

	/**
	 * One face from faceconfig: display name, file path, hot key text and a numeric type; both
	 * face maps share the same instances.
	 */
	public class Face {
		public String m_sName;
		public String m_sPath;
		public String m_sHotKey;
		public int m_nType;
	}

	// 记住一个Bitmap任务，该任务是在播放用户赠送的礼物特效时用的
	public static Bitmap giftFireCodeBitmap = null;

	private AsyncDownLoadValidateCode validateCodeTask;// 主要用于加载进度条，最早出现的提示用户自己等待,禁止用户操作
	private AsyncDownLoadGiftFireCode giftFireCodeTask;// 主要用于加载进度条，最早出现的提示用户自己等待,禁止用户操作

	/**
	 * Last fire-code dialog opened by showFireCodeOther.
	 */
	private FireCodeDialog fireCodeDialog;
	private EditText m_roomPasswordEdit = null;

	// 提示信息的显示间隔控制
	long toastTime = 0L;
	long interval = 5000L;
	boolean isShowToast = true;
	/**
	 * Declared false and not changed in this class; while false, users below level 11 and leader
	 * level 40 cannot send public chat at all rather than the five-character variant.
	 */
	boolean isNotVipSendPublicMessage = false;
	/**
	 * Public chat block from the login reply: non-zero arg1 on WM_ENTERROOM_SUCCESS sets it, and
	 * then users whose leader level is below 40 are refused public messages.
	 */
	boolean m_bBlockSysInfo = false;

	// 定时通知工作线程检查连接
	static class CheckConnectionTask extends TimerTask {
		/**
		 * Handler of the work thread; the task keeps no reference to the activity.
		 */
		Handler m_WorkHandler;

		public CheckConnectionTask(Handler h) {
			m_WorkHandler = h;

		}

		/**
		 * Runs on the Timer thread and only posts WM_CHECKCONNECTION; the worker relays it to
		 * uiHandler, where checkConnection can show its dialog.
		 */
		public void run() {
			m_WorkHandler.sendMessage(m_WorkHandler
					.obtainMessage(GlobalDef.WM_CHECKCONNECTION));
		}

	}

	/**
	 * Main-thread handler that the socket posts every room event to. Each case reads msg.what,
	 * with arg1, arg2 and obj carrying case-specific values. The whole switch sits in one try, so
	 * a failure inside one case, such as a user missing from the room map, prints the exception
	 * and skips the rest of that message only.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int nCommand = msg.what;

			try {

				switch (nCommand) {

				// Login refused. The room-full codes 8 and 20 cancel the connection checks so no
				// retry happens; any other code restarts checks after 1 s and every 3 s, which
				// leads to WM_RECONNECT while m_bLinked is false.
				case GlobalDef.WM_ENTERROOM_FAILED:
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_ENTERROOM_FAILED ------");
					}
					String message = "";
					if (msg.arg1 == 8) {
						message += "房间人数已满，请稍后再试。升级VIP，可进入任意人满房间。";
						if (m_TimerTask != null) {
							m_TimerTask.cancel();
							m_TimerTask = null;
							m_Timer.cancel();
						}
					} else if (msg.arg1 == 20) {
						message += "房间人数已达上限，请稍后再试。";
						if (m_TimerTask != null) {
							m_TimerTask.cancel();
							m_TimerTask = null;
							m_Timer.cancel();
						}
					} else {
						message = "登录失败，请稍后再试...";
						if (m_TimerTask != null) {
							m_TimerTask.cancel();
							m_TimerTask = null;
							m_Timer.cancel();
						}
						m_TimerTask = new CheckConnectionTask(workHandler);
						m_Timer = new Timer(true);
						m_Timer.schedule(m_TimerTask, 1000L, 3000L);// 1秒后开始，每3秒检查一次连接
					}
					onDisplaySysInfoMessage(message);
					m_bLoginFinished = true;
					break;
				// Login accepted: prints the welcome, a mobile-data warning when not on WiFi and,
				// unless recharge is hidden, the upgrade text. It then builds the recent-room
				// dialog, marks the link up and replaces the connection check with a 5 s one.
				case GlobalDef.WM_ENTERROOM_SUCCESS:
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_ENTERROOM_SUCCESS ------");
					}
					String sMessage = "登录成功,正在初始化房间用户列表...";
					onDisplaySysInfoMessage(sMessage);
					if (!isWiFi()) {
						String sMessage2 = "您正在使用3G或GPRS网络，本软件将产生一定的流量费用，建议在WIFI环境下使用本软件！";
						onDisplaySysInfoMessage(sMessage2);
					}

					// The img src values are parsed by msgTitleImageGetter as drawable IDs, and
					// onDisplaySysInfoMessage turns the upgrade and recharge phrases in this text
					// into clickable spans.
					String sMessage3 = "办理升级vip<img src='2130837705'/>、"
							+ "升级皇冠<img src='2130837714'/><img src='"
							+ "2130837713'/><img src='"
							+ "2130837710'/><img src='"
							+ "2130837709'/><img src='"
							+ "2130837707'/>、" + "购买靓号、充值9158币，请到房间成员列表代理<img src='"
							+ "2130837715'/>处咨询购买。";

					if (!m_bRECHARGE_HIDE){
						onDisplaySysInfoMessage(sMessage3);
					}

					initRoomList();

					m_bLinked = true;

					if (m_TimerTask != null) {
						m_TimerTask.cancel();
						m_TimerTask = null;
						m_Timer.cancel();
					}
					m_TimerTask = new CheckConnectionTask(workHandler);
					m_Timer = new Timer(true);
					m_Timer.schedule(m_TimerTask, 1000L, 5000L);

					// arg1 carries the public-chat block: 0 allows public chat, any other value
					// blocks it for low leader levels in onButtonSendMessage.
					if (msg.arg1 == 0) {
						m_bBlockSysInfo = false;
					} else {
						m_bBlockSysInfo = true;
					}

					break;
				// Socket lost. Unless the user was kicked, checks run every 2 s; each check asks
				// the worker to reconnect while the network is up and m_bLinked stays false.
				case GlobalDef.WM_CONNECTION_LOST:
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_CONNECTION_LOST ----- 与服务器断开连接...");
					}
					if (!beKicked) {
						String sMsg = "与服务器断开连接...";
						onDisplaySysInfoMessage(sMsg);

						m_bLinked = false;

						if (m_TimerTask != null) {
							m_TimerTask.cancel();
							m_TimerTask = null;
							m_Timer.cancel();
						}
						m_TimerTask = new CheckConnectionTask(workHandler);
						m_Timer = new Timer(true);
						m_Timer.schedule(m_TimerTask, 1000L,
								2000L);
					}
					break;
				case GlobalDef.WM_INITITEMGRIDVIEW:
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_INITITEMGRIDVIEW");
					}


					break;

				case GlobalDef.WM_INITGIFTNUMSPINNER:
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_INITGIFTNUMSPINNER");
					}

					break;

				// Temporary notice from the room; it is rendered into the private tab.
				case GlobalDef.WM_TEMPPOST: { // 临时公告
					Struct.AVTempPost avTempPost = (Struct.AVTempPost) msg.obj;
					onDisplayTempPost(avTempPost, true);
					break;
				}

				// Private chat line. arg2 0 renders it as a received private message; any other
				// value renders it as the user's own message, which also switches to the private
				// tab.
				case GlobalDef.WM_DISPLAYPRIVATEMESSAGE: {
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4",
								"uiHandler WM_DISPLAYPRIVATEMESSAGE -----: "
										+ msg.arg1 + "," + msg.obj);
					}

					ChatFont ac = (ChatFont) msg.obj;

					if (msg.arg2 == 0) {
						onDisplayMessage(ac, true, false);
					} else {
						onDisplayMessage(ac, false, true);
					}

					break;
				}

				// Room user info has arrived. initTextFont needs m_Socket.m_myInfo, so it cannot
				// run earlier; the user list is then built on the worker and the online count
				// shows the socket's current map size.
				case GlobalDef.WM_REFRESH_MULTIROOMUSERINFO: { // 登录完成
					m_bLoginFinished = true;
					initTextFont();// 初始化聊天字体下拉选择框
					initGiftSize();

					workHandler.sendMessage(workHandler
							.obtainMessage(GlobalDef.WM_INITUSERLISTVIEW));
					int nUserNum = m_Socket.m_RoomInfo.m_mapUserList.size();
					onlineButton.setText(nUserNum + "");



					break;
				}

				// Room password wrong or missing; the dialog either retries login with the typed
				// password or closes the room.
				case GlobalDef.WM_MULTIROOM_PWDERROR: {
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_MULTIROOM_PWDERROR ------");
					}
					showLoginPassWordDialog();

					break;
				}

				// Only the list maps change here; the visible list picks the arrival up on the
				// next refresh or sort.
				case GlobalDef.WM_ADD_USER: { // 用户进入
					String sUserID = (String) msg.obj;

					onAddUser(sUserID);

					break;
				}

				// Trimmed before lookup because the list keys are trimmed IDs.
				case GlobalDef.WM_USER_LEAVEROOM: { // 用户离开
					String sUserID = (String) msg.obj;
					sUserID = sUserID.trim();

					onUserLeaveRoom(sUserID);

					break;
				}

				case GlobalDef.WM_DISPLAYMESSAGE: { // 显示聊天消息
					ChatFont sMsg = (ChatFont) msg.obj;
					onDisplayMessage(sMsg, false, false);
					break;
				}

				case GlobalDef.WM_NOTIFY_SYSINFO: { // 系统消息

					String msg1 = (String) msg.obj;

					onDisplaySysInfoMessage(msg1);// 展示系统信息
					break;
				}

				// Ordinary gift; the luxurious case below also starts the scrolling banner.
				case GlobalDef.WM_ADD_ITEMMESSAGE_MULTI: {
					GiftItem Item = (GiftItem) msg.obj;
					onDisplayItemMessage(Item);
					break;
				}

				case GlobalDef.WM_ADD_ITEMMESSAGE_LUXURIOUS: {
					GiftItem Item = (GiftItem) msg.obj;
					onDisplayLuxuriousItemMessage(Item);
					break;
				}

				// Lucky win in this room, shown in the private tab.
				case GlobalDef.WM_DISPLAYLUCKYMESSAGE: { // 中奖

					Struct.AVLuckyWin avLuckyWin = (Struct.AVLuckyWin) msg.obj;
					onDisplayLuckyWin(avLuckyWin);

					break;
				}

				// Network present and not linked means a reconnect on the worker; no network only
				// marks the link down, so the next periodic check tries again.
				case GlobalDef.WM_CHECKCONNECTION: { // 检查连接
					if (!checkConnection()) {

						m_bLinked = false;

					} else {

						if (!m_bLinked) {
							workHandler
							.sendMessage(workHandler
									.obtainMessage(GlobalDef.WM_RECONNECT));
						}
					}

					break;
				}

				// An anchor stopped hosting: the slot is cleared first, then the name is printed,
				// which throws and is caught if the user is no longer in the room map.
				case GlobalDef.WM_COMPERE_LEAVE: {
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_COMPERE_LEAVE -----");
					}
					String sUserID = (String) msg.obj;
					sUserID = sUserID.trim();

					removeAnchorList(sUserID);
					UserInfo pUser = m_Socket.m_RoomInfo.GetUser(sUserID);
					String Message = pUser.GetName();
					Message += "停止主持节目";
					onDisplaySysInfoMessage(Message);

					break;
				}
				// A user became anchor; addAnchorList places them in the slot matching their
				// compere position.
				case GlobalDef.WM_AGREE_COMPERE: {
					String sUserID = (String) msg.obj;
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_AGREE_COMPERE ----- "
								+ sUserID);
					}
					addAnchorList(sUserID);
					String Message = "";

					// 显示系统信息
					UserInfo pUser = m_Socket.m_RoomInfo.GetUser(sUserID);
					Message = pUser.GetName();
					Message += "成为主持人";
					onDisplaySysInfoMessage(Message);

					break;
				}
				// arg1 1 is a plain kick and any other value a kick with IP ban; arg2 is the wait
				// in minutes. The connection check restarts only after that wait, e.g. arg2 5
				// gives a first check 300000 ms later and then one every 2 s.
				case GlobalDef.WM_MULTIROOM_KICKED: {
					int type = msg.arg1;
					int time = msg.arg2;
					StringBuffer kickedMsg = new StringBuffer(1000);
					if (UserStatus.DeBUG) {
						Log.e("ChatRoom4",
								"uiHandler WM_MULTIROOM_KICKED type1,time:"
										+ type + "," + time);
					}
					// Stops WM_CONNECTION_LOST from scheduling its own checks during the wait.
					beKicked = true;
					if (type == 1) {
						kickedMsg.append("您被管理员踢出了房间，");
						kickedMsg.append(time);
						kickedMsg.append("分钟后才能重新进入该房间");
					} else {
						kickedMsg.append("您被管理员踢出了房间并被封IP，");
						kickedMsg.append(time);
						kickedMsg.append("分钟后才能重新进入该房间");
					}
					onDisplaySysInfoMessage(kickedMsg.toString());

					if (m_TimerTask != null) {
						m_TimerTask.cancel();
						m_TimerTask = null;
						m_Timer.cancel();
					}

					// Replaces any running check so only the delayed one remains.
					m_TimerTask = new CheckConnectionTask(workHandler);
					m_Timer = new Timer(true);

					// 延时 time 分钟
					m_Timer.schedule(m_TimerTask, time * 60 * 1000, 2000L);
					break;
				}

				// Same account logged in elsewhere: the hall is told to drop its reference,
				// resources are released and the activity finishes even if closeThread throws.
				case GlobalDef.WM_MULTIROOM_LOGINANOTHER:
					// 账号在其他地方登录，退出房间
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4",
								"uiHandler WM_MULTIROOM_LOGINANOTHER 账号在其他地方登录，退出房间 ------");
					}
					Toast.makeText(ChatRoom4.this, "您已在其他地方登录，退出房间。", Toast.LENGTH_LONG).show();
					noticeHallClearRoomInstance();



					try {
						closeThread();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						finish();
					}
					break;

				// 初始化主播列表，并打开主播视频
				case GlobalDef.WM_INIT_OUTPUTCTRL: {

					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4",
								"uiHandler WM_INIT_OUTPUTCTRL 初始化主播列表，并打开主播视频 ------");
					}

					// Rebuilds all three slots from the socket's compere array before any video is
					// touched.
					initAnchorList();

					// The first time, initVideoShow starts the AV module and picks the first
					// filled slot; afterwards the pager moves to the first filled slot.
					if (!m_bAvModuleInited) {
						initVideoShow();
					} else {
						int one = getOneOfAnchorIDList();

						// setCurrentItem to the page already shown fires no onPageSelected, so in
						// that case the mic name and switch are done directly. When no slot is
						// filled, one is -1 and the pager goes to page 299, which is slot 2.
						if (one == getCurrentVideoItem()) { // 查看当前的是不是
							// 可用的第一个视频
							setMicName(anchorIDList[one]);

							uiHandler.sendMessage(uiHandler.obtainMessage(
									GlobalDef.WM_ON_CHANGE_ANCHOR, one, 0, 0));

						} else {
							videoPager.setCurrentItem(one + VIDEO_INITIAL_PAGE_NUMBER);
						}
					}

					break;
				}

				// arg1 is the slot to switch to. With the AV module started only a slot with a
				// positive ID switches; before that, an anchor in slot 0 starts the module through
				// onChangeAnchor(0) and the pager returns to page 300.
				case GlobalDef.WM_ON_CHANGE_ANCHOR: { // 切换主播

					if (m_bAvModuleInited) {

						int index = msg.arg1;
						if (index >= 0 && index < anchorIDList.length
								&& anchorIDList[index] != null) {
							int nUserID = Integer.valueOf(anchorIDList[index]);
							if (UserStatus.DeBUG) {
								Log.i("ChatRoom4",
										"uiHandler WM_ON_CHANGE_ANCHOR 切换主播 -- nUserID,index:"
												+ nUserID + "," + index);
							}

							if (nUserID > 0) {
								onChangeAnchor(index);
							}
						}

					} else {

						if (videoNumber >= 1 && anchorIDList[0] != null) {

							if (UserStatus.DeBUG) {
								Log.i("ChatRoom4",
										"uiHandler WM_ON_CHANGE_ANCHOR 切换主播   未初始化 -- videoNumber,anchorIDList[0]:"
												+ videoNumber
												+ ","
												+ anchorIDList[0]);
							}

							onChangeAnchor(0);
							videoPager.setCurrentItem(VIDEO_INITIAL_PAGE_NUMBER); // 切到第一个
						}

					}

					// The switch is done, so any pending debounced switch is dropped.
					if (micTimerTask != null) {
						micTimerTask.cancel();
						micTimerTask = null;
						micTimer.cancel();
						micTimer = null;
					}

				}

				break;

				// Horn broadcasts: arg1 1, 3 and 7 carry a chat line, 6 carries a lucky win, and
				// other types are ignored.
				case GlobalDef.WM_DISPLAYBROADCASTMESSAGE: { // 广播消息
					int type = msg.arg1;
					switch (type) {
					case 1:
					case 3:
					case 7: {
						ChatFont sMsg = (ChatFont) msg.obj;
						onDisplayBroadCastMessage(sMsg, type);
						break;
					}
					case 6: {
						Struct.AVLuckyWin luck = (Struct.AVLuckyWin) msg.obj;
						onDisplayBroadCastLuckyWin(luck);
						break;
					}
					default:
						break;
					}
					break;
				}

				// Short text from the worker, such as the favourites result.
				case GlobalDef.WM_INFO_TOAST: { // 提示信息
					String info = msg.obj.toString().trim();
					Toast.makeText(ChatRoom4.this, info, Toast.LENGTH_LONG).show();
					break;
				}

				// Restarts the banner poll: after 15 s, getRunningState checks every 2 s whether
				// the scroll has finished.
				case GlobalDef.WM_BIGITEMRUNNINGTIMER_START: { // 开始滚动通知
					if (bigItemRunTimerTask != null) {
						bigItemRunTimerTask.cancel();
						bigItemRunTimerTask = null;
						bigItemRunTimer.cancel();
					}

					bigItemRunTimerTask = new TimerTask() {
						@Override
						public void run() {

							getRunningState();
						}
					};

					// 延时 15s,每 2s 执行一次
					bigItemRunTimer = new Timer(true);
					bigItemRunTimer.schedule(bigItemRunTimerTask, 15 * 1000,
							2 * 1000);

					break;
				}
				// Banner finished: reset and hide it and stop the poll until the next luxurious
				// gift.
				case GlobalDef.WM_CLOSEDRUNNING: { // 停止滚动通知
					m_BigItemRunning.InitParameter();
					m_BigItemRunning.postInvalidate();
					m_BigItemRunning.setVisibility(View.GONE);

					if (bigItemRunTimerTask != null) {
						bigItemRunTimerTask.cancel();
						bigItemRunTimerTask = null;
						bigItemRunTimer.cancel();
					}

					break;
				}
				// arg1, arg2 and obj are passed positionally as the item index, the sender's ID
				// and the send type.
				case GlobalDef.WM_GITEM: {
					int nGLevel = msg.arg1;
					int nGSerial = msg.arg2;
					Integer nGPrice = (Integer) msg.obj;

					onDisplayGItemMessage(nGLevel, nGSerial, nGPrice);
					break;
				}
				// Room closed by an administrator; resources are released and the activity
				// finishes.
				case GlobalDef.WM_ROOM_CLOSED: { // 房间被关闭

					Toast.makeText(ChatRoom4.this, "管理员已关闭房间！", Toast.LENGTH_SHORT).show();

					try {
						closeThread();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						finish();
					}
					break;

				}

				case GlobalDef.WM_FIRECODE_INFO: {
					showFireCode(msg.arg1, msg.arg2, (String) msg.obj);
					break;
				}
				case GlobalDef.WM_FIRECODE_INFO_RES: {
					showFireCodeOther(msg.arg1, msg.arg2, msg.obj);
					break;
				}
				case GlobalDef.WM_ADD_ITEMMESSAGE_FIRE: {
					showItemFire(msg.arg1, msg.arg2, msg.obj);
					break;
				}

				// A leaving user's name is removed from the target spinner here, because
				// onUserLeaveRoom may run on the worker.
				case GlobalDef.WM_REMOVE_FROM_SPINNER: {
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4",
								"uiHandler WM_REMOVE_FROM_SPINNER -----");
					}

					String sUserName = (String) msg.obj;
					choiceUserAdapter.remove(sUserName);
					break;
				}

				// Posted every 5 s by SortListTask while the drawer is open. Without a search it
				// refills mUserList from the list being shown, sorted except for the mic list,
				// which keeps its order.
				case GlobalDef.WM_USERLIST_SORT: {
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_USERLIST_SORT -----");
					}

					if (userListSliding != null && !userListSliding.isOpened()) {
						break;
					}

					if (!isSearched) {
						switch (isWhichList) {
						case OnWhichList.USERS:
							mUserList.clear();
							mUserList.addAll(compareList(userList));
							break;
						case OnWhichList.MANAGE:
							mUserList.clear();
							mUserList.addAll(compareList(manageUserList));
							break;

						case OnWhichList.MICS:
							mUserList.clear();
							mUserList.addAll(micColumnUserList);

							break;
						default:
							break;
						}

					} else {
						// While searching only the search result is sorted again.
						searchUserList = compareList(searchUserList);

						if (UserStatus.DeBUG) {
							Log.i("ChatRoom4",
									"uiHandler WM_USERLIST_SORT -----searchUserList");
						}
					}

					m_lv_adapter.notifyDataSetChanged();

					break;
				}

				// Shows the size of userList, which onAddUser and onUserLeaveRoom keep current.
				case GlobalDef.WM_ONLINEBUTTON_UPDATES: { // 刷新在线人数
					onlineButton.setText("" + userList.size());
					break;
				}

				// The user list was built on the worker; the adapter must be attached on the main
				// thread.
				case GlobalDef.WM_INITVIEWADAPTER: {

					initUserListView();
					break;
				}

				// Refreshes only while the drawer is open and no search is shown, since the closed
				// drawer shows nothing and a search has its own list.
				case GlobalDef.WM_NOTIFYDATASETCHANGE: { // 用户列表变更
					if (userListSliding != null
							&& userListSliding.isOpened() && !isSearched) {
						switch (isWhichList) {
						case OnWhichList.USERS:
							mUserList.clear();
							mUserList.addAll(compareList(userList));
							break;
						case OnWhichList.MANAGE:
							mUserList.clear();
							mUserList.addAll(compareList(manageUserList));
							break;

						case OnWhichList.MICS:
							mUserList.clear();
							mUserList.addAll(micColumnUserList);

							break;
						default:
							break;
						}
						m_lv_adapter.notifyDataSetChanged();


					}
					break;
				}

				// arg1 is the anchor's user ID and arg2 the mic state, 0 off and 1 on.
				case GlobalDef.WM_CHANGEAUDIO_STATES: {
					if (UserStatus.DeBUG) {
						Log.e("ChatRoom4",
								"uiHandler WM_CHANGEAUDIO_STATES 主播开关麦克风------");
					}

					int nUserID = msg.arg1;
					int nStatus = msg.arg2;

					if (UserStatus.DeBUG)
						Log.e("ChatRoom4", "received changeAudio: " + nUserID + " , "
								+ nStatus);

					changeAudioState(nUserID, nStatus);
					break;
				}

				// Adds the user to the mic list; the ID is trimmed to match the stored keys.
				case GlobalDef.WM_ACCEPTSPEAK: { // 加入麦序
					String id = msg.obj.toString().trim();
					onAddMicList(id, true);
					break;
				}

				case GlobalDef.WM_SUCCESS_CANCELSPEAK: { // 移出麦序
					String uid = msg.obj.toString().trim();
					onAddMicList(uid, false);
					break;
				}

				// Private-chat verification. arg1 1 and 2 carry a code value in obj that is
				// downloaded as an image into the private chat; arg1 0 means verification passed
				// and only prints a notice.
				case GlobalDef.WM_VALIDATE_CODE: {
					if (UserStatus.DeBUG) {
						Log.i("VALIDATE_CODE", "uiHandler WM_VALIDATE_CODE -----");
					}

					String sCodeBase = null;

					if (msg.arg1 == 1) {
						sCodeBase = (String) msg.obj;

					} else if (msg.arg1 == 2) {
						sCodeBase = (String) msg.obj;

					} else if (msg.arg1 == 0) {

						// The notice counts as unread when the private tab is not shown.
						privateChatBlock
								.append("\n【提示】: "
										+ "完成验证，现在你可以正常与ta进行私聊，祝您愉快！");

						onPrivateChatNewMessagePrompt();

					}

					if (UserStatus.DeBUG) {
						Log.v("VALIDATE_CODE", "sCodeBace::=*********************=="
								+ sCodeBase);
					}

					// 下载验证码
					if (sCodeBase != null && !sCodeBase.equals("")) {

						URL sValidateCodeUrl = new URL(
								"http://code.example/active/getcode/cu_getcode_s.aspx?type=2&coid="
										+ sCodeBase);

						// 取消正在运行的任务，开启新任务
						if (null != validateCodeTask
								&& validateCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
							validateCodeTask.cancel(true);
						}

						// A running download is cancelled first, so at most one verification image
						// is being fetched; the task writes into the private chat block and tab
						// host passed here.
						validateCodeTask = new AsyncDownLoadValidateCode(
								ChatRoom4.this, privateChatBlock, chatBlockTabHost);
						validateCodeTask.execute(sValidateCodeUrl);

					}

					break;
				}

				default:
					break;

				}


			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Static so the Timer keeps only the handler, not the activity.
	 */
	static class SortListTask extends TimerTask {
		Handler m_Handler;

		public SortListTask(Handler handler) {
			m_Handler = handler;
		}

		/**
		 * Timer thread: it only posts, so the sort itself runs on uiHandler.
		 */
		public void run() {
			m_Handler.sendMessage(m_Handler
					.obtainMessage(GlobalDef.WM_USERLIST_SORT));
		}
	}

	/**
	 * Sets up the screen and starts login. The window feature must be requested before
	 * setContentView. The worker must exist before initMainPager, which sends WM_ON_CREATE to it;
	 * the room is read from the static UserStatus.intentRoom, which initRoomList sets before
	 * starting a new room.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.chatroom4);

		if (UserStatus.DeBUG)
			Log.v("ActivityLife", "ChatRoom4 onCreate");

		// m_bHIAPK is false as declared, so this online switch is read only if that flag is
		// changed.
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

		// UserStatus.getActivityByName, used below for AreaList, looks up registered activities;
		// onDestroy unregisters this one.
		UserStatus.register(this);

		startPhoneListenerService();

		m_NotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		screenDpx = getResources().getDisplayMetrics();

		// work_thread carries the blocking socket, database and network calls so the main thread
		// stays free.
		workThread = new HandlerThread("work_thread");
		workThread.start();
		workHandler = new Handler(workThread.getLooper()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				workThreadHandleMessage(msg);
			}
		}; // 数据工作线程

		// A null room or a non-numeric port throws here; the catch leaves the remaining room
		// fields unset.
		try {
			room = UserStatus.intentRoom;

			roomID = room.getRid() + "";
			roomIP = room.getIp();
			roomPort = Integer.valueOf(room.getPort());
			roomName = room.getTitle();

			if (UserStatus.DeBUG)
				Log.i("ChatRoom4", "roomID,roomIP,roomPort: " + roomID
						+ "," + roomIP + "," + roomPort);

			// Saved video and voice preferences, written back by doingBackground and closeThread.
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

		// Logged-in users use their account ID and password; guests use the guest ID and password
		// held by UserStatus.
		if (((UserStatus) getApplicationContext()).GetLoginStatus()) {
			userID = ((UserStatus) getApplicationContext()).m_UserInfo.GetID();
			userPWD = ((UserStatus) getApplicationContext()).m_UserInfo
					.GetPassword();
		} else {
			userID = ((UserStatus) getApplicationContext()).GetUserID();
			userPWD = ((UserStatus) getApplicationContext()).GetPsw();
		}

		// Parses both IDs as long; a non-numeric ID throws and the visit is simply not recorded.
		try {
			recordRecentVisitRoom(userID, roomID);
		} catch (Exception sqlEx) {
			sqlEx.printStackTrace();
		}

		initMainPager();
		initUserListLayout();

		// The hall activity's handler lets noticeHallClearRoomInstance tell it this room is gone;
		// it stays null when that activity is not registered.
		AreaList areaL = (AreaList) UserStatus
				.getActivityByName("AreaList");
		if (areaL != null) {
			hallHandler = areaL.getHandler();
		}

		// On mobile data with video on, warningNetwork runs 30 s later and turns video off 5 s
		// after its dialog.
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

		// Wires the user-list drawer, then builds title, video and chat views before login starts.
		// uiHandler messages are handled on the main thread only after onCreate returns, so views
		// built after WM_ON_CREATE is sent are still ready for the first socket event.
		userListSliding = (SlidingDrawer) findViewById(R.id.roomUserListSliding);

		userListSliding
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					public void onDrawerOpened() {
						// Before the first user list is built there is nothing to refresh or sort.
						if (isUserListInited) {
							uiHandler.sendMessage(uiHandler
									.obtainMessage(GlobalDef.WM_NOTIFYDATASETCHANGE));
							// Only one sort timer runs; the close listener cancels it.
							if (sortTimerTask == null) {
								sortTimerTask = new SortListTask(uiHandler);
								sortTimer = new Timer(true); // true:任务以Daemon方式运行
								sortTimer.schedule(sortTimerTask, 2000, 5000);
							}

						}

						// While the drawer is open the popup overlay shows, and the title back
						// button, left arrow and chat tabs are disabled.
						screenPopup.setVisibility(View.VISIBLE);
						mainBackButton.setEnabled(false);
						leftArrow.setEnabled(false);
						chatBlockTabHost.setEnabled(false);
					}
				});

		userListSliding
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					public void onDrawerClosed() {

						// Refreshes the online count from userList as the drawer closes.
						if (isUserListInited && userList != null) {
							onlineButton.setText("" + userList.size());
						}

						screenPopup.setVisibility(View.GONE);
						mainBackButton.setEnabled(true);
						leftArrow.setEnabled(true);
						chatBlockTabHost.setEnabled(true);

						// Stops the 5 s sorting that only matters while the list is visible.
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

		// Starts login on the worker; the replies write into the views built by the three calls
		// above.
		workHandler.sendMessage(workHandler
				.obtainMessage(GlobalDef.WM_ON_CREATE));

		initInterAction();

		// Only detects and logs flings: a fling counts when the finger moved more than 120 px with
		// horizontal speed above 200 px per second.
		gestureDetector = new GestureDetector(this,
				new GestureDetector.OnGestureListener() {

					public static final int SWIPE_MIN_DISTANCE = 120;
					public static final int SWIPE_MIN_VELOCITY = 200;

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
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

	/**
	 * Title bar: back sends the room to the background, the heart adds the room to favourites for
	 * logged-in users, the count button toggles the user drawer, and the title shows the room
	 * name.
	 */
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
				// The favourites call is network I/O, so it runs on the worker; guests get the
				// login prompt of type 3.
				if (((UserStatus) getApplicationContext()).GetLoginStatus()) {
					workHandler.sendMessage(workHandler.obtainMessage(GlobalDef.WM_ROOM_COLLECT));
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

		// The title only becomes clickable after login succeeds, when initRoomList attaches the
		// recent-rooms dialog.
		roomSpinner = (TextView) findViewById(R.id.roomHeadName);
		roomSpinner.setText(roomName);
	}

	/** 礼物列表点击: 发送选中的礼物 **/
	private AdapterView.OnItemClickListener giftItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			GiftItemEntity gift = (GiftItemEntity) parent
					.getItemAtPosition(position);
			// sIndex is the gift's index string from the item config; sendItem chooses target and
			// count.
			sendItem(Integer.valueOf(gift.sIndex));

		}
	};

	/** 标题中的图片, 放大1.6倍 **/
	private Html.ImageGetter msgTitleImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// source is an img src, which must be a decimal drawable ID or parseInt throws. Bounds
			// are 1.6 times intrinsic size, so a 20 by 20 icon is drawn 32 by 32; on
			// OutOfMemoryError the getter returns whatever it had, possibly null.
			int id = Integer.parseInt(source);
			Drawable d = null;
			try {
				d = getResources().getDrawable(id);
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
			// Same as the title getter but at intrinsic size; used for message bodies, faces and
			// horn content.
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

	/**
	 * Each radio button copies its list into mUserList; the admin and user lists are sorted with
	 * compareList, the mic list keeps its order.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking fires too, so only the newly checked button acts, and nothing happens
			// before the lists exist.
			if (isChecked && isUserListInited) {
				switch (buttonView.getId()) {
				case R.id.roomUserListTitleManage:
					mUserList.clear();
					mUserList.addAll(compareList(manageUserList));
					isWhichList = OnWhichList.MANAGE;
					break;
				case R.id.roomUserListTitleUsers:
					mUserList.clear();
					mUserList.addAll(compareList(userList));
					isWhichList = OnWhichList.USERS;
					break;
				case R.id.roomUserListTitleArrange:
					mUserList.clear();
					mUserList.addAll(micColumnUserList);
					isWhichList = OnWhichList.MICS;
					break;
				default:
					break;
				}

				// updateAdapter re-applies an active search over the new mUserList.
				updateAdapter();
			}
		}
	};

    /**
     * Builds three video pages from one layout and keeps their background, container and play
     * views. The AV module is created here but only started in initVideoShow once the socket knows
     * the relay server. The stream volume is then aligned with the saved audio preference.
     */
    private void initVideoComponent()
    {
    	
    	videoPager = (ViewPager) findViewById(R.id.roomVideoViewPager);
    	videoViews = new ArrayList<View>();
    	
    	videoInflater = getLayoutInflater();
    	
    	// Three separate inflations, so each slot has its own container and play button.
    	micVideo1 = videoInflater.inflate(R.layout.chatroom4_video,null);
    	micVideo2 = videoInflater.inflate(R.layout.chatroom4_video,null);
    	micVideo3 = videoInflater.inflate(R.layout.chatroom4_video,null);
    	
    	videoViews.add(micVideo1);
    	videoViews.add(micVideo2);
    	videoViews.add(micVideo3);
    	
    	// The adapter cycles these three views over an endless page range.
    	videoAdapter = new VideoPagerAdapter(this, videoViews);
    	videoPager.setAdapter(videoAdapter);
    	
    	
    	videoBack1 = (ImageView) micVideo1.findViewById(R.id.roomVideoImage);
    	videoBack2 = (ImageView) micVideo2.findViewById(R.id.roomVideoImage);
    	videoBack3 = (ImageView) micVideo3.findViewById(R.id.roomVideoImage);
    	
    	videoLayout1 = (LinearLayout) micVideo1.findViewById(R.id.roomVideoLinearLayout);
        videoLayout2 = (LinearLayout) micVideo2.findViewById(R.id.roomVideoLinearLayout);
        videoLayout3 = (LinearLayout) micVideo3.findViewById(R.id.roomVideoLinearLayout);
    	
    	playBtn1 = (ImageView) micVideo1.findViewById(R.id.playImage);
    	playBtn2 = (ImageView) micVideo2.findViewById(R.id.playImage);
    	playBtn3 = (ImageView) micVideo3.findViewById(R.id.playImage);
    	
    	
        try {

        	// Loading picture converted to an RGB_565 bitmap; initVideoShow scales it into the
        	// placeholder frame. It stays null if memory runs out.
        	m_BackBitmap = loadBitmap(this.getResources().getDrawable(
	    			R.drawable.back_video_loading));
        	
		} 
        catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
    	// Size of the first container, reused for every InsertOutput so all three outputs share
    	// it.
    	m_VideoLayoutParams = new ViewGroup.LayoutParams(videoLayout1.getLayoutParams().width, videoLayout1.getLayoutParams().height);
       
        
        // 动态的创建视频显示控件
        m_avmodule = new AVModule(ChatRoom4.this);
        
        leftArrow = (ImageView) findViewById(R.id.roomVideoLeftArrow);
    	rightArrow = (ImageView) findViewById(R.id.roomVideoRightArrow);
    	onMicName = (TextView) findViewById(R.id.roomVidioMicText);
    	onMicCount = (TextView) findViewById(R.id.roomVidioMicCount);
        
    	micPhone = (ImageView) findViewById(R.id.roomVideoOnMicImage);
        
        soundBar = (SeekBar) findViewById(R.id.soundbar);
        
       
        // Set before the page listener is attached, so moving to page 300 triggers no switch.
        videoPager.setCurrentItem(VIDEO_INITIAL_PAGE_NUMBER);
        
        
        videoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				if(UserStatus.DeBUG){
					Log.v("ChatRoom4", "onPageSelected arg0:"+arg0);
				}
				// Slot for the page, e.g. page 301 gives slot 1 and the label "2麦".
				int itemp = arg0%videoViews.size();
				onMicCount.setText((itemp+1)+"麦");
				// Before the AV module starts, paging only updates the label.
				if(m_bAvModuleInited)
				{
					if(anchorIDList[itemp] != null){
						setMicName(anchorIDList[itemp]);
						// The worker waits 500 ms before switching, so a quick run of swipes
						// switches only to the last page.
						if(m_bLinked){
							workHandler.sendMessage(workHandler.obtainMessage(GlobalDef.WM_ON_CHANGE_ANCHOR));
						}
					}
					else {
						setMicName(null);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        
        leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pages below 0 do not exist; from 300 the user would need 300 taps to reach it.
				if(videoPager.getCurrentItem() >= 1){
					videoPager.setCurrentItem(videoPager.getCurrentItem()-1);
				}
			}
		});
        
        rightArrow.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				// The page count is Integer.MAX_VALUE, so right has no practical end.
				videoPager.setCurrentItem(videoPager.getCurrentItem()+1);
			}
		});
        
        // Tapping any showing video turns video off for all slots; the play buttons undo it.
        videoLayout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isVideoOpen) {
                    isVideoOpen = false;
                    if (m_avmodule != null) {
                            cancelVideoShow(true);
                    }
                }
            }
        });
        
        videoLayout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                if (isVideoOpen) {
                    isVideoOpen = false;
                    if (m_avmodule != null) {
                            cancelVideoShow(true);
                    }
                }
			}
		});
        
        videoLayout3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                if (isVideoOpen) {
                    isVideoOpen = false;
                    if (m_avmodule != null) {
                            cancelVideoShow(true);
                    }
                }
			}
		});

        // Shown only while video is off; tapping restores all three containers.
        playBtn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!isVideoOpen){
					isVideoOpen = true;
		    		if(m_avmodule != null){
		    			openVideoShow(true);
		    		}
				}
			}
		});
        
        
        playBtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!isVideoOpen){
					isVideoOpen = true;
		    		if(m_avmodule != null){
		    			openVideoShow(true);
		    		}
				}
			}
		});
        
        playBtn3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!isVideoOpen){
					isVideoOpen = true;
		    		if(m_avmodule != null){
		    			openVideoShow(true);
		    		}
				}
			}
		});
        
        // The seek bar runs from 0 to the music stream's maximum.
        audiomanage = (AudioManager) getSystemService(AUDIO_SERVICE);
    	int maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	soundBar.setMax(maxVolume);
    	int currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
    	// Audio wanted but volume at or below 2 would be silent, so it is raised to 10; audio not
    	// wanted forces 2. E.g. a stream at 1 becomes 10 when audio is on.
    	if (isAudioOpen) {
    		if(currentVolume <= minVolume){
    			soundBar.setProgress(defaultVolume);
    			try {
    				audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, defaultVolume, 0);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}else {
				soundBar.setProgress(currentVolume);
			}
        }
        else{
        	soundBar.setProgress(minVolume);
    		try {
    			audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume, 0);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
        
        // Writes the chosen level, then reads it back because the system may apply a different
        // one, and shows that.
        soundBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int currentVolume;
				try {
					audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC,
							progress, 0);
					currentVolume = audiomanage
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					soundBar.setProgress(currentVolume);
				} catch (Exception e) {
					currentVolume = progress;
					e.printStackTrace();
				}
				// Crossing minVolume toggles anchor audio: dragging from 5 to 2 mutes every on-mic
				// anchor, and dragging back above 2 reopens showMicID.
				if (isAudioOpen && currentVolume <= minVolume) {
					isAudioOpen = false;
					cancelAudioShow();
				} else if (!isAudioOpen && currentVolume > minVolume) {
					isAudioOpen = true;
					openAudioShow(showMicID);
				}				
			}
		});
        
        // The volume bar shares space with the video and shows only while video is off.
        if(isVideoOpen){
        	soundBar.setVisibility(View.GONE);
        }else{
        	soundBar.setVisibility(View.VISIBLE);
        }
    }
    
    

    /**
     * Creates the three chat tabs in fixed order: index 0 public, 1 private, 2 horn. The
     * unread-badge and clear checks compare getCurrentTab with these indexes, so the order must
     * not change.
     */
    private void initChatBlock()
    {
    	
    	publicChatBlockTab = (RelativeLayout) LayoutInflater.from(this).inflate(
    			R.layout.chatroom_chat_public_tabwidget, null); 
    	publicChatTitle = (TextView) publicChatBlockTab.findViewById(R.id.roomChatBlockTabText);
    	publicChatTitle.setText("公聊");
    	publicChatTitle.setTextColor(0xffe7feff);
    	
    	privateChatBlockTab = (RelativeLayout) LayoutInflater.from(this).inflate(
    			R.layout.chatroom_chat_private_tabwidget, null); 	
    	privateChatTitle = (TextView) privateChatBlockTab.findViewById(R.id.roomChatBlockTabText);
    	privateChatTitle.setText("私聊");
    	privateNewMsgCount = (TextView) privateChatBlockTab.findViewById(R.id.roomChatBlockTabCount);
    	privateNewMsgCount.setVisibility(View.GONE);
    	
    	hornChatBlockTab = (RelativeLayout) LayoutInflater.from(this).inflate(
    			R.layout.chatroom_chat_horn_tabwidget, null); 
    	hornChatTitle = (TextView) hornChatBlockTab.findViewById(R.id.roomChatBlockTabText);
    	hornChatTitle.setText("喇叭");
    	hornNewMsgCount = (TextView) hornChatBlockTab.findViewById(R.id.roomChatBlockTabCount);
    	hornNewMsgCount.setVisibility(View.GONE); 
    	
    	// 得到TabHost对象chatBlockTabHost
    	chatBlockTabHost = (TabHost) findViewById(R.id.roomChatBlockTab);
    	// 准备TabHost
        chatBlockTabHost.setup();
        
        // 公聊标签设置
        TabHost.TabSpec publicChatTab = chatBlockTabHost.newTabSpec("publicChat");
        // 设置视图
        publicChatTab.setIndicator(publicChatBlockTab);
        // 设置资源视图
        publicChatTab.setContent(R.id.roomChatPublicBlockLayout);
        // 添加到tabHost
        chatBlockTabHost.addTab(publicChatTab);
        // 获得公聊频道的文本显示组件
        publicChatBlock = (EditText) findViewById(R.id.roomChatPublicBlockEditText);
        publicChatBlock.setHeight(publicChatBlock.getMeasuredHeight());
        
        // 私聊标签设置
        TabHost.TabSpec privateChatTab = chatBlockTabHost.newTabSpec("privateChat");
        // 设置视图
        privateChatTab.setIndicator(privateChatBlockTab);
        // 设置资源视图
        privateChatTab.setContent(R.id.roomChatPrivateBlockLayout);
        // 添加到tabHost
        chatBlockTabHost.addTab(privateChatTab);
        // Get the privateChatBlock textview
        privateChatBlock = (EditText) findViewById(R.id.roomChatPrivateBlockEditText);
        privateChatBlock.setHeight(privateChatBlock.getMeasuredHeight());
       
        // 喇叭标签设置
        TabHost.TabSpec hornChatTab = chatBlockTabHost.newTabSpec("hornChat");
        // 设置视图
        hornChatTab.setIndicator(hornChatBlockTab);
        // 设置资源视图
        hornChatTab.setContent(R.id.roomChatHornBlockLayout);
        // 添加到tabHost
        chatBlockTabHost.addTab(hornChatTab);
        // Get the hornChatBlock textview
        hornChatBlock = (EditText) findViewById(R.id.roomChatHornBlockEditText);
        hornChatBlock.setHeight(hornChatBlock.getMeasuredHeight());
        
        // set tabchange listener
        chatBlockTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Highlights the chosen tab's title and greys the other two.
				if(tabId == "publicChat") { 
					publicChatTitle.setTextColor(0xffe7feff);					
				}
				else{
					publicChatTitle.setTextColor(0xff4d4d4d);				
				}
				if(tabId == "privateChat") {
					privateChatTitle.setTextColor(0xffe7feff);
					// 清除私聊新消息提示
					if(privateNewMsgCountNum > 0){
						// Opening the private tab clears its unread badge.
						privateNewMsgCount.setVisibility(View.GONE);
						privateNewMsgCountNum = 0;
					}
				}
				else{					
					privateChatTitle.setTextColor(0xff4d4d4d);
				}
				if(tabId == "hornChat") {
					hornChatTitle.setTextColor(0xffe7feff);
				}
				else{					
					hornChatTitle.setTextColor(0xff4d4d4d);
				}
			}
		});
        
        try {
        	// 全局滚动文本
        	m_BigItemRunning = (AutoScrollTextView)findViewById(R.id.roomBigItemRunText);
        	// Banner background starts fully transparent; runningTextShow sets 180 when a banner
        	// runs.
        	m_BigItemRunning.getBackground().setAlpha(0); // 0~255透明度值
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Carries the slot chosen when the task was scheduled, so a later page change does not alter
     * which anchor it asks for.
     */
    static class ChangeAnchorTask extends TimerTask {

        Handler m_Handler;
        int index = -1;

        public ChangeAnchorTask(Handler handler, int num) {
            m_Handler = handler;
            index = num;
        }

		/**
		 * Posts to uiHandler with the slot in arg1; the fourth argument only fills obj.
		 */
		public void run() {
			m_Handler.sendMessage(m_Handler.obtainMessage(GlobalDef.WM_ON_CHANGE_ANCHOR, index, 0, Integer.valueOf(0)));
		}
    }


    // 初始化
    private void initInterAction() {
    	// Finds the bottom panels: roomChioceLayout holds the chat, gift and colour-bar icons;
    	// personLayout the target spinner and private checkbox; inputLayout the text box;
    	// faceLayout the shared space for the face, gift and colour-bar grids; giftNumLayout the
    	// gift count and balance.
    	roomChioceLayout = (RelativeLayout) findViewById(R.id.roomChioceLayout);
    	chatIcon = (ImageView) findViewById(R.id.roomChioceChat);
    	giftIcon = (ImageView) findViewById(R.id.roomChioceGift);
		if(m_bRECHARGE_HIDE)
			giftIcon.setVisibility(View.GONE);
    	colorIcon = (ImageView) findViewById(R.id.roomChioceColourBar);
    	
    	personLayout = (RelativeLayout) findViewById(R.id.roomPersonLayout);
    	inputLayout = (RelativeLayout) findViewById(R.id.roomInputLayout);
    	faceLayout = (RelativeLayout) findViewById(R.id.roomFaceLayout);
    	giftNumLayout = (RelativeLayout) findViewById(R.id.roomGiftNumLayout);
		choiceUserSpinner = (Spinner) findViewById(R.id.roomPersonSpinner);
		isPrivateCheckBox = (CheckBox) findViewById(R.id.roomPersonCheckBox);
		cancelImage = (ImageView) findViewById(R.id.roomPersonCancel);
        faceIcon = (ImageView) findViewById(R.id.roomInputFace);
        inputChatEditText = (EditText) findViewById(R.id.roomInputEditText);
        inputSendButton = (Button) findViewById(R.id.roomInputButton);
        faceTable = (GridView) findViewById(R.id.roomFaceGridView);
        giftTable = (GridView) findViewById(R.id.roomGiftGridView);
        colorBarTable = (GridView) findViewById(R.id.roomColorBarGridView);
        giftNumSpinner = (Spinner) findViewById(R.id.roomGiftNumSpinner);
        accountNum = (TextView) findViewById(R.id.roomGiftNum);
        rechargeButton = (Button) findViewById(R.id.roomRechargeButton);
        
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	// The four detail panels start hidden, leaving the icon row.
    	personLayout.setVisibility(View.GONE);
    	inputLayout.setVisibility(View.GONE);
    	faceLayout.setVisibility(View.GONE);
    	giftNumLayout.setVisibility(View.GONE);
    	choiceUserMap = new HashMap<String, String>();
        // The first entry stands for everyone; the send code compares the selected text with this
        // same string.
        choiceUserAdapter = new ArrayAdapter<String>(ChatRoom4.this, R.layout.simple_spinner_default_item);
        choiceUserAdapter.add("所有人");
        choiceUserAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        choiceUserSpinner.setAdapter(choiceUserAdapter);
        choiceUserSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      		@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
                // Keeps the spinner visible after a selection.
                arg0.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
           });
        // 聊天点击
        chatIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Guests get the login prompt; logged-in users switch from the icon row to the
		        // target and input panels.
		        if(!((UserStatus)getApplicationContext()).GetLoginStatus())
		        	Login(0);
		        else {
		        	if(roomChioceLayout.getVisibility() == View.VISIBLE)
		        		roomChioceLayout.setVisibility(View.GONE);
		        	if(faceLayout.getVisibility() == View.VISIBLE)
		        		faceLayout.setVisibility(View.GONE);
		        	if(giftNumLayout.getVisibility() == View.VISIBLE)
		        		giftNumLayout.setVisibility(View.GONE);
		        	isPrivateCheckBox.setVisibility(View.VISIBLE);
		        	personLayout.setVisibility(View.VISIBLE);
		        	inputLayout.setVisibility(View.VISIBLE);
		        }
			}
		});
        // 礼物点击
        giftIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Opens the gift grid and count row; the grid is built the first time.
		        if(!((UserStatus)getApplicationContext()).GetLoginStatus())
		        	Login(1);
		        else {
		        	personLayout.setVisibility(View.VISIBLE);
		        	faceLayout.setVisibility(View.VISIBLE);
		        	giftTable.setVisibility(View.VISIBLE);
		        	giftNumLayout.setVisibility(View.VISIBLE);
	        		onButtonMoreItem();
		        }
			}
		});
        // 彩色弹幕点击
        colorIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Opens the colour-bar grid; guests get the login prompt.
		        if(!((UserStatus)getApplicationContext()).GetLoginStatus())
		        	Login(0);
		        else {
		        	personLayout.setVisibility(View.VISIBLE);
		        	faceLayout.setVisibility(View.VISIBLE);
		        	colorBarTable.setVisibility(View.VISIBLE);
	        		onButtonAddColourBar();
		        }
			}
		});
        
        // 表情点击
        faceIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the face grid and hides the keyboard while it is open.
				if(faceTable.getVisibility() == View.VISIBLE){		// 若表情页面正开启,关闭之
            		faceTable.setVisibility(View.GONE);
            		faceLayout.setVisibility(View.GONE);
            	}
            	else{												// 若表情页面关闭则打开表情列表
            		faceLayout.setVisibility(View.VISIBLE);
            		faceTable.setVisibility(View.VISIBLE);
                    try{
                        // getCurrentFocus can be null; the catch covers that.
                        if(imm.isActive())
                        	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
            		onButtonAddFace();									// 放置表情
            	}
			}
		});
        // 发送按钮
        inputSendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Keyboard hidden before sending; a missing focus view only prints.
                try{
                    if(imm.isActive())
                    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            	onButtonSendMessage();						// 发送聊天信息
			}
		});

        // 输入框获得焦点
        inputChatEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
        		// Typing closes the face grid and icon row so the keyboard has room.
        		if(hasFocus)
        		{
        			if(faceLayout.getVisibility() == View.VISIBLE)				// 若表情窗口存在则关闭之
        				faceLayout.setVisibility(View.GONE);
        			roomChioceLayout.setVisibility(View.GONE);					// 关闭输入层选择窗口
        		}
			}
		});
        inputChatEditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(faceLayout.getVisibility() == View.VISIBLE)				// 若表情窗口存在则关闭之
					faceLayout.setVisibility(View.GONE);
				roomChioceLayout.setVisibility(View.GONE);					// 关闭输入层选择窗口
			}
		});
        // 取消按钮点击
        cancelImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Returns to the icon row and hides every detail panel.
                try{
                    if(imm.isActive())
                    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
	        	roomChioceLayout.setVisibility(View.VISIBLE);
	        	faceLayout.setVisibility(View.GONE);
	        	personLayout.setVisibility(View.GONE);
	        	inputLayout.setVisibility(View.GONE);
	        	giftNumLayout.setVisibility(View.GONE);	        	
			}
		});

        // 充值按钮点击
        rechargeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// vip_new 0 opens the recharge page in the same mode the coin recharge link uses;
				// the upgrade links pass 2.
				Intent intent = new Intent();
				intent.putExtra("vip_new", 0);
				intent.setClass(ChatRoom4.this, RechargePage.class);
				startActivity(intent);
			}
		});       
    }


    // 初始化用户列表窗口
    private void initUserListLayout() {
        // Drawer controls: back closes it, the search box filters, the locate button scrolls to
        // the user's own entry, and the list view is found for initUserListView.
        userBackButton = (ImageView) findViewById(R.id.roomUsersBackButton);
        userBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userListSliding.close();
			}
		});
		manageButton = (RadioButton) findViewById(R.id.roomUserListTitleManage);
		userButton = (RadioButton) findViewById(R.id.roomUserListTitleUsers);
		micButton = (RadioButton) findViewById(R.id.roomUserListTitleArrange);
        searchUserInput = (EditText) findViewById(R.id.roomUsersIsWhereEditText);
        searchUserInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit filters mUserList by name or ID; an empty text matches every entry
				// because contains("") is true, so clearing the box shows the full list.
				if(isUserListInited){
	                if(s != null){
	                	searchList(s);
	                	m_lv_adapter.setList(searchUserList);
	                    m_lv_adapter.notifyDataSetChanged();	                	
	                }
	                else{
	                	isSearched = false;
	                	m_lv_adapter.setList(mUserList);
	                    m_lv_adapter.notifyDataSetChanged();	                	
	                }
				}

			}
		});
        isWhereButton = (ImageButton) findViewById(R.id.roomUsersIsWhereButton);
        isWhereButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isUserListInited){
					// Finds the user's own row in whatever list is shown; -1 when absent.
					int index = getIndexOfUserList(userID,m_lv_adapter.getList());
					userListView.setSelection(index);
				}
				
			}
		});

        screenPopup = findViewById(R.id.roomUserPopupView);

        userListView = (ListView) findViewById(R.id.roomUserList);
        
    }

	// 工作线程消息处理
	private void workThreadHandleMessage(Message msg) {
        // Runs on work_thread; each case may block on the network or database. Results go back
        // through uiHandler because views must be touched on the main thread.
        try
        {
		int nCommand = msg.what; //消息标志  
	     switch(nCommand){
			case GlobalDef.WM_ON_CREATE:	// 创建房间
	    		if(UserStatus.DeBUG)	Log.i("ChatRoom4", "workHandler WM_ON_CREATE");
	    		String sMessage = "正在登录房间...";
				uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
				// enterRoom returns false only when the connect fails; login success or failure
				// arrives later as a socket message. A failed connect is retried through checks
				// every second.
				if(!enterRoom(null))
				{
					sMessage = "服务器连接失败，请稍后再试...";
					uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
					if(m_TimerTask != null){
						m_TimerTask = null;
						m_Timer.cancel();
					}
	                m_TimerTask = new CheckConnectionTask(workHandler);
	                m_Timer = new Timer(true);
	                m_Timer.schedule(m_TimerTask, 1000, 1000);
				}

				// Gift and face data load on this thread whatever the connect result, so chat
				// lines can be rendered once messages arrive.
				initItemsFromXmlOther();
				loadFaceXml();
				break;

	    	// Relayed to the main thread, where checkConnection can show its dialog.
	    	case GlobalDef.WM_CHECKCONNECTION:	// 检查连接
				uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_CHECKCONNECTION));
	    		break;
	        // Login again with the password typed in the password dialog.
	        case GlobalDef.WM_ENTERROOM_PWD:	// 带密码进入房间
	    		if(UserStatus.DeBUG)	Log.i("ChatRoom4", "workHandler WM_ENTERROOM_PWD" + (String)msg.obj);
	        	enterRoom((String)msg.obj);
	        	break;
			// Debounces page changes: a new request replaces the pending one and the switch fires
			// 500 ms later for the slot current at this moment.
			case GlobalDef.WM_ON_CHANGE_ANCHOR:	// 切换主播
	    		if(UserStatus.DeBUG)	Log.i("ChatRoom4", "workHandler WM_ON_CHANGE_ANCHOR");
                // Cancelling the timer drops any switch still pending.
                if (micTimerTask != null) {
                    micTimerTask = null;
                    micTimer.cancel();
                }
                micTimerTask = new ChangeAnchorTask(uiHandler, getCurrentVideoItem());
                micTimer = new Timer(true);
                micTimer.schedule(micTimerTask, 500);
				break;
			// Sent by the UI check when the network is up and the link is down.
			case GlobalDef.WM_RECONNECT:	// 重连
	    		if(UserStatus.DeBUG)	Log.i("ChatRoom4", "workHandler WM_RECONNECT");
					reConnect();
	            break;
			case GlobalDef.WM_CONNECTION_LOST:	// 连接中断
	    		if(UserStatus.DeBUG)	Log.i("ChatRoom4", "workHandler WM_CONNECTION_LOST");
            	if(checkConnection())
            	{
            		reConnect();
            	}
				break;
			// Copies the socket's maps here so the main thread is not held up.
			case GlobalDef.WM_INITUSERLISTVIEW:	// 载入用户列表
				initUserList();
				break;
			// Same removal as the UI case; onUserLeaveRoom is synchronized for calls from both
			// threads.
			case GlobalDef.WM_USER_LEAVEROOM:	// 移除用户列表中该用户
				String sUserID = (String) msg.obj;
				sUserID = sUserID.trim();
				onUserLeaveRoom(sUserID);
				break;
			// Blocking favourites request; the result returns as a toast message.
			case GlobalDef.WM_ROOM_COLLECT:	// 添加到收藏
				addToFavorites();
				break;
			default:
				break;
		}
      }
      catch (Exception e){
          e.printStackTrace();
      }
	}

	/**
	 * Back closes the innermost open layer: drawer, gift panel, input, person panel, face grid,
	 * and only then sends the room to the background. These branches return before super, so Back
	 * does not reach the default finish. Volume keys fall through to super, which changes the
	 * volume first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean nRet = true;
        try{
            if ((keyCode == android.view.KeyEvent.KEYCODE_BACK))
            {
            	if(userListSliding != null && userListSliding.isOpened()){
            		userListSliding.close();	// 若用户列表滑出则关闭之
            		return nRet;
            	}
            	
            	if(giftNumLayout.getVisibility() == View.VISIBLE)
            	{
            		giftNumLayout.setVisibility(View.GONE);
            		faceLayout.setVisibility(View.GONE);
            		personLayout.setVisibility(View.GONE);
            		roomChioceLayout.setVisibility(View.VISIBLE);
            		return nRet;
            	}
            	else if(inputLayout.getVisibility() == View.VISIBLE){
            		faceLayout.setVisibility(View.GONE);
            		inputLayout.setVisibility(View.GONE);
            		personLayout.setVisibility(View.GONE);
            		roomChioceLayout.setVisibility(View.VISIBLE);
            		return nRet;
            	}
            	else if(personLayout.getVisibility() == View.VISIBLE){
            		personLayout.setVisibility(View.GONE);
            		faceLayout.setVisibility(View.GONE);
            		roomChioceLayout.setVisibility(View.VISIBLE);
            		return nRet;
            	}
            	else if(faceLayout.getVisibility() == View.VISIBLE){
            		faceLayout.setVisibility(View.GONE);
            		roomChioceLayout.setVisibility(View.VISIBLE);
            		return nRet;
            	}
            	doingBackground();
            	return nRet;

            }
            else if(keyCode == android.view.KeyEvent.KEYCODE_HOME)
            {
					doingBackground();
					return nRet;
            }
			else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			{
            	// The 100 ms delay lets super.onKeyDown apply the volume change before the new
            	// level is read.
            	if(laterTimerTask != null)
            	{
					laterTimerTask.cancel();
					laterTimerTask = null;
					laterTimer.cancel();
				}
				laterTimerTask = new TimerTask() {
					@Override
					public void run() {
		    			int currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (UserStatus.DeBUG)
                            Log.i("ChatRoom4", "KEYCODE_VOLUME_DOWN isAudioOpen,currentVolume: " + isAudioOpen + "," + currentVolume);
		    			soundBar.setProgress(currentVolume);	// 设置进度条为当前音量
		    			// Reaching minVolume with the key turns anchor audio off, as the seek bar
		    			// does.
		    			if(isAudioOpen && currentVolume <= minVolume)
		    			{
		    				isAudioOpen = false;	// 改变音频状态标志
		    				cancelAudioShow();
		    			}
					}
				};
				laterTimer = new Timer(true);
				laterTimer.schedule(laterTimerTask, 100);
			}
			else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			{
            	if(laterTimerTask != null)
            	{
					laterTimerTask.cancel();
					laterTimerTask = null;
					laterTimer.cancel();
				}
				laterTimerTask = new TimerTask() {
					@Override
					public void run() {
		    			int currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (UserStatus.DeBUG)
                            Log.i("ChatRoom4", "KEYCODE_VOLUME_UP isAudioOpen,currentVolume: " + isAudioOpen + "," + currentVolume);
		    			soundBar.setProgress(currentVolume);	// 设置进度条为当前音量
		    			// Rising above minVolume reopens the last anchor's audio.
		    			if(!isAudioOpen && currentVolume > minVolume)
		    			{
		    				isAudioOpen = true;	// 改变音频状态标志
							openAudioShow(showMicID);
		    			}
					}
				};
				laterTimer = new Timer(true);
				laterTimer.schedule(laterTimerTask, 100);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Volume keys and every other key reach the default handling here.
		nRet = super.onKeyDown(keyCode, event);
		return nRet;
	}
	public  RoomSocket getSocket()
	{
		return m_Socket;
	}


	/**
	 * Restarts the visit timer, reopens video if the module runs and re-aligns the volume with the
	 * audio preference, as initVideoComponent does.
	 */
	@Override
	protected void onResume(){
		super.onResume();
        mStartSecond  =  System.currentTimeMillis();
        if(UserStatus.DeBUG)	Log.i("ActivityLife", "ChatRoom4 onResume");
		m_bPaused = false;
		// doingBackground turned video off; it is turned back on only when it is still wanted.
		if(isVideoOpen && m_bAvModuleInited)
		{
			openVideoShow(true);
		}
		if(isAudioOpen)
		{
			int currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume <= minVolume) {
            	soundBar.setProgress(defaultVolume);	// 设置进度条为默认音量
    			try
    			{		
	    			audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, defaultVolume,0);
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
            } else {
            	soundBar.setProgress(currentVolume);	// 设置进度条为当前音量
            }
		}
		else
		{
			soundBar.setProgress(minVolume);	// 设置进度条为最小音量
			try
			{		
				audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume,0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// The analytics agents are paired with the calls in onPause.
		GFAgent.onResume(ChatRoom4.this);
		MobclickAgent.onResume(this);
	}

	/**
	 * Ends the visit timer and leaves this instance in UserStatus, along with the shown anchor
	 * name, so other screens can return to the running room.
	 */
	@Override
	protected void onPause(){
		super.onPause();
        mEndSecond = System.currentTimeMillis();
        StatisticsAPI.calculateOnlineTime(mStartSecond, mEndSecond);

        // clearCurrentRoomInstance drops this again in onDestroy.
        UserStatus.currentRoomInstance = this;	// 暂存本对象
        UserStatus.room_anchor = onMicName.getText().toString();
        if(UserStatus.DeBUG)	Log.i("ActivityLife", "ChatRoom4 onPause");
        try{
        	m_bPaused = true;
    		GFAgent.onPause(ChatRoom4.this);
    		MobclickAgent.onPause(this);
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
	}


    /**
     * Tears down in order: statistics, registration, the notification posted under
     * R.layout.chatroom4, the phone listener service, then socket, threads and timers through
     * closeThread.
     */
    @Override
	protected void onDestroy() {
		StatisticsAPI.online(this); //网络统计
		StatisticsAPI.clearOnlineTime();  // 清除在线计时
		if(UserStatus.DeBUG){
			Log.e("ActivityLife", "ChatRoom4 onDestroy");
		}
    	UserStatus.unregister(this);
    	// Same ID sendMyNotification posts with, so the room's notification goes away with the
    	// room.
    	m_NotificationManager.cancel(R.layout.chatroom4);
    	stopPhoneListenerService();
		try{
			closeThread();
			clearCurrentRoomInstance();
        }catch(Exception e){
        	e.printStackTrace();
        }
        super.onDestroy();
		
	}
	
    @Override
	protected void onRestart() {
		super.onRestart();
		if(UserStatus.DeBUG){
			Log.i("ActivityLife", "ChatRoom4 onRestart");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(UserStatus.DeBUG){
			Log.i("ActivityLife", "ChatRoom4 onStart");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(UserStatus.DeBUG){
			Log.i("ActivityLife", "ChatRoom4 onStop");
		}
	}

	/**
	 * Reached when the room activity is brought back by an intent; the saved preferences, which
	 * may have changed meanwhile, are taken again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try{ // 更新isVideoOpen，
			isVideoOpen = UserStatus.setAttribute.roomVideo;
			isAudioOpen = UserStatus.setAttribute.roomVoice;
		}catch (Exception e){
			e.printStackTrace();
		}
		if(UserStatus.DeBUG){
			Log.i("ActivityLife", "ChatRoom4 onNewIntent");
		}
	}

	@Override
    public void onAttachedToWindow() 
    { 
      // 2004: keyguard window type. Platforms that refuse it for an app throw: the window then
      // keeps its own type.
      try {
        this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD); 
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
      super.onAttachedToWindow(); 
    }
	/**
	 * 警告网络
     */
	private void warningNetwork(){
		// Runs 30 s after onCreate on mobile data. Video is turned off 5 s after the dialog
		// appears whether or not it is dismissed, but only if video was still on when the warning
		// fired.
		if (isVideoOpen) {
			try {
				// 提示网络警告
				Dialog dialog = new AlertDialog.Builder(ChatRoom4.this).setTitle("提示")
						.setMessage("您处于非wifi网络下，视频将在5秒后关闭，如有需要可手动点击视频窗口开启。" +
								"退出房间或后台运行情况下，视频将自动关闭，可省流量。")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create();// 创建
				// 显示对话框
				dialog.show();
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isVideoOpen = false;
						cancelVideoShow(true);
					}
				}, 5000);// 5秒后关闭视频
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 切换后台运行
	 */
	private void doingBackground() {
		// Shows the main tab without finishing the room: socket and audio keep running while video
		// is stopped to save data, and the preferences are saved for the next visit.
		Intent intent = new Intent();
		intent.setClass(ChatRoom4.this, MainTab.class);
		startActivity(intent);
		if (isVideoOpen && m_bAvModuleInited) {
			cancelVideoShow(true);
		}

        // Saved so onNewIntent and the next room pick up the same choices.
        if (UserStatus.setAttribute != null) {
            UserStatus.setAttribute.roomVideo = isVideoOpen;
            UserStatus.setAttribute.roomVoice = isAudioOpen;
        }
        if(UserStatus.DeBUG){
            Log.i("ChatRoom4", "isOpen,isAudioOpen: "+isVideoOpen+","+isAudioOpen);
        }
	}
	/**
	 * 清空当前对象的实例
	 */
	private void clearCurrentRoomInstance(){
		// Only clears when an instance is stored.
		if(UserStatus.currentRoomInstance != null){
			UserStatus.room_anchor = null;
			UserStatus.currentRoomInstance = null;
		}
	}
	/**
	 * 通知大厅清空当前对象的实例
	 */
	private void noticeHallClearRoomInstance(){
		// Message 0 with no data is the whole notice the hall receives.
		if(hallHandler != null){
			hallHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 开启服务，监听手机状态
	 */
	private void startPhoneListenerService(){
		startService(PhoneListenerServiceIntent);
	}
	
	/**
	 * 停止服务，停止监听手机状态
	 */
	private void stopPhoneListenerService(){
		stopService(PhoneListenerServiceIntent);
	}
	
	private boolean enterRoom(String sPwd)
	{
		// A previous socket is quit first so only one socket posts to uiHandler.
		if(m_Socket != null)
		{
			m_Socket.QuitRoom();
			m_Socket = null;
		}
		m_Socket = new RoomSocket();
		// Room events from this socket arrive on uiHandler.
		m_Socket.SetHandler(uiHandler);
		m_Socket.SetRoomInfo(roomIP, roomPort, roomID, roomPWD);
		m_Socket.SetContext(ChatRoom4.this);
		if(UserStatus.DeBUG){
			Log.i("ChatRoom4", "ConnectServer.");
		}
		// Blocking connect, so this method is only called from the worker.
		if (!m_Socket.ConnectServer(roomIP, roomPort)) 
		{
			if(UserStatus.DeBUG){
				Log.i("ChatRoom4", "Connect Server Failed.");
			}
			return false;
		}
		else
		{
			if(UserStatus.DeBUG){
				Log.i("ChatRoom4", "Connect Server Successed.");
			}
			// Both branches send the same login; guests simply carry the guest credentials chosen
			// in onCreate.
			if (((UserStatus)getApplicationContext()).GetLoginStatus()) 
			{		
				m_Socket.SetUserInfo(userID, userPWD);	
				m_Socket.EnterRoom(sPwd);	
			}
			else 
			{
				// 游客登陆
				m_Socket.SetUserInfo(userID, userPWD);
				m_Socket.EnterRoom(sPwd);
			}
			// true means the enter request was sent, not that login succeeded.
			return true;
		}
	}  
	
	// 检查网络连接状态
	private boolean checkConnection()
	{
		// Returns true while any network is available. Without one it shows the settings dialog
		// once per outage and returns false.
		ConnectivityManager conMan=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);       
		NetworkInfo mNetworkInfo=conMan.getActiveNetworkInfo();
		if((mNetworkInfo!= null)&&mNetworkInfo.isAvailable())
		{  
			netWanted = true;
			return true;
		}  
		else
		{
			if(netWanted)
			{
		    	netWanted = false;
				Dialog dialog = new AlertDialog.Builder(ChatRoom4.this)
				.setTitle("设置网络")
				.setMessage("无可用网络连接，请检查手机网络设置或尝试重启手机！")
				.setPositiveButton("确定",    
				                  new DialogInterface.OnClickListener() {  
				                      public void onClick(DialogInterface dialog, int whichButton) {  
				                    	  // Opens the system wireless settings.
				                    	  Intent intent =new Intent("android.settings.WIRELESS_SETTINGS");
				                          startActivity(intent);    
				                      }  
				                  }) 
				.setNeutralButton("取消",   new DialogInterface.OnClickListener() {  
				                      public void onClick(DialogInterface dialog, int whichButton) { 
				                    	  
				                    	  String sMessage = "无网络连接...";
				                    	  uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
				                   
				                      }  
				                  }) 
				.create();// 创建
				// 显示对话框
				dialog.show();	
			}
			return false;
		}
	}
	
	// 重新连接
	private void reConnect()
	{
		// Reconnects with the stored room password and, when AV runs, re-switches to the current
		// slot's anchor.
		String sMessage = "正在重新建立连接...";
		uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
		// m_bLinked follows the connect result only; the login reply arrives later.
		if(!enterRoom(roomPWD))
		{
			sMessage = "服务器连接失败，请稍后再试...";
    		uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
			m_bLinked = false;
		}
		else
		{
            m_bLinked = true;
            if(m_bAvModuleInited){
            	uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_ON_CHANGE_ANCHOR, getCurrentVideoItem(), 0, 0));
            }
		}
	}
	
	// 检查是否为wifi网络
	private boolean isWiFi()
	{
		// Compares the WiFi network state's name, so only a fully connected WiFi counts.
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);    
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        String info = wifi.toString();
        if (info != null && info.equals("CONNECTED"))
        {  	
        	return true;
        }  
        else
        {
        	return false;
        }  
	}
	
	// 登陆
	private void Login(int type)
	{
		// type picks the prompt text: 0 chat, 1 gifts, 2 user info, 3 favourites. Confirming opens
		// the login screen with com_from 4 and leaves the room without asking.
		String Message = "请登录或注册！";
		switch(type)
		{
		case 0:
			Message = "游客无法发言，请登录或注册！";
			break;
		case 1:
			Message = "游客无法送礼物，请登录或注册！";
			break;
		case 2:
			Message = "游客无法查看信息，请登录或注册！";
			break;
		case 3:
			Message = "游客无法收藏房间，请登录或注册！";
			break;
		default:
			break;
		}
		Dialog dialog = new AlertDialog.Builder(ChatRoom4.this)
		.setTitle("请登录")
		.setMessage(Message)
		.setPositiveButton("确定",    
		                  new DialogInterface.OnClickListener() {  
		                      public void onClick(DialogInterface dialog, int whichButton) {  
		                    	  Intent intent = new Intent();
		                    	  intent.setClass(ChatRoom4.this, Login.class);
		                    	  intent.putExtra("com_from", 4);
		                    	  startActivity(intent);
		                    	  // false skips the exit confirmation.
		                    	  quitRoom(false);
		                      }  
		                  }) 
		.setNeutralButton("取消",   new DialogInterface.OnClickListener() {  
		                      public void onClick(DialogInterface dialog, int whichButton) {  
		                
		                      }  
		                  }) 
		.create();// 创建
		// 显示对话框
		dialog.show();
	}
	
	private void showLoginPassWordDialog()
	{
		// Password prompt for protected rooms. Confirm stores the text in roomPWD, which reConnect
		// also uses, and retries login on the worker; cancel releases everything and finishes.
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View roomPasswordView = mLayoutInflater.inflate(R.layout.room_passwordview, null);
		m_roomPasswordEdit = (EditText) roomPasswordView.findViewById(R.id.EditText_roomPassword);
		Dialog roomPasswordDialog = new AlertDialog.Builder(ChatRoom4.this).setTitle("请输入密码").setView(roomPasswordView).setPositiveButton(
				"确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						roomPWD = m_roomPasswordEdit.getText().toString();

						// hidden keyboard (when a view of the room has the focus)
						if (getCurrentFocus() != null)
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						workHandler.sendMessage(workHandler.obtainMessage(GlobalDef.WM_ENTERROOM_PWD, 0, 0, roomPWD));
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
                            closeThread();
							ChatRoom4.this.finish();
					}
				}).create();
		roomPasswordDialog.show();
	}
	
	// 退出房间
	private void quitRoom(boolean bNotify)
	{
		// With bNotify a confirmation dialog appears first; without it the room is left at once.
		// finish runs even if closeThread throws.
		if(bNotify)
		{
			try{
			Dialog dialog = new AlertDialog.Builder(this)
			.setTitle("退出房间")
			.setMessage("是否退出房间！")
			.setPositiveButton("退出",    
			                  new DialogInterface.OnClickListener() {  
			                      public void onClick(DialogInterface dialog, int whichButton) {  	
										try{
                                            closeThread();
										}catch (Exception e) {
		                                    e.printStackTrace();
				                        } 
			                        	finally{
			                        		finish();
			                        	}	
			                      }  
			                  }) 
			.setNeutralButton("取消",   new DialogInterface.OnClickListener() {  
			                      public void onClick(DialogInterface dialog, int whichButton) {  
			                
			                      }  
			                  }) 
			.create();// 创建
			// 显示对话框
			dialog.show();	
			} catch (InflateException e) {
				// If the dialog cannot be inflated the room is left without asking.
				e.printStackTrace();
				finish();
			}
		}
		else
		{
			try{
               closeThread();		
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				finish();
			}
		}
	}
	
	/**
	 * Releases room resources: saves the video and audio preferences, closes the AV module, quits
	 * the socket, stops the worker and cancels every timer. Each resource is nulled after release,
	 * so a second call, as onDestroy makes after a quit, only saves the preferences again.
	 */
	@SuppressWarnings("deprecation")
	public void closeThread()		
	{ 		
		if(UserStatus.DeBUG){
			Log.v("ChatRoom4", "closeThread");
		}

        if (UserStatus.setAttribute != null) {
            UserStatus.setAttribute.roomVideo = isVideoOpen;
            UserStatus.setAttribute.roomVoice = isAudioOpen;
        }
        if(UserStatus.DeBUG){
            Log.i("ChatRoom4", "isOpen,isAudioOpen: "+isVideoOpen+","+isAudioOpen);
        }
		
		if (m_avmodule!=null)
		{
			// Only slot 0's output is deleted by ID before Close.
			if(anchorIDList[0] != null){
				m_avmodule.DeleteOutput(Integer.valueOf(anchorIDList[0]));
			}
			m_avmodule.Close();
			m_avmodule = null;
		}
		if (m_Socket != null)
		{
			m_Socket.QuitRoom();	
			m_Socket = null;
		}
		if(workThread != null){
		    // quit discards messages still queued for the worker.
		    workThread.quit();
		    workThread = null;
	    }
		if (m_TimerTask != null)
		{
			m_TimerTask.cancel();
			m_TimerTask = null;
			m_Timer.cancel();
			m_Timer = null;
		}
		if(micTimerTask != null){
			micTimerTask.cancel();
			micTimerTask = null;
			micTimer.cancel();
			micTimer = null;
		}
		if(sortTimerTask != null)
		{
			sortTimerTask.cancel();
			sortTimerTask = null;
			sortTimer.cancel();
			sortTimer = null;
		}
		if(bigItemRunTimerTask != null){
			bigItemRunTimerTask.cancel();
			bigItemRunTimerTask = null;
			bigItemRunTimer.cancel();
			bigItemRunTimer = null;
		}
		if(laterTimerTask != null){
			laterTimerTask.cancel();
			laterTimerTask = null;
			laterTimer.cancel();
			laterTimer = null;
		}
		
		System.gc();
	}
	
	private void clearResources()
	{
		roomList = null;
		roomListDialog = null;
		m_BackBitmap = null;
		anchorOnMicList = null;
		publicChatBlock = null;
		privateChatBlock = null;
		hornChatBlock = null;
		choiceUserMap = null;
		faceAdapter = null;
		colorBarAdapter = null;
		giftAdapter = null;
		m_FacesMap = null;
		m_FaceHotKeyMap = null;
		m_FacePathMap = null;
		colourBarList = null;
		m_lv_adapter = null;
		mUserList = null;
		userList = null;
		manageUserList = null;
		micColumnUserList = null;
		searchUserList = null;
        validateCodeTask = null;
        giftFireCodeTask = null;
        giftFireCodeBitmap = null;
        fireCodeDialog = null;
	}

	// 记录最近访问房间
	private void recordRecentVisitRoom(String userID, String roomID){
		// Stores one recent-visit row with the current time; throws NumberFormatException for a
		// non-numeric user or room ID, which onCreate catches.
		PDataBase db = PDataBase.getInstance(this);
		db.open();
		db.beginTransaction();
		Calendar time = Calendar.getInstance();
		Long uid = Long.parseLong(userID);
		Long rid = Long.parseLong(roomID);
		long state = db.insertRecentVisitRoom(uid, rid, time.getTimeInMillis());
		if(UserStatus.DeBUG){
			Log.i("ChatRoom4", ""+state);
		}
		db.endTransaction();
		db.close();
	}
	
	// 初始化房间列表 
	private void initRoomList()
	{
		// Loads up to 20 recent rooms and builds the title picker; this runs after login, so the
		// list includes the visit recorded in onCreate.
		roomList = new ArrayList<>();
		try
		{
			PDataBase db = PDataBase.getInstance(this);
			db.open();
			db.beginTransaction();
			Long uid = Long.parseLong(userID);
			// If the database call throws, the list stays empty and the dialog has no items.
			roomList.addAll(db.getRecentVisitRoomLimitCount(uid.longValue(), 20));
			db.endTransaction();
			db.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		String[] roomNameStringList = new String[roomList.size()];
		for(int i=0; i<roomList.size(); i++)
		{
			roomNameStringList[i] = roomList.get(i).getTitle();
		}
		roomListDialog = new AlertDialog.Builder(this).setItems(roomNameStringList,new DialogInterface.OnClickListener() {
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {  
		    	// Choosing the room already open does nothing; another room is entered by quitting
		    	// this one and starting a fresh ChatRoom4.
		    	if(roomList.get(which)!=null&&roomList.get(which).getTitle()!=null&&
		    			!roomList.get(which).getTitle().equals(roomName))
		    	{
		    		quitRoom(false);
		    		Intent roomIntent = new Intent();
		    		// Set before startActivity because the new onCreate reads the room from it.
		    		UserStatus.intentRoom = roomList.get(which);
		    		roomIntent.setClass(ChatRoom4.this, ChatRoom4.class);
		    		startActivity(roomIntent);
		    	}
			}
		}).create();  
		roomSpinner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				roomListDialog.show();
			}
		});
	}

	/**
	 * 房间收藏
	 */
	private void addToFavorites(){
		String result;
		try {
			// Blocking request, so this is only called from the worker; success, failure or the
			// API's error text come back as a toast.
			if (ChatRoomAPI.getInstance().favoritesRoom(Long.valueOf(userID), Long.valueOf(roomID))) {
				result = "房间收藏成功！";					
			} else {
				result = "房间收藏失败！";
			}
		} catch (NetAPIException e) 
		{		
			result = e.getErrorMSG();
		}
		uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_INFO_TOAST, result));
	}

	/**
	 * 将Drawable绘制并转换为Bitmap，失败时返回null
	 * */
	private static Bitmap loadBitmap(Drawable sprite, Bitmap.Config config) {
		// Draws the drawable at its intrinsic size into a new bitmap of the given config. A
		// drawable without an intrinsic size reports -1, createBitmap rejects it and null is
		// returned, as for null input or low memory.
		Bitmap bitmap = null;

		try {
			int nDrawableWidth = sprite.getIntrinsicWidth();
			int nDrawableHeight = sprite.getIntrinsicHeight();

			bitmap = Bitmap
					.createBitmap(nDrawableWidth, nDrawableHeight, config);
			Canvas canvas = new Canvas(bitmap);
			sprite.setBounds(0, 0, nDrawableWidth, nDrawableHeight);
			sprite.draw(canvas);
		} catch (NullPointerException e) {
			e.printStackTrace();
			bitmap = null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	private static Bitmap loadBitmap(Drawable sprite) {
		// RGB_565 uses two bytes per pixel, which the placeholder buffer in initVideoShow relies
		// on.
		return loadBitmap(sprite, Bitmap.Config.RGB_565);
	}

	/**
	 * 第一次打开视频播放,恢复默认状态初始化视频播放。
	 */
	private void initVideoShow() {
		// Starts the AV module with the relay address and codec settings the socket received, then
		// attaches outputs for filled slots and applies the video and audio preferences. It needs
		// m_Socket's room info, so it runs only once the compere list is known.
		if (UserStatus.DeBUG) {
			Log.i("ChatRoom4", "initVideoShow start");
		}
		if (m_avmodule == null)
			m_avmodule = new AVModule(this);

		try {
			// The literal 2000 and 0 arguments are passed through as they stand.
			if (!m_avmodule.Init(
					m_Socket.m_RoomInfo.m_sTransIP,
					m_Socket.m_RoomInfo.m_nTransPort,
					Integer.parseInt(roomID),
					Integer.parseInt(userID),
					2000,
					m_Socket.m_RoomInfo.m_videoInfo.nCodecType,
					m_Socket.m_RoomInfo.m_videoInfo.nCapWidth,
					m_Socket.m_RoomInfo.m_videoInfo.nCapHeight,
					m_Socket.m_RoomInfo.m_videoInfo.nCapFrame,
					m_Socket.m_RoomInfo.m_videoInfo.nBitRate,
					0,
					m_Socket.m_RoomInfo.m_audioInfo.nCodecType,
					m_Socket.m_RoomInfo.m_audioInfo.nSample,
					m_Socket.m_RoomInfo.m_audioInfo.nChannels,
					m_Socket.m_RoomInfo.m_audioInfo.nBitRate,
					m_Socket.m_RoomInfo.m_audioInfo.nBitSample,
					0)) {
				if (UserStatus.DeBUG) {
					Log.e("ChatRoom4", "initVideoShow m_avmodule1 Init Failed");
				}
				// A failed start leaves the module null; onChangeAnchor creates a new one for the
				// next attempt.
				m_avmodule.Close();
				m_avmodule = null;

			} else {
				try {
					int width = m_Socket.m_RoomInfo.m_videoInfo.nCapWidth;
					int height = m_Socket.m_RoomInfo.m_videoInfo.nCapHeight;
					Bitmap newBitmap = Bitmap.createScaledBitmap(m_BackBitmap,
							width, height, false);
					// Two bytes per pixel, matching the RGB_565 source, e.g. 320 by 240 takes
					// 153600 bytes; a buffer smaller than the bitmap makes copyPixelsToBuffer
					// throw, which the catch below reports.
					byte[] buffer = new byte[width * height * 2];
					ByteBuffer bBuffer = ByteBuffer.wrap(buffer);
					newBitmap.copyPixelsToBuffer(bBuffer);
					m_avmodule.SetBitmap(buffer);
					// Marked started before outputs are added, so a failed InsertOutput still
					// leaves the module counted as running.
					m_bAvModuleInited = true;
					if (anchorIDList[0] != null) {
						m_avmodule.InsertOutput(Integer
								.valueOf(anchorIDList[0]), videoLayout1,
								m_VideoLayoutParams);
					}
					if (anchorIDList[1] != null) {
						m_avmodule.InsertOutput(Integer
								.valueOf(anchorIDList[1]), videoLayout2,
								m_VideoLayoutParams);
					}
					if (anchorIDList[2] != null) {
						m_avmodule.InsertOutput(Integer
								.valueOf(anchorIDList[2]), videoLayout3,
								m_VideoLayoutParams);
					}

					// true also sets the containers and play buttons to match.
					if (isVideoOpen) {
						openVideoShow(true);
					} else {
						cancelVideoShow(true);
					}
					if (!isAudioOpen) {
						cancelAudioShow();
					}

				} catch (OutOfMemoryError e) {
					if (UserStatus.DeBUG) {
						Log.e("ChatRoom4",
								"initVideoShow m_avmodule SetBitmap OutOfMemoryError.");
					}
					System.gc();
					e.printStackTrace();
				} catch (Exception e) {
					if (UserStatus.DeBUG) {
						Log.e("ChatRoom4",
								"initVideoShow m_avmodule SetBitmap error.");
					}
					e.printStackTrace();

				}
				// 设置主播视频对应的麦序名称信息
				if (m_bAvModuleInited) {
					// Shows the first filled slot: slot 0 directly, otherwise the pager moves to
					// slot 1 or 2 and onPageSelected names the anchor.
					if (videoNumber > 0) {

						leftArrow.setVisibility(View.VISIBLE);
						rightArrow.setVisibility(View.VISIBLE);
						if (anchorIDList[0] != null) {
							m_nAnchorUserid = Integer.valueOf(anchorIDList[0]);
							setMicName(anchorIDList[0]);
						} else if (anchorIDList[1] != null) {
							videoPager.setCurrentItem(VIDEO_INITIAL_PAGE_NUMBER + 1);
						} else {
							videoPager.setCurrentItem(VIDEO_INITIAL_PAGE_NUMBER + 2);
						}

					} else {
						setMicName(null);
					}
				} else {
					setMicName(null);
				}
				if (UserStatus.DeBUG) {
					Log.i("ChatRoom4", "initVideoShow end");
				}
			}
		} catch (OutOfMemoryError e) {
			if (UserStatus.DeBUG) {
				Log.e("ChatRoom4", "initVideoShow OutOfMemoryError.");
			}
			System.gc();
			e.printStackTrace();
		} catch (Exception e) {
			if (UserStatus.DeBUG) {
				Log.e("ChatRoom4", "initVideoShow error.");
			}
			e.printStackTrace();

		}
	}

	/**
	 * Shows the anchor's name and mic icon under the video and makes that anchor the chat target:
	 * the name is added to the target spinner and choiceUserMap if new, then selected. An unknown
	 * or null ID clears the label and icon.
	 */
	private void setMicName(String micID) {
		if (UserStatus.DeBUG) {
			Log.i("ChatRoom4", "setMicName micID:" + micID);
		}
		if (micID != null) {
			try {
				UserInfo micInfo = m_Socket.m_RoomInfo.m_mapUserList
						.get(micID);
				if (micInfo != null) {
					String userName = micInfo.GetName();

					onMicName.setText(userName);
					// The mic icon means the anchor is in the on-mic list kept by
					// changeAudioState.
					if (anchorOnMicList.indexOf(micID) != -1) {
						micPhone.setVisibility(View.VISIBLE);
					} else {
						micPhone.setVisibility(View.GONE);
					}
					if (choiceUserAdapter != null) {
						if (choiceUserAdapter.getPosition(userName) < 0) {
							choiceUserAdapter.add(userName);
						}
					}
					if (choiceUserMap != null) {
						if (choiceUserMap.get(micID) == null) {
							choiceUserMap.put(micID, userName);
						}
					}
					if (choiceUserSpinner != null) {
						choiceUserSpinner.setSelection(choiceUserAdapter
								.getPosition(userName));
					}

					return;

				}
			} catch (Exception e) {
				if (UserStatus.DeBUG) {
					Log.w("ChatRoom4", "setMicName(String micID) failed:"
							+ micID);
				}
			}
		}
		onMicName.setText("");
		micPhone.setVisibility(View.GONE);
	}

	private void setMicName(int micID) {
		if (UserStatus.DeBUG) {
			Log.i("ChatRoom4", "setMicName micID:" + micID);
		}
		if (micID > 0) {
			try {
				UserInfo micInfo = m_Socket.m_RoomInfo.m_mapUserList
						.get(String.valueOf(micID));
				if (micInfo != null) {
					String userName = micInfo.GetName();
					onMicName.setText(userName);
					if (anchorOnMicList.indexOf(String.valueOf(micID)) != -1) {
						micPhone.setVisibility(View.VISIBLE);
					} else {
						micPhone.setVisibility(View.GONE);
					}
					if (choiceUserAdapter != null) {
						if (choiceUserAdapter.getPosition(userName) < 0) {
							choiceUserAdapter.add(userName);
						}
					}
					if (choiceUserMap != null) {
						if (choiceUserMap.get(String.valueOf(micID)) == null) {
							choiceUserMap.put(String.valueOf(micID), userName);
						}
					}
					if (choiceUserSpinner != null) {
						choiceUserSpinner.setSelection(choiceUserAdapter
								.getPosition(userName));
					}
					return;
				}
			} catch (Exception e) {
				if (UserStatus.DeBUG) {
					Log.w("ChatRoom4", "setMicName(String micID) failed:"
							+ micID);
				}
			}
		}
		onMicName.setText("");
		micPhone.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the slots from the socket's compere array: slot i takes entry i when it is
	 * positive, so the array must not hold more than three entries; an extra one throws inside the
	 * try after the three slots are filled.
	 */
	private void initAnchorList() {
		videoNumber = 0;
		anchorIDList[0] = null;
		anchorIDList[1] = null;
		anchorIDList[2] = null;
		// Clearing the shown anchor forces the next onChangeAnchor to switch even to the same ID.
		if (m_nAnchorUserid != 0) {
			m_nAnchorUserid = 0;
		}
		// On-mic state is rebuilt from later audio messages.
		if (anchorOnMicList.size() > 0) {
			anchorOnMicList.clear();
		}
		try {
			int[] AnchorList = m_Socket.m_RoomInfo.m_nCompereID;
			for (int i = 0; i < AnchorList.length; i++) {
				if (AnchorList[i] > 0) {
					anchorIDList[i] = String.valueOf(AnchorList[i]);
					videoNumber++;
				}
			}
			if (UserStatus.DeBUG) {
				Log.i("ChatRoom4",
						"initAnchorList m_Socket.m_RoomInfo.m_nCompereID: --> "
								+ AnchorList[0] + "," + AnchorList[1] + ","
								+ AnchorList[2]);
			}
			if (UserStatus.DeBUG) {
				Log.i("ChatRoom4",
						"initAnchorList anchorIDList:videoNumber --> "
								+ anchorIDList[0] + "," + anchorIDList[1] + ","
								+ anchorIDList[2] + ":" + videoNumber);
			}
		} catch (Exception e) {
			if (UserStatus.DeBUG) {
				Log.w("ChatRoom4",
						"initAnchorList error, please check exception. "
								+ anchorIDList[0] + "," + anchorIDList[1] + ","
								+ anchorIDList[2] + ":" + videoNumber);
			}
			e.printStackTrace();
		}
	}

	/**
	 * 视频翻页，切换主播
	 * 
	 * @param index
	 *            视频选择当前范围参数：0，1，2 范围内的值
	 */
	private synchronized void onChangeAnchor(int index) {
		// 空处理处理
		if ((index >= 0) && (index < anchorIDList.length)
				&& anchorIDList[index] != null) {
			// index is a slot 0 to 2; slots without an anchor are ignored.
			int nAnchorUserid = Integer.valueOf(anchorIDList[index]);
			if (UserStatus.DeBUG) {
				Log.i("ChatRoom4", "onChangeAnchor index,anchorIDList[index]:"
						+ index + "," + nAnchorUserid);
			}
			// 不是当前视频主播时才切换
			if (nAnchorUserid != m_nAnchorUserid) {
				// Recreated if initVideoShow dropped it after a failed start.
				if (m_avmodule == null) {
					m_avmodule = new AVModule(this);
				}
				if (!m_bAvModuleInited) {
					// first open video
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4",
								"onChangeAnchor initFirstVideoShow nAnchorUserid:"
										+ nAnchorUserid);
					}
					initVideoShow();
					// Assigned after initVideoShow, so the requested anchor replaces the one
					// initVideoShow picks from slot 0. When the module did not start, the anchor
					// is not taken as shown, so coming back to it tries again.
					if (m_bAvModuleInited)
						m_nAnchorUserid = nAnchorUserid;
				} else {
					// 切换到视频主播处理处理
					m_nAnchorUserid = nAnchorUserid;
					// An output is inserted only once per anchor ID, into the container of its
					// slot; after that only the stream states change.
					try {
						if (m_avmodule.GetOutput(nAnchorUserid) == null) {
							switch (index) {
							case 0:
								m_avmodule.InsertOutput(nAnchorUserid,
										videoLayout1, m_VideoLayoutParams);
								break;
							case 1:
								m_avmodule.InsertOutput(nAnchorUserid,
										videoLayout2, m_VideoLayoutParams);
								break;
							case 2:
								m_avmodule.InsertOutput(nAnchorUserid,
										videoLayout3, m_VideoLayoutParams);
								break;

							default:
								break;
							}

						}
						// false leaves container visibility as it is and only sets which anchors
						// stream.
						if (isVideoOpen) {
							openVideoShow(false);
						} else {
							cancelVideoShow(false);
						}
						if (!isAudioOpen) {
							cancelAudioShow();
						}
					} catch (OutOfMemoryError e) {
						if (UserStatus.DeBUG) {
							Log.e("ChatRoom4",
									"onChangeAnchor m_avmodule InsertOutput OutOfMemoryError.");
						}
						System.gc();
						e.printStackTrace();
					} catch (Exception e) {
						if (UserStatus.DeBUG) {
							Log.e("ChatRoom4",
									"onChangeAnchor m_avmodule InsertOutput error.");
						}
						e.printStackTrace();

					}

				}

			}

		}
	}

	/**
	 * @param sUserID
	 *            检查主播ID的index值
	 */
	private int getIndexOfAnchorIDList(String sUserID) {
		// Slot holding this anchor ID, or -1.
		int indexValue = -1;
		for (int i = 0; i < anchorIDList.length; i++) {
			if (anchorIDList[i] != null
					&& anchorIDList[i].equals(sUserID)) {
				indexValue = i;
				if (UserStatus.DeBUG) {
					Log.i("ChatRoom4", "检查主播ID的index值:" + indexValue);
				}
				break;
			}
		}
		return indexValue;
	}

	/**
	 * @param AnchorList
	 *            检查主播ID的index值
	 */
	private int getIndexOfAnchorIDList(int userID, int[] AnchorList) {
		// Position of userID in the socket's compere array; zero and negative entries never match.
		int indexValue = -1;
		for (int i = 0; i < AnchorList.length; i++) {
			if (AnchorList[i] > 0 && AnchorList[i] == userID) {
				indexValue = i;
				if (UserStatus.DeBUG) {
					Log.i("ChatRoom4", "检查主播ID的index值,AnchorList:" + indexValue);
				}
				break;
			}
		}
		return indexValue;
	}

	/**
	 * 寻找主播列表的空缺位置
	 * 
	 * @return 空缺位置（index值）
	 */
	private int getNullOfAnchorIDList() {
		int indexValue = -1;
		for (int i = 0; i < anchorIDList.length; i++) {
			if (anchorIDList[i] == null) {
				indexValue = i;
				break;
			}
		}
		return indexValue;
	}

	/**
	 * 寻找主播列表的存在位置
	 * 
	 * @return 存在位置（index值）
	 */
	private int getOneOfAnchorIDList() {
		// First filled slot, or -1 when all three are empty.
		int indexValue = -1;
		for (int i = 0; i < anchorIDList.length; i++) {
			if (anchorIDList[i] != null) {
				indexValue = i;
				break;
			}
		}
		return indexValue;
	}

	/**
	 * 视频窗口Anchor增加
	 * 
	 * @param sUserID
	 *            Anchor用户ID
	 */
	private void addAnchorList(String sUserID) {
		// Adds a new anchor to the slot that matches their position in the compere array, not the
		// first free slot. An anchor already in a slot or missing from the array is ignored.
		try {
			if (sUserID != null) {
				if (getIndexOfAnchorIDList(sUserID) == -1) {
					int[] AnchorList = m_Socket.m_RoomInfo.m_nCompereID;
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "增加主播 AnchorList:" + AnchorList[0]
								+ "," + AnchorList[1] + "," + AnchorList[2]);
					}
					int index = getIndexOfAnchorIDList(Integer
							.valueOf(sUserID), AnchorList); // 检查主播ID的index值
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "增加主播 check index:" + index);
					}

					if ((index >= 0) && (index < anchorIDList.length)) {
						anchorIDList[index] = sUserID;

						videoNumber++;
						if (UserStatus.DeBUG) {
							Log.i("ChatRoom4",
									"addAnchorList sUserID,index of anchorIDList:"
											+ sUserID + ", " + index);
						}
						// First anchor: move the pager to the slot so onPageSelected switches to
						// it, or, if the pager already shows that slot and no page event will
						// fire, switch directly.
						if (videoNumber == 1) {// 进来的是第一个主播，则直接打开视频.如果当前有打开的主播，则将切换进入主播
							if (getCurrentVideoItem() != index) { // 将直接切换到当前进入主播

								videoPager.setCurrentItem(index + VIDEO_INITIAL_PAGE_NUMBER);
							} else {
								setMicName(sUserID);
								uiHandler
										.sendMessage(uiHandler
												.obtainMessage(
														GlobalDef.WM_ON_CHANGE_ANCHOR,
														index, 0));
							}
							if (UserStatus.DeBUG) {
								Log.i("ChatRoom4",
										"addAnchorList 进来的是第一个主播，则直接打开视频.");
							}
						} else {
							// Later anchors are only switched to when their slot is the one shown.
							if (index == getCurrentVideoItem()) { // 将直接打开增加推流

								setMicName(sUserID);
								uiHandler
										.sendMessage(uiHandler
												.obtainMessage(
														GlobalDef.WM_ON_CHANGE_ANCHOR,
														index, 0));
								if (UserStatus.DeBUG) {
									Log.i("ChatRoom4",
											"addAnchorList 当前视频空缺的话，打开视频;.");
								}
							}
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 视频窗口Anchor删除
	 * 
	 * @param sUserID
	 *            Anchor用户ID
	 */
	private void removeAnchorList(String sUserID) {
		// Removes an anchor from the socket's compere list and, if shown in a slot, their output
		// and slot. If that anchor was streaming, the pager moves to a neighbouring filled slot,
		// previous first. With slots [A, null, C] on page 300 showing A, the previous slot is 2,
		// so the pager moves to page 299 and shows C.
		if (sUserID != null) {
			try {
				int nUserID = Integer.parseInt(sUserID);

				m_Socket.m_RoomInfo.RemoveCompere(nUserID); // 删除主播ID

				int index = getIndexOfAnchorIDList(sUserID); // 检查主播ID的index值
				if (index != -1) { // 视频窗口中有这个Anchor
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4",
								"removeAnchorList sUserID，index:" + sUserID
										+ ", " + index);
					}
					
					if(m_avmodule != null && m_avmodule.GetOutput(nUserID)!=null)
					{
						m_avmodule.DeleteOutput(nUserID); // 清除原视频人物视图
					}
					anchorIDList[index] = null;
					videoNumber--;
					if (index == getCurrentVideoItem()) {
						setMicName(null);
					}
					// Only the streaming anchor's removal moves the pager.
					if (m_nAnchorUserid == nUserID) { // 当前删除的视频
						
						if (videoNumber > 0 && videoNumber <= anchorIDList.length) {
							if (anchorIDList[getPreviousVideoItem()] != null) {
								// 将直接切换到上一视频主播
								videoPager
										.setCurrentItem(videoPager
												.getCurrentItem() - 1);
							} else if (anchorIDList[getNextVideoItem()] != null) {
								// 将直接切换到下一视频主播
								videoPager
										.setCurrentItem(videoPager
												.getCurrentItem() + 1);
							}
						} else {
							// No anchors left: the next added anchor is treated as the first.
							m_nAnchorUserid = 0;
							videoNumber = 0;
						}
					}

					// A departed anchor is no longer on the mic.
					if (anchorOnMicList.indexOf(sUserID) != -1) {
						anchorOnMicList.remove(sUserID);
					}

				}
				if (UserStatus.DeBUG) {
					Log.i("ChatRoom4", "Anchor exit: " + sUserID + "," + index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 视频窗口Anchor语音状态改变
	 * 
	 * @param userID
	 *            Anchor用户ID
	 * @param status
	 *            状态
	 */
	private void changeAudioState(int userID, int status) {
		// status 0 takes the anchor off the mic, 1 puts them on; other values are ignored. Only
		// one anchor is heard at a time, so these changes reselect whose audio is open.
		String id = String.valueOf(userID);
		switch (status) {
		case 0:// 下麦
		{

			if (anchorOnMicList.indexOf(id) != -1) {
				if (UserStatus.DeBUG) {
					Log.i("ChatRoom4",
							"changeAudio Anchor removed: " + userID + " , "
									+ status + " , " + anchorOnMicList);
				}
				anchorOnMicList.remove(id);
				// Mutes every slot anchor still on the mic before choosing who to hear next.
				cancelAudioShow();

				if (anchorIDList[getCurrentVideoItem()] != null
						&& anchorIDList[getCurrentVideoItem()].equals(id)) {
					micPhone.setVisibility(View.GONE);
				}

				// With video on and others still on the mic, the current slot's anchor is heard if
				// on the mic, else the pager moves to the previous or next slot whose anchor is,
				// and that one is heard.
				if (convertMicphone && isVideoOpen && anchorOnMicList.size() > 0) {

					if (anchorIDList[getCurrentVideoItem()] != null
							&& anchorOnMicList.indexOf(anchorIDList
									[getCurrentVideoItem()]) != -1) {
						micPhone.setVisibility(View.VISIBLE);
						openAudioShow(anchorIDList
								[getCurrentVideoItem()]);
					} else if (anchorIDList[getPreviousVideoItem()] != null
							&& anchorOnMicList
									.indexOf(anchorIDList
											[getPreviousVideoItem()]) != -1) {

						// The pager is on that slot now, so it is the current one.
						videoPager.setCurrentItem(videoPager
								.getCurrentItem() - 1);
						openAudioShow(anchorIDList
								[getCurrentVideoItem()]);
					} else if (anchorIDList[getNextVideoItem()] != null
							&& anchorOnMicList.indexOf(anchorIDList
									[getNextVideoItem()]) != -1) {

						videoPager.setCurrentItem(videoPager
								.getCurrentItem() + 1);
						openAudioShow(anchorIDList
								[getCurrentVideoItem()]);
					}
				}

			}
			if (UserStatus.DeBUG) {
				Log.i("ChatRoom4", "changeAudio Anchor removed end: " + userID
						+ " , " + status);
			}
		}
			break;
		// New on-mic anchor: recorded as showMicID and heard if audio is wanted; if the anchor
		// sits in a neighbouring slot and video is on, the pager moves there.
		case 1:// 上麦
		{
			if (anchorOnMicList.indexOf(id) == -1) {
				if (UserStatus.DeBUG) {
					Log.i("ChatRoom4",
							"changeAudio Anchor added: " + userID + " , "
									+ status + " , " + anchorOnMicList);
				}
				anchorOnMicList.add(id);
				int currentVolume = audiomanage
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (UserStatus.DeBUG) {
					Log.i("ChatRoom4",
							"changeAudio Anchor added:currentVolume,minVolume: "
									+ currentVolume + "," + minVolume);
				}
				showMicID = id;
				if (isAudioOpen) {
					openAudioShow(id);
				} else {
					cancelAudioShow();
				}
				if (anchorIDList[getCurrentVideoItem()] != null
						&& anchorIDList[getCurrentVideoItem()].equals(id)) {
					micPhone.setVisibility(View.VISIBLE);
				} else if (convertMicphone && isVideoOpen) {
					if (anchorIDList[getPreviousVideoItem()] != null
							&& anchorIDList[getPreviousVideoItem()].equals(id)) {
						videoPager
								.setCurrentItem(videoPager.getCurrentItem() - 1);
					} else if (anchorIDList[getNextVideoItem()] != null
							&& anchorIDList[getNextVideoItem()].equals(id)) {
						videoPager
								.setCurrentItem(videoPager.getCurrentItem() + 1);
					}
				}
			}

			if (UserStatus.DeBUG) {
				Log.i("ChatRoom4", "changeAudio Anchor added end: " + userID
						+ " , " + status);
			}
		}

			break;
		default:
			break;
		}
	}

	/**
	 * 返回当前item
	 * 
	 * @return 当前视频在主播列表中的位置
	 */
	private int getCurrentVideoItem() {
		// Slot of the shown page, e.g. page 302 gives 2.
		return videoPager.getCurrentItem() % videoViews.size();
	}

	/**
	 * Link span for upgrade and recharge phrases in system messages: the two upgrade keys open the
	 * recharge page with vip_new 2, the recharge key with 0; other words do nothing.
	 */
	class RechargeClickable extends ClickableSpan { //充值点击器
		private String words;

		public RechargeClickable(String key) {
			words = key;
		}

		@Override
		public void onClick(View widget) {
			if (words.equals("办理升级vip")||words.equals("升级VIP"))
			{
				Intent intent=new Intent();
				intent.putExtra("vip_new", 2);
				intent.setClass(ChatRoom4.this, RechargePage.class);
				startActivity(intent);				
			}else if(words.equals("充值9158币"))
			{
				Intent intent=new Intent();
				intent.putExtra("vip_new", 0);
				intent.setClass(ChatRoom4.this, RechargePage.class);
				startActivity(intent);	
			}
			
		}

	}

	/**
	 * 获得上一个view的位置
	 */
	private int getPreviousVideoItem() {
		// Slot left of the current one; adding the size keeps the value non-negative, e.g. page
		// 300 gives (299 + 3) % 3 = 2.
		return (videoPager.getCurrentItem() - 1 + videoViews.size()) % videoViews.size();

	}

	/**
	 * 获得下一个view的位置
	 */
	private int getNextVideoItem() {
		// Slot right of the current one, e.g. page 302 gives 0.
		return (videoPager.getCurrentItem() + 1) % videoViews.size();

	}

	/**
	 * 自动关断全部视频项
	 */

	private void cancelVideoShow(boolean isClick) {
		// Stops video for the current, previous and next slots, which with three slots is all of
		// them. isClick also hides the containers and shows the play buttons and volume bar.
		String anchorID = anchorIDList[getCurrentVideoItem()];
		if (UserStatus.DeBUG) {
			Log.i("ChatRoom4", "取消视频cancelVideoShow isVideoOpen," + "获取当前的视频位置item,isClick:"
					+ isVideoOpen + "," + getCurrentVideoItem() + ","
					+ isClick);
		}

		try {
			if (m_avmodule != null)
				if (anchorID != null) {
					m_avmodule.SetVideoStatus(Integer.valueOf(anchorID), 0);
				}
			// 上一个
			anchorID = anchorIDList[getPreviousVideoItem()];
			if (m_avmodule != null)
				if (anchorID != null) {
					m_avmodule.SetVideoStatus(Integer.valueOf(anchorID), 0);
				}
			// 下一个
			anchorID = anchorIDList[getNextVideoItem()];
			if (m_avmodule != null)
				if (anchorID != null) {
					m_avmodule.SetVideoStatus(Integer.valueOf(anchorID), 0);
				}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
		if (isClick) {
			videoLayout1.setVisibility(View.GONE);
			playBtn1.setVisibility(View.VISIBLE);
			videoLayout2.setVisibility(View.GONE);
			playBtn2.setVisibility(View.VISIBLE);
			videoLayout3.setVisibility(View.GONE);
			playBtn3.setVisibility(View.VISIBLE);
			soundBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 自动开启全部视频项
	 */
	private void openVideoShow(boolean isClick) {

		// Streams only the shown slot's anchor and stops the other two, so paging changes which
		// anchor sends video.
		if (isClick) {
			videoLayout1.setVisibility(View.VISIBLE);
			playBtn1.setVisibility(View.GONE);
			videoLayout2.setVisibility(View.VISIBLE);
			playBtn2.setVisibility(View.GONE);
			videoLayout3.setVisibility(View.VISIBLE);
			playBtn3.setVisibility(View.GONE);
			soundBar.setVisibility(View.GONE);
		}
		String anchorID = anchorIDList[getCurrentVideoItem()];
		if (UserStatus.DeBUG) {
			Log.i("ChatRoom4", "openVideoShow isOpen，item,isClick:" + isVideoOpen + ","
					+ getCurrentVideoItem() + "," + isClick);
		}
		try {
			// 当前
			if (anchorID != null)
				m_avmodule.SetVideoStatus(Integer.valueOf(anchorID), 1);
			// 上一个
			anchorID = anchorIDList[getPreviousVideoItem()];
			if (anchorID != null)
				m_avmodule.SetVideoStatus(Integer.valueOf(anchorID), 0);
			// 下一个
			anchorID = anchorIDList[getNextVideoItem()];
			if (anchorID != null)
				m_avmodule.SetVideoStatus(Integer.valueOf(anchorID), 0);
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
	}

	/**
	 * 关闭全部音频
	 */
	public void cancelAudioShow() {
		// Sets audio off for each slot anchor on the mic list; empty slots are skipped because
		// indexOf(null) finds nothing.
		if (UserStatus.DeBUG) {
			Log.v("ChatRoom4", "cancelAudioShow");
		}

		try {
			// 恢复为最初的0值
			for (int i = 0; i < anchorIDList.length; i++) {
				if (anchorOnMicList.indexOf(anchorIDList[i]) != -1) {
					m_avmodule.SetAudioStatus(Integer.valueOf(anchorIDList[i]),
							0);
					if (UserStatus.DeBUG) {
						Log.v("ChatRoom4", "cancelAudioShow i:" + i);
					}
				}
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
	}

	/**
	 * 开启上麦音频
	 */

	public void openAudioShow(String id) {
		// Opens one anchor's audio and mutes every other on-mic anchor. With id null the first
		// slot, 0 to 2, whose anchor is on the mic is chosen; an id not on the mic changes
		// nothing. For on-mic ["5", "9"], openAudioShow("9") opens 9, mutes 5 and sets showMicID
		// to "9".
		if (UserStatus.DeBUG) {
			Log.v("ChatRoom4", "openAudioShow start id , anchorOnMicList.size():" + id
					+ "," + anchorOnMicList.size());
		}
		// No one on the mic, nothing to open.
		if (anchorOnMicList.size() <= 0) {
			if (UserStatus.DeBUG) {
				Log.w("ChatRoom4", "openAudioShow return.");
			}
			return;
		}

		try {
			// 默认第一个上麦ID
			if (id == null) {
				for (int i = 0; i < anchorIDList.length; i++) {
					if (anchorOnMicList.indexOf(anchorIDList[i]) != -1) {
						m_avmodule.SetAudioStatus(
								Integer.valueOf(anchorIDList[i]), 1);
						if (UserStatus.DeBUG) {
							Log.v("ChatRoom4", "openAudioShow i:" + i);
						}
						showMicID = anchorIDList[i];
						// 关闭音频
						if (anchorOnMicList.size() > 1) {
							for (int j = 0; j < anchorOnMicList.size(); j++) {
								if (!(anchorOnMicList.get(j))
										.equals(anchorIDList[i])) {
									m_avmodule
											.SetAudioStatus(Integer
													.valueOf(anchorOnMicList
															.get(j)), 0);
									if (UserStatus.DeBUG) {
										Log.v("ChatRoom4",
												"openAudioShow close mic anchorOnMicList.get(j):"
														+ (anchorOnMicList
																.get(j)));
									}
								}
							}
						}
						return;
					}
				}

			} else {
				if (anchorOnMicList.indexOf(id) != -1) {
					m_avmodule.SetAudioStatus(Integer.valueOf(id), 1);
					if (UserStatus.DeBUG) {
						Log.v("ChatRoom4", "openAudioShow id:" + id);
					}
					showMicID = id;
					// 关闭音频
					if (anchorOnMicList.size() > 1) {
						for (int i = 0; i < anchorOnMicList.size(); i++) {
							if (!(anchorOnMicList.get(i)).equals(id)) {
								m_avmodule.SetAudioStatus(
										Integer.valueOf(anchorOnMicList.get(i)),
										0);
								if (UserStatus.DeBUG) {
									Log.v("ChatRoom4",
											"openAudioShow close mic anchorOnMicList.get(i):"
													+ (anchorOnMicList.get(i)));
								}
							}
						}
					}
				}
			}

		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
	}

	/**
	 * 公屏，密聊，喇叭，礼物字体初始化
	 */

	private void initTextFont() {
		// 是否加粗
		m_Font.bIsBold = false;
		// 是否斜体
		m_Font.bIsItalics = false;
		// 是否下划线
		m_Font.bIsUnderLine = false;
		// 字体颜色
		m_Font.color = 0;
		// 字体来自于
		m_Font.colorFromUser = Integer.parseInt(userID);
		// 字体大小
		m_Font.nFontSize = 12;
		// 用户等级
		m_Font.nLevel = m_Socket.m_myInfo.GetLevel();
		// 表情
		m_Font.sFacePath = "";
		// 字体类型
		m_Font.sFontType = "Times New Roman";
		// 字体来自于
		m_Font.sFromUser = m_Socket.m_myInfo.GetName();
	}

	/**
	 * 加载Face表情配置表
	 */
	private void loadFaceXml() {
		// Parses faceconfig as GB2312; each FC node becomes a Face keyed by hot key and path. A
		// node with a non-numeric type throws before it is stored and is skipped.
		MyXml FaceXml = new MyXml();
		FaceXml.loadIS(getResources().openRawResource(R.raw.faceconfig),
				"GB2312");
		FaceXml.SelectNodeToList("FC");
		while (FaceXml.QueryNode(false) != null) {
			try {
				Face newFace = new Face();
				String sHotKey = FaceXml.GetValueByName("HK");
				newFace.m_sHotKey = sHotKey;
				String sPath = FaceXml.GetValueByName("FP");
				newFace.m_sPath = sPath;
				newFace.m_sName = FaceXml.GetValueByName("FN");
				String sType = FaceXml.GetValueByName("nType");
				newFace.m_nType = Integer.parseInt(sType);

				m_FaceHotKeyMap.put(sHotKey, newFace);
				m_FacePathMap.put(sPath, newFace);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化礼物显示的尺寸
	 */
	private void initGiftSize() {
		// Gift icon size by screen width: up to 240 px gives 20, up to 320 gives 28, wider gives
		// 35.
		if (screenDpx.widthPixels <= 240) {
			m_nGiftSize = 20;
		} else if (screenDpx.widthPixels <= 320) {
			m_nGiftSize = 28;
		} else {
			m_nGiftSize = 35;
		}
	}

	/**
	 * 解析礼物赠送的xml文件
	 */
	private void initItemsFromXmlOther() {
		// Fills the shared item list and bitmap map once per process, since UserStatus holds them
		// statically. A downloaded itemconfig.xml in the files directory wins over the bundled raw
		// copy.
		if (UserStatus.m_ItemsList.isEmpty()) {
			MyXml ItemXml = new MyXml();
			boolean ItembLoad = false;
			try {
				ItembLoad = ItemXml.loadIS(
						openFileInput("itemconfig.xml"), "GB2312");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (!ItembLoad) {
					// 如果itemconfig.xml文件没有获取到,则从程序内部找File
					ItemXml.loadIS(getResources().openRawResource(
							R.raw.itemconfig), "GB2312");
				}
				ItemXml.SelectNodeToList("item");
				while (ItemXml.QueryNode(false) != null) {
					try {
						String type = ItemXml.GetValueByName("type");
						// Only items with type 4 or lower are offered; a non-numeric type throws
						// and that item is skipped.
						if (Integer.valueOf(type) <= 4) {
							GiftItemEntity tempEntity = new GiftItemEntity();
							tempEntity.sIndex = ItemXml.GetValueByName("index");
							tempEntity.sPicname = ItemXml
									.GetValueByName("picname");
							tempEntity.sItemvalue = ItemXml
									.GetValueByName("itemvalue");
							tempEntity.sSendtype = ItemXml
									.GetValueByName("sendtype");
							tempEntity.sItemname = ItemXml
									.GetValueByName("itemname");
							tempEntity.sUnitname = ItemXml
									.GetValueByName("unitname");
							tempEntity.sType = type;
							tempEntity.sSort = ItemXml.GetValueByName("sort");
							tempEntity.isLuxurious = ItemXml
									.GetValueByName("luxurious");

							// Decoded now so the banner and gift grid find the bitmap by picname.
							UserStatus.m_ItemsBitmapMap.put(
									tempEntity.sPicname,
									getItemBitmap(tempEntity.sPicname));
							UserStatus.m_ItemsList.add(tempEntity);
						}
					} catch (Exception e) {
						if (UserStatus.DeBUG)
							Log.i("ChatRoom4",
									"initItemsFromXmlOther()::Exception="
											+ e.toString());
					}
				}
				// 调整排列
				Utility.compareList(UserStatus.m_ItemsList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加item的图片
	 */

	private Bitmap getItemBitmap(String imageName) {
		// Decodes a downloaded image from the files directory; if that file is missing, the
		// bundled drawable named item_ plus the name without its four-character extension is used,
		// e.g. "rose.png" looks up R.drawable.item_rose through reflection. Returns null when
		// neither exists.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory
					.decodeStream(ChatRoom4.this.openFileInput(imageName));
			if (bitmap == null)
				bitmap = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// 本地文件不存在时,按名称从程序内部资源中查找
			String temp_imageName = "item_"
					+ imageName.substring(0, imageName.length() - 4);
			try {
				Class draw = R.drawable.class;
				Field field;
				field = draw.getField(temp_imageName);
				int r_id = field.getInt(ChatRoom4.this);
				bitmap = BitmapFactory.decodeResource(getResources(), r_id);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 新消息通知
	 */
	private void sendMyNotification(String str) {
		// Posts the private-message notification under ID R.layout.chatroom4, so each one replaces
		// the last. str is the ticker; sound and vibration follow the user's settings, and a tap
		// brings up ChatRoom4 through a launcher-style intent.
		Notification notification = new Notification(R.drawable.ic_notification,
				str, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		try {
			if (UserStatus.setAttribute != null
					&& UserStatus.setAttribute.msgSound) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (UserStatus.setAttribute != null
					&& UserStatus.setAttribute.msgShake) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(ChatRoom4.this, ChatRoom4.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(
				ChatRoom4.this, 0, notificationIntent, 0);
		CharSequence contentTitle = getString(R.string.app_name);
		CharSequence contentText = "您有新的消息";
		notification.setLatestEventInfo(ChatRoom4.this, contentTitle,
				contentText, contentIntent);
		m_NotificationManager.notify(R.layout.chatroom4, notification);

	}

	/**
	 * 单人TextView，获取SpannableString
	 */
	private SpannableString getMyClickableSpan(Spanned spannedText,
			String FromUserName, String ToUserName, int FromUserID,
			int ToUserID) {
		// Makes the first occurrence of each name in the text clickable and grey. A name not
		// present gives indexOf -1 and setSpan throws; every caller catches that and appends the
		// plain title instead.
		SpannableString spanableInfo = new SpannableString(spannedText);

		int FromUserNameStart = spannedText.toString().indexOf(FromUserName);
		int FromUserNameEnd = FromUserNameStart + FromUserName.length();
		spanableInfo
				.setSpan(new MyClickable(FromUserName, FromUserID),
						FromUserNameStart, FromUserNameEnd,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(
				new ForegroundColorSpan(Color.parseColor("#a5a5a5")),
				FromUserNameStart, FromUserNameEnd,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		int ToUserNameStart = spannedText.toString().indexOf(ToUserName);
		int ToUserNameEnd = ToUserNameStart + ToUserName.length();
		spanableInfo.setSpan(new MyClickable(ToUserName, ToUserID),
				ToUserNameStart, ToUserNameEnd,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(
				new ForegroundColorSpan(Color.parseColor("#a5a5a5")),
				ToUserNameStart, ToUserNameEnd,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanableInfo;
	}

	/**
	 * 对公聊内容的检测判断,大于30条则清空。
	 */
	private void checkPublicEditTextMSG() {
		// Post-increment: the check sees 0 through 30 on the first 31 calls, and the 32nd call,
		// seeing 31, clears the box before its message is appended.
		if (publicChatMessageCount++ > 30) {
			publicChatBlock.setText("");
			publicChatMessageCount = 0;
		}
	}

	/**
	 * 对私聊内容的检测判断,当前为私聊页时大于30条、否则大于50条则清空。
	 */
	private void checkPrivateEditTextMSG() {
		if (chatBlockTabHost.getCurrentTab() == 1 && privateChatMessageCount++ > 30) {
			privateChatBlock.setText("");
			privateChatBlock.setSelection(0);
			privateChatMessageCount = 0;
		} else if (privateChatMessageCount++ > 50) {
			// 清空时同时关闭私聊未读消息提醒
			privateChatBlock.setText("");
			privateChatBlock.setSelection(0);
			privateChatMessageCount = 0;
			privateNewMsgCount.setVisibility(View.GONE);
			privateNewMsgCountNum = 0;
		}

	}

	/**
	 * 对喇叭内容的检测判断,大于30条则清空。
	 */
	private void checkHornEditTextMSG() {
		// Same limit as the public box: the 32nd message starts a cleared horn box.
		if (hornChatMessageCount++ > 30) {
			hornChatBlock.setText("");
			hornChatBlock.setSelection(0);
			hornChatMessageCount = 0;
		}
	}

	/**
	 * 在公聊框中显示系统提示消息
	 */

	private void onDisplaySysInfoMessage(String sMessage) {
		// Appends an orange system notice to the public chat. It touches views, so other threads
		// post WM_NOTIFY_SYSINFO instead of calling it.
		checkPublicEditTextMSG();
		publicChatBlock.append("\n");
		try {
			// Parsed with msgTitleImageGetter, so img tags in the text must carry drawable IDs.
			Spanned spannedText = Html
					.fromHtml(
							"<FONT COLOR=\"#FF6600\">系统提示："
									+ "</FONT>" + sMessage,
							msgTitleImageGetter, null);
			if (UserStatus.DeBUG)
				Log.i("com.shou", "显示系统消息==" + spannedText.toString());

			// 点击事件
			if (sMessage.contains("办理升级vip")||sMessage.contains("充值9158币")||sMessage.contains("升级VIP，可进入任意人满房间")) {
				SpannableString spanableInfo = new SpannableString(spannedText);
				final String key1 = "办理升级vip";
				final String key2 = "充值9158币";
				final String key3 = "升级VIP";
				
				// indexOf greater than 0 holds for any key that is present, because the "系统提示："
				// prefix comes first.
				if (spannedText.toString().indexOf(key1) > 0) {
					spanableInfo.setSpan(
							new RechargeClickable(key1),spannedText.toString().indexOf(key1),spannedText.toString().indexOf(key1) + key1.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (spannedText.toString().indexOf(key2) > 0) {
					spanableInfo.setSpan(
							new RechargeClickable(key2),spannedText.toString().indexOf(key2),spannedText.toString().indexOf(key2) + key2.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (spannedText.toString().indexOf(key3) > 0) {
					spanableInfo.setSpan(
							new RechargeClickable(key3),spannedText.toString().indexOf(key3),spannedText.toString().indexOf(key3) + key3.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				publicChatBlock.append(spanableInfo);
				// LinkMovementMethod makes the spans react to taps.
				publicChatBlock.setMovementMethod(LinkMovementMethod
						.getInstance());

			} else {
				publicChatBlock.append(spannedText);
			}
		} catch (OutOfMemoryError e) {
			publicChatBlock.append(sMessage);
			System.gc();
			e.printStackTrace();
		}
		// Cursor to the end keeps the newest line in view.
		publicChatBlock.setSelection(publicChatBlock.getText().length(),
				publicChatBlock.getText().length());
	}

    /**
     * Escapes a user name for HTML so characters such as < and & show literally; null stays null.
     */
    private static String htmlName(String name) {
        return name == null ? null : TextUtils.htmlEncode(name);
    }


    /**
     * 显示临时公告
     *
     * @param m_Info
     * @param bPrivate
     */
    private void onDisplayTempPost(Struct.AVTempPost m_Info,
                                   boolean bPrivate) {
        // Renders a room notice into the private tab: the GB2312 content, then the poster's name,
        // with face hot keys replaced by images.
        String sFromUserName = null;

        String sMessage = null;

        StringBuffer message = new StringBuffer(10000);
        try
        {
            sMessage = new String(m_Info.szContent, "GB2312");
            sMessage=sMessage.trim();
        }
        catch (UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }

        message.append("<FONT COLOR=\"#FF6600\">" + "临时公告：" + "</FONT>");
        message.append("<FONT COLOR=\"#474747\">");
        message.append(sMessage);
        message.append("</FONT>");
        checkPrivateEditTextMSG();
        try {
            privateChatBlock.append("\n");
            // A poster missing from the room map throws here and the whole notice is dropped by
            // the catch.
            sFromUserName = m_Socket.m_RoomInfo.m_mapUserList
                    .get(String.valueOf(m_Info.nFromUserIdx)).GetName();

            message.append("<FONT COLOR=\"#a5a5a5\">");
            message.append(" --[");
            message.append(htmlName(sFromUserName));
            message.append("] 发布");
            message.append("</FONT>");
            String s1=message.toString();
            //表情的处理
            int sLen = s1.length();
            int ei=0;//从左往右的当前字符位置

            // Scans every "/" that leaves room for a four-character token; a token ending in "/"
            // at index 3 that is a known hot key is replaced throughout the text.
            for(int i = 0; i<sLen-3; i++)
            {
                if(message.charAt(i)=='/'){
                    ei = i+4;
                    try {
                        String structName = message.substring(i, ei);
                        if(structName.lastIndexOf("/")==3)
                        {
                            Face face = m_FaceHotKeyMap.get(structName);
                            if(face == null)continue;
                            String tempFaceFileName=face.m_sPath;
                            // Raw resource name is face plus the file path without its extension,
                            // e.g. path "12.gif" gives R.raw.face12.
                            tempFaceFileName = "face" + tempFaceFileName.substring(0, tempFaceFileName.length()-4);
                            String faceName = face.m_sName;
                            try {
                                // A missing resource throws NoSuchFieldException, and the catch
                                // writes the face name in brackets instead.
                                if(R.raw.class.getField(tempFaceFileName)!=null){
                                    Pattern p=Pattern.compile(structName, Pattern.LITERAL);
                                    Matcher m=p.matcher(s1);
                                    s1=m.replaceAll("<img src='"+Integer.valueOf(R.raw.class.getField(tempFaceFileName).get(ChatRoom4.this).toString())+"'/>");
                                } else {
                                    Pattern p=Pattern.compile(structName, Pattern.LITERAL);
                                    Matcher m=p.matcher(s1);
                                    s1=m.replaceAll("["+faceName+"]");
                                }

                            } catch (Exception e) {
                                Pattern p=Pattern.compile(structName, Pattern.LITERAL);
                                Matcher m=p.matcher(s1);
                                s1=m.replaceAll("["+faceName+"]");
                                if(UserStatus.DeBUG)Log.w("ChatRoom4", "onDisplayBroadCastMessage face："+faceName+" can not find.");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Spanned spannedText = Html.fromHtml(s1,
                    msgImageGetter, null);
            privateChatBlock.append(spannedText);

            // Counts an unread item when the private tab is not shown.
            onPrivateChatNewMessagePrompt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示聊天内容
     *
     * @param m_Font
     * @param bPrivate
     * @param isMy
     */
    private void onDisplayMessage(ChatFont m_Font, boolean bPrivate,
                                  boolean isMy) {
        // Renders a chat line. Private or own lines go to the private tab, others to public. The
        // title names sender and receiver with rank icons and clickable names, and the body has
        // %nick and %room replaced and face hot keys turned into images. A private line while
        // paused also raises a notification.
        try {
            if (UserStatus.DeBUG) {
                Log.i("ChatRoom4", "======bPrivate======" + bPrivate); // 添加打印出来的bprivate
            }

            // No sender and no receiver ID: nothing to show.
            if (m_Font.colorFromUser == 0 && m_Font.colorToUser == 0) {
                return;
            }

            String sFromUserName = m_Font.sFromUser;
            String sToUserName = m_Font.sToUser;
            StringBuffer message = new StringBuffer(10000);// 添加该缓存char 和color
            // 如果该消息为自己发的消息，就替换为您
            if (TextUtils.equals(sFromUserName, m_Socket.m_myInfo.GetName())) {
                // The user's own lines name the sender as "您"; getMyClickableSpan then finds that
                // word in the title.
                sFromUserName = "您"; // You
            }
            else
            {
                if(m_Font.colorFromUser != 0){
                    message.append(getVipStarResource(m_Font.colorFromUser));
                }
            }

            message.append("<FONT COLOR=\"#a5a5a5\">");
            message.append(htmlName(sFromUserName));
            message.append("</FONT>");
            message.append("<FONT COLOR=\"#a5a5a5\"> 对 </FONT>");
            if(m_Font.colorToUser != 0){
                message.append(getVipStarResource(m_Font.colorToUser));
            }
            message.append("<FONT COLOR=\"#a5a5a5\">");
            message.append(htmlName(sToUserName));
            message.append("</FONT>");
            if (bPrivate) {
                message.append(" 悄悄的说：");
            }else {
                message.append(" 说：");
            }
            Spanned	spannedTitleText = null;
            try{
                spannedTitleText = Html.fromHtml(message.toString(),
                        msgTitleImageGetter, null);
            }
            catch(Exception ex){
                ex.printStackTrace();
                // Retried without images if an icon could not be resolved.
                spannedTitleText = Html.fromHtml(message.toString());
            }
            // isMy is true for the user's own sends, so own public lines also land in the private
            // tab.
            if (bPrivate||isMy) { // 私聊

                checkPrivateEditTextMSG();
                privateChatBlock.append("\n");
                // Names are clickable only when both IDs are in the room map.
                if (!m_Socket.m_RoomInfo.m_mapUserList.containsKey(String
                        .valueOf(m_Font.colorFromUser))
                        || !m_Socket.m_RoomInfo.m_mapUserList
                        .containsKey(String
                                .valueOf(m_Font.colorToUser)))
                {
                    privateChatBlock.append(spannedTitleText);
                }
                else
                {
                    try{
                        SpannableString spanableInfo = getMyClickableSpan(spannedTitleText, sFromUserName, sToUserName, m_Font.colorFromUser, m_Font.colorToUser);
                        privateChatBlock.append(spanableInfo);
                        privateChatBlock
                                .setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        privateChatBlock.append(spannedTitleText);
                    }
                }

                // The private tab opens so the user sees their own line.
                if (isMy) {
                    chatBlockTabHost.setCurrentTabByTag("privateChat");
                }
            } else { // 普通聊天

                checkPublicEditTextMSG();
                publicChatBlock.append("\n");
                // colorToUser -1 marks a line to everyone, which has no clickable receiver.
                if (m_Socket.m_RoomInfo.m_mapUserList
                        .get(String.valueOf(m_Font.colorFromUser))
                        .GetName() == null
                        || m_Font.colorToUser == -1
                        || m_Socket.m_RoomInfo.m_mapUserList
                        .get(String.valueOf(m_Font.colorToUser))
                        .GetName() == null) {
                    publicChatBlock.append(spannedTitleText);
                } else {
                    try{
                        SpannableString spanableInfo = getMyClickableSpan(spannedTitleText, sFromUserName, sToUserName, m_Font.colorFromUser, m_Font.colorToUser);
                        publicChatBlock.append(spanableInfo);
                        publicChatBlock
                                .setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        publicChatBlock.append(spannedTitleText);
                    }
                }

            }

            String ChatContent = m_Font.sChatContent;
            String notificationMessage = "";
            boolean isReceiveMsg = true;
            if (UserStatus.setAttribute != null) {
                isReceiveMsg = UserStatus.setAttribute.receiveMsg;
            }
            // The notification text uses the raw content with placeholders filled but faces still
            // as hot keys.
            if (m_bPaused && bPrivate && isReceiveMsg) {
                ChatContent = Pattern
                        .compile("%nick", Pattern.LITERAL)
                        .matcher(ChatContent)
                        .replaceAll(m_Socket.m_myInfo.GetName());
                ChatContent = Pattern
                        .compile("%room", Pattern.LITERAL)
                        .matcher(ChatContent)
                        .replaceAll(m_Socket.m_RoomInfo.GetName());
                notificationMessage = Html.fromHtml(
                        message.toString() + ChatContent, null, null).toString();

            }

            String s = m_Font.sChatContent;
            int sLen = s.length();
            int ei=0;//从左往右的当前字符位置
            String structName;
            // Stops four characters before the end so substring(i, i + 4) stays in range.
            for(int i = 0; i<sLen-3; i++)
            {

                //检测每一次在字符串中截出 /xx/ 这样的表情词，然后判断其是否能匹配有效的词库
                if(s.charAt(i)=='/'){
                    ei = i+4;
                    try {
                        structName = m_Font.sChatContent.substring(i, ei);
                        if(structName.lastIndexOf("/")==3){
                            Face face = m_FaceHotKeyMap.get(structName);
                            if(face == null)continue;
                            String tempFaceFileName=face.m_sPath;
                            tempFaceFileName="face"+tempFaceFileName.substring(0, tempFaceFileName.length()-4);
                            String faceName=face.m_sName;
                            try {
                                if(R.raw.class.getField(tempFaceFileName)!=null){
                                    Pattern p=Pattern.compile(structName, Pattern.LITERAL);
                                    Matcher m=p.matcher(ChatContent);
                                    ChatContent=m.replaceAll("<img src='"+Integer.valueOf(R.raw.class.getField(tempFaceFileName).get(ChatRoom4.this).toString())+"'/>");
                                }

                            } catch (Exception e) {
                                Pattern p=Pattern.compile(structName, Pattern.LITERAL);
                                Matcher m=p.matcher(ChatContent);
                                ChatContent=m.replaceAll("["+faceName+"]");
                                if(UserStatus.DeBUG)Log.w("ChatRoom4", "onDisplayMessage face："+faceName+" can not find.");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Placeholders in every line become the user's own name and the room name.
            ChatContent = Pattern.compile("%nick", Pattern.LITERAL).matcher(ChatContent).replaceAll(m_Socket.m_myInfo.GetName());
            ChatContent = Pattern.compile("%room", Pattern.LITERAL).matcher(ChatContent).replaceAll(m_Socket.m_RoomInfo.GetName());

            ChatContent = "<FONT COLOR=\"#474747\">" + ChatContent + "</FONT>";
            Spanned spannedText = Html.fromHtml(ChatContent, msgImageGetter,
                    null);

            // When the text built above is empty, the rendered title and body are used instead.
            if (m_bPaused && bPrivate && isReceiveMsg) {
                if (notificationMessage.equals("")) {
                    sendMyNotification(spannedTitleText.toString()+spannedText.toString());
                } else {
                    sendMyNotification(notificationMessage);
                }
            }

            if (bPrivate||isMy) {

                privateChatBlock.append(spannedText);
                privateChatBlock.setSelection(privateChatBlock.getText()
                        .length(), privateChatBlock.getText().length());
                onPrivateChatNewMessagePrompt();
            } else {

                publicChatBlock.append(spannedText);

                publicChatBlock.setSelection(publicChatBlock.getText()
                        .length(), publicChatBlock.getText().length());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示群发礼物的系统信息
     *
     * @param nIndex
     * @param nUserIDX
     * @param nSendtype
     */
    private void onDisplayGItemMessage(int nIndex, int nUserIDX, int nSendtype) {
        // System line for a group gift: send type 2 to all administrators, 3 to all users. The
        // do-while(false) is only a breakable block for the empty-list case, and an item not in
        // the list prints nothing.
        StringBuffer sMessage = new StringBuffer(10000);
        UserInfo m_UserInfo = m_Socket.m_RoomInfo.GetUser(String.valueOf(nUserIDX));
        if (m_UserInfo != null) {
            String sItemname = "";
            String sUnitname = "个";
            do {
                if (UserStatus.m_ItemsList.isEmpty()) {
                    break;
                }
                for (GiftItemEntity gift : UserStatus.m_ItemsList) {
                    if (Integer.valueOf(gift.sIndex) == nIndex) {
                        sItemname = gift.sItemname;
                        sUnitname = gift.sUnitname;
                        break;
                    }
                }
            } while (false);

            if (!TextUtils.isEmpty(sItemname)) {
                if (nSendtype == 2) {
                    sMessage.append(m_UserInfo.GetName()).append("赠予所有管理员每人一")
                            .append(sUnitname).append(sItemname); // 额外礼品赠予
                } else if (nSendtype == 3) {
                    sMessage.append(m_UserInfo.GetName()).append("赠予所有用户每人一")
                            .append(sUnitname).append(sItemname); // 额外礼品赠予
                }
                onDisplaySysInfoMessage(sMessage.toString());
            }
        }
    }

    /**
     * 显示礼物信息
     *
     * @param Item
     */
    private void onDisplayItemMessage(GiftItem Item) {
        // Renders an ordinary gift: clickable sender and receiver, then item name, icon, the sent
        // count and the running total. Items with no picture name in the item list are not shown.
        // The user's balance is refreshed afterwards.
        try {
            String ItemName = String.valueOf(Item.m_nItemIndex);
            String ItemPicName = "";
            String ItemUnitName = "个";
            boolean image_flag = false;
            boolean isImageExists = true;
            for (GiftItemEntity gift : UserStatus.m_ItemsList) {
                if (Integer.valueOf(gift.sIndex) == Item.m_nItemIndex) {
                    ItemName = gift.sItemname;
                    ItemPicName = gift.sPicname;
                    ItemUnitName = gift.sUnitname;
                    break;
                }
            }
            if(TextUtils.isEmpty(ItemPicName))return;
            // For drawable IDs; both getters size icons to m_nGiftSize square.
            Html.ImageGetter imageGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = Integer.parseInt(source);
                    Drawable d = null;
                    try
                    {
                        d = getResources().getDrawable(id);
                        d.setBounds(0, 0, m_nGiftSize, m_nGiftSize);
                    }
                    catch(OutOfMemoryError e)
                    {
                        System.gc();
                        e.printStackTrace();
                    }

                    return d;

                }
            };
            // For absolute file paths of downloaded images.
            Html.ImageGetter otherimageGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {

                    Drawable d = null;
                    try
                    {
                        d = Drawable.createFromPath(source);
                        d.setBounds(0, 0, m_nGiftSize, m_nGiftSize);
                    }
                    catch(OutOfMemoryError e)
                    {
                        System.gc();
                        e.printStackTrace();
                    }
                    return d;

                }
            };




            // A sender or receiver missing from the room map throws here and the gift line is
            // dropped by the outer catch.
            String sFromUserName = m_Socket.m_RoomInfo.m_mapUserList.get(String.valueOf(Item.m_nFromUserID)).GetName();
            String sToUserName = m_Socket.m_RoomInfo.m_mapUserList.get(String.valueOf(Item.m_nToUserID)).GetName();

            StringBuffer message = new StringBuffer(10000);
            String image_docu_path=ItemPicName;
            // Drawable name for the bundled copy: "item_" plus the file name minus its extension.
            ItemPicName="item_"+ItemPicName.substring(0, ItemPicName.length()-4);

            if(Item.m_nFromUserID != 0){
                message.append(getVipStarResource(Item.m_nFromUserID));
            }
            message.append("<FONT COLOR=\"#a5a5a5\">");
            message.append(htmlName(sFromUserName));
            message.append("</FONT>");
            message.append("<FONT COLOR=\"#a5a5a5\"> 送给 </FONT>");
            if(Item.m_nToUserID != 0){
                message.append(getVipStarResource(Item.m_nToUserID));
            }
            message.append("<FONT COLOR=\"#a5a5a5\">");
            message.append(htmlName(sToUserName));
            message.append("</FONT>");




            Spanned spannedText = null;
            StringBuffer message1 = new StringBuffer(10000);
            Spanned spannedTitleText = null;
            try{
                spannedTitleText = Html.fromHtml(message.toString(),
                        msgTitleImageGetter, null);
            }
            catch(Exception ex){
                ex.printStackTrace();
                message1 = new StringBuffer(10000);
                message1.append("<FONT COLOR=\"#a5a5a5\">");
                message1.append(htmlName(sFromUserName));
                message1.append("</FONT>");
                message1.append("<FONT COLOR=\"#a5a5a5\"> 送给 </FONT>");
                message1.append("<FONT COLOR=\"#a5a5a5\">");
                message1.append(htmlName(sToUserName));
                message1.append("</FONT>");
                spannedTitleText = Html.fromHtml(message1.toString());
            }

            // Counts and, past the limit, clears the public box before this gift's lines.
            checkPublicEditTextMSG();
            publicChatBlock.append("\n");

            try{
                if(m_Socket.m_RoomInfo.m_mapUserList
                        .containsKey(String.valueOf(Item.m_nFromUserID)) && Item.m_nToUserID != -1
                        && m_Socket.m_RoomInfo.m_mapUserList
                        .containsKey(String.valueOf(Item.m_nToUserID))){
                    SpannableString spanableInfo = getMyClickableSpan(spannedTitleText, sFromUserName, sToUserName, Item.m_nFromUserID, Item.m_nToUserID);
                    publicChatBlock.append(spanableInfo);
                    publicChatBlock
                            .setMovementMethod(LinkMovementMethod.getInstance());

                }
                else{
                    publicChatBlock.append(spannedTitleText);
                }

            }
            catch(Exception ex){
                ex.printStackTrace();
                publicChatBlock.append(spannedTitleText);
            }

            message1 = new StringBuffer(10000);
            message1.append(ItemName);

            try
            {
                // A downloaded picture is used by absolute path, else the bundled drawable by ID;
                // the flag chooses the matching image getter below.
                File itemFile=new File(getFilesDir().getAbsolutePath() + "/"+image_docu_path);

                if(itemFile.exists()){
                    message1.append("<img src='");
                    message1.append(getFilesDir().getAbsolutePath() + "/"+image_docu_path);
                    message1.append("'/>");
                    image_flag=true;
                }
                else if (R.drawable.class.getField(ItemPicName) != null) {

                    message1.append("<img src='");
                    message1.append(R.drawable.class.getField(ItemPicName).get(this));
                    message1.append("'/>");
                }
                else
                {
                    isImageExists = false;
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                isImageExists = false;
            }
            // Bold sent count and the item's unit, then the total count in the same unit.
            message1.append("<b>");
            message1.append(String.valueOf(Item.m_nSendNum));
            message1.append("</b>");
            message1.append(ItemUnitName);//"个"
            message1.append(",共");
            message1.append(String.valueOf(Item.m_nItemNum));
            message1.append(ItemUnitName);
            try
            {
                if(isImageExists)
                {
                    if(!image_flag){

                        spannedText = Html.fromHtml(message1.toString(), imageGetter,
                                null);
                    }
                    else{

                        spannedText = Html.fromHtml(message1.toString(), otherimageGetter,
                                null);
                    }

                    publicChatBlock.append(spannedText);

                }
                else
                {
                    spannedText = Html.fromHtml(message1.toString());
                    publicChatBlock.append(spannedText);
                }
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                publicChatBlock.setSelection(
                        publicChatBlock.getText().length(),
                        publicChatBlock.getText().length());
            }


            // Gifts change the balance, so it is read from the socket again.
            String sCash = String.valueOf(m_Socket.m_myInfo.GetUserCash());
            accountNum.setText(sCash);
            ((UserStatus)getApplicationContext()).SetUserCash(m_Socket.m_myInfo.GetUserCash());




        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/*********************************************************************************/
	// 功能：直播间显示豪华道具信息
	/*********************************************************************************/
	private void onDisplayLuxuriousItemMessage(GiftItem Item) {
		// Renders a luxurious gift like onDisplayItemMessage, but takes names from the GiftItem
		// itself, shows only the sent count, then runs the scrolling banner.
		try {

			String ItemName = String.valueOf(Item.m_nItemIndex);
			String ItemPicName = "";
			String ItemUnitName = "个";

			String picname = null;

			boolean isFileExist = false;
			boolean isImageExists = true;

			for (GiftItemEntity gift : UserStatus.m_ItemsList) {
				if (Integer.valueOf(gift.sIndex).intValue() == Item.m_nItemIndex) {
					ItemName = gift.sItemname;
					ItemPicName = gift.sPicname;
					picname = gift.sPicname;
					ItemUnitName = gift.sUnitname;
					break;
				}
			}
			if (TextUtils.isEmpty(ItemPicName)) {
				return;
			}

			Html.ImageGetter imageGetter = new Html.ImageGetter() {
				public Drawable getDrawable(String source) {
					int id = Integer.parseInt(source);
					Drawable d = null;
					try {
						d = getResources().getDrawable(id);
						d.setBounds(0, 0, m_nGiftSize, m_nGiftSize);
					} catch (OutOfMemoryError e) {
						System.gc();
						e.printStackTrace();
					}
					return d;
				}
			};

			Html.ImageGetter otherimageGetter = new Html.ImageGetter() {
				public Drawable getDrawable(String source) {
					Drawable d = null;
					try {
						d = Drawable.createFromPath(source);
						d.setBounds(0, 0, m_nGiftSize, m_nGiftSize);
					} catch (OutOfMemoryError e) {
						System.gc();
						e.printStackTrace();
					}
					return d;
				}

			};

			StringBuffer message = new StringBuffer(10000);
		    
			String tempItemPicName = ItemPicName;
			ItemPicName = "item_"+ ItemPicName.substring(0, ItemPicName.length() - 4);
			
			if(Item.m_nFromUserID != 0){
				message.append(getVipStarResource(Item.m_nFromUserID));
			}
			message.append("<FONT COLOR=\"#a5a5a5\">");
			// Names come from the message, so users who left the room still display.
			message.append(htmlText(Item.m_sFromUserName));
			message.append("</FONT>");
			message.append("<FONT COLOR=\"#a5a5a5\"> 送给 </FONT>");
			
			if(Item.m_nToUserID != 0){
				message.append(getVipStarResource(Item.m_nToUserID));
			}
			
			message.append("<FONT COLOR=\"#a5a5a5\">");
			message.append(htmlText(Item.m_sToUserName));
			message.append("</FONT>");

			Spanned spannedText;
			checkPublicEditTextMSG();
			Spanned spannedTitleText;
			try{
				spannedTitleText = Html.fromHtml(message.toString(), msgTitleImageGetter, null);
			}catch(Exception e){
				StringBuffer message1 = new StringBuffer(10000);
				message1.append("<FONT COLOR=\"#a5a5a5\">");
				message1.append(htmlText(Item.m_sFromUserName));
				message1.append("</FONT>");
				message1.append("<FONT COLOR=\"#a5a5a5\"> 送给 </FONT>");
				message1.append("<FONT COLOR=\"#a5a5a5\">");
				message1.append(htmlText(Item.m_sToUserName));
				message1.append("</FONT>");
				spannedTitleText = Html.fromHtml(message1.toString());
			}
			publicChatBlock.append("\n");
			try {//开始生成可点击文字信息
				
				SpannableString spanableInfo;
				if (m_Socket.m_RoomInfo.m_mapUserList.containsKey(String.valueOf(Item.m_nFromUserID)) 
						&& Item.m_nToUserID != -1
						&& m_Socket.m_RoomInfo.m_mapUserList.containsKey(String.valueOf(Item.m_nToUserID))) {
					
					spanableInfo = getMyClickableSpan(spannedTitleText,Item.m_sFromUserName,Item.m_sToUserName,Item.m_nFromUserID,Item.m_nToUserID);
					publicChatBlock.append(spanableInfo);
					publicChatBlock.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					publicChatBlock.append(spannedTitleText);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				publicChatBlock.append(spannedTitleText);
			}
			
			StringBuffer message1 = new StringBuffer(10000);
			
			message1.append(ItemName);
			try {
				String ItemPicName1 = getFilesDir().getAbsolutePath()+"/"+ tempItemPicName;
			    
				if (new File(ItemPicName1).exists()) {
					message1.append("<img src='");
					message1.append(getFilesDir().getAbsolutePath()+"/"+ tempItemPicName);
					message1.append("'/>");
					isFileExist = true;
				}
				else if(R.drawable.class.getField(ItemPicName) != null) {
					message1.append("<img src='");
					message1.append(R.drawable.class.getField(ItemPicName).get(this));
					message1.append("'/>");
				}
			} catch (Exception e) {
				isImageExists = false;
				e.printStackTrace();
			}

			message1.append("<b>");
			message1.append(String.valueOf(Item.m_nSendNum));
			message1.append("</b>");
			message1.append(ItemUnitName);
			
			try {
				if (isImageExists) {
					if (!isFileExist) {
						spannedText = Html.fromHtml(message1.toString(),imageGetter, null);
					} else {
						spannedText = Html.fromHtml(message1.toString(),otherimageGetter, null);
					}
					publicChatBlock.append(spannedText);
				} else {
					spannedText = Html.fromHtml(message1.toString());
					publicChatBlock.append(spannedText);
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				
				message = new StringBuffer(10000);
			
				message.append(ItemName);
				message.append("<b>");
				message.append(String.valueOf(Item.m_nSendNum));
				message.append("</b>");

				message.append(ItemUnitName);
				

				spannedText = Html.fromHtml(message.toString());
				publicChatBlock.append(spannedText);

				e.printStackTrace();

			} catch (Exception e) {
				
				message = new StringBuffer(10000);

				message.append(ItemName);
				message.append("<b>");
				message.append(String.valueOf(Item.m_nSendNum));
				message.append("</b>");

				message.append(ItemUnitName);

				spannedText = Html.fromHtml(message.toString());
				publicChatBlock.append(spannedText);

				e.printStackTrace();
			} finally {
				publicChatBlock.setSelection(publicChatBlock.getText().length(),publicChatBlock.getText().length());
			}
			setUserCash();

			// picname keys the bitmap in UserStatus.m_ItemsBitmapMap for the banner.
			runningTextShow(Item, ItemUnitName, ItemName, picname);

		} catch (Exception e) {
			e.printStackTrace();
			if (UserStatus.DeBUG) {
				Log.i("com.shou", "onDisplayLuxuriousItemMessage()::Exception="
						+ e.toString());
			}
		}
	}

	/*********************************************************************************/
	// 功能：直播间显示彩条信息
	/*********************************************************************************/
	private void onDisplayColorBarMessage(String nToUserName, int nToUserID,int position) {
		// Shows the user's own colour bar in public chat: a title with clickable names, then the
		// bar image by name or, if no drawable matches, its title text. position indexes
		// colourBarList.
		try {

			String sFromUserName = m_Font.sFromUser;
			String sToUserName = nToUserName;

			StringBuffer message = new StringBuffer(10000);

			if(m_Font.colorFromUser != 0){
				message.append(getVipStarResource(m_Font.colorFromUser));
			}
			
			message.append("<FONT COLOR=\"#a5a5a5\">");
			message.append(htmlText(sFromUserName));
			message.append("</FONT>");
			
			message.append(" 对 ");
			
			if(m_Font.colorToUser != 0){
				message.append(getVipStarResource(m_Font.colorToUser));
			}
			
			message.append("<FONT COLOR=\"#a5a5a5\">");
			message.append(htmlText(sToUserName));
			message.append("</FONT>");
						
			message.append(" 说：");

			checkPublicEditTextMSG();
			
			publicChatBlock.append("\n");
			
			try {//开始生成可点击文字信息
				
				SpannableString spanableInfo ;
				Spanned spannedTitleText = Html.fromHtml(message.toString(),msgTitleImageGetter, null);
				if (m_Socket.m_RoomInfo.m_mapUserList.containsKey(String.valueOf(m_Font.colorFromUser)) 
						&& nToUserID != -1
						&& m_Socket.m_RoomInfo.m_mapUserList.containsKey(String.valueOf(nToUserID))) {
					
					spanableInfo = getMyClickableSpan(spannedTitleText,sFromUserName,sToUserName,m_Font.colorFromUser,nToUserID);
					publicChatBlock.append(spanableInfo);
					publicChatBlock.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					publicChatBlock.append(spannedTitleText);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				message = new StringBuffer(10000);
				
				message.append("<FONT COLOR=\"#a5a5a5\">");
				message.append(htmlText(sFromUserName));
				message.append("</FONT>");
				
				message.append(" 对 ");
				
				message.append("<FONT COLOR=\"#a5a5a5\">");
				message.append(htmlText(sToUserName));
				message.append("</FONT>");
				message.append(" 说：");
				Spanned spannedTitleText = Html.fromHtml(message.toString());
				publicChatBlock.append(spannedTitleText);
			}
			
			
			message = new StringBuffer(10000);

			try {

				String temp_ColourBarPicName = "";
				
				temp_ColourBarPicName = colourBarList.get(position).imageName;
				// Drops the four-character extension, e.g. "colourbar_best_2.png" looks up
				// R.drawable.colourbar_best_2.
				temp_ColourBarPicName = temp_ColourBarPicName.substring(0,temp_ColourBarPicName.length() - 4);
				if (R.drawable.class.getField(temp_ColourBarPicName) != null) {
					message.append("<img src='");
					message.append(R.drawable.class.getField(temp_ColourBarPicName).get(this));
					message.append("'/>");
					Spanned spannedText = Html.fromHtml(message.toString(),msgImageGetter, null);
					publicChatBlock.append(spannedText);
				}

			} catch (Exception e) {
				// No matching drawable: the bar's title is shown as text.
				message.append(colourBarList.get(position).title);
				publicChatBlock.append(message.toString());
				
				e.printStackTrace();
			} finally {
				publicChatBlock.setSelection(publicChatBlock.getText().length(),
						publicChatBlock.getText().length());
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/*********************************************************************************/
	// 功能：直播间显示幸运大奖信息
	/*********************************************************************************/
	private void onDisplayLuckyWin(Struct.AVLuckyWin avLuckyWin) {
		// Lucky-win line in the private tab. The sender must be in the room map. The user's own
		// wins always show and refresh the balance; others show only from a 500 times multiplier,
		// e.g. nMulti 100 from another user is dropped.
		StringBuffer sMessage = new StringBuffer(10000);
		UserInfo userInfo = m_Socket.m_RoomInfo.m_mapUserList.get(String.valueOf(avLuckyWin.nFromUseridx));
		if (userInfo == null)
			return;

		try {
			String ItemName = String.valueOf(avLuckyWin.index);
			for (GiftItemEntity gift : UserStatus.m_ItemsList) {
				if (Integer.valueOf(gift.sIndex).intValue() == avLuckyWin.index) {
					ItemName = gift.sItemname;
					break;
				}
			}
			Spanned spannedText;

			// Parses the user's own ID; a non-numeric ID throws and the outer catch drops the
			// line.
			if (avLuckyWin.nFromUseridx == Integer.parseInt(m_Socket.m_myInfo.GetID()) ) {
			
				sMessage.append("恭喜！");
				sMessage.append("您送出的");
				sMessage.append(ItemName);
				sMessage.append("带来了好运，得到");
				sMessage.append(avLuckyWin.nMulti);
				sMessage.append("倍奖金共");
				sMessage.append(avLuckyWin.nCash);
				sMessage.append("币！");

				
				setUserCash();

				
				sMessage.insert(0, "<FONT COLOR=\"#FF6600\">提示：</FONT>");

				spannedText = Html.fromHtml(sMessage.toString());

				checkPrivateEditTextMSG();
				privateChatBlock.append("\n");
				privateChatBlock.append(spannedText);

			} else {
				if (avLuckyWin.nMulti < 500) {
					return;
				}
				
			
				sMessage.append("恭喜");
				
				if(avLuckyWin.nFromUseridx != 0){
					sMessage.append(getVipStarResource(avLuckyWin.nFromUseridx));
				}
				
				sMessage.append(htmlText(userInfo.GetName()));
				sMessage.append("送出");
				sMessage.append(ItemName);
				sMessage.append(" 后，得到");
				sMessage.append(avLuckyWin.nMulti);
				sMessage.append("倍奖金共");
				sMessage.append(avLuckyWin.nCash);
				sMessage.append("币！送出幸运礼品，礼金翻倍来！");

				
				sMessage.insert(0, "<FONT COLOR=\"#FF6600\">提示：</FONT>");

				try {
					spannedText = Html.fromHtml(sMessage.toString(),msgTitleImageGetter, null);
				} catch (Exception e1) {
					e1.printStackTrace();
					sMessage.append("恭喜");
					sMessage.append(htmlText(userInfo.GetName()));
					sMessage.append("送出");
					sMessage.append(ItemName);
					sMessage.append(" 后，得到");
					sMessage.append(avLuckyWin.nMulti);
					sMessage.append("倍奖金共");
					sMessage.append(avLuckyWin.nCash);
					sMessage.append("币！送出幸运礼品，礼金翻倍来！");
					spannedText = Html.fromHtml(sMessage.toString());
				}
				checkPrivateEditTextMSG();
				privateChatBlock.append("\n");
				privateChatBlock.append(spannedText);

			}
			onPrivateChatNewMessagePrompt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*********************************************************************************/
	// 功能：直播间显示喇叭信息
	/*********************************************************************************/
	private void onDisplayBroadCastMessage(ChatFont tFont, int broadClasses) {
		// Horn line: big icon for type 1, small otherwise, then sender name and ID and the content
		// with faces. Lines with neither sender ID nor name are skipped.
		try {

			if (tFont.colorFromUser == 0 && tFont.sFromUser == null)
				return;

			String sFromUserName = htmlText(tFont.sFromUser);
		    int   fromUserID =  tFont.colorFromUser;
			StringBuffer message = new StringBuffer(10000);

			if (broadClasses == 1) {
				message.append("<img src='");
				message.append(R.drawable.broadcast_bigicon);
				message.append("'/> ");
				message.append(sFromUserName);
				message.append("(");
				message.append(fromUserID);
				message.append(")");
				message.append(": ");

	
			} else {
				message.append("<img src='");
				message.append(R.drawable.broadcast_smallicon);
				message.append("'/> ");
				
				message.append(sFromUserName);
				message.append("(");
				message.append(fromUserID);
				message.append(")");
				message.append(": ");
			}

			message.insert(0, "<FONT COLOR=\"#a5a5a5\">");
			message.append("</FONT>");

			Spanned spannedText;
			Spanned spannedTitle;
			try {
				spannedTitle = Html.fromHtml(message.toString(), msgImageGetter,null);
			} catch (Exception e1) {
				StringBuffer message1 = new StringBuffer(10000);
				message1.append(sFromUserName);
				message1.append("(");
				message1.append(fromUserID);
				message1.append(")");
				message1.append(": ");
				message1.insert(0, "<FONT COLOR=\"#a5a5a5\">");
				message1.append("</FONT>");

				spannedTitle = Html.fromHtml(message1.toString());
				e1.printStackTrace();
			}

			// The content is HTML-escaped before faces are swapped, so each hot key is escaped the
			// same way to still match.
			String sChatContent = TextUtils.htmlEncode(tFont.sChatContent);
			int nContentLength = tFont.sChatContent.length();
			// Positions come from the unescaped content; substitutions happen in the escaped copy.
			for (int i = 0; i < nContentLength - 3; i++) {
				if (tFont.sChatContent.charAt(i) == '/') {
					// a broken face entry is reported and skipped, the rest of the content is still parsed
					try {
						String sFaceHK = tFont.sChatContent.substring(i, i + 4);
						if (sFaceHK.lastIndexOf("/") == 3) {
							Face face = m_FaceHotKeyMap.get(sFaceHK);
							if (face != null) {
								String sFaceFileName = face.m_sPath;
								sFaceFileName = "face"+ sFaceFileName.substring(0,sFaceFileName.length() - 4);
								String sFaceName = face.m_sName;
								try {
									if (R.raw.class.getField(sFaceFileName) != null) {
										sChatContent = Pattern.compile(TextUtils.htmlEncode(sFaceHK),Pattern.LITERAL).matcher(sChatContent).replaceAll("<img src='"+ R.raw.class.getField(sFaceFileName).get(this)+ "'/>");
									}
								} catch (Exception e) {
									try {
										sChatContent = Pattern.compile(TextUtils.htmlEncode(sFaceHK),Pattern.LITERAL).matcher(sChatContent).replaceAll(java.util.regex.Matcher.quoteReplacement("[" + htmlText(sFaceName) + "]"));
										if (UserStatus.DeBUG) {
											Log.w("ChatRoom4","onDisplayBroadCastMessage face："+ sFaceName+ " can not find.");
										}
									} catch (Exception e2) {
										e2.printStackTrace();
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			sChatContent = "<FONT COLOR=\"#474747\">" + sChatContent+ "</FONT>";
			spannedText = Html.fromHtml(sChatContent, msgImageGetter, null);
			// Counts and may clear the horn box before appending.
			checkHornEditTextMSG();
			hornChatBlock.append("\n");
			hornChatBlock.append(spannedTitle);
			hornChatBlock.append(" ");
			hornChatBlock.append(spannedText);

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/*********************************************************************************/
	// 功能：直播间显示喇叭幸运大奖信息
	/*********************************************************************************/
	private void onDisplayBroadCastLuckyWin(Struct.AVLuckyWin avLuckyWin) {
		// Lucky-win broadcast shown in the horn tab, with the item name looked up in the shared
		// list.
		try {
			StringBuffer sMessage = new StringBuffer(10000);

			String ItemName = String.valueOf(avLuckyWin.index);
			for (GiftItemEntity gift : UserStatus.m_ItemsList) {
				if (Integer.valueOf(gift.sIndex).intValue() == avLuckyWin.index) {
					ItemName = gift.sItemname;
					break;
				}
			}
			sMessage.append("<img src='");
			sMessage.append(R.drawable.level_0);
			sMessage.append("'/> ");

			sMessage.append( "<FONT COLOR=\"#FF6600\">系统提示：</FONT>");
			sMessage.append("  ");
			// Nickname bytes are GBK and escaped before going into HTML.
			sMessage.append(htmlText(new String(avLuckyWin.szNickName, "GBK")));
			sMessage.append("(");
			sMessage.append(avLuckyWin.nFromUseridx);
			sMessage.append(")");
			sMessage.append("送出的");
			sMessage.append(ItemName);
			sMessage.append("为他赢取了");
			sMessage.append(avLuckyWin.nMulti);
			sMessage.append("倍奖金共");
			sMessage.append(avLuckyWin.nCash);
			sMessage.append("币！");

			Spanned spannedText;
			try {
				spannedText = Html.fromHtml(sMessage.toString(),msgTitleImageGetter, null);
			} catch (Exception e1) {
				spannedText = Html.fromHtml(sMessage.toString());
			}

			checkHornEditTextMSG();
			hornChatBlock.append("\n");
			hornChatBlock.append(spannedText);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Counts an unread private message unless tab 1 is shown; 100 and more show as "N", so 99
	 * shows "99" and 100 shows "N".
	 */
	private void onPrivateChatNewMessagePrompt() {

		if (chatBlockTabHost.getCurrentTab() != 1) {
			privateNewMsgCountNum++;

			if (privateNewMsgCountNum >= 100) {
				privateNewMsgCount.setText("N");
			} else {
				privateNewMsgCount.setText("" + privateNewMsgCountNum);
			}

			if (privateNewMsgCountNum > 0) {
				privateNewMsgCount.setVisibility(View.VISIBLE);
			} else {
				privateNewMsgCount.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same escaping as htmlName.
	 */
	private static String htmlText(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

    private void onHornChatNewMessagePrompt()
    {

        //如果当前不是喇叭聊天界面，增加新消息提示
        if(chatBlockTabHost.getCurrentTab() != 2)
        {
            // Horn badge, counted unless tab 2 is shown, with the same 100 cut-off.
            ++hornNewMsgCountNum;
            if(hornNewMsgCountNum >= 100 )
                hornNewMsgCount.setText("N");
            else
                hornNewMsgCount.setText(hornNewMsgCountNum+"");
            if(hornNewMsgCountNum > 0)
                hornNewMsgCount.setVisibility(View.VISIBLE);
            else
                hornNewMsgCount.setVisibility(View.GONE);
        }
 
    }
	 /**
		 * 初始化系统表情（资源ID -> 表情名称）
		 */
		private void initFacesMap()
		{
		    // Face resource ID to hot key text; built lazily by initFaceGridView and read by
		    // FilterFace to turn sent images back into hot keys.
		    m_FacesMap = new HashMap<Integer,String>();

		    m_FacesMap.put(R.raw.face48, "/爱心/");

		  
		    m_FacesMap.put(R.raw.face2, "/傲慢/");
		    m_FacesMap.put(R.raw.face3, "/白眼/");
		    m_FacesMap.put(R.raw.face6, "/拜拜/");
		    m_FacesMap.put(R.raw.face21, "/抱抱/");
		    m_FacesMap.put(R.raw.face5, "/鄙夷/");
		    m_FacesMap.put(R.raw.face7, "/搽汗/");
		    m_FacesMap.put(R.raw.face13, "/出糗/");
		    m_FacesMap.put(R.raw.face9, "/倒霉/");
		    m_FacesMap.put(R.raw.face11, "/叼烟/");
		    m_FacesMap.put(R.raw.face59, "/凋谢/");
		  
		    m_FacesMap.put(R.raw.face55, "/高手/");
		    m_FacesMap.put(R.raw.face52, "/勾引/");
		    m_FacesMap.put(R.raw.face16, "/憨笑/");
		    m_FacesMap.put(R.raw.face54, "/好的/");
		    m_FacesMap.put(R.raw.face8, "/号哭/");
		    m_FacesMap.put(R.raw.face50, "/红唇/");
		    m_FacesMap.put(R.raw.face19, "/坏笑/");
		    m_FacesMap.put(R.raw.face56, "/咖啡/");

		    
		    m_FacesMap.put(R.raw.face23, "/酷酷/");
		    m_FacesMap.put(R.raw.face25, "/快嘴/");
		    m_FacesMap.put(R.raw.face28, "/冷汗/");
		    m_FacesMap.put(R.raw.face58, "/玫瑰/");
		    m_FacesMap.put(R.raw.face29, "/呕吐/");
		    m_FacesMap.put(R.raw.face30, "/敲打/");
		    m_FacesMap.put(R.raw.face47, "/亲嘴/");
		    m_FacesMap.put(R.raw.face31, "/色色/");
		    
		  
		    m_FacesMap.put(R.raw.face32, "/傻笑/");
		    m_FacesMap.put(R.raw.face33, "/伤心/");
		    m_FacesMap.put(R.raw.face34, "/生气/");
		    m_FacesMap.put(R.raw.face53, "/胜利/");
		    m_FacesMap.put(R.raw.face26, "/睡着/");
		    m_FacesMap.put(R.raw.face35, "/讨厌/");
		    m_FacesMap.put(R.raw.face36, "/偷笑/");
		    m_FacesMap.put(R.raw.face37, "/哇塞/");
		    m_FacesMap.put(R.raw.face1, "/微笑/");
		    m_FacesMap.put(R.raw.face38, "/为难/");
		    m_FacesMap.put(R.raw.face39, "/委屈/");
		    m_FacesMap.put(R.raw.face51, "/握手/");
		    
		    m_FacesMap.put(R.raw.face14, "/吓着/");
		    m_FacesMap.put(R.raw.face61, "/小刀/");
		    m_FacesMap.put(R.raw.face49, "/心碎/");
		    m_FacesMap.put(R.raw.face15, "/羞人/");
		    m_FacesMap.put(R.raw.face10, "/洋洋/");
		    m_FacesMap.put(R.raw.face24, "/要哭/");
		    m_FacesMap.put(R.raw.face41, "/疑问/");
		    
		   
		    m_FacesMap.put(R.raw.face42, "/阴险/");
		    m_FacesMap.put(R.raw.face44, "/郁闷/");
		    m_FacesMap.put(R.raw.face45, "/晕了/");
		    m_FacesMap.put(R.raw.face46, "/抓狂/");
		    m_FacesMap.put(R.raw.face18, "/装怜/");
		    m_FacesMap.put(R.raw.face62, "/足球/");

		}
	
    
   private void initFaceGridView()
   {
       // Grid of the face resources in HashMap key order, so the order is not fixed; tapping a
       // face inserts its image at the cursor.
       if(m_FacesMap == null)
           initFacesMap();
       ArrayList<Integer> resIDs = new ArrayList<Integer>();
       for(Iterator<Integer> it = m_FacesMap.keySet().iterator(); it.hasNext();) 
       {
               resIDs.add(it.next());      
       }  
          
       //设置表情适配器
       faceAdapter = new GridAdapter(ChatRoom4.this, resIDs);
       faceAdapter.setBackColor(0);
       faceAdapter.setImageSize(-1, -1);
       faceTable.setAdapter(faceAdapter);
       
       faceTable.setOnItemClickListener(new AdapterView.OnItemClickListener(){
           public void onItemClick(AdapterView<?> parent, View view, int position, long id)
           {
                   // Grid items are Integer resource IDs, parsed back from their string form.
                   onClick_InsertFace(Integer.parseInt(parent.getItemAtPosition(position).toString()));
        }});
   }

	
   private void onButtonAddFace()
    {
        // Hides the gift and colour-bar grids and the icon row, then shows the face grid, building
        // it on first use.
        if(giftTable.getVisibility() == View.VISIBLE)
            giftTable.setVisibility(View.GONE);
        if(colorBarTable.getVisibility() == View.VISIBLE)
            colorBarTable.setVisibility(View.GONE);
        if(roomChioceLayout.getVisibility() == View.VISIBLE)
            roomChioceLayout.setVisibility(View.GONE);
        {
            if(faceAdapter != null)
            {
                if(faceTable.getVisibility() == View.GONE)
                    faceTable.setVisibility(View.VISIBLE);
            }
            else
                initFaceGridView();
        }
    }
  
  /**
   * 插入表情
   */
  private void onClick_InsertFace(int drawResID) 
  {
      // Html turns the single img into one object character carrying an ImageSpan, so it counts as
      // one character of input. Html.toHtml writes it back as an img tag when sending, and
      // FilterFace maps it to its hot key.
      CharSequence faceText = Html.fromHtml("<img src='" + drawResID + "'/>", ChatRoom4.this.msgImageGetter, null);
      int index = inputChatEditText.getSelectionStart();
      Editable etb = inputChatEditText.getText();
      int length = etb.length();
      // Inserting mid-text rebuilds the content around the face; e.g. "abc" with the cursor at 2
      // becomes ab, face, c with the cursor at 3.
      if(index < length)
      {
          CharSequence all = etb.subSequence(0, length);
          CharSequence before = all.subSequence(0, index);
          CharSequence after = all.subSequence(index, length);
          inputChatEditText.setText(null);
          inputChatEditText.append(before);
          inputChatEditText.append(faceText);
          inputChatEditText.append(after);
      }
      else
          inputChatEditText.append(faceText);
      
      inputChatEditText.setSelection(index+1);
  }
    
    private void initGiftViewOther()
    {
        // Gift grid over the shared item list; also prepares the count spinner and balance.
        giftAdapter = new GiftAdapter(this, UserStatus.m_ItemsList);
            
        giftTable.setAdapter(giftAdapter);
        giftTable.setOnItemClickListener(giftItemClickListener);
        
        //初始化下拉赠送数量框
        initGiftNumSpinner();
        //更新账户金额
        setUserCash();

    }
    private void initGiftNumSpinner()
    {
        //初始化选择框
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_gift_num_item);
        // Fixed counts offered for one gift send; sendItem parses the chosen text.
        int[] numArray = {1,18,99,520,666,888,920,999,1314,9999};
        for(int i = 0; i< numArray.length; i++)
            adapter.add(String.valueOf(numArray[i]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        giftNumSpinner.setAdapter(adapter);
				
		//添加事件Spinner事件监听  
        giftNumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				  
				  @Override  
				  public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
					  parent.setVisibility(View.VISIBLE);
				 }

				  @Override  
				  public void onNothingSelected(AdapterView<?> arg0) {
				  }
            });
				
    }
	
   private void onButtonMoreItem()
   {	    
       // Hides the private checkbox, face and colour grids, input and icon row, then shows the
       // gift grid, building it on first use with the gift icon disabled during the build.
       try
       {
        if(isPrivateCheckBox.getVisibility() == View.VISIBLE)
            isPrivateCheckBox.setVisibility(View.GONE);
        //隐藏表情表格
        if(faceTable.getVisibility() == View.VISIBLE)
            faceTable.setVisibility(View.GONE);
        if(colorBarTable.getVisibility() == View.VISIBLE)
            colorBarTable.setVisibility(View.GONE);
 
        //隐藏输入框
        if(inputLayout.getVisibility() == View.VISIBLE)
            inputLayout.setVisibility(View.GONE);
        if(roomChioceLayout.getVisibility() == View.VISIBLE)
            roomChioceLayout.setVisibility(View.GONE);
        {
            if(giftAdapter != null)
            {
                if(giftTable.getVisibility() == View.GONE)
                {
                    giftTable.setVisibility(View.VISIBLE);
                    //更新账户金额
                    setUserCash();
                }
            }
            else
            {
                giftIcon.setEnabled(false);
                initGiftViewOther();
                giftIcon.setEnabled(true);
            }
        }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }		
 // 设置账户金额
  private void setUserCash()
  {
      //获取用户财富，显示到界面上
      String sCash = String.valueOf(m_Socket.m_myInfo.GetUserCash());
      accountNum.setText(sCash);

      //更新全局账户金额
      ((UserStatus)getApplicationContext()).SetUserCash(m_Socket.m_myInfo.GetUserCash());	
      
  }
  
  private SimpleAdapter getMenuAdapter(List<String> menuNameArray,List<Bitmap> imageResource)
  {
      ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
      for(int i=0;i<menuNameArray.size();i++)
      {
              HashMap<String, Object> map = new HashMap<String, Object>();
              map.put("itemImage", imageResource.get(i));
              map.put("itemText", menuNameArray.get(i));
              data.add(map);
      }
      SimpleAdapter simpleAdapter = new SimpleAdapter(this, data,
                      R.layout.item_menu, new String[] { "itemImage","itemText"},
                      new int[] {R.id.item_image,R.id.item_text});
      simpleAdapter.setViewBinder(new MyViewBinder());
      return simpleAdapter;
  }
  class MyViewBinder implements SimpleAdapter.ViewBinder
  {
      public boolean setViewValue(View view, Object data, String textRepresentation)
      {
          boolean bind = false;
          if((view instanceof ImageView) & (data instanceof Bitmap))
          {
              ImageView iv = (ImageView) view;
              Bitmap bm = (Bitmap) data;
                  iv.setImageBitmap(bm);
              bind = true;
          }
          return bind;
      }
  }
  
  private int getIDFromSpinner()
  {
      // Turns the selected spinner name back into a user ID by scanning a copy of choiceUserMap.
      // The everyone entry and unknown names give 0; if two IDs share a name, whichever the
      // HashMap yields first is used.
      String sUserName = choiceUserSpinner.getSelectedItem().toString();
      int nToUserID = 0;

      synchronized(m_ChatRoomMapLock)
      {
          Map<String,String> mapUserList = new HashMap<String,String>(choiceUserMap);
          Iterator<String> it = mapUserList.keySet().iterator();
          while(it.hasNext())
          {
              try
              {
            	  
                  String sToUserID = it.next();
                  if(mapUserList.get(sToUserID).equals(sUserName))
                  {
                      nToUserID = Integer.parseInt(sToUserID);
                      break;
                  }
              }
              catch(Exception ex)
              {
                  ex.printStackTrace();
              }
          }
      }
      return nToUserID;
  } 
  
  private void sendItem(int nIndex)
  {
      // Sends a gift. Items 200 and 201 are fire items sent without a target. Other items need a
      // chosen user other than oneself and a count from the spinner; items whose luxurious flag is
      // "1" use the luxurious request.
      if(((UserStatus)getApplicationContext()).GetLoginStatus())
      {
          try
          {				
              //如果是冲天炮
              if(nIndex == 200 || nIndex == 201)
                  m_Socket.ConferFireItem(nIndex);
              else
              {
                  if(choiceUserSpinner.getSelectedItem().toString ().equals("所有人"))
                  {
                      String sMessage = "请选择送礼物的对象...";
                      uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
                  }
                  else
                  {
                      int nToUserID = getIDFromSpinner();
                      if(UserStatus.DeBUG)
                          Log.i("ChatRoom4", "送礼物nToUserID"+nToUserID);
                      //没有选择数量时抛出异常
                      Integer.parseInt(giftNumSpinner.getSelectedItem().toString());

                      
                      //不能给自己送礼物
                      if(nToUserID != m_Font.colorFromUser)
                      {
                          int nNum = Integer.parseInt(giftNumSpinner.getSelectedItem().toString());
                          boolean bLuxurious = false;
                          for(GiftItemEntity gift:UserStatus.m_ItemsList)
                          {
                              // The luxurious flag comes from the item config.
                              if(Integer.valueOf(gift.sIndex)==nIndex && gift.isLuxurious.equals("1")) {bLuxurious = true;break;}
                          }
                          if(bLuxurious) m_Socket.ConferItemLuxurious(nIndex,nToUserID,nNum,0);
                          else m_Socket.ConferItem(nIndex,nToUserID,nNum);
                          // The gift reply is drawn in the public tab.
                          chatBlockTabHost.setCurrentTab(0);
                      }
                      else
                      {
                          String sMessage = "不能给自己送礼物...";
                          uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
                      }
                  }		
              }	

          }
          catch(Exception ex)
          {
              ex.printStackTrace();
          }

      }
      else
          Login(1);				
  } 
  
  /**
   * 发送消息
   */
  private void onButtonSendMessage()		
  {
	
      try
      {
          // Empty input is refused with a system notice.
          if(inputChatEditText.getText().length() == 0)
          {
              chatBlockTabHost.setCurrentTabByTag("publicChat");
              String sMessage = "不能发送空消息...";
              uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
          }
          else
          {
              //首先判断是否为登录状态
              if(((UserStatus)getApplicationContext()).GetLoginStatus())
              {
                  String s;
                  boolean bPrivate = false;
                  try
                  {
                	  // getSelectedItem can be null; toString then throws and the user is asked to
                	  // choose a target.
                	  s =choiceUserSpinner.getSelectedItem().toString(); 
                  }
                  catch(Exception ex)
                  {
                      chatBlockTabHost.setCurrentTabByTag("publicChat");
                      String sMessage = "请选择消息发送对象...";
                      uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
                      return;	
                  }
                  //公聊
                  if(s.equals("所有人"))
                  {
                      // Public chat may be blocked by the room for leader levels below 40.
                      if(m_bBlockSysInfo && m_Socket.m_myInfo.GetLeader() < 40)
                      {
                          String sMessage = "房间里不能公聊，被管理员暂时屏蔽了。";
                          uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
                          return;
                      }
                      m_Font.nIsPrivateMessage = 0;
                      // -1 marks a line to everyone for the display code.
                      m_Font.colorToUser = -1;
                      m_Font.sToUser = "所有人";
                      bPrivate  = false;
                  }
                  else
                  {
                      // Sending to oneself is refused by comparing against the user's own ID in
                      // colorFromUser.
                      int nToUserID = getIDFromSpinner();					
                      m_Font.colorToUser = nToUserID;
                      //不能自己跟自己聊
                      if( m_Font.colorToUser == m_Font.colorFromUser)
                      {
                          chatBlockTabHost.setCurrentTabByTag("publicChat");
                          String sMessage = "不能给自己发消息...";
                          uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
                          return;
                      }
                      else
                      {
                          try
                          {
                              // A receiver missing from the map keeps the previous sToUser.
                              m_Font.sToUser = m_Socket.m_RoomInfo.m_mapUserList.get(String.valueOf(nToUserID).trim()).GetName();
                          }
                          catch(Exception ex)
                          {
                              ex.printStackTrace();
                          }
                          //悄悄话
                          if(isPrivateCheckBox.isChecked())
                          {
                              bPrivate  = true;
                          }
                          else
                          {
                              if(m_bBlockSysInfo && m_Socket.m_myInfo.GetLeader() < 40)
                              {
                                  String sMessage = "房间里不能公聊，被管理员暂时屏蔽了。";
                                  uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
                                  return;
                              }										
                              bPrivate  = false;
                          }
									
						
                      }

                  }

                  // Users below level 11 and leader level 40 get the restricted five-character
                  // public message only when isNotVipSendPublicMessage is set; otherwise the next
                  // branch refuses their public chat.
                  if(bPrivate == false && isNotVipSendPublicMessage && m_Socket.m_myInfo.GetLevel() < 11 && m_Socket.m_myInfo.GetLeader() < 40)
                  {
                      m_Font.sFacePath = "";
                      m_Font.sFontType = "Times New Roman";
                      m_Font.sTime = "0";

                      // Input is converted to HTML, filtered, re-encoded as GBK and checked for
                      // more than six img tags before faces become hot keys.
                      String s1 = Html.toHtml(inputChatEditText.getText());
                      s1 = StringFunction.FilterHtml(s1);

                      //转成GBK编码
                      s1 = StringFunction.UnicodeToGBK2(s1);
                      if(StringFunction.CountSubString(s1, "<img src=") > 6)
                      {
                          chatBlockTabHost.setCurrentTabByTag("publicChat");
                          onDisplaySysInfoMessage("表情数不能超过5个");
                      }
                      else
                      {
                          s1 = FilterFace(s1);
                          m_Font.sChatContent = s1;
                          if(inputChatEditText.getText().length()>5)
                          {
                              chatBlockTabHost.setCurrentTabByTag("publicChat");
                              String sMessage = "注意:最多能发送5个字符";
                              uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
                          }
                          else
                          {
                              //发送消息
                              m_Socket.NotVipSendPublicMessage(m_Font, s1);
                              onDisplayMessage(m_Font, bPrivate,true);
                              //输入框清空
                              inputChatEditText.setText("");
                              //隐藏表情框 
                              faceLayout.setVisibility(View.GONE);
                          }
                      }
                  }
                  else if(m_Socket.m_myInfo.GetLevel() < 11 && m_Socket.m_myInfo.GetLeader() < 40 && bPrivate == false)
                  {
                      chatBlockTabHost.setCurrentTabByTag("publicChat");
                      onDisplaySysInfoMessage("只有VIP以上用户可发布公聊信息");
                  }
                  else
                  {
                      m_Font.sFacePath = "";
                      m_Font.sFontType = "Times New Roman";
                      m_Font.sTime = "0";

                      String s1 = Html.toHtml(inputChatEditText.getText());
                      s1 = StringFunction.FilterHtml(s1);
                      //转成GBK编码
                      s1 = StringFunction.UnicodeToGBK2(s1);
                      
                      if(StringFunction.CountSubString(s1, "<img src=")>6)
                      {
                          chatBlockTabHost.setCurrentTabByTag("publicChat");
                          onDisplaySysInfoMessage("表情数不能超过5个");
                      }
                      else
                      {                         
                          // The line is shown locally before it is sent.
                          s1 = FilterFace(s1);
                          m_Font.sChatContent = s1;
                          //显示到自己outputView里          
                          onDisplayMessage(m_Font, bPrivate,true);
                          //发送消息
                          m_Socket.SendMessage(m_Font, s1, bPrivate);
                          //输入框清空
                          inputChatEditText.setText("");
                          //隐藏表情框 
                          faceLayout.setVisibility(View.GONE);
                      }
                  }
             }
              else
                  Login(0);
          }
      }
      catch(Exception ex)
      {
          ex.printStackTrace();
      }
		
   }
 
   /**
    * 把 <img src="资源ID"> 替换成对应的表情名称
    */
   private String FilterFace(String s1) 
   {
       // Replaces each <img src="ID"> in the outgoing HTML with that face's hot key from
       // m_FacesMap, looping until no img tag is left.
       s1.indexOf("<img src=");
       while(true)
       {
           int start = s1.indexOf("<img src=");
           if(start == -1)
               break;
           s1.substring(start);
           int end = s1.indexOf("\">");
           if(end != -1)
           {
               // The ID sits between the opening quote and the closing quote and bracket.
               String faceId = s1.substring(start + "<img src=\"".length(), end);
               String faceName = m_FacesMap.get(Integer.parseInt(faceId));
               s1 = s1.substring(0,start) + faceName + s1.substring(end+"\">".length());
           }else
               break;
       }

       return s1;
   }
  
  	//颜色牌--------------------------------------------
    // 初始化颜色条列表
	private void initColourBarList(){
		// Parallel arrays: index i ties a bar ID sent to the server with its icon, title and image
		// file name.
		int colourBarIds[] = { 10, 7, 4, 1, 8, 5, 2, 9, 6, 3 };
		int colourBarRes[] = { R.drawable.colourbar_best,R.drawable.colourbar_moved,R.drawable.colourbar_smile,
				 			   R.drawable.colourbar_nice,R.drawable.colourbar_qiang,R.drawable.colourbar_cheer,
				 			   R.drawable.colourbar_great,R.drawable.colourbar_applause,R.drawable.colourbar_good,
				 			   R.drawable.colourbar_papapa};
		String colourBarTitle[] = {"真好听","感动","笑脸","赞","强悍","加油","非常棒","掌声","红心","啪啪啪"};
		
		String colourBarImageName[] = {"colourbar_best_2.png","colourbar_moved_2.png","colourbar_smile_2.png",
				                       "colourbar_nice_2.png","colourbar_qiang_2.png","colourbar_cheer_2.png",
	                                   "colourbar_great_2.png","colourbar_applause_2.png","colourbar_good_2.png",
				                       "colourbar_papapa_2.png"};

		for( int i=0; i<colourBarIds.length; i++){
			try {
	            ColourBarEntity colourBarEntity = new ColourBarEntity();
	            
	            colourBarEntity.id   	  = colourBarIds[i];
	            colourBarEntity.title     = colourBarTitle[i];
	            colourBarEntity.imageName = colourBarImageName[i];
	            colourBarEntity.resources = colourBarRes[i];
	            colourBarList.add(colourBarEntity);
	        } catch(Exception except){
	            except.printStackTrace();
	        }
		}
	}
  
	// 初始颜色条
	private void initColourBarGridView() {
		
		// Colour-bar grid with a per-level cooldown: below level 11 five minutes, below 30 thirty
		// seconds, otherwise ten. E.g. a level 5 user 100 s after the last bar is told 300 - 100 =
		// 200 s remain.
		if(colourBarList.isEmpty())
			initColourBarList();
		
		// 转载颜色牌
		colorBarAdapter = new ColourBarAdapter(this,colourBarList);
		
		// 初始颜色条
		colorBarTable.setAdapter(colorBarAdapter);
		colorBarTable.setVisibility(View.VISIBLE);
		// 颜色条监听
		colorBarTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id){
				
				// lastColourBarTime is updated before sending, so a send refused later still
				// starts the cooldown.
				long time = System.currentTimeMillis();
				//以下是根据不同等级设置发送间隔
				if(m_Socket.m_myInfo.GetLevel() < 11){
					//根据时间差判断是不是在冷却中
					if((time-lastColourBarTime)<5L*60L*1000L){
						String sMessage = "离下次发送彩条还剩"
								+ (5 * 60 - (time - lastColourBarTime) / 1000) + "秒！";
						uiHandler.sendMessage(uiHandler.obtainMessage(
								GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
						faceLayout.setVisibility(View.GONE);
						personLayout.setVisibility(View.GONE);
						roomChioceLayout.setVisibility(View.VISIBLE);
						return;
					}
				}else if(m_Socket.m_myInfo.GetLevel() < 30){
					//根据时间差判断是不是在冷却中
					if((time-lastColourBarTime)<30L*1000L){
						String sMessage = "离下次发送彩条还剩"
								+ (30 - (time - lastColourBarTime) / 1000) + "秒！";
						uiHandler.sendMessage(uiHandler.obtainMessage(
								GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
						faceLayout.setVisibility(View.GONE);
						personLayout.setVisibility(View.GONE);
						roomChioceLayout.setVisibility(View.VISIBLE);
						return;
					}
				}else{
					//根据时间差判断是不是在冷却中
					if((time-lastColourBarTime)<10L*1000L){
						String sMessage = "离下次发送彩条还剩"
								+ (10 - (time - lastColourBarTime) / 1000) + "秒！";
						uiHandler.sendMessage(uiHandler.obtainMessage(
								GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
						faceLayout.setVisibility(View.GONE);
						personLayout.setVisibility(View.GONE);
						roomChioceLayout.setVisibility(View.VISIBLE);
						return;
					}
				}
				
				
				
				//如果能走到这里，说明没在冷却中，更新上次发送彩条的时间为当前时间
				lastColourBarTime = time;//记录发送彩条的时间
	
				// Sends the bar's own ID, and position for the local display.
				onClick_sendColourBar(colourBarList.get(position).id,position);
				// 隐藏表情和人员Layout，显示房间选择Layout
				faceLayout.setVisibility(View.GONE);
				personLayout.setVisibility(View.GONE);
				roomChioceLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	// 发送颜色条
	private void onClick_sendColourBar(int index,int position) {
		// Sends a colour bar to everyone, ID -1, or to the selected user, refusing oneself, and
		// shows it locally.
		if(((UserStatus)this.getApplicationContext()).GetLoginStatus()){
			int nToUserID = 0;
			try{
				String sUserName = choiceUserSpinner.getSelectedItem().toString();
				
				if("所有人".equals(sUserName)){
					nToUserID = -1;//表示对所有发送
					m_Socket.SendColorMessage(index, nToUserID);
					onDisplayColorBarMessage(sUserName, nToUserID,position);
				}else{
					// Same name-to-ID lookup as getIDFromSpinner.
					synchronized (m_ChatRoomMapLock) {
						Map<String, String> mapUserList = new HashMap<String, String>(
								choiceUserMap);
						for (String sID : mapUserList.keySet()) {
							try {
								if (mapUserList.get(sID).equals(sUserName)) {
									nToUserID = Integer.parseInt(sID);
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					//不能给自己发彩条
					if(nToUserID==m_Font.colorFromUser){
						String sMessage = "不能给自己发彩条...";
						uiHandler.sendMessage(uiHandler.obtainMessage(
								GlobalDef.WM_NOTIFY_SYSINFO, 0, 0, sMessage));
					}else{
						m_Socket.SendColorMessage(index, nToUserID);
						onDisplayColorBarMessage(sUserName, nToUserID,position);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Login(0);
		}
	}
	
	// 颜色条按钮事件
	private void onButtonAddColourBar() {

		// Hides the other panels and grids, then shows the colour-bar grid, building it the first
		// time.
		try {
			
			if(isPrivateCheckBox.getVisibility()==View.VISIBLE){
				isPrivateCheckBox.setVisibility(View.GONE);
			}
			if(faceTable.getVisibility()==View.VISIBLE){
				faceTable.setVisibility(View.GONE);
			}
			if(giftTable.getVisibility()==View.VISIBLE){
				giftTable.setVisibility(View.GONE);
			}
			if(giftNumLayout.getVisibility() == View.VISIBLE){
				giftNumLayout.setVisibility(View.GONE);
			}
			if(inputLayout.getVisibility()==View.VISIBLE){
				inputLayout.setVisibility(View.GONE);
			}
			if(roomChioceLayout.getVisibility()==View.VISIBLE){
				roomChioceLayout.setVisibility(View.GONE);
			}
			
			if(colorBarAdapter!=null){
				//显示颜色条
				if(colorBarTable.getVisibility()==View.GONE){
					colorBarTable.setVisibility(View.VISIBLE);
				}
			}else{
				
				initColourBarGridView();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}


	// 滚动条展示
	private void runningTextShow(GiftItem giftItem,String itemUnitName,String itemName,String picName) {
		// Runs the gift banner: five segments (sender, "送给", receiver, count with unit, item name)
		// with colours and a text size by screen width, 15 up to 240 px, 20 up to 320 px and 25
		// above. The item bitmap is shown when cached. One lap, then the done-check timer starts.
		try {
			
			String[] m_BigItemRunstr = {// 设置滚动条的内容：发送者、送给、受赠者、数量及单位、礼物名
					giftItem.m_sFromUserName, "送给", giftItem.m_sToUserName,
					giftItem.m_nSendNum + itemUnitName, itemName };
			int[] m_BigItemRuncolour = {0xFFFF6600, 0xFF2F243A,
					0xFFFF6600, 0xFF2F243A, 0xFFFF0000 };
			int[] m_BigItemRuntextsize = new int[5];
			
			if(screenDpx.widthPixels <= 240)
			{
				m_BigItemRuntextsize[0] = 15;
				m_BigItemRuntextsize[1] = 15;
				m_BigItemRuntextsize[2] = 15;
				m_BigItemRuntextsize[3] = 15;
				m_BigItemRuntextsize[4] = 15;
			}
			else if(screenDpx.widthPixels <= 320)
			{
				m_BigItemRuntextsize[0] = 20;
				m_BigItemRuntextsize[1] = 20;
				m_BigItemRuntextsize[2] = 20;
				m_BigItemRuntextsize[3] = 20;
				m_BigItemRuntextsize[4] = 20;
			}
			else
			{
				m_BigItemRuntextsize[0] = 25;
				m_BigItemRuntextsize[1] = 25;
				m_BigItemRuntextsize[2] = 25;
				m_BigItemRuntextsize[3] = 25;
				m_BigItemRuntextsize[4] = 25;
			}
			
			try {
				Bitmap bitmap = UserStatus.m_ItemsBitmapMap.get(picName);
				if (bitmap != null) {
					// 存在
					m_BigItemRunning.init(this.getWindowManager(), bitmap,
										  m_BigItemRunstr, m_BigItemRuncolour,
										  m_BigItemRuntextsize);
				} else {
					m_BigItemRunning.init(this.getWindowManager(),
										  m_BigItemRunstr, m_BigItemRuncolour,
										  m_BigItemRuntextsize);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			m_BigItemRunning.setVisibility(View.VISIBLE);
			m_BigItemRunning.setLap(1);               // 设置滚动条运行的圈数
			m_BigItemRunning.getBackground().setAlpha(180);// 背景透明度
			m_BigItemRunning.setSpeed(1.0F);          // 设置滚动条速度
			m_BigItemRunning.startScroll();           // 开始滚动
			// Starts the 15 s delay and 2 s polling that hide the banner when done.
			uiHandler.sendMessage(uiHandler.obtainMessage(
					GlobalDef.WM_BIGITEMRUNNINGTIMER_START));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Runs on the banner Timer thread; it only posts WM_CLOSEDRUNNING so the view is hidden on the
	 * main thread.
	 */
	public void getRunningState() {
			if (m_BigItemRunning.bDone == true) {
				uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_CLOSEDRUNNING,
						0, 0, 0));
				return;
			}
	}

	// 属性转换
	private String getVipStarResource(int nUserID) {
		// Img tags for a user's rank icon (level 30 to 129) and week-star icon (star level 1000
		// and up), read by msgTitleImageGetter. Users missing from the room map and levels outside
		// those ranges give an empty string; e.g. level 130 gets no rank icon.
		String resource = "";
	try{
		
		String sUserID = String.valueOf(nUserID).trim();
		
		if (sUserID != null) {
			UserInfo user = m_Socket.m_RoomInfo.m_mapUserList.get(sUserID);

			if (user != null) {
				int popedomLevel = user.GetLevel();

				if(popedomLevel >= 30 && popedomLevel < 130){
					String txt = user.GetSex();
					int popedomResource = Level.GetPopedomLevel(popedomLevel, txt);

					if(popedomResource != 0){
						resource = "<img src='" + popedomResource + "'/>";
					}
				}
				
				int starLevel = user.GetWeekStar();

				if (starLevel >= 1000) {
					int starResource = Level.GetWeekStarLevel(starLevel);

					if (starResource != 0) {
						resource += "<img src='" + starResource + "'/>";
					}

				}
			}
		}
	} catch(Exception e){
		e.printStackTrace();
	}
	return resource;
	}

	// 下载并显示烟花验证码
	private void showFireCode(int result, int flag, String strCodeBase) {
		// Downloads the fire-code image for strCodeBase; result is handed to the download task
		// unchanged.
		if (UserStatus.DeBUG) {
			Log.i("com.shou", "showFireCode()::result=" + result + " ,flag=" + flag + " ,strCodeBase=" + strCodeBase);
		}
		try {
			URL giftFireCodeUrl = new URL("http://getcode.example/active/getcode/getcode_s.aspx?type=2&coid="
					+ strCodeBase);
			// Only a fire code download that is actually running is cancelled. A pending one
			// is left alone.
			if (giftFireCodeTask != null && giftFireCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
				giftFireCodeTask.cancel(true);
			}
			giftFireCodeTask = new AsyncDownLoadGiftFireCode(this, result);
			giftFireCodeTask.execute(new URL[] { giftFireCodeUrl });
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	// 处理烟花验证码结果：-1 弹出验证码对话框或提示失败，-2 超时
	private void showFireCodeOther(int result, int errorNum, Object object) {
		// result -1 with a downloaded image: fewer than 3 errors opens the code dialog with the
		// time left, 3 or more shows the missed toast and recycles the image. result -2 means time
		// ran out.
		try {
			if (result == -1 && giftFireCodeBitmap != null) {
				if (UserStatus.DeBUG) {
					Log.i("com.shou", "showFireCodeOther()::result==-1");
				}
				if (errorNum < 3) {
					String flag = "giftFireCode";
					SpannableString ss = new SpannableString(flag);
					ImageSpan span = new ImageSpan(giftFireCodeBitmap, ImageSpan.ALIGN_BASELINE);
					ss.setSpan(span, 0, flag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					time_other = System.currentTimeMillis();
					//剩余时间
					long surplus_time = 60000L - (time_other - time);
					// Time left is 60000 ms minus the time since time was set, e.g. 45 s later
					// leaves 15000 ms.
					fireCodeDialog = new FireCodeDialog(this, ss, giftFireCodeType, errorNum, surplus_time);
					fireCodeDialog.show();
				} else {
					if (giftFireCodeType == 0) {
						Toast.makeText(this, "很遗憾，您没能及时接住烟花，下次努力吧！",
								Toast.LENGTH_SHORT).show();
					} else if (giftFireCodeType == 1) {
						Toast.makeText(this, "很遗憾，您没能及时接住财神，下次努力吧！",
								Toast.LENGTH_SHORT).show();
					}
					giftFireCodeBitmap.recycle();
				}
			} else if (result == -2) {
				if (UserStatus.DeBUG) {
					Log.i("com.shou", "时间已到");
				}
				if (giftFireCodeType == 0) {
					Toast.makeText(this, "很遗憾，您没能及时接住烟花，下次努力吧！",
							Toast.LENGTH_SHORT).show();
				} else if (giftFireCodeType == 1) {
					Toast.makeText(this, "很遗憾，您没能及时接住财神，下次努力吧！",
							Toast.LENGTH_SHORT).show();
				}
			} else if (UserStatus.DeBUG) {
				Log.i("com.shou", "showFireCodeOther()::else");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 在公聊区显示烟花消息
	private void showItemFire(int arg1, int arg2, Object object) {
		// Public line for a fire item: 200 addresses all administrators, 201 all users. The text
		// ends with its item word twice, and the last three characters, one copy, are drawn as the
		// item_74 image. Other indexes leave the text empty; setSpan then throws and only the
		// newline is added.
		try {
			GiftItem fire = (GiftItem) object;
			StringBuffer message = new StringBuffer(10000);
			if (fire.m_nItemIndex == 200) {
				message.append(fire.m_sFromUserName);
				message.append("(");
				message.append(fire.m_nFromUserID);
				message.append(")为\"");
				message.append(fire.m_sToUserName);
				message.append("\"房间所有管理员绽放了一束小烟花小烟花");
			} else if (fire.m_nItemIndex == 201) {
				message.append(fire.m_sFromUserName);
				message.append("(");
				message.append(fire.m_nFromUserID);
				message.append(")为\"");
				message.append(fire.m_sToUserName);
				message.append("\"房间所有用户绽放了一束大烟花大烟花");
			}
			publicChatBlock.append("\n");
			SpannableString spannableStringTitle = new SpannableString(
					Html.fromHtml("<FONT COLOR=\"#FF6600\">系统提示：</FONT>"));
			SpannableString spannableString = new SpannableString(message.toString());
			//最后三个字替换为烟花图片
			spannableString.setSpan(new ImageSpan(this, R.drawable.item_74), spannableString.length() - 3,
					spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			publicChatBlock.append(spannableStringTitle);
			publicChatBlock.append(spannableString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds all user lists on the worker from copies taken under the socket's map lock, then asks
	 * uiHandler to attach the adapter. Entries come from getForListMap, which reads the room map,
	 * so administrators not in the room are left out.
	 */
	private void initUserList() {
		mUserList = new ArrayList<Map<String, Object>>();//所有人
		userList = new ArrayList<Map<String, Object>>();//房间成员
		manageUserList = new ArrayList<Map<String, Object>>();//管理员
		micColumnUserList = new ArrayList<Map<String, Object>>();///麦序成员
		searchUserList = new ArrayList<Map<String, Object>>();
		// Stays false until initUserListView finishes, so UI callbacks ignore the lists meanwhile.
		isUserListInited = false;
		
		Map<String, UserInfo> mapUserList = null;
		//  房间 列表
		try {
			//拷贝房间内所有人员列表
			synchronized (m_Socket.m_mapLock) {
				mapUserList = new HashMap<String, UserInfo>(
						m_Socket.m_RoomInfo.m_mapUserList);
			}
			//拷贝完毕
			for (String UserID : mapUserList.keySet()) {
				try {
					Map<String, Object> map = getForListMap(UserID);

					if (map != null) {
						//写入map
						userList.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
        try {
			for (int i = 0; i < userList.size(); i++)
				if (userList.get(i) == null)
					userList.remove(i);

			// Sorted copy replaces the list; mUserList then starts from it.
			userList = compareList(userList);

		} catch (Exception e) {
			e.printStackTrace();
		}
        
        mUserList.addAll(userList);

		//  管理 列表
		try {
			synchronized (m_Socket.m_mapLock) {
				mapUserList = new HashMap<String, UserInfo>(
						m_Socket.m_RoomInfo.m_mapAllAdmin);
			}
			//归入manageUserList
			for (String UserID : mapUserList.keySet()) {
				try {
					Map<String, Object> map = getForListMap(UserID);
					if (map != null) {
						manageUserList.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
        try {
        	for (int i = 0; i < manageUserList.size(); i++)
				if (manageUserList.get(i) == null)
					manageUserList.remove(i);

        	manageUserList = compareList(manageUserList);

		} catch (Exception e) {
			e.printStackTrace();
		}
        
        //    麦位 列
		try {
			List<UserInfo> mapUserList1;
			synchronized (m_Socket.m_mapLock) {
				mapUserList1 = new ArrayList<UserInfo>(
						m_Socket.m_RoomInfo.m_listMicList);
			}
			
			// The mic list keeps the socket's order and is never passed to compareList.
			for (int i = 0; i < mapUserList1.size(); i++) {
				try {
					String UserID = mapUserList1.get(i).GetID();
					Map<String, Object> map = getForListMap(UserID);

					if (map != null) {
						micColumnUserList.add(map);
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// View work belongs to the main thread.
		uiHandler.sendMessage(uiHandler.obtainMessage(GlobalDef.WM_INITVIEWADAPTER,0,0,0));
	}

	/**
	 * Which list the drawer shows; the values are only compared with each other.
	 */
	interface OnWhichList {
		static final int USERS = 902;// 用户列表
		static final int MANAGE = 901;// 管理员列表
		static final int MICS = 904;// 麦上用户列表
		static final int SEARCH = 906;// 搜索列表
	}

	/**
	 * Attaches the list adapter, wires row taps and the list radio buttons, and adds each slot's
	 * anchor to the target spinner, selecting the one on the shown slot.
	 */
	private void initUserListView() {
		m_lv_adapter = new UserListViewAdapter(ChatRoom4.this, mUserList);
		userListView.setAdapter(m_lv_adapter);

		userListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Rows are read from the adapter's current list, which may be the search
						// result.
						String sUserID = m_lv_adapter
								.getList().get(arg2).get("userListID")
								.toString();
						String sUserName = m_lv_adapter
								.getList().get(arg2).get("userListName")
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
				});

		// Checked before the listeners are attached, so this does not trigger a list switch.
		userButton.setChecked(true);
		manageButton.setOnCheckedChangeListener(checkedChangeListener);
		userButton.setOnCheckedChangeListener(checkedChangeListener);
		micButton.setOnCheckedChangeListener(checkedChangeListener);
		for (int i = 0; i < anchorIDList.length; i++) {
			if (anchorIDList[i] == null)
				continue;
			// An anchor not in the room map throws here; the catch in uiHandler ends the message
			// and isUserListInited stays false.
			String userName = m_Socket.m_RoomInfo.m_mapUserList.get(
					anchorIDList[i]).GetName();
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

	/**
	 * Builds one list row from the room map: icon resources for rank, week star or VIP frog, and
	 * manager level, plus name, ID, raw level and raw leader level. Users with star level 1000 and
	 * up keep manager 0, since GetLeader is only read otherwise, which affects the sort. Returns
	 * null for users not in the map.
	 */
	private Map<String, Object> getForListMap(String sUserID) {
		Map<String, Object> map = null;
		UserInfo user = null;
		try {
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

		// Returns a sorted copy. Anchors in the compere array come first; then higher level, where
		// 36 ranks as 29 and 130 as 10; then higher leader level capped at 40; then lower user ID.
		// E.g. levels 130 and 20 compare as 10 and 20, so the level 20 user sorts first. Null
		// entries go last.
		List<Map<String, Object>> tempUserList = new ArrayList<Map<String, Object>>();
		tempUserList.addAll(userList);
		try {
			synchronized (listLock) {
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
						int result;
						if (n_level1 > n_level2) {
							result = -1;
						} else if (n_level1 == n_level2) {
							// Leader levels of 40 and above are treated as equal.
							n_manager1 = n_manager1 >= 40 ? 40 : n_manager1;
							n_manager2 = n_manager2 >= 40 ? 40 : n_manager2;
							if (n_manager1 > n_manager2) {
								result = -1;
							} else if (n_manager1 == n_manager2) {
								// Lower ID first for otherwise equal users.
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
							// The first three compere entries are checked; -1 marks an empty one.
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

	/**
	 * Endless pager over three views: getCount is Integer.MAX_VALUE and position % 3 picks the
	 * view. destroyItem keeps every view attached and isViewFromObject compares identity, so
	 * returning the same view for many positions works.
	 */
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
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			// Adding a view that is already attached throws; the empty catch leaves it where it
			// is.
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

	/**
	 * Removes a departed user from the spinner, slots and lists. Synchronized because the worker
	 * and uiHandler both call it; spinner and anchor work is posted to uiHandler.
	 */
	private synchronized void onUserLeaveRoom(String sUserID) {
		try {
			String sUserName = choiceUserMap.get(sUserID);
			if (sUserName != null) {
				uiHandler.sendMessage(uiHandler.obtainMessage(
						GlobalDef.WM_REMOVE_FROM_SPINNER, 0, 0, sUserName));
			}
			// Anchor cleanup goes through WM_COMPERE_LEAVE so video calls run on the main thread.
			if (getIndexOfAnchorIDList(sUserID) != -1) {
				uiHandler.sendMessage(uiHandler.obtainMessage(
						GlobalDef.WM_COMPERE_LEAVE, 0, 0, sUserID));
			}
			int index = getIndexOfUserList(sUserID, userList);
			if (index != -1) {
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
		// Runs only while the drawer is open; an active search is re-applied to the new mUserList.
		if (userListSliding.isOpened()) {
			if (UserStatus.DeBUG)
			Log.v("ChatRoom4", "updateAdapter isWhichList,isSearched:"
					+ isWhichList + "," + isSearched);
			if (!isSearched)
				m_lv_adapter.setList(mUserList);
			else {
				searchList(searchUserInput.getText());
				m_lv_adapter.setList(searchUserList);
			}
			m_lv_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Row index of userID by its userListID key, or -1.
	 */
	private synchronized int getIndexOfUserList(String userID,
			List<Map<String, Object>> userList) {
		synchronized (listLock) {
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
		// Case-sensitive substring match on name or ID over mUserList; e.g. "12" matches ID "5123"
		// and name "ab12". Any non-null text, empty included, marks the search active.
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
					if (name.contains(s) || id.contains(s)) {
						searchUserList.add(mUserList.get(i));
					}
				}
			}
		}

		isSearched = true;
	}

	/**
	 * true adds the user's existing userList entry to the mic list unless already there, sharing
	 * the same map object; false removes it. Users missing from userList are not added.
	 */
	private void onAddMicList(String userID, boolean isAddOrRelease) {
		if (isAddOrRelease) {
			int index = getIndexOfUserList(userID, micColumnUserList);
			if (index == -1) {
				index = getIndexOfUserList(userID, userList);
				if (index != -1) {// 找到用户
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

	/**
	 * Span on a user name: tapping makes that user the chat target and shows the person and icon
	 * panels. The own-name "您" is not added to the spinner.
	 */
	class MyClickable extends ClickableSpan implements View.OnClickListener {// 通过这个内部类来处理用户ID的点击事件
		private String username;
		private int userid;

		public MyClickable(String username, int userid) { // 构造函数
			super();
			this.username = username;
			this.userid = userid;
		}

		public void onClick(View widget) {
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
			isPrivateCheckBox.setVisibility(View.VISIBLE);
			roomChioceLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * List adapter whose backing list is swapped with setList between mUserList and the search
	 * result; rows show three icon resources, name and ID.
	 */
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

		/**
		 * Holder of the last bound row; the button listener uses it only for the button's resource
		 * ID, which every row shares.
		 */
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

			// Icon values are drawable IDs from getForListMap.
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
			// position is captured per bind, so a recycled row's button follows its current entry.
			holder.userItemButton.setOnClickListener(new lvButtonListener(
					position));

			return convertView;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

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

	/**
	 * Adds an arriving user to userList if absent and, for leader level 40 and up, to
	 * manageUserList. Synchronized because it shares the lists with onUserLeaveRoom; a user
	 * missing from the room map throws after the userList step.
	 */
	private synchronized void onAddUser(String sUserID) {
		try {
			if (getIndexOfUserList(sUserID, userList) == -1) {
				synchronized (listLock) {
					Map<String, Object> map = getForListMap(sUserID);
					if (map != null)
						userList.add(map);
				}
			}
			UserInfo userInfo = m_Socket.m_RoomInfo.GetUser(sUserID);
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
