/*
 * Shows a bottom-anchored share sheet with five buttons and routes each tap to the WeChat, QQ or
 * Weibo helpers. show builds and displays the dialog, substitutes the launcher icon for a missing
 * thumbnail, then calls impl_click to wire the buttons. Whether a Song is passed decides the
 * content: WeChat sends a music message and QQ uses the song's icon URL, otherwise plain web-page
 * shares are sent.
 */
package pribevan.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.database.Song;

public class ShareAlert {

    /**
     * Looks up the five buttons in the dialog's inflated layout, so the layout must contain all
     * five ids or the setOnClickListener calls below throw.
     */
    protected static void impl_click(final Activity activity,final Dialog dlg,final String title,final String description,final String url,final Song song,final Bitmap thumbnail) {

        Button btn_wx = (Button)dlg.findViewById(R.id.btn_wx);
        Button btn_wxpyq = (Button)dlg.findViewById(R.id.btn_wxpyq);
        Button btn_qq = (Button)dlg.findViewById(R.id.btn_qq);
        Button btn_qzone = (Button)dlg.findViewById(R.id.btn_qzone);
        Button btn_weibo = (Button)dlg.findViewById(R.id.btn_weibo);

        btn_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stream URL is the configured song base URL plus the song's link; scene 0
                // sends to a WeChat chat.
                if( song!=null)
                    WX.getInstance().shareMusic(title,description,url,KidSongApp.getInstance().config.getSong_url_base()+song.getLink(),thumbnail,0);
                else
                    WX.getInstance().shareWebPage(url,title,description,thumbnail,0);
                // Each button dismisses the sheet right after starting its share.
                dlg.dismiss();
            }
        });

        btn_wxpyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the chat button but with scene 1, which WX maps to the timeline.
                if( song!=null)
                    WX.getInstance().shareMusic(title,description,url,KidSongApp.getInstance().config.getSong_url_base()+song.getLink(),thumbnail,1);
                else
                    WX.getInstance().shareWebPage(url,title,description,thumbnail,1);
                dlg.dismiss();
            }
        });

        btn_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song's icon becomes a remote image URL; with no song, null makes QQ fall
                // back to the cached launcher icon.
                if( song!=null)
                    QQ.getInstance().shareToQQ(activity,title,description,url, KidSongApp.getInstance().config.getSong_url_base() + song.getIcon());
                else
                    QQ.getInstance().shareToQQ(activity,title,description,url,null);
                dlg.dismiss();
            }
        });

        btn_qzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( song!=null)
                    QQ.getInstance().shareToQzone(activity, title, description,url, KidSongApp.getInstance().config.getSong_url_base() + song.getIcon());
                else
                    QQ.getInstance().shareToQzone(activity, title, description, url, null);
                dlg.dismiss();
            }
        });

        btn_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weibo always gets a web-page share with the bitmap thumbnail, with or without a
                // song.
                WB.getInstance().shareToWeiBo(activity,title,description,thumbnail,url);
                dlg.dismiss();
            }
        });
    }

    public static Dialog show(Activity activity,String title, String description,String url, Song song,final DialogInterface.OnCancelListener cancel,Bitmap icon) {
        Dialog dialog = new Dialog(activity, R.style.KSTheme_DataSheet);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.share_big_icon_list, null);
        // A 10000 px minimum width exceeds typical screen widths, so the content stretches across
        // the whole dialog.
        layout.setMinimumWidth(10000);
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // Bottom gravity anchors the sheet to the lower edge of the screen.
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp); //通知窗口管理器，窗口参数已经改变。
        dialog.setCanceledOnTouchOutside(true);
        if(cancel!=null)
            dialog.setOnCancelListener(cancel);
        dialog.setContentView(layout);
        dialog.show();

        // Falls back to the launcher icon so WX and WB always receive a non-null thumbnail.
        if( icon==null)
            icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);

        impl_click(activity, dialog, title,description,url,song,icon);
        return dialog;
    }

}
