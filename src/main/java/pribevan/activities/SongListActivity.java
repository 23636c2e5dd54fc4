/*
 * Shows the song library as an expandable list and shares playback state through static fields.
 * onCreate builds an ExpandableListFragment from the list kept from an earlier response and the
 * favourite songs in the database. It then asks the server for a fresh list and pushes it into the
 * fragment when it arrives. The fragment's listener writes the playing album, song and position
 * into the static fields, and leaving by home or back sets RESULT_OK and clears the static
 * instance.
 */
package pribevan.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.database.SongDao;
import pribevan.fragments.ExpandableListFragment;

public class SongListActivity extends SherlockFragmentActivity {
    /**
     * Static, so it stays reachable from anywhere until onOptionsItemSelected or onBackPressed
     * sets it back to null.
     */
    public static SongListActivity instance;
    ExpandableListFragment         kidSongListFragment;
    public static JSONObject       kidsongListData;
    public static String 				playingAlbumId;
    public static String 				playingSongId;
    public static int 					playingPosition;
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_PreferenceTheme);
        super.onCreate(savedInstanceState);
        instance = this;

        getWindow().getDecorView().setBackgroundDrawable(KidSongApp.getInstance().getDefaultBackground());
        
        // customize ActionBar
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setLogo(R.drawable.btn_actionbar_back);
        
        kidSongListFragment = ExpandableListFragment.newInstance("儿歌库", 0);
        kidSongListFragment.showFavorateButton = true;
        kidSongListFragment.showAddOrRemoveButton = false;
        // The fragment starts with the list kept from an earlier response in this process, which
        // is null if none has arrived yet, so the screen can be filled before the network answers.
        kidSongListFragment.expandableListViewData = kidsongListData;
        // Favourites are songs whose Favorite column equals 1.
        kidSongListFragment.favSongList = KidSongApp.getInstance().getDaoSession().getSongDao().queryBuilder().where(SongDao.Properties.Favorite.eq(1)).list();
        kidSongListFragment.setListener(new ExpandableListFragment.KidSongExpandableListListener() {
            @Override
            public void onPlaySong(String albumId, String songId, int position) {
                playingAlbumId = albumId;
                playingSongId = songId;
                playingPosition = position;
            }

            @Override
            public void onPauseSong(String albumId, String songId, int position) {
                // Pausing clears the IDs but keeps the position, so a null ID tells readers that
                // nothing is playing.
                playingAlbumId = null;
                playingSongId = null;
                playingPosition = position;
            }

            @Override
            public void onDelete(JSONObject dataAfterDelete) {
            }
        });
        // cached for one day
        KidSongApp.getInstance().getAQuery().ajax("http://songserver.example/products.php?op=albrcmd&user_id=" + KidSongApp.getInstance().config.getUserid(), JSONObject.class, 86400000L, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // When the result is null, the fragment keeps whatever data it already had, and
                // only a network error toast is shown.
                if (object != null) {
                    kidsongListData = object;
                    kidSongListFragment.update(object);
                } else {
                    KidSongApp.getInstance().sendToast(getResources().getString(R.string.badnetworkprompt));
                }
            }
        });
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content,kidSongListFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemid = item.getItemId();
        if(itemid == android.R.id.home){
            setResult(RESULT_OK);
            instance = null;
            finish();
        }
        // Every menu item is reported as handled, but only home closes the screen, the same way
        // onBackPressed does.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }

    @Override
    public void onBackPressed() {
            setResult(RESULT_OK);
            instance = null;
            finish();
    }


}
