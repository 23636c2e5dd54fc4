/*
 * Shows the current scene's songs in a child ExpandableListFragment whose style depends on the
 * scene type, and saves deletions made in that list back to the scene's stored JSON content.
 * onCreateView builds and attaches the list fragment, and onActivityCreated then fills it from the
 * scene content. A delayed handler message hooks the list's touches into the activity's sliding
 * panel, so the panel only takes over a drag when the list is scrolled to its top.
 */
package pribevan.component.container;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

import telvolia.kids_song.R;

import pribevan.KidSongAQuery;
import pribevan.KidSongApp;
import pribevan.activities.BasePlayerActivity;
import pribevan.database.Scene;
import pribevan.fragments.ExpandableListFragment;
import pribevan.view.sidebar.SceneTypeEnum;

public class AddSongFragment extends Fragment {
	public ExpandableListFragment mExpandableListFragment;
	// 场景
	private Scene mScene;
	/**
	 * Message 1 installs the list touch listener; if the fragment has no activity any more, the
	 * message does nothing.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			BasePlayerActivity activity = (BasePlayerActivity) getActivity();
			if (activity == null)
				return false;
			if (msg.what == 0) {
				// 系统界面加载完成.
				if (activity.mPanelLayout != null) {
					int height = activity.mPanelLayout.getHeight();
					// 一开始就展开的状态.
					if (height > activity.mPanelLayout.minHeight) {
					}
				}
			} else if (msg.what == 1) {
				mExpandableListFragment.expandableListView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The panel may intercept only when the first row is visible and its top
						// edge sits at 0, so the list cannot scroll further up; returning false
						// still lets the list handle the touch itself.
						if (mExpandableListFragment.expandableListView.getChildAt(0) != null) {
							((BasePlayerActivity) getActivity()).mPanelLayout.whetherInterceptTouchEvent = mExpandableListFragment.expandableListView.getFirstVisiblePosition() == 0
									&& mExpandableListFragment.expandableListView.getChildAt(0).getTop() == 0;
						}
						return false;
					}
				});
			} else if (msg.what == 2) {
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = ((KidSongApp) getActivity().getApplication()).getAQuery();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((FrameLayout) view.getParent()).removeView(view);
	}

	private KidSongAQuery aq;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mScene = KidSongApp.getInstance().getScene();
		view = inflater.inflate(R.layout.fragment_add_song, container, false);
		mExpandableListFragment = new ExpandableListFragment();
		mExpandableListFragment.playSongInCoverFlow = false;
		getFragmentManager().beginTransaction().replace(R.id.song_list, mExpandableListFragment).commit();
		if(null != mScene){
			// Favorite and system scenes turn on the last two style flags; every other scene type
			// passes false for them.
			if(mScene.getType()==SceneTypeEnum.FAVORITE||mScene.getType()==SceneTypeEnum.SYSTEM)
				mExpandableListFragment.changeStyle(true, false, false, true, true);
			else
				mExpandableListFragment.changeStyle(true, false, false, false, false);
		}
		mExpandableListFragment.setListener(new ExpandableListFragment.KidSongExpandableListListener() {

			@Override
			public void onPlaySong(String albumId, String songId, int position) {
			}

			@Override
			public void onPauseSong(String albumId, String songId, int position) {

			}

			@Override
			public void onDelete(JSONObject dataAfterDelete) {
				// A deletion rewrites the scene's JSON content, saves the row through the DAO,
				// then refreshes the list with the same data.
				mScene.setContent(dataAfterDelete.toString());
				KidSongApp.getInstance().getDaoSession().getSceneDao().update(mScene);
				mExpandableListFragment.update(dataAfterDelete);
			}
		});

		if (mScene != null)
			mExpandableListFragment.setSceneIdAndSceneName(mScene);
		// commit() is asynchronous, so the child list view may not exist yet; the delay gives the
		// transaction time to run before its list view is touched.
		mHandler.sendEmptyMessageDelayed(1, 500);
		mHandler.sendEmptyMessageDelayed(0, 200);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mExpandableListFragment != null) {
			JSONObject mJsonObject;
			try {
				if (KidSongApp.getInstance().getScene() != null) {
					// Reads the scene again from the app rather than from mScene; content without
					// a result key is not shown, and content that fails to parse is only logged.
					mJsonObject = new JSONObject(KidSongApp.getInstance().getScene().getContent());
					if (mJsonObject.has("result"))
						mExpandableListFragment.update(mJsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private View view;
}
