/*
 * Checks what the app does once Device.start() has run: the server settings it stores, the
 * download queue it works through and the statistics it batches for upload. Results are read from
 * the DaoSession tables and the song folder. Where a case depends on the network type or the user
 * id, the test sets it first.
 */
package pribevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

import pribevan.component.service.NotificationMonitorService;
import pribevan.config.AppConfig;
import pribevan.config.SceneConfig;
import pribevan.database.Config;
import pribevan.database.Download;
import pribevan.database.DownloadDao;
import telvolia.ks.library.log.KSCrashOperator;

/** App start, the download queue and usage statistics. */
@RunWith(FreshProcessRunner.class)
public class StartUpTest {
    private KidSongApp app;

    @Before
    public void started() throws Exception {
        app = Device.start();
    }

    @Test
    public void appStartAppliesTheServerSettings() {
        Config stored = app.getDaoSession().getConfigDao().loadAll().get(0);
        // The song and lyric bases both come from the server and equal the base that SettingsTest
        // builds its links on.
        assertEquals("http://api-erge.telvolia.com/cdn", stored.getSong_url_base());
        assertEquals("http://api-erge.telvolia.com/cdn", stored.getLrc_url_base());
        assertTrue(stored.getShow_update_app());
        assertTrue(stored.getShow_promotion());
        assertEquals("http://api-erge.telvolia.com/cdn", app.mSharedPreferences.getString(AppConfig.PREFERENCE_WELCOME_SERVER, ""));
        // One scene row is stored per default scene.
        assertEquals(SceneConfig.DEFAULT_SCENES.length, app.getDaoSession().getSceneDao().count());
        // Start also installs the crash handler and starts the notification service.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof KSCrashOperator);
        assertEquals(NotificationMonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void queuedSongIsDownloadedAndFailedOneRetriedAfterAnHour() throws Exception {
        Device.network(ConnectivityManager.TYPE_WIFI);
        DownloadDao dao = app.getDaoSession().getDownloadDao();
        // Two songs are queued: 404 is expected to fail and 102 to download.
        dao.insert(new Download(null, "song", "404", "missing", app.config.getSong_url_base() + "/song/404.wav", 0L));
        dao.insert(new Download(null, "song", "102", "两只老虎", app.config.getSong_url_base() + "/song/102.wav", 0L));
        app.getAQuery().startDownloadTask();
        // Waiting ends once the good row is gone and the failed one is left with a last-try time.
        Device.waitFor(() -> dao.count() == 1 && dao.loadAll().get(0).getLast_try_time() > 0);

        // The file must be more than 44 bytes, the size of a plain WAV header, so it holds sound
        // data too.
        assertTrue(new File(AppConfig.APPDIR_SONG, "102").length() > 44);
        // The failed row stays queued with no file. Its try time is stamped so that it waits an
        // hour, 60*60*1000 = 3,600,000 ms, before being picked again.
        Download failed = dao.loadAll().get(0);
        assertEquals("404", failed.getItem_id());
        assertFalse(new File(AppConfig.APPDIR_SONG, "404").exists());
        // inside the hour the failed row is not picked again
        assertNull(dao.queryBuilder().where(DownloadDao.Properties.Last_try_time.lt(System.currentTimeMillis() - 3600000L)).unique());
    }

    @Test
    public void nothingDownloadsOffWifiWhenOnlyWifiIsSet() throws Exception {
        Device.network(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi-only is on by default and the network is mobile, so the row is expected to stay
        // and no file to be written.
        assertTrue(app.config.getOnly_wifi_download());
        app.getDaoSession().getDownloadDao().insert(new Download(null, "song", "103", "找朋友", app.config.getSong_url_base() + "/song/103.wav", 0L));
        app.getAQuery().startDownloadTask();
        Device.settle();
        assertEquals(1, app.getDaoSession().getDownloadDao().count());
        assertFalse(new File(AppConfig.APPDIR_SONG, "103").exists());
    }

    @Test
    public void fullBatchOfStatisticsIsUploadedAndOnlyTheSentRowsDeleted() throws Exception {
        // A known user id lets the upload go through.
        app.config.setUserid(1000L);
        // Exactly one full batch of ITEM_COUNT_TO_UPLOAD rows is added, then one more.
        for (int i = 0; i < KidSongAQuery.ITEM_COUNT_TO_UPLOAD; i++)
            app.getAQuery().addAndUploadStatistics("20024", String.valueOf(i), "", "3", "起床", "");
        app.getAQuery().addAndUploadStatistics("20024", "late", "", "3", "起床", "");
        Device.waitFor(() -> app.getDaoSession().getStatisticsDao().count() == 1);
        // Only the rows that were sent are deleted, so the late row is the one left. Its action
        // items are its fields joined by commas.
        assertTrue(app.getDaoSession().getStatisticsDao().loadAll().get(0).getAction_items().startsWith("20024,late,"));
    }

    @Test
    public void refusedUploadKeepsTheStatisticsForTheNextBatch() throws Exception {
        app.config.setUserid(-1L); // the service answers 0 for an unknown user
        for (int i = 0; i < KidSongAQuery.ITEM_COUNT_TO_UPLOAD; i++)
            app.getAQuery().addAndUploadStatistics("20024", String.valueOf(i), "", "3", "起床", "");
        Device.settle();
        // With the upload refused, all N rows of the batch stay.
        assertEquals(KidSongAQuery.ITEM_COUNT_TO_UPLOAD, app.getDaoSession().getStatisticsDao().count());
        app.config.setUserid(1000L);
        // With a known user, this add makes N+1 rows. Ending at one row shows that the kept rows
        // went out in the next batch.
        app.getAQuery().addAndUploadStatistics("20024", "late", "", "3", "起床", "");
        Device.waitFor(() -> app.getDaoSession().getStatisticsDao().count() == 1);
    }
}
