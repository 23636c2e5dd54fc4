/*
 * A drawer whose height the user drags between minHeight and maxHeight. Each layout pass turns the
 * current height into a progress value in [0,1] and passes it to every registered ResizeListener.
 * onInterceptTouchEvent records the down position and height, and takes the gesture from the child
 * views once a vertical move passes the touch slop. onTouchEvent then sets the height from the
 * finger's travel and, on release, animates to the nearer edge. The caller sets minHeight and
 * maxHeight before any drag or animation, because every height is clamped to them.
 */
package pribevan.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

import pribevan.config.AppConfig;

/**
 * 可拖动高度的抽屉: 用户上下拖动时高度在minHeight和maxHeight之间变化，
 * 并把进度(0为最小高度，1为最大高度)告诉每个ResizeListener。
 * 只有whetherInterceptTouchEvent为true时才截获子View上的竖直拖动。
 */
public class FlexibleRelativeLayout extends android.widget.RelativeLayout {

	public interface ResizeListener {
		void onResized(float progress);
	}

	public int minHeight;
	public int maxHeight;
	public boolean whetherInterceptTouchEvent = true;

	private ArrayList<ResizeListener> mListeners = new ArrayList<ResizeListener>();
	private float mDownY;
	private int mDownHeight;
	private boolean mDragging;
	/**
	 * Distance in pixels that a finger must move before the gesture counts as a drag rather than a
	 * tap on a child view.
	 */
	private final int mTouchSlop;

	public FlexibleRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addOnResizeListener(ResizeListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Every layout pass reports the progress, so views added since the last resize start in step.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		notifyResized(b - t);
	}

	private void notifyResized(int height) {
		// For example, min 100, max 500 and height 300 give (300-100)/400 = 0.5. Equal or inverted
		// bounds report 0 instead of dividing by zero, and the next line clamps out-of-range
		// heights.
		float progress = maxHeight > minHeight ? (float) (height - minHeight) / (maxHeight - minHeight) : 0;
		progress = Math.max(0, Math.min(1, progress));
		// Iterating over a copy lets a listener register further listeners during the callback
		// without a ConcurrentModificationException.
		for (ResizeListener listener : new ArrayList<ResizeListener>(mListeners))
			listener.onResized(progress);
	}

	private void setPanelHeight(int height) {
		// Clamping here keeps both drags and animation frames inside the bounds. requestLayout
		// leads to onLayout, which reports the new progress.
		getLayoutParams().height = Math.max(minHeight, Math.min(maxHeight, height));
		requestLayout();
	}

	/**
	 * 带动画地展开到maxHeight(true)或收起到minHeight(false)
	 */
	public void gotoEdgeWithAnimation(boolean toMax) {
		ValueAnimator animator = ValueAnimator.ofInt(getLayoutParams().height, toMax ? maxHeight : minHeight);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setPanelHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			// The height at the down event is the base that later moves are added to.
			mDownHeight = getLayoutParams().height;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Interception needs both the per-instance flag and the app-wide setting. Moves within
			// the slop stay with the children, so taps on them still work.
			if (whetherInterceptTouchEvent && AppConfig.FLEXLISTDRAGABLE && Math.abs(ev.getRawY() - mDownY) > mTouchSlop)
				mDragging = true;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			mDownHeight = getLayoutParams().height;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (AppConfig.FLEXLISTDRAGABLE) {
				mDragging = true;
				// Dragging up grows the panel: a down event at raw Y 800 with height 200, followed
				// by a finger at 750, asks for height 250.
				setPanelHeight(mDownHeight + (int) (mDownY - ev.getRawY()));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging)
				gotoEdgeWithAnimation(getLayoutParams().height - minHeight > (maxHeight - minHeight) / 2);
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
