/*
 * Shows the albums of the current scene in an AlbumListView and lets the host's sliding panel take
 * over drags only when the list is scrolled to its top; back presses are consumed only while the
 * list is in edit mode.
 */
package pribevan.component.container;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.activities.MainActivity;
import pribevan.component.scene.SceneOperator;
import pribevan.database.Scene;
import pribevan.view.AlbumListView;

public class AlbumListFragment extends Fragment {
	private AlbumListView mContentListView;
	private Scene mScene;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mScene = KidSongApp.getInstance().getScene();
		// Inflated with a null root, so the container is ignored and the layout's own root layout
		// params are not applied.
		View mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.albumlistview, null);
		mContentListView = (AlbumListView) mView
				.findViewById(R.id.listview);
		mContentListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same top-of-list rule as AddSongFragment, but this cast requires the host to be
				// a MainActivity.
				if(mContentListView.getChildAt(0) != null){
					((MainActivity) getActivity()).mPanelLayout.whetherInterceptTouchEvent = mContentListView.getFirstVisiblePosition() == 0
							&& mContentListView.getChildAt(0).getTop() == 0;
				}
				return false;
			}
		});
		SceneOperator mOperator = new SceneOperator();
		ArrayList<String> mList = mOperator.initAlbumList(mScene);
		// An empty album list leaves the view uninitialized.
		if(mList.size()!=0)
			mContentListView.init(mScene, mList);
		return mView;
	}

	// 由父容器转发返回键事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果是进入编辑模式
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& null != mContentListView
				&& mContentListView.mEditable)
			return mContentListView.onKeyDown(keyCode, event);
		else
			return false;
	}
}
