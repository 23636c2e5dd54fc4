/*
 * GridView subclass that passes each of its three constructors straight to the platform GridView
 * and adds nothing else.
 */
package telvolia.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WYGridView extends GridView {

    public WYGridView(Context context) {
        super(context);
    }
    public WYGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WYGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
