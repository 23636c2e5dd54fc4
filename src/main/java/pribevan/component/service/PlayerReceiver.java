/*
 * Turns notification-button broadcasts into player actions, keyed by the "commond" string extra.
 * Each branch drives the WYPlayer singleton or the favorite state, then most of them redraw the
 * notification through KidSongApp.sendNotification. After any command, known or not, the app gets
 * notifyAttitudeUpdate. The extra must be present: a missing one throws at the first equals.
 */
package pribevan.component.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import pribevan.KidSongApp;
import pribevan.component.player.WYPlayer;
import pribevan.component.song.SongOperator;
import pribevan.config.AppConfig;
import pribevan.database.Scene;
import pribevan.database.Song;
import pribevan.enums.PlayerStatusEnum;

public class PlayerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String mCommond = intent.getStringExtra("commond");

		if (mCommond.equals("quit")) {
			// Only a playing player is stopped before all activities are destroyed; a paused one
			// is left as it is.
			if (WYPlayer.getInstance().mPlayStatus == PlayerStatusEnum.PLAY){
				WYPlayer.getInstance().stop();
			}
			KidSongApp.getInstance().destroyAllActivity();
		} else if (mCommond.equals("loop")) {
			WYPlayer.getInstance().loop();
			KidSongApp.getInstance().sendNotification(null, false);
		} else if (mCommond.equals("like")) {
			Scene scene = KidSongApp.getInstance().getScene();
			Song song = KidSongApp.getInstance().getPlayList().getCurrentSong();
			Log.d(AppConfig.APPALIAS, "song id:" + (song != null ? song.getId() : null));
			// Both the scene and the current song are needed; if either is null, nothing is
			// toggled and the notification is not redrawn.
			if (scene != null && song != null) {
				SongOperator.swtichFavorteStatus(scene, song);
				KidSongApp.getInstance().sendNotification(null, false);
			}
		} else if (mCommond.equals("next")) {
			WYPlayer.getInstance().next();
			KidSongApp.getInstance().sendNotification(null, true);
		} else if (mCommond.equals("playCtl")) {
			// Toggles only between PLAY and PAUSE; in any other status the player is untouched,
			// but the notification is still redrawn.
			if (WYPlayer.getInstance().mPlayStatus == PlayerStatusEnum.PLAY) {
				WYPlayer.getInstance().pause();
			} else if (WYPlayer.getInstance().mPlayStatus == PlayerStatusEnum.PAUSE) {
				WYPlayer.getInstance().resume();
			}
			KidSongApp.getInstance().sendNotification(null, true);
		}

		// This runs for every command, including unknown ones that matched no branch.
		KidSongApp.getInstance().notifyAttitudeUpdate();
	}

}
