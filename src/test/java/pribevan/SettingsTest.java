/*
 * Drives the settings screen the way a user would. Each test clicks the main screen's preference
 * button and opens the PreferenceActivity that the click asked for. It then taps switches and
 * buttons and checks what the app stored, toasted, logged or handed to DownloadManager. Stored
 * settings are read back through the app's DaoSession. Downloads are checked by looking up the
 * DownloadManager request whose id the app saved in its SystemDownloadID table.
 */
package pribevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.AQUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import pribevan.activities.MainActivity;
import pribevan.activities.PreferenceActivity;
import pribevan.component.player.WYPlayer;
import pribevan.config.AppConfig;
import pribevan.database.Download;
import pribevan.enums.PlayerStatusEnum;
import telvolia.kids_song.R;

/** Settings and promotion, opened from the main screen's sidebar. */
@RunWith(FreshProcessRunner.class)
public class SettingsTest {
    /**
     * Base of the file links the tests expect. StartUpTest asserts that the app's stored song and
     * lyric bases equal it after start.
     */
    private static final String FILES = "http://api-erge.telvolia.com/cdn";
    private KidSongApp app;
    private MainActivity main;

    @Before
    public void started() throws Exception {
        app = Device.start();
        main = Device.mainScreen();
    }

    private PreferenceActivity settings() throws Exception {
        main.findViewById(R.id.preference).performClick();
        // Robolectric does not launch activities on startActivity. The intent that the click
        // recorded is therefore taken, and the activity is built and brought to resumed with
        // setup().
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Device.settle();
        return settings;
    }

    private static int image(View view) {
        // Resource id that the switch's drawable was made from, which tells the on and off images
        // apart.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private String downloaded(long id) {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Looks up the request the app enqueued under that DownloadManager id and returns its URI.
        return shadowOf(shadowOf(manager).getRequest(id)).getUri().toString();
    }

    private long lastDownloadId() {
        // Reads the id saved in the first stored system download row. Each test here expects that
        // row to be the download it just caused.
        return app.getDaoSession().getSystemDownloadIDDao().loadAll().get(0).getId();
    }

    @Test
    public void switchesShowAndSaveTheirSettings() throws Exception {
        PreferenceActivity settings = settings();
        View night = settings.findViewById(R.id.auto_sound_volume_at_night);
        View stop = settings.findViewById(R.id.stop_playing_after_exit);
        View wifi = settings.findViewById(R.id.only_download_when_wifi);
        // Defaults: night volume and Wi-Fi-only are on, stop after exit is off.
        assertEquals(R.drawable.btn_switch_on, image(night));
        assertEquals(R.drawable.btn_switch_off, image(stop));
        assertEquals(R.drawable.btn_switch_on, image(wifi));
        // Each click toggles one switch and is expected to save it at once.
        night.performClick();
        stop.performClick();
        wifi.performClick();
        // Clearing the session's cache makes loadAll read the Config row from the database. The
        // assertions therefore see what was written, not a cached object.
        app.getDaoSession().clear();
        pribevan.database.Config stored = app.getDaoSession().getConfigDao().loadAll().get(0);
        assertFalse(stored.getAuto_sound_volume_at_night());
        assertTrue(stored.getStop_playing_after_exit());
        assertFalse(stored.getOnly_wifi_download());
        assertEquals(R.drawable.btn_switch_off, image(night));
        assertEquals(R.drawable.btn_switch_on, image(stop));
        // One statistics row is written per switch click, three in all.
        assertEquals(3, app.getDaoSession().getStatisticsDao().count());
    }

    @Test
    public void appActsOnStopAfterExitAndDownloadOnWifi() throws Exception {
        PreferenceActivity settings = settings();
        settings.findViewById(R.id.stop_playing_after_exit).performClick();
        settings.findViewById(R.id.only_download_when_wifi).performClick();
        // off Wi-Fi the queue now downloads
        app.getDaoSession().getDownloadDao().insert(new Download(null, "song", "501", "上学歌", FILES + "/song/501.wav", 0L));
        app.getAQuery().startDownloadTask();
        // The finished file is named by the item id under the song folder.
        Device.waitFor(() -> new File(AppConfig.APPDIR_SONG, "501").length() > 0);

        main.findViewById(R.id.play).performClick();
        Device.waitFor(() -> WYPlayer.getInstance().getStatus() == PlayerStatusEnum.PLAY);
        main.mCoverflowAndLyric.showCoverFlow();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the quit prompt. The second, followed by onBackPressed,
        // finishes the activity. Because stop-after-exit is now on, the player is expected to be
        // IDLE.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Device.settle();
        assertEquals(app.getString(R.string.quitprompt), ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        main.onBackPressed(); // as the key comes up
        assertEquals(PlayerStatusEnum.IDLE, WYPlayer.getInstance().getStatus());
        assertTrue(main.isFinishing());
    }

    @Test
    public void clearCacheTrimsTheCacheOfDownloadedData() throws Exception {
        PreferenceActivity settings = settings();
        File cache = AQUtility.getCacheDir(app);
        for (int i = 0; i < 4; i++)
            Files.write(new File(cache, "big" + i).toPath(), new byte[1000000]);
        settings.findViewById(R.id.btn_clear_cache).performClick();
        // Clearing is expected to bring the total to 2,000,000 bytes or less, not necessarily to
        // zero.
        Device.waitFor(() -> size(cache) <= 2000000);
        assertEquals("缓存已经清除。", ShadowToast.getTextOfLatestToast());
    }

    private static long size(File dir) {
        // Adds up the lengths of the entries directly in dir; it does not descend into subfolders.
        long size = 0;
        for (File f : dir.listFiles())
            size += f.length();
        return size;
    }

    @Test
    public void shareSendsTheAppsLinkAndRateSaysWhenNoMarketIsInstalled() throws Exception {
        PreferenceActivity settings = settings();
        settings.findViewById(R.id.share_our_app).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_wx).performClick();
        // The last line logged under WXAPI holds what was sent. It must carry the app's store link
        // and the share title.
        String sent = ShadowLog.getLogsForTag("WXAPI").get(ShadowLog.getLogsForTag("WXAPI").size() - 1).msg;
        assertTrue(sent, sent.contains("webpage http://a.app.qq.com/o/simple.jsp?pkgname=telvolia.kids_song")
                && sent.contains("title=" + app.getString(R.string.shareapptitle)));

        settings.findViewById(R.id.rate_our_app).performClick();
        Device.settle();
        // No market app is installed on the simulated device, so rating falls back to this toast.
        assertEquals("您没有安装任何市场应用:(", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedAfterAskingOffWifi() throws Exception {
        PreferenceActivity settings = settings();
        // With the server offering a newer version, the update row and its new-features text are
        // shown.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.update_app).getVisibility());
        assertEquals("新版本：增加睡前故事，播放更流畅", ((TextView) settings.findViewById(R.id.new_features)).getText().toString());
        settings.findViewById(R.id.btn_update_our_app).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The network is not Wi-Fi here, so the app asks first. Confirming enqueues the APK for
        // version 21.
        assertEquals("现在不是Wifi网络连接，是否继续下载？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals(FILES + "/apk/kidsong-21.apk", downloaded(lastDownloadId()));
    }

    @Test
    public void updateIsOfferedOnlyForANewerVersionCode() throws Exception {
        // The installed versionCode is set to 21, the same as the version offered. This hides the
        // features text, and the button then says the app is current, with nothing queued.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 21;
        PreferenceActivity settings = settings();
        assertEquals("", ((TextView) settings.findViewById(R.id.new_features)).getText().toString());
        settings.findViewById(R.id.btn_update_our_app).performClick();
        Device.settle();
        assertEquals("已经是最新版了，无需更新", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getDaoSession().getSystemDownloadIDDao().count());
    }

    @Test
    public void promotionListsAppsAndDownloadsOne() throws Exception {
        Device.network(ConnectivityManager.TYPE_WIFI);
        PreferenceActivity settings = settings();
        settings.findViewById(R.id.see_our_promotion).performClick();
        Device.settle();
        ListView apps = (ListView) settings.promotionFragment.getView();
        // Two promoted apps are expected. Ui.texts joins the first row's texts, each ending in
        // "|", and the row's icon must have loaded.
        assertEquals(2, apps.getAdapter().getCount());
        View first = apps.getChildAt(0);
        assertEquals("宝宝画画|涂鸦画画，培养宝宝的想象力|", Ui.texts(first));
        assertNotNull(((ImageView) first.findViewById(R.id.promotion_app_icon)).getDrawable());
        // The row's download button enqueues the first promoted APK.
        first.findViewById(R.id.promotion_app_download).performClick();
        assertEquals(FILES + "/apk/promo-0.apk", downloaded(lastDownloadId()));
    }

    @Test
    public void oldVersionIsDownloaded() throws Exception {
        settings().findViewById(R.id.use_old_version).performClick();
        // This expected link is not built on FILES.
        assertEquals("http://cdn.example/APK/app/kidssong_classic.apk", downloaded(lastDownloadId()));
    }
}
