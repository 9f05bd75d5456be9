/*
 * Turns an incoming push message into a target the user can open to play the pushed item. The
 * static block sets the shared push settings before any instance exists. threadFunc finds the
 * pushed resource among the stored rows of its column and copies that row's name, image, author,
 * path and duration into the message's extra object. getIntent reads fields of those names from
 * the extra object to build the PlayActivity intent and to add the item to the collect table. The
 * row index found by threadFunc reaches getIntent through the position field.
 */
package com.calvivio.newradio.push;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.calbedor.component.push.PushService;
import com.calbedor.component.push.PushSettings;
import com.calvivio.newradio.Contant;
import com.calvivio.newradio.PlayActivity;
import com.calvivio.newradio.R;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.thread.GetResList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRadioPushService extends PushService {

    Context mContext;
    /**
     * Index of the matched row within its column, written by threadFunc and read by getIntent. It
     * is an instance field, so each push that is processed overwrites it.
     */
    int position = 0;

    static{
        // Static initializer: it runs once when the class loads, so these settings are in place
        // before the base service uses them.
        PushSettings.times = Contant.Push_Times;
        PushSettings.PUSH_URL = "http://push-service.example/v1/push.aspx";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    protected void threadFunc(JSONObject json) {
        JSONObject obj = json.optJSONObject("extra");
        int cid = obj.optInt("columnid");
        int resId = obj.optInt("resid");
        GetResList.loadData(mContext,cid);

        // Reads every stored row of the pushed column; the loop below keeps the first one whose
        // Resid equals the pushed resid.
        Cursor temp = getContentResolver().query(
                WeatherContentProvider.PANDECT_CONTENT_URI, null,
                "Columnid=?", new String[] { String.valueOf(cid) }, null);

        if (temp != null) {
            // The break skips the position++ step, so on a match position is the matched row's
            // index: with Resid values 5, 7, 9 and resid 7 it ends at 1. With no match it ends at
            // the row count, 3 here.
            position = 0;
            for (temp.moveToFirst(); !temp.isAfterLast(); position++, temp
                    .moveToNext()) {

                int tempResId = temp.getInt(temp.getColumnIndex("Resid"));

                if (resId != tempResId) {
                    continue;
                } else {
                    try {
                        // Writes into obj, which is the extra object held inside json, so the
                        // copied fields stay in the message. The two bracketed tags are stripped
                        // from the name.
                        obj.put("Rename", temp.getString(temp
                                .getColumnIndex("Rename")).replace("<\u65b0\u95fb>",
                                "").replace("<\u97f3\u4e50>", ""));
                        obj.put("Imgurl", temp.getString(temp.getColumnIndex("Imgurl")));
                        obj.put("author",
                                temp.getString(temp.getColumnIndex("author")));
                        obj.put("Musavepath", temp.getString(temp.getColumnIndex("Musavepath")));
                        obj.put("Duration", temp.getLong(temp.getColumnIndex("Duration")));
                        obj.put("Musavepath", temp.getString(temp.getColumnIndex("Musavepath")));
                    } catch (JSONException e) {
                        // A failed put skips only the fields after it; the break below still ends
                        // the loop at this row.
                        e.printStackTrace();
                    }
                    break;
                }
            }
            temp.close();
        }
    }

    @Override
    protected Intent getIntent(JSONObject json, long rowId) {
        Intent i = new Intent(getApplicationContext(), PlayActivity.class);
        JSONObject obj = json.optJSONObject("extra");

        i.putExtra("Rename", obj.optString("Rename").replace("<\u65b0\u95fb>", "")
                .replace("<\u97f3\u4e50>", ""));
        i.putExtra("columntype", obj.optString("columntype"));
        i.putExtra("datatype", 0);
        i.putExtra("resid", obj.optInt("columnid"));
        i.putExtra("title_c", obj.optString("columntitle"));
        i.putExtra("title_e", "");
        // The position left by the latest threadFunc call on this instance.
        i.putExtra("position", position);
        i.putExtra("Imgurl", obj.optString("Imgurl"));
        i.putExtra("rowid", rowId);

        String resName = obj.optString("Rename").replace("<\u65b0\u95fb>", "").replace("<\u97f3\u4e50>", "");

        // Looks for a type 2 collect row with this name, so a name that is already recorded is not
        // inserted twice.
        Cursor temp = getContentResolver().query(
                WeatherContentProvider.COLLECT_CONTENT_URI, null,
                "type=2 and Rename = ?", new String[]{resName}, null
        );

        // A null cursor counts as an empty result, so the row is inserted in both cases;
        // playduration starts at 0.
        if (temp == null || temp.getCount() == 0) {
            ContentValues value = new ContentValues();
            value.put("Columnid", obj.optInt("columnid"));
            value.put("Rename", resName.replace("<\u65b0\u95fb>", "").replace("<\u97f3\u4e50>", ""));
            value.put("author", obj.optString("author"));
            value.put("Musavepath", obj.optString("Musavepath"));
            value.put("Imgurl", obj.optString("Imgurl"));
            value.put("Duration", obj.optLong("Duration"));
            value.put("playduration", 0);
            value.put("type", 2);
            getContentResolver().insert(
                    WeatherContentProvider.COLLECT_CONTENT_URI,
                    value);
        }
        if (temp != null) {
            temp.close();
        }

        return i;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_launcher;
    }


}
