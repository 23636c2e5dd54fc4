/*
 * Lets vertical drags move a bottom layout between the top layout's bottom edge and a fixed
 * minimum Y. On release, a drag longer than mMinScrollLength snaps it fully up, hiding the top
 * layout, or fully down, showing it, and the scroll listener is told which. init must supply both
 * layouts before any touch arrives. Only the two-argument constructor installs the gesture
 * detector. Touches reach the GestureDetector through an OnTouchListener, and onScroll posts each
 * step to mHandler, which moves the bottom layout. onTouchEvent snaps on ACTION_UP according to
 * mAutoScrollDirection, and expand toggles between the two ends.
 */
package telvolia.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class DraggableLinearLayout extends WYLinearLayout {

	private GestureDetector mGestureDetector;

	private RelativeLayout mTopLayout;

	private RelativeLayout mBottomLayout;

	/**
	 * Highest position, in layout pixels, that the bottom layout's top edge may reach.
	 */
	private int mTopLayoutMinmizeY = 96;

	private int mMinScrollLength = 50;

	/**
	 * 0 means no direction has been set yet, 1 means up, and 2 means down; the value keeps its
	 * last setting until a later drag or expand changes it.
	 */
	private int mAutoScrollDirection = 0;

	private DraggableLinearLayoutAutoScrollListener mAutoScrollListener;

	private Handler mHandler = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg) {
			int mDistance =  msg.getData().getInt("distance");
			// A move is applied only if the new top stays above mTopLayoutMinmizeY and no lower
			// than the top layout's bottom. For example, with the top at 300, a distance of -20
			// gives 280, which is accepted when mTopLayout.getBottom() is at least 280.
			int mNewBottomLayoutTop = mBottomLayout.getTop() + mDistance;
			if(mNewBottomLayoutTop > mTopLayoutMinmizeY
					&& mNewBottomLayoutTop <= mTopLayout.getBottom()){
				mBottomLayout.layout(0, mNewBottomLayoutTop, getWidth(), getHeight());
			}
			return false;
		}
	});


	public DraggableLinearLayout(Context context) {
		super(context);
	}

	public DraggableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new myGestureListener());
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		this.setLongClickable(true);

	}

	public DraggableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		System.out.println("onMeasure");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for( int i = 0; i < this.getChildCount(); i++ ) {
			View childView = this.getChildAt(i);
			// After every layout pass, the child tagged "bottomlayout" is pushed back down to the
			// minimum Y if it sits above it.
			if( childView.getTag().equals("bottomlayout") && childView.getTop() < mTopLayoutMinmizeY)
				childView.setTop(mTopLayoutMinmizeY);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void init(RelativeLayout t,RelativeLayout b){
		mTopLayout = t;
		mBottomLayout = b;
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()){
			//滑动松开
			case MotionEvent.ACTION_UP:{
				if(mAutoScrollDirection == 1)
					autoScrollUp();
				else if(mAutoScrollDirection == 2)
					autoScrollDown();
				break;
			}
		}
		// Every event is reported as consumed.
		return true;
	}

	public void setScrollListener(DraggableLinearLayoutAutoScrollListener l){
		if(l != null)
			mAutoScrollListener = l;
	}

	private class myGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if(Math.abs(distanceX) > Math.abs(distanceY)){
				//左右滑动
			}
			else {
				//上下滑动
				//手指向上滑动
				int distance = 0;
				// GestureDetector reports distanceY as the previous Y minus the current Y, so a
				// positive value is an upward finger move. The direction is set only when the
				// whole drag from the down event e1 passes the threshold.
				if(distanceY > 0){
					distance = (int)(e1.getY() - e2.getY());
					if(distance > mMinScrollLength){
						mAutoScrollDirection = 1;
					}
				}
				//手指向下滑动
				else{
					distance = (int)(e2.getY() - e1.getY());
					if(distance > mMinScrollLength)
						mAutoScrollDirection = 2;
				}
				Message msg = new Message();
				Bundle mBundle = new Bundle();
				// The step is negated so that an upward drag lowers the bottom layout's top value,
				// which moves it up the screen.
				mBundle.putInt("distance", 0 - (int)distanceY);//把根据手指滑动的距离算出来的果赋给distance
				msg.setData(mBundle);
				mHandler.sendMessage(msg);
			}


			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	/**
	 * Snaps the bottom layout to the minimum Y, hides the top layout, and notifies the listener.
	 */
	private void autoScrollUp(){
		mBottomLayout.layout(0, mTopLayoutMinmizeY, mBottomLayout.getWidth(), getHeight());
		mTopLayout.setVisibility(View.GONE);
		mAutoScrollListener.scrollUp();
	}

	private void autoScrollDown(){
		mBottomLayout.layout(0, mTopLayout.getBottom(), mBottomLayout.getWidth(), getHeight());
		mTopLayout.setVisibility(View.VISIBLE);
		mAutoScrollListener.scrollDown();
	}

	public interface DraggableLinearLayoutAutoScrollListener{
		void scrollUp();
		void scrollDown();
	}

	/**
	 * From 0 or 2 this snaps up, and from 1 it snaps down, recording the new direction so that the
	 * next call reverses it.
	 */
	public void expand(){
		switch (mAutoScrollDirection){
			case 0:
				autoScrollUp();
				mAutoScrollDirection = 1;
				break;
			case 1:
				autoScrollDown();
				mAutoScrollDirection = 2;
				break;
			case 2:
				autoScrollUp();
				mAutoScrollDirection = 1;
				break;
			default:
				break;
		}
	}



}
