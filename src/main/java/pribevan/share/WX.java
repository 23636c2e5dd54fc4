/*
 * Sends web-page and music messages to WeChat chats or the timeline through the Tencent WeChat
 * SDK, using one shared IWXAPI registered when the singleton is first created. Every public share
 * method first uses openWXApp as the availability check and shows a toast when it fails. A
 * non-null thumbnail is scaled to 160 by 160 and JPEG-compressed under a 30 KB limit before being
 * attached; the request scene comes from the scene argument or is fixed by the method.
 */
package pribevan.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import telvolia.kids_song.R;

import pribevan.KidSongApp;

public class WX implements IWXAPIEventHandler, ConstantsAPI {

    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String SECRET = "YOUR_WX_APP_SECRET";

    private static WX sInstance;

    public static WX getInstance() {
        if( sInstance==null ){
            sInstance = new WX();
        }
        return sInstance;
    }

    /**
     * 30 * 1024 = 30720 bytes; a compressed thumbnail at or above this size is re-encoded at lower
     * quality.
     */
    public final static int MAX_THUMB_SIZE = 30 * 1024;
    public final static int THUMB_SIZE = 160;

    private IWXAPI mApi;

    private WX(){
        // Uses the application's base context so the API object is not tied to any activity;
        // registration happens once, since the singleton builds this object once.
        mApi = WXAPIFactory.createWXAPI(KidSongApp.getInstance().getBaseContext(), APP_ID);
        mApi.registerApp(APP_ID);
    }

    /**
     * Forwards an incoming WeChat intent to the SDK with this object as handler, so onReq and
     * onResp receive the callbacks.
     */
    public boolean handleIntent(Intent intent){
        return mApi.handleIntent(intent,this);
    }




    /**
     * Fixed-scene variant of shareWebPage: always WXSceneSession, and no transaction id is set on
     * the request.
     */
    public void sendToFriend(String title,String description,String url,Bitmap thumb){
        if (!(mApi.openWXApp() )) {
            KidSongApp.getInstance().sendToast(KidSongApp.getInstance().getString(R.string.sharenoinstallwechat));
            return;
        }
        WXMediaMessage msg = new WXMediaMessage();

        msg.title = title;
        msg.description = description;
        WXWebpageObject webpage = new WXWebpageObject(url);
        msg.mediaObject = webpage;
        if(thumb!=null) {
            Bitmap thumbBmp = zoomImage(thumb, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        mApi.sendReq(req);
    }

    /**
     * Same as sendToFriend but targets WXSceneTimeline.
     */
    public void shareToFriendCircle(String title,String description,String url,Bitmap thumb){
        if (!(mApi.openWXApp() )) {
            KidSongApp.getInstance().sendToast(KidSongApp.getInstance().getString(R.string.sharenoinstallwechat));
            return;
        }
        WXMediaMessage msg = new WXMediaMessage();

        msg.title = title;
        msg.description = description;
        WXWebpageObject webpage = new WXWebpageObject(url);
        msg.mediaObject = webpage;
        if(thumb!=null) {
            Bitmap thumbBmp = zoomImage(thumb, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        req.message = msg;
        mApi.sendReq(req);
    }


    /**
     * Starts the quality search at JPEG quality 100.
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        byte[] result = null;
        result = bmpToByteArray(bmp,100);
        return result;
    }

    /**
     * Recursive quality search: encode at the given quality and, if the bytes reach
     * MAX_THUMB_SIZE, retry 10 lower; at quality 10 a still-too-large result becomes null, as does
     * a retry that is not smaller. Example: 35000 bytes at 100 recurses to 90; if 90 yields 28000
     * bytes, that is under 30720 and smaller, so it is returned.
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final int quality) {
        byte[] result = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if( result!=null ) {
            if (result.length >= MAX_THUMB_SIZE ) {
                if (quality>10) {
                    byte[] result1 = bmpToByteArray(bmp, quality - 10);
                    if(result1.length<result.length){
                        result = result1;
                    }else{
                        result = null;
                    }
                } else {
                    result = null;
                }
            }
        }

        return result;
    }

    private Bitmap zoomImage(Bitmap image, int newWidth, int newHeight,boolean needRecycle) {
        // Scales to exactly the requested size with filtering, so non-square images are stretched
        // rather than cropped.
        return Bitmap.createScaledBitmap(image, newWidth, newHeight,true);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
    }

    /**
     * Unlike sendToFriend, this builds the message around the page object and tags the request
     * with a webpage transaction id.
     */
    public void shareWebPage(String url,String title, String description, Bitmap thumb,int scene){
        if ( mApi.openWXApp() ) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;

            if(thumb!=null) {
                Bitmap thumbBmp = zoomImage(thumb, THUMB_SIZE, THUMB_SIZE, true);
                msg.thumbData = bmpToByteArray(thumbBmp, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;

            // 1 分享到朋友圈，其余发送给好友
            switch (scene){
                case 0:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case 1:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
                default:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            mApi.sendReq(req);
        }else{
            KidSongApp.getInstance().sendToast(KidSongApp.getInstance().getString(R.string.sharenoinstallwechat));
        }
    }

    public void shareMusic(String title, String description, String url,String musicUrl,Bitmap thumb,int scene) {
        if (mApi.openWXApp() ) {
            WXMusicObject music = new WXMusicObject();
            // musicUrl gets the page link while musicDataUrl gets the song stream URL passed by
            // the caller.
            music.musicUrl = url;
            music.musicDataUrl = musicUrl;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = music;
            msg.title = title;
            msg.description = description;

            if(thumb!=null) {
                Bitmap thumbBmp = zoomImage(thumb, THUMB_SIZE, THUMB_SIZE, true);
                msg.thumbData = bmpToByteArray(thumbBmp, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("music");
            req.message = msg;

            // Same scene mapping as shareWebPage: 1 is the timeline, anything else a chat.
            switch (scene){
                case 0:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case 1:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
                default:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
            }

            mApi.sendReq(req);
        }else{
            KidSongApp.getInstance().sendToast(KidSongApp.getInstance().getString(R.string.sharenoinstallwechat));
        }
    }

    /**
     * A null type gives just the millisecond time; otherwise the type is prefixed, so shareMusic
     * produces music followed by the millisecond count.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
