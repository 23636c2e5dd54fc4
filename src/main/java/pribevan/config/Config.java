/*
 * Holds app-wide constants: directory paths for songs, lyrics and icons under the external storage
 * root, a six-hour cache time in milliseconds, a load time and a notification ID.
 */
package pribevan.config;

import android.os.Environment;

public class Config {
	public static final String APPDIR_ROOT = Environment.getExternalStorageDirectory() + "/TELVOLIA";
	public static final String APPDIR_SONG = APPDIR_ROOT + "/SONG";
	public static final String APPDIR_LYRIC = APPDIR_ROOT + "/LYRIC";
	public static final String APPDIR_ICON = APPDIR_ROOT + "/ICON";
	
	//主页推荐数据的缓存时间，单位毫秒，默认6小时
	public static final int RECOMMENDDATATCACHETIME = 6*60*60*1000;
	//在线歌曲加载时间
	public static final int LOADMUSICTIME = 10000;
	//通知ID
	public static final int NOTIFICATIONID = 1127;
}
