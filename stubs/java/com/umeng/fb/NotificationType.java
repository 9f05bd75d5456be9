/*
 * Stand-in for the Umeng feedback SDK's notification kinds (the SDK cannot be had here).
 */
package com.umeng.fb;

public enum NotificationType {
	NotificationBar, AlertDialog
}
