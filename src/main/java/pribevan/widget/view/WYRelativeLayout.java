/*
 * A RelativeLayout subclass that passes the standard constructors through to RelativeLayout and
 * declares init and update methods with empty bodies.
 */
package pribevan.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class WYRelativeLayout extends RelativeLayout {

	public WYRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WYRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WYRelativeLayout(Context context){
		super(context);
	}

	public void init() {
		
	}
	
	public void update() {
		
	}
}
