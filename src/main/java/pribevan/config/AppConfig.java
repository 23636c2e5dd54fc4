package pribevan.config;

import android.os.Environment;

public class AppConfig {
    public static final boolean DEBUGMODE = false;
    public static final String APPALIAS = "ks2";		//Logcat连接字
    /**
     * This is the only switch that is not final, so it can change at runtime.
     */
    public static boolean FLEXLISTDRAGABLE = true; 	//瀑布流拖拽开关
    /**
     * Paths are built once, when the class loads, from the external storage root; every directory
     * below sits under it.
     */
    public static final String APPDIR_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TELVOLIA";/** 工作区根目录 */
    public static final String APPDIR_SONG = APPDIR_ROOT + "/SONG";						/** 网络音频文件缓存目录 (音频)*/
    public static final String APPDIR_LYRIC = APPDIR_ROOT + "/LYRIC";					/** 歌词缓存目录 */
    public static final String APPDIR_ICON = APPDIR_ROOT + "/ICON";						/** 专辑封面缓存目录 */
    public static final String APPDIR_WELCOME = APPDIR_ROOT + "/WELCOME";				/** 欢迎页面缓存目录 */
    public static final String APPDIR_LOG = APPDIR_ROOT + "/LOG";						/** 错误日志 */
    public static final String APPDIR_TEMP = APPDIR_ROOT + "/TEMP";						/** 临时目录 */
    public static final String APPDIR_OLDBASEDIR = APPDIR_ROOT + "/KidsSong/data";		/** 老版本歌曲文件保存位置 */
    public static final String SHAREDPREFERENCEFILENAME = "telvolia";	/** SharedPreference file */
    public final static String DISCOVERYFLAG = "discoveryflag";	   	 	/** 发现页刷新标志位 */
    public static final String PREFERENCE_WELCOME_VERSION = "welcomeversion"; /** Welcome版本标志 sp(local) */
    public static final String PREFERENCE_WELCOME_SERVER = "welcomeserverprefix"; /** Welcome前缀 sp(server) */
    public static final String PREFERENCE_GUIDE = "guide";
    public static final int AQ_CACHEANYTIME = -1; 						/** 缓存时间 : 不删除 */
    /**
     * Cache durations are in milliseconds: one minute is 60,000.
     */
    public static final int AQ_CACHE_MINUTE = (1000 * 60); 				/** 缓存时间 : 删除1分钟的数据 */
    public static final int AQ_CACHE_HOUR = (1000 * 60 * 60); 			/** 缓存时间 : 删除1小时的数据 */
    public static final int AQ_CACHE_DAY = (1000 * 60 * 60 * 24); 		/** 缓存时间 : 删除1天的数据 */
    /**
     * A month and a year pass the int maximum 2,147,483,647, so these two are long.
     */
    public static final long AQ_CACHE_MONTH = (1000L * 60 * 60 * 24 * 30);/** 缓存时间 : 删除1个月的数据 */
    public static final long AQ_CACHE_YEAR = (1000L * 60 * 60 * 24 * 365); /** 缓存时间 : 删除1年的数据 */
    public static final int LOADSCENETIMEOUT = 7000;					/** 一般接口请求超时时间 */
    public static final int PROXYLOADTIMEOUT = 1000; 					/** 代理接口请求超时时间 */
    public final static int NOTIFICATIONID = 1127;						/** 通知栏的id */
    public final static boolean CACHEMUSIC = true; 					    /** 是否使用mediaplayer自带的流媒体缓存 */
    public final static boolean AUTOPLAY = false; 					    /** 是否启动时自动播放音频 */
    public final static boolean ISCHANNEL = false; 						/** 是否是渠道版本 */
    public final static boolean SHAREVISIBLE = true; 					/** 是否显示分享按钮 */
    public final static boolean DEBUGNOTIFY = false; 					/** NOTIFY BAR 开关 */
    public final static int POPULARCOUNT = 3;	 						/** 「发现」页小图标播放次数门槛 */
    public final static int NIGHTMODECLOCK = 20;	 					/** 夜间模式时刻设定 */
    public final static boolean ENABLENIGHTMODE = true; 				/** 夜间模式开关 */
    public final static boolean CRASHRESTARTFLAG = false; 				/** Crash handler开关 */
    public static final boolean SIMULATELOADING = false; 		    	/** 开屏页面loading模式模拟 */
    public static final int SIMULATELOADINGTIME = 5000; 		    	/** 开屏页面loading模式模拟时间 */
}
