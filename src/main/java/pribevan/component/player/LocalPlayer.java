/*
 * Plays a file or URI through one Android MediaPlayer, held by the instance that getInstance
 * creates on first use. play stops WYPlayer if it is playing or paused. It then either resumes the
 * same paused path or replaces the MediaPlayer with a new one. pause and stop do nothing until a
 * MediaPlayer exists. Each change updates mPlayStatus and informs the stored callback.
 */
package pribevan.component.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Pair;

import pribevan.KidSongApp;
import pribevan.enums.PlayerStatusEnum;
import pribevan.util.Utils;

public class LocalPlayer {
	private static LocalPlayer mLocalPlayer;
	public PlayerStatusEnum mPlayStatus;
	private LocalPlayCallback mCallback;
	private String mPath;
	private MediaPlayer mPlayer;

	public LocalPlayer() {
		mPlayStatus = PlayerStatusEnum.IDLE;
	}

	public static LocalPlayer getInstance() {
		if (mLocalPlayer == null)
			mLocalPlayer = new LocalPlayer();

		return mLocalPlayer;
	}

	public void pause() {
		if (mPlayer != null) {
			mPlayer.pause();
			mPlayStatus = PlayerStatusEnum.PAUSE;

			if (mCallback != null)
				mCallback.onPause();
		}
	}

	public void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayStatus = PlayerStatusEnum.IDLE;
			// Clears the app-wide record of the local song, which play sets.
			KidSongApp.getInstance().mLocalPair = null;

			if (mCallback != null)
				mCallback.onStop();
		}
	}

	/**
	 * On the resume path the stored callback is kept and lpc is ignored. Every exception is
	 * printed and swallowed.
	 */
	public void play(String path, final LocalPlayCallback lpc) {
		try {
			if (WYPlayer.getInstance().mPlayStatus == PlayerStatusEnum.PLAY
					|| WYPlayer.getInstance().mPlayStatus == PlayerStatusEnum.PAUSE)
				WYPlayer.getInstance().stop();

			// A paused song played again resumes, so it is not stopped first.
			if (mPlayStatus == PlayerStatusEnum.PAUSE && path.equals(mPath)) {
				mPlayer.start();
			}

			else {
				// stop informs the previous callback and clears mLocalPair before the old
				// MediaPlayer is released.
				stop();
				if (mPlayer != null)
					mPlayer.release();
				mPlayer = MediaPlayer.create(KidSongApp.getInstance(), Uri.parse(path));
				
				// MediaPlayer.create yields null when the URI cannot be prepared; the toast
				// reports this and onStart is skipped.
				if (mPlayer == null) {
					KidSongApp.getInstance().sendToast("不能识别的文件");
					return;
				}
				else {
					mPlayer.start();
					KidSongApp.getInstance().mLocalPair = new Pair<String, String>(path, path);
					mPath = path;
					mCallback = lpc;
					Utils.log("ks2", "播放本机歌曲");

					// When playback ends, onStop goes to whichever callback is stored at that
					// time.
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (mLocalPlayer != null)
								mCallback.onStop();
						}
					});
				}
			}

			mPlayStatus = PlayerStatusEnum.PLAY;
			if (mCallback != null)
				mCallback.onStart();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
