package com.Zalveren.Tiao58;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import com.Global.UserStatus;
import com.Socket.RoomSocket;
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
import com.ui.FireCodeDialog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Chat room screen. It owns the room socket, the AV module, the work thread and several timers,
 * and closeThread releases all of them.
 */
public class ChatRoom4 extends Activity{

	private String userID;		// 用户名
	private String userPWD;		// 密码
	private String roomID;
	private String roomName;
	private String roomIP;
	private String roomPWD;
	private int roomPort;
	private NotificationManager m_NotificationManager;

	/**
	 * Static, so one bitmap is shared by every ChatRoom4 instance.
	 */
	public static Bitmap giftFireCodeBitmap = null;
	private AsyncDownLoadGiftFireCode giftFireCodeTask;
	private AsyncDownLoadValidateCode validateCodeTask;
	private FireCodeDialog dialog;
	
	private List<Room> roomList;
	private TextView roomSpinner;
	private Dialog roomListDialog;
	
	private Bitmap m_BackBitmap = null;
	private AVModule m_avmodule = null;
	private boolean m_bAvModuleInited = false;
	/**
	 * Slot 0 is read as an integer output id when the AV module is closed.
	 */
	private String[] anchorIDList = new String[3];
	private List<String> anchorOnMicList = new ArrayList<>();
	private Timer m_Timer;
	private Timer micTimer;
	private TimerTask micTimerTask = null;
	private boolean isVideoOpen = true;
	private boolean isAudioOpen = true;
	private Timer laterTimer;
	private TimerTask laterTimerTask = null;
	private Timer bigItemRunTimer;
	private TimerTask bigItemRunTimerTask = null;

	private List<Map<String, Object>> mUserList;		// 发言列表的用户数据
	private List<Map<String, Object>> userList;			// 下麦观众列表的用户数据
	private List<Map<String, Object>> manageUserList;	// 权限用户列表的用户数据
	private List<Map<String, Object>> micColumnUserList;// 上麦用户列表的用户数据
	private List<Map<String, Object>> searchUserList;	// 搜索用户列表的用户数据
	private Map<String, String> choiceUserMap = null;     // 被选中的公聊用户及其所对应的公聊类型
	
	private GridAdapter faceAdapter;
	private Map<Integer, String> m_FacesMap = null;
	private Map<String, Face> m_FaceHotKeyMap = new HashMap<>();
	private Map<String, Face> m_FacePathMap = new HashMap<>();
	
	private EditText publicChatBlock;
	private EditText privateChatBlock;
	private EditText hornChatBlock;
	private ArrayList<ColourBarEntity> colourBarList = new ArrayList<>();
	private ColourBarAdapter colorBarAdapter;
	
	private GiftAdapter giftAdapter;
	
	private UserListViewAdapter m_lv_adapter = null;
	
	RoomSocket m_Socket = null;
	private Timer sortTimer;
	private TimerTask sortTimerTask = null;
	private TimerTask m_TimerTask = null;
	private boolean m_bLinked = false;
	private boolean netWanted = true;
	
	private Intent PhoneListenerServiceIntent = new Intent("com.Zalveren.Tiao58.PhoneListenerService");
	
	InputMethodManager imm;
	private EditText m_roomPasswordEdit = null;

	Handler workHandler;
	private Handler hallHandler;
	HandlerThread workThread;


    @Override
	protected void onDestroy() {
		StatisticsAPI.online(this); //网络统计
		StatisticsAPI.clearOnlineTime();  // 清除在线计时
		if(UserStatus.DeBUG){
			Log.e("ActivityLife", "ChatRoom4 onDestroy");
		}
    	UserStatus.unregister(this);
    	// This cancels the notification whose id is the chatroom4 layout id. The matching notify
    	// call must use the same id.
    	m_NotificationManager.cancel(R.layout.chatroom4);
    	stopPhoneListenerService();
		// Exceptions from closeThread are caught so that super.onDestroy always runs.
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

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This reads back the flags stored by doingBackground or closeThread. The catch covers a
		// null setAttribute.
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
      // 2004: keyguard window type
      this.getWindow().setType(2004); 
      super.onAttachedToWindow(); 
    }
	/**
	 * 警告网络
     */
	private void warningNetwork(){
		// The warning and the delayed shutdown only happen while video is on.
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
				// This runs 5000 ms later whether or not the dialog was dismissed. The flag is
				// cleared first, so the video stays off afterwards.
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
		Intent intent = new Intent();
		intent.setClass(ChatRoom4.this, MainTab.class);
		startActivity(intent);
		// isVideoOpen is left unchanged here, so the stored flag keeps the user's choice even
		// though the video is stopped.
		if (isVideoOpen && m_bAvModuleInited) {
			cancelVideoShow(true);
		}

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
		// room_anchor is cleared only when currentRoomInstance is set. The two static references
		// are reset together.
		if(UserStatus.currentRoomInstance != null){
			UserStatus.room_anchor = null;
			UserStatus.currentRoomInstance = null;
		}
	}
	/**
	 * 通知大厅清空当前对象的实例
	 */
	private void noticeHallClaerRoomInstance(){
		// The hall is told through message 0 only when a hall handler has been set.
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
		// Any earlier socket leaves its room before a new one is made, so only one RoomSocket is
		// live at a time.
		if(m_Socket != null)
		{
			m_Socket.QuitRoom();
			m_Socket = null;
		}
		m_Socket = new RoomSocket();
		m_Socket.SetHandler(uiHandler);
		m_Socket.SetRoomInfo(roomIP, roomPort, roomID, roomPWD);
		m_Socket.SetContext(ChatRoom4.this);
		if(UserStatus.DeBUG){
			Log.i("ChatRoom4", "ConnectServer.");
		}
		// If the connection fails, false is returned without entering the room. reConnect treats
		// that as failure and clears m_bLinked.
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
			// Logged-in users and guests follow the same steps here, sending userID and userPWD
			// and then entering with sPwd.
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
			return true;
		}
	}  
	
	// 检查网络连接状态
	private boolean checkConnection()
	{
		ConnectivityManager conMan=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);       
		NetworkInfo mNetworkInfo=conMan.getActiveNetworkInfo();
		if((mNetworkInfo!= null)&&mNetworkInfo.isAvailable())
		{  
			netWanted = true;
			return true;
		}  
		else
		{
			// netWanted makes the dialog appear once per outage. It is set back to true only after
			// a later check finds a network, so repeated failed checks stay silent.
			if(netWanted)
			{
		    	netWanted = false;
				Dialog dialog = new AlertDialog.Builder(ChatRoom4.this)
				.setTitle("设置网络")
				.setMessage("无可用网络连接，请检查手机网络设置或尝试重启手机！")
				.setPositiveButton("确定",    
				                  new DialogInterface.OnClickListener() {  
				                      public void onClick(DialogInterface dialog, int whichButton) {  
				                    	  Intent intent =new Intent("android.settings.WIRELESS_SETTINGS");
				                          startActivity(intent);    
				                      }  
				                  }) 
				.setNeutralButton("取消",   new DialogInterface.OnClickListener() {  
				                      public void onClick(DialogInterface dialog, int whichButton) { 
				                    	  
				                    	  String sMessage = "无网络连接...";
				                    	  uiHandler.sendMessage(uiHandler.obtainMessage(1132, 0, 0, sMessage));
				                   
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
		String sMessage = "正在重新建立连接...";
		uiHandler.sendMessage(uiHandler.obtainMessage(1132, 0, 0, sMessage));
		if(!enterRoom(roomPWD))
		{
			sMessage = "服务器连接失败，请稍后再试...";
    		uiHandler.sendMessage(uiHandler.obtainMessage(1132, 0, 0, sMessage));
			m_bLinked = false;
		}
		else
		{
            // After a successful reconnect, the video item is only requested again if the AV
            // module was already set up.
            m_bLinked = true;
            if(m_bAvModuleInited){
            	uiHandler.sendMessage(uiHandler.obtainMessage(1143, getCurrentVideoItem(), 0, 0));
            }
		}
	}
	
	// 检查是否为wifi网络
	private boolean isWiFi()
	{
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);    
        // Type 1 is ConnectivityManager.TYPE_WIFI. The state is matched by its enum name, so only
        // the CONNECTED state counts as Wi-Fi.
        NetworkInfo.State wifi = conMan.getNetworkInfo(1).getState();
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
		// Types other than 0 to 3 use this general prompt.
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
		                    	  // After the login screen is opened, this room is left without a
		                    	  // confirmation dialog.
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
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View RoomPasswordView = mLayoutInflater.inflate(R.layout.room_passwordview, null);
		m_roomPasswordEdit = (EditText) RoomPasswordView.findViewById(R.id.EditText_roomPassword);
		Dialog roomPasswordView = new AlertDialog.Builder(ChatRoom4.this).setTitle("请输入密码").setView(RoomPasswordView).setPositiveButton(
				"确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// The password is kept in roomPWD, so a later reConnect enters with the
						// same password.
						roomPWD = m_roomPasswordEdit.getText().toString();

						// hidden keyboard
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						workHandler.sendMessage(workHandler.obtainMessage(1145, 0, 0, roomPWD));
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
					// Cancelling the password prompt shuts down the connection and timers and
					// leaves the activity.
					public void onClick(DialogInterface dialog, int whichButton) {
                            closeThread();
							ChatRoom4.this.finish();
					}
				}).create();
		roomPasswordView.show();
	}
	
	// 退出房间
	private void quitRoom(boolean bNotify)
	{
		// With bNotify true the user must confirm first. With false the room is left at once.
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
	
	@SuppressWarnings("deprecation")
	public void closeThread()		
	{ 		
		if(UserStatus.DeBUG){
			Log.v("ChatRoom4", "closeThread");
		}

        // The video and audio flags are saved so that onNewIntent can restore them when the room
        // is shown again.
        if (UserStatus.setAttribute != null) {
            UserStatus.setAttribute.roomVideo = isVideoOpen;
            UserStatus.setAttribute.roomVoice = isAudioOpen;
        }
        if(UserStatus.DeBUG){
            Log.i("ChatRoom4", "isOpen,isAudioOpen: "+isVideoOpen+","+isAudioOpen);
        }
		
		// The anchor output is removed before the module is closed, and the module is closed
		// before the socket leaves the room.
		if (m_avmodule!=null)
		{
			// Integer.valueOf throws on a non-numeric id. onDestroy and both quitRoom paths catch
			// exceptions from this method, so finish still runs.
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
		    workThread.quit();
		    workThread = null;
	    }
		// Each Timer is cancelled only through its task field, so a task and its Timer must always
		// be set and cleared together.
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
		
		// This only requests a collection; the runtime may ignore it.
		System.gc();
	}
	
	/**
	 * After this, every listed field is null, including the static giftFireCodeBitmap that all
	 * instances share.
	 */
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
        dialog = null;
	}

	// 记录最近访问房间
	private void recordRecentVisitRoom(String userID, String roomID){
		// parseLong throws on a non-numeric userID or roomID. Nothing here catches it, so the
		// database is then left open.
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
		roomList = new ArrayList<>();
		try
		{
			PDataBase db = PDataBase.getInstance(this);
			db.open();
			db.beginTransaction();
			// Any failure is caught, leaving roomList empty. The dialog then shows no items.
			Long uid = Long.parseLong(userID);
			// At most 20 recent rooms are listed.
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
		    	// Choosing the room already open does nothing. Rooms are compared by title, not by
		    	// id.
		    	if(roomList.get(which)!=null&&roomList.get(which).getTitle()!=null&&
		    			!roomList.get(which).getTitle().equals(roomName))
		    	{
		    		quitRoom(false);
		    		Intent roomIntent = new Intent();
		    		UserStatus applicationContext = (UserStatus) getApplicationContext();
		    		// The next ChatRoom4 reads its room from this static field, so it is set
		    		// before that activity starts and after this room is quit.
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
			// Long.valueOf throws on a non-numeric id, and only NetAPIException is caught here. In
			// every handled case a result string is posted.
			if (ChatRoomAPI.getInstance().favoritesRoom(Long.valueOf(userID), Long.valueOf(roomID))) {
				result = "房间收藏成功！";					
			} else {
				result = "房间收藏失败！";
			}
		} catch (NetAPIException e) 
		{		
			result = e.getErrorMSG();
		}
		uiHandler.sendMessage(uiHandler.obtainMessage(1169, result));
	}
}
