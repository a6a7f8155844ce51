/*
 * Keeps app-wide session state in an Application subclass. Instance fields hold the logged-in
 * user's profile, user name, password, login flag and balance, and other code reaches them by
 * casting getApplicationContext() to this class, as LoginSocket does after a successful login
 * reply. That cast only works when this class is the app's Application. Static fields are shared
 * by every caller for the life of the process: the chosen room, the current chat room, the gift
 * item list with its bitmaps, and an ordered list of open activities that register, unregister and
 * getActivityByName maintain.
 */
package com.Global;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.Zalveren.Tiao58.ChatRoom4;
import com.Zalveren.Tiao58.GiftItemEntity;
import com.dorraro.entity.Attribute;
import com.dorraro.entity.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserStatus extends Application{

	public boolean m_nStatus = false;//网络状态
	
	/**
	 * Created once and never replaced, so references to it held elsewhere see whatever SetUserInfo
	 * later writes into it.
	 */
	public UserInfo m_UserInfo = new UserInfo();//用户信息
	public static Room intentRoom;
	public static Attribute setAttribute;
	/**
	 * Kept in registration order, so the newest activity is at the end; register and unregister
	 * are synchronized on the class.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();
	private String m_sUserName;
	private String m_sUserID;
	private String m_sPassword;
	public static ChatRoom4 currentRoomInstance = null;
	private boolean m_bLogin = false;//标识是否已登录
	private int m_nUserCash = 0;//用户余额
	
	public static boolean DeBUG = false;
	
	public  static String room_anchor;
	
	public static Boolean appRunningEnvironment=false;
	
	public static ArrayList<GiftItemEntity> m_ItemsList = new ArrayList<GiftItemEntity>();//道具列表
	/**
	 * Bitmaps are looked up by a String key; nothing here fills or clears this map or m_ItemsList.
	 */
	public static Map<String,Bitmap> m_ItemsBitmapMap = new HashMap<String,Bitmap>();    //道具图片
	
	
	/**
	 * Assigns each field of Info onto the existing m_UserInfo instead of storing Info, so
	 * reassigning a field of Info afterwards leaves the session profile unchanged.
	 */
	public void SetUserInfo(UserInfo Info)
	{

			m_UserInfo.m_sID				= Info.m_sID;
			m_UserInfo.m_sName				= Info.m_sName;
			m_UserInfo.m_sUserName			= Info.m_sUserName;
			m_UserInfo.m_sPassword			= Info.m_sPassword;
			m_UserInfo.m_sRealName			= Info.m_sRealName;	
			m_UserInfo.m_sAera				= Info.m_sAera;
			m_UserInfo.m_sInterest			= Info.m_sInterest;	
			m_UserInfo.m_sIntroduce			= Info.m_sIntroduce;	
			m_UserInfo.m_sEMail				= Info.m_sEMail;		
			m_UserInfo.m_sWork				= Info.m_sWork;		
			m_UserInfo.m_sBirthday			= Info.m_sBirthday;	
			m_UserInfo.m_sAge				= Info.m_sAge;
			m_UserInfo.m_sAttribute			= Info.m_sAttribute;	
			m_UserInfo.m_sCurrentChat		= Info.m_sCurrentChat;	
			m_UserInfo.m_sSex				= Info.m_sSex;		
			m_UserInfo.m_nCamera			= Info.m_nCamera;	
			m_UserInfo.m_bAdmin				= Info.m_bAdmin;		
			m_UserInfo.m_nLevel				= Info.m_nLevel;		
			m_UserInfo.m_nOutputPos			= Info.m_nOutputPos;	
			m_UserInfo.m_nLeader			= Info.m_nLeader;	
			m_UserInfo.m_nUserCash			= Info.m_nUserCash;	
			m_UserInfo.m_nScore				= Info.m_nScore;		
			m_UserInfo.m_nIsVip				= Info.m_nIsVip;		
			m_UserInfo.m_nPhoneStatus		= Info.m_nPhoneStatus;	
			m_UserInfo.m_bShowWebExplorer	= Info.m_bShowWebExplorer;	
			m_UserInfo.m_nAgentID			= Info.m_nAgentID;
			m_UserInfo.m_nHeadBmpIdx		= Info.m_nHeadBmpIdx;
			m_UserInfo.m_bStopTextTalk		= Info.m_bStopTextTalk;
			m_UserInfo.m_bBlackListInfo		= Info.m_bBlackListInfo;
			m_UserInfo.m_nUpComperePoint	= Info.m_nUpComperePoint;
			m_UserInfo.m_nWeekStar			= Info.m_nWeekStar;
			m_UserInfo.m_nVideoApprove		= Info.m_nVideoApprove;	   //视频用户认证
			m_UserInfo.m_bWorker			= Info.m_bWorker;		   //是否从业人员
			m_UserInfo.m_SealIndex			= Info.m_SealIndex;        //勋章索引
			m_UserInfo.m_SealWeek			= Info.m_SealWeek;         //勋章周数
			m_UserInfo.m_bShowBadge			= Info.m_bShowBadge;       //是否显示徽章
		// Always cleared whatever Info holds, so a profile set through here never counts as a
		// guest.
		m_UserInfo.m_bGuest = false;
	}
	
	public String GetUser(){
		return m_sUserName;
	}
	
	public void SetUser(String sUserName){
		m_sUserName = sUserName;
	}
	
	public String GetUserID(){
		return m_sUserID;		
	}
	
	public void SetUserID(String sUserID){
		m_sUserID = sUserID;
	}
	
	public String GetPsw(){
		return m_sPassword;
	}
	
	public void SetPsw(String psw){
		m_sPassword = psw;		
	}
	
	public boolean GetLoginStatus(){
		return m_bLogin;
	}
	
	public void SetLoginStatus(boolean boLogin){
		m_bLogin = boLogin;
	}
	
	public int GetUserCash(){
		return m_nUserCash;
	}
	
	/**
	 * Separate from m_UserInfo.m_nUserCash; SetUserInfo doesn't update this value, and this setter
	 * doesn't update that one.
	 */
	public void SetUserCash(int nCash){
		m_nUserCash = nCash;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	

	/**
	 * Writes a static field, so the room is visible through any instance until it is overwritten.
	 */
	public void setIntentRoomInfo(Room item){
		
		intentRoom=item;
	}
	
	public Room getIntentRoomInfo()
	{
		
		
		return intentRoom;
	}
	
	// 通过Activity的管理器注册Activity
		public synchronized static void register(Activity activity) {
			// Adds without a duplicate check, so registering twice leaves two entries, and
			// unregister then removes only the first.
			activityList.add(activity);
		}

		// 通过Activity的管理器注销Activity
		public synchronized static void unregister(Activity activity) {
			// On an empty list nothing is removed, and the activity is not finished either.
			if (activityList != null && activityList.size() != 0) {
				activityList.remove(activity);
				// Skips finish when the activity is already finishing, for example when unregister
				// runs from its own finish path.
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
		
		// 获取上一个Activity以便返回到Activity
		public static Activity getActivityByName(String name)
		{
			Activity ac = null;
			// Walks from newest to oldest, so the most recent match wins: with [A, MainB, MainC]
			// and name "Main" it returns MainC, or MainB if MainC is finishing.
			for (int i = activityList.size() - 1; i >= 0; i--)
			{
				ac = activityList.get(i);
				// A substring test on the fully qualified class name, so "Room" also matches a
				// class named ChatRoom4.
				if (!ac.isFinishing() && ac.getClass().getName().indexOf(name) >= 0)
				{
					return ac;
				}
			}
			// Reached when the list is empty or every match is finishing.
			return null;
		}
	

	
}
