package pribevan;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import pribevan.activities.MainActivity;

/**
 * The device's part around the app under Robolectric (FreshProcessRunner starts the song service
 * replacement): a media store with a few audio files, a media player that knows every source (a
 * song lasts SONG_MS; like a real player it reads an http source, and one it cannot read fails
 * with an error) and waiting for background work.
 */
public final class Device {
    public static final int SONG_MS = 2000;

    /** The device's media store: two folders of mp3 files and a wav file. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String root = Environment.getExternalStorageDirectory().getPath();
            MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA});
            rows.addRow(new Object[] {"7", "宝宝的歌", root + "/Music/baby.mp3"});
            rows.addRow(new Object[] {"8", "摇一摇", root + "/Music/shake.mp3"});
            rows.addRow(new Object[] {"9", "录音", root + "/Record/voice.mp3"});
            rows.addRow(new Object[] {"10", "铃声", root + "/Record/ring.wav"});
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts the device's parts in place and answers the app once its start-up settings are in. */
    public static KidSongApp start() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // preparing takes 200 ms, as a stream's does: WYPlayer sets its prepared listener only
            // after prepareAsync(), and a shorter time could end before it is set
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(SONG_MS, 200);
            String uri = text(source);
            if (uri.startsWith("http") && read(uri) == 0)
                info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return info;
        });
        KidSongApp app = (KidSongApp) RuntimeEnvironment.getApplication();
        waitFor(() -> app.config.getImg_url_base().contains("/cdn"));
        return app;
    }

    /** The device's network: type is ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for none. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the main screen and waits until its scene is loaded into the panel. */
    public static MainActivity mainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> KidSongApp.getInstance().getScene() != null && main.mAddsongCompositeFragment != null);
        return main;
    }

    static int read(String uri) {
        try (InputStream in = new URL(uri).openStream()) {
            return in.readAllBytes().length;
        } catch (Exception e) {
            return 0;
        }
    }

    static String text(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return String.valueOf(f.get(source));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets background threads work and the main looper's clock run with them, until done() holds
     * (at most 10 s).
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            passTime(50);
            if (done.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }

    /** Lets background work and the main looper's clock run for a second. */
    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            passTime(50);
            Thread.sleep(50);
        }
    }

    /** Moves the clock on, running what was due. */
    public static void passTime(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
