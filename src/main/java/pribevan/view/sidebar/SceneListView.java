/*
 * A list view of scenes: on init it loads from the database every scene of type SYSTEM or
 * BEFORESLEEP, in ascending Hierarchy order, and binds them through SceneListAdapter.
 */
package pribevan.view.sidebar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import pribevan.KidSongApp;
import pribevan.database.Scene;
import pribevan.database.SceneDao;
import pribevan.widget.view.WYListView;

public class SceneListView extends WYListView {

	public SceneListView(Context context) {
		super(context);

	}

	public SceneListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SceneListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void init() {
		super.init();

		List<Scene> mList = new ArrayList<Scene>();
		// The context must be an Activity whose application is a KidSongApp, otherwise these casts
		// throw.
		KidSongApp mKidSongApp = (KidSongApp)((Activity)this.getContext()).getApplication();
		mList = mKidSongApp.getDaoSession().getSceneDao().queryBuilder()
				.whereOr(SceneDao.Properties.Type.eq(SceneTypeEnum.SYSTEM),SceneDao.Properties.Type.eq(SceneTypeEnum.BEFORESLEEP))
				.orderAsc(SceneDao.Properties.Hierarchy)//层级排序
				.list();
		// When no scene matches, no adapter is set here.
		if (mList.size() != 0)
		{
			SceneListAdapter mAdapter = new SceneListAdapter(mList);
			setAdapter(mAdapter);
		}

	}
	
	@Override
	public void update() {
		super.update();
	}
	
	/**
	 * The argument is ignored; the call only schedules a redraw.
	 */
	public void setInvalidView(int i){
		invalidate();
	}

}
