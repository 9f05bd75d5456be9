/*
 * Holds app-wide constants and mutable static settings read by other classes: storage paths,
 * social login and sharing settings, message codes, UI state flags, default location values, push
 * timing and the default skin name. Non-final fields can be changed at run time, and every change
 * is seen by all code in the process.
 */
package com.calvivio.newradio;

public class Contant {
	/**
	 * 是否开启调试模式
	 */
	public static boolean debug = false;
	/**
	 * 下载根目录
	 */
	public static String Download;
	/**
	 * 缓存根目录
	 */
	public static String CachePath;
	/**
     * 文件路径
     */
    public static String PathDownload;
    public static final String FILENAME_USERINFO = "userinfo";
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * The same scope list as SINA_SCOPE, without invitation_write.
     */
    public static final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"+
			 "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"+
			 "follow_app_official_microblog";
    /**
     * 身份站秘钥key
     */
    public static final String APPKEY="YOUR_APPKEY";
	/**
	 * 本地缓存位置
	 */
	public static String Path;
	/**
	 * SINA_APP_KEY and SINA_APP_Secret below are copies of these two constants, so each pair
	 * always holds the same value.
	 */
	public static final String APP_KEY = "YOUR_SINA_APP_KEY";
	public static final String APP_Secret = "YOUR_SINA_APP_SECRET";
	/**
	 * A name and key used together for the skin setting.
	 */
	public static final String NewsPref = "set";
	public static final String NewsSkinPrefKey = "type";
	public static final String SINA_APP_KEY = APP_KEY;
	public static final String SINA_APP_Secret = APP_Secret; 
	public static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static final String SINA_SCOPE = 
			"email,direct_messages_read,direct_messages_write,"+
			 "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"+
			 "follow_app_official_microblog,invitation_write";
    public static final String OAUTH2_ACCESS_TOKEN_URL = "https://open.weibo.cn/oauth2/access_token";

    /**
     * 加关注
     */
    public static final String URL_SinaAddFriend = "https://api.weibo.com/2/friendships/create.json";
    /**
     * 官方微博 uid
     */
    public static final String UID_LN12320 = "YOUR_WEIBO_UID";
	/**
     * 微信appId
     */
    public static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * 微信包名
     */
    public static final String PACKAGENAME_WX = "com.tencent.mm";
    /**
     * 微信下载地址
     */
    public static final String DOWNLOADURL_WX = "http://dldir1.qq.com/foxmail/weixin510android360.apk";

    
	/**
	 * Three distinct codes, 0, 1 and 2; they are not final, so code can reassign them.
	 */
	public static int MSG_DATA_LOAD_SUCCESS = 0;
	public static int MSG_NoSDCard = 1;
	public static int MSG_NoNetwork = 2;

	// 当前Activity状态 0后台 1前台 2初始化
	public static int ActivityState = 2;

	// 播放类型:0 =电台播放 1=回听播放
	public static int playtypes = 0;

    public static int ChapterCacheTime = 1;

	/**
	 * The code, name, longitude and latitude here form one default location; they are mutable
	 * statics, so any reassignment is seen process-wide.
	 */
	public static String defaultCityCode = "101070101";
	public static String defaultCityName = "沈阳";
	public static double defaultLongitude = 123.418;
	public static double defaultLatitude = 41.799;
	
	//分享内容
	public static String ShareUrl = "New Radio 分享地址:http://share.example/app";
	
	/**
	 * A name and key pair, used like NewsPref and NewsSkinPrefKey above.
	 */
	public static String LoginPref = "loginpic";
	public static String LoginKey = "pic";
	
	//push
	public static int Push_Times = 60*1000; //毫秒
	//接收到推送内容次数
	public static int number = 0;
	// 更换皮肤
	public static final String DefaultSkinName = "black";
}
