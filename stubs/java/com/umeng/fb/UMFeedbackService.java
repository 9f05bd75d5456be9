/*
 * Stand-in for the Umeng feedback SDK, which cannot be had here. Replies to feedback would come from the SDK's own
 * server; there is none, so asking for reply notifications does nothing.
 */
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}
