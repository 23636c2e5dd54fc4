/*
 * Base player screen that lays out a cover/lyric area above a resizable panel, loads a scene, and
 * keeps the cover flow, lyrics, notification and song-list icons in step with the shared player.
 * initActitvity must be called after the content view is set, since it looks views up by id. It
 * then schedules initLayout and initScene, which loads the scene and fills the cover flow. It also
 * installs a player callback on the application object that drives the UI on each player event. A
 * share button sends the playing song, or else the playlist's current song, to a share dialog.
 */
package pribevan.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

import telvolia.kids_song.R;
import telvolia.ks.library.util.AndroidUtils;

import pribevan.KidSongAQuery;
import pribevan.KidSongApp;
import pribevan.component.CoverflowAndLyric;
import pribevan.component.container.AddsongCompositeFragment;
import pribevan.component.player.WYPlayer;
import pribevan.component.player.WYPlayerCallback;
import pribevan.component.scene.SceneLoadCallBack;
import pribevan.component.scene.SceneOperator;
import pribevan.component.song.SongOperator;
import pribevan.config.AppConfig;
import pribevan.database.DaoSession;
import pribevan.database.Scene;
import pribevan.database.Song;
import pribevan.enums.HandlerActionENUM;
import pribevan.interfaces.BasePlayerPage;
import pribevan.share.ShareAlert;
import pribevan.util.GaussianBlur;
import pribevan.util.ImageUtil;
import pribevan.util.Utils;
import pribevan.view.Container;
import pribevan.view.FlexibleRelativeLayout;

/**
 * 播放页面基类
 */
public class BasePlayerActivity extends SherlockFragmentActivity
		implements BasePlayerPage,View.OnClickListener {
	public CoverflowAndLyric mCoverflowAndLyric;	//cover，歌词及切换cover and lyric
	public RelativeLayout mVisionLayout;		//显示频谱图或者歌词
	public FlexibleRelativeLayout mPanelLayout;	//抽屉layout
	protected ImageView mSlidingindicator; // 滑动指示器
	/**
	 * May stay null; status updates to the expandable song list are skipped while it or its nested
	 * fragments are null.
	 */
	public AddsongCompositeFragment mAddsongCompositeFragment;
	/**
	 * Passed to initScene when the delayed layout task runs, so it must be set before that task
	 * fires.
	 */
	protected long mSceneID = 0; // 场景ID
	/**
	 * Used by initCoverflowAndLyric to pick which cover is shown first; 0 unless changed.
	 */
	protected long mDefaultSongID = 0;//播放页默认的SongID
	public RelativeLayout	mMainLayout;

	protected KidSongAQuery mAQ;
	protected KidSongApp mApp;
	protected DaoSession mDaoSession;

	/**
	 * Held in a field so the scene loader's callback is kept reachable after initScene returns.
	 */
	protected SceneLoadCallBack mSLCB;
	private Container mContainer;
	private ImageButton mShare;

	/*
	 * 网络不给力时提示并停止播放
	 * */
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerActionENUM.PLAYERERROR:// 网络不给力
				mApp.sendToast(getResources()
						.getString(R.string.badnetworkprompt));
				WYPlayer.getInstance().stop();
				break;

			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//ActionBar overlays the content
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY); 
		// An ARGB colour with alpha 00, so the overlaid action bar is fully transparent.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff"))); 
		getSupportActionBar().setIcon(R.drawable.btn_actionbar_back); 
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void initActitvity(final boolean stopMusic){
		KidSongApp.getInstance().addActivityToList(this.getClass().getName(),this);
		
		mShare=(ImageButton)findViewById(R.id.share);
		mShare.setOnClickListener(this);
		
		mApp = (KidSongApp) getApplication();
		mAQ=mApp.getAQuery();
		mDaoSession = mApp.getDaoSession();

		mMainLayout=(RelativeLayout)findViewById(R.id.main_window);
		// The task runs after this method returns, so the views looked up below are already
		// assigned when it uses them. initLayout sizes panels from mMainLayout.getBottom(), which
		// only has a real value once a layout pass has run.
		mMainLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initLayout();// 初始化界面
				initScene(mSceneID, stopMusic);	//加载Scene				
			}
		}, 200);
		mCoverflowAndLyric=new CoverflowAndLyric(this);
		mVisionLayout=(RelativeLayout) findViewById(R.id.visionlayout);
		mPanelLayout=(FlexibleRelativeLayout)findViewById(R.id.panellayout);
		mSlidingindicator=(ImageView)findViewById(R.id.slidingindicator);


		//播放器回调
		mApp.mPlayerCallback = new WYPlayerCallback() {
			@Override
			public void onStop() {// 停止播放
				reCoverflow();
				KidSongApp.getInstance().mPlayPair = null;
				updateExpandedableFragmentListPlayingStatus(0);

				KidSongApp.getInstance().notifyAttitudeUpdate();
			}

			@Override
			public void onStart(Song song) {// 开始播放
				mCoverflowAndLyric.loadLyric(song);// 显示歌词
				mCoverflowAndLyric.syncIconWithPlayer();
				KidSongApp.getInstance().notifyAttitudeUpdate();
				/* update attitude  background */
				mApp.updateAttitudeButtonBackground(mCoverflowAndLyric.getCoverFlow().getCoverImage(KidSongApp.getInstance().getPlayList().getIndex()));
				SongOperator.addPlayCount(song);
				// The argument is a resource id: an animation while playing, another while
				// preparing, a drawable when paused, and 0 when stopped or failed.
				updateExpandedableFragmentListPlayingStatus(R.anim.music_playing);
				mApp.sendNotification(BitmapFactory.decodeResource(getResources(), R.drawable.ic_song_default),true);
				
				// Records whether the song that just started belongs to an album.
				if ( mApp.mIsAlbum ) {
					mApp.mAlbumPlayStatus = true;
				} else {
					mApp.mAlbumPlayStatus = false;
				}
			}
			/* 
			 * 恢复播放
			 */
			@Override
			public void onResume() {
				mCoverflowAndLyric.getLyric().resume();
				KidSongApp.getInstance().notifyAttitudeUpdate();
				updateExpandedableFragmentListPlayingStatus(R.anim.music_playing);
			}

			@Override
			public void onPrepare() {// 播放准备过程
				mCoverflowAndLyric.showLyric(false);
				mCoverflowAndLyric.getLyric().clear();
				//update background
				if (mCoverflowAndLyric.getCoverFlow() != null
						&& mCoverflowAndLyric.getCoverFlow().getTopCover() != null) {
					Bitmap bitmap=mCoverflowAndLyric.getCoverFlow().getCoverImage(mCoverflowAndLyric.getCoverFlow().getTopCover().index);
					if (bitmap==null) {
						bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.defaultbackground); 
					} 
					mMainLayout.setBackgroundDrawable(GaussianBlur.BoxBlurFilter(bitmap));
				}
				
				KidSongApp.getInstance().notifyAttitudeUpdate();
				updateExpandedableFragmentListPlayingStatus(R.anim.download_mb);
			}

			@Override
			public void onFinish() {// 终止播放
			}

			@Override
			public void onPause() {// 暂停播放
				KidSongApp.getInstance().notifyAttitudeUpdate();
				mCoverflowAndLyric.getLyric().pause();
				updateExpandedableFragmentListPlayingStatus(R.drawable.mb6);
			}

			@Override
			public void onNext(int index) {// 拉到下一首
				// Delegates through the installed callback, so next and previous reset the lyric
				// and background the same way onPrepare does.
				mApp.mPlayerCallback.onPrepare();
			}

			@Override
			public void onPrevious(int index) {// 拉到上一首
				mApp.mPlayerCallback.onPrepare();
			}

			@Override
			public void onError() {// 出错
				// The toast and stop run on the handler's thread via a message, not directly in
				// this callback.
				mHandler.sendEmptyMessage(HandlerActionENUM.PLAYERERROR);
				reCoverflow();
				KidSongApp.getInstance().notifyAttitudeUpdate();
				updateExpandedableFragmentListPlayingStatus(0);
			}

			@Override
			public void onCompletePlay(Song song) {// 一首歌播完

			}
		};		
	}
	@Override
	public void initLayout() {
		
		// Height at or below minHeight sends 1 to the description fragment's handler; at or above
		// maxHeight sends 0; heights in between send nothing.
		mPanelLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			/**
			 * 高度收到minHeight时发送1，展开到maxHeight时发送0
			 */
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				if (KidSongApp.getInstance().mDescriptionsongCompositeFragment != null) {
					if (bottom - top <= mPanelLayout.minHeight) {
						KidSongApp
								.getInstance()
								.mDescriptionsongCompositeFragment
									.mDescriptionFragment
										.mHandler
											.sendEmptyMessage(1);
					} else if (bottom - top >= mPanelLayout.maxHeight) {
						KidSongApp
								.getInstance()
								.mDescriptionsongCompositeFragment
									.mDescriptionFragment
										.mHandler
											.sendEmptyMessage(0);
						
					}
				}
			}
		});
		mContainer=(Container)mPanelLayout.findViewById(R.id.container1);
		mContainer.init();
		mVisionLayout.setPadding(0, AndroidUtils.getActionbarHeight(this), 0, 0);
		// The vision area takes half the screen height; for example, a 1920 px screen gives 960
		// px.
		mVisionLayout.getLayoutParams().height=AndroidUtils.getScreenWidthAndSizeInPx(this)[1]*5/10;
		// With mMainLayout's bottom at 1800 and a 960 px vision area, the panel starts at 840 px.
		// That is also its collapsed minHeight, and its maxHeight is 1799.
		int remainHight=mMainLayout.getBottom()-mVisionLayout.getLayoutParams().height;
		mPanelLayout.getLayoutParams().height=remainHight;
		mMainLayout.requestLayout();
		mPanelLayout.minHeight=remainHight;
		mPanelLayout.maxHeight=mMainLayout.getBottom()-1;
	}
	@Override
	public void initScene( long sceneid ,final boolean stopMusic) {
		// loaded fills the cover flow, refreshes the panel container, stops the player only if
		// asked, sets the title, clears playing icons, queues AUTOPLAY after 2 s, and enables list
		// dragging; loadError disables dragging instead.
		mSLCB=new SceneLoadCallBack() {

			@Override
			public void loading() {
				
			}

			@Override
			public void loaded(Scene scene) {
				initCoverflowAndLyric();
				mContainer.refresh(getSupportFragmentManager());			
				//停止播放器
				if (stopMusic) {
					WYPlayer.getInstance().stop();	
				}
				updateActionbarTitle(scene.getName());
				
				updateExpandedableFragmentListPlayingStatus(0);
				mHandler.sendEmptyMessageDelayed(HandlerActionENUM.AUTOPLAY, 2000);
				updateSelectedSceneStyle();
				AppConfig.FLEXLISTDRAGABLE = true;
			}

			@Override
			public void loadError(String error) {
				KidSongApp.getInstance().sendToast(error);
				AppConfig.FLEXLISTDRAGABLE = false;
			}
		};
		new SceneOperator().initScene(sceneid, mSLCB);
	}
	@Override
	public void initCoverflowAndLyric() {
		reCoverflow();// 显示封面
		ArrayList<Song> songList = KidSongApp.getInstance().getPlayList().getSongList();
		// An empty playlist skips cover setup, but updateCoverFlow still runs with the default
		// song id.
		if (songList.size() !=0) {
			Bitmap[] bitmaps=new Bitmap[songList.size()];
			String[] titles= new String[songList.size()];
			// One decoded CD bitmap and an empty title fill every slot, so all covers start
			// identical.
			Bitmap cdBitmap=BitmapFactory.decodeResource(KidSongApp.getInstance().getResources(),R.drawable.cd);
			for (int i = 0; i < songList.size(); i++) {
				bitmaps[i]=cdBitmap;
				titles[i]="";
			}
			mCoverflowAndLyric.getCoverFlow().setupCoverFlow(bitmaps, titles);
		}
		mCoverflowAndLyric.updateCoverFlow(mDefaultSongID);//使用默认ID
	}
	@Override
	public void initPanel() {
		
	}
	/**
	 * 显示coverflow
	 */
	protected void reCoverflow(){
		mCoverflowAndLyric.showCoverFlow();//封面
	}
	

	/** 更新 ActionBar 标题**/
	public void updateActionbarTitle(String scenename)
	{		
		if ( null == scenename ){
			scenename = KidSongApp.getInstance().getResources().getString(R.string.app_name);
		}
		//无网络时标注离线
		if (!scenename.equals(""))
		{
			if ( !AndroidUtils.isNetworkAvailable(mApp) ) 
			{
				scenename = scenename.concat("\uff08\u79bb\u7ebf\uff09");
			}
		}
		
		if (null != scenename) {
			getSupportActionBar().setTitle(scenename);
		} else {
			getSupportActionBar().setTitle(mApp.getScene().getName());
		}
	}
	/** 
	 * 隐藏\显示 ActionBar 
	 */
	public void switchActionbarVisible(boolean show) {
		if (show) {
			getSupportActionBar().show();
		} else {
			getSupportActionBar().hide();
		}
	}
	/**
	 * 切换指示器透明度
	 */
	public void switchIndicatorVisible(float show) {
		mSlidingindicator.setAlpha(show);
	}
	
	
	/**
	 * Walks the nested fragment chain and does nothing if any link is null.
	 */
	private void updateExpandedableFragmentListPlayingStatus(int visibility) {
		if (mAddsongCompositeFragment != null) {
			if ( mAddsongCompositeFragment.mAddSongFragment != null )
			{
				if ( mAddsongCompositeFragment.mAddSongFragment.mExpandableListFragment != null )
					mAddsongCompositeFragment.mAddSongFragment.mExpandableListFragment.updateSongPlayingStatus(visibility);
			}
		}
	}
	/**
	 * 供子类更新选中场景的样式
	 */
	protected void updateSelectedSceneStyle() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			Song sharesong=WYPlayer.getInstance().getPlayingSong();
			if (sharesong==null) {
				//没有音乐正在播放，取列表歌曲
				sharesong=KidSongApp.getInstance().getPlayList().getCurrentSong();
			}
			// Sharing needs a song with a positive server id and a visible top cover. The break
			// inside the inner block skips the no-song toast; any other case falls through to it.
			if (sharesong!=null&&sharesong.getServer_id()> 0) {
				Bitmap shareicon=BitmapFactory.decodeResource(getResources(), R.drawable.shareiconbackground);
				if (mCoverflowAndLyric.getCoverFlow().getTopCover()!=null) {
					Bitmap iconbitmap=mCoverflowAndLyric.getCoverFlow().getTopCover().bitmap_src;
					String sharesongcontent=getString(R.string.sharesongcontent);
					sharesongcontent=Utils.getSongDescription(sharesong, sharesongcontent, false);
					String url= "http://share.service.example:9023/m/song/share?id="+sharesong.getServer_id(); //这里赋值为单个音乐的url地址
					// Draws the top cover's source bitmap over the share icon background to build
					// the image passed to the share dialog.
					iconbitmap=ImageUtil.composeBitmap(shareicon,iconbitmap , 0f);
					ShareAlert.show(this, sharesong.getName(), sharesongcontent, url, sharesong, null, iconbitmap);
					break;
				}
			}
			mApp.sendToast(getString(R.string.sharesong_nosong));
			break;
		default:
			break;
		}
	}
}
