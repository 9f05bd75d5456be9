package com.calbedor.component.download;

/**
 * Settings of DownloadService, set by the app at start.
 */
public class DownloadSettings {
	/** How many download jobs DownloadService runs at once. */
	public static int ThreadCount = 1;
}
