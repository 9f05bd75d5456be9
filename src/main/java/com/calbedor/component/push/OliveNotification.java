/*
 * Builds status-bar notifications and posts them through the system NotificationManager, which the
 * constructor looks up once. The text overloads of showNotification fill a custom RemoteViews
 * layout with the icon, title, current HH:mm time and content. They attach a PendingIntent that
 * opens an activity on tap and post under the caller's id. The RemoteViews overloads post a
 * ready-made view instead. The protected getters supply the default icon, flags and target class,
 * so a subclass can change them without touching the posting code.
 */
package com.calbedor.component.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.calbedor.component.R;
import com.calbedor.tools.CommonUtility;

public class OliveNotification {
	protected Context mContext = null;
	protected NotificationManager mNotificationManager = null;

	public OliveNotification(Context ct) {
		mContext = ct;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Removes the notification posted with this id. cancel and every showNotification overload
	 * share one id space, so the id must match the one used when posting.
	 */
	public void cancel(int pushid) {
		mNotificationManager.cancel(pushid);
	}

	public void cancelall() {
		mNotificationManager.cancelAll();
	}

	/**
	 * Shortest overload: it takes the icon and target class from the protected getters and reaches
	 * the Intent overload through the Class overload.
	 */
	public void showNotification(int identityId, String ticker, String title,
			String content) {
		showNotification(identityId, getNotificationIcon(),
				getIntentForLatestInfo(), ticker, title, content);
	}

	public void showNotification(int identityId, Notification notification) {
		mNotificationManager.notify(identityId, notification);
	}

	public void showNotification(int identityId, int icon,
			Class<?> className, String ticker, String title, String content) {
		showNotification(identityId, icon, new Intent(mContext, className),
				ticker, title, content);
	}

	public void showNotification(int identityId, int icon, Intent intent,
			String ticker, String title, String content) {
		Notification notification = new Notification(icon, ticker,
				System.currentTimeMillis());
		notification.contentView = getTextView(icon, title, content);
		// the activity flag goes on the intent; the PendingIntent takes this intent's extras
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code identityId keeps notifications that share a target class from collapsing
		// onto one PendingIntent, where the latest extras would overwrite earlier ones.
		notification.contentIntent = PendingIntent.getActivity(mContext, identityId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// FLAG_AUTO_CANCEL by default, so the notification is dismissed once it is tapped.
		notification.flags = getNotificationFlag();
		mNotificationManager.notify(identityId, notification);
	}

	public void showNotification(RemoteViews remoteView, int identityId,
			String ticker) {
		Notification notification = new Notification(getNotificationIcon(),
				ticker, System.currentTimeMillis());
		notification.contentView = remoteView;
		// Request code 0 is used on every call, so unlike the Intent overloads, these
		// notifications share one PendingIntent for the target class.
		notification.contentIntent = PendingIntent.getActivity(mContext, 0,
				new Intent(mContext, getIntentForLatestInfo()),
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notification.flags = getNotificationFlag();
		mNotificationManager.notify(identityId, notification);
	}

	public void showNotification(RemoteViews remoteView, int identityId,
			Intent intent, String ticker) {
		Notification notification = new Notification(getNotificationIcon(),
				ticker, System.currentTimeMillis());
		notification.contentView = remoteView;
		// one PendingIntent for each identityId, with this intent's extras
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notification.contentIntent = PendingIntent.getActivity(mContext, identityId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags = getNotificationFlag();
		mNotificationManager.notify(identityId, notification);
	}

	protected RemoteViews getTextView(int icon, String title, String content) {
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notification_layout);
		contentView.setImageViewResource(R.id.push_notify_icon, icon);
		contentView.setTextViewText(R.id.push_notify_title, title);
		// Time label is taken when the view is built, formatted as 24-hour HH:mm, e.g. 14:07.
		contentView.setTextViewText(R.id.push_notify_time,
				CommonUtility.getDTCurrentTimeString("HH:mm"));
		contentView.setTextViewText(R.id.push_notify_content, content);
		return contentView;
	}

	/**
	 * Default status-bar icon for every overload that takes no icon argument.
	 */
	protected int getNotificationIcon() {

		return android.R.drawable.stat_sys_download;
	}

	protected int getNotificationFlag() {
		return Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * Target activity class for the default tap intent, used by the short text overload and by the
	 * RemoteViews overload that takes no Intent.
	 */
	protected Class<?> getIntentForLatestInfo() {

		return RemoteViews.class;
	}
}
