/*
 * Animates the description console as the activity's sliding panel resizes: it fades with the
 * panel, shrinks its height with progress and drags the description view's top along, while the
 * console row stays fully shifted left and the first row stays at 0.65 scale.
 */
package pribevan.component.container;

import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.activities.BasePlayerActivity;
import pribevan.view.FlexibleRelativeLayout;

public class DescriptionAttitudeFragment extends AttitudeFragment {

	@Override
	protected void addResizeListener() {
		
		final BasePlayerActivity activity = (BasePlayerActivity) getActivity();
		final DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		activity.mPanelLayout.addOnResizeListener(new FlexibleRelativeLayout.ResizeListener() {
			public void onResized(float progress) {
				mView.setAlpha(progress);
				// The first callback with a measured height only records minHeight, and later ones
				// set the height; for example, height 400px at density 2 gives 280, so progress
				// 0.5 sets 140.
				if (minHeight == Integer.MIN_VALUE) {
					if (mView.getHeight() > 0) {
						minHeight = (int) (mView.getHeight() - 60 * metrics.density);
					}
				} else {
					mView.getLayoutParams().height = (int) ((minHeight) * progress);
				}
				
				// description2's top follows the console's current height times progress, when the
				// description composite and its view exist.
				if(KidSongApp.getInstance().mDescriptionsongCompositeFragment!=null&&KidSongApp.getInstance().mDescriptionsongCompositeFragment.getView()!=null)
					KidSongApp.getInstance().mDescriptionsongCompositeFragment.getView().findViewById(R.id.description2).setTop( (int) ((mView.getHeight() * progress) ));
				
				// Always the full left offset, unlike AddsongAttitudeFragment.
				playConsole.setTranslationX(-(mView.getWidth() - playConsole.getWidth() - mView.getPaddingLeft() - mView.getPaddingRight()) / 2 * 1);
				
				int titleCenterLeft = (mView.getWidth() - mTitle.getWidth()) / 2;
				mTitle.setTranslationX((int) (-(titleCenterLeft - mButtonBG.getWidth() - mView.getPaddingLeft() - 20 * metrics.density)
						* progress));
				
				mButtonBG.setAlpha(1);

				((RelativeLayout.LayoutParams) line1.getLayoutParams()).topMargin = (int) (0 * metrics.density);
				line1.setPivotX(line1.getWidth());
				line1.setScaleX(0.65f);
				line1.setScaleY(0.65f);
				
				// Same action bar threshold as AddsongAttitudeFragment, but the indicator is left
				// unchanged here.
				if (progress >= 0.9) {
					activity.switchActionbarVisible(false);
				} else {
					activity.switchActionbarVisible(true);
				}
			}
		});
	}

}
