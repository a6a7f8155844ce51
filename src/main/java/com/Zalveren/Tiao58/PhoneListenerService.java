/*
 * Runs as an unbound service that watches call state through TelephonyManager, from onCreate until
 * onDestroy removes the listener. When a call rings it stops the audio of the current room held in
 * UserStatus and, if room settings exist and voice was on, turns that setting off. isPhone records
 * whether ringing was seen since the last idle state.
 */
package com.Zalveren.Tiao58;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.Global.UserStatus;

/**
 * 电话来电种类状态的监听服务，目前主要实现了通话状态的监听，发生电话自动静音操作
 * */
public class PhoneListenerService extends Service {
	private static final String TAG = "com.shou";

	private TelephonyManager tmgr;
	private MyPhoneStateListener listener;
	private int count = 3;
	private boolean isPhone = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		listener = new MyPhoneStateListener();
		tmgr.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		tmgr.listen(listener, PhoneStateListener.LISTEN_NONE);
	}

	class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 呼叫结束
				if (isPhone) {
					isPhone = false;
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:// 来电
					isPhone = true;
				if (UserStatus.currentRoomInstance != null && UserStatus.setAttribute != null && UserStatus.setAttribute.roomVoice) {
					UserStatus.currentRoomInstance.cancelAudioShow();
					UserStatus.setAttribute.roomVoice=false;
				} else if (UserStatus.currentRoomInstance != null && UserStatus.setAttribute == null) {
					UserStatus.currentRoomInstance.cancelAudioShow();
				}
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
}
