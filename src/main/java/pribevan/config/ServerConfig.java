/*
 * Endpoint strings for the song server, built by concatenation at class load. Most are API_BASE
 * plus a script and an op parameter. Callers append further query values to the strings that end
 * in an open parameter.
 */
package pribevan.config;

public final class ServerConfig {

	public static final String API_BASE = "http://api.songs.example";
	public static final String INIT = API_BASE + "/products.php?op=ini";
	/**
	 * Ends in an empty device_imei parameter; the caller appends the value.
	 */
	public static final String REGISTERDEVICE = API_BASE + "/users.php?op=registerdevice&device_imei=";
	/**
	 * The numeric query values are fixed into the string when the class loads. scene_name is left
	 * last and empty so the caller can append it.
	 */
	public static final String RECOMMEND_BABYLIKE = API_BASE + "/products.php?op=bblrcmd&user_id=" + 6 + "&pdt_ids=" + 12 + "&scene_id=" + 8 + "&scene_name=";
	public static final String RECOMMEND_SCENE = API_BASE + "/products.php?op=scenercmd";
	public static final String RECOMMEND_CHOICENESS = API_BASE + "/products.php?op=atrcmd";
	/**
	 * The app_id is fixed here, so both update and promotion calls always name this same app.
	 */
	public static final String CHECK_UPDATE = API_BASE + "/software.php?op=chkupdate&app_id=telvolia.kids_song";
	public static final String PROMOTION_APP = API_BASE + "/software.php?op=exchangeapk&app_id=telvolia.kids_song";
	public static final String DISCOVERY_TOPLIST = API_BASE + "/products.php?op=ranklsts2";
	public static final String DISCOVERY_SEARCH = API_BASE + "/products.php?op=sch";
	public static final String DISCOVERY_SEARCH_SUGGESTION = API_BASE + "/products.php?op=schht";
	public static final String DISCOVERY_ALBUM = API_BASE + "/products.php?op=albums";
	public static final String DISCOVER_CATEGORY = API_BASE + "/products.php?op=albtags";
	public static final String DISCOVER_CATEGORY_ALBUM = API_BASE + "/products.php?op=tagalbs";
	public static final String ALBUM_RECCOMEND = API_BASE + "/products.php?op=albrcmd";
	public static final String SEARCH_RECCOMEND = API_BASE + "/products.php?op=schrcmd";
	public static final String UPLOAD_STATS = API_BASE + "/upload2.php";
	public static final String UPLOADATTITUDE = API_BASE + "/products.php?op=userattd";
	public static final String BUY_ALBUM = API_BASE + "/products.php?op=buy";
	public static final String BOUGHT_LIST = API_BASE + "/products.php?op=buyhis";
	/**
	 * Uses its own full address and port instead of API_BASE, so changing API_BASE does not move
	 * it.
	 */
	public static final String SHARESONGURL = "http://api.songs.example:9023/m/song/share?id=";
	/**
	 * Also independent of API_BASE; it carries the package name as a fixed query value.
	 */
	public static final String APPINMARKETURL = "http://a.app.qq.com/o/simple.jsp?pkgname=telvolia.kids_song";
}
