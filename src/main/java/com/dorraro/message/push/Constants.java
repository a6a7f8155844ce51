/*
 * Shared keys, names and action strings for the push components, so the receivers, listener and
 * service agree on one preference file, one connectivity flag and the intent actions they
 * exchange.
 */
package com.dorraro.message.push;

public class Constants {
	/**
	 * 设备说明
	 */
	public static final String DEVICE_ID = "DEVICE_ID";
	
	/**
	 * 模拟器消息
	 */
	public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";	
	
	/** 消息中心的API KEY **/
	public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";
    
	/** 消息中心的uri访问地址 **/
	public static final String NOTIFICATION_URI = "NOTIFICATION_URI";
	
	/** 封包的名称 **/
	public static final String APP_PACKAGE_NAME = "com.Zalveren.Tiao58";
	
	/** 放标题的标签 **/
	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	
	/** 放信息的标签 **/
	public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
	
	/** 查询消息中心service的间隔时间 (1小时，24小时为86400000 )**/
	public static final long ALARM_SERVICE_INTERVAL = 3600000;
	
	/** 程序存放在SharedPreference的名称 **/
	public static final String SHARED_PREFERENCE_NAME = "push_preferences";
	
	/** 放通知编号的标签 **/
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	
	/** 传送Action*/
	public static final String ACTION_NOTIFICATION_RECEIVER = "com.tiao58.room.message.push.Notification_Receiver";
	/**
	 * PushAlarmReceiver uses this action to start or stop NotificationService. The receiver action
	 * above is broadcast by the service and matched by NotificationReceiver.
	 */
	public static final String ACTION_NOTIFICATION_SERVICE = "com.tiao58.room.message.push.Notification_Service";
	
	/** 网络联结成功与否 **/
	public static final String NETWORK_INFO = "NETWORK_IS_CONNECTED";
}
