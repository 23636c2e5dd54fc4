/*
 * LinearLayout subclass that forwards its constructors and offers empty init and update hooks;
 * DraggableLinearLayout extends it.
 */
package telvolia.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class WYLinearLayout extends LinearLayout {

	public WYLinearLayout(Context context) {
		super(context);
	}
	
	public WYLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WYLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(){
		
	}

	public void update(){

	}
}
