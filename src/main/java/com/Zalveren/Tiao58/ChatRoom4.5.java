package com.Zalveren.Tiao58;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import com.Global.UserStatus;
import com.Socket.RoomSocket;
import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;
import com.dorraro.net.StatisticsAPI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatRoom4 extends Activity
{
	/**
	 * Volume levels on the STREAM_MUSIC scale. At or below minVolume, audio counts as off.
	 */
	private static int minVolume = 2;
	private static int defaultVolume = 10;

	// 输入层相关控件
	private RelativeLayout roomChioceLayout;
	private ImageView chatIcon;
	private ImageView giftIcon;
	private ImageView colorIcon;

	private RelativeLayout faceLayout;
	private RelativeLayout giftNumLayout;
	
    // 窗口相关控件
    private List<Map<String, Object>> mUserList = null;
    private List<Map<String, Object>> searchUserList = null;
    private String userID;

	private RadioButton manageButton;
	private RadioButton userButton;
	private RadioButton micButton;
	private SeekBar soundBar;
	private View screenPopup;

	InputMethodManager imm;
	long mStartSecond;
	long mEndSecond;
	private Timer m_Timer;
	private Timer laterTimer;
	private Timer micTimer;
	private TimerTask micTimerTask = null;

	private AudioManager audiomanage;	// 扬声器管理
	private Button rechargeButton;	// 充值按钮
	boolean m_bRECHARGE_HIDE = false;

	private String showMicID = null;
	private boolean isVideoOpen = true;
	private boolean isAudioOpen = true;
	
	
	private RelativeLayout inputLayout;	// 输入层
	private ImageView faceIcon;	// 表情按钮
	private EditText inputChatEditText;	// 聊天输入框
	private Button inputSendButton;	// 发送聊天信息按钮
	private RelativeLayout personLayout;
	private Spinner choiceUserSpinner;	// 选择聊天对象
	private CheckBox isPrivateChechBox;	// 私聊
	private ImageView cancelImage;	// 取消
	private GridView faceTable;	// 表情列表
	private GridView giftTable;	// 礼物列表
	private GridView colorBarTable;	// 彩色弹幕列表
	private Spinner giftNumSpinner;	// 礼物数量
	private TextView accountNum;	// 账户数额
	
    // 用户列表窗口
    private ImageView userBackButton;
    private ImageButton isWhereButton;
    private EditText searchUserInput;
    private ListView userListView;
    private SlidingDrawer userListSliding;
    private boolean isSearched = false;
    private boolean isUserListInited = false;


    Handler workHandler = null;	// 工作队列
    
	private ArrayAdapter<String> choiceUserAdapter;	// 用户spinner列表适配器
	private Map<String, String> choiceUserMap = null;
    private UserListViewAdapter m_lv_adapter = null;

	private boolean m_bAvModuleInited = false;

    RoomSocket m_Socket = null;
    private TimerTask m_TimerTask = null;


	private TextView onMicName;

    private TimerTask laterTimerTask = null;

    /**
     * Timer task that posts message 1143, with arg1 set to the captured index and obj set to 0, to
     * whichever handler it was given.
     */
    static class ChangeAnchorTask extends TimerTask {

        Handler m_WorkHandler;
        int index = -1;

        public ChangeAnchorTask(Handler WorkHandler, int num) {
            m_WorkHandler = WorkHandler;
            index = num;
        }

		public void run() {
			m_WorkHandler.sendMessage(m_WorkHandler.obtainMessage(1143, index, 0, Integer.valueOf(0)));
		}
    }

    /**
     * Timer task that only posts 1140 to the work handler. The work handler forwards it to
     * uiHandler, so each repeated check is handled on the UI side.
     */
    static class CheckConnectionTask extends TimerTask {

        Handler m_WorkHandler;

        public CheckConnectionTask(Handler WorkHandler) {
            m_WorkHandler = WorkHandler;
        }

        public void run() {
            m_WorkHandler.sendMessage(m_WorkHandler.obtainMessage(1140));
        }

    }


    // 初始化
    private void initInterAction() {
    	roomChioceLayout = (RelativeLayout) findViewById(R.id.roomChioceLayout);
    	chatIcon = (ImageView) findViewById(R.id.roomChioceChat);
    	giftIcon = (ImageView) findViewById(R.id.roomChioceGift);
		// The flag is checked once, when the views are bound. Changing it later will not hide the
		// icon.
		if(m_bRECHARGE_HIDE)
			giftIcon.setVisibility(View.GONE);
    	colorIcon = (ImageView) findViewById(R.id.roomChioceColourBar);
    	
    	personLayout = (RelativeLayout) findViewById(R.id.roomPersonLayout);
    	inputLayout = (RelativeLayout) findViewById(R.id.roomInputLayout);
    	faceLayout = (RelativeLayout) findViewById(R.id.roomFaceLayout);
    	giftNumLayout = (RelativeLayout) findViewById(R.id.roomGiftNumLayout);
		choiceUserSpinner = (Spinner) findViewById(R.id.roomPersonSpinner);
		isPrivateChechBox = (CheckBox) findViewById(R.id.roomPersonCheckBox);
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
    	personLayout.setVisibility(View.GONE);
    	inputLayout.setVisibility(View.GONE);
    	faceLayout.setVisibility(View.GONE);
    	giftNumLayout.setVisibility(View.GONE);
    	choiceUserMap = new HashMap<String, String>();
        choiceUserAdapter = new ArrayAdapter<String>(ChatRoom4.this, R.layout.simple_spinner_default_item);
        // The list starts with "所有人" at position 0; other chat targets come after it.
        choiceUserAdapter.add("所有人");
        choiceUserAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        choiceUserSpinner.setAdapter(choiceUserAdapter);
        choiceUserSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      		@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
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
		        if(!((UserStatus)getApplicationContext()).GetLoginStatus())
		        	Login(0);
		        else {
		        	if(roomChioceLayout.getVisibility() == View.VISIBLE)
		        		roomChioceLayout.setVisibility(View.GONE);
		        	if(faceLayout.getVisibility() == View.VISIBLE)
		        		faceLayout.setVisibility(View.GONE);
		        	if(giftNumLayout.getVisibility() == View.VISIBLE)
		        		giftNumLayout.setVisibility(View.GONE);
		        	// Only the chat path shows the private-chat checkbox; the gift and colour bar
		        	// paths leave it unchanged.
		        	isPrivateChechBox.setVisibility(View.VISIBLE);
		        	personLayout.setVisibility(View.VISIBLE);
		        	inputLayout.setVisibility(View.VISIBLE);
		        }
			}
		});
        // 礼物点击
        giftIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
				if(faceTable.getVisibility() == View.VISIBLE){		// 若表情页面正开启,关闭之
            		faceTable.setVisibility(View.GONE);
            		faceLayout.setVisibility(View.GONE);
            	}
            	else{												// 若表情页面关闭则打开表情列表
            		faceLayout.setVisibility(View.VISIBLE);
            		faceTable.setVisibility(View.VISIBLE);
                    try{
                        // getCurrentFocus returns null when no view has focus. The resulting
                        // exception is caught and the rest of the click still runs.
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
        		if(hasFocus)
        		{
        			if(faceLayout.getVisibility() == View.VISIBLE)				// 若表情窗口存在则关闭之
        				faceLayout.setVisibility(View.GONE);
        			roomChioceLayout.setVisibility(View.GONE);					// 关闭输入层选择窗口
        		}
			}
		});
        // Focus change fires only when focus is gained. Tapping a field that already has focus
        // needs this click listener to close the same layers.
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
                try{
                    if(imm.isActive())
                    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
	        	// Returns to the choice bar and hides every input-related layer.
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
				Intent intent = new Intent();
				intent.putExtra("vip_new", 0);
				intent.setClass(ChatRoom4.this, RechargePage.class);
				startActivity(intent);
			}
		});       
    }


    // 初始化用户列表窗口
    private void initUserListLayout() {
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
				// Filtering starts only once the user list is loaded; typed text is ignored before
				// that. searchList runs first so searchUserList is filled before it is handed to
				// the adapter.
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
					// Looks up the own user ID in whichever list the adapter holds, filtered or
					// full, so the jump matches what is shown.
					int index = getIndexOfUserList(userID,m_lv_adapter.getList());
					userListView.setSelection(index);
				}
				
			}
		});

        screenPopup = (View)findViewById(R.id.roomUserPopupView);

        userListView = (ListView) findViewById(R.id.roomUserList);
        
    }

	// 工作线程消息处理
	private void workThreadHandleMessage(Message msg) {
        // An exception in any one message is printed and dropped, so the handler keeps serving
        // later messages. A null obj for 1131 ends up here.
        try
        {
		int nCommand = msg.what; //消息标志  
	     switch(nCommand){
			case 1141:	// 创建房间
	    		if(UserStatus.DeBUG)	Log.i("ChatRoom4", "workHandler WM_ON_CREATE");
	    		String sMessage = "正在登录房间...";
				uiHandler.sendMessage(uiHandler.obtainMessage(1132, 0, 0, sMessage));
				if(!enterRoom(null))
				{
					sMessage = "服务器连接失败，请稍后再试...";
					uiHandler.sendMessage(uiHandler.obtainMessage(1132, 0, 0, sMessage));
					// A cancelled Timer cannot be scheduled again, so the old one is cancelled and
					// a new daemon Timer is created. This keeps a single check loop running after
					// repeated failures.
					if(m_TimerTask != null){
						m_TimerTask = null;
						m_Timer.cancel();
					}
	                m_TimerTask = new CheckConnectionTask(workHandler);
	                m_Timer = new Timer(true);
	                // The first check runs after 1 s, then every 1 s until the timer is cancelled.
	                m_Timer.schedule(m_TimerTask, 1000, 1000);
				}

				// Runs whether or not entering the room succeeded.
				initItemsFromXmlOther();
				loadFaceXml();
				break;

	    	case 1140:	// 检查连接
				uiHandler.sendMessage(uiHandler.obtainMessage(1140));
	    		break;
	        case 1145:	// 带密码进入房间
	    		if(UserStatus.DeBUG)	Log.i("ChatRoom4", "workHandler WM_ENTERROOM_PWD" + (String)msg.obj);
	        	enterRoom((String)msg.obj);
	        	break;
			case 1143:	// 切换主播
	    		if(UserStatus.DeBUG)	Log.i("ChatRoom4", "workHandler WM_ON_CHANGE_ANCHOR");
                // Each new 1143 drops the pending switch and restarts the 500 ms wait, so a burst
                // of requests produces a single switch for the last one.
                if (micTimerTask != null) {
                    micTimerTask = null;
                    micTimer.cancel();
                }
                // The task is given uiHandler, not workHandler, so the delayed 1143 is handled on
                // the UI side instead of re-entering this case and rescheduling itself. The video
                // item index is read when the switch is requested, not when it fires.
                micTimerTask = new ChangeAnchorTask(uiHandler, getCurrentVideoItem());
                micTimer = new Timer(true);
                micTimer.schedule(micTimerTask, 500);
				break;
			case 1146:	// 重连
	    		if(UserStatus.DeBUG)	Log.i("ChatRoom4", "workHandler WM_RECONNECT");
					reConnect();
	            break;
			case 1133:	// 连接中断
	    		if(UserStatus.DeBUG)	Log.i("ChatRoom4", "workHandler WM_CONNECTION_LOST");
            	if(checkConnection())
            	{
            		reConnect();
            	}
				break;
			case 1148:	// 载入用户列表
				initUserList();
				break;
			case 1131:	// 移除用户列表中该用户
				String sUserID = (String) msg.obj;
				sUserID = sUserID.trim();
				onUserLeaveRoom(sUserID);
				break;
			case 1168:	// 添加到收藏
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean nRet = true;
        try{
            // Back closes one open layer per press, in this order: user list drawer, gift layer,
            // input layer, person layer, face layer. Only when none is open does it go to the
            // background. Returning here skips super, so the activity is not finished.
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
            	if(laterTimerTask != null)
            	{
					laterTimerTask.cancel();
					laterTimerTask = null;
					laterTimer.cancel();
				}
				// The key event still reaches super below, so the system changes the volume first.
				// The read is delayed 100 ms so it sees the new level, and a newer press cancels
				// the pending read so only the last one counts.
				laterTimerTask = new TimerTask() {
					@Override
					public void run() {
		    			int currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (UserStatus.DeBUG)
                            Log.i("ChatRoom4", "KEYCODE_VOLUME_DOWN isAudioOpen,currentVolume: " + isAudioOpen + "," + currentVolume);
		    			soundBar.setProgress(currentVolume);	// 设置进度条为当前音量
		    			// The threshold is minVolume (2). Stepping from 3 to 2 turns audio off,
		    			// and the VOLUME_UP branch turns it back on only above 2, e.g. from 2 to
		    			// 3. The flag check keeps repeated presses at the same level from acting
		    			// twice.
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
		    			if(!isAudioOpen && currentVolume > minVolume)
		    			{
		    				isAudioOpen = true;	// 改变音频状态标志
							// Reopens audio for the ID stored in showMicID.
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
		// Reached for keys other than Back and Home, including both volume keys.
		nRet = super.onKeyDown(keyCode, event);
		return nRet;
	}
	/**
	 * Starts as null.
	 */
	public  RoomSocket getSocket()
	{
		return m_Socket;
	}
	private boolean m_bPaused = false;


	@Override
	protected void onResume(){
		super.onResume();
        // Holds milliseconds from currentTimeMillis. It is paired with mEndSecond in onPause for
        // calculateOnlineTime.
        mStartSecond  =  System.currentTimeMillis();
        if(UserStatus.DeBUG)	Log.i("ActivityLife", "ChatRoom4 onResume");
		m_bPaused = false;
		// Video is reopened only when it was on and the AV module is initialised.
		if(isVideoOpen && m_bAvModuleInited)
		{
			openVideoShow(true);
		}
		// Keeps the volume consistent with the volume-key thresholds. With audio on, a level at or
		// below 2 is raised to 10 so the next key read does not close audio. With audio off, the
		// level is forced to 2, so one VOLUME_UP step (to 3) reopens it.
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

		GFAgent.onResume(ChatRoom4.this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
        mEndSecond = System.currentTimeMillis();
        StatisticsAPI.calculateOnlineTime(mStartSecond, mEndSecond);

        // Stores a static reference to this activity and the current anchor name on every pause,
        // so both reflect the latest state. onMicName must already be bound here.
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

}
