package com.calbedor.tools.android;

import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads data by key off the UI thread and keeps what it loaded in a memory cache. loadData returns
 * cached data at once; otherwise it returns null and later hands the result (null when loading
 * failed) to the callback on the UI thread.
 */
public abstract class AsyncLoader<T> {

	public interface LoadDataCallback<T> {
		public void dataLoaded(String key, T data);
	}

	private LruCache<String, T> cache = new LruCache<String, T>(40);
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Runs on a worker thread; returns null when the data cannot be had.
	 */
	protected abstract T load(String key, int width, int height);

	/**
	 * What each caller gets of the cached data; a subclass hands out copies where one object can
	 * not serve two views.
	 */
	protected T handOut(T data) {
		return data;
	}

	public T loadData(final String key, final LoadDataCallback<T> callback,
			final int width, final int height) {
		T data = cache.get(key);
		if (data != null) {
			return handOut(data);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				T loaded = cache.get(key);
				if (loaded == null) {
					loaded = load(key, width, height);
					if (loaded != null) {
						cache.put(key, loaded);
					}
				}
				final T result = loaded == null ? null : handOut(loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.dataLoaded(key, result);
					}
				});
			}
		});
		return null;
	}
}
