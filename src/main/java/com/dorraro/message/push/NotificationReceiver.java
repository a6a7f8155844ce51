/*
 * Turns a broadcast with the notification-receiver action into a message with what code 1 on the
 * supplied Handler, and ignores any other action.
 */
package com.dorraro.message.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class NotificationReceiver extends BroadcastReceiver{
	private Handler messageHandler;
	
	public NotificationReceiver(Handler messageHandler){
		this.messageHandler = messageHandler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction(); 
		if(Constants.ACTION_NOTIFICATION_RECEIVER.equals(action)){
			messageHandler.sendMessage(messageHandler.obtainMessage(1));
		}
	}
}
