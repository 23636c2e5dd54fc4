/*
 * Shows a title and description panel for the current scene or the playing song inside a
 * BasePlayerActivity. onCreateView reads the scene held by KidSongApp, parses its JSON content and
 * fills the title and content according to the scene type. Afterwards, messages posted to mHandler
 * and each onResume refresh the text: while the activity's cover flow is visible the scene
 * description is shown, otherwise the playing song's description is shown and the title is hidden.
 * The message's what value picks which half of a description split by the [MORE] marker is shown.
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
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.activities.BasePlayerActivity;
import pribevan.component.player.WYPlayer;
import pribevan.component.scene.SceneOperator;
import pribevan.component.song.SongOperator;
import pribevan.database.Scene;
import pribevan.database.Song;
import pribevan.util.JsonUtil;
import pribevan.view.sidebar.SceneTypeEnum;

public class DescriptionFragment extends Fragment {
	
	private TextView mTitle ;
	private TextView mContent ;
	private Scene mScene ;
	private BasePlayerActivity mBasePlayerActivity ;
	
	/**
	 * The sender chooses the text with what: 0 asks showDescription for the part after [MORE] and
	 * passes true to JsonUtil.getDescription, and any other value does the opposite. It reads
	 * mBasePlayerActivity and mTitle, so messages must only arrive after onCreateView has set
	 * them.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(mBasePlayerActivity.mCoverflowAndLyric.getCoverFlow().getVisibility() == View.VISIBLE){
				if (mContent != null && mScene!= null && mScene.getType().intValue() != SceneTypeEnum.FAVORITE) {
					mContent.setText(JsonUtil.getDescription(mScene
							.getContent(), msg.what == 0));
				}
				mTitle.setVisibility(View.VISIBLE) ;
			}else{
				showDescription(msg.what);
				mTitle.setVisibility(View.GONE);
			}
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mScene = KidSongApp.getInstance().getScene() ;
		View view = inflater.inflate(R.layout.descriptionlayout, container, false);
		// Returning true consumes every touch, so touches do not reach views beneath this panel.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mTitle = (TextView) view.findViewById(R.id.title);
		mContent = (TextView) view.findViewById(R.id.content);
		mBasePlayerActivity = (BasePlayerActivity) getActivity() ;
		mBasePlayerActivity.mPanelLayout.whetherInterceptTouchEvent = true ;
		if (mScene != null) {
			try {
				JSONObject json = new JSONObject(mScene.getContent()) ;
				// names() is null for an empty result object, so only a non-empty result goes on.
				// The lookup below runs for every scene type, so content without album_list_order
				// makes getJSONArray throw, and both views are left unfilled.
				if (json.has("result") && json.getJSONObject("result").names() != null) {
					JSONObject mJsonObject = new JSONObject(mScene
							.getContent()).getJSONObject("result").getJSONObject(
							new JSONObject(mScene.getContent()).getJSONArray(
									"album_list_order").getString(0));

					switch (mScene.getType()) {
					case SceneTypeEnum.RECOMMEND:
						String name = mJsonObject.getString("name");
						if (name.equals("null") || name == null) {
							name = "暂无介绍";
						}
						mTitle.setText(name);
						String mDescription = mJsonObject
								.getString("description");
						mContent.setText(mDescription);
						break;
					case SceneTypeEnum.FAVORITE:
						if (mScene != null) {
							mTitle.setText("共"+String.valueOf(SceneOperator.getSongCount(mScene)) +"首");
							// Lists up to three songs from getPopularSongs as name and play count,
							// one per line; an empty list leaves the content view as it was.
							List<Song> list = SongOperator
									.getPopularSongs(3);
							if (list.size() != 0) {
								StringBuffer buffer = new StringBuffer("宝宝最爱听\r\n"
										+ "\r\n");
								for (Song song : list) {
									buffer.append(song.getName() + " "
											+ song.getPlaycount() + " 遍"
											+ "\r\n");
								}
								mContent.setText(buffer);
							}
						}
						break;
					case SceneTypeEnum.SYSTEM:
						if (mScene != null) {
							mTitle.setText(mScene.getName());
							mContent.setText(JsonUtil
									.getDescription(mScene.getContent(),true));
						}
						break;
					case SceneTypeEnum.CUSTOM:
						// opptime needs at least four characters: "0730" gives "07:30" followed by
						// the label.
						mTitle.setText(mScene.getOpptime().substring(0, 2) + ":" + mScene.getOpptime().substring(2, 4) + "口号");
						break;
					case SceneTypeEnum.BEFORESLEEP:
						mTitle.setText("宝宝该准备睡觉了");
						break;
					case SceneTypeEnum.ALBUM:
						String name1 = mJsonObject.getString("name");
						if (name1.equals("null") || name1 == null) {
							name1 = "暂无介绍";
						}
						mTitle.setText(name1);
						String mDescription1 = mJsonObject
								.getString("description");
						mContent.setText(mDescription1);
						break;
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return view;
	}
	
	public void update() {
	}
	
	public void onResume() {
		super.onResume();
		// 1 selects the text before the [MORE] marker.
		showDescription(1) ;
	};
	
	/**
	 * 显示描述
	 */
	private void showDescription(int type) {
		if (WYPlayer.getInstance().getPlayingSong() != null) {
			String description = WYPlayer.getInstance().getPlayingSong().getDescription();
			if ("" == description) {
				description = "暂无介绍" ;
			} else {
				if(description.indexOf("[MORE]") != -1){
					if(type == 0){
						// The -1 limit keeps a trailing empty piece so that index 1 exists:
						// "intro[MORE]" gives ["intro", ""]. For "abc[MORE]def", type 0 shows
						// "def" and any other type shows "abc".
						description = description.split("\\[MORE\\]", -1)[1];
					}else{
						description = description.split("\\[MORE\\]")[0];
					}
				}else{
					description = "暂无介绍" ;
				}
			}
			mContent.setText(description);
		}
	}
}
