/*
 * Shares a title, summary and link to QQ chat or Qzone through the Tencent SDK, using one shared
 * instance. Both share methods lazily create the Tencent client from the caller's application
 * context, build a Bundle of SDK keys, and hand the SDK call to a new background thread. When no
 * icon URL is given, the launcher icon is written to a cache file and that local path is sent
 * instead.
 */
package pribevan.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.config.AppConfig;

public class QQ {
    private static QQ sInstance = null;
    /**
     * Created on the first share call and reused afterwards; both share threads depend on it being
     * set before they start.
     */
    private Tencent mTencent;
    private int mExtarFlag = 0x00;
    private static final String APP_ID = "YOUR_QQ_APP_ID";

    public static QQ getInstance(){
        if(sInstance==null) sInstance = new QQ();
        return sInstance;
    }

    private QQ(){}

    public void shareToQQ(final Activity activity,String title,String summary,String targetUrl,String iconUrl){
        if( mTencent==null ){
            mTencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        }
        final Bundle params = new Bundle();
        int type = 1;
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", summary);
        // A null icon switches the key from imageUrl to imageLocalUrl, pointing at the launcher
        // icon saved by SaveToCache.
        if (iconUrl==null) {
            Bitmap img = BitmapFactory.decodeResource(KidSongApp.getInstance().getResources(), R.drawable.ic_launcher);
            String localSave = SaveToCache(img);
            params.putString("imageLocalUrl", localSave);
        }else{
            params.putString("imageUrl", iconUrl);
        }
        params.putString("appName",  activity.getString(R.string.app_name));
        params.putInt("req_type", type );
        // Clears the bit with value 2 in the extra flag before passing it as cflag; starting from
        // 0 the result stays 0.
        mExtarFlag = mExtarFlag&~2;
        params.putInt("cflag", mExtarFlag);

        // params and activity are captured as finals so the worker thread can still use them after
        // this method returns.
        Thread mThread = new Thread(new Runnable(){
            @Override
            public void run() {
                mTencent.shareToQQ(	activity, params, new IUiListener()
                {
                    @Override
                    public void onCancel()
                    {
                    }

                    @Override
                    public void onError(UiError e)
                    {
                    }

                    @Override
                    public void onComplete(Object response)
                    {
                        // Only a completed share shows a toast; the cancel and error callbacks do
                        // nothing.
                        KidSongApp.getInstance().sendToast("已分享到手机QQ");
                    }
                });
            }
        });
        mThread.start();
    }

    public void shareToQzone( final Activity activity ,String title,String description,String url,String icon) {
        if( mTencent==null ){
            mTencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title",title);
        params.putString("summary",description);
        params.putString("targetUrl",url);
        String imgUrl = icon;
        if(icon==null){
            Bitmap img = BitmapFactory.decodeResource(KidSongApp.getInstance().getResources(), R.drawable.ic_launcher);
            imgUrl = SaveToCache(img);
        }
        // Qzone takes a list of image URLs, so the single URL or cached path is wrapped in a
        // one-element list.
        ArrayList<String> imgs = new ArrayList<String>();
        imgs.add(imgUrl);
        params.putStringArrayList("imageUrl", imgs);

        Thread mThread = new Thread(new Runnable(){
            @Override
            public void run() {
                mTencent.shareToQzone(activity, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                    }
                    @Override
                    public void onError(UiError e) {
                    }
                    @Override
                    public void onComplete(Object response) {
                    }
                });
            }
        });
        mThread.start();
    }

    /**
     * Writes the bitmap as PNG at quality 100 to share.jpg in the app's temp directory and returns
     * its absolute path.
     */
    private String SaveToCache(Bitmap img){
        File f = null;
        FileOutputStream fos = null;
        String path = "";
        try {
            f = new File(AppConfig.APPDIR_TEMP+"/share.jpg");
            if (f.exists()) {
                // Deleting first means each share replaces the same single cache file rather than
                // adding a new one.
                f.delete();
            }
            f.createNewFile();
            fos = new FileOutputStream(f);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            img.compress(Bitmap.CompressFormat.PNG, 100, baos);
            fos.write(baos.toByteArray());
            path = f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if( fos!=null ) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

}
