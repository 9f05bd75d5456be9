/*
 * Holds one download's URL, target file path, title, song id, total size and bytes fetched so far,
 * and derives a "NNNKB" size label and a 0–100 progress percentage from them. toBundle and
 * fromBundle carry the item through a Bundle under fixed keys. The label and the percentage are
 * not stored in the Bundle but recomputed on read.
 */
package com.calvivio.newradio.entity;

import android.os.Bundle;

import com.calbedor.tools.FileUtility;

public class DownloadItem 
{
	private String downloadUrl = null;
	private String saveFileName = null;
	private String title = null;
	/**
	 * -1 marks a size not yet known; progress is only computed while the size is above zero.
	 */
	private long fileSize = -1;
	private String fileSizeString = null;
	private int songId = -1;
	private long downloadSize = 0;
	private int progress = 0;	
	
	public DownloadItem(){}
	
	public DownloadItem(String url,String filename,long filesize,int songid,String _title)
	{
		downloadUrl = url;
		saveFileName = filename;
		fileSize = filesize;
		songId = songid;		
		// Integer division truncates: 2500000 bytes gives "2441KB", and -1 gives "0KB".
		fileSizeString = String.format("%sKB",filesize /1024);
		title = _title;		
	}
	
	public void fromBundle(Bundle bundle)
	{
		downloadUrl = bundle.getString("downloadurl");
		saveFileName = bundle.getString("filename");		
		// Missing keys read as 0 from getLong and getInt, so an item read without "filesize"
		// leaves progress untouched.
		fileSize = bundle.getLong("filesize");
		songId = bundle.getInt("songid");
		fileSizeString = String.format("%sKB",fileSize /1024);
		title = bundle.getString("title");
		downloadSize = bundle.getLong("downloadsize");
		if(fileSize > 0)
		{
			// Multiplying by 100 before dividing keeps the integer percentage exact enough: 512000
			// of 2048000 bytes gives 25.
			progress = (int)((downloadSize * 100) / fileSize);
		}
	}
	
	public Bundle toBundle()
	{
		Bundle bundle = new Bundle();
		bundle.putString("downloadurl", downloadUrl);
		bundle.putString("filename", saveFileName);
		bundle.putLong("filesize",fileSize);
		bundle.putInt("songid", songId);
		bundle.putString("title", title);		
		bundle.putLong("downloadsize",downloadSize);
		return bundle;
	}	
	
	public void delFile()
	{
		FileUtility.deleteFile(saveFileName);
	}
	

	public int getProgress() {
		return progress;
	}	
	
	public String getTitle() {
		return title;
	}	
	
	public String getFileSizeString(){return fileSizeString;}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getSaveFileName() {
		return saveFileName;
	}
	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long _FileSize) {
		this.fileSizeString = String.format("%sKB", _FileSize/1024);
		this.fileSize = _FileSize;
	}
	public int getSongId() {
		return songId;
	}
	public void setSongId(int songId) {
		this.songId = songId;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
		// size may be unknown (-1) when the server sends no content length
		if(fileSize > 0)
		{
			progress = (int)((downloadSize * 100) / fileSize);
		}
	}	
}
