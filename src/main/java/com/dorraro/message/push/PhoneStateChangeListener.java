/*
 * Listens for mobile data connection changes and writes the shared NETWORK_INFO flag, which is
 * true only for DATA_CONNECTED. It remembers the last state, so a repeated report of the same
 * state writes nothing.
 */
package com.dorraro.message.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateChangeListener extends PhoneStateListener{
	/**
	 * Starts at 0, the value of TelephonyManager.DATA_DISCONNECTED, so a first report of
	 * disconnected is ignored and leaves the flag unchanged.
	 */
	private int oldState = 0;
	private Context context = null;
	private SharedPreferences sharedPrefs;

	/**
	 * 实例化电话监听
	 * 
	 * @param context	Context
	 */
	public PhoneStateChangeListener(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 0);
	}

	/**
	 * 当电话联接状态有所改变时，通知系统
	 * 
	 * @param state		电话联接状态
	 */
	public void onDataConnectionStateChanged(int state) {
		super.onDataConnectionStateChanged(state);
	
		if(context == null){
			return;
		}
			
		if(state == oldState){
			return;
		}
	
		oldState = state;
	
		if(state == TelephonyManager.DATA_CONNECTED){
			/** 网络连接中 **/
			sharedPrefs.edit().putBoolean(Constants.NETWORK_INFO, true).commit();
		} else {
			/** 网络未连接 **/
			sharedPrefs.edit().putBoolean(Constants.NETWORK_INFO, false).commit();
		}
	}
}
