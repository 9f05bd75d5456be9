package com.calvivio.newradio.service;

public interface IEsogAudioPlayer {

	public int getDataType();

	public int getResID();

	public int getRes();

	public int getPlayIndex();

	public String getPlayTitle();

	public String getPlayAuthor();

	public String getPlayImageUrl();

	public String columnType();

	public String getDatapath();

	public String columnname();

	public int getDuration();

	public int getCurrentDurationPos();

	public int getBufferingPercent();

	public void toPlay();

	public void toPause();

	public void toStop();

	public void toSeek(int milliseconds);

	public boolean toIsPlaying();

	public void addPlayList(int datatype, int resid, int res, String datapath,
			String columntitle, int duration);

	public void playNext();

	public void playPrev();

	public boolean hasPlayJob();

}
