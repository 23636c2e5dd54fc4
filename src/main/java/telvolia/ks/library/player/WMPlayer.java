/*
 * Plays one track at a time through a single shared MediaPlayer and reports progress through a
 * Callback. It plays a local file when that file exists and otherwise streams from a URL. All
 * state is static: getInstance creates the player only once but replaces the context and callback
 * on every call, so the latest caller receives all events. Local playback prepares synchronously
 * and starts at once, while streaming prepares asynchronously and starts in onPrepared.
 */
package telvolia.ks.library.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

/**
 * 音乐播放
 */
public class WMPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private static WMPlayer mWMPlayer;
    private static MediaPlayer mMediaPlayer;
    private static Context mContext;
    private static Callback mCallback;

    private WMPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
    }

    public static WMPlayer getInstance(Context context, Callback callback) {
        if (mWMPlayer == null) {
            mWMPlayer = new WMPlayer();
        }
        mContext = context;
        mCallback = callback;
        return mWMPlayer;
    }

    /**
     * 在线播放/本地播放
     * <p/>
     * 先从本地查找，本地找不到，则在线播放
     *
     * @param url      网络地址
     * @param filepath 本地文件路径
     */
    public void play(String url, String filepath) {
        // Only the existence of the path is checked here. localPlay then parses that same path as
        // a Uri.
        File file = new File(filepath);
        if (file.exists()) {
            localPlay(filepath);
        } else {
            onlinePlay(url);
        }
    }

    /**
     * 本地播放
     *
     * @param filepath 文件路径
     */
    public void localPlay(String filepath) {
        mCallback.onPrepare();
        try {
            // reset returns the player to the idle state, so a new data source can be set whatever
            // was playing before.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mContext, Uri.parse(filepath));
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mCallback.onStart();
        } catch (Exception e) {
            e.printStackTrace();
            mCallback.onError();
        }
    }

    /**
     * 在线播放
     *
     * @param url 网络地址
     */
    public void onlinePlay(String url) {
        mCallback.onPrepare();
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            // prepareAsync returns at once. Playback begins later in onPrepared, or a failure
            // arrives through onError.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            mCallback.onError();
        }
    }

    /**
     * 播放状态
     *
     * @return true 正在播放
     */
    public boolean getPlayStatus() {
        return mMediaPlayer.isPlaying();
    }

    /**
     * 暂停
     */
    public void pause() {

    }

    /**
     * 重新播放
     */
    public void resume() {

    }

    /**
     * 上一首歌曲
     */
    public void previous() {

    }

    /**
     * 下一首歌曲
     */
    public void next() {

    }

    /**
     * 停止播放
     */
    public void stop() {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mCallback.onStop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mCallback.onError();
        // Returning false makes MediaPlayer also call onCompletion, so the callback receives
        // onStop right after onError.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        mCallback.onStart();
    }

    public interface Callback {
        void onPrepare();

        void onStart();

        void onPause();

        void onResume();

        void onStop();

        void onPrevious();

        void onNext();

        void onError();
    }
}
