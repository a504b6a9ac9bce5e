/*
 * Rebroadcasts each posted or removed status-bar notification as an app broadcast that carries
 * only the source package name under "event", using one action for posts and another for removals,
 * so receivers can count per app but never see the notification's content.
 */
package cn.selnorex.pedometer.service;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/** Hands the phone's posted and removed notifications on to MyPushMsgL38iService. */
public class NotificationPushService extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		sendBroadcast(new Intent("com.selnorex.new_notification_l28h").putExtra("event", sbn.getPackageName()));
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		sendBroadcast(new Intent("com.selnorex.del_notification_l28h").putExtra("event", sbn.getPackageName()));
	}
}
