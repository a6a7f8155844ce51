/*
 * Handles connectivity-change broadcasts and records in the shared push preferences whether an
 * active network is connected. It writes the same NETWORK_INFO flag that PhoneStateChangeListener
 * writes and NotificationService reads before it fetches messages. The flag is true only when an
 * active network exists and reports connected.
 */
package com.dorraro.message.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver{
	private SharedPreferences sharedPrefs;
	@Override
	public void onReceive(Context context, Intent intent) {
		sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 0);
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
		if (networkInfo != null) {
			if (networkInfo.isConnected()) {
				/** 仅当网络状态改变而且目前已经连上才会重新取得新的消息 **/
				sharedPrefs.edit().putBoolean(Constants.NETWORK_INFO, true).commit();
			} else {
				/** 网路已断线，所以不取得新讯息 **/
				sharedPrefs.edit().putBoolean(Constants.NETWORK_INFO, false).commit();
			}
		} else {
			/** 没有网络连结 **/
			sharedPrefs.edit().putBoolean(Constants.NETWORK_INFO, false).commit();
		}
	}
}
