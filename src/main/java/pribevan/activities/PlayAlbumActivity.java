/*
 * Plays an album, passed as JSON in the "album" extra, as a new scene on the shared player screen.
 * The app's current scene is backed up first, the album JSON is converted to scene JSON, and the
 * new scene's id becomes mSceneID before initActitvity builds the screen. An optional "songid"
 * extra sets the song to start with. Back and home both finish the activity.
 */
package pribevan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.view.MenuItem;

import org.json.JSONObject;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.component.scene.SceneOperator;
import pribevan.util.JsonUtil;

public class PlayAlbumActivity extends BasePlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The current scene is backed up before anything else; MainActivity's onActivityResult
		// calls restoreScene in some cases.
		KidSongApp.getInstance().backupScene();
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main_window);
		Intent intent = this.getIntent();
		String album = intent.getStringExtra("album");
		if (album != null && !album.isEmpty()) {
			try {
				JSONObject sceneJson = JsonUtil.albumJson2SceneJson(album);
				// If conversion or creation throws, the error is printed and mSceneID keeps its
				// inherited value.
				mSceneID = SceneOperator.newScene(sceneJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String albumID = intent.getStringExtra("songid");
		if (albumID != null)
			mDefaultSongID = Long.parseLong(albumID);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		initActitvity(true);
	}

	@Override
	protected void onResume() {
		mApp.updateNotification(this.getClass());
		mApp.mIsAlbum=true;
		Log.d("ks2", "taskid:" + String.valueOf(this.getTaskId()));
		super.onResume();
	}

	@Override
	public void initActitvity(boolean isRefreash) {
		super.initActitvity(isRefreash);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back finishes at once, skipping the base key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
