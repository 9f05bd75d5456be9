/*
 * Shows the app's unfinished downloads in a grid and lets the user delete or resume each one.
 * onCreate builds the views, then loadDownloadData queries rows whose process is not "100%", split
 * by Columnid according to the "dowtype" extra. It also registers a progress receiver and a
 * content observer. The receiver turns each service broadcast into a percentage and writes it to
 * the local row with the same jobid, and the observer requeries and swaps the adapter's cursor on
 * changes to the download URI. Delete and resume talk to NewRadioDownloadService through
 * broadcasts whose action comes from manifest metadata, keyed by a jobid that links a local row to
 * a NewRadioProvider row.
 */
package com.calvivio.newradio.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.tools.CommonUtility;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.android.AsyncLoader;
import com.calbedor.tools.android.ManifestMetaData;
import com.calbedor.tools.android.imageloader.ImageLoader;
import com.calvivio.newradio.BaseActivity;
import com.calvivio.newradio.Contant;
import com.calvivio.newradio.MyDownloads;
import com.calvivio.newradio.R;
import com.calvivio.newradio.dao.HistoryDbDataBase;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.service.NewRadioDownloadService;
import com.calvivio.newradio.thread.GetResList;
import com.calvivio.newradio.utils.SkinHelper;
import com.calbedor.newradioservice.NewRadioProvider;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MyNewRadio_DowningActivity extends BaseActivity {
	GetResList  runnable;
	LinearLayout lay;
	ImageView back;

	TextView title;
	HistoryDbDataBase db;
	LinearLayout settop_bg,set_bg;
	
	String title_c,id,title_e,main_title_c,main_title_e;
	ImageView type;

	List<Map<String, String>> title_list;

	Cursor mCursor=null;
	/**
	 * The cursor the grid is showing; the observer replaces it on each change, and onDestroy
	 * closes whichever one is current.
	 */
	Cursor mDownloadCursor=null;
	downloadAdapter downloadAdapter;
	downloadProcessBroadcastReceiver mDownladProcessReceiver;
	downloadContentOb mdownloadContentOb;
	GridView mydownloadgriview;
	TextView txtname;
	MyDownloads.ShlefAdapter adapter;
	/**
	 * Copy of the "dowtype" extra: 0 selects rows with Columnid "6", and any other value selects
	 * the rest.
	 */
	int types = 0;
	/**
	 * Filled in onCreate before loadData so that getView can pass the screen width to the image
	 * loader.
	 */
	protected DisplayMetrics dm;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.my_list);
        set_bg = (LinearLayout) findViewById(R.id.list_bg);
		set_bg.setBackgroundResource(SkinHelper.set_bg);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        // init must run first because loadDownloadData sets the adapter and listeners on the grid
        // found here.
        init();
        loadData();
    }
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The observer and receiver are both registered in loadDownloadData, so these calls depend
		// on loadData having run in onCreate.
		getContentResolver().unregisterContentObserver(mdownloadContentOb);
		unregisterReceiver(mDownladProcessReceiver);
		if(mCursor!=null)
			mCursor.close();
		if(mDownloadCursor!=null)
		mDownloadCursor.close();
	}
	    
	    private void init(){
	    	
	    	txtname = (TextView) findViewById(R.id.txtname);
	    	txtname.setText("正在下载");
		    back=(ImageView) findViewById(R.id.back);
		    back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Back opens MyNewRadioActivity and finishes this screen, so this screen does
					// not stay on the stack.
					Intent mintent=new Intent(MyNewRadio_DowningActivity.this,MyNewRadioActivity.class);
					startActivity(mintent);
					MyNewRadio_DowningActivity.this.finish();
				}
			});
		 
		   type=(ImageView) findViewById(R.id.imgtype);
		   type.setVisibility(View.INVISIBLE);
		   mydownloadgriview = (GridView) findViewById(R.id.list);
	     
	    }
	    
	    private void loadDownloadData(){
	    	mDownloadCursor=null;
	    	types = getIntent().getIntExtra("dowtype", 0);
	    	// Both branches keep only rows whose process text is not "100%" and put the newest _id
	    	// first; for example, a row with Columnid "3" appears only when dowtype is non-zero.
	    	if(types == 0){
	    		 mDownloadCursor =getContentResolver().query(WeatherContentProvider.DOWNLOAD_CONTENT_URI, null, "Columnid =?  and  process!= ? ", new String[]{"6","100%"}, "_id desc");
	    	}else{
	    		mDownloadCursor =getContentResolver().query(WeatherContentProvider.DOWNLOAD_CONTENT_URI, null, "Columnid !=?  and  process!= ? ", new String[]{"6","100%"}, "_id desc");
	    	}
	   
	      // The adapter holds the same cursor object as mDownloadCursor.
	      downloadAdapter  = new downloadAdapter(mDownloadCursor);
	     mydownloadgriview.setAdapter(downloadAdapter);
	     mDownladProcessReceiver = new downloadProcessBroadcastReceiver();
	  		// The action string is read from NewRadioDownloadService's manifest metadata, so the
	  		// receiver gets the broadcasts sent under that key.
	  		IntentFilter filter = new IntentFilter(ManifestMetaData.readServiceMetaData(mContext,
					"downloadservice_sendmsg", NewRadioDownloadService.class));
			registerReceiver(mDownladProcessReceiver, filter);
			mdownloadContentOb = new downloadContentOb(new Handler());
			// notifyForDescendants is true, so changes to child URIs of the download table also
			// trigger a requery.
			getContentResolver().registerContentObserver(WeatherContentProvider.DOWNLOAD_CONTENT_URI, true, mdownloadContentOb);
				// listener
				mydownloadgriview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {

						// A plain tap only shows a reminder; delete and resume are offered on a
						// long press.
						showToast("正在下载，请稍后...");

					}
				});
				mydownloadgriview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int pos, long id) {

						final String[] arrayFruit = new String[] { "删除", "继续"};

						Dialog alertDialog = new AlertDialog.Builder(
								MyNewRadio_DowningActivity.this).setTitle("您要进行什么操作？")
								.setIcon(R.drawable.ic_launcher)
								.setItems(arrayFruit,

								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										
										
										// The chosen label is compared with the first entry to
										// route to del or dow, so the array text and this check
										// must change together.
										if (arrayFruit[which].equals("删除")) {

											del(pos);

										} else {
											dow(pos);
										}

									}

								})

								.setNegativeButton("取消",

								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create();

								alertDialog.show();
						
						// Returning true consumes the long press, so the tap listener does not
						// also fire.
						return true;
					}
				});
	    }
	    
		protected void loadData() {
			
			loadDownloadData();
		
		}
		   public void del(int pos){
				
			    // getItem moves the shared cursor, so name and jobid are read now, before getView
			    // can reposition it while the dialog is open.
			    Cursor c = downloadAdapter.getItem(pos);
				
				if (c!=null) {
				
					// Both tag suffixes are removed to get the on-disk base name, e.g. "Song<音乐>"
					// becomes "Song", which matches the .tmp file and the filename column of
					// NewRadioProvider.
					final String name = c.getString(c.getColumnIndex("Rename")).replace("<音乐>", "").replace("<新闻>", "");
					
					
					final int jobid = c.getInt(c.getColumnIndex("jobid"));


					new AlertDialog.Builder(MyNewRadio_DowningActivity.this)

					.setTitle("是否删除下载的内容！")

					.setMessage(name+"\n  将被删除！")

					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override

					public void onClick(DialogInterface arg0, int arg1) {	
						
							// The service is sent actionid 2 with this jobid before the temp file
							// and records are removed.
							Intent intent = new Intent(ManifestMetaData.readServiceMetaData(mContext,
									"downloadservice_receivemsg", NewRadioDownloadService.class));
							intent.putExtra("actionid", 2);
							intent.putExtra("jobid", jobid);
							sendBroadcast(intent);
					
						   FileUtility.deleteFile(Contant.Download + name + ".tmp");
						   // i sums the rows removed from both providers, so success is reported
						   // if either table had a match; 1 local row and 0 service rows gives i =
						   // 1.
						   int i = getContentResolver().delete(WeatherContentProvider.DOWNLOAD_CONTENT_URI, "jobid=?",
									new String[] { String.valueOf(jobid) });
							i += getContentResolver().delete(NewRadioProvider.DOWNLOAD_CONTENT_URI, "filename=?",
									new String[] { String.valueOf(name) });
							if (i > 0) {
								showToast("删除下载记录成功！");
								downloadAdapter.notifyDataSetChanged();
							} else {
								showToast("删除下载记录失败！");
							}
						
					  }

					})

					.setNegativeButton("取消", null).show();


					
					// This runs as soon as the dialog is shown, before the user answers; the
					// refresh after a confirmed delete comes from the click handler.
					downloadAdapter.notifyDataSetChanged();
				
				}
				
			}
		  
			public void dow(int pos) {
				// hasNetwork comes from BaseActivity; when it is false, only the toast below is
				// shown.
				if (hasNetwork) {
	
					Cursor mDownloadCursor = downloadAdapter.getItem(pos);
					String name = String.valueOf(mDownloadCursor.getString(mDownloadCursor
							.getColumnIndex("Rename")));
					File file = new File(Contant.Download + name.replace("<音乐>", "").replace("<新闻>", "") + ".mp3");
					// A finished .mp3 under the stripped name means the download is complete, so
					// the row is only marked "100%", which drops it from this screen's query on
					// the next requery.
					if (file.exists()) {
						ContentValues values = new ContentValues();
						values.put("process", "100%");
						// The match uses the full Rename value, tag included, as read from the
						// row.
						mContext.getContentResolver().update(
								WeatherContentProvider.DOWNLOAD_CONTENT_URI,
								values, "Rename=?", new String[] { name });
	
					} else {
						String names = name;
						// Only a trailing tag is stripped; names becomes the filename key for
						// NewRadioProvider and the file paths below.
						if(name.endsWith("<新闻>")){
							names  = name.replace("<新闻>", "");
						}else if(name.endsWith("<音乐>")){
							names  = name.replace("<音乐>", "");
						}
						
						String path = Contant.Download;
	
						File f = new File(path);
	
						if (!f.exists()) {
							File dir = new File(path);
							// mkdir creates only the last directory level, so the parent of
							// Contant.Download must already exist.
							dir.mkdir();
						}
						String downloadUrl = String.valueOf(mDownloadCursor
								.getString(mDownloadCursor
										.getColumnIndex("Musavepath")));
						String id = String.valueOf(mDownloadCursor
								.getString(mDownloadCursor.getColumnIndex("_id")));
	
						File files = new File(path + names + ".mp3");
						if (!files.exists()) {
	
							// An earlier service row for this filename supplies filesize and
							// downloadsize, so the resumed job keeps its progress; without one,
							// both stay "0".
							Cursor mcCursor = mContext.getContentResolver().query(
									com.calbedor.newradioservice.NewRadioProvider.DOWNLOAD_CONTENT_URI,
									null, "filename=?", new String[] { names }, null);
							String filesize = "0";
							String downloadsize = "0";
							ContentValues values = new ContentValues();
							if (mcCursor != null && mcCursor.moveToFirst()
									&& mcCursor.moveToPosition(0)) {
								filesize = String.valueOf(mcCursor.getString(mcCursor
										.getColumnIndex("filesize")));
								downloadsize = String.valueOf(mcCursor
										.getString(mcCursor
												.getColumnIndex("downloadsize")));
	
							}
							if (mcCursor != null) {
								mcCursor.close();
							}
							values.put("filename", names);
							values.put("extfilename", ".mp3");
							values.put("contenttype", "");
							values.put("filesize", filesize);
							values.put("downloadsize", downloadsize);
							values.put("downloadurl", downloadUrl);
							values.put("savefullpath",
									path + names + ".mp3");
							values.put("tempsavefullpath", path + names  + ".tmp");
							values.put("complete", 0);
							values.put("recordtime", System.currentTimeMillis());
	
							// Old rows with this filename are removed before the insert, so the
							// filename lookup below finds only the new row.
							getContentResolver().delete(
									com.calbedor.newradioservice.NewRadioProvider.DOWNLOAD_CONTENT_URI,
									"filename=?", new String[] { names });
	
							Uri insertUri = getContentResolver()
									.insert(com.calbedor.newradioservice.NewRadioProvider.DOWNLOAD_CONTENT_URI,
											values);
							// The second path segment of the returned URI is taken as the row id;
							// the query below replaces it with the _id found by filename when a
							// row comes back.
							String  rowid = insertUri.getPathSegments().get(1);
	
							mcCursor = mContext.getContentResolver().query(
									com.calbedor.newradioservice.NewRadioProvider.DOWNLOAD_CONTENT_URI,
									null, "filename=?", new String[] { names }, null);
	
							if (mcCursor != null && mcCursor.moveToFirst()
									&& mcCursor.moveToPosition(0)) {
								rowid = String.valueOf(mcCursor.getString(mcCursor
										.getColumnIndex("_id")));
							}
							if (mcCursor != null) {
								mcCursor.close();
							}
	
							// The service gets actionid 2 for the job, as in del, then actionid 1
							// with the same jobid.
							Intent intentdel = new Intent(
									ManifestMetaData.readServiceMetaData(mContext,
											"downloadservice_receivemsg",
											NewRadioDownloadService.class));
							intentdel.putExtra("actionid", 2);
							intentdel.putExtra("jobid", CommonUtility.StrToInt(rowid));
							mContext.sendBroadcast(intentdel);
	
							Intent intentadd = new Intent(
									ManifestMetaData.readServiceMetaData(mContext,
											"downloadservice_receivemsg",
											NewRadioDownloadService.class));
							intentadd
									.putExtra("actionid", 1);
							intentadd
									.putExtra("jobid", CommonUtility.StrToInt(rowid));
							mContext.sendBroadcast(intentadd);
	
							// Storing the new jobid on the local row, matched by its own _id, lets
							// the progress receiver, which updates by jobid, reach this row.
							ContentValues value = new ContentValues();
							value.put("jobid", CommonUtility.StrToInt(rowid));
							getContentResolver().update(
									WeatherContentProvider.DOWNLOAD_CONTENT_URI,
									value, "_id=?", new String[] { id });
	
						}
					}
				} else {
					showToast("网络异常，请检查！");
				}
	
			}
			/**
			 * Positions map straight to cursor rows, and getItem returns the cursor itself moved
			 * to that row, or null when the move fails.
			 */
			public class downloadAdapter extends BaseAdapter{
				Cursor cursor;
			    public downloadAdapter(Cursor cur)
			    {
			    	cursor = cur;
			    }
			    
			    public void swapCursor(Cursor cur)
			    {
			    	// A null cursor is ignored and the old one is kept; otherwise the old cursor
			    	// is closed before the new one is adopted.
			    	if (cur!=null) 
			    	{
			    		if (cursor!=null) {
							cursor.close();
						}
						cursor = cur;
					}
			    }

			    @Override
			    public int getCount() {
			    	return cursor==null?0:cursor.getCount();
			    }

			    @Override
			    public Cursor getItem(int pos) {
			    	//从数据库中取的游标，根据position定位到Item
			    	return cursor.moveToPosition(pos)?cursor:null;
			    }

			    @Override
			    public long getItemId(int position) {
			    	return position;
			    }

			    @Override
			    public View getView(int position, View contentView, ViewGroup parent) {
			    	
			    	cursor.moveToPosition(position);
		    		// Each call inflates a fresh list_item view and fills it from the row at
		    		// position.
		    		View view = LayoutInflater.from(MyNewRadio_DowningActivity.this).inflate(R.layout.list_item, null);
					final ImageView im = (ImageView) view.findViewById(R.id.liImg);
					TextView tvProcess = (TextView) view.findViewById(R.id.text_process);
					TextView views = (TextView) view.findViewById(R.id.text_tag);
					String names = cursor.getString(cursor.getColumnIndex("Rename"));
                    views.setText(names);
			    
					String image =cursor.getString(cursor.getColumnIndex("Imgurl"));
					int height = (int) getResources().getDimension(R.dimen.imageheight);
					int width = dm.widthPixels;
					if(image!=null&&!image.isEmpty()){
						// The URL is stored as the view's tag, so the async callback finds the
						// view with findViewWithTag before setting the image.
						im.setTag(image);
						 Drawable drawables = ImageLoader.getInstance().loadData(image, new AsyncLoader.LoadDataCallback<Drawable>() {

						 	   public void dataLoaded(String  tag, Drawable d)
						 	   {
						 	     ImageView  imageViewByTag = (ImageView)im.findViewWithTag(tag);
						 	     if (imageViewByTag != null && d!=null)
						 	     {  

						 	    	imageViewByTag.setImageDrawable(d);
						 	    	((BitmapDrawable) imageViewByTag.getDrawable()).setAntiAlias(true);
						 	     }
						 	   }

						 	 }, width, height);
						// A null immediate result shows the pv placeholder until the callback
						// supplies the image.
						if(drawables==null){
							
							im.setImageResource(R.drawable.pv);
							
						}else{
							
							im.setImageDrawable(drawables);
							
						}
					}
									
					// A complete value of 2 hides the progress text; any other value shows the
					// stored process string, such as "25%".
					if(cursor.getInt(cursor.getColumnIndex("complete"))==2){
					    tvProcess.setVisibility(View.GONE);
													
					 }else{
						
					    tvProcess.setVisibility(View.VISIBLE);
					    tvProcess.setText(cursor.getString(cursor.getColumnIndex("process")));
					 }		

					return view;
				    
			    	
			    }
			}

			/**
			 * Requeries with the same filter as loadDownloadData on every change notification; the
			 * Handler created on the main thread delivers onChange there, so the adapter can be
			 * updated directly.
			 */
			private class downloadContentOb extends ContentObserver{

				public downloadContentOb(Handler handler) {
					super(handler);
				}
				public void onChange(boolean selfChange)
				 {
				   super.onChange(selfChange);
				   
				   Cursor cursor;
				   
				   int dowtype = getIntent().getIntExtra("dowtype", 0);
					if(dowtype==0){
						cursor =getContentResolver().query(WeatherContentProvider.DOWNLOAD_CONTENT_URI, null, "Columnid =?  and  process!= ?   ", new String[]{"6","100%"}, "_id desc");
					}else{
						 cursor =getContentResolver().query(WeatherContentProvider.DOWNLOAD_CONTENT_URI, null, "Columnid !=?  and  process!= ?  ", new String[]{"6","100%"}, "_id desc");
						
					}
					// The new cursor becomes both mDownloadCursor and the adapter's cursor, and
					// swapCursor closes the previous one.
					mDownloadCursor = cursor;
					downloadAdapter.swapCursor(mDownloadCursor);
					downloadAdapter.notifyDataSetChanged();
				   
				 }
			}
			private class downloadProcessBroadcastReceiver extends BroadcastReceiver {
				public void onReceive(Context context, Intent intent) {
					// A missing jobid reads as 0 and is ignored.
					int jobid = intent.getIntExtra("jobid", 0);
					if (jobid != 0) {
						// The job's row in NewRadioProvider is read by appending the jobid to that
						// provider's URI.
						Uri dataUri = Uri.withAppendedPath(com.calbedor.newradioservice.NewRadioProvider.DOWNLOAD_CONTENT_URI,
								String.valueOf(jobid));
						Cursor cursor = getContentResolver().query(dataUri, null, null,
								null, null);
						ContentValues values = null;
						if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
							values = new ContentValues();
							values.put("complete", cursor.getInt(cursor
									.getColumnIndex("complete")));
							long filesize = cursor.getLong(cursor.getColumnIndex("filesize"));
							// file size may still be unknown (0) at the start of a download
							int process = filesize > 0 ? (int) ((cursor.getLong(cursor
									.getColumnIndex("downloadsize")) * 100) / filesize) : 0;
							// Percent is downloadsize * 100 / filesize in long arithmetic before
							// the int cast; 2,500,000 of 10,000,000 bytes gives 250,000,000 /
							// 10,000,000 = 25, stored as "25%".
							values.put("process", process + "%");

							// Progress goes to the local row whose jobid matches, which is the
							// value dow stored.
							getContentResolver().update(
									WeatherContentProvider.DOWNLOAD_CONTENT_URI, values,
									"jobid=?", new String[] { String.valueOf(jobid) });
							getContentResolver().notifyChange(
									WeatherContentProvider.DOWNLOAD_CONTENT_URI,
									mdownloadContentOb);
						}
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}

	}
