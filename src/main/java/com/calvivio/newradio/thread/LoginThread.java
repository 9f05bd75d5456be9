/*
 * Refreshes the cached column tree when run: it fetches the columns over HTTP, flattens parents
 * and their child columns into one row list, and replaces the whole column table with it. Each
 * column's logo is saved under the download folder by loadScreenPic, and its local path goes into
 * Imgurl. For every child column, loadData also caches the first page of its resources before the
 * column table is rewritten. The Handler gets what 1 with no object when the fetch succeeds, or
 * what 0 when it returns null.
 */
package com.calvivio.newradio.thread;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.calbedor.tools.FileUtility;
import com.calbedor.tools.ImageUtility;
import com.calbedor.tools.android.BaseRunnable;
import com.calbedor.tools.android.MyLog;
import com.calvivio.newradio.Contant;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.utils.HttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginThread extends BaseRunnable {
	Context mContext;
	public LoginThread(Context ct,Handler mHandler) {
		super(mHandler);
		mContext=ct;
	}

	@Override
	public void run() {
		List<Map<String, Object>> data = HttpHelper.getColumnsList();
		if(data!=null){
			List<ContentValues> values=new ArrayList<ContentValues>();
			for(int i=0;i<data.size();i++){
				Map<String,Object> listItem=data.get(i);
				ContentValues value=new ContentValues();
				// Top-level entries use lowercase keys and an empty type, which marks them as
				// parents in the flattened table.
				value.put("columnid",listItem.get("columnid").toString());
				value.put("cname", listItem.get("cname").toString());
				value.put("ename", listItem.get("description").toString());
				value.put("Imgurl", loadScreenPic(listItem.get("logo").toString()));
				value.put("type", "");
				value.put("pdownimageurl", "");
				value.put("pupimageurl", "");
				values.add(value);
				if(listItem.containsKey("column")){
					// Child entries use capitalised keys; each child's type holds its parent's
					// cname, which links the two rows.
					List<Map<String,Object>> list=(List<Map<String, Object>>) listItem.get("column");
					for(int j=0;j<list.size();j++){
						Map<String, Object> item=list.get(j);
						ContentValues value1=new ContentValues();
						value1.put("columnid", item.get("Columnid").toString());
						value1.put("cname", item.get("Cname").toString());
						value1.put("ename", item.get("Description").toString());
						value1.put("type", listItem.get("cname").toString());
						value1.put("Imgurl", loadScreenPic(item.get("Logo").toString()));
						// Missing image keys are stored as "" rather than left out.
						value1.put("pdownimageurl", item.containsKey("pdownimageurl")?item.get("pdownimageurl").toString():"");
						value1.put("pupimageurl", item.containsKey("pupimageurl")?item.get("pupimageurl").toString():"");
						values.add(value1);
						// Runs the HTTP fetch and insert for this child's resources inline, so run
						// takes longer with each child column.
						loadData(mContext,Integer.parseInt(item.get("Columnid").toString()));
					}
				}
			}
			// Every column row is deleted, not only the fetched ones, so the table ends up holding
			// just this response.
			mContext.getContentResolver().delete(WeatherContentProvider.COLUMN_CONTENT_URI,null,null);
			ContentValues[] valueArray = new ContentValues[values.size()];
			values.toArray(valueArray);
			mContext.getContentResolver().bulkInsert(WeatherContentProvider.COLUMN_CONTENT_URI, valueArray);
			mContext.getContentResolver().notifyChange(WeatherContentProvider.COLUMN_CONTENT_URI, null);
			sendMessage(1,null);
		}else{
			sendMessage(0,null);	
		}
	}
	/**
	 * Names the local file after the URL's last path segment: "a/b/logo.png" becomes "logo.png"
	 * under Contant.Download plus "dowimg/". A blank URL, a failed download or a null bitmap gives
	 * null, which is then stored as Imgurl.
	 */
	private String loadScreenPic(String downloadUrl) {
		downloadUrl=downloadUrl.trim();
		MyLog.d("downloadUrl",downloadUrl);
		if(downloadUrl==null ||downloadUrl.equals("")){
			return null;
		}
		String[] urlsuffixs=downloadUrl.split("/");
		int suffixLength=urlsuffixs.length;
		String imgUrl = urlsuffixs[suffixLength-1];
		
		// Creates the image folder when it is absent, before any file is looked up or written in
		// it.
		if(!FileUtility.fileIsExists(Contant.Download + "dowimg/")){
			File file =new File(Contant.Download + "dowimg/");
			//如果文件夹不存在则创建
		    if  (!file .exists()  && !file .isDirectory())      
		    {       
		        file.mkdirs();   
		    }
		}
		
		// A file already saved under that name is reused without downloading, so two URLs ending
		// in the same name share one file.
		if(FileUtility.fileIsExists(Contant.Download + "dowimg/"+imgUrl)){
			return Contant.Download + "dowimg/"+imgUrl;
		}else{
			Bitmap bitmap=ImageUtility.getBitmapFromUrl(downloadUrl, Contant.Download + "dowimg/"+imgUrl);
			if(bitmap!=null){
				return Contant.Download + "dowimg/"+imgUrl;
			}
		}
		
		
		
		return null;

	}
	
	/**
	 * Same row mapping as the paged loader at page 1, but with no change notification; run
	 * notifies only the column URI.
	 */
	public static List<Map<String, Object>> loadData(Context context,int id){  
		List<Map<String, Object>> data = HttpHelper.getResList(String.valueOf(id),1);
		if (data != null) {
			context.getContentResolver().delete(WeatherContentProvider.PANDECT_CONTENT_URI, "Columnid=?",new String[] { String.valueOf(id) });
			
			ContentValues[] values = new ContentValues[data.size()];
			
			for(int i=0;i<values.length;i++){
				values[i]=new ContentValues();
				Map<String,Object> map1=data.get(i);
				String imgurl="";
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
				values[i].put("num", map1.get("Num").toString());
				if(map1.get("Playimage")!=null&&!map1.get("Playimage").toString().equals("")){
					values[i].put("playimage", map1.get("Playimage").toString());
				}
			}
			context.getContentResolver().bulkInsert(WeatherContentProvider.PANDECT_CONTENT_URI, values);
		}
		return data;	
	}
}
