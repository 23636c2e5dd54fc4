/*
 * Callback that a local player uses to report when playback pauses, starts or stops.
 */
package pribevan.component.player;

public interface LocalPlayCallback {
	public void onPause();
	public void onStart();
	public void onStop();
}
