package com.Zalveren.Tiao58;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import com.Socket.ChatFont;
import com.Socket.RoomSocket;
import com.NordaTra.AVModule;
import com.dorraro.adapter.ColourBarAdapter;
import com.dorraro.adapter.GiftAdapter;
import com.dorraro.adapter.GridAdapter;
import com.dorraro.entity.ColourBarEntity;
import com.dorraro.entity.Room;
import com.dorraro.net.AsyncDownLoadGiftFireCode;
import com.dorraro.net.AsyncDownLoadValidateCode;
import com.ui.AutoScrollTextView;
import com.ui.FireCodeDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Room screen state: three video slots, the room socket, user, mic and chat lists, and their
 * views.
 */
public class ChatRoom4 extends Activity {

	private static final int VIDEO_INITIAL_PAGE_NUMBER = 300;

	private static final String TAG = "ChatRoom4";

	// 当前屏幕的信息
	private Room room;
	private String roomName;
	private String roomIP;
	private int roomPort;
	private String roomPWD;
	public static int giftFireCodeType;

	// 在三个窗口中各个主播的ID，根据索引查找主播在三个窗口哪个位置
	private String[] anchorIDList = new String[3];

	// 当前屏幕的所有主播的ID列表
	private List<String> anchorOnMicList = new ArrayList<String>();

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
	private int m_nAnchorUserid = 0; // 连接AV房间

	// 当前视频窗口
	private List<View> videoViews;
	private VideoPagerAdapter videoAdapter;
	private ViewPager videoPager;

	private LinearLayout videoLayout1;
	private LinearLayout videoLayout2;
	private LinearLayout videoLayout3;

	private Timer micTimer;
	private SeekBar soundBar;
	private AudioManager audiomanage;

	private SlidingDrawer userListSliding;

	// Socket通信相关
	RoomSocket m_Socket = null;
	private TimerTask m_TimerTask = null;
	private boolean m_bLoginFinished = false;
	private boolean netWanted = true;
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
	private CheckBox isPrivateChechBox;
	private ArrayAdapter<String> choiceUserAdapter;
	/**
	 * Stays null until assigned, so any read before then must allow for null.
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
	private List<Map<String, Object>> manageUserList;
	private List<Map<String, Object>> searchUserList;

	private RelativeLayout personLayout;

	private Button onlineButton;

	private TextView onMicName;
	private TextView onMicCount;
	private boolean isSearched = false;

	private EditText searchUserInput;
	private Timer m_Timer;

	private Dialog roomListDialog; // 用于显示选择房间的视窗

	private List<Room> roomList;
	private EditText inputChatEditText;
	private Button inputSendButton;
	InputMethodManager imm;

	private boolean m_bPaused = false;
	private boolean m_bLinked = false;
	private long lastPauseTime = 0;

	private int isWhichList;

	private boolean isUserListInited = false;
	/**
	 * Only ever used as a monitor; reassigning it while a thread holds it would let two
	 * synchronized blocks run at once.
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
	 * Same rule as the map lock: keep this one object for the instance's whole life, or blocks
	 * locking it stop excluding each other.
	 */
	private Object listLock = new Object();
	private TimerTask sortTimerTask = null;
	private ImageView leftArrow;

	private RelativeLayout roomChioceLayout;

	private ImageView cancelImage;
	

	private String roomID; // 最后确认为房间的ID

	private TextView accountNum;
	private RelativeLayout inputLayout;

	private TextView publicChatTitle;
	private TextView privateNewMsgCount;
	private TextView privateChatTitle;
	private TextView hornNewMsgCount;
	private TextView hornChatTitle;

	private int publicChatMessageCount;
	private int privateChatMessageCount;
	private int hornChatMessageCount;

	private int m_nGiftSize = 30;

	// 聊天屏幕点击事件
	private ImageView userBackButton;
	private ImageView chatIcon;
	private ImageView giftIcon;
	private ImageView favourButton;
	private ImageView micPhone;

	private Button mainBackButton;

	/**
	 * Static but not final, so a change made through one instance is seen by all others.
	 */
	private static int minVolume = 2;
	private static int defaultVolume = 10;

	private Timer bigItemRunTimer;
	private TimerTask bigItemRunTimerTask = null;
	private AutoScrollTextView m_BigItemRunning = null;
	private NotificationManager m_NotificationManager;

	private ViewGroup.LayoutParams m_VideoLayoutParams;

	private String showMicID = null;
	/**
	 * Static like giftFireCodeType: every ChatRoom4 instance reads and writes the same value, and
	 * it survives the activity being recreated.
	 */
	public static String showMicName = null;

	// m_bAvModuleInited 当 AV模块Init完毕后将被设置成true。
	private boolean m_bAvModuleInited = false;

	private TimerTask micTimerTask = null;

	// 聊天字体
	private ChatFont m_Font = new ChatFont();

	// 聊天表情 <Face> Hot key
	private Map<Integer, String> m_FacesMap = null;
	/**
	 * The same Face may sit in both maps, keyed once by hot key and once by path; changing its
	 * fields shows through both.
	 */
	private Map<String, Face> m_FaceHotKeyMap = new HashMap<String, Face>();
	private Map<String, Face> m_FacePathMap = new HashMap<String, Face>();

	// 聊天颜色
	private ArrayList<ColourBarEntity> colourBarList = new ArrayList<ColourBarEntity>();
	// 禁麦支持.
	private boolean convertMicphone = true;// 默认是解开 麦克 阻止
	private boolean isVideoOpen = true;// 默认开启视频阻止
	private boolean isAudioOpen = true;// 默认开启音频阻止

	private TimerTask laterTimerTask = null;
	private final static String PHONE_LISTENER_SERVICE = "com.Zalveren.Tiao58.PhoneListenerService";
	/**
	 * Built when the field initializes and carries only the action string, no component.
	 */
	private Intent PhoneListenerServiceIntent = new Intent(
			PHONE_LISTENER_SERVICE);

	private int privateNewMsgCountNum = 0;
	private int hornNewMsgCountNum = 0;

	// 是否为聊天辅助程序.
	boolean m_bHIAPK = false;
	// 是否不让充值。
	boolean m_bRECHARGE_HIDE = false;

	// 聊天背景资源
	private Bitmap m_BackBitmap = null;

	/**
	 * workHandler has to be built on workThread's looper, which exists only after
	 * workThread.start(); the thread runs until its looper is quit.
	 */
	HandlerThread workThread;
	Handler workHandler;

	long mStartSecond;
	long mEndSecond;
	public static long time_other;
	public static long time;

	/**
	 * A non-static inner class, so each Face keeps a reference to its ChatRoom4 and can only be
	 * created through an instance.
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

	private FireCodeDialog dialog;
	private EditText m_roomPasswordEdit = null;

	// 提示信息的显示间隔控制
	long toastTime = 0L;
	/**
	 * Kept as a long, like toastTime, so adding the two cannot overflow int range.
	 */
	long interval = 5000L;
	boolean isShowToast = true;
	boolean isNotVipSendPublicMessage = false;
	boolean m_bBlockSysInfo = false;

}
