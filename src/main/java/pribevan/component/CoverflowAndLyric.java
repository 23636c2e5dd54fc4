/*
 * Keeps a cover-flow carousel and a lyric view in the player activity in step with each other,
 * with the shared playlist in KidSongApp and with the WYPlayer singleton. The constructor finds
 * both views and wires their listeners. Tapping a cover either reveals the lyrics of the song
 * already loaded in the player or starts a new song. Tapping the lyrics goes back to the covers.
 * loadLyric reads a cached .lrc file or downloads it first, and updateCoverFlow reads the playlist
 * on a worker thread, then posts to the cover view to pick the top cover, load every cover image
 * and re-centre on the current song.
 */
package pribevan.component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.activities.BasePlayerActivity;
import pribevan.component.player.WYPlayer;
import pribevan.config.AppConfig;
import pribevan.database.Song;
import pribevan.enums.AppActionEnum;
import pribevan.enums.PlayerStatusEnum;
import pribevan.util.GaussianBlur;
import pribevan.util.ImageUtil;
import pribevan.view.CoverFlowView;
import pribevan.widget.lyric.LrcView;

public class CoverflowAndLyric {

	private CoverFlowView mCoverFlow;
	private LrcView mLyric;
	private BasePlayerActivity mActivity;

	public CoverFlowView getCoverFlow() {
		return mCoverFlow;
	}

	public LrcView getLyric() {
		return mLyric;
	}

	/**
	 * Must run after the activity's layout is set, because both views are looked up by id. The
	 * activity must be a BasePlayerActivity or the cast throws.
	 */
	public CoverflowAndLyric(Activity activity) {
		this.mActivity = (BasePlayerActivity) activity;
		initCoverFlow(activity);
		initLyric(activity);
	}

	private void initCoverFlow(Activity activity) {
		mCoverFlow = (CoverFlowView) activity.findViewById(R.id.coverflow);
		mCoverFlow
				.setOnTopCoverClickedListener(new CoverFlowView.CoverFlowEventListener() {

					@Override
					public void onCoverClicked(CoverFlowView view, int index) {
						// Songs are compared by server id, not by list position. Lyrics are shown
						// only when the player is in PLAY or PAUSE on the top cover's song. In any
						// other case the tapped index becomes the playlist index and play(true)
						// starts it.
						WYPlayer player = WYPlayer.getInstance();
						if (mCoverFlow.getTopCover() != null) {
							if (player.mPlayer != null
									&& (player.mPlayStatus == PlayerStatusEnum.PLAY || player.mPlayStatus == PlayerStatusEnum.PAUSE)
									&& KidSongApp
											.getInstance()
											.getPlayList()
											.getSong(
													mCoverFlow.getTopCover()
															.index)
											.getServer_id() == WYPlayer
											.getInstance().getPlayingSong()
											.getServer_id()) {
								showLyric(true);
							} else {
								KidSongApp
										.getInstance()
										.getPlayList()
										.setIndex(
												mCoverFlow.getTopCover()
														.index);
								WYPlayer.getInstance().play(true);
							}
						}
					}

					@Override
					public void onCoverMoveStopped() {
						// Any exception from the lookup chain is printed and dropped, so scrolling
						// continues.
						try {
							// 防止在播放状态或者暂停状态时滚动封面图片改变topcover，
							// 导致Player的palylist的index变化
							if (WYPlayer.getInstance().mPlayStatus == PlayerStatusEnum.IDLE
									&& mCoverFlow != null
									&& mCoverFlow.getTopCover() != null) {
								KidSongApp
										.getInstance()
										.getPlayList()
										.setIndex(
												mCoverFlow.getTopCover()
														.index);

								KidSongApp.getInstance()
										.notifyAttitudeUpdate();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initLyric(Activity activity) {
		mLyric = (LrcView) activity.findViewById(R.id.lyric);
		// The view starts transparent and touch-through so it passes touches to the cover flow
		// beneath it. The two values are opaque ARGB colours for the current line and the other
		// lines.
		mLyric.touchThrough = true;
		mLyric.current_text_color = 0xFFFF80AB;
		mLyric.text_color = 0xFFAAAAAA;
		mLyric.onClickListener = new LrcView.OnCLickListener() {

			@Override
			public void onClick() {
				showCoverFlow();
			}
		};
	}

	/**
	 * The lyric view is hidden by alpha rather than visibility, so it stays laid out. The
	 * touchThrough flag is what lets taps reach the covers.
	 */
	public void showCoverFlow() {
		mLyric.setAlpha(0);
		mLyric.touchThrough = true;
		mCoverFlow.setVisibility(View.VISIBLE);
		if (mActivity.mMainLayout != null) {
			mActivity.mMainLayout.setBackgroundDrawable(KidSongApp
					.getInstance().getResources()
					.getDrawable(R.drawable.coverflowbackground));
		}
	}

	/**
	 * The background becomes a box-blurred copy of the top cover's image, or of the default
	 * background resource when that cover has no image. Without a top cover the background is left
	 * as it was. The download callback passes false here so it does not start another loadLyric.
	 */
	public void showLyric(boolean loadLyric) {
		mLyric.setAlpha(1);
		mLyric.touchThrough = false;
		mCoverFlow.setVisibility(View.INVISIBLE);
		if (mCoverFlow.getTopCover() != null) {
			Bitmap processBmp = mCoverFlow.getCoverImage(mCoverFlow
					.getTopCover().index);
			if (processBmp == null) {
				processBmp = BitmapFactory.decodeResource(KidSongApp
						.getInstance().getResources(),
						R.drawable.defaultbackground);
			}
			if (mActivity.mMainLayout != null) {
				mActivity.mMainLayout.setBackgroundDrawable(GaussianBlur
						.BoxBlurFilter(processBmp));
			}
		}
		if (loadLyric)
			loadLyric(WYPlayer.getInstance().getPlayingSong());
	}

	/**
	 * 通过mCoverFlow.postDelayed在UI线程中把topcover同步为播放列表的当前index
	 */
	public void syncIconWithPlayer() {
		mCoverFlow.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The index is read when the runnable runs, not when it is posted, so a change
				// within the 300 ms delay is picked up.
				mCoverFlow.setTopCover(KidSongApp.getInstance().getPlayList()
						.getIndex());
			}
		}, 300);
	}

	/**
	 * Requires song.getLrc() to be non-null. The text "null" or an empty string means the song has
	 * no lyrics.
	 */
	public void loadLyric(Song song) {
		mLyric.clear();
		if(song.getLrc().equals("null") || song.getLrc().equals("")){
			mLyric.showNonLrc();
		}else{
			String lyric_url = KidSongApp.getInstance().config.getLrc_url_base()
					+ song.getLrc();
			Log.d("ks2", "lyric url:" + lyric_url);

			
			// The cache is keyed by server id: a song with id 42 uses 42.lrc in the lyric
			// directory. A negative id shows no lyrics even when an lrc path is set.
			File lrc = new File(AppConfig.APPDIR_LYRIC,song.getServer_id() +".lrc");
			if(song.getServer_id() < 0){
				mLyric.showNonLrc();
			}else if(!lrc.exists()){
				try {
					// A failure to create the directory or the file is only printed, and the
					// download is still started.
					new File(AppConfig.APPDIR_LYRIC).mkdirs();
					lrc.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				KidSongApp
					.getInstance()
					.getAQuery()
					.download(lyric_url,
							lrc,
							new AjaxCallback<File>() {
								@Override
								public void callback(String url,
										File file, AjaxStatus status) {
									super.callback(url, file, status);
									// The lyrics are loaded in every state, but they are shown and
									// started only while the player is in PLAY.
									if(file!=null){
										mLyric.load(file.getAbsolutePath());
										if(WYPlayer.getInstance().mPlayStatus == PlayerStatusEnum.PLAY){
											showLyric(false);
											mLyric.start();
										}
									}else{
										// The empty file made above goes, so a later play downloads again.
										lrc.delete();
										mLyric.showNonLrc();
									}
								}
							});
			}else{
				// A cached file is used without any network call.
				mLyric.load(lrc.getAbsolutePath());
				if(WYPlayer.getInstance().mPlayStatus == PlayerStatusEnum.PLAY){
					showLyric(false);
					mLyric.start();
				}
			}
		}
	}

	/**
	 * The lyrics are cleared and the covers shown at once on the calling thread. A songID of 0
	 * means there is no song to centre on when the player is idle.
	 */
	public void updateCoverFlow(long songID) {
		getLyric().clear();
		showCoverFlow();

		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Song> s = KidSongApp
						.getInstance().getPlayList().getSongList();
				// For an empty playlist nothing is posted, so the cover flow keeps its earlier
				// state.
				if(s.size() == 0){
					return;
				}

				mCoverFlow.postDelayed(new Runnable() {
					@Override
					public void run() {
							// With 2 or 3 songs the second cover, index 1, becomes the top cover
							// and also the playlist index. For example, with 3 songs the middle
							// one is centred. For any other count cover 0 goes on top and the
							// playlist index is left unchanged.
							switch (s.size()) {
							case 2:
								mCoverFlow.setTopCover(1);
								KidSongApp.getInstance().getPlayList()
										.setIndex(1);
								break;
							case 3:
								mCoverFlow.setTopCover(1);
								KidSongApp.getInstance().getPlayList()
										.setIndex(1);
								break;
							default:
								mCoverFlow.setTopCover(0);
								break;
							}

							// The handler receives each action as the ordinal of its enum value in
							// the message's what field.
							KidSongApp.getInstance().mHandler
									.sendEmptyMessage(AppActionEnum.UPDATEPANEL
											.ordinal());
							KidSongApp
									.getInstance()
									.mHandler
									.sendEmptyMessage(
											AppActionEnum.UPDATEDESCRIPTION
													.ordinal());

						if (s != null && s.size() != 0) {
							for (int i = 0; i < s.size(); i++) {
								final Song song = s.get(i);

								final int ii = i;
								// A song with an empty icon gets the bundled default image on the
								// UI thread. Any other song starts a network fetch straight away.
								if (song.getIcon().equals("")) {
									// new一份是因为final必须要
									mCoverFlow.post(new Runnable() {
										@Override
										public void run() {
											loadCoverFlowImgFromLocal(song, ii);
										}
									});
								} else {
									loadCoverFlowImgFromServer(song, i);
								}
								
								// This re-centring runnable is posted once per song. Each run
								// scans the whole list, and when several songs share an id the
								// last match wins.
								mCoverFlow.post(new Runnable() {
									@Override
									public void run() {
										if (WYPlayer.getInstance().mPlayStatus == PlayerStatusEnum.PLAY
												|| WYPlayer.getInstance().mPlayStatus == PlayerStatusEnum.PAUSE) {
											long songServerID = WYPlayer
													.getInstance()
													.getPlayingSong()
													.getServer_id();
											for (int i = 0; i < s.size(); i++) {
												if (s.get(i).getServer_id() == songServerID) {
													mCoverFlow.setTopCover(i);
												}
											}
											// 非播放/暂停状态时定位到songID对应的歌曲
										} else if (songID != 0) {
											for (int i = 0; i < s.size(); i++) {
												if (s.get(i).getServer_id() == songID) {
													mCoverFlow.setTopCover(i);
												}
											}
										}
									}
								});

							}
						}
					}
				}, 500);
			}

			// The image is fetched as a Bitmap from the configured image base plus the icon path.
			// A null result leaves the cover as it was.
			private void loadCoverFlowImgFromServer(Song song, int i) {
				final KidSongApp app = KidSongApp.getInstance();
				AQuery aq = new AQuery(mActivity);
				final int index = i;
				aq.ajax(app.config.getImg_url_base()
						+ song.getIcon(), Bitmap.class, 0,
						new AjaxCallback<Bitmap>() {
							@Override
							public void callback(String url,
									Bitmap object, AjaxStatus status) {
								if (object != null) {
									// The fetched image is composited onto the cd0 disc at 0.7.
									// The cover keeps both the raw image and the composite under
									// the song's name.
									android.graphics.Bitmap bmp = ImageUtil
											.getCompositeIcon(
													BitmapFactory
															.decodeResource(
																	KidSongApp
																			.getInstance()
																			.getResources(),
																	R.drawable.cd0),
													object, 0.7f);

									mCoverFlow.replaceCover(
											index, object, bmp,
											song.getName());

									// With no playing song, both fragment buttons take the top
									// cover's bitmap. Otherwise they take the first cover whose
									// title equals this song's name, so songs with the same name
									// resolve to the first one.
									if (WYPlayer.getInstance()
											.getPlayingSong() == null) {
										CoverFlowView.Cover c = mCoverFlow
												.getTopCover();
										if (c != null) {
											mActivity.mAddsongCompositeFragment.mAttitudeFragment.mButtonBG
													.setImageBitmap(c.bitmap);
											app.mDescriptionsongCompositeFragment.mAttitudeFragment.mButtonBG
													.setImageBitmap(c.bitmap);
										}
									} else {
										CoverFlowView.Cover[] cs = mCoverFlow
												.getAllCover();
										if (cs != null) {
											for (int i = 0; i < cs.length; i++) {
												if (song.getName().equals(
														cs[i].title)) {

													mActivity.mAddsongCompositeFragment.mAttitudeFragment.mButtonBG
															.setImageBitmap(cs[i].bitmap);
													app.mDescriptionsongCompositeFragment.mAttitudeFragment.mButtonBG
															.setImageBitmap(cs[i].bitmap);
													break;
												}
											}
										}
									}
								}
							}
						});

			}

			// Builds the default icon over the disc the same way as the server path, then copies
			// the top cover's bitmap to both buttons. It returns early if either fragment is not
			// yet set.
			private void loadCoverFlowImgFromLocal(Song song, int i) {
				final KidSongApp app = KidSongApp.getInstance();
				android.graphics.Bitmap bmpcd = BitmapFactory
						.decodeResource(KidSongApp.getInstance()
								.getResources(), R.drawable.cd0);
				android.graphics.Bitmap defaultbmp = BitmapFactory
						.decodeResource(app.getResources(),
								R.drawable.ic_song_default);

				android.graphics.Bitmap bmp = ImageUtil
						.getCompositeIcon(bmpcd,
								defaultbmp, 0.7f);

				mCoverFlow.replaceCover(i, defaultbmp,
						bmp, song.getName());

				CoverFlowView.Cover c = mCoverFlow.getTopCover();

				if (c != null) {

					if (mActivity.mAddsongCompositeFragment == null
							|| app.mDescriptionsongCompositeFragment == null) {
						return;
					}
					mActivity.mAddsongCompositeFragment.mAttitudeFragment.mButtonBG
							.setImageBitmap(c.bitmap);
					app.mDescriptionsongCompositeFragment.mAttitudeFragment.mButtonBG
							.setImageBitmap(c.bitmap);
				}
			}
		}).start();

	}
}
