/*
 * Base for the player console that shows the song title, the play/pause/loading state and the like
 * and loop state, and that passes taps on to the player and to the song and scene operators. Each
 * tap logs an Attitude row for the current scene and song and then triggers an upload. initConsole
 * redraws chosen parts of the console from the player's status. Subclasses supply
 * addResizeListener to animate the console as the sliding panel opens.
 */
package pribevan.component.container;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.activities.BasePlayerActivity;
import pribevan.component.attitude.AttitudeEnum;
import pribevan.component.player.WYPlayer;
import pribevan.component.scene.SceneOperator;
import pribevan.component.song.SongOperator;
import pribevan.database.Attitude;
import pribevan.database.Scene;
import pribevan.database.Song;
import pribevan.database.SongDao;
import pribevan.enums.PlayerStatusEnum;
import pribevan.util.Utils;
import pribevan.view.CoverFlowView;

public abstract class AttitudeFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "AttitudeFragment";
	private ImageButton mNextButton;
	private ImageButton mLoopButton;
	private ImageButton mLikeButton;
	private ImageButton mUnlikeButton;
	public ImageView mButtonBG;
	private ImageButton mPlay;
	private ImageButton mPause;
	private ProgressBar mLoading;
	protected TextView mTitle;
	/**
	 * These are protected because the subclasses' resize listeners move and scale them.
	 */
	protected View mView;
	protected RelativeLayout playConsole;
	protected RelativeLayout line1;
	private BasePlayerActivity mBasePlayerActivity;

	int minHeight = Integer.MIN_VALUE; // 最小为展开的60dp，最大为maxHeight
	int maxHeight = Integer.MAX_VALUE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Added to the app's list before notifyAttitudeUpdate is called, and removed again only in
		// onDetach, not in onPause.
		KidSongApp.getInstance().addAttitudeToList(this);
		KidSongApp.getInstance().notifyAttitudeUpdate();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		KidSongApp.getInstance().removeAttitudeFromList(this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_attitude, container, false);
		// Any touch on the console sets the panel to intercept, so drags that start here move the
		// panel; returning false keeps the child buttons clickable.
		mView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((BasePlayerActivity) getActivity()).mPanelLayout.whetherInterceptTouchEvent = true;
				return false;
			}
		});
		mTitle = (TextView)mView.findViewById(R.id.title);
		mLoading = (ProgressBar)mView.findViewById(R.id.loading);
		mPlay = (ImageButton)mView.findViewById(R.id.play);
		mPlay.setOnClickListener(this);
		mPause = (ImageButton) mView.findViewById(R.id.pause);
		mPause.setOnClickListener(this);
		mBasePlayerActivity = (BasePlayerActivity)getActivity();

		mButtonBG = (ImageView)mView.findViewById(R.id.alphabackground);
		// The console row is the parent of the button background, and that parent must be a
		// RelativeLayout.
		playConsole = (RelativeLayout) mButtonBG.getParent();
		line1 = (RelativeLayout) mView.findViewById(R.id.line1);
		mLikeButton = (ImageButton) mView.findViewById(R.id.attitude_like_sel);
		mLikeButton.setOnClickListener(this);
		// attitude_like is shown when the song is not a favorite and attitude_like_sel when it is
		// (see initConsole).
		mUnlikeButton = (ImageButton) mView.findViewById(R.id.attitude_like);
		mUnlikeButton.setOnClickListener(this);
		mNextButton = (ImageButton) mView.findViewById(R.id.attitude_next);
		mNextButton.setOnClickListener(this);
		mLoopButton = (ImageButton) mView.findViewById(R.id.attitude_loop);
		mLoopButton.setOnClickListener(this);

		// Called after every view field above is bound, since the subclass listener reads them on
		// each resize.
		addResizeListener();

		mView.post(new Runnable() {
			@Override
			public void run() {
				mView.performClick();
			}
		});
		return mView;
	}

	@Override
	public void onClick(View v) {
		// Stays 0 for play and pause, which still log a row.
		int mAttitudeType = 0;
		Scene scene = KidSongApp.getInstance().getScene();
		Song song = KidSongApp.getInstance().getPlayList().getCurrentSong();
		// A playlist song without a local id is replaced by the stored row with the same server
		// id.
		if (song != null && song.getId() == null) {
			song = KidSongApp.getInstance().getDaoSession().getSongDao().queryBuilder().where(SongDao.Properties.Server_id.eq(song.getServer_id())).unique();
		}
		switch (v.getId()) {
		case R.id.attitude_loop:
			mAttitudeType = AttitudeEnum.loop;
			WYPlayer.getInstance().loop();
			KidSongApp.getInstance().notifyAttitudeUpdate();
			break;
		case R.id.attitude_like_sel:
			// Tapping the selected (favorite) button removes the like, so this logs unlike.
			mAttitudeType = AttitudeEnum.unlike;
			SongOperator.disLike(scene, song);
			break;

		case R.id.attitude_like:
			mAttitudeType = AttitudeEnum.like;
			SongOperator.like(scene, song);
			break;

		case R.id.attitude_next:
			mAttitudeType = AttitudeEnum.next;
			WYPlayer.getInstance().next();
			break;
			
			
		case R.id.play:
			// Points the playlist at the cover now on top of the cover flow before playing, so the
			// song that starts is the one on screen.
			CoverFlowView.Cover topCover = mBasePlayerActivity.mCoverflowAndLyric.getCoverFlow().getTopCover();
			if (topCover != null)
				KidSongApp.getInstance().getPlayList().setIndex(topCover.index);
			WYPlayer.getInstance().play(false);
			break;
		case R.id.pause:
			WYPlayer.getInstance().pause();
			break;
		}
		// Every click logs one Attitude row while a scene and a song exist.
		if (scene != null && song != null) {
			KidSongApp.getInstance().getDaoSession().getAttitudeDao().insert(new Attitude(null, scene.getId(), scene.getName(), scene.getType(), song.getServer_id(), mAttitudeType, scene.getRecommend_id()));
		}
		// Called after every click, whether or not a row was inserted.
		KidSongApp.getInstance().getAQuery().uploadAttitudeInfo();
	}
	
	/**
	 * Each flag picks a part to redraw: isLoading picks which of play, pause and spinner is
	 * visible, isSongname sets the title, and isPlayStatus sets the like buttons and the loop
	 * icon; the cover-art step at the end always runs.
	 */
	public void initConsole(boolean isLoading, boolean isSongname, boolean isPlayStatus) {
		KidSongApp app = KidSongApp.getInstance();
		Song song = null;

		// While a song is playing, paused or preparing, the console describes the player's song;
		// otherwise it describes the song at the top cover's playlist index, or no song if there
		// is no top cover.
		if(WYPlayer.getInstance().mPlayStatus==PlayerStatusEnum.PLAY
				||WYPlayer.getInstance().mPlayStatus==PlayerStatusEnum.PAUSE
				||WYPlayer.getInstance().mPlayStatus==PlayerStatusEnum.PREPARE){
			song = WYPlayer.getInstance().getPlayingSong();
		} else {
			if(mBasePlayerActivity.mCoverflowAndLyric.getCoverFlow().getTopCover()!=null)
				song = app.getPlayList().getSong(mBasePlayerActivity.mCoverflowAndLyric.getCoverFlow().getTopCover().index);
		}
		
		if(isLoading&&mPlay!=null){
			// PREPARE shows only the spinner, PLAY only pause, and PAUSE and IDLE only play; any
			// other status leaves the three views as they were.
			if(WYPlayer.getInstance().mPlayStatus ==PlayerStatusEnum.PREPARE){
				Utils.setVisiblity(View.GONE, mPlay, mPause);
				Utils.setVisiblity(View.VISIBLE, mLoading); 
			} else if(WYPlayer.getInstance().mPlayStatus==PlayerStatusEnum.PLAY){
				Utils.setVisiblity(View.GONE, mPlay, mLoading);
				Utils.setVisiblity(View.VISIBLE, mPause);
			} else if(WYPlayer.getInstance().mPlayStatus==PlayerStatusEnum.PAUSE){
				Utils.setVisiblity(View.GONE, mPause, mLoading);
				Utils.setVisiblity(View.VISIBLE, mPlay);
			} else if(WYPlayer.getInstance().mPlayStatus==PlayerStatusEnum.IDLE){
				Utils.setVisiblity(View.GONE, mPause, mLoading);
				Utils.setVisiblity(View.VISIBLE, mPlay);
			}
		}
		
		if (isSongname&&song!=null&&mTitle!=null) {
			mTitle.setText(song.getName());
		}
		
		if (isPlayStatus&&song!=null&&mLikeButton!=null&&mUnlikeButton!=null) {
			// A favorite shows the selected like button with a pulse; otherwise the animation is
			// cleared before that button is hidden.
			if (SongOperator.getFavoriteStatus(song) == false) {
				mLikeButton.clearAnimation();
				Utils.setVisiblity(View.GONE, mLikeButton);
				Utils.setVisiblity(View.VISIBLE, mUnlikeButton);
			} else {
				Utils.setVisiblity(View.VISIBLE, mLikeButton);
				Utils.setVisiblity(View.GONE, mUnlikeButton);
				Utils.startPulseAnimation(mLikeButton, 1);
			}
		}
		if (isPlayStatus&&WYPlayer.getInstance()!=null&&mLoopButton!=null) {
			// The fixed loop drawable marks looping on; the selector drawable is used when looping
			// is off.
			if (WYPlayer.getInstance().mLoop) {
				mLoopButton.setImageResource(R.drawable.btn_attitude_loop_1);
			} else {
				mLoopButton.setImageResource(R.drawable.selector_attitude_loop);
			}
		}
		
		// With nothing playing, the top cover's bitmap is copied into the consoles of both
		// composites, and only when the add-song and description composites both exist.
		if(WYPlayer.getInstance().getPlayingSong()==null){
			BasePlayerActivity activity = (BasePlayerActivity) getActivity();
			CoverFlowView.Cover cover = activity.mCoverflowAndLyric.getCoverFlow().getTopCover();
			if (cover != null && activity.mAddsongCompositeFragment != null&&app.mDescriptionsongCompositeFragment!=null) {
				activity.mAddsongCompositeFragment.mAttitudeFragment.mButtonBG.setImageBitmap(cover.bitmap);
				app.mDescriptionsongCompositeFragment.mAttitudeFragment.mButtonBG.setImageBitmap(cover.bitmap);
			}
		}
	}
	
	protected abstract void addResizeListener();

	@Deprecated
	private void deleteAndunlikeOperation() {
		SceneOperator so = new SceneOperator();
		Scene scene = KidSongApp.getInstance().getScene();
		Song song = KidSongApp.getInstance().getPlayList().getCurrentSong();
		if (song != null && song.getId() == null) {
			song = KidSongApp.getInstance().getDaoSession().getSongDao().queryBuilder().where(SongDao.Properties.Server_id.eq(song.getServer_id())).unique();
		}
		so.removeSongFromContent(scene,String.valueOf(song.getServer_id()));
		WYPlayer.getInstance().next(); 
		KidSongApp.getInstance().notifyAttitudeUpdate();
	}
}
