/*
 * Hosts the app's four main tabs and keeps their icons and a new-message badge in step with state.
 * onCreate inflates one indicator per tab, setView adds the tabs and checks the local database for
 * unread push messages, and a tab change listener swaps each icon between its selected and normal
 * look. A broadcast receiver is given m_Handler, whose command 1 shows the badge, and opening the
 * message tab hides it again. The back key sends the user to the home screen instead of finishing,
 * and onNewIntent rebuilds the tabs.
 */
package com.Zalveren.Tiao58;

import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.Global.UserStatus;
import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;
import com.dorraro.db.PDataBase;
import com.dorraro.message.push.NotificationReceiver;
import com.dorraro.util.Utility;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

public class MainTab extends TabActivity {
	
    /**
     * Tab tags: each names a TabSpec in setView, and onTabChanged receives one of them as tabId.
     */
    public static final  String TAB_HALL = "TabHall";
    private RelativeLayout   hallTabLayout;
    private ImageView hallImage;
    
    public static final  String  TAB_INFO = "TabUserInfo";
    private RelativeLayout  userInfoTabLayout;
    private ImageView infoImage;
    
    public static final  String  TAB_MSG = "TabMsg";
    private RelativeLayout  msgTabLayout;
    private ImageView msgImage;
    /**
     * Badge on the message tab: hidden at start, shown when unread push messages exist or the
     * handler gets command 1, and hidden again when the message tab is selected.
     */
    private ImageView msgNew;
    
    public static final  String  TAB_MORE = "TabMore";
    private RelativeLayout   moreTabLayout;
    private ImageView moreImage;
    
    //选项卡主体;
	public  TabHost  tabHost;
	
	/**
	 * Created and registered in registerNotificationReceiver and unregistered in onDestroy, so
	 * these two calls must stay paired.
	 */
	private  NotificationReceiver notificationReceiver;
	
	private PDataBase db = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects a window feature requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.maintab);
        
        UserStatus.register(this);
        if (UserStatus.DeBUG)
        Log.i("ActivityLife","MainTab.onCreate()");
        
        //注册推送信息广播接收者;
        registerNotificationReceiver();
        
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
        
        // All four indicators inflate the same maintab_widget_item layout and differ only in the
        // image set on tab_image_bg.
        hallTabLayout =(RelativeLayout) LayoutInflater.from(this).inflate(
        		R.layout.maintab_widget_item, null);
        hallImage = (ImageView)hallTabLayout.findViewById(R.id.tab_image_bg);
    	// Tab 0 starts selected, and the change listener is attached only after setCurrentTab(0),
    	// so the hall icon's selected look is set here by hand.
    	hallImage.setImageResource(R.drawable.maintab_hall_down);
    	hallImage.setBackgroundResource(R.drawable.maintab_item_select_bg);
    	
        userInfoTabLayout =(RelativeLayout) LayoutInflater.from(this).inflate(
        		R.layout.maintab_widget_item, null);
        infoImage = (ImageView)userInfoTabLayout.findViewById(R.id.tab_image_bg);
        infoImage.setImageResource(R.drawable.maintab_info_nomal);
        
        msgTabLayout =(RelativeLayout) LayoutInflater.from(this).inflate(
        		R.layout.maintab_widget_item, null);
        msgImage = (ImageView)msgTabLayout.findViewById(R.id.tab_image_bg);
        msgImage.setImageResource(R.drawable.maintab_msg_nomal);
        msgNew = (ImageView)msgTabLayout.
        		findViewById(R.id.tab_image_new);
        msgNew.setVisibility(View.GONE);
        
        moreTabLayout =(RelativeLayout) LayoutInflater.from(this).inflate(
        		R.layout.maintab_widget_item, null);
        moreImage = (ImageView)moreTabLayout.findViewById(R.id.tab_image_bg);
        moreImage.setImageResource(R.drawable.maintab_more_nomal);
        
        

        // setView adds the tabs, so tabHost and all four indicator layouts must be ready before it
        // runs.
        tabHost=getTabHost();
        
        this.setView();    
        
        tabHost.setCurrentTab(0);
        
        // Each block gives its tab the down image and the select background when tabId matches,
        // and the normal image on a transparent background otherwise, so only the chosen tab looks
        // selected.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

			@Override
			public void onTabChanged(String tabId) 
			{
				if(tabId == MainTab.TAB_HALL){
			    	hallImage.setImageResource(R.drawable.maintab_hall_down);
			    	hallImage.setBackgroundResource(R.drawable.maintab_item_select_bg);
			    }else
			    {
			    	hallImage.setImageResource(R.drawable.maintab_hall_normal);
			    	hallImage.setBackgroundColor(Color.TRANSPARENT);
			    }
			    
			    if(tabId == MainTab.TAB_INFO){
			    	infoImage.setImageResource(R.drawable.maintab_info_down);
			    	infoImage.setBackgroundResource(R.drawable.maintab_item_select_bg);
				}else
				{
					infoImage.setImageResource(R.drawable.maintab_info_nomal);
					infoImage.setBackgroundColor(Color.TRANSPARENT);
				}
			    
			    if(tabId == MainTab.TAB_MSG){
			    	msgImage.setImageResource(R.drawable.maintab_msg_down);
			    	msgImage.setBackgroundResource(R.drawable.maintab_item_select_bg);
			    	// Opening the message tab clears the new-message badge.
			    	msgNew.setVisibility(View.GONE);
				}else
				{
					msgImage.setImageResource(R.drawable.maintab_msg_nomal);
					msgImage.setBackgroundColor(Color.TRANSPARENT);
				}
			    
			    if(tabId == MainTab.TAB_MORE){
			    	moreImage.setImageResource(R.drawable.maintab_more_down);
			    	moreImage.setBackgroundResource(R.drawable.maintab_item_select_bg);
				}else
				{
					moreImage.setImageResource(R.drawable.maintab_more_nomal);
					moreImage.setBackgroundColor(Color.TRANSPARENT);
				}
			}
        	
        });	
    }
        
	/**
	 * Adds the tabs in a fixed order, giving indices 0 hall, 1 user info, 2 messages and 3 more;
	 * onNewIntent relies on index 1 being the user-info tab. It then shows the badge if the
	 * current user has unread push messages.
	 */
	private void setView()
	{   	
		{   
	    	TabHost.TabSpec    ts1 = tabHost.newTabSpec(TAB_HALL).setIndicator(hallTabLayout);        
	    	ts1.setContent(new Intent(this,AreaList.class));
	    	tabHost.addTab(ts1);
	    	
	    	TabHost.TabSpec      ts2 = tabHost.newTabSpec(TAB_INFO).setIndicator(userInfoTabLayout);
	    	ts2.setContent(new Intent(this,UserInfoActivity.class));
	    	tabHost.addTab(ts2);
	    	
	    	TabHost.TabSpec      ts3 = tabHost.newTabSpec(TAB_MSG).setIndicator(msgTabLayout);
	    	ts3.setContent(new Intent(this,Msg.class));
	    	tabHost.addTab(ts3);
	    	
	    	TabHost.TabSpec      ts4 = tabHost.newTabSpec(TAB_MORE).setIndicator(moreTabLayout);
	    	ts4.setContent(new Intent(this,MorePage.class));
	    	tabHost.addTab(ts4);
	    	
	    	// uid stays -1 when the user is not logged in; otherwise m_sID is parsed as a decimal
	    	// long, so "1024" gives 1024, and a non-numeric id makes Long.valueOf throw.
	    	long uid = -1;
	    	if(((UserStatus)getApplication()).GetLoginStatus())
	    		uid = Long.valueOf(((UserStatus)getApplication()).m_UserInfo.m_sID).longValue();
	    	boolean result = chaeckUnreadPushMessage(uid);
	    	if(result){
	    		msgNew.setVisibility(View.VISIBLE);
	    	}
	    	
	    }
		
	}

	/**
	 * Rebuilds all tabs on each new intent, then selects tab 1 (user info) when the extra History
	 * is true; a missing bundle or key leaves it false, and tab 0 stays current.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean History = false;
		Bundle bundle = intent.getExtras();
		if(bundle != null)
		{
			History = bundle.getBoolean("History");     
		}
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();
		setView();
		
		if(History)
			tabHost.setCurrentTab(1);
		
	}
    /**
     * 监听返回键；
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is handled here: it starts the home screen as
		// a new task and returns true, so the activity is not finished and keeps its tabs. Other
		// keys and held-back repeats go to the default handling.
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
				intent.addCategory(Intent.CATEGORY_HOME);
				this.startActivity(intent); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
   
   

	@Override
	protected void onDestroy() {
		// Undoes the register calls made in onCreate and cancels any tasks held in AreaList's
		// static fields, passing true to cancel.
		super.onDestroy();
		if (UserStatus.DeBUG)
	    Log.i("ActivityLife","MainTab.onDestroy()");
		UserStatus.unregister(this);
		this.unregisterReceiver(notificationReceiver);
		if(AreaList.areaDataTask != null)
			AreaList.areaDataTask.cancel(true);
		if(AreaList.roomsDataTask != null)
			AreaList.roomsDataTask.cancel(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (UserStatus.DeBUG)
	    Log.i("ActivityLife","MainTab.onPause()");
		GFAgent.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (UserStatus.DeBUG)
	    Log.i("ActivityLife","MainTab.onStop()");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (UserStatus.DeBUG)
	    Log.i("ActivityLife","MainTab.onRestart()");
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (UserStatus.DeBUG)
	    Log.i("ActivityLife","MainTab.onStart()");
		GFAgent.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (UserStatus.DeBUG)
	    Log.i("ActivityLife","MainTab.onResume()");
		GFAgent.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Only one item, with id 0, is added, and onOptionsItemSelected does not check the id.
		MenuItem menuitem=menu.add(0, 0, 0, "退出");
		menuitem.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) 
		{
		case Configuration.ORIENTATION_LANDSCAPE:
			
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Any menu item opens the exit dialog from Utility.
		Utility.exitDialog(this);
		return true;
	}
	 /**
	  * The receiver is given m_Handler. The action string must match the one the broadcast is sent
	  * with, or the receiver never runs and the badge is not shown from here.
	  */
	 private void registerNotificationReceiver() {
		 
		 notificationReceiver = new NotificationReceiver(m_Handler); 
         IntentFilter filter = new IntentFilter();  
         filter.addAction("com.tiao58.room.message.push.Notification_Receiver");
         this.registerReceiver(notificationReceiver, filter); 
    }
	 /**
	  * Created as a field, so it already exists when onCreate hands it to the receiver; it runs on
	  * the looper of the thread that constructs the activity. Command 1 shows the badge, other
	  * commands are ignored, and an exception is only printed.
	  */
	 Handler m_Handler = new Handler()
     {
           @Override
           public void handleMessage(Message msg)
           {
                super.handleMessage(msg);
                int nCommand = msg.what;
                try
                {
                     switch(nCommand)
                     {
                          case 1:
                        	  msgNew.setVisibility(View.VISIBLE);
                              break;
                     }
                }
                catch (Exception ex)
                {
                     ex.printStackTrace();
                }
           }
     };
     
     /**
      * Opens the local database, asks whether uid has any unread message, and closes it. Any
      * exception is printed and the result stays false, so the badge stays hidden. It is called
      * with -1 for a logged-out user.
      */
     private boolean  chaeckUnreadPushMessage(long uid)
     {
    	 boolean result = false;
    	 {
  			try {
   			 db = PDataBase.getInstance(this);
   			 db.open();
   			 result = db.isExstsNotReadMessageOfUser(uid);
   			 db.close();
   		    } catch (Exception e) {
   		    	e.printStackTrace();
   		    } 
    	 }
    	 
    	 return result;
     }
}
