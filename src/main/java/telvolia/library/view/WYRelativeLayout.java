/*
 * RelativeLayout subclass that forwards all three constructors unchanged and has empty init and
 * update hooks for subclasses.
 */
package telvolia.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class WYRelativeLayout extends  RelativeLayout {

	public WYRelativeLayout(Context context) {
		super(context);
	}
	
	public WYRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WYRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(){
		
	}

	public void update(){

	}

}
