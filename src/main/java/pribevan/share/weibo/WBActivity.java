package pribevan.share.weibo;

import android.app.Activity;
import android.os.Bundle;

import pribevan.share.WB;

/**
 * Relays its intent to WB, then always closes.
 */
public class WBActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        WB.getInstance().handleIntent(getIntent());
        finish();
	}
}
