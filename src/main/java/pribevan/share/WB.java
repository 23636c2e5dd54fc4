package pribevan.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;

import pribevan.share.weibo.AccessTokenKeeper;

public class WB implements IWeiboHandler.Response {

    private static WB sInstance = null;

    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * 应用申请的高级权限，授权时必须申明
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    /** 微博分享的接口实例 */
    private IWeiboShareAPI mWeiboShareAPI = null;

    /** 授权认证所需要的信息 */
    private WeiboAuth mWeiboAuth;

    /** 微博访问令牌 */
    private Oauth2AccessToken mAccessToken;

    public static WB getInstance(){
        if(sInstance==null) sInstance = new WB();
        return sInstance;
    }

    /**
     * Receives the share result once handleIntent passes a Weibo response intent here; all three
     * result codes fall through without any action.
     */
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_OK:
                break;
            case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_CANCEL:
                break;
            case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_FAIL:
                break;
        }
    }

    /**
     * Requires mWeiboShareAPI to have been created by an earlier shareToWeiBo with a valid token;
     * it registers this object as the response handler.
     */
    public boolean handleIntent(Intent intent){
        return mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    private WebpageObject getWebpageObj(String title,String summary,Bitmap img,String targetUrl) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID identifies each media object, and the title doubles as the default post
        // text.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = summary;
        mediaObject.setThumbImage(img);
        mediaObject.actionUrl = targetUrl;
        mediaObject.defaultText = title;
        return mediaObject;
    }

    public void shareToWeiBo(final Activity activity,final String title,final String summary,final Bitmap img,final String targetUrl){
        // The auth helper is created once with the first caller's activity and reused for later
        // shares.
        if( mWeiboAuth==null ){
            mWeiboAuth = new WeiboAuth(activity, APP_KEY, REDIRECT_URL, SCOPE);
        }
        // The token is reread from storage on every share, so a token saved by an earlier
        // authorisation skips the login step.
        mAccessToken = AccessTokenKeeper.readAccessToken(activity);
        if(mAccessToken.isSessionValid()){
            if(mWeiboShareAPI==null){
                mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, APP_KEY);
            }
            // Without the Weibo app installed, only a download listener is registered and nothing
            // is shared.
            if (!mWeiboShareAPI.isWeiboAppInstalled()) {
                mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                    public void onCancel() {
                    }
                });
            }else {
                todoShare(title,summary,img,targetUrl);
            }
        }else{
            // The share arguments are finals captured by the callback, so the same content is
            // shared once authorisation completes.
            mWeiboAuth.anthorize(new WeiboAuthListener() {
                @Override
                public void onCancel() {
                }
                @Override
                public void onComplete(Bundle values) {
                    mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                    // An invalid parsed token ends the flow silently, without saving or sharing.
                    if (mAccessToken.isSessionValid()) {
                        AccessTokenKeeper.writeAccessToken(activity, mAccessToken);
                        if(mWeiboShareAPI==null){
                            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, APP_KEY);
                        }
                        todoShare(title, summary, img, targetUrl);
                    }
                }
                @Override
                public void onWeiboException(WeiboException e) {
                }
            });
        }
    }

    private void todoShare(String title,String summary,Bitmap img,String targetUrl){
        try {
            // checkEnvironment(true) may throw WeiboShareException, caught below; registerApp runs
            // only after it returns true.
            if (mWeiboShareAPI.checkEnvironment(true)) {
                mWeiboShareAPI.registerApp();
                WeiboMessage weiboMessage = new WeiboMessage();
                weiboMessage.mediaObject = getWebpageObj(title,summary,img,targetUrl);
                sendSingleMessage(weiboMessage);
            }
        } catch (WeiboShareException e) {
            e.printStackTrace();
        }

    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private void sendSingleMessage(WeiboMessage weiboMessage) {
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // The current millisecond time serves as the transaction id of the request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        mWeiboShareAPI.sendRequest(request);
    }


}
