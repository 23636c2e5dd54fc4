/* Stand-in for the WeChat share SDK (not served by any registry): called members only. Behaves as if WeChat were installed; each request is written to the log. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class WXAPIFactory {
    public static final String TAG = "WXAPI";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    /**
     * After a request WeChat answers by starting the app's WXEntryActivity, here with errCode 0.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                Log.i(TAG, "registerApp " + id);
                return true;
            }

            public boolean openWXApp() {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                SendMessageToWX.Req r = (SendMessageToWX.Req) req;
                WXMediaMessage m = r.message;
                Log.i(TAG, "sendReq scene=" + r.scene + " kind=" + m.mediaObject + " title=" + m.title
                        + " text=" + m.description + " image=" + (m.thumbData == null ? 0 : m.thumbData.length) + " bytes");
                Intent reply = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".WXEntryActivity")
                        .putExtra(EXTRA_ERR_CODE, 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(reply);
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE))
                    return false;
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
