package pribevan.share.weibo;

import android.app.Activity;
import android.os.Bundle;

import pribevan.share.WB;

/**
 * Relays its intent to WB only when restored from saved state, then always closes.
 */
public class WBActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
	        WB.getInstance().handleIntent(getIntent());
        }
        finish();
	}
}
