/*
 * Base for discovery pages: holds the title and icon set by factories, plus scene fields that
 * default to empty strings.
 */
package pribevan.fragments;

import android.support.v4.app.Fragment;

public abstract class DiscoveryFragment extends Fragment {
	public int icon;
	public String title;
	public String scene_id;
	public String scene_name;
	public  DiscoveryFragment(){
		scene_id="";
		scene_name="";		
	}
}
