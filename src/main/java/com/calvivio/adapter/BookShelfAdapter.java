/*
 * Fills each cell of a multi-column list from maps holding Cname, Ename and Columnid. For every
 * cell, addListener colors the title texts with the current skin color. For index 0 and 2 it also
 * sets the skin background and a click that opens ListShowActivity. The click passes that cell's
 * id and titles together with the whole list.
 */
package com.calvivio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.commonframework.view.adapter.ECFSimpleMultiColumnAdapter;
import com.calvivio.newradio.ListShowActivity;
import com.calvivio.newradio.R;
import com.calvivio.newradio.utils.SkinHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BookShelfAdapter extends 
ECFSimpleMultiColumnAdapter{
	protected Context mContext;
	protected List<Map<String, Object>> list;
	public BookShelfAdapter(Context context,
			List<Map<String, Object>> list, int res, String[] from, int[] to,
			String scaleTypeName, int column, int mergeCount) {
		super(context, list, res, from, to, scaleTypeName, column, mergeCount);
		this.mContext = context;
		this.list = list;
	}
	 @Override
		public void addListener(View v, Object item, int index) {
		 super.addListener(v, item, index);
		 System.out.println("group---->"+index);
		 System.out.println("data---->"+item);
		 System.out.println("list---->"+list);
		 // Each item must be a Map holding all three keys with non-null values, since toString is
		 // called on each. They are final so the click handlers below can read them.
		 final String title_c = ((Map)item).get("Cname").toString();
		 final String title_e = ((Map)item).get("Ename").toString();
		 final String id = ((Map)item).get("Columnid").toString();
		 //设置新闻的字体颜色
			TextView title_left_e = (TextView)v.findViewById(R.id.title_lefteng);
			TextView title_left_c = (TextView)v.findViewById(R.id.title_leftchi);
			// The left titles are colored for every index, the right titles only in case 2.
			title_left_e.setTextColor(mContext.getResources().getColor(SkinHelper.title_textcolor));
			title_left_c.setTextColor(mContext.getResources().getColor(SkinHelper.title_textcolor));
			System.out.println("id---->"+id);
			// Index 0 wires the left-hand layout and index 2 the right-hand one; any other index
			// gets colors only, with no background and no click.
			switch(index){
			case 0:
				// The layout is reached as the parent of the title text, so the cast holds only
				// while the layout nests that text directly in a RelativeLayout.
				RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.title_lefteng).getParent();
				layout.setBackgroundResource(SkinHelper.item_bg);
				layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,ListShowActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", id);
						bundle.putString("title_c", title_c);
						// The English title is upper-cased, and the two main titles are the same
						// fixed pair for every click.
						bundle.putString("title_e", title_e.toUpperCase());
						bundle.putString("main_title_c", "新闻");
						bundle.putString("main_title_e", "NEWS");
						// The whole list is passed, not just this item; the cast needs the list's
						// runtime class to be Serializable, as ArrayList is.
						bundle.putSerializable("title_list", (Serializable)list);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
				break;
            case 2:
            	//设置新闻的字体颜色
    			TextView title_right_e = (TextView)v.findViewById(R.id.title_righteng);
    			TextView title_right_c = (TextView)v.findViewById(R.id.title_rightchi);
    			title_right_e.setTextColor(mContext.getResources().getColor(SkinHelper.title_textcolor));
    			title_right_c.setTextColor(mContext.getResources().getColor(SkinHelper.title_textcolor));
				// Same wiring as case 0, applied to the parent of the right-hand English title.
				RelativeLayout layout3 = (RelativeLayout) v.findViewById(R.id.title_righteng).getParent();
				layout3.setBackgroundResource(SkinHelper.item_bg);
				layout3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,ListShowActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", id);
						bundle.putString("title_c", title_c);
						bundle.putString("title_e", title_e.toUpperCase());
						bundle.putString("main_title_c", "新闻");
						bundle.putString("main_title_e", "NEWS");
						bundle.putSerializable("title_list", (Serializable)list);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
				break;
			}
			
		}
          
}
