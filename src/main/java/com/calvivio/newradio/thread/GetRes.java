/*
 * Fetches one page of a column's resources over HTTP, stores the rows in the provider's pandect
 * table and reports the outcome to a Handler. run parses the stored id, calls loadData on the
 * calling thread and sends what 1 with the list, or what 0 with null when the fetch yields null.
 * Page 1 deletes the column's cached rows before inserting, so later pages add to a fresh set.
 */
package com.calvivio.newradio.thread;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.utils.HttpHelper;

import java.util.List;
import java.util.Map;

public class GetRes extends BaseRunnable {
	String id;
	Context mContext;
	int pageindex;

	public GetRes(Handler mHandler, String id,int pageindex, Context context) {
		super(mHandler);
		this.id = id;
		mContext = context;
		this.pageindex=pageindex;
	}
	public GetRes(Handler mHandler,Context context) {
		super(mHandler);
		mContext = context;
	}

	/**
	 * Returns the fetched list unchanged, so callers see the server's order even though the rows
	 * are also written to the provider.
	 */
	public static List<Map<String, Object>> loadData(Context context, int id,int pageindex) {
		List<Map<String, Object>> data = HttpHelper.getResList(String
				.valueOf(id),pageindex);
		if (data != null) {

			//先删除之前的点播数据
			if(pageindex==1){
				context
						.getContentResolver()
						.delete(WeatherContentProvider.PANDECT_CONTENT_URI,
								"Columnid=?",
								new String[] { String.valueOf(id) });
			}
			
			ContentValues[] values = new ContentValues[data.size()];

			for (int i = 0; i < values.length; i++) {
				values[i] = new ContentValues();
				Map<String, Object> map1 = data.get(i);
				String imgurl = "";
				// An Imgurl whose string form is empty leaves imgurl as ""; otherwise the value is
				// taken as a list, and the first map's Imgurl becomes the stored address.
				String mm = map1.get("Imgurl").toString();
				if (mm.length() > 0) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) map1
							.get("Imgurl");
					Map<String, Object> imgs = list.get(0);
					imgurl = imgs.get("Imgurl").toString();
				}
				values[i].put("Resid", map1.get("Resid").toString());
				values[i].put("Columnid", map1.get("Columnid").toString());
				values[i].put("Musavepath", map1.get("Musavepath").toString());
				values[i].put("Imgurl", imgurl);
				values[i].put("Duration", map1.get("Duration").toString());
				values[i].put("Rename", map1.get("Rename").toString());
				values[i].put("author", map1.get("Muauthor").toString());
				// Each newly cached resource starts with a play position of 0.
				values[i].put("playduration", 0L);

				values[i].put("number", map1.get("Number").toString());
				values[i].put("num", map1.get("Num").toString());
				// playimage is written only when the server sends a non-empty value, so such rows
				// carry no playimage key in their values.
				if (map1.get("Playimage") != null
						&& !map1.get("Playimage").toString().equals("")) {
					values[i].put("playimage", map1.get("Playimage").toString());
				}
			}
			context.getContentResolver().bulkInsert(
					WeatherContentProvider.PANDECT_CONTENT_URI, values);
			// Observers of the pandect URI are told to requery once the whole page is in.
			context.getContentResolver().notifyChange(
					WeatherContentProvider.PANDECT_CONTENT_URI, null);
		}
		return data;
	}

	@Override
	public void run() {
		List<Map<String, Object>> data = loadData(mContext, Integer
				.parseInt(this.id),pageindex);
		if (data != null) {
			sendMessage(1, data);
		} else {
			sendMessage(0, null);
		}
	}
}
