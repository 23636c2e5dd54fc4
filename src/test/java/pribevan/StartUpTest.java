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
import java.util.Date;

import pribevan.component.service.NotificationMonitorService;
import pribevan.config.AppConfig;
import pribevan.config.SceneConfig;
import pribevan.database.Config;
import pribevan.database.Download;
import pribevan.database.DownloadDao;
import pribevan.database.Scene;
import pribevan.database.SceneDao;
import pribevan.database.Song;
import pribevan.database.SongDao;
import telvolia.ks.library.log.KSCrashOperator;

/** J1 app start, J14 download queue, J15 usage statistics and the DAO rules they rest on. */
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
        assertEquals("http://api-erge.telvolia.com/cdn", stored.getSong_url_base());
        assertEquals("http://api-erge.telvolia.com/cdn", stored.getLrc_url_base());
        assertTrue(stored.getShow_update_app());
        assertTrue(stored.getShow_promotion());
        assertEquals("http://api-erge.telvolia.com/cdn", app.mSharedPreferences.getString(AppConfig.PREFERENCE_WELCOME_SERVER, ""));
        assertEquals(SceneConfig.DEFAULT_SCENES.length, app.getDaoSession().getSceneDao().count());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof KSCrashOperator);
        assertEquals(NotificationMonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void queuedSongIsDownloadedAndFailedOneRetriedAfterAnHour() throws Exception {
        Device.network(ConnectivityManager.TYPE_WIFI);
        DownloadDao dao = app.getDaoSession().getDownloadDao();
        dao.insert(new Download(null, "song", "404", "missing", app.config.getSong_url_base() + "/song/404.wav", 0L));
        dao.insert(new Download(null, "song", "102", "两只老虎", app.config.getSong_url_base() + "/song/102.wav", 0L));
        app.getAQuery().startDownloadTask();
        Device.waitFor(() -> dao.count() == 1 && dao.loadAll().get(0).getLast_try_time() > 0);

        assertTrue(new File(AppConfig.APPDIR_SONG, "102").length() > 44);
        Download failed = dao.loadAll().get(0);
        assertEquals("404", failed.getItem_id());
        assertFalse(new File(AppConfig.APPDIR_SONG, "404").exists());
        // inside the hour the failed row is not picked again
        assertNull(dao.queryBuilder().where(DownloadDao.Properties.Last_try_time.lt(System.currentTimeMillis() - 3600000L)).unique());
    }

    @Test
    public void nothingDownloadsOffWifiWhenOnlyWifiIsSet() throws Exception {
        Device.network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(app.config.getOnly_wifi_download());
        app.getDaoSession().getDownloadDao().insert(new Download(null, "song", "103", "找朋友", app.config.getSong_url_base() + "/song/103.wav", 0L));
        app.getAQuery().startDownloadTask();
        Device.settle();
        assertEquals(1, app.getDaoSession().getDownloadDao().count());
        assertFalse(new File(AppConfig.APPDIR_SONG, "103").exists());
    }

    @Test
    public void fullBatchOfStatisticsIsUploadedAndOnlyTheSentRowsDeleted() throws Exception {
        app.config.setUserid(1000L);
        for (int i = 0; i < KidSongAQuery.ITEM_COUNT_TO_UPLOAD; i++)
            app.getAQuery().addAndUploadStatistics("20024", String.valueOf(i), "", "3", "起床", "");
        app.getAQuery().addAndUploadStatistics("20024", "late", "", "3", "起床", "");
        Device.waitFor(() -> app.getDaoSession().getStatisticsDao().count() == 1);
        assertTrue(app.getDaoSession().getStatisticsDao().loadAll().get(0).getAction_items().startsWith("20024,late,"));
    }

    @Test
    public void refusedUploadKeepsTheStatistics() throws Exception {
        app.config.setUserid(-1L); // the service answers 0 for an unknown user
        for (int i = 0; i < KidSongAQuery.ITEM_COUNT_TO_UPLOAD; i++)
            app.getAQuery().addAndUploadStatistics("20024", String.valueOf(i), "", "3", "起床", "");
        Device.settle();
        assertEquals(KidSongAQuery.ITEM_COUNT_TO_UPLOAD, app.getDaoSession().getStatisticsDao().count());
    }

    @Test
    public void daoStoresEveryColumnAndQueriesByProperty() {
        SongDao songs = app.getDaoSession().getSongDao();
        songs.insert(new Song(null, 301L, "数鸭子", "/img/album/3.png", "/song/301.wav", "/lrc/301.lrc", 1, 7, "门前大桥下"));
        app.getDaoSession().clear();
        Song song = songs.queryBuilder().where(SongDao.Properties.Server_id.eq(301L)).unique();
        assertEquals("数鸭子", song.getName());
        assertEquals("/lrc/301.lrc", song.getLrc());
        assertEquals(7, song.getPlaycount().intValue());
        assertEquals(1, songs.queryBuilder().where(SongDao.Properties.Favorite.eq(1)).count());

        Scene scene = app.getDaoSession().getSceneDao().queryBuilder().where(SceneDao.Properties.Type.eq(2)).unique();
        Date when = new Date(1400000000000L);
        scene.setUpdatetime(when);
        app.getDaoSession().getSceneDao().update(scene);
        app.config.setOnly_wifi_download(false);
        app.getDaoSession().getConfigDao().update(app.config);
        app.getDaoSession().clear();
        assertEquals(when, app.getDaoSession().getSceneDao().load(scene.getId()).getUpdatetime());
        assertEquals("红心/收藏", app.getDaoSession().getSceneDao().load(scene.getId()).getName());
        assertFalse(app.getDaoSession().getConfigDao().loadAll().get(0).getOnly_wifi_download());
    }
}
