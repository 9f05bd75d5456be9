/*
 * Lays a flat list of maps out as a grid, one inflated row layout per column items. For each item
 * slot of a row, getView binds up to mergeCount of its from keys to consecutive view ids in to. It
 * blanks slots past the end of data, so a reused row shows no stale values. After binding an item
 * that exists, it calls the addListener hook with that item's first offset in to.
 */
package com.calbedor.commonframework.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 多列的 SimpleAdapter：每行（布局 res）放 column 个数据项，每项占 to 中连续的 mergeCount 个控件，
 * 第 i 个位置的项绑定到 to[i * mergeCount + k]（k 对应 from[k]）
 */
public class ECFSimpleMultiColumnAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<? extends Map<String, ?>> data;
	private int res;
	private String[] from;
	private int[] to;
	private ImageView.ScaleType scaleType;
	private int column;
	private int mergeCount;

	/**
	 * @param scaleTypeName 图片控件的 ScaleType 名称（如 "FIT_XY"），null 时按布局
	 * @param column 每行的项数
	 * @param mergeCount 每项在 to 中占的控件数
	 */
	public ECFSimpleMultiColumnAdapter(Context context,
			List<? extends Map<String, ?>> data, int res, String[] from,
			int[] to, String scaleTypeName, int column, int mergeCount) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
		// valueOf throws IllegalArgumentException for a name that is not a ScaleType constant.
		this.scaleType = scaleTypeName == null ? null : ImageView.ScaleType.valueOf(scaleTypeName);
		this.column = column;
		this.mergeCount = mergeCount;
	}

	@Override
	public int getCount() {
		// Rounds up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, the last holding one item.
		return (data.size() + column - 1) / column;
	}

	/**
	 * 一行的数据项
	 */
	@Override
	public Object getItem(int position) {
		// The last row may be short: with 7 items and 3 columns, position 2 gives subList(6, 7).
		return data.subList(position * column, Math.min(data.size(), (position + 1) * column));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(res, parent, false);
		}
		for (int i = 0; i < column; i++) {
			int item = position * column + i;
			Map<String, ?> map = item < data.size() ? data.get(item) : null;
			// Keys beyond from.length or mergeCount are not bound, and slots beyond to.length are
			// skipped, so a short to array leaves later items unshown.
			for (int k = 0; k < from.length && k < mergeCount; k++) {
				int slot = i * mergeCount + k;
				if (slot < to.length) {
					bindView(row.findViewById(to[slot]), map == null ? null : map.get(from[k]));
				}
			}
			if (map != null) {
				addListener(row, map, i * mergeCount);
			}
		}
		return row;
	}

	private void bindView(View v, Object value) {
		if (v instanceof TextView) {
			((TextView) v).setText(value == null ? "" : value.toString());
		} else if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			if (scaleType != null) {
				iv.setScaleType(scaleType);
			}
			// An Integer is taken as a drawable resource id; any other non-null value is parsed as
			// a URI string.
			if (value instanceof Integer) {
				iv.setImageResource((Integer) value);
			} else if (value == null) {
				iv.setImageDrawable(null);
			} else {
				iv.setImageURI(Uri.parse(value.toString()));
			}
		}
	}

	/**
	 * 每个数据项绑定后调用，子类在这里给该项的控件加点击等处理
	 * @param v 该行的视图
	 * @param item 该项的数据（Map）
	 * @param index 该项在 to 中第一个控件的位置
	 */
	public void addListener(View v, Object item, int index) {
	}
}
