package com.umeng.fb;

/**
 * Stand-in for the Umeng feedback SDK's reply notification kinds.
 */
public enum NotificationType {
	AlertDialog, NotificationBar
}
