package com.calbedor.tools.android;

import android.os.Handler;
import android.os.Message;

/**
 * A Runnable that reports to a Handler. After stop() nothing more reaches the handler, not even a
 * message sent before stop() that the handler has not handled yet.
 */
public abstract class BaseRunnable implements Runnable {
	protected Handler mHandler;
	private volatile boolean stopped = false;

	public BaseRunnable(Handler handler) {
		mHandler = handler;
	}

	public void sendMessage(int what, Object obj) {
		if (stopped) {
			return;
		}
		final Message msg = mHandler.obtainMessage(what, obj);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!stopped) {
					mHandler.dispatchMessage(msg);
				}
			}
		});
	}

	public void stop() {
		stopped = true;
	}
}
