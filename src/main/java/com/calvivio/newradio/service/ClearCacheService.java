/*
 * Runs background jobs chosen by the integer cmd extra, one intent at a time on the IntentService
 * worker thread. The jobs clear cache folders, fetch a city's weather into a new row, refresh an
 * existing weather row, and send usage and play reports through HttpHelper. The weather jobs go
 * through the static addWeather and UpdateWeather. Those fetch data with
 * HttpHelper.getWeatherData, read city names from BaseDbDataBase and write the weather provider.
 * Progress toasts are posted through mHandler, because onHandleIntent runs off the main thread.
 */
package com.calvivio.newradio.service;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calbedor.tools.CommonUtility;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.android.StorageUtils;
import com.calvivio.newradio.Contant;
import com.calvivio.newradio.dao.BaseDbDataBase;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ClearCacheService extends IntentService {
    /**
     * Name of the worker thread, passed to IntentService.
     */
    static String name = ClearCacheService.class.getSimpleName();


    public ClearCacheService() {
        super(name);
    }

    /**
     * The service is constructed on the main thread, so this no-argument Handler binds to the main
     * Looper. Its toasts therefore show even though the messages are sent from the worker thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what values 0, 1 and 2 mark the start, the fetch and the end of the add-city job in
            // case 3; what 1 carries the city name as obj.
            if (msg.what == 0) {
                showMsg("查找城市数据!");
            } else if (msg.what == 1) {
                showMsg("正在获取\"" + msg.obj.toString() + "\"的天气数据!");
            } else  if (msg.what == 2) {
                showMsg("天气数据获取完成!");
            }
        }
    };

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link android.app.Service#stopSelf}.
     *
     * @param intent the value passed to {@link android.content.Context#startService(android.content.Intent)}
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing cmd reads as 0, which does nothing.
        switch (intent.getIntExtra("cmd", 0)) {
            case 0:
                break;
            case 3:
                String cityname = intent.getStringExtra("cityname");
                String citycode = intent.getStringExtra("citycode");

                mHandler.sendEmptyMessage(0);

                // Without a code, the city is looked up by name. If no row matches, citycode stays
                // null and addWeather below only empties the weather table and returns false.
                if (citycode == null) {
                    Cursor cursor = getContentResolver().query(
                            WeatherContentProvider.CITYLIST_CONTENT_URI
                            , new String[]{
                                    "citycode"
                            }
                            , "cityname = ?"
                            , new String[]{
                                cityname
                            }
                            , null
                    );

                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        citycode = cursor.getString(cursor.getColumnIndex("citycode"));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                }


                Message msg = mHandler.obtainMessage(1, cityname);
                mHandler.sendMessage(msg);

                addWeather(this, citycode, cityname);

                // The finished toast is sent whatever addWeather returned.
                mHandler.sendEmptyMessage(2);
                break;
            case 2:
                // citycode is the variable declared under case 3; the whole switch body is one
                // scope, so it is only assigned here. A missing weatherid reads as 0, and
                // UpdateWeather then targets row id 0.
                citycode = intent.getStringExtra("citycode");
                int weatherid = intent.getIntExtra("weatherid", 0);
                UpdateWeather(this, citycode, weatherid);
                break;
            case 1:
                // The configured cache path, when it is set, and the app's cache directory from
                // StorageUtils are both handed to delDir with the same ChapterCacheTime.
                if (Contant.CachePath != null) {
                    FileUtility.delDir(Contant.CachePath, false, Contant.ChapterCacheTime);
                }
                File dlCacheDir = StorageUtils.getCacheDirectory(this.getApplicationContext());
                FileUtility.delDir(dlCacheDir.getAbsolutePath(), false, Contant.ChapterCacheTime);
                break;
            case 4:
                String data = intent.getStringExtra("name");
                int t = intent.getIntExtra("type", -1);
                int type = intent.getIntExtra("actionid",-1);

                // Both the type and the actionid extras must be present. Here t holds type, and
                // the local named type holds actionid.
                if (t!=-1&&type!=-1) {
                    //post log
                    HttpHelper.postLog(data, t, type);
                    // After the log is posted, an actionid of 0 goes to addtimes as -1 and any
                    // other value goes unchanged, with the current time formatted as yyyy-MM-dd
                    // HH:mm:ss.
                    if (type == 0) {
                        type = -1;
                    }
                    HttpHelper.addtimes(data, CommonUtility.getDTCurrentTimeString("yyyy-MM-dd HH:mm:ss"), String.valueOf(t), String.valueOf(type));
                }
                break;
            case 5:
                String name = intent.getStringExtra("name");
                String startime = intent.getStringExtra("startime");
                int duration = intent.getIntExtra("duration",-1);
                // A report without a name is dropped; a missing duration is sent as "-1" and a
                // missing startime as null.
                if (name == null || name.length() == 0) {
                    break;
                }
                HttpHelper.addplay(name,startime,String.valueOf(duration));
                break;
        }

    }

    /**
     * Replaces all stored weather with one row for code. The delete runs first and
     * unconditionally, so a null or empty code, or a failed fetch, leaves the table empty and
     * returns false. Returns true once the insert has been issued.
     */
    public static boolean addWeather( Context ct, String code, String YourName) {
        boolean res = false;

        ct.getContentResolver().delete(WeatherContentProvider.WEATHER_CONTENT_URI, null, null);
        if (code != null && code.length() != 0) {
            JSONObject wt = HttpHelper.getWeatherData(code);
            if (wt != null) {
                BaseDbDataBase db = new BaseDbDataBase(ct);
                // cityName holds a small JSON object built by hand: with YourName Foo and name_en
                // Bar it reads {"city":"Foo","city_en":"Bar"}. With no area row for the code,
                // city_en is left empty.
                StringBuilder sbCity = new StringBuilder();
                Cursor cursor = db.query(null, "area_id = ?", new String[]{code}, "", "", "");
                if (cursor != null && cursor.moveToFirst() && cursor.moveToPosition(0))
                {
                    // String.valueOf on a null column value gives the text null, which then lands
                    // in city_en.
                    String name_en = String.valueOf(cursor.getString(cursor.getColumnIndex("name_en")));
                    sbCity.append("{" );
                    sbCity.append("\"" );
                    sbCity.append("city");
                    sbCity.append("\":\"");
                    sbCity.append(YourName);
                    sbCity.append( "\"," );
                    sbCity.append("\"");
                    sbCity.append("city_en");
                    sbCity.append("\":\"");
                    sbCity.append(name_en);
                    sbCity.append("\"}");
                }
                else
                {
                    sbCity.append("{" );
                    sbCity.append("\"" );
                    sbCity.append("city");
                    sbCity.append("\":\"");
                    sbCity.append(YourName);
                    sbCity.append( "\"," );
                    sbCity.append("\"");
                    sbCity.append("city_en");
                    sbCity.append("\":\"");
                    sbCity.append("");
                    sbCity.append("\"}");
                }
                ContentValues v = new ContentValues();
                v.put("IdKey", code);
                v.put("cityName", sbCity.toString());
                // If the weathers key is missing, the row is still inserted, just without content.
                try {
                    v.put("content",wt.getString("weathers"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                v.put("date", System.currentTimeMillis());
                ct.getContentResolver().insert(WeatherContentProvider.WEATHER_CONTENT_URI, v);
                db.close();
                res = true;
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Refreshes, in place, the weather row whose id is rawid, rather than deleting and
     * re-inserting. Returns false for a null or empty code, a failed fetch, or a missing weathers
     * key; in that last case nothing is written. Returns true once the update is issued, whether
     * or not a row had that id.
     */
    public static boolean UpdateWeather(Context ct, String code, int rawid) {
        boolean res = false;
        if (code != null && code.length() != 0) {
            ContentValues v = new ContentValues();
            JSONObject wt = HttpHelper.getWeatherData(code);
            if (wt != null) {
                try {
                    BaseDbDataBase db = new BaseDbDataBase(ct);
                    StringBuilder sbCity = new StringBuilder();
                    Cursor cursor = db.query(null, "area_id = ?", new String[]{code}, "", "", "");
                    if (cursor != null && cursor.moveToFirst() && cursor.moveToPosition(0))
                    {
                        // Unlike addWeather, this takes the city name from the area row's name_cn,
                        // not from the caller.
                        String name_cn = String.valueOf(cursor.getString(cursor.getColumnIndex("name_cn")));
                        String name_en = String.valueOf(cursor.getString(cursor.getColumnIndex("name_en")));
                        sbCity.append("{" );
                        sbCity.append("\"" );
                        sbCity.append("city");
                        sbCity.append("\":\"");
                        sbCity.append( name_cn);
                        sbCity.append( "\"," );
                        sbCity.append("\"");
                        sbCity.append("city_en");
                        sbCity.append("\":\"");
                        sbCity.append(name_en);
                        sbCity.append("\"}");
                    }
                    // with no area row for the code there is no name to read: the row keeps its own
                    v.put("content", wt.getString("weathers").toString());
                    if (sbCity.length() > 0) {
                        v.put("cityName", sbCity.toString());
                    }
                    v.put("date", System.currentTimeMillis());
                    // Appends rawid to the weather URI, so the update addresses that single row;
                    // with rawid 12 it targets only the row whose id is 12.
                    Uri uri = ContentUris.withAppendedId(WeatherContentProvider.WEATHER_CONTENT_URI, rawid);
                    ct.getContentResolver().update(uri, v, null, null);
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                    res = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return res;
    }

    /**
     * Toast needs a thread with a Looper, so this is reached only through mHandler on the main
     * thread.
     */
    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
