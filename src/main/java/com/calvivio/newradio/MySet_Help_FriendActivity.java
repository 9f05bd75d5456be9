/*
 * Shows a two-item list under a header. The list is filled through SimpleListAdapter from strings
 * built in code; no click handling is attached here.
 */
package com.calvivio.newradio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.calvivio.adapter.SimpleListAdapter;

import java.util.ArrayList;
import java.util.List;

//推荐好友
public class MySet_Help_FriendActivity extends BaseActivity{
	/**
	 * Typed as AbsListView so the list id may be any AbsListView subclass; setAdapter requires
	 * SimpleListAdapter to be a ListAdapter.
	 */
	AbsListView listview;
	String title_c;
	String title_e;
	
	SimpleListAdapter adapter;
	
	/****************************重载*****************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_show);
	}
	/****************************初始化*****************************/
	
	private void init() {
		// The header shows title_e, at 20sp.
		initHead(1);
		e_title.setVisibility(View.GONE);
		c_title.setText(title_e);
		c_title.setTextSize(20);
		
		// A new adapter is built each time init runs, which happens once per new Intent.
		adapter = new SimpleListAdapter(this, getData());
		listview.setAdapter(adapter);

	}
	
	/**
	 * Returns a fresh list on every call; the order of the add calls is the display order.
	 */
	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		data.add("推荐通讯录好友");
		data.add("推荐微信好友");
		return data;
	}
	/****************************事件*****************************/

	@Override
	protected void onResume() {
		super.onResume();
		if (isNewIntent) {
			getsaved();
			findViews();
			setListeners();
			init();
			isNewIntent = false;
		}
	}

	// 设置事件监听器
	private void setListeners() {

	}
	
	// 初始化控件
	private void findViews() {
		
		listview = (AbsListView) findViewById(R.id.list);
	}

	// 获取参数
	private void getsaved() {
		Intent intent = getIntent();
		this.title_c = intent.getStringExtra("title_c");
		this.title_e = intent.getStringExtra("title_e");
	}
}
