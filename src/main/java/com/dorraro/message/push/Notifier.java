/*
 * Builds a status bar notification with optional sound and vibration. Tapping it opens MainTab
 * with the push id, title and message as Intent extras. Notifications with the same id replace
 * each other.
 */
package com.dorraro.message.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.Zalveren.Tiao58.MainTab;
import com.Zalveren.Tiao58.R;

/**
 * Shows a push message in the status bar; tapping it opens MainTab, whose messages tab then
 * carries the new-message marker.
 */
public class Notifier {
	private Context context;

	public Notifier(Context context) {
		this.context = context;
	}

	public void notify(boolean isSoundEnabled, boolean isVibrateEnabled, String notificationId,
			String title, String message) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.ic_notification, title,
				System.currentTimeMillis());
		// The notification is removed when it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		if (isSoundEnabled) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (isVibrateEnabled) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		Intent intent = new Intent(context, MainTab.class);
		intent.putExtra(Constants.NOTIFICATION_ID, notificationId);
		intent.putExtra(Constants.NOTIFICATION_TITLE, title);
		intent.putExtra(Constants.NOTIFICATION_MESSAGE, message);
		// NEW_TASK is needed because the context may not be an activity; SINGLE_TOP reuses a
		// MainTab already at the top, which then receives this Intent through onNewIntent.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

		notification.setLatestEventInfo(context, title, message, contentIntent);
		// The id's hash becomes the notification id, so a second notify with the same
		// notificationId replaces the first instead of adding another.
		notificationManager.notify(notificationId.hashCode(), notification);
	}
}
