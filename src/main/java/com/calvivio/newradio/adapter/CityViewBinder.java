/*
 * Puts a city cursor column into the row's txt_tj text view and gives it the SkinHelper item
 * background, taking over the column only when that view exists.
 */
package com.calvivio.newradio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.calvivio.newradio.R;
import com.calvivio.newradio.utils.SkinHelper;

public class CityViewBinder extends BaseViewBinder{
	Context mContext;
	public CityViewBinder(Context ct)
	{
		mContext=ct;
	}
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean isFind = false;
		View v=view.findViewById(R.id.txt_tj);
		if(v!=null)
		{
			((TextView)v).setText(cursor.getString(columnIndex));
			((TextView) v).setBackgroundResource(SkinHelper.item_bg);
			isFind=true;
		}
		// Returning false for rows without txt_tj lets the adapter fall back to its default
		// binding.
		return isFind;
	}

}
