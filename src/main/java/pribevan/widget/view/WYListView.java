/*
 * A ListView subclass that passes the three standard constructors through and has empty init and
 * update methods. Only the single-argument constructor prints a console message.
 */
package pribevan.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WYListView extends ListView {

	public WYListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WYListView(Context context){
		super(context);
		System.out.println("library listview init...");
	}

	public WYListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void init() {
		
	}
	
	public void update() {
		
	}
}
