/*
 * Hosts the discovery screen, a tabbed pager over a shared list of fragments: category, album,
 * ranking and local music. At startup the ranking page is filled from a remote JSON request and
 * the local page from a MediaStore scan. A search submitted in the action bar is routed through
 * onNewIntent. The first search inserts a search page at index 0, and every search loads remote
 * results into that page. Scene id and name taken from each intent are copied into every fragment.
 * Back and home pop the fragment back stack, or finish with RESULT_OK when it is empty.
 */
package pribevan.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvolia.kids_song.R;

import pribevan.KidSongAQuery;
import pribevan.KidSongApp;
import pribevan.component.player.LocalPlayer;
import pribevan.fragments.AlbumCategoryFragment;
import pribevan.fragments.AlbumListFragment;
import pribevan.fragments.DiscoveryFragment;
import pribevan.fragments.ExpandableListFragment;
import pribevan.fragments.TopListFragment;
import pribevan.util.Utils;

/**
 * 发现页面。
 * 
 */
public class DiscoveryActivity extends SherlockFragmentActivity {
	PageIndicator indicator;
	public String scene_id;
	public String scene_name;
	public KidSongApp app;
	public KidSongAQuery aq;
	ViewPager pager;
	/**
	 * Backing list read live by the adapter; its order fixes the page indexes, so initialize casts
	 * indexes 2 and 3, and a search page inserted at 0 shifts the others right.
	 */
	ArrayList<DiscoveryFragment> fragments = new ArrayList<DiscoveryFragment>();
	/**
	 * 加载中提示
	 */
	public PopupWindow loading;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the layout inflated next.
		setTheme(R.style.Theme_PreferenceTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery);
		// Must run before onNewIntent below, which uses pager, indicator, fragments and app.
		initialize();
		getWindow().getDecorView().setBackgroundDrawable(KidSongApp.getInstance().getDefaultBackground());
		// The launch intent is handled like later ones, so a search intent that starts the
		// activity loads results at once and sets the scene fields.
		onNewIntent(getIntent());
		KidSongApp.getInstance().addActivityToList(this.getClass().getName(), this);
	}
	@Override
	protected void onResume() {
		KidSongApp.getInstance().updateNotification(getClass());
		Log.d("ks2", "taskid:"+String.valueOf(this.getTaskId()));
		super.onResume();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Written on every focus change, gained or lost.
		KidSongApp.getInstance().mSharedPreferences.edit().putInt("discoveryflag", 1).commit();
	}

	@Override
	public void onBackPressed() {
		// With no fragment on the back stack the activity closes and reports RESULT_OK; otherwise
		// only the top fragment is popped.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			setResult(RESULT_OK);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Local playback stops whenever this screen leaves the foreground.
		LocalPlayer.getInstance().stop();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem search = menu.add("搜索").setActionView(R.layout.search_view);
		search.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
		// the search view hands a submitted word on as ACTION_SEARCH with extra "query"
		((SearchView) search.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// This intent carries no scene extras, so onNewIntent resets scene_id and
				// scene_name to "" for the search and for every fragment.
				onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", query));
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		//查询的专辑，场景id
		String query;
		// Missing extras become "" so the URL concatenation and the fragments never see null.
		scene_id= (intent.getStringExtra("scene_id")==null)?"":intent.getStringExtra("scene_id");
		scene_name=(intent.getStringExtra("scene_name")==null)?"":intent.getStringExtra("scene_name");
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String q = intent.getStringExtra("query");
			try {
				// The query is URL-decoded here and re-encoded with Uri.encode in the request; if
				// decoding fails, the method returns before touching any page.
				query=URLDecoder.decode(q, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}	
			// Size 4 means only the initial pages exist, so the search page is added once;
			// afterwards the size is 5 and later searches reuse index 0.
			if (fragments.size() == 4) {
				ExpandableListFragment f=ExpandableListFragment.newInstance("搜索", 0);
				f.playSongInCoverFlow=true;
				fragments.add(0,f);
				// Adapter and indicator are both notified; with getItemPosition returning
				// POSITION_NONE, every page is rebuilt at its new index.
				pager.getAdapter().notifyDataSetChanged();
				indicator.notifyDataSetChanged();
			}
			//word:搜索关键字
			loadRemoteListOfAlbumsAndSongs("http://api.example/products.php?op=sch&user_id=" + app.config.getUserid() + "&scene_id=" + scene_id + "&scene_name=" + Uri.encode(scene_name) + "&word=" + Uri.encode(query), (ExpandableListFragment) fragments.get(0));
			// The request is asynchronous, so this shows the search page before its results arrive
			// through update.
			pager.setCurrentItem(0);
		}
		// This also covers a search page that was just inserted.
		for(int i=0;i<fragments.size();i++){
			fragments.get(i).scene_id=scene_id;
			fragments.get(i).scene_name=scene_name;
		}
	}
 
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home mirrors onBackPressed, and it also restores the action bar title when it pops a
			// fragment.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				setResult(RESULT_OK);
				finish();
			} else {
				getSupportActionBar().setTitle("发现");
				getSupportFragmentManager().popBackStack();
				
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	void initialize() {
		app = KidSongApp.getInstance();
		aq = app.getAQuery();
		// The index order 0–3 set here is assumed by the casts at the end of this method.
		fragments.add(AlbumCategoryFragment.newInstance("分类", 0));
		fragments.add(AlbumListFragment.newInstance("专辑", 0));
		fragments.add(TopListFragment.newInstance("排行",0));
		fragments.add(ExpandableListFragment.newInstance("本地", 0));
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setLogo(R.drawable.btn_actionbar_back);
		pager = (ViewPager)findViewById(R.id.pager);
		pager.requestFocus();
		pager.setAdapter(new DiscoveryViewPagerAdapter(getSupportFragmentManager()));
		indicator = (PageIndicator)findViewById(R.id.pageIndicator);
		indicator.setViewPager(pager);
		loading = new PopupWindow(new ProgressBar(this, null, android.R.attr.progressBarStyleSmall), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// These casts run before any search page can be inserted, so indexes 2 and 3 still hold
		// the ranking and local pages.
		loadTopList((TopListFragment) fragments.get(2));
		loadLocalMusic((ExpandableListFragment) fragments.get(3));
	}

	void loadRemoteListOfAlbumsAndSongs(String url, final ExpandableListFragment frag) {
		Utils.log("SearchActivity", "loadRemoteListOfAlbumsAndSongs,url:" + url);
		// The third argument is AQuery's cache expiry in milliseconds; 86400000 ms is 24 hours.
		aq.ajax(url, JSONObject.class, 86400000L, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					Utils.log("DiscoveryActivity", url + "\nstatus:" + status.getMessage() + "\njson:" + ((json == null) ? null : json.toString()));
					// A null body counts as a network failure and shows a toast; exceptions thrown
					// by update are only printed.
					if (json != null) {
						frag.update(json);
					} else {
						KidSongApp.getInstance().sendToast(getResources().getString(R.string.badnetworkprompt));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	void loadTopList(final TopListFragment fragment) {
		//排行榜
		aq.ajax("http://api.example/products.php?op=ranklsts2&user_id="+app.config.getUserid(), JSONObject.class, 86400000L, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				// A failed ranking request leaves the page unchanged, with no message.
				if (object != null) {
					fragment.update(object);
				}
			}
		});
	}

	/**
	 * Builds the same JSON shape as the remote lists: "result" maps each folder to an album
	 * object, and "album_list_order" keeps folders in first-seen order.
	 */
	void loadLocalMusic(ExpandableListFragment fragment) {
		JSONObject localMusicData;
		JSONObject albumObj;
		JSONObject songObj;
		try {
			localMusicData = new JSONObject();
			localMusicData.put("result", new JSONObject());
			localMusicData.put("album_list_order", new JSONArray());
			ContentResolver musicResolver = getContentResolver();
			String[] projecions=new String[3];
			projecions[0]=MediaStore.Audio.Media._ID;
			projecions[1]=android.provider.MediaStore.Audio.Media.TITLE;
			projecions[2]=android.provider.MediaStore.Audio.Media.DATA;
			// All external audio rows are requested, with no filter or sort order.
			Cursor cursor = musicResolver.query(android.provider.MediaStore.Audio.Media.getContentUri("external"), projecions, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int idColumn = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
					int nameColumn = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
					int pathColumn = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA);
					do {
						String id = cursor.getString(idColumn);
						String path = cursor.getString(pathColumn);
						String title = cursor.getString(nameColumn);
						// Rows missing any of the three columns are skipped.
						if (id != null && path != null && title != null) {
							// The folder is the path up to its last slash, e.g.
							// "/sdcard/Music/a.mp3" gives "/sdcard/Music", and it serves as the
							// album id.
							String folder = path.substring(0, path.lastIndexOf('/'));
							// Only paths ending exactly in ".mp3" are kept; the check is
							// case-sensitive.
							if (path.endsWith(".mp3")) {
								if (!localMusicData.getJSONObject("result").has(folder)) {
									albumObj = new JSONObject();
									albumObj.put("local", "true");
									albumObj.put("album", "");
									albumObj.put("id", folder);
									// The display name drops the external storage prefix, e.g.
									// "/sdcard/Music" becomes "/Music" when that prefix is
									// "/sdcard".
									albumObj.put("name", folder.replace(Environment.getExternalStorageDirectory().getPath(), ""));
									albumObj.put("icon", "");
									albumObj.put("level", 0);
									albumObj.put("score", 0);
									albumObj.put("coin", 0);
									albumObj.put("song_list_order", new JSONArray());
									albumObj.put("song_list", new JSONObject());
									localMusicData.getJSONObject("result").put(folder, albumObj);
									localMusicData.getJSONArray("album_list_order").put(folder);
								}
								songObj = new JSONObject();
								songObj.put("local", "true");
								// The song's own id is negated, e.g. "57" becomes "-57", while the
								// order list and the song_list key below keep the raw "57".
								songObj.put("id", new BigDecimal(Integer.valueOf(id)).negate().toString());
								songObj.put("level", 0);
								songObj.put("score", 0);
								songObj.put("coin", 0);
								songObj.put("name", title);
								songObj.put("icon", "");
								songObj.put("link", path);
								songObj.put("lrc", "");
								songObj.put("description", "");
								// The album is looked up again, because albumObj holds a previous
								// album when this folder already existed.
								albumObj = localMusicData.getJSONObject("result").getJSONObject(folder);
								albumObj.getJSONArray("song_list_order").put(id);
								albumObj.getJSONObject("song_list").put(id, songObj);
							}
						}
					} while (cursor.moveToNext());
				}
				// The cursor is closed only after the loop has finished.
				cursor.close();
			}
			// Runs even when the query returned no cursor, giving the page empty lists.
			fragment.update(localMusicData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the outer fragments list directly, so count, titles and icons follow any insertion
	 * once it is notified.
	 */
	class DiscoveryViewPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

		public DiscoveryViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getIconResId(int index) {
			return fragments.get(index).icon;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		} 

		@Override
		public CharSequence getPageTitle(int position) {
			return fragments.get(position).title;
		}

		@Override
		public int getItemPosition(Object object) {
			// Always returning POSITION_NONE makes the pager drop and recreate every page on
			// notifyDataSetChanged, which keeps pages correct after the insert at index 0 shifts
			// positions.
			return POSITION_NONE;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}
}
