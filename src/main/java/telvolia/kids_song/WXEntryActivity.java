/*
 * Receives results from the WeChat SDK. On creation it builds an API object for APP_ID and passes
 * the launching intent to it, so the SDK can call onReq or onResp back on this activity. It then
 * closes at once.
 */
package telvolia.kids_song;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.handleIntent(getIntent(), this);
        // finish runs only after handleIntent returns, so any handler call made during dispatch
        // reaches a live activity, which has no layout of its own.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("", "!!!!!");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("", "?????");
    }
}
