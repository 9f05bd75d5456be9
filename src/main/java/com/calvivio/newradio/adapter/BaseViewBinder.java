/*
 * A no-op cursor view binder: setViewValue returns false so the adapter binds each column itself,
 * and dispos does nothing.
 */
package com.calvivio.newradio.adapter;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;

public class BaseViewBinder implements  SimpleCursorAdapter.ViewBinder{

	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		
		return false;
	}
	
	public void dispos(){}
}
