/* Stand-in for the Weibo share SDK (not served by any registry): called members only. Behaves as if Weibo were installed; authorizing hands back a token and each share is written to the log. */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class WeiboAuth {
    public static final String TAG = "WeiboAuth";
    private final String appKey;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    /**
     * The user agrees at once: a new token valid for 30 days comes back.
     */
    public void anthorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("uid", "0");
        values.putString("access_token", UUID.randomUUID().toString());
        values.putString("expires_in", String.valueOf(30 * 24 * 3600));
        Log.i(TAG, "authorize app=" + appKey);
        listener.onComplete(values);
    }
}
