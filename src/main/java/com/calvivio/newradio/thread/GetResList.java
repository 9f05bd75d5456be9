/*
 * Fetches a column's full resource list, with no page argument, and replaces that column's rows in
 * the pandect table before handing the list to a Handler. It runs the same steps as the paged
 * loader, except that it always clears first and writes no num field.
 */
package com.calvivio.newradio.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.utils.HttpHelper;

import java.util.List;
import java.util.Map;

public class GetResList extends BaseRunnable {
	int id;
	Context mContext;
	public GetResList(Handler mHandler,int id,Context ct) {
		super(mHandler);
		this.id=id;
		this.mContext=ct;
	}
	public static List<Map<String, Object>> loadData(Context context,int id){
		List<Map<String, Object>> data = HttpHelper.getResList(String.valueOf(id));
		if (data != null) {
			// Deletion always runs when data is non-null, so an empty list from the server leaves
			// the column with no cached rows.
			context.getContentResolver().delete(WeatherContentProvider.PANDECT_CONTENT_URI, "Columnid=?",new String[] { String.valueOf(id) });
			// The cursor over the just-cleared rows is closed without being read.
			Cursor cleared = context.getContentResolver().query(WeatherContentProvider.PANDECT_CONTENT_URI, null, "Columnid=?",new String[] { String.valueOf(id) }, null);
			if (cleared != null) {
				cleared.close();
			}
			
			ContentValues[] values = new ContentValues[data.size()];
			
			for(int i=0;i<values.length;i++){
				values[i]=new ContentValues();
				Map<String,Object> map1=data.get(i);
				String imgurl="";
				// Empty Imgurl text keeps imgurl ""; otherwise the first entry of the Imgurl list
				// supplies the address.
				String mm=map1.get("Imgurl").toString();
				if(mm.length()>0){
					List<Map<String,Object>> list=(List<Map<String,Object>>)map1.get("Imgurl");
					Map<String,Object> imgs=list.get(0);
					imgurl=imgs.get("Imgurl").toString();
				}
				values[i].put("Resid", map1.get("Resid").toString());
				values[i].put("Columnid",map1.get("Columnid").toString() );
				values[i].put("Musavepath", map1.get("Musavepath").toString());
				values[i].put("Imgurl", imgurl);
				values[i].put("Duration", map1.get("Duration").toString());
				values[i].put("Rename", map1.get("Rename").toString());
				values[i].put("author", map1.get("Muauthor").toString());
				values[i].put("playduration", 0L);
				
				values[i].put("number", map1.get("Number").toString());
				if(map1.get("Playimage")!=null&&!map1.get("Playimage").toString().equals("")){
					values[i].put("playimage", map1.get("Playimage").toString());
				}
			}
			context.getContentResolver().bulkInsert(WeatherContentProvider.PANDECT_CONTENT_URI, values);
			// Notifying after bulkInsert makes observers see the new rows in one refresh.
			context.getContentResolver().notifyChange(WeatherContentProvider.PANDECT_CONTENT_URI, null);
		}
		return data;	
	}
	@Override
	public void run() {
		// Runs on the calling thread; what 1 carries the list, what 0 carries null.
		List<Map<String, Object>> data=loadData(mContext,id);
		if(data!=null){
			sendMessage(1,data);
		}else{
			sendMessage(0,null);
		}
	}
	
}
