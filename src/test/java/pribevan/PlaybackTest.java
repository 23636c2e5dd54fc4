/*
 * Tests playback from the main and album screens, like and unlike, and the notification, all under
 * FreshProcessRunner with a fresh app per test. Helpers turn a server id into a cover choice plus
 * a play press, then wait on the player singleton's status and playing song. Assertions read the
 * Robolectric shadow of the player's media player for its data source, and check DAO rows, files
 * under the AppConfig directories and the service's rank list for what each action recorded.
 */
package pribevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import pribevan.activities.BasePlayerActivity;
import pribevan.activities.MainActivity;
import pribevan.activities.PlayAlbumActivity;
import pribevan.component.player.WYPlayer;
import pribevan.component.scene.SceneOperator;
import pribevan.component.service.NotificationMonitorService;
import pribevan.config.AppConfig;
import pribevan.database.Attitude;
import pribevan.database.DownloadDao;
import pribevan.database.Song;
import pribevan.database.SongDao;
import pribevan.enums.PlayerStatusEnum;
import pribevan.util.StorageUtil;
import telvolia.kids_song.R;

/** Playback, like and the notification. */
@RunWith(FreshProcessRunner.class)
public class PlaybackTest {
    private KidSongApp app;
    /**
     * Taken when JUnit builds the test instance; every status and data-source check reads this
     * object.
     */
    private final WYPlayer player = WYPlayer.getInstance();

    @Before
    public void started() throws Exception {
        app = Device.start();
    }

    private MainActivity main() throws Exception {
        MainActivity main = Device.mainScreen();
        Device.passTime(600); // the cover flow settles on its top cover
        return main;
    }

    /**
     * Playback starts asynchronously, so waits use this condition: true only once the player is
     * playing and its song carries this server id.
     */
    private Callable<Boolean> playing(long serverId) {
        return () -> player.getStatus() == PlayerStatusEnum.PLAY && player.getPlayingSong().getServer_id() == serverId;
    }

    /** Puts the cover of the play list's song with this server id on top and presses play. */
    private void play(BasePlayerActivity activity, long serverId) throws Exception {
        // getInddexByServerID turns the server id into the play list position the cover flow uses,
        // so the song must be in the current play list.
        activity.mCoverflowAndLyric.getCoverFlow().setTopCover(app.getPlayList().getInddexByServerID(serverId));
        activity.findViewById(R.id.play).performClick();
        Device.waitFor(playing(serverId));
    }

    /**
     * Sends a down and an up 50 ms apart at the view's centre through dispatchTouchEvent, so the
     * view's own touch handling decides what the tap does rather than a click listener.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    @Test
    public void playStreamsTheTopCoverSongAndCachesIt() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.play).performClick();
        Device.waitFor(() -> player.getStatus() == PlayerStatusEnum.PLAY);
        Song song = player.getPlayingSong();
        // The playing song must be the play list entry at the top cover's index.
        assertEquals(song, app.getPlayList().getSong(main.mCoverflowAndLyric.getCoverFlow().getTopCover().index));
        assertTrue(shadowOf(player.mPlayer).getDataSource().equals(DataSource.toDataSource("http://127.0.0.1:" + Uri.parse(
                dataSource()).getPort())));
        // The song and its lyric are cached under the server id; the test waits for a song file of
        // more than 44 bytes plus a non-empty lyric file.
        Device.waitFor(() -> new File(AppConfig.APPDIR_SONG, String.valueOf(song.getServer_id())).length() > 44
                && new File(AppConfig.APPDIR_LYRIC, song.getServer_id() + ".lrc").length() > 0);
        assertEquals(1, app.getDaoSession().getSongDao().queryBuilder().where(SongDao.Properties.Server_id.eq(song.getServer_id())).unique()
                .getPlaycount().intValue());
        assertTrue(main.mMainLayout.getBackground() instanceof BitmapDrawable);
    }

    private String dataSource() {
        // Returns the media player's current source as text through Device.text.
        return Device.text(shadowOf(player.mPlayer).getDataSource());
    }

    @Test
    public void consolePausesResumesSkipsAndLoops() throws Exception {
        MainActivity main = main();
        play(main, 102);
        // Pause takes effect at once, but resuming goes through playing() again.
        main.findViewById(R.id.pause).performClick();
        assertEquals(PlayerStatusEnum.PAUSE, player.getStatus());
        main.findViewById(R.id.play).performClick();
        Device.waitFor(playing(102));

        main.findViewById(R.id.attitude_next).performClick();
        Device.waitFor(playing(103));
        main.findViewById(R.id.attitude_loop).performClick();
        // Each wait is just past Device.SONG_MS, so the playing song has run to its end once.
        Device.passTime(Device.SONG_MS + 100);
        Device.waitFor(playing(103)); // loop repeats the song
        main.findViewById(R.id.attitude_loop).performClick();
        Device.passTime(Device.SONG_MS + 100);
        Device.waitFor(playing(104)); // completion plays the next
    }

    @Test
    public void tappingThePlayingCoverShowsItsLyrics() throws Exception {
        MainActivity main = main();
        play(main, 202);
        // Playing song 202 swaps the cover flow for its lyrics; the test waits for that before
        // restoring the covers.
        Device.waitFor(() -> main.mCoverflowAndLyric.getCoverFlow().getVisibility() == View.INVISIBLE);
        main.mCoverflowAndLyric.showCoverFlow(); // the user tapped the lyrics away
        Device.settle();
        assertEquals(View.VISIBLE, main.mCoverflowAndLyric.getCoverFlow().getVisibility());
        // Tapping the cover of the song already playing brings the lyrics back instead of
        // restarting, so playback stays PLAY.
        tap(main.mCoverflowAndLyric.getCoverFlow());
        assertEquals(View.INVISIBLE, main.mCoverflowAndLyric.getCoverFlow().getVisibility());
        assertEquals(1f, main.mCoverflowAndLyric.getLyric().getAlpha(), 0);
        assertTrue(Ui.texts(main.mCoverflowAndLyric.getLyric()).contains("H I J K L M N"));
        assertEquals(PlayerStatusEnum.PLAY, player.getStatus());
    }

    @Test
    public void cachedOrOldVersionFileIsPlayedInsteadOfStreaming() throws Exception {
        MainActivity main = main();
        File cached = new File(AppConfig.APPDIR_SONG, "102");
        cached.getParentFile().mkdirs();
        // Three bytes are enough because only the chosen file path is checked, not its content.
        Files.write(cached.toPath(), new byte[] {1, 2, 3});
        // The old-version layout is "<old path>/<id>/<id>.wav.ks"; song 103 has no file in the
        // current cache directory.
        File old = new File(StorageUtil.getInstance().getOldPath() + "/103/103.wav.ks");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[] {1, 2, 3});

        play(main, 102);
        // 102 plays its cached file, 103 the old-version file, and 104, having neither, streams
        // from the local address.
        assertEquals(DataSource.toDataSource(app, Uri.parse(cached.getPath())), shadowOf(player.mPlayer).getDataSource());
        play(main, 103);
        assertEquals(DataSource.toDataSource(app, Uri.parse(old.getPath())), shadowOf(player.mPlayer).getDataSource());
        play(main, 104);
        assertTrue(dataSource().startsWith("http://127.0.0.1:"));
    }

    /** Opens the album player on a one-song album, the lyric at /lrc/<id>.lrc, and presses play. */
    private void playOneSongAlbum(long songId, String link) throws Exception {
        main();
        // The album JSON carries one song whose link and lyric path the caller chooses.
        Intent intent = new Intent(app, PlayAlbumActivity.class).putExtra("album",
                "{\"id\":77,\"name\":\"一首歌的专辑\",\"desc\":\"\",\"songs\":[{\"id\":" + songId + ",\"name\":\"一首歌\",\"icon\":\"/img/album/1.png\","
                        + "\"link\":\"" + link + "\",\"lrc\":\"/lrc/" + songId + ".lrc\",\"description\":\"\"}]}");
        PlayAlbumActivity album = Robolectric.buildActivity(PlayAlbumActivity.class, intent).setup().get();
        // Play is pressed only after the album screen has a scene and its add-song fragment.
        Device.waitFor(() -> app.getScene() != null && album.mAddsongCompositeFragment != null);
        album.findViewById(R.id.play).performClick();
    }

    @Test
    public void songTheServerDoesNotHaveEndsInTheNetworkMessageAndAStop() throws Exception {
        // The link names a song the service lacks, so playback fails with the bad-network prompt
        // and the player ends IDLE.
        playOneSongAlbum(999, "/song/999.wav");
        Device.waitFor(() -> app.getString(R.string.badnetworkprompt).equals(ShadowToast.getTextOfLatestToast()));
        Device.settle();
        assertEquals(PlayerStatusEnum.IDLE, player.getStatus());
    }

    @Test
    public void lyricTheServerDoesNotHaveLeavesNoCacheFile() throws Exception {
        // Song 998 plays the audio of song 101, so playback succeeds while its lyric path names a
        // file the service lacks.
        playOneSongAlbum(998, "/song/101.wav");
        Device.waitFor(playing(998));
        Device.settle();
        assertFalse(new File(AppConfig.APPDIR_LYRIC, "998.lrc").exists()); // so the next play asks again
    }

    @Test
    public void likeAndUnlikeOnTheConsole() throws Exception {
        MainActivity main = main();
        play(main, 201);
        // The server's like count is read before liking so the upload can be detected by a change.
        int likes = likesOnTheServer(201);
        main.findViewById(R.id.attitude_like).performClick();
        Song song = app.getDaoSession().getSongDao().queryBuilder().where(SongDao.Properties.Server_id.eq(201L)).unique();
        assertEquals(1, song.getFavorite().intValue());
        assertTrue(SceneOperator.getFavorite().getContent().contains("\"201\""));
        // Liking marks the song favourite, adds it to the favourite scene and queues one download
        // row for it.
        assertEquals(1, app.getDaoSession().getDownloadDao().queryBuilder().where(DownloadDao.Properties.Item_id.eq("201")).count());
        assertEquals(View.VISIBLE, main.findViewById(R.id.attitude_like_sel).getVisibility());
        // The loop gives up after 200 tries of 50 ms, about ten seconds, and the test carries on
        // either way.
        for (int i = 0; i < 200 && likesOnTheServer(201) == likes; i++)
            Thread.sleep(50); // uploaded; the reply waits for the main looper
        // This attitude row is written after the upload was sent, so the reply's clean-up must
        // leave it.
        app.getDaoSession().getAttitudeDao().insert(new Attitude(null, 1L, "起床", 3, 202L, 1, 0)); // recorded meanwhile
        // the reply clears the sent row and keeps the new one
        Device.waitFor(() -> app.getDaoSession().getAttitudeDao().count() == 1);
        assertEquals(202L, app.getDaoSession().getAttitudeDao().loadAll().get(0).getSongid().longValue());

        main.findViewById(R.id.attitude_like_sel).performClick();
        // The song entity loaded earlier is read again, so this passes only if unliking updated
        // that same object.
        assertEquals(0, song.getFavorite().intValue());
        assertFalse(SceneOperator.getFavorite().getContent().contains("\"201\""));
        assertEquals(View.VISIBLE, main.findViewById(R.id.attitude_like).getVisibility());
    }

    /** what the service's 红心榜 says of a song */
    private static int likesOnTheServer(int songId) throws Exception {
        try (InputStream in = new URL("http://api.example/products.php?op=ranklsts2").openStream()) {
            JSONObject hearts = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("result").optJSONObject("9003");
            JSONObject list = hearts == null ? new JSONObject() : hearts.getJSONObject("song_list");
            return list.has(String.valueOf(songId)) ? list.getJSONObject(String.valueOf(songId)).getInt("liked") : 0;
        }
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsReachThePlayer() throws Exception {
        MainActivity main = main();
        play(main, 101);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so their views
        // can be read and clicked like ordinary views.
        View normal = shadowOf(nm).getNotification(AppConfig.NOTIFICATIONID).contentView.apply(app, new FrameLayout(app));
        assertEquals("小星星", ((TextView) normal.findViewById(R.id.nn_title)).getText().toString());
        assertEquals("爱听推荐", ((TextView) normal.findViewById(R.id.nn_scene)).getText().toString());

        // Each notification button reaches the player: like marks the current song, the icon
        // pauses, and next plays song 102.
        normal.findViewById(R.id.nn_like).performClick();
        Device.settle();
        assertEquals(1, app.getPlayList().getCurrentSong().getFavorite().intValue());
        normal.findViewById(R.id.nn_icon).performClick();
        Device.settle();
        assertEquals(PlayerStatusEnum.PAUSE, player.getStatus());
        normal.findViewById(R.id.nn_next).performClick();
        Device.waitFor(playing(102));

        // Quit sits in the expanded layout; it finishes the main screen, stops the player and
        // removes the notification.
        View big = shadowOf(nm).getNotification(AppConfig.NOTIFICATIONID).bigContentView.apply(app, new FrameLayout(app));
        big.findViewById(R.id.nl_quit).performClick();
        Device.settle();
        assertTrue(main.isFinishing());
        assertEquals(PlayerStatusEnum.IDLE, player.getStatus());
        assertNull(shadowOf(nm).getNotification(AppConfig.NOTIFICATIONID));
    }

    @Test
    public void staleNotificationIsClearedWhenTheMonitorServiceStarts() throws Exception {
        MainActivity main = main();
        play(main, 101);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotEquals(null, shadowOf(nm).getNotification(AppConfig.NOTIFICATIONID));
        // Starting the monitor service alone removes the notification left by earlier playback.
        Robolectric.setupService(NotificationMonitorService.class);
        assertNull(shadowOf(nm).getNotification(AppConfig.NOTIFICATIONID));
    }
}
