/*
 * Animates the console between its collapsed and expanded layouts as the activity's sliding panel
 * resizes: it fades the song list in, slides the play console and title left, and shrinks the
 * first row.
 */
package pribevan.component.container;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import telvolia.kids_song.R;

import pribevan.activities.BasePlayerActivity;
import pribevan.view.FlexibleRelativeLayout;

public class AddsongAttitudeFragment extends AttitudeFragment {

	/**
	 * Sentinels until the first measured resize copies line1's layout size here.
	 */
	int line1H = Integer.MIN_VALUE;
	int line1W = Integer.MIN_VALUE;

	@Override
	protected void addResizeListener() {

		final BasePlayerActivity activity = (BasePlayerActivity) getActivity();
		final DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		activity.mPanelLayout.addOnResizeListener(new FlexibleRelativeLayout.ResizeListener() {
			public void onResized(float progress) {
				View songListParent = activity.findViewById(R.id.song_list_parent);
				if (songListParent != null) {
					songListParent.setAlpha(progress);

					if (minHeight == Integer.MIN_VALUE && mView.getHeight() > 0) {
						maxHeight = mView.getHeight();
						// Measured once; for example, height 400px, density 2 and line1 height
						// 100px give 400 − 120 − 35 = 245.
						minHeight = (int)(mView.getHeight() - 60 * metrics.density - line1.getHeight()*0.35f);

						line1H = line1.getLayoutParams().height;
						line1W = line1.getLayoutParams().width;
					}

					// At progress 1 the console moves left by half the free width: a 720 view, a
					// 200 console and 20+20 padding give −240.
					playConsole.setTranslationX(-(mView.getWidth() - playConsole.getWidth() - mView.getPaddingLeft() - mView.getPaddingRight()) / 2 * progress);

					int titleCenterLeft = (mView.getWidth() - mTitle.getWidth()) / 2;
					mTitle.setTranslationX((int) (-(titleCenterLeft - mButtonBG.getWidth() - mView.getPaddingLeft() - 20 * metrics.density)
							* progress));
					mTitle.setTranslationY(60*metrics.density*(1-progress));

					mButtonBG.setAlpha(progress);

					((RelativeLayout.LayoutParams) line1.getLayoutParams()).topMargin = (int) ((1-progress)*60*metrics.density);
					// With the pivot at the right edge, line1 shrinks toward the right and reaches
					// 0.65 scale when fully open.
					line1.setPivotX(line1.getWidth());
					line1.setScaleX(1 - progress * 0.35f);
					line1.setScaleY(1 - progress * 0.35f);


					if (progress >= 0.9) {
						activity.switchActionbarVisible(false);
					} else {
						activity.switchActionbarVisible(true);
					}
					activity.switchIndicatorVisible(1 - progress);
				}
			}
		});

	}
}
