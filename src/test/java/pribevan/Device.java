package pribevan;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The device's part around the app under Robolectric (FreshProcessRunner starts the song service
 * replacement): a media player that knows every source (a song lasts SONG_MS; like a real player
 * it reads an http source, and one it cannot read fails with an error) and waiting for background
 * work.
 */
public final class Device {
    public static final int SONG_MS = 2000;

    public static void start() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(SONG_MS, 10);
            String uri = text(source);
            if (uri.startsWith("http") && read(uri) == 0)
                info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return info;
        });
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
