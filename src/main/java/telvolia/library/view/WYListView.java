/*
 * ListView subclass that forwards its constructors, prints a line when built from a Context alone,
 * and has empty init and update hooks.
 */
package telvolia.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WYListView extends ListView {

	
	public WYListView(Context context) {
		super(context);
		System.out.println("library listview init...");
	}
	
	public WYListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WYListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void init(){
		
	}

	public void update(){

	}

}
