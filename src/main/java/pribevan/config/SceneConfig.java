/*
 * Seed scenes whose content is the smallest JSON that getSongList accepts: it has "result", so
 * parsing enters the loop, but an empty album_list_order gives zero albums and an empty song list.
 * The array reference is final, but its elements can still be replaced or changed by callers.
 */
package pribevan.config;

import pribevan.database.Scene;

public class SceneConfig {
	public final static Scene[] DEFAULT_SCENES = new Scene[] {
			new Scene(null, (long) -1, -1, "爱听推荐", 1, "0", 0, 0, "at",null,"{\"album_list_order\":[] , \"result\" : {}}"),
			new Scene(null, (long) -2, -1, "红心/收藏", 2, "0", 0, 0, "sc",null,"{\"album_list_order\":[] , \"result\" : {}}"),
			new Scene(null, (long) 3, -1, "起床", 3, "----", 0, 0, "qc",null,"{\"album_list_order\":[] , \"result\" : {}}"),
			new Scene(null, (long) -10, -1, "添加1", 6, "", 0, 1, "qc",null,"{\"album_list_order\":[] , \"result\" : {}}"),
			new Scene(null, (long) 17, -1, "午休", 3, "----", 0, 100, "wx",null,"{\"album_list_order\":[] , \"result\" : {}}"),
			new Scene(null, (long) 8, -1, "舞蹈", 3, "----", 0, 200, "wd",null,"{\"album_list_order\":[] , \"result\" : {}}"),
			new Scene(null, (long) -10, -1, "添加2", 6, "", 0, 999, "wd",null,"{\"album_list_order\":[] , \"result\" : {}}"),
			new Scene(null, (long) 1, -1, "睡前", 3, "----", 0, 1000, "sq",null,"{\"album_list_order\":[] , \"result\" : {}}"),
			new Scene(null, (long) 14, -1, "亲子互动", 7, "0", 0, 1001, "qzhd",null,"{\"album_list_order\":[] , \"result\" : {}}"),
			new Scene(null, (long) 16, -1, "睡前故事", 7, "0", 0, 1002, "sqgs",null,"{\"album_list_order\":[] , \"result\" : {}}"),
			new Scene(null, (long) 15, -1, "睡吧宝贝", 7, "0", 0, 1003, "bbwa",null,"{\"album_list_order\":[] , \"result\" : {}}" ) };
}
