/*
 * Lets the user drag a bottom RelativeLayout vertically over a top RelativeLayout, then snaps it
 * fully up or down. Touches pass through a GestureDetector, but only the two-argument constructor
 * installs it. Each vertical scroll step posts its delta to mHandler, which moves the bottom
 * layout within bounds. Drags longer than mMinScrollLength record a direction that onTouchEvent
 * applies on ACTION_UP. Call init with both layouts before any touch or expand call.
 */
package pribevan.widget.view;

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

public class DraggableLinearLayout extends WYLinearLayout{

	public interface DraggableLinearLayoutAutoScrollListener {
		void scrollUp();
		void scrollDown();
	}
	
	private RelativeLayout mTopLayout; 
	private RelativeLayout mBottomLayout;
	private int mTopLayoutMinmizeY = 96;  //The top y after top layout slide up
	private int mMinScrollLength = 50;  //the min scroll distance before auto scroll
	private int mAutoScrollDirection = 0;  //0 for waiting, 1 for up, 2 for down
	private GestureDetector mGestureDetector;
	private DraggableLinearLayoutAutoScrollListener mAutoScrollListener;
	
    /**
     * Messages are handled later on the constructing thread's looper. The new top is the old top
     * plus the delta, and is kept strictly below mTopLayoutMinmizeY and no lower than the top
     * layout's bottom. Example: top 300 and delta -20 gives 280, which is applied only if the top
     * layout's bottom is at least 280.
     */
    private Handler mHandler = new Handler(new Handler.Callback(){
        public boolean handleMessage(Message msg) {
        	int mDistance = msg.getData().getInt("distance");
        	int mNewBottomLayoutTop = mBottomLayout.getTop()+mDistance;
        	if(mNewBottomLayoutTop > mTopLayoutMinmizeY && mNewBottomLayoutTop <= mTopLayout.getBottom()) {
            	mBottomLayout.layout(0, mNewBottomLayoutTop, getWidth(), getBottom());
        	}
            return false;
        }
    });
    
    
	public DraggableLinearLayout(Context context){
		super(context);
	}
	
	public DraggableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new myGestureListener());
		this.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		this.setLongClickable(true);
	}
	
	public DraggableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		System.out.println("onMeasure");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * After the normal layout pass, any child whose tag equals "bottomlayout" is pushed down so
	 * its top is not above mTopLayoutMinmizeY. setTop moves only the top edge, so that child gets
	 * shorter.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < this.getChildCount(); i++) {
            View childView = this.getChildAt(i);
            if("bottomlayout".equals(childView.getTag()) && childView.getTop() < mTopLayoutMinmizeY) {
            	childView.setTop(mTopLayoutMinmizeY);
            }
        }
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * Stores the two layouts that the handler and the snap methods read, so it must run before
	 * them.
	 */
	public void init(RelativeLayout t, RelativeLayout b) {
		mTopLayout = t;
		mBottomLayout = b;
	}
	
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * On ACTION_UP, snaps in the last recorded direction and does nothing while it is still 0. It
	 * returns true for every action.
	 */
	public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			if(mAutoScrollDirection == 1) {
				this.autoScrollUp();
			} else if(mAutoScrollDirection == 2) {
				this.autoScrollDown();
			}
			break;
		}
		return true;
	}
	
	/**
	 * A null listener is ignored, so any earlier listener stays in place.
	 */
	public void setScrollListener(DraggableLinearLayoutAutoScrollListener listener) {
		if(listener != null) {
			mAutoScrollListener = listener;
		}
	}
	
	private class myGestureListener extends GestureDetector.SimpleOnGestureListener {

		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}
		
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}
		
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
		
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}
		
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}
		
		/**
		 * distanceY is the previous Y minus the current Y, so a positive value means the finger
		 * moved up. The direction is judged on the total travel from the down point. Example: down
		 * at 400 and now at 330 gives 70, which is more than 50, so the direction becomes up. It
		 * is never reset to 0 here.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if(Math.abs(distanceX)>Math.abs(distanceY)) {
				//left or right, ignore
			} else {
				if(distanceY>0) {
					int distance = (int)(e1.getY()-e2.getY());
					if(distance>mMinScrollLength) {
						mAutoScrollDirection = 1;
					}
				} else {
					int distance = (int)(e2.getY()-e1.getY());
					if(distance>mMinScrollLength) {
						mAutoScrollDirection = 2;
					}
				}
				
				Message msg = new Message();
				Bundle mBundle = new Bundle();
				// The value is negated so that an upward finger movement lowers the bottom
				// layout's top.
				mBundle.putInt("distance", 0-(int)distanceY);
				msg.setData(mBundle);
				mHandler.sendMessage(msg);
				
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
	}


	/**
	 * Moves the bottom layout up to mTopLayoutMinmizeY, stretching it to this view's bottom, then
	 * hides the top layout with GONE and notifies the listener.
	 */
	private void autoScrollUp() {
    	mBottomLayout.layout(
    			0, 
    			mTopLayoutMinmizeY, 
    			mBottomLayout.getWidth(),
    			getBottom());
    	mTopLayout.setVisibility(View.GONE);
    	mAutoScrollListener.scrollUp();
	}
	
	/**
	 * Puts the bottom layout back under the top layout's bottom edge and shows the top layout
	 * again.
	 */
	private void autoScrollDown() {
    	mBottomLayout.layout(
    			0, 
    			mTopLayout.getBottom(), 
    			mBottomLayout.getWidth(),
    			getBottom());
		mTopLayout.setVisibility(View.VISIBLE);
		mAutoScrollListener.scrollDown();
	}
	
	/**
	 * Toggles between the two snapped states and records the new direction, so the next touch
	 * release or expand call uses it. From the initial state 0 it snaps up.
	 */
	public void expand() {
		switch(mAutoScrollDirection) {
		case 0: //If not scroll before, do scroll up
			this.autoScrollUp();
			mAutoScrollDirection = 1;
			
			break;
		case 1: //If scroll up is the last time, do scroll down
			this.autoScrollDown();
			mAutoScrollDirection = 2;
			break;
		case 2: //If scroll down is the last time, do scroll up
			this.autoScrollUp();
			mAutoScrollDirection = 1;
			break;
		}
	}
	
}
