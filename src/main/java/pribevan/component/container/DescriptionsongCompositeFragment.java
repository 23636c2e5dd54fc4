/*
 * Hosts two child fragments, a DescriptionAttitudeFragment and a DescriptionFragment, in the
 * attitudelayout2 and description2 containers of its layout. It also publishes itself on the
 * KidSongApp singleton so other code can reach both children. That reference is set in onResume
 * and cleared only in onDetach, so it stays set while the fragment is paused or stopped.
 */
package pribevan.component.container;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import telvolia.kids_song.R;

import pribevan.KidSongApp;

public class DescriptionsongCompositeFragment extends Fragment {
	public AttitudeFragment mAttitudeFragment;
	public DescriptionFragment mDescriptionFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_description_composite, container,false);
		//AttitudeFragment 方案
		mAttitudeFragment = new DescriptionAttitudeFragment() ;
		// Each onCreateView creates new children, and replace swaps out any fragment already in
		// that container.
		getChildFragmentManager().beginTransaction().replace(R.id.attitudelayout2, mAttitudeFragment).commit();
		
		//DescriptionFragment 方案
		mDescriptionFragment = new DescriptionFragment() ;
		getChildFragmentManager().beginTransaction().replace(R.id.description2, mDescriptionFragment).commit();
		
		return view;
	}
	public void onResume() {
		KidSongApp.getInstance().mDescriptionsongCompositeFragment = this ;
		super.onResume();
	};
	@Override
	public void onDetach() {
		KidSongApp.getInstance().mDescriptionsongCompositeFragment = null ;
		super.onDetach();
	}
}
