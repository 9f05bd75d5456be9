/*
 * Broadcast receiver that, on the TIMER_MESSAGE action, starts EsogAudioPlayService with the extra
 * "nplaytype" set to 1. It ignores any other action.
 */
package com.calvivio.newradio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbedor.tools.android.MyLog;
import com.calvivio.newradio.service.EsogAudioPlayService;

public class PlayReceuver extends BroadcastReceiver {
	public static final String TIMER_MESSAGE = "com.calvivio.newradio.action.nzplay1";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(TIMER_MESSAGE)) {
			MyLog.d("进入");
			Intent serviceIntent = new Intent(context, EsogAudioPlayService.class); 
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			serviceIntent.putExtra("nplaytype", 1);
			context.startService(serviceIntent); 
		}
	}
}
