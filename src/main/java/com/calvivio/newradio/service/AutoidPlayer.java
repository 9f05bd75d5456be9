/*
 * Parcelable holder of one playback state: ids, index, duration, buffering and position, plus
 * title, author, data path, image url and column fields, each read through a getter. The control
 * methods change nothing, the boolean queries always return false, and writeToParcel writes no
 * fields, so a parcelled copy carries none of this state.
 */
package com.calvivio.newradio.service;

import android.os.Parcel;
import android.os.Parcelable;

public class AutoidPlayer implements Parcelable {

	/**
	 * These fields are package-private and this class never assigns them, so from here they keep
	 * Java's defaults of 0 and null.
	 */
	int ResID, Res, DataType, PlayIndex, Duration,
		BufferingPercent, CurrentDurationPos;
	String PlayTitle, PlayAuthor, Datapath, getPlayImageUrl, columntype, columnname;
	
	public int getDataType() { return DataType; }
	public int getResID() { return ResID; }

	public int getRes() { return Res; }
	public int getPlayIndex() { return PlayIndex; }
	public String getPlayTitle() { return PlayTitle; }
	public String getPlayAuthor() { return PlayAuthor; }
	/**
	 * Returns the field that is named getPlayImageUrl.
	 */
	public String getPlayImageUrl() { return getPlayImageUrl; }
	public String columnType() { return columntype; }
	public String getDatapath() { return Datapath; }
	public String columnname() { return columnname; }
	public int getDuration() { return Duration; }

	public int getCurrentDurationPos() { return CurrentDurationPos; }
	public int getBufferingPercent() { return BufferingPercent; }

	public void toPlay() {
			
	}

	public void toPause() {
			
	}

	public void toStop() {
			
	}

	public void toSeek(int milliseconds) {
			
	}

	public boolean toIsPlaying() {
		return false;
	}

	public void addPlayList(int datatype, int resid, int res, String datapath,
			String columntitle, int duration) {
						
	}

	@Override
	public int describeContents() {
		// 0 means no special contents, such as file descriptors, need to be flagged.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public void playNext() {
		
	}

	public void playPrev() {
		
	}

	public boolean hasPlayJob() {
		return false;
	}

}
