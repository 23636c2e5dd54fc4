/*
 * Robolectric tests that drive the discovery screen, the album player, album purchase and the song
 * library through their views, starting from a loaded main screen. Device supplies the media
 * store, the media player and the waits, and Device.settle() or waitFor() follows actions whose
 * effects come from background work or the main looper's clock. The helpers open discovery from
 * the main screen's action bar, show a tab, find the page on screen, run a search and read the
 * next started activity. Assertions check shown texts through Ui, scene contents through
 * SceneOperator, and stored rows through the app's DAO session.
 */
package pribevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;

import pribevan.activities.DiscoveryActivity;
import pribevan.activities.MainActivity;
import pribevan.activities.PlayAlbumActivity;
import pribevan.activities.SongListActivity;
import pribevan.component.player.LocalPlayer;
import pribevan.component.player.WYPlayer;
import pribevan.component.scene.SceneOperator;
import pribevan.database.DownloadDao;
import pribevan.database.SongDao;
import pribevan.enums.PlayerStatusEnum;
import songservice.SongService;
import telvolia.kids_song.R;

/** Discovery, the album player, album purchase and the song library. */
@RunWith(FreshProcessRunner.class)
public class DiscoveryTest {
    private KidSongApp app;
    private MainActivity main;

    /**
     * Device.start waits for the app's start-up settings and mainScreen waits for a scene, so each
     * test begins from a main screen with its scene loaded.
     */
    @Before
    public void started() throws Exception {
        app = Device.start();
        main = Device.mainScreen();
    }

    /** Taps 发现 on the main screen's action bar and opens what it starts. */
    private ActivityController<DiscoveryActivity> discoveryController() throws Exception {
        Ui.find(main.getWindow().getDecorView(), "发现").performClick();
        // The main screen starts discovery for a result with request code 1127. A later test hands
        // that result back to the main screen.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1127, started.requestCode);
        // Robolectric records started activities without launching them, so the test builds
        // DiscoveryActivity from the captured intent.
        ActivityController<DiscoveryActivity> controller = Robolectric.buildActivity(DiscoveryActivity.class, started.intent).setup();
        Device.settle();
        return controller;
    }

    private DiscoveryActivity discovery() throws Exception {
        return discoveryController().get();
    }

    /** Shows the tab and answers its view. */
    private static View page(DiscoveryActivity discovery, int index) throws Exception {
        ViewPager pager = (ViewPager) discovery.findViewById(R.id.pager);
        // Passing false skips the page animation, so the page is already in place once settle()
        // returns.
        pager.setCurrentItem(index, false);
        Device.settle();
        return shown(pager);
    }

    private static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The page on screen is the child whose left edge equals the pager's scroll position.
            // The method answers null if no page is laid out there.
            if (child.getLeft() == pager.getScrollX())
                return child;
        }
        return null;
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void search(DiscoveryActivity discovery, String word) throws Exception {
        // Passing true submits the query, as when the user presses search.
        Ui.find(discovery.getWindow().getDecorView(), SearchView.class).setQuery(word, true);
        Device.settle();
    }

    @Test
    public void categoriesOpenTheirAlbumsAndBackReturns() throws Exception {
        DiscoveryActivity discovery = discovery();
        View categories = page(discovery, 0);
        // The expected text lists the first category followed by three sub-categories, each with
        // its song count.
        assertTrue(Ui.texts(categories).startsWith("儿歌|中文童谣|4首|英文儿歌|3首|影视动漫|3首|"));
        ((View) Ui.find(categories, "影视动漫").getParent()).performClick();
        Device.settle();
        assertEquals(View.GONE, discovery.findViewById(R.id.searchActivityLayout).getVisibility());
        ViewGroup content = (ViewGroup) discovery.findViewById(android.R.id.content);
        // The album list is inside the last view added to the content frame, on top of the search
        // layout that was just hidden.
        ListView albums = Ui.find(content.getChildAt(content.getChildCount() - 1), ListView.class);
        assertTrue(Ui.texts(albums).startsWith("动画儿歌|影视动漫    3首|"));
        albums.getChildAt(0).performClick();
        assertEquals(PlayAlbumActivity.class.getName(), nextActivity().getComponent().getClassName());

        // Back closes the album list instead of leaving discovery.
        discovery.onBackPressed();
        Device.settle();
        assertEquals(View.VISIBLE, discovery.findViewById(R.id.searchActivityLayout).getVisibility());
    }

    @Test
    public void categoryAlbumsStayTheSameWhenTheScreenIsRebuilt() throws Exception {
        ActivityController<DiscoveryActivity> controller = discoveryController();
        ((View) Ui.find(page(controller.get(), 0), "影视动漫").getParent()).performClick();
        Device.settle();
        controller.recreate(); // as on a rotation
        Device.settle();
        ViewGroup content = (ViewGroup) controller.get().findViewById(android.R.id.content);
        // After the rebuild, the list must still show the chosen category's albums rather than
        // starting over.
        ListView albums = Ui.find(content.getChildAt(content.getChildCount() - 1), ListView.class);
        assertTrue(Ui.texts(albums), Ui.texts(albums).startsWith("动画儿歌|影视动漫    3首|"));
    }

    @Test
    public void albumsTabListsTwoAlbumsARowAndOpensTheAlbumPlayer() throws Exception {
        DiscoveryActivity discovery = discovery();
        ListView rows = Ui.find(page(discovery, 1), ListView.class);
        // The three rows each hold two recommended albums.
        assertEquals(3, rows.getAdapter().getCount());
        assertTrue(Ui.texts(rows.getChildAt(0)).startsWith("经典儿歌|4首|英文儿歌|3首|"));
        // The second button in the first row opens the album player, with that album's JSON in the
        // "album" extra.
        rows.getChildAt(0).findViewById(R.id.discovery_album_2).performClick();
        Intent album = nextActivity();
        assertEquals(PlayAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("英文儿歌", new JSONObject(album.getStringExtra("album")).getString("name"));
    }

    @Test
    public void chartSongIsAddedToACheckedSceneAndRemovedWithItsAlbum() throws Exception {
        DiscoveryActivity discovery = discovery();
        ExpandableListView charts = Ui.find(page(discovery, 2), ExpandableListView.class);
        assertEquals("新品榜|人气榜|", Ui.texts(charts)); // 红心榜 only once a song has a like
        for (int group = 1; group >= 0; group--) // a user's tap on each chart, the last first
            charts.performItemClick(charts.getChildAt(group), group, charts.getItemIdAtPosition(group));
        Device.settle();
        assertTrue(charts.isGroupExpanded(0) && charts.isGroupExpanded(1));
        // Group 0 is expanded, so child 1 of the list view is the first song of 新品榜, directly
        // under its header.
        View newest = charts.getChildAt(1);
        assertTrue(Ui.texts(newest).startsWith("01|铃儿响叮当|"));
        // The triangle opens a popup that holds one check box per scene.
        newest.findViewById(R.id.triangle).performClick();
        LinearLayout menu = (LinearLayout) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_item_list);
        CheckBox wakeUp = (CheckBox) Ui.find(menu, "起床");
        assertFalse(wakeUp.isChecked());
        wakeUp.performClick();
        Device.settle();
        assertEquals("铃儿响叮当 被添加进 起床", ShadowToast.getTextOfLatestToast());
        // Adding the song puts its id 603 into scene 3's content and creates a song row, a
        // download record and a statistics entry for it.
        assertTrue(SceneOperator.getScene(3).getContent().contains("\"603\""));
        assertEquals(1, app.getDaoSession().getSongDao().queryBuilder().where(SongDao.Properties.Server_id.eq(603)).count());
        assertEquals(1, app.getDaoSession().getDownloadDao().queryBuilder().where(DownloadDao.Properties.Item_id.eq("603")).count());
        assertTrue(app.getDaoSession().getStatisticsDao().loadAll().get(0).getAction_items().startsWith("20022,603,"));

        newest.findViewById(R.id.triangle).performClick();
        assertTrue(wakeUp.isChecked());
        wakeUp.performClick(); // the last song of its album in the scene
        JSONObject scene = new JSONObject(SceneOperator.getScene(3).getContent());
        // Removing the last song of album 9001 also takes the album out of the scene's result and
        // order list, and deletes the download record.
        assertFalse(scene.getJSONObject("result").has("9001"));
        assertEquals(0, scene.getJSONArray("album_list_order").length());
        assertEquals(0, app.getDaoSession().getDownloadDao().queryBuilder().where(DownloadDao.Properties.Item_id.eq("603")).count());
    }

    @Test
    public void localTabListsMp3FilesByFolderAndPlaysThem() throws Exception {
        DiscoveryActivity discovery = discovery();
        ExpandableListView local = Ui.find(page(discovery, 3), ExpandableListView.class);
        // Only mp3 files are listed, so two folders show and ring.wav from the media store is left
        // out.
        assertEquals(2, local.getExpandableListAdapter().getGroupCount());
        assertEquals(2, local.getExpandableListAdapter().getChildrenCount(0));
        String texts = Ui.texts(local);
        assertTrue(texts, texts.contains("/Music|(2首)|") && texts.contains("01|宝宝的歌|") && !texts.contains("铃声"));
        View baby = Ui.find(local, "宝宝的歌");
        View row = (View) baby.getParent();
        // Tapping a row plays its file through LocalPlayer and records the file's path in
        // app.mLocalPair.
        row.performClick();
        assertEquals(PlayerStatusEnum.PLAY, LocalPlayer.getInstance().mPlayStatus);
        assertTrue(app.mLocalPair.second.endsWith("/Music/baby.mp3"));
        ImageView playing = (ImageView) row.findViewById(R.id.songPlaying);
        assertEquals(View.VISIBLE, playing.getVisibility());
        assertTrue(playing.getDrawable() instanceof AnimationDrawable);
        // The player is kept so the test can check that pausing and resuming reuse the same
        // MediaPlayer.
        MediaPlayer first = ReflectionHelpers.getField(LocalPlayer.getInstance(), "mPlayer");
        row.performClick();
        assertEquals(PlayerStatusEnum.PAUSE, LocalPlayer.getInstance().mPlayStatus);
        row.performClick(); // resumes the same player
        assertEquals(PlayerStatusEnum.PLAY, LocalPlayer.getInstance().mPlayStatus);
        assertSame(first, ReflectionHelpers.getField(LocalPlayer.getInstance(), "mPlayer"));
        ((View) Ui.find(local, "摇一摇").getParent()).performClick();
        assertTrue(app.mLocalPair.second.endsWith("/Music/shake.mp3"));
        // Switching songs released the earlier player, which Robolectric reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void searchAddsATabWithTheMatchingSongsAndAlbums() throws Exception {
        DiscoveryActivity discovery = discovery();
        search(discovery, "小");
        ViewPager pager = (ViewPager) discovery.findViewById(R.id.pager);
        // The search adds a fifth tab, titled 搜索, in front of the other four.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("搜索", pager.getAdapter().getPageTitle(0));
        ExpandableListView results = Ui.find(shown(pager), ExpandableListView.class);
        // The delete labels are stripped, so the comparison covers only the song group and its
        // names in order.
        assertEquals("单曲|(4首)||01|小星星|||02|小星星英文版|||03|小燕子|||04|小夜曲|||", Ui.texts(results).replace("删除|", ""));
        ((View) Ui.find(results, "小燕子").getParent()).performClick();
        Intent album = nextActivity();
        // A song in the results opens the album player with the song's id in the "songid" extra.
        assertEquals("302", album.getStringExtra("songid"));

        search(discovery, "小星星&小燕子"); // the whole word is sent, and no name holds it
        assertEquals(5, pager.getAdapter().getCount());
        // The search tab remains, but with no groups.
        assertEquals(0, Ui.find(shown(pager), ExpandableListView.class).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void albumPlayingWhenDiscoveryIsLeftBecomesTheFirstRecommendedAlbum() throws Exception {
        DiscoveryActivity discovery = discovery();
        // Opens the first recommended album and builds its player from the started intent.
        Ui.find(page(discovery, 1), ListView.class).getChildAt(0).findViewById(R.id.discovery_album_1).performClick();
        PlayAlbumActivity album = Robolectric.buildActivity(PlayAlbumActivity.class, nextActivity()).setup().get();
        // The album player switches the app's scene to this album, a scene of type 8.
        Device.waitFor(() -> "经典儿歌".equals(app.getScene().getName()) && album.mAddsongCompositeFragment != null);
        assertEquals(8, app.getScene().getType().intValue());
        album.findViewById(R.id.play).performClick();
        Device.waitFor(() -> WYPlayer.getInstance().getStatus() == PlayerStatusEnum.PLAY);
        album.finish();
        discovery.onBackPressed();
        // Leaving discovery while the album plays returns RESULT_OK, and the test hands that
        // result to the main screen.
        assertEquals(Activity.RESULT_OK, shadowOf(discovery).getResultCode());
        shadowOf(main).receiveResult(new Intent(main, DiscoveryActivity.class), Activity.RESULT_OK, null);
        Device.settle();

        JSONObject recommend = new JSONObject(SceneOperator.getScene(1).getContent());
        // Slot 0 of the recommend scene now holds the album that was playing, and the app returns
        // to the recommend scene.
        assertEquals("0", recommend.getJSONArray("album_list_order").getString(0));
        assertEquals("经典儿歌", recommend.getJSONObject("result").getJSONObject("0").getString("name"));
        assertEquals("爱听推荐", app.getScene().getName());
    }

    private View buyButton(DiscoveryActivity discovery) throws Exception {
        search(discovery, "动画");
        ViewPager pager = (ViewPager) discovery.findViewById(R.id.pager);
        // The buy button is found by its price text among the results for 动画.
        return Ui.find(shown(pager), "金币:20");
    }

    @Test
    public void userWithoutCoinsCannotBuyAnAlbum() throws Exception {
        app.config.setUserid(7001L);
        View buy = buyButton(discovery());
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failed purchase leaves the button shown, the stored coins at 0, and album 3 out of
        // the bought list.
        assertEquals("金币不足，购买动画儿歌失败。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(0, app.getDaoSession().getConfigDao().loadAll().get(0).getCoin().intValue());
        assertFalse(app.config.getBought_list().contains("3"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void userWithCoinsBuysTheAlbumOnce() throws Exception {
        app.config.setUserid(7002L);
        Field balances = SongService.class.getDeclaredField("balances");
        balances.setAccessible(true);
        ((Map<Long, int[]>) balances.get(SongService.start())).put(7002L, new int[] {30, 0}); // the test pays

        DiscoveryActivity discovery = discovery();
        View buy = buyButton(discovery);
        buy.performClick();
        Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("动画儿歌购买成功。", ShadowToast.getTextOfLatestToast());
        // A bought album's button becomes invisible, and stays invisible in a fresh search.
        assertEquals(View.INVISIBLE, buy.getVisibility());
        assertEquals(10, app.config.getCoin().intValue());
        assertTrue(new JSONObject(app.getDaoSession().getConfigDao().loadAll().get(0).getBought_list()).getJSONArray("album").toString().contains("3"));
        search(discovery, "动画");
        assertEquals(View.INVISIBLE, Ui.find(shown((ViewPager) discovery.findViewById(R.id.pager)), "金币:20").getVisibility());
    }

    @Test
    public void songLibraryListsTheRecommendedAlbumsWithHeartsThatToggle() throws Exception {
        SongListActivity library = Robolectric.buildActivity(SongListActivity.class).setup().get();
        // kidsongListData is static and filled in the background, so the test waits for it before
        // reading the list.
        Device.waitFor(() -> SongListActivity.kidsongListData != null);
        Device.settle();
        ExpandableListView list = Ui.find(library.findViewById(android.R.id.content), ExpandableListView.class);
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        // The heart in the row of 两只老虎 toggles song 102 in the favourites scene.
        CheckBox heart = (CheckBox) ((View) Ui.find(list, "两只老虎").getParent()).findViewById(R.id.songFavBtn);
        assertEquals(View.VISIBLE, heart.getVisibility());
        heart.performClick();
        assertTrue(SceneOperator.getFavorite().getContent().contains("\"102\""));
        heart.performClick();
        assertFalse(SceneOperator.getFavorite().getContent().contains("\"102\""));
        // Unliking removes the id from the favourites but keeps the song row in the database.
        assertNotNull(app.getDaoSession().getSongDao().queryBuilder().where(SongDao.Properties.Server_id.eq(102)).unique());
    }
}
