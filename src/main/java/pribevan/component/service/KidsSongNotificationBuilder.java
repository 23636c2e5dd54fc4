/*
 * Builds the notification's custom layout for this application's package. It shows the launcher
 * icon and the name of the song WYPlayer reports as playing, and wires four buttons to broadcasts.
 * Only one of the play and pause buttons is visible, chosen by whether the player's mPlayer
 * reports it is playing. Each button sends an Intent with the same action and a "commond" extra
 * naming the command, so a receiver for that action must read the extra to tell them apart.
 */
package pribevan.component.service;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.component.player.WYPlayer;

public class KidsSongNotificationBuilder {
	public static RemoteViews getNormalView() {
		Application mApplication = KidSongApp.getInstance();

		RemoteViews mRemoteViews = new RemoteViews(
				mApplication.getPackageName(), R.layout.notification_normal);
		// 显示图标
		mRemoteViews.setImageViewResource(R.id.nn_icon,
				telvolia.library.R.drawable.ic_launcher);

		// 显示歌名
		String title = WYPlayer.getInstance().getPlayingSong().getName();

		mRemoteViews.setTextViewText(R.id.nn_title, title);

		// 设置按钮样式
		if (WYPlayer.getInstance().mPlayer.isPlaying()) {
			mRemoteViews.setViewVisibility(R.id.nn_play, View.GONE);
			mRemoteViews.setViewVisibility(R.id.nn_pause, View.VISIBLE);
		} else {
			mRemoteViews.setViewVisibility(R.id.nn_play, View.VISIBLE);
			mRemoteViews.setViewVisibility(R.id.nn_pause, View.GONE);
		}
		// 设置广播
		// Play
		Intent mPlay = new Intent();
		mPlay.setAction("pribevan.player.broadcast");
		mPlay.putExtra("commond", "play");
		// Each PendingIntent uses its own request code (1000, 2000, 3000, 4000). Intents that
		// differ only in extras would otherwise match, and FLAG_UPDATE_CURRENT would overwrite the
		// earlier extras, so every button would send the last command.
		PendingIntent mPlayIntent = PendingIntent.getBroadcast(mApplication, 1000, mPlay,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.nn_play, mPlayIntent);
		// Pause
		Intent mPause = new Intent();
		mPause.setAction("pribevan.player.broadcast");
		mPause.putExtra("commond", "pause");
		PendingIntent mPauseIntent = PendingIntent.getBroadcast(mApplication, 2000,
				mPause, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.nn_pause, mPauseIntent);
		// Next
		Intent mNext = new Intent();
		mNext.setAction("pribevan.player.broadcast");
		mNext.putExtra("commond", "next");
		PendingIntent mNextIntent = PendingIntent.getBroadcast(mApplication, 3000, mNext,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.nn_next, mNextIntent);
		// Previous
		Intent mPrevious = new Intent();
		mPrevious.setAction("pribevan.player.broadcast");
		mPrevious.putExtra("commond", "previous");
		PendingIntent mPreviousIntent = PendingIntent.getBroadcast(mApplication, 4000,
				mPrevious, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.nn_previous, mPreviousIntent);

		return mRemoteViews;
	}
}
