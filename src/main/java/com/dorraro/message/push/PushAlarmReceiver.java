/*
 * Looks up the last logged-in user and that user's settings on each broadcast it receives. It then
 * starts NotificationService with the user id and the sound and vibrate choices, or stops it,
 * depending on the receiveMsg setting.
 */
package com.dorraro.message.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorraro.db.PDataBase;
import com.dorraro.entity.Attribute;
import com.dorraro.entity.User;

public class PushAlarmReceiver extends BroadcastReceiver{
	/**
	 * Extras are added only when a user with a positive id is found. A start without such a user
	 * carries none, and the service falls back to its own defaults.
	 */
	private Intent NotificationServiceIntent = new Intent(Constants.ACTION_NOTIFICATION_SERVICE);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("PushAlarmReceiver", "PushAlarmReceiver onReceive~");

		Attribute attribute=null;
		try{
			PDataBase db=new PDataBase(context);
			db.open();
			
			User user = db.getLastLoginUser();
			if(user != null && user.id > 0){
				attribute = db.getSetAttributeByUID(user.id);
				
				Bundle bundle = new Bundle();
				bundle.putLong("userid", user.id);
				bundle.putBoolean("msgsound", attribute.msgSound);
				bundle.putBoolean("msgvibrate", attribute.msgShake);

		        NotificationServiceIntent.putExtras(bundle);
			}
			else{
				attribute = new Attribute();
			}

			db.close();
		}catch(Exception e){
			// Any failure is logged, including a null settings object, which fails at the msgSound
			// read. A null attribute is then replaced by a default one below.
			e.printStackTrace();
		}
		
		if(attribute == null){
			attribute = new Attribute();
		}

		if(attribute.receiveMsg){
			context.startService(NotificationServiceIntent);
		}
		else{
			context.stopService(NotificationServiceIntent);
		}
	}
}
