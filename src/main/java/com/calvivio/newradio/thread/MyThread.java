package com.calvivio.newradio.thread;

import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.newradio.utils.HttpHelper;

import java.util.List;
import java.util.Map;

public class MyThread extends BaseRunnable {
	


	public MyThread(Handler mHandler) {
		super(mHandler);
	}



	@Override
	public void run() {
		// Sends what 1 with the column list, or what 0 with no data when the fetch returns null.
		List<Map<String, Object>> data = HttpHelper.getColumnsList();
		if(data!=null){
			sendMessage(1,data);
		}else{
			sendMessage(0,null);	
		}
	}
}
