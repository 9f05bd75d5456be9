/*
 * Backs a list of thumbnails from a list of maps. getView inflates or reuses a listimg row, caches
 * its image and caption views in a GridHolder, sets the caption from Rename and loads Imgurl
 * through ImageLoader at the listvideo_image dimensions. Positions map one-to-one onto list
 * indices, and setListData replaces the list that every other method reads.
 */
package com.calvivio.newradio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.tools.android.AsyncLoader;
import com.calbedor.tools.android.imageloader.ImageLoader;
import com.calvivio.newradio.R;

import java.util.ArrayList;
import java.util.Map;

public class ImageAdapter  extends BaseAdapter {
	protected ArrayList<Map<String,Object>> listData;
	protected Context con;
	protected DisplayMetrics dm;
	String imgHead=null;
	 public ImageAdapter(ArrayList<Map<String,Object>> listData,Context con)
	 {
		 this.listData=listData;
		 this.con=con;
		 
			dm= new DisplayMetrics();
			((Activity) con).getWindowManager().getDefaultDisplay().getMetrics(dm);
			SharedPreferences settings = con.getSharedPreferences("data",0);
			imgHead ="http://"+ settings.getString("sitedomain","");

	 }
	 
	public void setListData(ArrayList<Map<String, Object>> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		
		
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder;
		View rootView ;
		if(convertView==null)
		{			
			convertView = ((Activity)con).getLayoutInflater().inflate(R.layout.listimg, null);
			holder = new GridHolder();
			holder.childImg = (ImageView) convertView.findViewById(R.id.liImg);
			holder.imgtxt = (TextView) convertView.findViewById(R.id.text_tag);
			convertView.setTag(holder);
		}else
		{
			holder=(GridHolder)convertView.getTag();
		}
	
		
		// Both sizes come from dimension resources in pixels, truncated to whole pixels. They
		// serve as the minimum view size and as the size requested from the loader.
		int width=(int)((Activity)con).getResources().getDimension(
				R.dimen.listvideo_image_width);
		int imgheight=(int)((Activity)con).getResources().getDimension(
				R.dimen.listvideo_image_height);
		holder.childImg.setMinimumWidth(width);
		holder.childImg.setMinimumHeight(imgheight);
		rootView=convertView;	
		// With no data, the row shows the pv placeholder and an empty caption, since there is no
		// map to read.
		if(listData==null||listData.size()==0)
		{
			holder.childImg.setBackgroundResource(R.drawable.pv);
			holder.imgtxt.setText("");
			return convertView;
		}
		 Map<String,Object> data=(Map<String,Object>)this.getItem(position);
		 // Every map must hold both Imgurl and Rename, because toString is called on their values.
		 String imageUrl=data.get("Imgurl").toString();
		 
		 String name=data.get("Rename").toString();
		 holder.imgtxt.setText(name);
    	if(imageUrl!=null&&!imageUrl.equals(""))
    	{
    		// Tagging the image with its URL lets the callback find it through the row only while
    		// it still shows that URL. A recycled row that now carries another URL is skipped.
    		holder.childImg.setTag(imageUrl);
    		if(imageUrl!=null&&!imageUrl.equals(""))
    		{
 	
    			holder.childImg.setTag(imageUrl);
    			Drawable imgDrawable = ImageLoader.getInstance().loadData(imageUrl,
    					new AsyncLoader.LoadDataCallback<Drawable>(){
    						@Override
							public void dataLoaded(String key,
									Drawable imageDrawable) {
    							
								
								ImageView imageViewByTag = (ImageView) rootView.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									if(imageDrawable!=null){
										imageViewByTag.setImageDrawable(imageDrawable);
									}
								}
							}
    					},width,imgheight);
    			// A drawable returned at once is shown now. Otherwise the image waits for the
    			// callback.
    			if(imgDrawable!=null)
    				holder.childImg.setImageDrawable(imgDrawable);

    		}
    	}
		return convertView;
	}

	class GridHolder
    {
    	ImageView childImg;
    	TextView imgtxt;
    	
    }
}
