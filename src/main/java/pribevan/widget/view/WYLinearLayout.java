/*
 * A LinearLayout base that passes the standard constructors through and offers empty init and
 * update methods for subclasses such as DraggableLinearLayout.
 */
package pribevan.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class WYLinearLayout extends LinearLayout {

	public WYLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WYLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WYLinearLayout(Context context){
		super(context);
	}

	public void init() {
		
	}
	
	public void update() {
		
	}
	
}
