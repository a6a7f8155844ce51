/*
 * Background service that fetches push messages for a user each time it is started, then stores
 * and announces new ones. onCreate registers phone and connectivity listeners that keep the shared
 * network flag current. onStart reads the user id and sound and vibrate choices from the start
 * intent, and doWork queues one fetch on the TaskManager only when the flag is true. The fetch
 * saves the list if any message id is new, then always broadcasts the notification-receiver
 * action. When the app is not in the foreground it also posts a notification for the last message.
 */
package com.dorraro.message.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dorraro.db.PDataBase;
import com.dorraro.entity.PushMessage;
import com.dorraro.exception.NetAPIException;
import com.dorraro.message.info.AppInformation;
import com.dorraro.net.ChatRoomAPI;

import java.util.List;

public class NotificationService extends Service{
	/** 手机管理器 **/
	private TelephonyManager telephonyManager;
	
	/** 手机联结改变的监听 **/
	private PhoneStateChangeListener phoneStateChangeListener;
	
	/** 连线状态改变的接收器 **/
	private BroadcastReceiver connectivityReceiver;

	/** 手机的设备编号 **/
	private String deviceId;
	
	/** 取得讯息的接收器，如果收到的话就会进行通知 **/
	private Intent notificationReceiver = new Intent(Constants.ACTION_NOTIFICATION_RECEIVER);
	
	/** 目前在service执行的工作 **/
	private TaskManager taskManager = new TaskManager();
	
	SharedPreferences sharedPrefs;
	
	private PDataBase db = null;
	
	/**
	 * 获取程序信息
	 */
	private AppInformation ai = null;
	private boolean isAppRunningOnForeground = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("NotificationService", "NotificationService onCreate~");
		
		registerConnectivityReceiver();
		ai = new AppInformation(NotificationService.this);
	}

	@Override
	public void onDestroy() {
		Log.i("NotificationService", "NotificationService onDestroy~");
		// Relies on registerConnectivityReceiver having run in onCreate, since it uses the
		// telephony manager, listener and receiver created there.
		unregisterConnectivityReceiver();
		taskManager.stopTask();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// These defaults apply when the intent or its extras are absent. When extras exist, Bundle
		// returns false for a missing boolean and 0 for a missing userid.
		long userid = -1;
		boolean isSoundEnabled = true;
		boolean isVibrateEnabled = true;
		Log.i("NotificationService", "NotificationService onStart~");
		
		try {
			if (intent != null) {
				Bundle bundle = intent.getExtras();
		        if (bundle != null) {
		        	userid = bundle.getLong("userid");
		        	isSoundEnabled = bundle.getBoolean("msgsound");
		        	isVibrateEnabled = bundle.getBoolean("msgvibrate");
		        }
		    }
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		doWork(userid,isSoundEnabled,isVibrateEnabled);
	}
	
	/**
	 * 加入监听手机联结或连线状态的改变
	 */
	private void registerConnectivityReceiver() {
		/** 取得手机的设备编号 **/
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		/** 监听网络联线状态改变 **/
		phoneStateChangeListener = new PhoneStateChangeListener(this);
		/** 加入开始监听 **/
		telephonyManager.listen(phoneStateChangeListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		
		// A missing, blank or all-zero device id, for example fifteen zeros, is replaced by
		// EMULATOR_DEVICE_ID followed by the current time in milliseconds.
		deviceId = telephonyManager.getDeviceId();
		
		/** 如果找不到或读取不到设备编号，那就给予模拟器的设备编号 **/
		if (deviceId == null || "".equals(deviceId.trim()) || deviceId.matches("0+")) {
			deviceId = Constants.EMULATOR_DEVICE_ID + System.currentTimeMillis();
		}
		
		/** 启动联接状态的监听 **/
		connectivityReceiver = new ConnectivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
	}
	
	/**
	 * 移除监听手机联结或连线状态的改变
	 */
	private void unregisterConnectivityReceiver(){
		/** 释放phone的状态改变监听 **/
		telephonyManager.listen(phoneStateChangeListener, PhoneStateListener.LISTEN_NONE);
		/** 释放监听者 **/
		unregisterReceiver(connectivityReceiver);
	}
	
	/**
	 * 执行背景的功能
	 */
	private void doWork (final long userid, final boolean isSoundEnabled, final boolean isVibrateEnabled){
		/** 取得联结是否畅通的资料 **/
		sharedPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 0);
		// The flag defaults to false, so no fetch happens until one of the listeners has written a
		// connected state.
		boolean isNetWorkConnected  = sharedPrefs.getBoolean(Constants.NETWORK_INFO, false);

		if (isNetWorkConnected) {
			taskManager.addTask(new Runnable() {
				public void run() {
					try {
						List<PushMessage> pushMessageList = ChatRoomAPI.getInstance().getMessage(userid);
						// The whole list is skipped when it is null, empty, or every message id is
						// already stored. One unseen id is enough to go on.
						if(pushMessageList !=null && pushMessageList.size()>0 && !isExistsPushMessage(pushMessageList)){
							if(savePushMessageList(pushMessageList)){
								// The broadcast goes out in both branches. The foreground check
								// only decides whether a system notification is added.
								isAppRunningOnForeground = ai.isAppRunningOnForeground(Constants.APP_PACKAGE_NAME);
								if(isAppRunningOnForeground) {
									NotificationService.this.sendBroadcast(notificationReceiver);
								} else {
									/** 取得讯息完后重新要求目前窗口更新讯息 **/
									NotificationService.this.sendBroadcast(notificationReceiver);
									try {
										Notifier notifier = new Notifier(NotificationService.this);
										// The notification takes its title and content from the
										// last element, for example index 2 of a three-message
										// list.
										notifier.notify(isSoundEnabled, isVibrateEnabled, "notificationId", pushMessageList.get(pushMessageList.size() - 1).getTitle(), 
												pushMessageList.get(pushMessageList.size() - 1).getContent());
									} catch (Exception e) {
										e.printStackTrace();
										// If building or posting that notification throws, a
										// second attempt uses generic text instead of the message
										// fields.
										Notifier notifier = new Notifier(NotificationService.this);
										notifier.notify(isSoundEnabled, isVibrateEnabled, "notificationId", "新消息","您有新消息");
									}
								}
							}
						}
					} catch (NetAPIException e) {
						e.printStackTrace();
					}
				}
			});
			// addTask already submits the task when the queue is idle. runTask then resets the
			// running flag and submits the next queued task, if any, to the same single-thread
			// executor, so tasks still run one after another.
			taskManager.runTask();
		}
	}
	
	private boolean savePushMessageList(List<PushMessage> list){
		int count = 0;
		db = PDataBase.getInstance(this);
		db.open();
		// All inserts share one transaction. An insert that throws is logged and skipped, and the
		// method returns true when at least one insert returned a non-negative result.
		db.beginTransaction();
		
		if(!list.isEmpty()){
			for(PushMessage message:list){
				try{
					if(db.insertMessage(message.getUid(),message.getMid(),message.getTitle(),message.getContent(),message.getTimeStamp().getTime(),message.getMessageType()) >= 0){
						count ++;
					} 
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		db.endTransaction();
		db.close();
		
		return (count > 0);
	}
	
	private boolean isExistsPushMessage(List<PushMessage> pushMessageList){
		// Starts as true, so an empty list yields true. It turns false as soon as one message id
		// is not found in the database.
		boolean result = true;
		db = PDataBase.getInstance(this);
		db.open();
		
		for(PushMessage pushMessage:pushMessageList){
			if(!db.isMessageExistsByMessageId(pushMessage.getMid())){
				result = false;
				break;
			}
		}
		
		db.close();
		
		return result;
	}
}
