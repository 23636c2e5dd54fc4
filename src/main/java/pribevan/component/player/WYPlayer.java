/*
 * Plays the app's playlist through one shared Android MediaPlayer. It uses a cached local file
 * when one exists and otherwise streams the song over HTTP. play(boolean) chooses between resuming
 * and starting a song, and play(Song) resolves a cache path or URL. play(long, String) streams on
 * a background thread through a local proxy, and play(String) plays a file. Status, current song
 * and the player are fields shared by callers, the background task and MediaPlayer callbacks.
 * mHandler turns messages 1, 2 and 3 into start, error and prepare callbacks, and an incoming call
 * pauses playback.
 */
package pribevan.component.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import pribevan.KidSongApp;
import pribevan.component.song.SongOperator;
import pribevan.config.AppConfig;
import pribevan.database.Song;
import pribevan.enums.PlayerStatusEnum;
import pribevan.util.StorageUtil;
import pribevan.util.Utils;

public class WYPlayer implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
	/**
	 * Created once by getInstance, which also registers the call-state listener at that time.
	 */
	private static WYPlayer mWYPlayer;// 单例实现
	public MediaPlayer mPlayer;
	public PlayerStatusEnum mPlayStatus = PlayerStatusEnum.IDLE;
	public boolean mLoop = false;// is need loop?
	private WYPlayerCallback mCallback;// 播放器业务回调接口
	private Song mCurrentSong;// 当前播放的歌曲
	private static TelephonyManager mTelephonyManager;

	/**
	 * Server ID of the song whose last streaming attempt failed, 0 when none. The next attempt for
	 * that same ID hands the URL straight to MediaPlayer and also downloads the file, instead of
	 * going through StreamProxy.
	 */
	private long mBadID = 0;// bad media of song

	/**
	 * Only a ringing phone is handled, by pausing; other call states do nothing, so playback does
	 * not resume after the call.
	 */
	private class phoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				pause();
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	// 获取Player实例
	public static WYPlayer getInstance() {
		// Only the first call builds the instance and starts listening for calls; later calls
		// return the same object.
		if (mWYPlayer == null) {
			mWYPlayer = new WYPlayer();

			mTelephonyManager = (TelephonyManager) KidSongApp.getInstance()
					.getSystemService(Context.TELEPHONY_SERVICE);

			mTelephonyManager.listen(mWYPlayer.new phoneStateListener(),
					PhoneStateListener.LISTEN_CALL_STATE);// 侦听电话
		}

		return mWYPlayer;
	}

	/**
	 * 播放功能；
	 * 
	 * @param isPlayNow
	 *            是否需要强制播放,不需要即当播放状态为暂停的时候是否继续播放当前歌曲， true为是
	 * */
	public void play(boolean isPlayNow) {
		// 如果播放列表为空，发送错误消息并返回
		if (KidSongApp.getInstance().getPlayList().getSongList().size() == 0) {
			// Message 2 reaches mHandler, which sets IDLE and reports onError.
			mHandler.sendEmptyMessage(2);
			return;
		}
		// 如果当前暂停播放
		if (mPlayer != null && mPlayStatus == PlayerStatusEnum.PAUSE
				&& !(isPlayNow)) {
			// 如果播放器并没有真正停止播放,则重新开始播放
			if (!mPlayer.isPlaying()) {
				// Reached only when paused, not forced and the player is really stopped; a forced
				// call goes to the else branch and starts the playlist's current song again.
				mPlayer.start();
				mPlayStatus = PlayerStatusEnum.PLAY;
				if (mCallback != null)
					mCallback.onResume();
			}
		} else {

			// A new song is started only when there is no player or current song, or the
			// playlist's current song has a different server ID; the same song that is not paused
			// is left as it is.
			Song currentSong = KidSongApp.getInstance().getPlayList()
					.getCurrentSong();
			if (currentSong != null) {
				// 如果当前没有播放歌曲,则把播放列表放到队列里进行播放
				if (mPlayer == null) {
					play(currentSong);
				} else if (mCurrentSong == null) {
					play(currentSong);
				} else if (mCurrentSong.getServer_id().longValue() != currentSong
						.getServer_id().longValue()) {
					play(currentSong);
				}
			}
		}
	}

	/**
	 * 播放歌曲;
	 * 
	 * @param song
	 *            待播放的歌曲
	 * */
	public void play(Song song) {
		mCurrentSong = song;

		// Read again on every call, so a callback set later on the app still receives events.
		mCallback = KidSongApp.getInstance().mPlayerCallback;

		if (mCallback != null) {
			// PREPARE is set only when a callback exists to be told.
			mPlayStatus = PlayerStatusEnum.PREPARE;
			mCallback.onPrepare();
		}

		long m_serverID = song.getServer_id();

		Utils.log("ks2", "准备播放服务器ID为" + m_serverID + "歌曲:" + song.getName());

		String s_link = null;

		s_link = KidSongApp.getInstance().config.getSong_url_base()
				+ song.getLink();

		String path = null;

		// A positive server ID means a server song cached under APPDIR_SONG by its ID, e.g. ID 42
		// gives APPDIR_SONG + "/42"; otherwise the link itself is a local file path.
		if (m_serverID > 0) {
			path = AppConfig.APPDIR_SONG + "/" + String.valueOf(m_serverID);
		} else {
			path = song.getLink();
		}

		// Older cache layout: the old directory, the server ID and the link's last path segment
		// plus ".ks". For example, ID 42 and link "a/b/c.mp3" give old + "/42/c.mp3.ks".
		String path1 = StorageUtil.getInstance().getOldPath() + "/"
				+ song.getServer_id() + "/"
				+ song.getLink().split("[/]")[song.getLink().split("[/]").length - 1]
				+ ".ks";

		// Tries the new cache first, then the old one, and only then streams.
		if (StorageUtil.checkFileExist(path)) {// 如果文件存在,则直接播放文件
			play(path);
		} else if (StorageUtil.checkFileExist(path1)) {// 如果旧路径存在本地文件,则播放
			play(path1);
		} else {
			// 如果文件不存在，则在线播放
			play(m_serverID, s_link);
		}
	}

	/**
	 * 播放 服务器上的歌曲;
	 * 
	 * @param id
	 *            歌曲服务器ID,下载使用这个ID缓存 url 歌曲地址
	 * 
	 * */
	public void play(long id, final String url) {
		if (mCallback == null)// 如果回调函数为空，则重新从KidSongApp中获取回调函数实例
			mCallback = KidSongApp.getInstance().mPlayerCallback;

		Pair<Long, String> pair;// 播放地址键值对

		// Same song paused: it is resumed in place, and message 1 records the play pair and
		// playlist index again.
		if (mPlayer != null && mPlayStatus == PlayerStatusEnum.PAUSE
				&& mCurrentSong != null
				&& mCurrentSong.getServer_id().longValue() == id) {
			mPlayer.start();

			if (mCallback != null)
				mHandler.sendEmptyMessage(1);

			mPlayStatus = PlayerStatusEnum.PLAY;
		} else {

			// Replaced by a database lookup; when no song matches, it becomes null and no pair is
			// recorded.
			mCurrentSong = SongOperator.getSongByServerID(id);

			if (mCurrentSong != null) {
				if (id > 0) {
					pair = new Pair<Long, String>(mCurrentSong.getServer_id(),
							KidSongApp.getInstance().config.getSong_url_base()
									+ mCurrentSong.getLink());// 服务器路径存url
					KidSongApp.getInstance().setPlayPair(pair);
					KidSongApp.getInstance().mLocalPair = null;
				} else {
					KidSongApp.getInstance().mLocalPair = new Pair<String, String>(
							String.valueOf(id), url);// 本地路径存路径
				}
			}

			File targetFile = null;

			// The cache is checked again here because this method can also be called directly with
			// only an ID and URL.
			if (id > 0) {
				targetFile = new File(AppConfig.APPDIR_SONG, String.valueOf(id));
			} else {
				Song s = SongOperator.getSongByServerID(id);
				if (s != null) {
					targetFile = new File(s.getLink());
				}
			}

			if (targetFile != null && targetFile.exists()) {// 如果缓存存在
				play(targetFile.getPath());// 直接使用本地播放
			} else {

				// The old player is only stopped here. The background task replaces mPlayer with a
				// new one and releases it.
				if (mPlayer != null) {
					mPlayer.stop();
					mPlayer.reset();
				}

				// A new single-thread executor is made for each streaming attempt.
				final ExecutorService mExecutorService = Executors
						.newSingleThreadExecutor();

				FutureTask<Integer> mFutureTask = new FutureTask<Integer>(
						new Callable<Integer>() {
							@Override
							public Integer call() throws Exception {
								int result = -1;
								StreamProxy sp = new StreamProxy();
								try {
									// Message 3 sets PREPARE and calls onPrepare before the
									// network check.
									mHandler.sendEmptyMessage(3);
									URL mUrl = new URL(url);

									HttpURLConnection mConnection = (HttpURLConnection) mUrl
											.openConnection();

									// A length below 1, including -1 for an unknown length, is
									// treated as a failure and handled by the catch below.
									if (mConnection.getContentLength() < 1) {
										throw new Exception();
									}
									mConnection.disconnect();

									// The field points at the new player before the old one is
									// released.
									MediaPlayer old = mPlayer;
									mPlayer = new MediaPlayer();
									if (old != null)
										old.release();
									mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

									// Set by an earlier failure for this ID, so the second attempt
									// skips the proxy.
									if (mBadID == id) { // 如果这个ID是一个有问题的歌曲
										Utils.log("ks2", "android player");
										mPlayer.setDataSource(url); // 使用Android自带的播放器播放
										musicDownloader(url, id); // 缓存这首歌曲到本地
									} else {
										Utils.log("ks2", "ks2 player");
										sp.init(new Pair<Long, String>(id,
												url));// 通过本地代理播放
										sp.start();

										// The proxy serves the stream on a loopback port, and
										// MediaPlayer reads from it.
										mPlayer.setDataSource("http://127.0.0.1:"
												+ sp.getPort());
									}

									// When preparation finishes, onPrepared starts playback, sets
									// PLAY and sends message 1.
									mPlayer.prepareAsync();
									mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(MediaPlayer mp) {

											mPlayer.start();

											mPlayStatus = PlayerStatusEnum.PLAY;

											mHandler.sendEmptyMessage(1);
										}
									});
									mPlayer.setOnBufferingUpdateListener(WYPlayer.this);
									mPlayer.setOnErrorListener(WYPlayer.this);
									mPlayer.setOnCompletionListener(WYPlayer.this);

									result = 1;
									// Cleared once a try has gone through, so the direct path is
									// taken only on the try after a failure.
									mBadID = 0;

								} catch (Exception e) {
									// Any failure here, from the connection to setDataSource,
									// marks the ID so the next try takes the direct path.
									mBadID = id;
									mHandler.sendEmptyMessage(2);
									e.printStackTrace();
								}
								return result;
							}
						});

				// The catch handles a failed submit by cancelling the task and reporting an error.
				try {
					mExecutorService.execute(mFutureTask);
					// The thread ends once the task has run.
					mExecutorService.shutdown();
				} catch (Exception e) {
					e.printStackTrace();
					mBadID = id;
					mFutureTask.cancel(true);
					mExecutorService.shutdown();
					mHandler.sendEmptyMessage(2);
				}
			}
		}
	}

	/**
	 * 播放
	 * 
	 * @param path
	 *            播放路径
	 * **/

	private void play(String path) {
		// The previous player is stopped, reset and released before a new one is made for the
		// file.
		if (this.mPlayer != null) {
			this.mPlayer.stop();
			this.mPlayer.reset();
			this.mPlayer.release();
		}

		try {

			// MediaPlayer.create prepares the file synchronously and returns null when it cannot.
			mPlayer = MediaPlayer.create(KidSongApp.getInstance(),
					Uri.parse(path));

			if (mPlayer == null) {
				if (mCurrentSong != null) {
					// Deleting a broken cache file makes the next attempt stream the song again.
					if (mCurrentSong.getServer_id() > 0L) {// 只删除服务器歌曲的缓存文件,本地歌曲不删除
							StorageUtil.deleteFile(path);// 播放出错时删除
					}
				}
				mHandler.sendEmptyMessage(2);
				return;
			} else {

				mPlayer.start();

				mPlayStatus = PlayerStatusEnum.PLAY;

				/**
				 * 发送播放成功的消息，并获取现在所播放的歌曲位置
				 * */
				mHandler.sendEmptyMessage(1);

				// Local files get error and completion listeners but no buffering listener.
				mPlayer.setOnErrorListener(this);
				mPlayer.setOnCompletionListener(this);
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	// 暂停功能
	public void pause() {
		// Acts only while the player is actually playing; the PAUSE status is what resume and both
		// play methods look for.
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				this.mPlayer.pause();

				this.mPlayStatus = PlayerStatusEnum.PAUSE;

				// 通知业务回调已暂停
				if (mCallback != null)
					mCallback.onPause();

			}
		}
	}

	// 重新开始播放功能
	public void resume() {
		// Both checks are needed: the player must not be playing and the status must be PAUSE.
		if (mPlayer != null) {
			if (!mPlayer.isPlaying()) {
				if (mPlayStatus == PlayerStatusEnum.PAUSE) {
					mPlayer.start();

					if (mCallback != null)
						mCallback.onResume();

					mPlayStatus = PlayerStatusEnum.PLAY;
				}
			}
		}
	}

	// 停止功能
	public void stop() {
		// The player is reset but kept, so later play paths release or replace it.
		if (this.mPlayer != null) {

			try {
				this.mPlayer.stop();
				this.mPlayer.reset();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			this.mPlayStatus = PlayerStatusEnum.IDLE;

			if (mCallback != null) {
				mCallback.onStop();
			}

			// Clearing the song makes play(false) start the playlist's current song again.
			mCurrentSong = null;

			KidSongApp.getInstance().cancelNotification();

		}
	}

	// 下一首功能
	public void next() {
		try {
			play(KidSongApp.getInstance().getPlayList().getNextSong());
		} catch (Exception e) {
			// Any exception, such as from a null song, ends in the error message, so the
			// preparing state does not stay.
			e.printStackTrace();
			mHandler.sendEmptyMessage(2);
		}
	}

	// 上一首功能
	public void previous() {
		try {
			play(KidSongApp.getInstance().getPlayList().getPreviousSong());
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(2);
		}
	}

	// 获取正在播放歌曲
	// @Return 正在播放的歌曲实例
	public Song getPlayingSong() {
		return mCurrentSong;
	}

	// 缓冲信息更新
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	// 播放完毕后回调
	@Override
	public void onCompletion(MediaPlayer mp) {
		// With an empty playlist, completion just ends playback.
		PlayList list = KidSongApp.getInstance().getPlayList();

		if (list.getSongList().size() == 0)
			return;
		// 如果需要重复，则重新播放当前歌曲
		if (mLoop == true) {
			Song cs = list.getCurrentSong();
			if (cs != null) {
				play(cs);
			}
		} else {
			// Kept before play replaces mCurrentSong, so onCompletePlay gets the song that just
			// ended.
			Song finished = mCurrentSong;
			// 尝试播放下一首歌曲
			play(list.getNextSong());

			if (mCallback != null) {
				mCallback.onNext(list.getIndex());
				mCallback.onCompletePlay(finished);
			}
		}
	}

	// 播放出错回调
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer then call onCompletion, so an error moves on to the
		// next song or repeats the current one.
		if (this.mPlayer != null) {
			this.mPlayer.stop();
			this.mPlayer.reset();
			if (mCallback != null)
				mCallback.onError();
		}

		return false;
	}

	// 歌曲列表是否相等？
	private boolean songList_equals(ArrayList<Song> playList,
			ArrayList<Song> soureceList) {
		// Lists match only with the same size and the same IDs in the same order; two empty lists
		// are equal.
		if (playList.size() == soureceList.size()) {
			for (int i = 0; i < playList.size(); i++) {
				Song songP = playList.get(i);
				Song songS = soureceList.get(i);

				if (songP.getId() != songS.getId())
					return false;
			}
		} else
			return false;

		return true;
	}

	// 是否单曲循环
	public void loop() {
		// Toggles repeat of the current song, which onCompletion reads.
		mLoop = !mLoop;
	}

	// 播放器状态
	// @Return 当前播放器的状态
	public PlayerStatusEnum getStatus() {
		return this.mPlayStatus;
	}

	// 播放器线程Handler
	public Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The callback is refreshed on each message.
			mCallback = KidSongApp.getInstance().mPlayerCallback;
			switch (msg.what) {
			case 1:// 播放开始

				// Any exception in this case is printed and ignored.
				try {
					/**
					 * 记录当前播放地址
					 * */
					if (mCurrentSong != null) {
						// Server songs record their URL and clear the local pair; local songs
						// record their non-positive ID with the file link.
						if (mCurrentSong.getServer_id() > 0) {
							KidSongApp
									.getInstance()
									.setPlayPair(
											new Pair<Long, String>(
													mCurrentSong.getServer_id(),
													KidSongApp.getInstance().config
															.getSong_url_base()
															+ mCurrentSong
																	.getLink()));// 服务器路径存url
							KidSongApp.getInstance().mLocalPair = null;// 本地文件路径存null
						} else {
							KidSongApp.getInstance().setPlayPair(
									new Pair<Long, String>(mCurrentSong
											.getServer_id(), mCurrentSong
											.getLink()));// 本地路径存路径
						}
					}

					if (mCurrentSong != null) {

						PlayList list = KidSongApp.getInstance()
								.getPlayList();

						// Sets the playlist index to the song that is really playing, so next and
						// previous continue from it.
						int ip = list.getInddexByServerID(mCurrentSong
								.getServer_id());

						// 设置播放列表的当前播放的Song的Index
						list.setIndex(ip);

						mCallback.onStart(mCurrentSong);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 2:// 错误回调
				// 将播放状态调整为空闲
				mPlayStatus = PlayerStatusEnum.IDLE;

				// 业务回调出错返回事件给UI线程，来提示UI的错误

				if (mCallback != null)
					mCallback.onError();
				break;
			case 3:// 加载数据回调

				mPlayStatus = PlayerStatusEnum.PREPARE;
				if (mCallback != null)
					mCallback.onPrepare();

				break;
			}
			return false;
		}
	});

	/**
	 * Downloads into "<id>.d!" and renames it to "<id>" only when the download returns a file, so
	 * the cache checks in play see only complete files.
	 */
	public void musicDownloader(String url, long id) {
		try {
			File target = new File(AppConfig.APPDIR_SONG, String.valueOf(id)
					+ ".d!");

			if (target.exists() == false) {
				(new File(AppConfig.APPDIR_SONG)).mkdirs();
				target.createNewFile();
			}

			final File mFile = target;
			final long _id = id;

			KidSongApp
					.getInstance()
					.getAQuery()
					.download(url, target,
							new AjaxCallback<File>() {
								@Override
								public void callback(String url, File object,
										AjaxStatus status) {
									super.callback(url, object, status);
									if (object != null) {
										mFile.renameTo(new File(
												AppConfig.APPDIR_SONG, String
														.valueOf(_id)));
										Utils.log("ks2",
												"download music "
														+ String.valueOf(_id)
														+ " finished");
									}
								}
							});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 音量
	private boolean mVolumeUpFlag = false;

	/**
	 * Setting the flag false stops a ramp that is already running at its next step; after 500 ms
	 * it is set true and a new ramp starts.
	 */
	private void gradualVolumeUp() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				volumeUp vu = new volumeUp();
				mVolumeUpFlag = false;

				try {
					Thread.sleep((long) 500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mVolumeUpFlag = true;
				vu.execute(0);
			}
		}).start();
	}

	private class volumeUp extends AsyncTask<Object, Object, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			AudioManager am = (AudioManager) KidSongApp.getInstance()
					.getSystemService(Context.AUDIO_SERVICE);

			// The ramp target is the stream's current volume: it drops to 1 and rises by one every
			// 250 ms, so a volume of 6 takes about 1.5 s.
			int maxVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

			am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

			for (int i = 1; i <= maxVolume; i++) {
				try {
					Thread.sleep((long) 250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (mVolumeUpFlag == false) {
					break;
				}

				am.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
			}
			return null;
		}

	}

}
