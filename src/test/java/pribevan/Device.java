package pribevan;


import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import songservice.SongService;

/**
 * The device's part around the app under Robolectric: the song service replacement, a media
 * player that knows every source (a song lasts SONG_MS and, like a real player, reads an http
 * source to its end) and waiting for background work.
 */
public final class Device {
    public static final int SONG_MS = 2000;

    public static void start() throws Exception {
        SongService.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            final String uri = text(source);
            if (uri.startsWith("http")) {
                new Thread(() -> {
                    try (InputStream in = new URL(uri).openStream()) {
                        in.readAllBytes();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            }
            return new ShadowMediaPlayer.MediaInfo(SONG_MS, 10);
        });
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
