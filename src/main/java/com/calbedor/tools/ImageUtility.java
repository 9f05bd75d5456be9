/*
 * Picture helpers: look up a drawable id by name, download a picture to a file and decode it, or
 * decode a local file and optionally scale it.
 */
package com.calbedor.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtility {

	/**
	 * 按名称取 drawable 资源 id，没有时为 0
	 */
	public static int getDrawableResId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	/**
	 * 下载图片保存到 savePath，并返回该图片；失败时返回 null
	 */
	public static Bitmap getBitmapFromUrl(String url, String savePath) {
		try {
			FileUtility.writeFile(HttpUtility.httpGetInputStream(url), savePath);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// The file is decoded only after the download finishes. When the bytes are not a picture,
		// the written file is deleted so nothing undecodable is left at savePath.
		Bitmap bitmap = BitmapFactory.decodeFile(savePath);
		if (bitmap == null) {
			FileUtility.deleteFile(savePath);
		}
		return bitmap;
	}

	/**
	 * 读取本地图片并缩放到 width x height；宽或高为 0 时不缩放，读取失败时返回 null
	 */
	public static Bitmap getBitmapFromPath(String localPath, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(localPath);
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
