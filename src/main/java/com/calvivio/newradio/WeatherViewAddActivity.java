/*
 * Lists the saved cities as a grid of weather cells and lets the user delete a city or add one. A
 * CursorLoader queries the weather content provider, and onLoadFinished keeps the cursor in
 * mCursor. bindData turns each row into a SimpleWeather in datalist and always ends the list with
 * one empty entry, which GridAdapter draws as the add cell. Long-clicking a city asks before
 * deleting its provider row, and clicking the add cell opens CityListShowActivity. The content
 * observer is registered in onCreate and removed in onDestroy; while the screen is resumed it
 * requeries mCursor and rebinds.
 */
package com.calvivio.newradio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.entity.SimpleWeather;
import com.calvivio.newradio.utils.SkinHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加城市
 */

public class WeatherViewAddActivity extends BaseActivity {

	/**
	 * Filled only by bindData, with one entry per row that parses and then the empty add entry, so
	 * once bindData has run the last index is the add cell.
	 */
	List<SimpleWeather> datalist = null;
	Cursor mCursor = null;
	TextView mTip;
	GridView mGridView;
	GridAdapter mAdatper;
	WeatherContentObserver wobserver;
	ImageView mImageBack = null;
	ImageView mImage1 = null, mImage2 = null;
	TextView city;
	/**
	 * True between onResume and onPause; the observer skips requeries while it is false.
	 */
	boolean isVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_add);
		datalist = new ArrayList<SimpleWeather>();
		mAdatper = new GridAdapter();
		mGridView = (GridView) findViewById(R.id.gridView1);
		mGridView.setAdapter(mAdatper);
		mImage1 = (ImageView) findViewById(R.id.imageView1);
		mImage1.setVisibility(View.GONE);
		mImage2 = (ImageView) findViewById(R.id.ImageView01);
		mImage2.setVisibility(View.GONE);
		city = (TextView) findViewById(R.id.weather_cities2);
		city.setVisibility(View.GONE);

		mImageBack = (ImageView) findViewById(R.id.back);
		mImageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				finish();
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int pos, long id) {
				// flag is the return value, and true consumes the long click without a dialog.
				// With one city plus the add cell (size 2), a long click on position 0 shows a
				// toast instead, so the only city cannot be removed. With size 4, a long click on
				// position 1 clears flag and opens the dialog. A long click on the add cell keeps
				// flag true and does nothing.
				boolean flag = true;
				if (pos != datalist.size() - 1) {
					if (datalist.size() == 2) {
						showToast(R.string.weather_add_delete);

					} else
						flag = false;
				}
				if (!flag) {
					final SimpleWeather w = datalist.get(pos);
					new AlertDialog.Builder(mContext).setTitle("删除提示")
							.setMessage("是否删除\"" + w.cityName_zh + "\"?")
							.setPositiveButton("确定",

							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// By LIKE rules, the selection below matches rows whose stored
									// cityName text begins with {"city":"<name>", followed by
									// anything. A row is therefore found only if city is the first
									// key in that JSON.
									dialog.dismiss();
									// Deletes by the Chinese name stored in cityName, then removes the
									// item locally so the grid updates right away.
									mContext.getContentResolver().delete(
											WeatherContentProvider.WEATHER_CONTENT_URI,
											"cityName like ?",
											new String[] { "{\"city\":\"" + w.cityName_zh + "\",%" });
									datalist.remove(pos);
									mAdatper.notifyDataSetChanged();

								}

							}).setNegativeButton("取消",

					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				}
				return flag;
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the trailing add cell reacts to a plain click; city cells ignore it.
				if (position == datalist.size() - 1) {
					Intent intent = new Intent(mContext,
							CityListShowActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		});
		TextView tv = (TextView) findViewById(R.id.textView2);
		tv.setBackgroundResource(SkinHelper.item_bg);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// notifyForDescendants is true, so changes to URIs under WEATHER_CONTENT_URI also reach
		// onChange.
		wobserver = new WeatherContentObserver(new Handler());
		getContentResolver().registerContentObserver(
				WeatherContentProvider.WEATHER_CONTENT_URI, true, wobserver);
		initLoader();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isVisible = false;
		getContentResolver().unregisterContentObserver(wobserver);
	}

	class WeatherContentObserver extends ContentObserver {
		public WeatherContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Requeries only when a cursor has loaded, is still open and the screen is resumed;
			// changes made while paused are not replayed on resume.
			if (!(mCursor == null || mCursor.isClosed()) && isVisible) {
				// deactivate then requery refreshes the cursor object in place, so mCursor keeps
				// the same reference.
				mCursor.deactivate();
				mCursor.requery();
				bindData(mCursor);
			}
		}
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All items share id 0; nothing here reads item ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SimpleWeather w = (SimpleWeather) getItem(position);
			View view = null;
			// Entries with a null cityName_zh, such as the trailing entry from bindData, get the
			// add layout; other entries get a city cell.
			if (w.cityName_zh == null) {
				view = getLayoutInflater().inflate(
						R.layout.weatherviewadd_listitem2, null);

			} else {
				view = getLayoutInflater()
						.inflate(R.layout.city_add_item, null);

				ImageView iv = (ImageView) view
						.findViewById(R.id.weather_logo);
				TextView tv2 = (TextView) view
						.findViewById(R.id.weather_title_en);
				TextView tv3 = (TextView) view
						.findViewById(R.id.weather_title_zh);
				TextView tv4 = (TextView) view.findViewById(R.id.weather_temp);

				// type holds the day's bd icon.
				iv.setImageResource(w.type);

				tv2.setText(w.cityName_en);
				tv3.setText(w.cityName_zh);
				tv4.setText(w.temp);
			}
			return view;
		}
	}

	/**
	 * Rebuilds datalist from the first row each time, so it serves both the loader's delivery and
	 * the observer's requery. Each row needs cityName as a JSON object and content as a JSON
	 * array, whose first element is used. A row that fails to parse is logged and skipped. A null
	 * cursor leaves only the add entry.
	 */
	protected void bindData(Cursor cursor) {
		datalist.clear();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				SimpleWeather w = new SimpleWeather();
				try {
					w.fromObject(new JSONObject(cursor.getString(cursor
							.getColumnIndex("cityName"))), new JSONArray(cursor.getString(cursor
							.getColumnIndex("content"))).getJSONObject(0));
					datalist.add(w);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cursor.moveToNext();
			}
		}
		// trailing empty entry is the "add city" cell
		datalist.add(new SimpleWeather());
		mAdatper.notifyDataSetChanged();

	}

	/**
	 * Loader id 0 with no arguments; the query takes all columns and all rows in the provider's
	 * default order. onLoaderReset does nothing, so mCursor keeps the old reference after a reset.
	 */
	private void initLoader() {
		getSupportLoaderManager().initLoader(0, null,
				new LoaderManager.LoaderCallbacks<Cursor>() {

					@Override
					public Loader<Cursor> onCreateLoader(int id, Bundle args) {
						CursorLoader cursorLoader = new CursorLoader(mContext,
								WeatherContentProvider.WEATHER_CONTENT_URI,
								null, null, null, null);

						return cursorLoader;
					}

					@Override
					public void onLoadFinished(Loader<Cursor> loader,
							Cursor cursor) {
						mCursor = cursor;
						bindData(cursor);
					}

					@Override
					public void onLoaderReset(Loader<Cursor> loader) {

					}
				});
	}
}
