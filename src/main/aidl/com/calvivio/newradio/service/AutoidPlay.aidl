package com.calvivio.newradio.service;

interface AutoidPlay {

	int getDataType();

	int getResID();

	int getRes();

	int getPlayIndex();

	String getPlayTitle();

	String getPlayAuthor();

	String getPlayImageUrl();

	String columnType();

	String getDatapath();

	String columnname();

	int getDuration();

	int getCurrentDurationPos();

	int getBufferingPercent();

	void toPlay();

	void toPause();

	void toStop();

	void toSeek(int milliseconds);

	boolean toIsPlaying();

	void addPlayList(int dataType, int columnId, int pos, String ctype,
			String cname, int mres);

	void playNext();

	void playPrev();

	boolean hasPlayJob();

}
