/*
 * Receives a scene load's progress: its start, the loaded scene, or an error prompt.
 */
package pribevan.component.scene;

import pribevan.database.Scene;

public interface SceneLoadCallBack{
	void loading();
	void loaded(Scene scene);
	void loadError(String prompt);
}
