/*
 * Publishes itself on the hosting BasePlayerActivity only between onResume and onDetach, so other
 * code can reach its two child fragments through that field.
 */
package pribevan.component.container;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import telvolia.kids_song.R;

import pribevan.activities.BasePlayerActivity;

/**
 * Stacks an AddsongAttitudeFragment console above an AddSongFragment list, each in its own child
 * container.
 */
public class AddsongCompositeFragment extends Fragment {
	public AddSongFragment mAddSongFragment;
	/**
	 * Typed as the base class; AttitudeFragment.initConsole reaches it through
	 * activity.mAddsongCompositeFragment to set the button background.
	 */
	public AttitudeFragment mAttitudeFragment;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addsong_composite, container, false);
		mAttitudeFragment = new AddsongAttitudeFragment();
		// Two separate commits place the console and the list in their containers; both run
		// asynchronously after this method returns.
		getChildFragmentManager().beginTransaction().replace(R.id.attitudelayout1, mAttitudeFragment).commit();
		mAddSongFragment = new AddSongFragment();
		getChildFragmentManager().beginTransaction().replace(R.id.addsonglayout, mAddSongFragment).commit();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		BasePlayerActivity activity = (BasePlayerActivity) this.getActivity();
		activity.mAddsongCompositeFragment = this;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		BasePlayerActivity activity = (BasePlayerActivity) this.getActivity();
		activity.mAddsongCompositeFragment = null;
	}
}
