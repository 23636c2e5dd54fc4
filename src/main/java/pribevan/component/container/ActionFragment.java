/*
 * Shows the bedtime progress screen for the current scene: a list of steps, a description of the
 * playing song, and a button that moves to the next step. onCreateView reads the scene from the
 * app singleton, then init builds the step list and the button, and getNextStep fills in the
 * button text and selectIndex. A click either clicks the sidebar item at selectIndex or, when it
 * is 0, stops the player. Messages sent to mHandler with what 0 or 1 rewrite the description
 * unless the scene is a favorite one. Each entry of PageConfig.BEFORESLEEPPROGRESS is a
 * "key,title" string.
 */
package pribevan.component.container;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.activities.MainActivity;
import pribevan.component.player.WYPlayer;
import pribevan.config.PageConfig;
import pribevan.database.Scene;
import pribevan.database.Song;
import pribevan.util.JsonUtil;
import pribevan.view.sidebar.SceneTypeEnum;

public class ActionFragment extends Fragment {

	private Button mNext;

	private TextView mDescriptionView;

	private Scene mScene;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化
		mScene = KidSongApp.getInstance().getScene();
		View mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_action, null);
		((MainActivity) getActivity()).mPanelLayout.whetherInterceptTouchEvent = true;
		init(mView);
		mDescriptionView = (TextView) mView.findViewById(R.id.songdescription);
		// This runs only after mDescriptionView is assigned, since updateDescription writes into
		// it.
		updateDescription();

		return mView;
	}

	private void updateDescription() {
		Song song = WYPlayer.getInstance().getPlayingSong();
		if (song != null) {

			String mDescription = song.getDescription();
			// Empty text and the literal text "null" are skipped, so the layout's default
			// description stays.
			if (!mDescription.equals("") && !mDescription.equals("null")) {
				mDescriptionView.setText(mDescription);
			}
		}

	}

	public Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// With no playing song there is nothing to describe, so the message is dropped.
			if (WYPlayer.getInstance().getPlayingSong() == null)
				return false;

			// scene type 2 keeps its own description
			if (msg.what == 0) {
				if (mDescriptionView != null
						&& mScene != null
						&& mScene.getType().intValue() != SceneTypeEnum.FAVORITE)
					mDescriptionView.setText(JsonUtil
							.getSongDescription(
									WYPlayer.getInstance().getPlayingSong(),
									true));
			} else if (msg.what == 1) {
				if (mDescriptionView != null
						&& mScene != null
						&& mScene.getType().intValue() != SceneTypeEnum.FAVORITE)
					mDescriptionView.setText(JsonUtil
							.getSongDescription(
									WYPlayer.getInstance().getPlayingSong(),
									false));
			}
			return false;
		}
	});

	/**
	 * The sidebar position that the next button clicks, set by getNextStep; 0 means there is no
	 * next step, and the button stops playback instead.
	 */
	private int selectIndex = 0;

	private void init(View v) {
		if (mScene != null) {
			ListView lv = (ListView) v.findViewById(R.id.progresslistview);
			BaseAdapter adapter = new BaseAdapter() {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// Each row's key is compared with the scene hierarchy: a lower key is drawn as
					// done, an equal key as current, and a higher key as future. For example, with
					// hierarchy 1002 a row keyed 1001 gets the already-done icon.
					int hierarchy = mScene.getHierarchy();
					if (convertView == null) {
						convertView = LayoutInflater.from(getActivity())
								.inflate(R.layout.beforesleep_progress_item,
										null);
					}

					TextView progresssView = (TextView) convertView
							.findViewById(R.id.progress);
					ImageView indictorView = (ImageView) convertView
							.findViewById(R.id.indictor);
					TextView titleView = (TextView) convertView
							.findViewById(R.id.title);
					String content = PageConfig.BEFORESLEEPPROGRESS
							.get(position);
					// The regex [,] matches a single comma, so "1001,title" gives the key 1001 and
					// the title.
					int key = Integer.valueOf(content.split("[,]")[0]);
					String title = content.split("[,]")[1];
					titleView.setText(title);

					if (key < hierarchy) {
						indictorView
								.setImageResource(R.drawable.beforesleep_already);
						progresssView.setTextColor(getActivity().getResources()
								.getColor(R.color.container_text));
						titleView.setTextColor(getActivity().getResources()
								.getColor(R.color.container_text));
					} else if (key == hierarchy) {
						progresssView
								.setTextColor(getActivity()
										.getResources()
										.getColor(
												R.color.beforesleep_description_button_background));
						titleView
								.setTextColor(getActivity()
										.getResources()
										.getColor(
												R.color.beforesleep_description_button_background));
						indictorView
								.setImageResource(R.drawable.beforesleep_now);
					} else if (key > hierarchy) {
						progresssView.setTextColor(getActivity().getResources()
								.getColor(R.color.beforesleep_future_text));
						titleView.setTextColor(getActivity().getResources()
								.getColor(R.color.beforesleep_future_text));
						indictorView
								.setImageResource(R.drawable.beforesleep_future);
					}

					return convertView;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return PageConfig.BEFORESLEEPPROGRESS.size();
				}

			};

			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		mNext = (Button) v.findViewById(R.id.nextaction);
		mNext.setText(getNextStep());
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				ListView lv = activity.mSideBarListView;
				// Replays a user tap on the sidebar list, building a fresh row view for
				// selectIndex so that the sidebar's own item listener runs.
				if (selectIndex != 0) {
					lv.performItemClick(
							lv.getAdapter().getView(selectIndex, null, null),
							selectIndex, lv.getAdapter().getItemId(selectIndex));
				} else {
					WYPlayer.getInstance().stop();
				}
			}
		});
	}

	/**
	 * Finds the entry whose key equals the scene hierarchy and appends the title of the entry
	 * after it to the fixed prefix. On the last entry it returns the end text and clears
	 * selectIndex. Hierarchies 1001 and 1002 map to sidebar positions 7 and 8, and any other match
	 * leaves selectIndex as it was. With no scene or no match, only the prefix is returned.
	 */
	private String getNextStep() {
		String s = "下个环节 ";
		if (mScene != null) {
			String hierarchy = String.valueOf(mScene.getHierarchy());
			ArrayList<String> list = PageConfig.BEFORESLEEPPROGRESS;
			for (int i = 0; i < list.size(); i++) {
				String hierarchyID = list.get(i).split("[,]")[0];
				// The keys are compared as strings, so a config key must be written exactly in
				// decimal form, such as "1001".
				if (hierarchy.equals(hierarchyID)) {
					if (i < list.size() - 1) {
						s = s.concat(list.get(i + 1).split("[,]")[1]);
						switch (Integer.valueOf(hierarchy)) {
						case 1001:
							selectIndex = 7;
							break;
						case 1002:
							selectIndex = 8;
							break;
						default:
							break;
						}
					} else {
						selectIndex = 0;
						s = "睡着了...";
					}
				}
			}
			return s;
		}
		return s;
	}

}
