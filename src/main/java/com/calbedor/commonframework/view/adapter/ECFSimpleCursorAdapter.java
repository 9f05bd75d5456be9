/*
 * Binds cursor columns as SimpleCursorAdapter does, but an image column holding an http address is
 * shown from a cache file named after the address's hash. When that file is absent, the image is
 * downloaded on a new thread. The ImageView's tag records the address the row should show, so a
 * download that finishes after the row was rebound is dropped.
 */
package com.calbedor.commonframework.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ImageView;

import com.calbedor.tools.FileUtility;
import com.calbedor.tools.ImageUtility;

/**
 * SimpleCursorAdapter，图片列可以是网络地址：图片下载到缓存目录后显示
 */
public class ECFSimpleCursorAdapter extends SimpleCursorAdapter {
	private String cachePath;
	private boolean loadUrlImage;

	/**
	 * @param cachePath 网络图片的缓存目录
	 * @param loadUrlImage 是否加载网络图片（在后台线程下载）
	 */
	public ECFSimpleCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags, String cachePath, boolean loadUrlImage) {
		super(context, layout, c, from, to, flags);
		this.cachePath = cachePath;
		this.loadUrlImage = loadUrlImage;
	}

	@Override
	public void setViewImage(final ImageView v, final String value) {
		if (!loadUrlImage || cachePath == null || value == null || !value.startsWith("http")) {
			super.setViewImage(v, value);
			return;
		}
		// Plain concatenation, so cachePath needs its trailing separator; an address whose
		// hashCode is -1 maps to cachePath + "ffffffff".
		final String path = cachePath + Integer.toHexString(value.hashCode());
		v.setTag(value);
		if (FileUtility.fileIsExists(path)) {
			v.setImageBitmap(BitmapFactory.decodeFile(path));
			return;
		}
		// Clears the reused row's old picture while the download runs.
		v.setImageDrawable(null);
		new Thread() {
			public void run() {
				final Bitmap bitmap = ImageUtility.getBitmapFromUrl(value, path);
				// post runs the check on the view's UI thread, where the tag comparison and
				// setImageBitmap are made.
				v.post(new Runnable() {
					public void run() {
						// 行被复用后不再显示旧的图片
						if (bitmap != null && value.equals(v.getTag())) {
							v.setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}
}
