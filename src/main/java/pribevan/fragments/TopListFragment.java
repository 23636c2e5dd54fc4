/*
 * Shows a ranking of albums and their songs in an expandable list and lets the user add a song to,
 * or remove it from, locally stored scenes through a popup checkbox menu. update() installs a JSON
 * object with "album_list_order" and "result", and the adapter reads albums and songs from it
 * through "song_list_order" and "song_list". The data change observer clears the row caches so
 * rows are rebuilt from the new data. onCreate builds the scene menu and popup, and a row's
 * triangle stores the album and song in the menu's tag before the menu opens. A checkbox click
 * then edits that scene's stored JSON and updates the download and song tables. onCreate must run
 * before any child row is bound, because binding uses app, aq, songMenu and popupWindow.
 */
package pribevan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvolia.kids_song.R;
import telvolia.ks.library.util.AndroidUtils;

import pribevan.KidSongAQuery;
import pribevan.KidSongApp;
import pribevan.activities.DiscoveryActivity;
import pribevan.activities.MainActivity;
import pribevan.activities.PlayAlbumActivity;
import pribevan.component.player.WYPlayer;
import pribevan.component.song.SongOperator;
import pribevan.config.PageConfig;
import pribevan.database.Download;
import pribevan.database.DownloadDao;
import pribevan.database.Scene;
import pribevan.database.SceneDao;
import pribevan.database.Song;
import pribevan.database.SongDao;

public class TopListFragment extends DiscoveryFragment {
    /**
     * Set in onCreateView; the adapter expands groups through it when hideGroupView is on.
     */
    public ExpandableListView expandableListView;
    /**
     * Expected shape: "result" maps album id to album object, "album_list_order" lists album ids
     * in display order, and an optional "search_id" is used in statistics. Each album holds "id",
     * "name", "song_list_order" and "song_list" keyed by song id.
     */
    public JSONObject expandableListViewData;

    Activity act;
    KidSongApp app;
    KidSongAQuery aq;
    /**
     * Read by the adapter: hideGroupView replaces album headers with empty views, and
     * hideChildIcon leaves song icons blank. The constructor sets the defaults through
     * changeStyle.
     */
    boolean hideGroupView = false;
    boolean hideChildIcon = false;
    boolean showChildOrderNumber = true;
    boolean enableLongClick = false;
    boolean showDeleteButton = false;
    /**
     * Used by updateSongMenu to read which songs each scene already holds.
     */
    SongOperator so;
    /**
     * Scenes offered in the popup, one checkbox each, loaded once in onCreate.
     */
    List<Scene> sceneList;
    /**
     * Its tag carries Object[]{album, song} for the row whose triangle was tapped last; both
     * updateSongMenu and the checkbox handlers read it.
     */
    ScrollView songMenu;
    PopupWindow popupWindow;
    /**
     * Row views kept so each row is inflated and filled only once. Children are keyed by
     * getChildId and groups by position. Both caches are emptied on every data change, so stale
     * rows never outlive an update().
     */
    HashMap<Long, View> childViewCache = new HashMap<Long, View>();
    HashMap<Long, View> groupViewCache = new HashMap<Long, View>();


    BaseExpandableListAdapter expandableListViewAdapter = new BaseExpandableListAdapter() {


        @Override
        public Object getGroup(int groupPosition) {
            // Position is mapped through album_list_order to an album id, which is then looked up
            // in result. Null is returned when no data is set or a lookup throws, for example when
            // the position is past the end of the order array.
            JSONObject album = null;
            try {
                if (expandableListViewData != null) {
                    String albumId = expandableListViewData.getJSONArray("album_list_order")
                            .getString(groupPosition);
                    album = expandableListViewData.getJSONObject("result")
                            .getJSONObject(albumId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return album;
        }

        @Override
        public int getGroupCount() {
            int groupCount = 0;
            try {
                if (expandableListViewData != null) {
                    // Counts keys in result rather than entries in album_list_order, so the two
                    // are expected to match one for one.
                    groupCount = expandableListViewData.getJSONObject("result").length();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return groupCount;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions double as ids; hasStableIds below relies on these and getChildId.
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            try {
                if (expandableListViewData != null) {
                    // With headers hidden, each group is forced open and given an empty view, so
                    // only the songs show.
                    if (hideGroupView) {
                        expandableListView.expandGroup(groupPosition);
                        convertView = new View(getActivity());
                    } else {
                        // A cached header is returned as is; a new one is inflated, cached, then
                        // filled with the album name and its icon from PageConfig.TOPLIST.
                        if (groupViewCache.containsKey((long) groupPosition)) {
                            convertView = groupViewCache.get((long) groupPosition);
                        } else {
                            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.album_toplist_expandablelist_group_item, null);
                            groupViewCache.put((long) groupPosition, convertView);

                            JSONObject albumObj = (JSONObject) getGroup(groupPosition);
                            String albumName = albumObj.getString("name");
                            TextView title = (TextView) convertView.findViewById(R.id.albumtitle);
                            title.setText(albumName);
                            ImageView icon = (ImageView) convertView.findViewById(R.id.albumicon);
                            icon.setImageResource(PageConfig.TOPLIST.get(albumName));
                        }
                    }
                } else {
                    convertView = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                convertView = null;
            }
            return convertView;
        }


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            JSONObject song = null;
            try {
                if (expandableListViewData != null) {
                    // Same two-step lookup as getGroup: song_list_order gives the song id at this
                    // index, and song_list gives the object.
                    JSONObject album = (JSONObject) getGroup(groupPosition);
                    String songId = album.getJSONArray("song_list_order")
                            .getString(childPosition);
                    song = album.getJSONObject("song_list")
                            .getJSONObject(songId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return song;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int childCount = 0;
            try {
                if (expandableListViewData != null) {
                    // Children are counted by the keys of song_list, not by the length of
                    // song_list_order.
                    childCount = ((JSONObject) getGroup(groupPosition))
                            .getJSONObject("song_list")
                            .names()
                            .length();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return childCount;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Encodes both positions in one id, e.g. group 2, child 7 gives 200007. Ids stay
            // distinct while an album has fewer than 100000 songs. This value is also the
            // childViewCache key.
            return groupPosition * 100000 + childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            try {
                if (expandableListViewData != null) {
                    final JSONObject albumObj = (JSONObject) getGroup(groupPosition);
                    final JSONObject songObj = (JSONObject) getChild(groupPosition, childPosition);

                    //用线程去跑数据库操作,更新song
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SongOperator so = new SongOperator();
                            so.updateSongEntity(songObj);
                        }
                    }).start();

                    String songName = songObj.getString("name");
                    // The JSON icon field is relative and is prefixed with the configured image
                    // base URL.
                    String songIconUrl = app.config.getImg_url_base() + songObj.getString("icon");

                    // The passed convertView is ignored. A cached row is reused, or a new one is
                    // inflated, tagged with its song JSON, cached and then filled once.
                    if (childViewCache.containsKey(getChildId(groupPosition, childPosition))) {
                        convertView = childViewCache.get(getChildId(groupPosition, childPosition));
                    } else {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.album_toplist_expandablelist_child_item, null);
                        convertView.setTag(songObj);
                        childViewCache.put(getChildId(groupPosition, childPosition), convertView);

                        ImageView songIconImageView = (ImageView) convertView.findViewById(R.id.songicon);
                        // The default picture is set first so a row never shows an empty slot
                        // while the remote icon loads. Songs carrying a "local" key skip the
                        // network load.
                        if (hideChildIcon) {
                            songIconImageView.setImageDrawable(null);
                        } else {
                            songIconImageView.setImageResource(R.drawable.ic_song_default);
                            if(!songObj.has("local"))
                                aq.loadImageToView(songIconImageView, songIconUrl);
                        }

                        TextView orderNumberTextView = (TextView) convertView.findViewById(R.id.songordernumber);
                        // One-based rank padded to two digits: position 0 shows "01", position 9
                        // shows "10".
                        orderNumberTextView.setText(String.format("%02d", childPosition + 1));
                        // Positions 0 to 2, the top three, get a different badge background from
                        // the rest.
                        if (childPosition < 3) {
                            orderNumberTextView.setBackgroundResource(R.drawable.ic_toplist_before3);
                        } else {
                            orderNumberTextView.setBackgroundResource(R.drawable.ic_toplist_after3);
                        }

                        TextView songNameTextView = (TextView) convertView.findViewById(R.id.songName);
                        songNameTextView.setText(songName);


                        View triangle = convertView.findViewById(R.id.triangle);
                        triangle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The album and song must be stored in the tag before
                                // updateSongMenu runs, because it reads the song from there. The
                                // popup is then anchored below the tapped triangle.
                                songMenu.setTag(new Object[]{albumObj, songObj});
                                updateSongMenu();
                                popupWindow.showAsDropDown(view);
                            }
                        });

                    }


                } else {
                    convertView = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                convertView = null;
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Lets the list match rows by the ids from getGroupId and getChildId across data
            // changes.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    };

    public TopListFragment() {
        // notifyDataSetChanged, called from update(), reaches this observer. Clearing both caches
        // forces getGroupView and getChildView to rebuild every row from the new data.
        expandableListViewAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                childViewCache.clear();
                groupViewCache.clear();
            }
        });
        // Default style: album headers and song icons shown, rank numbers on, long click and
        // delete button off.
        changeStyle(false, false, true, false, false);
    }

    public static TopListFragment newInstance(String title, int icon) {
        // title and icon belong to DiscoveryFragment; title is also used in statistics labels as
        // "title_albumId".
        TopListFragment topListFragment = new TopListFragment();
        topListFragment.title = title;
        topListFragment.icon = icon;
        return topListFragment;
    }

    public void changeStyle(boolean hideGroupView, boolean hideChildIcon, boolean showChildOrderNumber, boolean enableLongClick, boolean showDeleteButton) {
        this.hideGroupView = hideGroupView;
        this.hideChildIcon = hideChildIcon;
        this.showChildOrderNumber = showChildOrderNumber;
        this.enableLongClick = enableLongClick;
        this.showDeleteButton = showDeleteButton;
    }

    public void update(final JSONObject newAlbumList) {
        // The given object is kept by reference, and the adapter reads it live from then on.
        // Notifying clears the row caches through the observer in the constructor.
        expandableListViewData = newAlbumList;
        expandableListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        act = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Sets each scene checkbox to show whether that scene already has the song in the menu's tag.
     * Index 0 is skipped because it holds the header text view added in onCreate; each later child
     * is a CheckBox tagged with its Scene. A box is cleared first and checked on the first song
     * whose server id equals the JSON "id".
     */
    void updateSongMenu() {
        LinearLayout menuItemList = (LinearLayout) songMenu.findViewById(R.id.menu_item_list);
        for (int i = 1; i < menuItemList.getChildCount(); i++) {
            CheckBox checkbox = (CheckBox) menuItemList.getChildAt(i);
            checkbox.setChecked(false);
            ArrayList<Song> songList = so.getSongList((Scene) checkbox.getTag());
            Iterator<Song> itSongList = songList.iterator();
            Object[] obj = (Object[]) songMenu.getTag();
            JSONObject songObj = (JSONObject) obj[1];
            while (itSongList.hasNext()) {
                Song song = itSongList.next();
                try {
                    if (song.getServer_id().equals(songObj.getLong("id"))) {
                        checkbox.setChecked(true);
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
        // Loads every scene except types 6, 1, 5, 8 and 2, ordered by id, so the checkbox order
        // follows scene ids.
        sceneList = app.getDaoSession().getSceneDao().queryBuilder()
                .where(SceneDao.Properties.Type.notEq(String.valueOf(6)),
                        SceneDao.Properties.Type.notEq(String.valueOf(1)),
                        SceneDao.Properties.Type.notEq(String.valueOf(5)),
                        SceneDao.Properties.Type.notEq(String.valueOf(8)),
                        SceneDao.Properties.Type.notEq(String.valueOf(2))
                )
                .orderAsc(SceneDao.Properties.Id)
                .list();


        // The popup content is inflated once and reused for every row. A bold centred header is
        // added first, which is why updateSongMenu starts from index 1.
        songMenu = (ScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.song_menu, null);
        LinearLayout menuItemList = ((LinearLayout) songMenu.findViewById(R.id.menu_item_list));
        TextView tv = new TextView(getActivity());
        tv.setText("添加场景");
        tv.setTextSize(18f);
        tv.setPadding(10, 10, 10, 10);
        tv.getPaint().setFakeBoldText(true);
        tv.setGravity(Gravity.CENTER);
        menuItemList.addView(tv);

        for (final Scene scene : sceneList) {
            String name = scene.getName();
            // This scene name is shown with a shorter label; sceneName keeps the label for the
            // toast.
            if (name.equals("红心收藏")) {
                name = "收藏";
            }
            final String sceneName = name;
            final CheckBox cb = new CheckBox(getActivity());
            // The Scene tag is what updateSongMenu uses to find the scene's songs.
            cb.setTag(scene);
            cb.setText(name);
            cb.setButtonDrawable(R.drawable.song_menu_checkbox_selector);
            // A CheckBox toggles before its click listener runs, so isChecked gives the new state:
            // checked means add the song, unchecked means remove it. The popup is closed before
            // any work starts.
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        Object[] obj = (Object[]) songMenu.getTag();
                        final JSONObject albumObj = (JSONObject) obj[0];
                        final JSONObject songObj = (JSONObject) obj[1];
                        popupWindow.dismiss();

                        if (cb.isChecked()) {

                            // Scene content is parsed into the same JSON shape as the list data
                            // and edited here, then written back.
                            JSONObject sceneJSON = new JSONObject(scene.getContent());
                            // If the album is already in the scene, the song is appended only when
                            // its id is missing from song_list, so adding twice leaves one entry.
                            // The order array stores the id as an int, while song_list is keyed by
                            // its string form.
                            if (sceneJSON.getJSONObject("result").has(albumObj.getString("id"))) {
                                if (!sceneJSON.getJSONObject("result")
                                        .getJSONObject(albumObj.getString("id"))
                                        .getJSONObject("song_list").has(songObj.getString("id"))) {
                                    sceneJSON.getJSONObject("result")
                                            .getJSONObject(albumObj.getString("id"))
                                            .getJSONArray("song_list_order").
                                            put(songObj.getInt("id"));

                                    sceneJSON.getJSONObject("result")
                                            .getJSONObject(albumObj.getString("id"))
                                            .getJSONObject("song_list").
                                            put(songObj.getString("id"), songObj);
                                }
                            } else {
                                // New album: a copy is made by serialising and reparsing, so
                                // replacing its song_list and song_list_order does not touch the
                                // album shown in this list. The copy starts with only this song.
                                JSONObject albumObjectCopy = new JSONObject(albumObj.toString());
                                JSONArray songListOrder = new JSONArray();
                                songListOrder.put(songObj.getInt("id"));
                                albumObjectCopy.put("song_list_order", songListOrder);
                                JSONObject songList = new JSONObject();
                                songList.put(songObj.getString("id"), songObj);
                                albumObjectCopy.put("song_list", songList);

                                sceneJSON.getJSONObject("result").put(albumObjectCopy.getString("id"), albumObjectCopy);

                                // Older scene content may lack album_list_order; it is created
                                // empty before the album id is appended.
                                if (!sceneJSON.has("album_list_order")) {
                                    sceneJSON.put("album_list_order", new JSONArray());
                                }
                                sceneJSON.getJSONArray("album_list_order").put(albumObjectCopy.getString("id"));
                            }

                            // Saving the serialised JSON back through the DAO is what makes the
                            // change last; the in-memory edit alone is lost.
                            scene.setContent(sceneJSON.toString());
                            app.getDaoSession().getSceneDao().update(scene);

                            int songId = songObj.getInt("id");
                            // Event 20022 records an add. From DiscoveryActivity the third value
                            // is the list's search_id, or an empty string when there is none;
                            // elsewhere it is the scene's recommend id.
                            if (getActivity() instanceof DiscoveryActivity) {
                                aq.addAndUploadStatistics("20022",
                                        String.valueOf(songId),
                                        expandableListViewData.has("search_id") ? expandableListViewData.getString("search_id") : "",
                                        scene_id,
                                        scene_name,
                                        title + "_" + albumObj.getString("id"));
                            } else {
                                aq.addAndUploadStatistics("20022",
                                        String.valueOf(songId),
                                        String.valueOf(scene.getRecommend_id()),
                                        scene_id,
                                        scene_name,
                                        title + "_" + albumObj.getString("id"));
                            }


                            // 添加到DownloadList
                            String songURL = app.config.getSong_url_base() + songObj.getString("link");
                            // Only songs without a "local" key are queued in the download table,
                            // and the download task is started at once.
                            if(!songObj.has("local")) {
                                app.getDaoSession().getDownloadDao().insert(new Download(null, "song", songObj.getString("id"),
                                        songObj.getString("name"), songURL, (long) 0));
                                aq.startDownloadTask();
                            }

                            //添加到SongList
                            if(songObj.has("local")) {
                                long count = app.getDaoSession().getSongDao().queryBuilder()
                                        .where(SongDao.Properties.Link.eq(songObj.getString("link"))).count();
                                if(count == 0)
                                    app.getDaoSession().getSongDao().insert(new Song(null, (long) -1, songObj.getString("name"),
                                            "", songObj.getString("link"), "", 0, 0, ""));
                            } else {
                                long count = app.getDaoSession().getSongDao().queryBuilder()
                                        .where(SongDao.Properties.Server_id.eq(songObj.getString("id"))).count();
                                if(count == 0)
                                    app.getDaoSession().getSongDao().insert(new Song(null, songObj.getLong("id"), songObj.getString("name"),
                                            songObj.getString("icon"), songObj.getString("link"), songObj.getString("lrc"), 0, 0, ""));
                            }

                            app.sendToast(songObj.getString("name") + " 被添加进 " + sceneName);

                        } else {

                            // Removal assumes the album is already in this scene. If it is not,
                            // the lookup throws, the catch at the bottom handles it and nothing is
                            // saved.
                            JSONObject sceneJSON = new JSONObject(scene.getContent());
                            sceneJSON.getJSONObject("result")
                                    .getJSONObject(albumObj.getString("id"))
                                    .getJSONObject("song_list").remove(songObj.getString("id"));


                            // song_list_order is rebuilt without this id by comparing ints, e.g.
                            // [3, 7, 9] with song 7 removed becomes [3, 9].
                            JSONArray newSongListOrder = new JSONArray();

                            for (int i = 0; i < sceneJSON.getJSONObject("result")
                                    .getJSONObject(albumObj.getString("id"))
                                    .getJSONArray("song_list_order").length(); ++i) {

                                if (sceneJSON.getJSONObject("result")
                                        .getJSONObject(albumObj.getString("id"))
                                        .getJSONArray("song_list_order").getInt(i)
                                        != songObj.getInt("id")) {

                                    newSongListOrder.put(sceneJSON.getJSONObject("result")
                                            .getJSONObject(albumObj.getString("id"))
                                            .getJSONArray("song_list_order").getInt(i));

                                }


                            }
                            // When the album has no songs left, it is dropped from both result and
                            // album_list_order, so both describe the same albums.
                            if (newSongListOrder.length() == 0) {
                                sceneJSON.getJSONObject("result").remove(albumObj.getString("id"));

                                JSONArray newAlbumListOrder = new JSONArray();
                                for (int i = 0; i < sceneJSON.getJSONArray("album_list_order").length(); ++i) {
                                    if (!sceneJSON.getJSONArray("album_list_order").getString(i)
                                            .equals(albumObj.getString("id"))) {
                                        newAlbumListOrder.put(sceneJSON.getJSONArray("album_list_order").getString(i));
                                    }
                                }
                                sceneJSON.put("album_list_order", newAlbumListOrder);
                            } else {
                                sceneJSON.getJSONObject("result")
                                        .getJSONObject(albumObj.getString("id"))
                                        .put("song_list_order", newSongListOrder);
                            }
                            scene.setContent(sceneJSON.toString());
                            app.getDaoSession().getSceneDao().update(scene);

                            // Only inside MainActivity, and only when the edited scene is the
                            // app's current scene, is the song also taken out of the live play
                            // list.
                            if (getActivity() instanceof MainActivity) {
                                MainActivity activity = (MainActivity) getActivity();
                                if (KidSongApp.getInstance().getScene().getServer_id() == scene.getServer_id()) {
                                    KidSongApp.getInstance().getPlayList().removeSong(songObj.getLong("id"));

                                    // If songs remain, the cover flow and lyrics are rebuilt,
                                    // listeners are notified and the player stops. An empty play
                                    // list reinitialises the activity instead.
                                    if (KidSongApp.getInstance().getPlayList().getSongList().size() != 0) {
                                        activity.initCoverflowAndLyric();
                                        KidSongApp.getInstance().notifyAttitudeUpdate();
                                        WYPlayer.getInstance().stop();
                                    } else {
                                        activity.initActitvity(true);
                                    }


                                    // The list then shows the edited scene content, which also
                                    // clears the row caches.
                                    update(sceneJSON);
                                }
                            }


                            int songId = songObj.getInt("id");
                            // Event 20023 records a removal, with the same choice of third value
                            // as for adds.
                            if (getActivity() instanceof DiscoveryActivity) {
                                aq.addAndUploadStatistics("20023",
                                        String.valueOf(songId),
                                        expandableListViewData.has("search_id") ? expandableListViewData.getString("search_id") : "",
                                        scene_id,
                                        scene_name,
                                        title + "_" + albumObj.getString("id"));
                            } else {
                                aq.addAndUploadStatistics("20023",
                                        String.valueOf(songId),
                                        String.valueOf(scene.getRecommend_id()),
                                        scene_id,
                                        scene_name,
                                        title + "_" + albumObj.getString("id"));
                            }

                            // 从DownloadList中移除
                            if(!songObj.has("local")) {
                                // Deletes at most one download row of type "song" with this song
                                // id; a missing row is left alone.
                                Download download = app.getDaoSession().getDownloadDao().queryBuilder()
                                        .where(DownloadDao.Properties.Type.eq("song"), DownloadDao.Properties.Item_id.eq(songObj.getString("id")))
                                        .limit(1).unique();
                                if (download != null) {
                                    app.getDaoSession().getDownloadDao().delete(download);
                                }
                            }

                            app.sendToast(songObj.getString("name") + " 被从 " + sceneName + " 中移除");

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            menuItemList.addView(cb);

        }


        // Width is 130 dp converted to pixels, e.g. density 2.0 gives 260 px. Height wraps the
        // menu, and the window is focusable.
        popupWindow = new PopupWindow(songMenu, (int) (130 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // An empty bitmap drawable still gives the window a background, which PopupWindow needs on
        // older platform versions before outside touches dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_toplist, container, false);
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.toplistexpandableview);
        // The adapter is also stored as the view's tag, so holders of the view can reach it.
        expandableListView.setAdapter(expandableListViewAdapter);
        expandableListView.setTag(expandableListViewAdapter);
        // The group indicator is placed at the right edge: its right bound is the screen width
        // minus 25 dp, and its left bound is a further image width in. E.g. width 1080, 25 dp = 75
        // px and a 60 px image give 945 to 1005.
        expandableListView.setGroupIndicator(getResources().getDrawable(R.drawable.selector_toplist_expandablelistview));
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_toplist_expand);
        int left = bitmap.getWidth();
        int right = AndroidUtils.dp2px(getActivity(), 25);
        // setIndicatorBoundsRelative exists only from API 18, so older versions use the absolute
        // bounds call.
        if(Build.VERSION.SDK_INT > 17) {
            expandableListView.setIndicatorBoundsRelative(app.mDisplayMetric.first - right - left, app.mDisplayMetric.first - right);
        } else {
            expandableListView.setIndicatorBounds(app.mDisplayMetric.first - right - left, app.mDisplayMetric.first - right);
        }
        // A song tap opens PlayAlbumActivity with the whole album as a JSON string and the tapped
        // song's id from song_list_order.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, final int groupposition, int childPosition, long l) {
                try {
                    try {
                        if (expandableListViewData != null) {
                            String albumId = expandableListViewData.getJSONArray("album_list_order")
                                    .getString(groupposition);
                            JSONObject albumJson = expandableListViewData.getJSONObject("result")
                                    .getJSONObject(albumId);

                            Bundle bundle = new Bundle();
                            bundle.putString("album", albumJson.toString());
                            bundle.putString("songid", albumJson.getJSONArray("song_list_order")
                                    .getString(childPosition));
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), PlayAlbumActivity.class);
                            startActivity(intent);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    // Returning inside finally reports the click as handled in every case and also
                    // discards any exception still thrown from the try block.
                    return true;
                }
            }
        });
        return rootView;
    }
}
