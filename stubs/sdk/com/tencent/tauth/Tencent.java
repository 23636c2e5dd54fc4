/* Stand-in for the QQ share SDK (not served by any registry): called members only. Behaves as if QQ were installed; each share is written to the log and completes. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
    public static final String TAG = "Tencent";
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private void share(String kind, Bundle params, IUiListener listener) {
        Object image = params.containsKey("imageLocalUrl") ? params.get("imageLocalUrl") : params.get("imageUrl");
        Log.i(TAG, "share kind=" + kind + " app=" + appId + " title=" + params.getString("title") + " text=" + params.getString("summary")
                + " link=" + params.getString("targetUrl") + " image=" + image);
        listener.onComplete(params);
    }
}
