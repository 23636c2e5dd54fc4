/*
 * Builds the RemoteViews for the player's normal and expanded notifications from the song WYPlayer
 * is playing and the scene held by KidSongApp. getNormalView and getBigView both fill in the title
 * and scene name, attach click PendingIntents through the private setters, and return null when
 * nothing is playing. The loop, like, next, play/pause and quit buttons each send a broadcast with
 * action pribevan.player.broadcast and a commond extra naming the command. Tapping the layout
 * opens the activity class stored in KidSongApp.mClass. When the caller marks the icon as the
 * default, the song's cover is downloaded and, on success, handed to KidSongApp.sendNotification.
 */
package pribevan.component.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import telvolia.kids_song.R;

import pribevan.KidSongAQuery;
import pribevan.KidSongApp;
import pribevan.component.player.WYPlayer;
import pribevan.component.song.SongOperator;
import pribevan.database.Scene;
import pribevan.database.Song;
import pribevan.enums.PlayerStatusEnum;
import pribevan.util.ImageUtil;

/**
 * 通知栏布局
 *
 */
public class KidsSongNotificationBuilder {
	
	/**
	 * Captured once at class initialisation and shared by every builder instance.
	 */
	private static KidSongApp mApp = KidSongApp.getInstance();

	/*
	 * 通知栏普通布局
	 */
	public RemoteViews getNormalView(Bitmap songIcon, boolean isDefaultIcon) {
		// Stays null when no song is playing, so callers must handle a null view.
		RemoteViews rv = null;
		Song song = WYPlayer.getInstance().getPlayingSong();
		if (song != null) {
			rv = new RemoteViews(mApp.getPackageName(), R.layout.notification_normal);
			// 歌名
			String name = song.getName();
			rv.setTextViewText(R.id.nn_title, name);
			
			Scene scene = mApp.getScene();
			if(scene!=null){
				rv.setTextViewText(R.id.nn_scene, scene.getName());
			}
			setLayoutPendingIntent(rv, R.id.notificationlayout);
			// 设置ID为循环的按钮的状态
			setLoopPendingIntent(rv, R.id.nn_loop);
			// 设置ID为喜欢的按钮状态
			setFavoirtePendingIntent(rv, R.id.nn_like, song);
			// 设置ID为下一首的点击事件
			setNextPendingIntent(rv, R.id.nn_next);
			// 设置ID为播放暂停点击的事件
			setPlayPendingIntent(rv, R.id.nn_icon, songIcon);
			
			// Only a default icon starts a download; the passed icon is drawn now, and a
			// successful download later triggers a new notification.
			if (isDefaultIcon) {
				loadNotificationImg(song);
			}
		}
		return rv;
	}

	/*
	 * 通知栏大布局
	 */
	public RemoteViews getBigView(Bitmap songIcon, boolean isDefaultIcon) {
		RemoteViews rv = null;
		Song song = WYPlayer.getInstance().getPlayingSong();
		if (song != null) {
			rv = new RemoteViews(mApp.getPackageName(), R.layout.notification_big);
			// 歌名
			String name = song.getName();
			rv.setTextViewText(R.id.nl_title, name);
			
			Scene scene = mApp.getScene();
			if(scene != null){
				rv.setTextViewText(R.id.nl_scene, scene.getName());
			}
			setLayoutPendingIntent(rv, R.id.notificationlayout1);
			// 设置ID为循环的按钮的状态
			setLoopPendingIntent(rv, R.id.nl_loop);
			// 设置ID为喜欢的按钮状态
			setFavoirtePendingIntent(rv, R.id.nl_like, song);
			// 设置ID为下一首的点击事件
			setNextPendingIntent(rv, R.id.nl_next);
			// 设置ID为播放暂停点击的事件
			setPlayPendingIntent(rv, R.id.nl_icon, songIcon);
			
			if (isDefaultIcon) {
				loadNotificationImg(song);
			}
			
			Intent mQuit = new Intent();
			mQuit.setAction("pribevan.player.broadcast");
			mQuit.putExtra("commond", "quit");
			// Request code 5000 is distinct from the codes the other buttons use, for the reason
			// given in setLoopPendingIntent.
			PendingIntent mQuitIntent = PendingIntent.getBroadcast(mApp, 5000, mQuit, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.nl_quit, mQuitIntent);
		}
		return rv;
	}
	
	private void loadNotificationImg(final Song song) {
		KidSongAQuery mAquery = mApp.getAQuery();
		// The URL is the configured image base plus the song's icon path.
		String img_url_avatar_100 = mApp.config.getImg_url_base() + song.getIcon();
		mAquery.ajax(img_url_avatar_100,Bitmap.class, 0L, new AjaxCallback<Bitmap>() {
			@Override
			public void callback(String url, Bitmap object, AjaxStatus status) {
				// A failed download gives a null bitmap, and then nothing changes.
				if (object != null) {
					// Passes false as the second argument, unlike the default-icon case that
					// started this download.
					mApp.sendNotification(object, false);
				}
			}
		});
	}

	/**
	 * 设置点击通知栏进入界面
	 * 
	 * @param rv
	 * @param res
	 */
	private void setLayoutPendingIntent(RemoteViews rv, int res) {
		// Opens whatever activity class KidSongApp.mClass holds at build time; request code 1127
		// keeps this PendingIntent apart from the broadcast ones.
		Intent intent = new Intent(KidSongApp.getInstance(), KidSongApp.getInstance().mClass);
		PendingIntent pendingIntent = PendingIntent.getActivity(mApp, 1127, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(res, pendingIntent);
	}

	/**
	 * 设置循环按钮被点击发送消息到播放器
	 * 
	 * @param rv
	 * @param res
	 */
	private void setLoopPendingIntent(RemoteViews rv, int res) {
		Intent mLoop = new Intent();
		mLoop.setAction("pribevan.player.broadcast");
		mLoop.putExtra("commond", "loop");
		// All button intents share one action and differ only in extras, which Android ignores
		// when matching PendingIntents. Distinct request codes (1000 to 5000) keep them separate;
		// with equal codes, FLAG_UPDATE_CURRENT would overwrite one shared command.
		PendingIntent playIntent = PendingIntent.getBroadcast(mApp, 1000, mLoop, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(res, playIntent);

		// The icon shows the loop state only as of build time and changes only when the
		// notification is rebuilt.
		if (WYPlayer.getInstance().mLoop) {
			rv.setImageViewResource(res, R.drawable.btn_attitude_loop_1);
		} else {
			rv.setImageViewResource(res, R.drawable.selector_attitude_loop);
		}
	}

	/**
	 * 设置收藏被点击发送消息到播放器
	 * 
	 * @param rv
	 * @param res
	 */
	private void setFavoirtePendingIntent(RemoteViews rv, int res, Song song) {
		Intent mFavoirte = new Intent();
		mFavoirte.setAction("pribevan.player.broadcast");
		mFavoirte.putExtra("commond", "like");
		PendingIntent mFavoirteIntent = PendingIntent.getBroadcast(mApp, 2000, mFavoirte, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(res, mFavoirteIntent);

		// 设置ID为喜欢的按钮状态
		if (SongOperator.getFavoriteStatus(song)) {
			rv.setImageViewResource(res, R.drawable.btn_attitude_like_sel);
		} else {
			rv.setImageViewResource(res, R.drawable.btn_attitude_like);
		}
	}

	/**
	 * 设置播放下一首被点击发送消息到播放器
	 * 
	 * @param rv
	 * @param res
	 */
	private void setNextPendingIntent(RemoteViews rv, int res) {
		Intent mNext = new Intent();
		mNext.setAction("pribevan.player.broadcast");
		mNext.putExtra("commond", "next");
		PendingIntent mNextIntent = PendingIntent.getBroadcast(mApp, 3000, mNext, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(res, mNextIntent);
	}

	/**
	 * 播放暂停被点击发送消息到播放器
	 * 
	 * @param rv
	 * @param res
	 * @param icon
	 */
	private void setPlayPendingIntent(RemoteViews rv, int res, Bitmap icon) {
		Intent mPlayCtl = new Intent();
		mPlayCtl.setAction("pribevan.player.broadcast");
		mPlayCtl.putExtra("commond", "playCtl");
		PendingIntent mPlayCtlIntent = PendingIntent.getBroadcast(mApp, 4000, mPlayCtl, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(res, mPlayCtlIntent);

		Bitmap playcontrol = null;

		// Shows the pause glyph while playing, and the play glyph for PAUSE and every other state.
		if (WYPlayer.getInstance().mPlayStatus == PlayerStatusEnum.PLAY) {
			playcontrol = BitmapFactory.decodeResource(mApp.getResources(), R.drawable.pause1);
		} else if (WYPlayer.getInstance().mPlayStatus == PlayerStatusEnum.PAUSE) {
			playcontrol = BitmapFactory.decodeResource(mApp.getResources(), R.drawable.play1);
		} else {
			playcontrol = BitmapFactory.decodeResource(mApp.getResources(), R.drawable.play1);
		}
		// Overlays the control glyph on the song icon with a factor of 0.25; if composeBitmap
		// returns null, the launcher icon is shown without a control glyph.
		Bitmap playicon = ImageUtil.composeBitmap(icon, playcontrol, 0.25f);
		if (playicon == null) {
			playicon = BitmapFactory.decodeResource(KidSongApp.getInstance().getResources(), R.drawable.ic_launcher);
		}
		
		rv.setImageViewBitmap(res, playicon);
	}
}
