/*
 * Shows albums and their songs as a two-level list built from a JSON object whose "result" maps
 * album ids to album objects (each with a "song_list" map and a "song_list_order" array) and whose
 * "album_list_order" fixes group order. update swaps in a new object and notifies the adapter,
 * whose observer clears the per-position view caches so rows are rebuilt. From a song row the user
 * can play or pause it through WYPlayer or LocalPlayer, toggle a favourite heart, select it for
 * batch removal with the delete button, or open a popup of scene checkboxes that rewrites each
 * Scene's stored JSON content. Player callbacks in mLPC walk the cached song rows to switch the
 * playing indicator, and album headers carry a price button that posts a purchase and records
 * bought albums in the app config. onCreate must run before rows are drawn, since it sets app, aq,
 * the song menu and the popup that rows rely on.
 */
package pribevan.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvolia.kids_song.R;

import pribevan.KidSongAQuery;
import pribevan.KidSongApp;
import pribevan.activities.DiscoveryActivity;
import pribevan.activities.MainActivity;
import pribevan.activities.PlayAlbumActivity;
import pribevan.component.player.LocalPlayCallback;
import pribevan.component.player.LocalPlayer;
import pribevan.component.player.WYPlayer;
import pribevan.component.scene.SceneOperator;
import pribevan.component.song.SongOperator;
import pribevan.database.Download;
import pribevan.database.DownloadDao;
import pribevan.database.Scene;
import pribevan.database.SceneDao;
import pribevan.database.Song;
import pribevan.database.SongDao;
import pribevan.enums.PlayerStatusEnum;
import pribevan.util.Utils;

/**
 * title, icon, scene_id and scene_name used below are inherited from DiscoveryFragment.
 */
public class ExpandableListFragment extends DiscoveryFragment {

	/**
	 * Hooks for the host screen: onDelete gets the data after checked songs are stripped from it,
	 * onPlaySong fires before a non-local song starts in WYPlayer, and onPauseSong fires before a
	 * pause of either kind.
	 */
	public interface KidSongExpandableListListener {
		public void onDelete(JSONObject expandableListViewData);

		public void onPlaySong(String albumId, String songId, int position);

		public void onPauseSong(String albumId, String songId, int position);
	}

	/**
	 * Songs whose server ids mark a row's heart checkbox as checked when that row is first
	 * inflated; null skips the marking.
	 */
	public List<Song> favSongList;
	/**
	 * Assigned in onCreateView, so it is null before then; changeStyle checks for that.
	 */
	public Button btnDelete;

	/**
	 * May be null; each use checks it first.
	 */
	KidSongExpandableListListener listener;
	public ExpandableListView expandableListView;

	KidSongApp app;
	KidSongAQuery aq;
	SongOperator so;

	/**
	 * Scenes loaded in onCreate; each one gets a checkbox in the song menu, in this list's order.
	 */
	List<Scene> sceneList;
	/**
	 * Popup content. Its tag holds a two-element array {album JSON, song JSON}, set by a row's
	 * triangle click just before the popup shows and read by updateSongMenu and the scene checkbox
	 * handler.
	 */
	ScrollView songMenu;
	PopupWindow popupWindow;

	/**
	 * Backing data for the adapter; while null the adapter reports no groups or children. update
	 * replaces it, and the delete button edits it in place.
	 */
	public JSONObject expandableListViewData;

	/**
	 * The id and name stored here are sent with the statistics calls made from the scene menu and
	 * local playback.
	 */
	public void setSceneIdAndSceneName(Scene s) {
		this.scene_id = String.valueOf(s.getServer_id());
		this.scene_name = String.valueOf(s.getName());
	}

	/**
	 * hideChildIcon, showChildOrderNumber and enableLongClick are read only when a song row is
	 * inflated, so a change reaches only rows built after the caches are cleared; hideGroupView is
	 * checked on every getGroupView call.
	 */
	boolean hideGroupView = false;
	boolean hideChildIcon = false;
	boolean showChildOrderNumber = true;
	boolean enableLongClick = false;
	boolean showDeleteButton = false;
	public boolean showFavorateButton = false;
	public boolean showAddOrRemoveButton = true;

	/**
	 * Whether selection checkboxes are shown; set by setCheckBoxVisibility and by a long click on
	 * a row.
	 */
	boolean showCheckBox = false;

	/**
	 * When true, tapping a song opens PlayAlbumActivity with the album JSON and song id instead of
	 * playing the song in place.
	 */
	public boolean playSongInCoverFlow = false;
	
	/**
	 * Selection state keyed by the song objects taken from the data; unchecked boxes stay as false
	 * entries until the delete button clears the map.
	 */
	Map<JSONObject, Boolean> checkedMap = new HashMap<JSONObject, Boolean>();

	/**
	 * Inflated rows keyed by getChildId and by group position. The adapter returns these instead
	 * of the list's convertView, so each position keeps one view with its listeners until the data
	 * changes.
	 */
	HashMap<Long, View> childViewCache = new HashMap<Long, View>();
	HashMap<Long, View> groupViewCache = new HashMap<Long, View>();

	Activity act;

	/**
	 * The adapter is a field initializer, so it already exists here. The changeStyle call sets the
	 * defaults: headers and icons shown, order numbers shown, no long click, no delete button;
	 * btnDelete is still null, so no view is touched.
	 */
	public ExpandableListFragment() {
		super();
		// Without clearing, cached rows would keep showing the songs that used to sit at those
		// positions after notifyDataSetChanged.
		expandableListViewAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				childViewCache.clear();
				groupViewCache.clear();
			}
		});
		changeStyle(false, false, true, false, false);
	}

	/**
	 * Walks every cached song row, hides its playing indicator, then shows resID on the row
	 * matching the current track. Local songs match by link against app.mLocalPair.second on a
	 * DiscoveryActivity and app.mPlayPair.second elsewhere; server songs match by id against
	 * app.mPlayPair.first. Rows not yet inflated are not touched.
	 */
	public void updateSongPlayingStatus(int resID) {
		try {
			for (View childView : childViewCache.values()) {
				// The tag is the song JSON stored when the row was inflated.
				JSONObject songObj = (JSONObject) (childView.getTag());
				String songLink = songObj.getString("link");
				int songId = songObj.getInt("id");

				LinearLayout ll = (LinearLayout) childView
						.findViewById(R.id.linearLayoutBtn);
				ImageView songPlaying = (ImageView) ll
						.findViewById(R.id.songPlaying);
				songPlaying.setVisibility(View.GONE);
				if (songObj.has("local")) {
					if (getActivity() instanceof DiscoveryActivity) {
						Pair<String, String> pair = app.mLocalPair;
						if (pair != null && pair.second.equals(songLink)) {
							songPlaying
									.setImageResource(resID);
							// resID 0 comes from onStop, so this row stays hidden.
							if(resID!=0){
								songPlaying.setVisibility(View.VISIBLE);
								// An AnimationDrawable set as the image does not run until start
								// is called.
								if (songPlaying.getDrawable() instanceof AnimationDrawable) {
									AnimationDrawable ad = (AnimationDrawable) songPlaying
											.getDrawable();
									if (ad != null) {
										ad.start();
									}
								}
							}
						}
					} else {
						Pair<Long, String> pair = app.mPlayPair;
						if (pair != null && pair.second.equals(songLink)) {
							songPlaying
									.setImageResource(resID);
							songPlaying.setVisibility(View.VISIBLE);
							if (songPlaying.getDrawable() instanceof AnimationDrawable) {
								AnimationDrawable ad = (AnimationDrawable) songPlaying
										.getDrawable();
								if (ad != null) {
									ad.start();
								}
							}
						}
					}
				} else {
					// The image is set on every server-song row, but only the one whose id equals
					// mPlayPair.first is made visible.
					songPlaying.setImageResource(resID);
					Pair<Long, String> pair = app.mPlayPair;
					if (pair != null && pair.first.equals((long) songId)) {
						songPlaying.setVisibility(View.VISIBLE);
						if (songPlaying.getDrawable() instanceof AnimationDrawable) {
							AnimationDrawable ad = (AnimationDrawable) songPlaying
									.getDrawable();
							if (ad != null) {
								ad.start();
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// The try wraps the whole loop, so a JSON error on one row leaves the later rows
			// unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * Passed to LocalPlayer.play for local songs on a DiscoveryActivity; start shows the animated
	 * indicator, pause a still image and stop clears it.
	 */
	public LocalPlayCallback mLPC = new LocalPlayCallback() {
		@Override
		public void onStart() {
			updateSongPlayingStatus(R.anim.music_playing);
		}

		@Override
		public void onStop() {
			updateSongPlayingStatus(0);
		}

		@Override
		public void onPause() {
			updateSongPlayingStatus(R.drawable.mb6);
		}
	};

	/**
	 * Milliseconds, shared by the add and remove animations.
	 */
	int animationDuration = 700;

	/**
	 * Moves a temporary copy of from's drawable from from's position to to's position over the
	 * search layout, or over the song list parent when the search layout is absent. When the
	 * animation ends, to takes from's drawable and the copy is removed.
	 */
	void startAddSongAnimation(final ImageView from, final ImageView to) {
		final ImageView animationView = new ImageView(act);
		animationView.setImageDrawable(from.getDrawable());
		animationView.setLayoutParams(new RelativeLayout.LayoutParams(from.getWidth(), from
				.getHeight()));

		// Window coordinates minus the parent's window coordinates give positions inside the
		// parent, which is what the "x" and "y" properties use; a view at window (300, 500) under
		// a parent at (0, 100) starts at (300, 400).
		int from2ParentLayoutX[] = new int[2];
		from.getLocationInWindow(from2ParentLayoutX);
		int to2ParentLayoutX[] = new int[2];
		to.getLocationInWindow(to2ParentLayoutX);
		int locationParentX[] = new int[2];
		ViewGroup searchActivityLayout = (ViewGroup) getActivity()
				.findViewById(R.id.searchActivityLayout);
		ViewGroup songParentLayout = (ViewGroup) getActivity().findViewById(
				R.id.song_list_parent);
		if (searchActivityLayout == null) {
			searchActivityLayout = songParentLayout;
		}
		final ViewGroup parentRelativeLayout = searchActivityLayout;
		parentRelativeLayout.addView(animationView);// 把这个神奇的东东放在最前面位置
		parentRelativeLayout.getLocationInWindow(locationParentX);

		ObjectAnimator animatorX, animatorY;
		animatorX = ObjectAnimator.ofFloat(
				animationView,
				"x",
				new float[] { from2ParentLayoutX[0] - locationParentX[0],
						to2ParentLayoutX[0] - locationParentX[0] });
		animatorY = ObjectAnimator.ofFloat(
				animationView,
				"y",
				new float[] { from2ParentLayoutX[1] - locationParentX[1],
						to2ParentLayoutX[1] - locationParentX[1] });

		AnimatorSet animatorSet = new AnimatorSet();// 组合动画
		animatorSet.setDuration(animationDuration);// 设置动画时间
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());// 设置动画插入器，先加速后减速
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				to.setImageDrawable(from.getDrawable());
				parentRelativeLayout.removeView(animationView);// 最后一定要移除它
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animatorSet.playTogether(animatorX, animatorY);// 同时执行两个动画
		animatorSet.start();
	}

	/**
	 * Shrinks a copy of iv to 70% while moving it to the horizontal centre of the parent and
	 * halfway toward the parent's top, then removes the copy. With a parent 720 wide, an icon 80
	 * wide starting at y 400, it ends at x 320, y 200.
	 */
	void startRemoveSongAnimation(ImageView iv) {
		final ImageView animationView = new ImageView(act);
		animationView.setImageDrawable(iv.getDrawable());
		animationView.setLayoutParams(new RelativeLayout.LayoutParams(iv.getWidth(), iv
				.getHeight()));

		int from2ParentLayoutX[] = new int[2];
		iv.getLocationInWindow(from2ParentLayoutX);
		int locationParentX[] = new int[2];
		ViewGroup searchActivityLayout = (ViewGroup) act
				.findViewById(R.id.searchActivityLayout);
		ViewGroup songParentLayout = (ViewGroup) act
				.findViewById(R.id.song_list_parent);
		if (searchActivityLayout == null) {
			searchActivityLayout = songParentLayout;
		}
		final ViewGroup parentRelativeLayout = searchActivityLayout;
		parentRelativeLayout.addView(animationView);// 把这个神奇的东东放在最前面位置
		parentRelativeLayout.getLocationInWindow(locationParentX);

		ObjectAnimator animatorScaleX, animatorScaleY, animatorX, animatorY;
		animatorScaleX = ObjectAnimator.ofFloat(animationView, "scaleX",
				new float[] { 1, 0.7f });
		animatorScaleY = ObjectAnimator.ofFloat(animationView, "scaleY",
				new float[] { 1, 0.7f });
		animatorX = ObjectAnimator.ofFloat(animationView, "x",
				new float[] { from2ParentLayoutX[0] - locationParentX[0],
						(parentRelativeLayout.getWidth() - iv.getWidth()) / 2 });
		animatorY = ObjectAnimator.ofFloat(animationView, "y",
				new float[] { from2ParentLayoutX[1] - locationParentX[1],
						(from2ParentLayoutX[1] - locationParentX[1]) / 2 });

		AnimatorSet animatorSet = new AnimatorSet();// 组合动画
		animatorSet.setDuration(animationDuration);// 设置动画时间
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());// 设置动画插入器，先加速后减速
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				parentRelativeLayout.removeView(animationView);// 最后一定要移除它
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animatorSet.playTogether(animatorScaleX, animatorScaleY, animatorX,
				animatorY);// 同时执行四个动画
		animatorSet.start();
	}

	/**
	 * Only title and icon are set here; scenes, the popup and the data are set up later in
	 * onCreate and update.
	 */
	public static ExpandableListFragment newInstance(String title, int resourceId) {
		ExpandableListFragment instance = new ExpandableListFragment();
		instance.title = title;
		instance.icon = resourceId;
		return instance;
	}

	public void setListener(KidSongExpandableListListener listener) {
		this.listener = listener;
	}

	/**
	 * Flags read at inflate time affect only rows built after the caches are cleared; the delete
	 * button is updated at once if it exists.
	 */
	public void changeStyle(boolean hideGroupView, boolean hideChildIcon,
			boolean showChildOrderNumber, boolean enableLongClick,
			boolean showDeleteButton) {
		this.hideGroupView = hideGroupView;
		this.hideChildIcon = hideChildIcon;
		this.showChildOrderNumber = showChildOrderNumber;
		this.enableLongClick = enableLongClick;
		this.showDeleteButton = showDeleteButton;
		if (btnDelete != null) {
			btnDelete.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Updates the flag, the checkbox of every cached song row and the delete button. btnDelete is
	 * dereferenced without a check, so this must run after onCreateView.
	 */
	public void setCheckBoxVisibility(int visibility) {
		showCheckBox = (visibility == View.VISIBLE);
		for (View childView : childViewCache.values()) {
			LinearLayout ll = (LinearLayout) childView
					.findViewById(R.id.linearLayoutBtn);
			CheckBox checkBox = (CheckBox) ll.findViewById(R.id.songCheckBox);
			checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
		}
		btnDelete.setVisibility(visibility);
	}

	/**
	 * The observer clears both view caches, so every row is rebuilt from the new object.
	 */
	public void update(JSONObject data) {
		this.expandableListViewData = data;
		expandableListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the animation methods, which build their temporary views from it.
		act = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Index 0 of the menu is the header label, hence the loop starts at 1. A scene's box is
	 * checked when SongOperator's song list for that scene holds a song whose server id equals the
	 * tagged song's id; the triangle click runs this before showing the popup.
	 */
	void updateSongMenu() {
		LinearLayout menuItemList = (LinearLayout) songMenu
				.findViewById(R.id.menu_item_list);
		for (int i = 1; i < menuItemList.getChildCount(); i++) {
			CheckBox cb = (CheckBox) menuItemList.getChildAt(i);
			cb.setChecked(false);
			ArrayList<Song> songList = so.getSongList((Scene) cb.getTag());
			for (Song s : songList) {
				try {
					// The tag is set by the triangle click and read again for each song.
					Object[] obj = (Object[]) songMenu.getTag();
					JSONObject songObj = (JSONObject) obj[1];

					if (s.getServer_id().equals(songObj.getLong("id"))) {
						cb.setChecked(true);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (KidSongApp) getActivity().getApplication();
		aq = app.getAQuery();
		so = new SongOperator();
		// Scenes whose type is not one of the five excluded values, ordered by local id, which
		// fixes the checkbox order.
		sceneList = app.getDaoSession().getSceneDao().queryBuilder()
				.where(SceneDao.Properties.Type.notEq(String.valueOf(6)),
						SceneDao.Properties.Type.notEq(String.valueOf(1)),
						SceneDao.Properties.Type.notEq(String.valueOf(5)),
						SceneDao.Properties.Type.notEq(String.valueOf(8)),
						SceneDao.Properties.Type.notEq(String.valueOf(2)))
				.orderAsc(SceneDao.Properties.Id).list();

		songMenu = (ScrollView) LayoutInflater.from(getActivity()).inflate(
				R.layout.song_menu, null);
		LinearLayout menuItemList = (LinearLayout) songMenu
				.findViewById(R.id.menu_item_list);

		// Header label at index 0 of the menu, which updateSongMenu skips.
		TextView tv = new TextView(getActivity());
		tv.setText("添加场景");
		tv.setTextSize(18);
		tv.setPadding(10, 10, 10, 10);
		tv.getPaint().setFakeBoldText(true);
		tv.setGravity(Gravity.CENTER);
		menuItemList.addView(tv);

		for (Scene s : sceneList) {
			final Scene scene = s;
			String name = scene.getName();
			// The scene with this fixed name is shown under a shorter label, which the toasts also
			// use.
			if (name.equals("红心收藏")) {
				name = "收藏";
			}
			final String sceneName = name;
			final CheckBox cb = new CheckBox(getActivity());
			cb.setTag(scene);
			cb.setText(name);
			cb.setButtonDrawable(R.drawable.song_menu_checkbox_selector);
			// A CheckBox toggles before its click listener runs, so isChecked here is the state
			// the user just chose: checked means add to the scene, unchecked means remove.
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Object[] obj = (Object[]) songMenu.getTag();
						JSONObject albumObj = (JSONObject) obj[0];
						JSONObject songObj = (JSONObject) obj[1];

						// The popup closes first, whatever happens next.
						popupWindow.dismiss();
						if (cb.isChecked()) {
							// Add to Scene according to cb.getTag()
							JSONObject sceneJSON = new JSONObject(scene
									.getContent());
							// An album already in the scene gets the song appended to its order
							// and map unless the id is present, so adding twice has no effect. For
							// album "7" with order [3], adding song 5 gives [3, 5].
							if (sceneJSON.getJSONObject("result").has(
									albumObj.getString("id"))) {
								if (!sceneJSON
										.getJSONObject("result")
										.getJSONObject(albumObj.getString("id"))
										.getJSONObject("song_list")
										.has(songObj.getString("id"))) {
									sceneJSON
											.getJSONObject("result")
											.getJSONObject(
													albumObj.getString("id"))
											.getJSONArray("song_list_order")
											.put(songObj.getInt("id"));
									sceneJSON
											.getJSONObject("result")
											.getJSONObject(
													albumObj.getString("id"))
											.getJSONObject("song_list")
											.put(songObj.getString("id"),
													songObj);
								}
							} else {
								// Parsing the string gives a separate object, so replacing its
								// song_list and order does not change the album shown in the list.
								// The album is added with only this song, and album_list_order is
								// created if the scene has none.
								JSONObject albumObjectCopy = new JSONObject(
										albumObj.toString());
								JSONArray songListOrder = new JSONArray();
								songListOrder.put(songObj.getInt("id"));
								albumObjectCopy.put("song_list_order",
										songListOrder);// song_list_order added
								JSONObject songList = new JSONObject();
								songList.put(songObj.getString("id"), songObj);
								albumObjectCopy.put("song_list", songList);// song_list added
								sceneJSON.getJSONObject("result").put(
										albumObjectCopy.getString("id"),
										albumObjectCopy);
								if (!sceneJSON.has("album_list_order")) {
									sceneJSON.put("album_list_order",
											new JSONArray());
								}
								sceneJSON
										.getJSONArray("album_list_order")
										.put(albumObjectCopy
												.getString("id"));
							}
							// The edited JSON is written back to the Scene row.
							scene.setContent(sceneJSON.toString());
							app.getDaoSession().getSceneDao().update(scene);

							int songId = songObj.getInt("id");
							if (getActivity() instanceof DiscoveryActivity) {
								// On a DiscoveryActivity the search_id of the data, or an empty
								// string, is sent; elsewhere the scene's recommend id is sent. The
								// last value is title and album id joined by an underscore.
								aq.addAndUploadStatistics(
										"20022",
										String.valueOf(songId),
										expandableListViewData.has("search_id")?expandableListViewData.getString("search_id"):"",
										scene_id,
										scene_name,
										title
												+ "_"
												+ albumObj.getString("id"));
							} else {
								aq.addAndUploadStatistics("20022",
										String.valueOf(songId),
										String.valueOf(scene.getRecommend_id()),
										scene_id, scene_name, title + "_" + albumObj.getString("id"));
							}
							String songURL = app.config.getSong_url_base()
									+ songObj.getString("link");
							// Only server songs are queued as a Download record and the download
							// task started; local songs already have a file.
							if (!songObj.has("local")) {
								app.getDaoSession()
										.getDownloadDao()
										.insert(new Download(null, "song",
												songObj.getString("id"),
												songObj.getString("name"),
												songURL, (long) 0));
								aq.startDownloadTask();
							}

							// A Song row is inserted once: local songs are matched by link and
							// stored with server id -1, server songs are matched by server id.
							if (songObj.has("local")) {
								if (app.getDaoSession()
										.getSongDao()
										.queryBuilder()
										.where(SongDao.Properties.Link
												.eq(songObj.getString("link")))
										.count() == 0) {
									app.getDaoSession()
											.getSongDao()
											.insert(new Song(null, (long) -1,
													songObj.getString("name"),
													"", songObj
															.getString("link"),
													"", 0, 0, ""));
								}
							} else {
								if (app.getDaoSession()
										.getSongDao()
										.queryBuilder()
										.where(SongDao.Properties.Server_id
												.eq(songObj.getString("id")))
										.count() == 0) {
									app.getDaoSession().getSongDao()
											.insert(new Song(null, songObj.getLong("id"),
													songObj.getString("name"),
													songObj.getString("icon"),
													songObj.getString("link"),
													songObj.getString("lrc"), 0, 0, ""));
								}
							}

							app.sendToast(songObj.getString("name") + " 被添加进 "
									+ sceneName);
						} else {
							// delete from scene according to cb.getTag();
							JSONObject sceneJSON = new JSONObject(scene
									.getContent());
							// Removes the song from the album's map, then rebuilds the order
							// without its id. If the album is not in the scene, getJSONObject
							// throws and the catch leaves everything unchanged.
							sceneJSON
									.getJSONObject("result")
									.getJSONObject(
											albumObj.getString("id"))
									.getJSONObject("song_list")
									.remove(songObj
											.getString("id"));

							JSONArray newSongListOrder = new JSONArray();
							for (int i = 0; i < sceneJSON
									.getJSONObject("result")
									.getJSONObject(albumObj.getString("id"))
									.getJSONArray("song_list_order").length(); i++) {
								if (sceneJSON
										.getJSONObject("result")
										.getJSONObject(
												albumObj.getString("id"))
										.getJSONArray("song_list_order")
										.getInt(i) != songObj.getInt("id")) {
									newSongListOrder.put(sceneJSON
											.getJSONObject("result")
											.getJSONObject(
													albumObj.getString("id"))
											.getJSONArray("song_list_order")
											.getInt(i));
								}
							}

							// An album left with no songs is dropped from "result" and from
							// album_list_order. Order [3] minus song 3 removes album "7" entirely.
							if (newSongListOrder.length() == 0) {
								sceneJSON.getJSONObject("result").remove(
										albumObj.getString("id"));
								JSONArray newAlbumListOrder = new JSONArray();

								for (int i = 0; i < sceneJSON.getJSONArray(
										"album_list_order").length(); i++) {
									if (!sceneJSON
											.getJSONArray("album_list_order")
											.getString(i)
											.equals(albumObj.getString("id"))) {
										newAlbumListOrder
												.put(sceneJSON
														.getJSONArray(
																"album_list_order")
														.getString(i));
									}
								}

								sceneJSON.put("album_list_order",
										newAlbumListOrder);
							} else {
								sceneJSON
										.getJSONObject("result")
										.getJSONObject(
												albumObj.getString("id"))
										.put("song_list_order",
												newSongListOrder);
							}
							scene.setContent(sceneJSON.toString());
							app.getDaoSession().getSceneDao().update(scene);

							// When the edited scene is the app's current scene on MainActivity,
							// the song leaves the play list; if songs remain, cover flow and
							// lyrics are rebuilt and the player stops, otherwise the activity
							// resets. The list is then redrawn from the edited scene JSON.
							if (getActivity() instanceof MainActivity) {
								MainActivity activity = (MainActivity) getActivity();
								if (KidSongApp.getInstance().getScene().getServer_id() == scene
										.getServer_id()) {
									KidSongApp.getInstance().getPlayList().removeSong(
											songObj.getLong("id"));
									if (KidSongApp.getInstance().getPlayList().getSongList().size() != 0) {
										activity.initCoverflowAndLyric();
										KidSongApp.getInstance().notifyAttitudeUpdate();
										WYPlayer.getInstance().stop();
									} else {
										activity.initActitvity(true);
									}
									update(sceneJSON);
								}
							}

							int songId = songObj.getInt("id");
							if (getActivity() instanceof DiscoveryActivity) {
								aq.addAndUploadStatistics(
										"20023",
										String.valueOf(songId),
										expandableListViewData.has("search_id")?expandableListViewData.getString("search_id"):"",
										scene_id,
										scene_name,
										title
												+ "_"
												+ albumObj.getString("id"));
							} else {
								aq.addAndUploadStatistics("20023",
										String.valueOf(songId),
										String.valueOf(scene.getRecommend_id()),
										scene_id, scene_name, title + "_" + albumObj.getString("id"));
							}
							// A pending Download record for this song, if found, is deleted; local
							// songs never had one.
							if (!songObj.has("local")) {
								Download download = app
										.getDaoSession()
										.getDownloadDao()
										.queryBuilder()
										.where(DownloadDao.Properties.Type
												.eq("song")
												,
												DownloadDao.Properties.Item_id
														.eq(songObj
																.getString("id")))
										.limit(1).unique();
								if (download != null) {
									app.getDaoSession().getDownloadDao()
											.delete(download);
								}
							}
							app.sendToast(songObj.getString("name") + " 被从 "
									+ sceneName + " 中移除");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			menuItemList.addView(cb);
		}

		// Width is 130 dp converted to pixels; at density 2.0 that is 260 px.
		final float scale = getResources().getDisplayMetrics().density;
		popupWindow = new PopupWindow(songMenu, (int) (130 * scale),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable, even one wrapping no bitmap, is set so touches outside the popup
		// can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(
				R.layout.fragment_kidsong_expandable_list, container, false);

		expandableListView = (ExpandableListView) fragmentView
				.findViewById(R.id.kidsongExpandableList);
		// The adapter is also stored as the view's tag.
		expandableListView.setAdapter(expandableListViewAdapter);
		expandableListView.setTag(expandableListViewAdapter);

		btnDelete = (Button) fragmentView
				.findViewById(R.id.btn_expandable_list_delete);
		// For each album key and each checked song, rebuilds that album's order without the song's
		// id and removes it from that album's song_list; albums that lack the song are left
		// unchanged. The selection is then cleared, the listener gets the edited data, and the
		// checkboxes and button are hidden.
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ArrayList<JSONObject> songList = new ArrayList<JSONObject>();
					JSONArray names = expandableListViewData
							.getJSONObject("result").names();
					// org.json returns null from names() when "result" is empty.
					if (names != null) {
						for (int i = 0; i < names.length(); i++) {
							for (JSONObject songObj : checkedMap.keySet()) {
								if (checkedMap.get(songObj)) {
									songList.add(songObj);
									JSONArray newSongOrderList = new JSONArray();
									for (int j = 0; j < expandableListViewData
											.getJSONObject("result")
											.getJSONObject(names.getString(i))
											.getJSONArray("song_list_order")
											.length(); j++) {
										if (expandableListViewData
												.getJSONObject("result")
												.getJSONObject(
														names.getString(i))
												.getJSONArray("song_list_order")
												.getInt(j) != songObj
												.getInt("id")) {
											newSongOrderList
													.put(expandableListViewData
															.getJSONObject(
																	"result")
															.getJSONObject(
																	names.getString(i))
															.getJSONArray(
																	"song_list_order")
															.getInt(j));
										}
									}
									expandableListViewData
											.getJSONObject("result")
											.getJSONObject(names.getString(i))
											.put("song_list_order",
													newSongOrderList);
									expandableListViewData
											.getJSONObject("result")
											.getJSONObject(names.getString(i))
											.getJSONObject("song_list")
											.remove(songObj
													.getString("id"));
								}
							}
						}
					}
					checkedMap.clear();

					if (listener != null) {
						listener.onDelete(expandableListViewData);
					}
					// Hide the check boxes and the delete button
					setCheckBoxVisibility(View.GONE);
					// On MainActivity the removed songs also leave the play list; if any remain,
					// cover flow and lyrics are rebuilt and the player stops, otherwise the
					// activity resets.
					if (getActivity() instanceof MainActivity) {
						MainActivity activity = (MainActivity) getActivity();
						if (songList.size() > 0) {
							for (JSONObject object : songList) {
								Long serverID = object.getLong("id");
								KidSongApp.getInstance().getPlayList().removeSong(serverID);
							}
							if (KidSongApp.getInstance().getPlayList().getSongList().size() != 0) {
								activity.initCoverflowAndLyric();
								KidSongApp.getInstance().notifyAttitudeUpdate();
								WYPlayer.getInstance().stop();
							} else {
								activity.initActitvity(true);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return fragmentView;
	}

	/**
	 * Groups are albums taken in album_list_order; children are songs taken in each album's
	 * song_list_order.
	 */
	BaseExpandableListAdapter expandableListViewAdapter = new BaseExpandableListAdapter() {

		// True when the album id appears in the "album" array of the bought list kept as JSON text
		// in the app config.
		boolean isAlreadyBought(JSONObject albumObj) throws JSONException {
			JSONObject boughtList = new JSONObject(app.config.getBought_list());
			for (int i = 0; i < boughtList.getJSONArray("album").length(); i++) {
				if (boughtList.getJSONArray("album").getString(i)
						.equals(albumObj.getString("id"))) {
					return true;
				}
			}
			return false;
		}

		// Maps the position through the album's song_list_order to a key in its song_list; a
		// missing key or an out-of-range position returns null.
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			try {
				if (expandableListViewData != null) {

					JSONObject resObj = (JSONObject) getGroup(groupPosition);
					String songId = resObj.getJSONArray("song_list_order")
							.getString(childPosition);

					JSONObject songObj2 = resObj.getJSONObject("song_list")
							.getJSONObject(songId);

					return songObj2;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		// Unique while an album has fewer than 100000 songs: group 2, child 5 gives 200005. It is
		// also the key of childViewCache.
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition * 100000 + childPosition;
		}

		// The count comes from song_list while getChild reads song_list_order, so both must hold
		// the same songs; the add and remove paths update them together.
		@Override
		public int getChildrenCount(int groupPosition) {
			try {
				if (expandableListViewData != null) {
					JSONObject resObj = (JSONObject) getGroup(groupPosition);
					return resObj.getJSONObject("song_list").length();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return 0;
		}

		// Returns the cached row for this position, or inflates and wires a new one. Each call
		// also starts a thread that passes the song JSON to SongOperator.updateSongEntity.
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				final ViewGroup parent) {

			try {
				if (expandableListViewData != null) {

					final JSONObject albumObj = (JSONObject) getGroup(groupPosition);
					final JSONObject songObj = (JSONObject) getChild(groupPosition,
							childPosition);
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							SongOperator so = new SongOperator();
							so.updateSongEntity(songObj);
						}
					});
					t.start();

					final int songId = songObj.getInt("id");
					final String songName = songObj.getString("name");
					final String songIcon = app.config.getImg_url_base()
							+ songObj.getString("icon");
					final String songIconOrig = songObj.getString("icon");
					final String songLink = songObj.getString("link");
					final String songURL = app.config.getSong_url_base()
							+ songObj.getString("link");

					final String songLRC = songObj.getString("lrc");
					final String songDesc = songObj.getString("description");

					// A cached row is returned as it is, so its content changes only after the
					// caches are cleared.
					if (childViewCache.containsKey(getChildId(groupPosition,
							childPosition))) {
						convertView = childViewCache.get(getChildId(
								groupPosition, childPosition));
					} else {
						LayoutInflater inflater = LayoutInflater
								.from(getActivity());
						convertView = inflater.inflate(
								R.layout.kidsong_expandable_list_song, null);

						// updateSongPlayingStatus reads this tag.
						convertView.setTag(songObj);
						childViewCache.put(getChildId(groupPosition,
								childPosition), convertView);

						// Set Song Icon
						ImageView songIconImageView = (ImageView) convertView
								.findViewById(R.id.songicon);
						if (hideChildIcon) {
							songIconImageView.setImageDrawable(null);
						} else {
							// The default icon shows first; a remote image is loaded only for
							// non-local songs.
							songIconImageView.setImageResource(R.drawable.ic_song_default);
							if (!songObj.has("local")) {
								aq.loadImageToView(songIconImageView, songIcon);
							}
						}
						// Set Song Order
						if (showChildOrderNumber) {
							TextView orderNumberTextView = (TextView) convertView
									.findViewById(R.id.songordernumber);
							// Two-digit, one-based numbering: position 0 shows "01", position 11
							// shows "12".
							orderNumberTextView.setText(String.format("%02d",
									+childPosition + 1));
						}

						// Set Song Name
						TextView songNameTextView = (TextView) convertView
								.findViewById(R.id.songName);
						songNameTextView.setText(songName);

						final LinearLayout ll = (LinearLayout) convertView
								.findViewById(R.id.linearLayoutBtn);

						// Set Song playing
						ImageView songPlaying = (ImageView) ll
								.findViewById(R.id.songPlaying);
						// The indicator starts hidden and shows when the song matches the app's
						// current play pair or WYPlayer's playing song.
						songPlaying.setVisibility(View.GONE);
						if (songObj.has("local")) {
							Pair<String, String> pair = app.mLocalPair;
							if (pair != null && pair.second.equals(songLink)) {
								songPlaying.setVisibility(View.VISIBLE);
							}
						} else {
							Pair<Long, String> pair = app.mPlayPair;
							if (pair != null && pair.first.equals((long) songId)) {
								songPlaying.setVisibility(View.VISIBLE);
							}
						}
						Song playingSong = WYPlayer.getInstance().getPlayingSong();
						if (playingSong != null && playingSong.getServer_id().equals((long) songId)) {
							songPlaying.setVisibility(View.VISIBLE);
						}

						// Set red heart checkbox
						if (showFavorateButton) {
							final CheckBox songFavBtn = (CheckBox) ll
									.findViewById(R.id.songFavBtn);
							songFavBtn.setVisibility(View.VISIBLE);
							songFavBtn
									.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(
												CompoundButton arg0,
												boolean isChecked) {
											SceneOperator so = new SceneOperator();
											if (isChecked) {
												songFavBtn
														.setButtonDrawable(R.drawable.btn_fav_yes);
												if (app.getDaoSession()
														.getSongDao()
														.queryBuilder()
														.where(SongDao.Properties.Server_id
																.eq(songId))
														.count() == 0) {
													app.getDaoSession()
															.getSongDao()
															.insertOrReplace(
																	new Song(
																			null,
																			(long) songId,
																			songName,
																			songIconOrig,
																			songLink,
																			songLRC,
																			1,
																			0,
																			songDesc));
												}
												so.addSongToSceneWithAlbumInfo(
														expandableListViewData,
														SceneOperator
																.getFavorite(),
														String.valueOf(songId));
											} else {
												songFavBtn
														.setButtonDrawable(R.drawable.btn_fav_no);
												so.removeSongFromContent(
														SceneOperator
																.getFavorite(),
														String.valueOf(songId));
											}
										}
									});
							// The listener is attached first, so the setChecked(true) below also
							// runs the add branch for songs already in favSongList.
							if (favSongList != null) {
								for (Song s : favSongList) {
									if (s.getServer_id().equals(
											(long) (songObj.getInt("id")))) {
										songFavBtn.setChecked(true);
										songFavBtn
												.setButtonDrawable(R.drawable.btn_fav_yes);
										break;
									}
								}
							}
						}

						// Set Triangle
						View triangle = convertView.findViewById(R.id.triangle);
						// Stores the row's album and song in the menu tag, syncs the scene
						// checkboxes, then shows the popup under the triangle.
						triangle.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Add song to scene
								songMenu.setTag(new Object[] { albumObj,
										songObj });

								updateSongMenu();

								popupWindow.showAsDropDown(v);
							}
						});

						// Set CheckBox
						CheckBox checkBox = (CheckBox) ll
								.findViewById(R.id.songCheckBox);
						checkBox.setVisibility(showCheckBox ? View.VISIBLE
								: View.GONE);
						// A song with no entry in the map starts unchecked.
						checkBox.setChecked(checkedMap.get(songObj)!=null&&checkedMap.get(songObj));
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton arg0,
									boolean checked) {
								checkedMap.put(songObj, checked);
							}
						});

						// Set click to play listener
						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(playSongInCoverFlow){
									Bundle bundle = new Bundle();
									bundle.putString("album", albumObj.toString());
									bundle.putString("songid", String.valueOf(songId));
									Intent intent = new Intent();
									intent.putExtras(bundle);
									intent.setClass(getActivity(),
											PlayAlbumActivity.class);
									startActivity(intent);
								}else{
								try {
									// Groups the pause and play paths so the branches below only
									// decide which one to run.
									class PlayController{
										void pause() throws JSONException{
											if (listener != null) {
												listener.onPauseSong(
														albumObj.getString("id"),
														songObj.getString("id"),
														childPosition);
											}
											if (songObj.has("local")
													&& getActivity() instanceof DiscoveryActivity) {
												LocalPlayer.getInstance()
														.pause();
											} else {
												WYPlayer.getInstance().pause();
											}
										}
										void play() throws JSONException{
											
											// Local songs send a statistics event; on a
											// DiscoveryActivity they play through LocalPlayer with
											// mLPC, elsewhere through WYPlayer with the raw link
											// and the play list index set to this position.
											if (songObj.has("local")) {
												aq.addAndUploadStatistics("20024", String.valueOf(songId), "", scene_id, scene_name, title + "_" + songLink);
												if(getActivity() instanceof DiscoveryActivity){
													LocalPlayer.getInstance()
													.play(songLink, mLPC);
												}else{
													WYPlayer.getInstance().play(songId,songObj.getString("link"));
													KidSongApp.getInstance().getPlayList().setIndex(childPosition);
												}
											} else {
												// Server songs notify the listener, then play the
												// full URL through WYPlayer and set the play list
												// index to this position.
												if (listener != null) {
													listener.onPlaySong(
															String.valueOf(albumObj.getInt("id")),
															String.valueOf(songObj.getInt("id")),
															childPosition);
												}
												if (getActivity() instanceof DiscoveryActivity) {
													String search_id = expandableListViewData.has("search_id")?String.valueOf(expandableListViewData.getInt("search_id")):String.valueOf(albumObj.getInt("id"));
													String recommend_id = String.valueOf(albumObj.getInt("id"));
												}
												WYPlayer.getInstance().play(songId,songURL);
												KidSongApp.getInstance().getPlayList().setIndex(childPosition);
											}
										}
									}
									PlayController pc = new PlayController();
									// Pause only when this song is the current track and its
									// player reports PLAY; otherwise play, which also covers a
									// paused or different track. Local songs match by link, server
									// songs by id.
									if (songObj.has("local")) {
										
										if(getActivity() instanceof DiscoveryActivity){
											Pair<String, String> pair = app.mLocalPair;
											if (pair != null
													&& pair.second
															.equals(songLink)
													&& LocalPlayer.getInstance().mPlayStatus == PlayerStatusEnum.PLAY) {
												pc.pause();
											} else {
												pc.play();
											}
										}else{
											Pair<Long, String> pair = app.mPlayPair;
											if (pair != null
													&& pair.second
															.equals(songLink)
													&& WYPlayer.getInstance().mPlayStatus == PlayerStatusEnum.PLAY) {
												pc.pause();
											} else {
												pc.play();
											}
										}
									} else {
										Pair<Long, String> pair = app.mPlayPair;
										if (pair != null
												&& pair.first.equals((long) (songId))
												&& WYPlayer.getInstance().mPlayStatus == PlayerStatusEnum.PLAY) {
											pc.pause();
										} else {
											pc.play();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								}
							}
						});
					

						// Set long click listener
						if (enableLongClick) {
							// Shows the checkboxes on every cached row; returning true consumes
							// the long press so no click follows.
							convertView
									.setOnLongClickListener(new View.OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {
											if (!showCheckBox) {
												showCheckBox = true;
												setCheckBoxVisibility(View.VISIBLE);
											}
											return true;
										}
									});
						}
					}
					return convertView;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// Looks up the album id at this position in album_list_order, then the album object in
		// "result"; an out-of-range position returns null.
		@Override
		public Object getGroup(int groupPosition) {
			try {
				if (expandableListViewData != null) {
					String albumId = expandableListViewData.getJSONArray(
							"album_list_order").getString(groupPosition);
					JSONObject resObj = expandableListViewData.getJSONObject(
							"result").getJSONObject(albumId);
					return resObj;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public int getGroupCount() {
			try {
				if (expandableListViewData != null) {
					// Counts entries in "result", which must match album_list_order's length for
					// getGroup to find each group.
					return expandableListViewData.getJSONObject("result")
							.length();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			try {
				if (expandableListViewData == null) {
					return null;
				} else if (hideGroupView) {
					expandableListView.expandGroup(groupPosition);
					return new View(getActivity());
				}

				if (groupViewCache.containsKey((long) groupPosition)) {
					return groupViewCache.get((long) groupPosition);
				}

				LayoutInflater inflater = LayoutInflater.from(getActivity());
				convertView = inflater.inflate(
						R.layout.kidsong_expandable_list_album, null);
				groupViewCache.put((long) groupPosition, convertView);

				final JSONObject albumObj = (JSONObject) getGroup(groupPosition);

				String albumIcon = app.config.getImg_url_base()
						+ albumObj.getString("icon");
				String albumName;
				// An album with an empty name gets a fixed placeholder label.
				if (albumObj.getString("name").isEmpty()) {
					albumName = "单曲";
				} else {
					albumName = albumObj.getString("name");
				}

				// Set albumIcon ImageView
				ImageView albumIconImageView = (ImageView) convertView
						.findViewById(R.id.albumIcon);
				if (!albumObj.has("local")) {
					aq.loadImageToView(albumIconImageView, albumIcon);
				}
				// Set albumName Text view
				TextView albumNameTextView = (TextView) convertView
						.findViewById(R.id.albumName);
				albumNameTextView.setText(albumName);
				albumNameTextView.getPaint().setFakeBoldText(true);

				// Set albumSize Text View
				TextView albumSizeTextView = (TextView) convertView
						.findViewById(R.id.albumSize);
				albumSizeTextView.setText("("
						+ albumObj.getJSONObject("song_list").length()
						+ "首)");

				// Set albumBuyBtn Button
				final Button buyAlbumBtn = (Button) convertView
						.findViewById(R.id.albumBuyBtn);

				// Coin price wins over score price: coin 0 and score 50 shows the score label. If
				// both are zero the text stays empty and the button is hidden below.
				if (albumObj.getInt("coin") != 0) {
					buyAlbumBtn.setText("金币:" + albumObj.getInt("coin"));
				} else if (albumObj.getInt("score") != 0) {
					buyAlbumBtn.setText("积分:" + albumObj.getInt("score"));
				}
				final JSONObject boughtList = new JSONObject(
						app.config.getBought_list());

				boolean alreadyBought = false;
				for (int i = 0; i < boughtList.getJSONArray("album").length(); i++) {
					if (boughtList.getJSONArray("album").getString(i)
							.equals(albumObj.getString("id"))) {
						alreadyBought = true;
						break;
					}
				}
				// Hidden when the album is bought, free, or its "album" field is empty; INVISIBLE
				// keeps its space in the layout.
				if (alreadyBought || buyAlbumBtn.getText().length() == 0 || albumObj.getString("album").isEmpty()) {
					buyAlbumBtn.setVisibility(View.INVISIBLE);
				} else { // Set Buy Button Click Listener
					// A focusable button inside a list row would keep the row from receiving its
					// own clicks.
					buyAlbumBtn.setFocusable(false);
					final String albumTitle = albumName;
					buyAlbumBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							try {
								final int albumId = albumObj.getInt("id");
								// Posts a purchase with the album id and user id. On "done" or
								// "already_bought" the id is added to the bought list, the config
								// is saved, the button is hidden and the list refreshes; the
								// user's level, score and coin are saved from any non-null reply.
								aq.ajax("https://api.kidsong.example/products.php?op=buy&pdt_ids="
										+ albumId + "&user_id="
										+ app.config.getUserid(),
										JSONObject.class, -1,
										new AjaxCallback<JSONObject>() {
											@Override
											public void callback(String url,
													JSONObject json,
													AjaxStatus status) {
												Utils.log(
														"KidSongExpandableListFragment",
														"callback:"
																+ url
																+ "\nstatus:"
																+ status.getMessage()
																+ "\njson:"
																+ (json == null ? null
																		: json.toString()));
												try {
													String msg = "";
													if (json != null) {
														if (json.getString(
																"result")
																.equals("done")
																|| json.getString(
																		"result")
																		.equals("already_bought")) {
															// boughtList was parsed when this header was built;
															// it gets the new id and is saved back whole.
															boughtList
																	.getJSONArray(
																			"album")
																	.put(albumId);
															app.config
																	.setBought_list(boughtList
																			.toString());
															v.setVisibility(View.INVISIBLE);
															notifyDataSetChanged();
														}
														app.config
																.setLevel(json
																		.getJSONObject(
																				"user")
																		.getInt("level"));
														app.config
																.setScore(json
																		.getJSONObject(
																				"user")
																		.getInt("score"));
														app.config
																.setCoin(json
																		.getJSONObject(
																				"user")
																		.getInt("coin"));
														app.getDaoSession()
																.getConfigDao()
																.update(app.config);
														// Any result not matched below keeps this generic
														// failure message.
														msg = "购买失败，原因：未知。";
														if (json.getString(
																"result")
																.equals("done")) {
															msg = albumTitle
																	+ "购买成功。";
														} else if (json
																.getString(
																		"result")
																.equals("already_bought")) {
															msg = "您曾经购买过"
																	+ albumTitle
																	+ "，无需再次购买。";
														} else if (json
																.getString(
																		"result")
																.equals("not_enough_coin")) {

															msg = "金币不足，购买"
																	+ albumTitle
																	+ "失败。";
														} else if (json
																.getString(
																		"result")
																.equals("not_enough_score")) {

															msg = "积分不足，购买"
																	+ albumTitle
																	+ "失败。";
														}
														app.sendToast(msg);
													} else {
														// A null reply means the request failed, shown as a
														// network prompt.
														app.sendToast(getResources()
																.getString(
																		R.string.badnetworkprompt));
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
								// The group opens as soon as the request is sent, not after the
								// reply.
								expandableListView.expandGroup(groupPosition);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}

				// The first album opens every time its header is built.
				if (groupPosition == 0) {
					expandableListView.expandGroup(groupPosition);
				}
				return convertView;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are derived from positions, and the view caches are keyed by them.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Song taps are handled by each row's own click listener instead of list selection.
			return false;
		}
	};
}
