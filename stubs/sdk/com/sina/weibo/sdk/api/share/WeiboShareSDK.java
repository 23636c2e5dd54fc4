/* Stand-in for the Weibo share SDK (not served by any registry): called members only. Behaves as if Weibo were installed; authorizing hands back a token and each share is written to the log. */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.api.WebpageObject;

public class WeiboShareSDK {
    public static final String TAG = "WeiboShareSDK";
    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            public boolean isWeiboAppInstalled() {
                return true;
            }

            public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
            }

            public boolean checkEnvironment(boolean showDownloadDialog) {
                return true;
            }

            public boolean registerApp() {
                Log.i(TAG, "registerApp " + appKey);
                return true;
            }

            // Nothing is sent here: only the title, text, link and thumbnail size are logged, and
            // true is returned. The real SDK passes the request to the Weibo app instead.
            public boolean sendRequest(SendMessageToWeiboRequest request) {
                WebpageObject page = request.message.mediaObject;
                Log.i(TAG, "sendRequest kind=webpage title=" + page.title + " text=" + page.description + " link=" + page.actionUrl
                        + " image=" + (page.thumbData == null ? 0 : page.thumbData.length) + " bytes");
                return true;
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE))
                    return false;
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
