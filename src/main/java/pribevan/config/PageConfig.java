/*
 * Static lookup tables for the UI. Scene icons, selected icons, titles and clock times are all
 * keyed by the same seven scene codes, and HashMap.get returns null for any other code. Each map
 * is filled by an instance initializer in an anonymous subclass, which is why some carry a
 * serialVersionUID. The guide table holds drawable ids per guide page.
 */
package pribevan.config;

import java.util.ArrayList;
import java.util.HashMap;

import telvolia.kids_song.R;

public class PageConfig {
	/**
	 * The keys must match the last field given to each default scene in SceneConfig, which uses
	 * the same seven codes.
	 */
	public final static HashMap<String, Integer> SCENELISTICONINDEX = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 6635284246950663585L;
		{
			put("qc", R.drawable.ic_sidebar_wakeup);
			put("wx", R.drawable.ic_sidebar_nap);
			put("wd", R.drawable.ic_sidebar_dance);
			put("sq", R.drawable.ic_sidebar_beforesleep);

			put("qzhd", R.drawable.ic_sidebar_qzhd);
			put("sqgs", R.drawable.ic_sidebar_sqgs);
			put("bbwa", R.drawable.ic_sidebar_sbbb);
		}
	};
	public final static HashMap<String, Integer> SCENELISTICONINDEX_SELECTED = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 6635284246950663585L;
		{
			put("qc", R.drawable.ic_sidebar_wakeup_sel);
			put("wx", R.drawable.ic_sidebar_nap_sel);
			put("wd", R.drawable.ic_sidebar_dance_sel);
			put("sq", R.drawable.ic_sidebar_beforesleep_sel);

			put("qzhd", R.drawable.ic_sidebar_qzhd_sel);
			put("sqgs", R.drawable.ic_sidebar_sqgs_sel);
			put("bbwa", R.drawable.ic_sidebar_sbbb_sel);
		}
	};
	public final static HashMap<String, String> SCENELISTTITLEINDEX = new HashMap<String, String>() {
		private static final long serialVersionUID = 6635284246950663585L;
		{
			put("qc", "起床");
			put("wx", "午休");
			put("wd", "舞蹈");
			put("sq", "睡前");
			put("qzhd", "亲子互动");
			put("sqgs", "睡前故事");
			put("bbwa", "宝贝晚安");
		}
	};
	public final static HashMap<String, String> SCENELISTCLOCKINDEX = new HashMap<String, String>() {
		private static final long serialVersionUID = 6635284246950663585L;
		{
			put("qc", "08:00");
			put("wx", "12:00");
			put("wd", "16:00");
			put("sq", "21:00");

			put("qzhd", "21:30");
			put("sqgs", "22:00");
			put("bbwa", "22:30");
		}
	};

	/**
	 * Each entry is an "id,title" pair split on the comma. Its ids 1001 to 1003 equal the numbers
	 * given to the last three default scenes.
	 */
	public final static ArrayList<String> BEFORESLEEPPROGRESS = new ArrayList<String>() {
		private static final long serialVersionUID = 6751024538787601556L;

		{
			add("1001,亲子互动");
			add("1002,睡前故事");
			add("1003,睡吧宝贝");
		}
	};
	public final static HashMap<String, Integer> TOPLIST = new HashMap<String, Integer>() {
		{
			put("新品榜", R.drawable.ic_toplist_newest);
			put("人气榜", R.drawable.ic_toplist_popular);
			put("红心榜", R.drawable.ic_toplist_favorite);
		}
	};
	/**
	 * Each row is one guide page with four slots. Zero is never a valid Android resource id, so a
	 * zero slot holds no image.
	 */
	public final static int[][] GUIDE_IMG_LIST = {{0,R.drawable.guid1_middle,R.drawable.guide1_bottom,0},{0,R.drawable.guide2_middle,0,R.drawable.selector_guide_button_start}};/**界面层次由下侧上; {top,middle,bottom,button}**/
}
