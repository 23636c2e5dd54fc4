/*
 * Events WYPlayer reports to the app: preparing, start, pause, resume, stop, errors, moving on and
 * finished songs.
 */
package pribevan.component.player;

import pribevan.database.Song;

public interface WYPlayerCallback {
	public void onStart(Song song);

	public void onStop();

	public void onPause();

	public void onResume();

	public void onPrepare();

	public void onError();

	public void onCompletePlay(Song song);

	public void onNext(int indexPlaylist);

	public void onPrevious(int indexPlaylist);

	public void onFinish();
}
