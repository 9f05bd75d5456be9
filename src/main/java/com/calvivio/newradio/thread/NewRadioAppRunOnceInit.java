/*
 * Picks a storage root, creates the app folders under it, then in a fixed order finds the device
 * location, refreshes weather data, fetches the splash image and prunes the download table against
 * files on disk. It ends by posting MSG_DATA_LOAD_SUCCESS, or MSG_NoSDCard, to the handler given
 * to the constructor. The static mContext set by the constructor is shared by run() and by the
 * static helpers dow, getdow and initPath's callers, so an instance must be built before those are
 * called. The folder paths that initPath stores in Contant are read by the image and download
 * helpers, so initPath must run before them. column and loadData pull column and resource lists
 * through HttpHelper and replace the matching provider rows, and location results land in shared
 * preferences.
 */
package com.calvivio.newradio.thread;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.calbedor.commonframework.exception.NoSDCardException;
import com.calbedor.commonframework.util.ApplicationOnceRunInit;
import com.calbedor.component.download.DownloadSettings;
import com.calbedor.newradioservice.NewRadioProvider;
import com.calbedor.tools.CommonUtility;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.android.BaseRunnable;
import com.calbedor.tools.android.ManifestMetaData;
import com.calbedor.tools.android.MyLog;
import com.calbedor.tools.android.SharePreferenceHelper;
import com.calvivio.newradio.Contant;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.service.ClearCacheService;
import com.calvivio.newradio.service.NewRadioDownloadService;
import com.calvivio.newradio.utils.GeoUtil;
import com.calvivio.newradio.utils.HttpHelper;
import com.calvivio.newradio.utils.SkinHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRadioAppRunOnceInit extends BaseRunnable {

	/**
	 * Static, so each new instance replaces the context for every static helper as well; dow and
	 * getdow read it with no null check. getLocation casts it to Activity when no cached fix
	 * exists, so that path needs an Activity context, or the ClassCastException ends in its catch.
	 */
	private static Context mContext = null;

	public NewRadioAppRunOnceInit(Context context, Handler mHandler) {
		// The handler goes to BaseRunnable; sendMessage and mHandler used below come from there.
		super(mHandler);
		mContext = context;
	}

	@Override
	public void run() {
		try {
			// A failure here is only printed; the storage checks below decide which message is
			// posted.
			ApplicationOnceRunInit.createPath();
		} catch (NoSDCardException e1) {
			e1.printStackTrace();
		}
		SharedPreferences settings = mContext
				.getSharedPreferences("First", 0);
		// Stays false until the download folder has been wiped once, then is stored true, so a
		// fresh install or cleared data counts as a first run.
		boolean isFirst = settings.getBoolean("isFirst", false);
		String rootPath = null;
		// Every branch that finds a root sets this false, so true here means no root was found.
		// Example: storage not mounted and neither /udisk/ nor the external directory exists,
		// giving MSG_NoSDCard.
		boolean hasSDCard = true;
		String sdCardStatus = Environment.getExternalStorageState();
		if (!sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {// 如果mounted不匹配
			// 判断是否有第二SDCard
			if (FileUtility.fileIsExists("/udisk/")) {
				// When storage is not mounted, /udisk/ is taken over the external directory if
				// both exist.
				rootPath = "/udisk/";
				hasSDCard = false;
			} else if (FileUtility.fileIsExists(Environment
					.getExternalStorageDirectory().getAbsolutePath())) {
				rootPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				hasSDCard = false;
			}
		} else {// 如果mounted能匹配
			rootPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			hasSDCard = false;
		}

		if (hasSDCard) {
			sendMessage(Contant.MSG_NoSDCard, null);
		} else {
			// The chosen root must still exist at this point, else the no-card message goes out
			// instead of loading.
			if (FileUtility.fileIsExists(rootPath)) {
				// On the first run the whole download folder is removed recursively before
				// initPath recreates it, and the flag is committed so later runs keep their
				// downloads.
				if (!isFirst) {
					FileUtility.delDir(rootPath+
							"/com.calvivio.newradio/download/", true);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("isFirst", true);
					editor.commit();
				}
				
				// Must precede the steps below: loadScreenPic and getdow build file paths from
				// Contant.Download, which is set here.
				initPath(mContext, rootPath);

				// 定位

				getLocation();

				// 加载城市数据
				loadCityData();

				// 获取默认天气
				getDefaultWeather();

				// 加载开机画面
				loadScreenPic();

				// Removes download-table rows whose .mp3 and .tmp are both absent from the folder
				// initPath just made.
				getdow();

				// 下载线程数
				DownloadSettings.ThreadCount = 1;


				// Posted once every step has returned; a failed location fix or an empty weather
				// reply does not stop it.
				sendMessage(Contant.MSG_DATA_LOAD_SUCCESS, null); // 数据加载成功
			} else {
				sendMessage(Contant.MSG_NoSDCard, null);
			}

		}

	}

	/**
	 * Sets the storage paths under rootPath and the skin. BaseActivity calls it too, for a screen
	 * opened before this thread ran.
	 */
	public static void initPath(Context context, String rootPath) {
		// Each path ends with "/", so callers append bare names, as in Contant.Download +
		// "dowimg/".
		Contant.Download = rootPath + "/com.calvivio.newradio/download/";
		FileUtility.makeDirs(Contant.Download);
		Contant.CachePath = rootPath + "/com.calvivio.newradio/cache/";
		FileUtility.makeDirs(Contant.CachePath);
		Contant.PathDownload = rootPath + "/com.calvivio.newradio/songs/";
		FileUtility.makeDirs(Contant.PathDownload);

		// init app single skin data
		SkinHelper.initSkin(context);
	}

	/**
	 * With rows in the weather table it refreshes the row the cursor reads first; with none it
	 * seeds a row for Contant.defaultCityCode. Both need HttpHelper to return JSON holding
	 * "weathers", else nothing is written.
	 */
	private void getDefaultWeather() {

		Cursor cursor = mContext.getContentResolver().query(
				WeatherContentProvider.WEATHER_CONTENT_URI, null, null, null,
				null);

		// moveToFirst already lands on position 0; an empty table fails it and takes the seeding
		// branch.
		if (cursor.moveToFirst() && cursor.moveToPosition(0)) {

			JSONObject json = HttpHelper.getWeatherData(cursor.getString(cursor
					.getColumnIndex("IdKey")));
			if (json != null && json.has("weathers")) {
				try {
					ContentValues values = new ContentValues();
					values.put("content", json.get("weathers").toString());
					values.put("cityName",
							cursor.getString(cursor
									.getColumnIndex("cityName")));
					values.put("date", System.currentTimeMillis());

					ContentResolver cr = mContext.getContentResolver();
					// The provider receives both the first column of the row as the appended id
					// and a selection of IdKey equal to the default city code.
					cr.update(Uri.withAppendedPath(
									WeatherContentProvider.WEATHER_CONTENT_URI,
									cursor.getInt(0) + ""), values, "IdKey=?",
									new String[] { Contant.defaultCityCode });
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else {
			JSONObject json = HttpHelper
					.getWeatherData(Contant.defaultCityCode);
			if (json != null && json.has("weathers")) {
				try {
					ContentValues values = new ContentValues();
					// The seeded row holds the default code, a fixed JSON city name, the
					// "weathers" JSON as text and the fetch time in milliseconds.
					values.put("IdKey",
							Contant.defaultCityCode);
					values.put("cityName",
							"{\"city\":\"沈阳\",\"city_en\":\"shenyang\"}");
					values.put("content",
							json.get("weathers").toString());
					values.put("date",
							System.currentTimeMillis());

					mContext.getContentResolver().insert(
							WeatherContentProvider.WEATHER_CONTENT_URI, values);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		// Reached from both branches, since the JSON exceptions are caught inside them.
		cursor.close();

	}

	/**
	 * Starts ClearCacheService once per weather row, in ascending _id order, each time with cmd 2,
	 * the row's IdKey as citycode and its _id as weatherid; three rows give three starts.
	 */
	private void loadCityData() {
		Cursor mCursor = mContext.getContentResolver().query(
				WeatherContentProvider.WEATHER_CONTENT_URI, null, null, null,
				"_id asc"); // 天气还是按照升序排列
		// An empty table starts no service.
		if (mCursor.moveToFirst()) {
			for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor
					.moveToNext()) {

				Intent intent = new Intent(mContext, ClearCacheService.class);
				intent.putExtra("citycode", mCursor.getString(mCursor
						.getColumnIndex("IdKey")));
				intent.putExtra("weatherid", mCursor.getInt(mCursor
						.getColumnIndex("_id")));
				intent.putExtra("cmd", 2);

				mContext.startService(intent);

			}
		}
	}

	/**
	 * Finds a fix, picks the nearest city from the city list and stores the coordinates, city and
	 * distance in shared preferences. A failed fix posts message 4 with text for the user.
	 */
	private void getLocation() {
		try {
			String currentLon = "";
			String currentLat = "";

			// Both values start empty just above, so this test always passes and a new fix is
			// always sought.
			if ((currentLon == null || currentLon.length() == 0)
					|| (currentLat == null || currentLat.length() == 0)
					|| currentLon.equals("0.0")) {

				String contextService = Context.LOCATION_SERVICE;
				final LocationManager loctionManager = (LocationManager) mContext
						.getSystemService(contextService);

				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setCostAllowed(true); // 是否允许付费
				criteria.setPowerRequirement(Criteria.POWER_LOW); // 对电量的要求

				// Only enabled providers count; with none the result is null and the else branch
				// stores "0.0" without posting a failure message.
				final String provider = loctionManager.getBestProvider(
						criteria, true);

				if (provider != null) {
					Location location = loctionManager
							.getLastKnownLocation(provider);
					// With no cached fix, updates are requested so a fix can appear; the request
					// is posted to the UI thread while this thread keeps polling below.
					if (location == null) {
						// 位置更新需在主线程注册
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loctionManager.requestLocationUpdates(provider,
										0, 0, locationListener);
							}
						});
					}

					// Polls up to 3 times, 1 second apart (at most about 3 s). If nothing arrives,
					// the coordinates are left as "0.0" and the location fails.
					int count = 3;
					while (count > 0) {
						location = loctionManager
								.getLastKnownLocation(provider);
						if (location != null) {
							currentLon = String.valueOf(location
									.getLongitude());
							currentLat = String.valueOf(location.getLatitude());
							break;
						} else {
							count--;
							SystemClock.sleep(1000);
							currentLon = String.valueOf(0.0);
							currentLat = String.valueOf(0.0);
						}
					}
					// the fix is had, or none came: the provider stops
					loctionManager.removeUpdates(locationListener);

					Cursor c = mContext.getContentResolver().query(
							WeatherContentProvider.CITYLIST_CONTENT_URI,
							new String[] {
									"citycode",
									"cityname",
									"latitude",
									"longitude" },
							null, null, null);

					// These stay null only if no row is nearer than Double.MAX_VALUE, which any
					// finite distance is.
					String citycode = null, cityname = null;
					double loclat = CommonUtility.StrToFloat(currentLat);
					double loclng = CommonUtility.StrToFloat(currentLon);
					// Starting at MAX_VALUE makes the first row the initial best; the strict <
					// keeps the earlier row on a tie, so distances 12, 5, 5 select the second row.
					double mindistance = Double.MAX_VALUE;

					// without a fix there is no nearest city: the failure is told below
					if (location != null && c != null && c.getCount() > 0) {
						if (c.moveToFirst()) {
							c.moveToFirst();
							// 查找距离最近的城市
							while (!c.isAfterLast()) {

								double lat = c
										.getDouble(c
												.getColumnIndex("latitude"));
								double lng = c
										.getDouble(c
												.getColumnIndex("longitude"));

								double tempdistance = GeoUtil.GetDistance(
										loclat, loclng, lat, lng);
								if (tempdistance < mindistance) {
									mindistance = tempdistance;
									// Logs the previous best before it is overwritten.
									MyLog.d("kk", citycode + ":" + cityname
											+ ":" + mindistance);
									cityname = c
											.getString(c
													.getColumnIndex("cityname"));
									citycode = c
											.getString(c
													.getColumnIndex("citycode"));
								}

								c.moveToNext();

							}

							// 加入存入距离
							double tempdistance = GeoUtil.GetDistance(loclat,
									loclng, Contant.defaultLatitude,
									Contant.defaultLongitude);
							// The distance from the fix to Contant's default coordinates is stored
							// as decimal text under player/distance.
							SharePreferenceHelper
									.setSharepreferenceString(
											mContext,
											"player",
											"distance",
											new StringBuilder()
													.append(tempdistance)
													.toString());

							// 将当前城市名称与编码存入sp中
							SharePreferenceHelper.setSharepreferenceString(
									mContext, "location", "citycode", citycode);
							SharePreferenceHelper.setSharepreferenceString(
									mContext, "location", "cityname", cityname);
						}
					} else {
						// 定位失败;
						Message msg = mHandler
								.obtainMessage(4,
										"定位失败，请手动选择地区!");
						mHandler.sendMessage(msg);
					}
					// Closed on both the success and the failure branch.
					if (c != null) {
						c.close();
					}
				} else {
					// No enabled provider: the coordinates become "0.0" and no failure message is
					// posted here.
					currentLon = String.valueOf(0.0);
					currentLat = String.valueOf(0.0);
				}

				// Written on every path that reaches here, so a failed fix leaves "0.0" in the
				// location preferences.
				MyLog.d("kk", currentLon + ":" + currentLat);
				SharePreferenceHelper.setSharepreferenceString(mContext,
						"location", "longitude", currentLon);
				SharePreferenceHelper.setSharepreferenceString(mContext,
						"location", "latitude", currentLat);
			}
		} catch (Exception e) {
			// Any exception, such as the Activity cast or a missing column, ends the method and is
			// reported with the "dingwei" prefix; preferences not yet written stay as they were.
			MobclickAgent.onError(mContext, "dingwei" + e.getMessage());
		}

	}

	/**
	 * The callbacks only log; getLocation reads the position through getLastKnownLocation and
	 * removes this listener after polling.
	 */
	private LocationListener locationListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			Log.d("Location", "onLocationChanged");
			Log.d("Location",
					"onLocationChanged Latitude" + location.getLatitude());
			Log.d("Location",
					"onLocationChanged location" + location.getLongitude());
		}

		public void onProviderDisabled(String provider) {
			Log.d("Location", "onProviderDisabled");
		}

		public void onProviderEnabled(String provider) {
			Log.d("Location", "onProviderEnabled");
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d("Location", "onStatusChanged");
		}
	};

	/**
	 * Builds one row per top-level column and one per child column, downloading each logo first,
	 * then replaces the whole column table. One parent with two children gives three rows.
	 */
	public void column() {

		List<Map<String, Object>> list_column = HttpHelper.getColumnsList();
		if (list_column != null) {

			List<ContentValues> list = new ArrayList<ContentValues>();
			for (int y = 0; y < list_column.size(); y++) {
				Map<String, Object> listItem = list_column.get(y);

				ContentValues values = new ContentValues();
				values.put("columnid", listItem.get("columnid").toString());
				values.put("cname", listItem.get("cname").toString());
				values.put("ename", listItem.get("description").toString());
				// The logo is fetched synchronously; a failed download stores "".
				values.put("Imgurl",
						loadScreenPic(listItem.get("logo").toString()));
				values.put("type", "");
				values.put("pdownimageurl", "");
				values.put("pupimageurl", "");
				list.add(values);
				// Child maps use capitalized keys, take the parent's cname as type, and each one
				// also refreshes its resources through loadData.
				if (listItem.containsKey("column")) {
					List<Map<String, Object>> list_cloumn_level = (List<Map<String, Object>>) listItem
							.get("column");
					for (int k = 0; k < list_cloumn_level.size(); k++) {
						Map<String, Object> item = list_cloumn_level.get(k);

						ContentValues values1 = new ContentValues();
						values1.put("columnid", item.get("Columnid").toString());
						values1.put("cname", item.get("Cname").toString());
						values1.put("ename", item.get("Description")
								.toString());
						values1.put("type", listItem.get("cname").toString());
						values1.put("Imgurl",
								loadScreenPic(item.get("Logo").toString()));
						values1.put(
								"pdownimageurl",
								item.containsKey("pdownimageurl") ? item.get(
										"pdownimageurl").toString() : "");
						values1.put(
								"pupimageurl",
								item.containsKey("pupimageurl") ? item.get(
										"pupimageurl").toString() : "");

						list.add(values1);
						// parseInt throws on a non-integer Columnid, which ends the method before
						// the delete below, leaving the old column table in place.
						loadData(mContext,
								Integer.parseInt(item.get("Columnid")
										.toString()));

					}
				}
			}
			// The table is cleared only after the full list is built, then refilled in one
			// bulkInsert.
			mContext.getContentResolver().delete(
					WeatherContentProvider.COLUMN_CONTENT_URI, null, null);
			ContentValues[] bulks = new ContentValues[list.size()];
			list.toArray(bulks);

			mContext.getContentResolver().bulkInsert(
					WeatherContentProvider.COLUMN_CONTENT_URI, bulks);

		}
	}

	/*
	 * 下载图片到本地，返回本地文件路径
	 */
	private String loadScreenPic(String downloadUrl) {
		// The local name is the last "/" segment, so "img/logo.png" is saved as "logo.png"; two
		// URLs ending in the same name share one cached file.
		downloadUrl = downloadUrl.trim();
		MyLog.d("downloadUrl", downloadUrl);
		if (downloadUrl != null && downloadUrl.length() > 0) {
			String[] urls = downloadUrl.split("/");
			int urllenth = urls.length;
			String name = urls[urllenth - 1];
			boolean b2;
			b2 = FileUtility.fileIsExists(Contant.Download + "dowimg/");
			if (!b2) {
				File njxFile = new File(Contant.Download + "dowimg/");
				if (!njxFile.exists()) {
					njxFile.mkdirs();
				}
			}
			String xhfilename = Contant.Download + "dowimg/" + name;

			boolean b = FileUtility.fileIsExists(xhfilename);

			// A cached file is returned without any network call.
			if (b) {
				return xhfilename;
			}
			try {
				FileUtility.writeFile(
						HttpUtility.httpGetInputStream(downloadUrl), xhfilename);

				return xhfilename;

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// Returned for an empty URL or a failed download.
		return "";
	}

	/*
	 * 加载启动页图片
	 */
	private void loadScreenPic() {
		// Stores the path of the downloaded splash image under Contant.LoginPref/LoginKey, or ""
		// when HttpHelper gives no URL.
		String downloadUrl = HttpHelper.qd();
		downloadUrl = downloadUrl.trim();
		MyLog.d("downloadUrl", downloadUrl);
		if (downloadUrl != null && !downloadUrl.equals("")) {
			String[] urls = downloadUrl.split("/");
			int urllenth = urls.length;
			String oldDownloadUrl = SharePreferenceHelper
					.getSharepreferenceString(mContext, Contant.LoginPref,
							Contant.LoginKey, "");
			MyLog.d("downloadUrl", "urls--" + urls);
			String name = urls[urllenth - 1];
			boolean b2;
			b2 = FileUtility.fileIsExists(Contant.Download + "dowimg/");
			if (!b2) {
				File njxFile = new File(Contant.Download + "dowimg/");
				if (!njxFile.exists()) {
					njxFile.mkdirs();
				}
			}
			String xhfilename = Contant.Download + "dowimg/" + name;

			boolean b = FileUtility.fileIsExists(xhfilename);

			// When the file already exists its path is stored now; the download below still runs
			// and overwrites it, and if it throws, the stored path still names the existing file.
			if (b) {
				SharePreferenceHelper.setSharepreferenceString(mContext,
						Contant.LoginPref, Contant.LoginKey, xhfilename);
			}
			try {
				FileUtility.writeFile(
						HttpUtility.httpGetInputStream(downloadUrl), xhfilename);
				SharePreferenceHelper.setSharepreferenceString(mContext,
						Contant.LoginPref, Contant.LoginKey, xhfilename);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// An empty URL clears the stored path.
			SharePreferenceHelper.setSharepreferenceString(mContext,
					Contant.LoginPref, Contant.LoginKey, "");
		}

	}

	/**
	 * For each download row not yet at "100%", newest first, it either marks the row complete when
	 * the .mp3 exists or, for a missing file, rebuilds the job in the NewRadioProvider table and
	 * notifies the download service.
	 */
	public static void dow() {
		Cursor mDownloadCursor = mContext.getContentResolver().query(
				WeatherContentProvider.DOWNLOAD_CONTENT_URI, null,
				" process!= ? ", new String[] { "100%" }, "_id desc");
		if (mDownloadCursor != null && (mDownloadCursor.moveToFirst())) {
			for (mDownloadCursor.moveToFirst(); !mDownloadCursor
					.isAfterLast(); mDownloadCursor.moveToNext()) {
				// 通过SD卡上的文件判断是否下载完成
				String name = String.valueOf(mDownloadCursor.getString(mDownloadCursor
						.getColumnIndex("Rename")));
				// Both tags are removed wherever they occur for the file check, but the update
				// matches rows by the untouched Rename value.
				File file = new File(Contant.Download + name.replace("<音乐>", "").replace("<新闻>", "")  + ".mp3");

				if (file.exists()) {
					ContentValues values = new ContentValues();
					values.put(
							"process",
							"100%");
					mContext.getContentResolver().update(
							WeatherContentProvider.DOWNLOAD_CONTENT_URI,
							values,
							"Rename"
									+ "=?", new String[] { name });
				} else {
					
					String names = name;
					// Only a trailing tag is tested, though replace then removes every occurrence
					// of it.
					if (names.endsWith("<新闻>")) {
						names = names.replace("<新闻>", "");
					} else if (names.endsWith("<音乐>")) {
						names = names.replace("<音乐>", "");
					}
					// Names that resolve outside the download folder, such as "../x", are skipped.
					if (!isInDownloadDir(names + ".mp3")) {
						continue;
					}
					
					String path = Contant.Download;
					File f = new File(path);
					if (!f.exists()) {
						File destDir = new File(path);
						// mkdir creates one level only, relying on initPath having made the
						// parents.
						destDir.mkdir();
					}
					String musavepath = String.valueOf(mDownloadCursor
							.getString(mDownloadCursor
									.getColumnIndex("Musavepath")));
					// 文件不存在时添加从正式表中获取数据
					File files = new File(path + names + ".mp3");

					// The job is rebuilt only when no .mp3 exists under the suffix-stripped name.
					if (!files.exists()) {
						Cursor mcCursor = mContext.getContentResolver().query(
								NewRadioProvider.DOWNLOAD_CONTENT_URI, null,
								"filename=?", new String[] { names }, null);
						// "0" is kept for both sizes when no earlier row exists for this file
						// name.
						String filesize = "0";
						String downloadsize = "0";
						if (mcCursor != null && mcCursor.moveToFirst()) {
							if (mcCursor.moveToPosition(0)) {
								filesize = String.valueOf(mcCursor
										.getString(mcCursor
												.getColumnIndex("filesize")));

								downloadsize = String.valueOf(mcCursor
										.getString(mcCursor
												.getColumnIndex("downloadsize")));
							}

						}

						// Earlier rows for this file name are deleted before the insert, so one
						// job per name remains.
						mContext.getContentResolver().delete(
								NewRadioProvider.DOWNLOAD_CONTENT_URI,
								"filename=?", new String[] { names });

						ContentValues values = new ContentValues();
						values.put("filename", names);
						values.put("extfilename", ".mp3");
						values.put("contenttype", "");
						values.put("filesize", filesize);
						values.put("downloadsize", downloadsize);
						values.put("downloadurl", musavepath);
						values.put("savefullpath", path + names + ".mp3");
						values.put("tempsavefullpath", path + names + ".tmp");
						values.put("complete", 0); // 下载状态
						values.put("recordtime", System.currentTimeMillis()); // 入库时间
						Uri uri = mContext.getContentResolver().insert(
								NewRadioProvider.DOWNLOAD_CONTENT_URI, values); // 插入数据库返回资源id
						// Segment 1 is the row id of a URI shaped like table/id, so
						// ".../download/42" yields "42"; the inserted URI must have at least two
						// path segments.
						String rowid = uri.getPathSegments().get(1);// 获取返回的Id值
						// Two broadcasts go out in order, actionid 2 and then actionid 1, both
						// with the new job id; the intent action is read from the service's
						// "downloadservice_receivemsg" metadata.
						Intent intentdel = new Intent(
								ManifestMetaData
										.readServiceMetaData(
												mContext,
												"downloadservice_receivemsg",
												NewRadioDownloadService.class));
						intentdel.putExtra("actionid",
								2);
						intentdel.putExtra("jobid",
								CommonUtility.StrToInt(rowid));
						mContext.sendBroadcast(intentdel);

						Intent intentadd = new Intent(
								ManifestMetaData
										.readServiceMetaData(
												mContext,
												"downloadservice_receivemsg",
												NewRadioDownloadService.class));
						intentadd.putExtra("actionid",
								1);
						intentadd.putExtra("jobid",
								CommonUtility.StrToInt(rowid));
						mContext.sendBroadcast(intentadd);

						ContentValues value = new ContentValues();
						value.put("jobid",
								CommonUtility.StrToInt(rowid));
						// The new job id is written to the weather-side download table, with the
						// selection bound to that same id.
						mContext.getContentResolver().update(
								WeatherContentProvider.DOWNLOAD_CONTENT_URI,
								value,
								"jobid"
										+ "=?", new String[] { rowid });
					}
				}

			}

		}

	}

	/**
	 * Walks every download row and checks its files. Example: "Talk<新闻>" checks Talk.mp3, then
	 * Talk.tmp; neither gives a row deletion by _id, and a .tmp alone keeps the row as in
	 * progress.
	 */
	public static void getdow() {
		Cursor mycollectCursor = mContext.getContentResolver().query(
				WeatherContentProvider.DOWNLOAD_CONTENT_URI, null, null, null,
				null);
		if (mycollectCursor != null && (mycollectCursor.moveToFirst())) {
			for (mycollectCursor.moveToFirst(); !mycollectCursor.isAfterLast(); mycollectCursor
					.moveToNext()) {
				// The files are named without the <音乐>/<新闻> tag.
				String rename = String.valueOf(mycollectCursor
						.getString(mycollectCursor
								.getColumnIndex("Rename"))).replace("<音乐>", "").replace("<新闻>", "");
				boolean dow = FileUtility.fileIsExists(Contant.Download
						+ rename
						+ ".mp3");
				if (!dow) {
					boolean tmpDow = FileUtility.fileIsExists(Contant.Download
							+ rename
							+ ".tmp");
					if (!tmpDow) {
						mContext.getContentResolver()
								.delete(WeatherContentProvider.DOWNLOAD_CONTENT_URI,
										"_id=?",
										new String[] { String
												.valueOf(mycollectCursor
														.getString(mycollectCursor
																.getColumnIndex("_id"))) });
					}
				} else {
					// With the .mp3 present, a leftover .tmp is deleted if its path stays inside
					// the download folder.
					if (isInDownloadDir(rename + ".tmp")) {
						FileUtility.deleteFile(Contant.Download + rename
								+ ".tmp");
					}
				}
			}
		}

	}

	/**
	 * Accepts a name only if its canonical path lies strictly inside the download directory. For
	 * example, with base /sdcard/com.calvivio.newradio/download, "a.mp3" passes, but "../a.mp3"
	 * resolves to /sdcard/com.calvivio.newradio/a.mp3 and is rejected. An empty name resolves to the
	 * base itself and fails the separator check. An IOException also counts as outside.
	 */
	private static boolean isInDownloadDir(String fileName) {
		try {
			// getCanonicalPath drops the trailing "/" of Contant.Download, which is why the
			// separator is added back in the comparison.
			String base = new File(Contant.Download).getCanonicalPath();
			String target = new File(Contant.Download + fileName)
					.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Fetches the first page of resources for one column, replaces that column's rows in the
	 * pandect table and returns the fetched list.
	 */
	public static List<Map<String, Object>> loadData(Context context, int id) {

		List<Map<String, Object>> list = HttpHelper.getResList(String.valueOf(id),
				1);
		// A null list deletes nothing and is returned as null.
		if (list != null) {
			context.getContentResolver().delete(
					WeatherContentProvider.PANDECT_CONTENT_URI,
					"Columnid=?", new String[] { String.valueOf(id) });

			ContentValues[] values = new ContentValues[list.size()];
			for (int j = 0; j < values.length; j++) {
				values[j] = new ContentValues();

				Map<String, Object> map = list.get(j);
				String imgurl = "";
				
				String str = map.get("Imgurl").toString();
				// An empty string means no image; otherwise the value must be a list whose first
				// map holds "Imgurl", or the casts throw.
				if (str.length() > 0) {
					imgurl = ((Map<String,Object>)((List<Map<String, Object>>)map.get("Imgurl")).get(0)).get("Imgurl").toString();
				}

				values[j].put("Resid", map
						.get("Resid")
						.toString());
				values[j].put("Columnid", map
						.get("Columnid")
						.toString());
				values[j].put("Musavepath",
						map.get("Musavepath")
								.toString());
				values[j].put("Imgurl",
						imgurl);
				values[j].put("Duration",
						map.get("Duration")
								.toString());
				values[j].put("Rename",
						map.get("Rename")
								.toString());
				values[j].put("author", map
						.get("Muauthor")
						.toString());
				// Every reload resets playduration to 0 for all rows of the column.
				values[j].put("playduration",
						0L);
				values[j].put("number", map
						.get("Number")
						.toString());
				values[j].put("num", map
						.get("Num")
						.toString());
				// playimage is put only when present and non-empty; otherwise the row carries no
				// value for it.
				if (map.get("Playimage") != null
						&& !map.get(
								"Playimage")
								.toString().equals("")) {
					values[j].put(
							"playimage",
							map.get(
									"Playimage")
									.toString());
				}

			}
			context.getContentResolver().bulkInsert(
					WeatherContentProvider.PANDECT_CONTENT_URI, values);
		}
		// column ignores this return value and uses only the stored rows.
		return list;
	}
}
