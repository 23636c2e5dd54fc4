package pribevan.view.sidebar;

/**
 * Scene type codes, as stored in a scene's type.
 */
public class SceneTypeEnum {
	/**推荐*/
	public static final int RECOMMEND = 1;
	
	/**收藏*/
	public static final int FAVORITE = 2;
	
	/**系统*/
	public static final int SYSTEM = 3;
	
	/**自定义*/
	public static final int CUSTOM = 4;
	
	/**虚拟分组*/
	public static final int VIRTUALNODE = 5;
	
	/**新增场景*/
	public static final int ADDSCENE = 6;
	/**睡前歌谣*/
	public static final int BEFORESLEEP = 7;

	public static final int ALBUM = 8;

}
