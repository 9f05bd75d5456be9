package com.calbedor.tools.android.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.android.AsyncLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads pictures by URL as BitmapDrawables. A width or height of 0 means the picture is decoded at
 * full size; otherwise it is sampled down to about that size.
 */
public class ImageLoader extends AsyncLoader<Drawable> {
	private static ImageLoader instance = null;

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public Drawable loadData(String url, LoadDataCallback<Drawable> callback) {
		return loadData(url, callback, 0, 0);
	}

	/**
	 * Each view gets its own drawable over the cached bitmap, so one view's bounds do not size
	 * another's.
	 */
	@Override
	protected Drawable handOut(Drawable data) {
		return data.getConstantState().newDrawable();
	}

	@Override
	protected Drawable load(String url, int width, int height) {
		InputStream in = null;
		try {
			in = HttpUtility.httpGetInputStream(url);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			byte[] data = out.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				int sample = 1;
				while (opts.outWidth / (sample * 2) >= width
						&& opts.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
				opts.inSampleSize = sample;
				opts.inJustDecodeBounds = false;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			if (bitmap != null) {
				return new BitmapDrawable(Resources.getSystem(), bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
