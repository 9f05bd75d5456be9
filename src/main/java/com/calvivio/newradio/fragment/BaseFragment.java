/*
 * Base for the app's fragments. onCreateView builds the view through the subclass's
 * onCreateViewSafe and then passes it to the initCtrolAndSkin hook. The other methods are helpers
 * for toasts, starting an activity with extras, a list footer that shows either a loading state or
 * a "load more" prompt, and a network check.
 */
package com.calvivio.newradio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.commonframework.util.ActivityManager;
import com.calbedor.tools.HttpUtility;
import com.calvivio.newradio.R;

public abstract class BaseFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		View v = onCreateViewSafe(inflater,container,savedInstanceState);
		initCtrolAndSkin(v);
		return v;
	}
	
	protected void initCtrolAndSkin(View v){}
	public abstract View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	
	protected void showToast(String msg)
	{
		// getActivity() is dereferenced, so call only while attached; no toast is shown once the
		// activity is finishing.
		if(!getActivity().isFinishing())
		   Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
	}
	
	protected void showToast(int msg)
	{
		if(!getActivity().isFinishing())
		   Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
	}
	
	protected void startActivityFromFragment(Bundle bundle,Class tarActivity)
	{
		Intent intent = new Intent(getActivity(), tarActivity);
		intent.putExtras(bundle);
		// Request code -1 means no result is delivered back to this fragment.
		getActivity().startActivityFromFragment(this, intent, -1);
	}
	
	public void changeFootViewState(View footView,boolean isloading){
		TextView textView = (TextView) footView.findViewById(R.id.tv_footview_tip);
		ProgressBar progressBar = (ProgressBar) footView.findViewById(R.id.probar_footview);
		if(isloading){
			textView.setText("加载中...");
			progressBar.setVisibility(View.VISIBLE);
		}else{
			textView.setText("点击加载更多");
			progressBar.setVisibility(View.GONE);
		}
	}
	
	public View getFootView(){
		return LayoutInflater.from(getActivity()).inflate(R.layout.listview_footview, null);
	}
	
	protected boolean checkNetwork(){
		// Uses the application context from ActivityManager, so the check does not need this
		// fragment to be attached.
		return HttpUtility.isNetwork(ActivityManager.getInstance().getApplicationContext());
	}
}
