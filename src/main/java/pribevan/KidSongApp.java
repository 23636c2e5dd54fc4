/*
 * Sets up process-wide state when the app starts and then serves as a shared hub that activities
 * and fragments reach through getInstance. onCreate stores the singleton, registers a crash
 * callback that writes stack traces to external storage, opens the greenDAO session, loads or
 * creates the single Config row, and requests startup settings that are merged back into that row.
 * It also seeds the default scenes and binds the notification monitor service. After startup it
 * holds the current Scene and its PlayList, registries of activities and AttitudeFragments, and
 * the ongoing playback notification.
 */
package pribevan;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import telvolia.kids_song.R;
import telvolia.ks.library.log.KSCrashOperator;

import pribevan.component.container.AttitudeFragment;
import pribevan.component.container.DescriptionsongCompositeFragment;
import pribevan.component.notification.KidsSongNotificationBuilder;
import pribevan.component.player.PlayList;
import pribevan.component.player.ProxyServer;
import pribevan.component.player.WYPlayer;
import pribevan.component.player.WYPlayerCallback;
import pribevan.component.scene.SceneOperator;
import pribevan.component.service.NotificationMonitorService;
import pribevan.component.song.SongOperator;
import pribevan.config.AppConfig;
import pribevan.config.SceneConfig;
import pribevan.database.Config;
import pribevan.database.DaoMaster;
import pribevan.database.DaoSession;
import pribevan.database.Scene;
import pribevan.database.Song;
import pribevan.enums.AppActionEnum;
import pribevan.util.Utils;

public class KidSongApp extends Application {

    /**
     * Set at the start of onCreate, so getInstance returns null before the application has been
     * created.
     */
    private static KidSongApp app;
    private KidSongAQuery aq;
    public boolean mIsAlbum = false;  //是否专辑播放
    public boolean mAlbumPlayStatus = false; //专辑当前播放状态

    public Pair<Integer, Integer> mDisplayMetric;

    public Config config;

    public DescriptionsongCompositeFragment mDescriptionsongCompositeFragment;

    private DaoSession daoSession;
    public SharedPreferences mSharedPreferences;
    public SharedPreferences.Editor mEditor;

    /**
     * The text travels in the Bundle under "content" and the action as an AppActionEnum ordinal;
     * mHandler turns both back into a toast on the thread that created the application, so callers
     * on worker threads can use this.
     */
    public void sendToast(String message) {
        Bundle data = new Bundle();
        data.putString("content", message);
        Message msg = Message.obtain();
        msg.what = AppActionEnum.NOTIFY.ordinal();
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    public void sendDebugToast(String message) {
    }

    /**
     * Each call builds a new open helper and session on a writable database. The two QueryBuilder
     * flags are static, so they turn off SQL logging for every query builder in the process.
     */
    public static DaoSession initializeDAO(Context context) {
        String DB_NAME = "telvolia.ks2.db";
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        SQLiteDatabase db = devOpenHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        QueryBuilder.LOG_SQL = false;
        QueryBuilder.LOG_VALUES = false;
        return daoSession;
    }

    /***
     * shows the toasts posted by sendToast
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what is used as an index into values(), so only AppActionEnum ordinals may be
            // sent here; any other value throws ArrayIndexOutOfBoundsException.
            AppActionEnum ae = AppActionEnum.values()[msg.what];
            switch (ae) {
                case NOTIFY:
                    String content = msg.getData().getString("content");
                    Toast.makeText(app, content, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    public WYPlayerCallback mPlayerCallback;
    public Pair<String, String> mLocalPair;
    public Pair<Long, String> mPlayPair;//当前播放歌曲
    public Class<?> mClass;

    /**
     * Keyed by the caller's name, so adding a second activity under the same name replaces the
     * first entry without finishing it.
     */
    private HashMap<String,Activity> mActivityList = new HashMap<String,Activity>();

    /**
     * Keyed by the fragment's toString(), so removal works only with the string the same fragment
     * produced when it was added.
     */
    private HashMap<String,AttitudeFragment> mAttitudeList = new HashMap<String,AttitudeFragment>();

    private Scene mScene;
    private Scene mBackScene;

    private PlayList mPlayList = new PlayList();

    private String mChannel = "0";


    /**
     * When the bind succeeds, the binder is cast to KillBinder, which throws ClassCastException
     * for any other binder. The service is then also started through binder.mService, so it keeps
     * running as a started service and not only while bound.
     */
    ServiceConnection mconConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("ks2", "service connected");
            NotificationMonitorService.KillBinder binder = (NotificationMonitorService.KillBinder) service;

            //在建立起于Service的连接时会调用该方法，目前Android是通过IBind实现与服务的连接
            binder.mService.startService(new Intent(KidSongApp.getInstance(), NotificationMonitorService.class));//建立连接后启动NotificationMonitorService
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("ks2", "service disconnected");
        }


    };

    public PlayList getPlayList()
    {
        return mPlayList;
    }

    public void addAttitudeToList(AttitudeFragment af)
    {
        mAttitudeList.put(af.toString(),af);
    }

    public void removeAttitudeFromList(AttitudeFragment af)
    {
        mAttitudeList.remove(af.toString());
    }

    public void notifyAttitudeUpdate()
    {
        // The callbacks run on a snapshot array, so a fragment that adds or removes itself during
        // initConsole does not disturb the iteration over the map.
        AttitudeFragment[] array = new AttitudeFragment[mAttitudeList.size()];
        AttitudeFragment[] list = mAttitudeList.values().toArray(array);
        for(AttitudeFragment af : list)
        {
            af.initConsole(true, true, true);
        }

        // A null icon keeps the cached notification icon; nothing is posted if no icon has ever
        // been supplied or no song is playing.
        sendNotification(null,true);

    }

    public void updateAttitudeButtonBackground(Bitmap bitmap)
    {
        AttitudeFragment[] array = new AttitudeFragment[mAttitudeList.size()];
        AttitudeFragment[] list = mAttitudeList.values().toArray(array);
        for(AttitudeFragment af:list)
        {
            af.mButtonBG.setImageBitmap(bitmap);
        }
    }

    /**
     * Stores whatever SceneOperator returns for the current scene's id; does nothing while no
     * scene is set.
     */
    public void backupScene()
    {
        if (mScene!=null)
            mBackScene = SceneOperator.getScene(mScene.getId());
    }

    /**
     * Goes through setScene so the playlist is rebuilt too. mBackScene is not cleared, so the same
     * backup can be restored more than once.
     */
    public void restoreScene()
    {
        if (mBackScene!=null)
        {
            mScene = mBackScene;
            setScene(mScene);
        }
    }

    /**
     * The scene and the playlist change together: the playlist is reinitialised from the songs
     * SongOperator lists for the new scene.
     */
    public void setScene(Scene scene)
    {
        mScene = scene;

        //init playlist from scene
        SongOperator songOperator = new SongOperator();
        mPlayList.init(songOperator.getSongList(mScene));

    }

    public Scene getScene()
    {
        return mScene;
    }



    public String getChannel() {
        return mChannel;
    }

    /*** IS THE ACTIVE NETWORK WIFI ***/
    public boolean isWifi()
    {
        // Returns false when there is no active network at all.
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return (ni!=null && ni.getType()==ConnectivityManager.TYPE_WIFI);
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // Assigned first so that getInstance works for everything below, including the crash
        // callback and the service connection.
        app = this;
        aq = new KidSongAQuery(this);

        setNightMode();

        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // NEW_TASK is required for starting an activity from the application context, which is not
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        KSCrashOperator instance = KSCrashOperator.getInstance();
        instance.init(app, getString(R.string.crashtip), false, intent, new KSCrashOperator.CrashCallback() {
            @Override
            public void onCrashed(Throwable ex) {
                try {
                    ex.printStackTrace();

                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED))
                    {
                        Calendar cal = Calendar.getInstance();

                        // The name joins hour, minute and second without padding, e.g. 9:05:07
                        // gives "957.kslog". FileWriter truncates any file with that name, so an
                        // older log with the same name is overwritten.
                        File log = new File(AppConfig.APPDIR_LOG+"/"+cal.get(Calendar.HOUR_OF_DAY)+cal.get(Calendar.MINUTE)+cal.get(Calendar.SECOND)+".kslog");

                        // If the AppConfig.APPDIR_LOG directory does not exist, createNewFile
                        // throws an IOException, which the catch below swallows.
                        if (!log.exists())
                            log.createNewFile();
                        FileWriter fw = null;

                        fw = new FileWriter(log);

                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        ex.printStackTrace(pw);

                        fw.write(sw.toString());

                        sw.close();
                        fw.close();

                    }



                    // Holds the crashing thread for a second before control returns to the crash
                    // operator.
                    Thread.sleep(1000);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Width and height in pixels, taken once at startup in the orientation the device had
        // then.
        mDisplayMetric = new Pair<>(getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels);

        mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        mSharedPreferences = getSharedPreferences("telvolia",MODE_PRIVATE);
        mEditor= mSharedPreferences.edit();

        daoSession = initializeDAO(this);
        // Only the first Config row is ever used. On an empty table a default row is inserted, and
        // its null id lets greenDAO assign the key.
        List<Config> configList = daoSession.getConfigDao().queryBuilder().list();
        if (configList.size() == 0){
            config = new Config(null, 0L, 1, 10, 0,0,"佚名","{album:[],song:[]}","","男",true,true,false,
                    "http://aitingerge.b0.upaiyun.com",
                    "http://aitingerge.b0.upaiyun.com",
                    "http://aitingerge.b0.upaiyun.com",
                    false,false,1440,3,true,false);
            daoSession.getConfigDao().insert(config);
        }else
            config = configList.get(0);


        //读取初始化数据
        AjaxCallback<JSONObject> initializeInfoCallback = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status){
                Utils.log("KidSongAPP","callback:"+url+"\nstatus:"+status.getMessage()+"\njson:"+(object==null ? null : object.toString()));
                // The object is null when the request fails or the reply is not JSON; the stored
                // config then stays unchanged.
                if (object != null) {//保存新获取的配置信息
                    try {

                        // A key the reply lacks keeps its stored value.
                        config.setShow_update_app(object.optBoolean("update_app_flag", config.getShow_update_app()));
                        config.setShow_promotion(object.optBoolean("exchange_flag", config.getShow_promotion()));
                        config.setImg_url_base(object.optString("img_url_base", config.getImg_url_base()));
                        config.setSong_url_base(object.optString("song_url_base", config.getSong_url_base()));
                        config.setLrc_url_base(object.optString("lrc_url_base", config.getLrc_url_base()));

                        // Writes the whole merged row back, so later launches start from the
                        // server's values even before this request returns.
                        daoSession.getConfigDao().update(config);

                        // Only the welcome-page prefix goes to SharedPreferences, under
                        // "welcomeserverprefix"; commit() writes it synchronously.
                        if (object.has("flash_pages")) {
                            //更新欢迎页面信息
                            String server = object.getString("flash_pages");
                            mEditor.putString("welcomeserverprefix", server);
                            mEditor.commit();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Set before the header is added, so the request carries this channel; getChannel returns
        // "0" until this line runs.
        mChannel="tengxunyingyongbao";
        initializeInfoCallback.header("mkt_chn",mChannel);

        // The request is asynchronous, so the callback runs after onCreate has already set config
        // and daoSession.
        aq.ajax("https://api-erge.telvolia.com/products.php?op=ini",JSONObject.class,-1L, initializeInfoCallback);

        //设置初始化数据
        if (daoSession.getSceneDao().count() ==0)
        {
            // Default scenes are inserted only when the scene table is empty, so scenes a user has
            // edited are never overwritten.
            for(int i=0; i<SceneConfig.DEFAULT_SCENES.length; i++)
                daoSession.getSceneDao().insert(SceneConfig.DEFAULT_SCENES[i]);
        }

        // Paired with stopDownloadTask in onTerminate.
        aq.startDownloadTask();

        // The expiry of 86400000 ms is 24 hours. The callback does nothing, so this call only
        // fills the AQuery cache for later readers of the same URL.
        aq.ajax("http://api-erge.telvolia.com/products.php?op=albrcmd&user_id=" + config.getUserid(), JSONObject.class, 86400000L, new AjaxCallback());

        // BIND_AUTO_CREATE creates the service if needed; mconConnection then starts it once the
        // binder arrives.
        bindService(new Intent(this, NotificationMonitorService.class), mconConnection, BIND_AUTO_CREATE);


    }

    private void setNightMode() {
    }

    public Drawable getDefaultBackground() {
        return getResources().getDrawable(R.color.app_background);
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Starts the proxy server, waits 500 ms, then returns whatever port the server reports at that
     * moment; the wait does not depend on whether the server has bound a port yet.
     */
    public int newProxyServer() {
        int port = 0;
        ProxyServer server = new ProxyServer();

        server.start();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        port=server.getPort();

        return port;
    }



    public static KidSongApp getInstance() {
        return app;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public KidSongAQuery getAQuery() {
        return aq;
    }

    @Override
    public void onTerminate() {
        aq.stopDownloadTask();
        super.onTerminate();
    }

    public void addActivityToList(String name,Activity activity)
    {
        mActivityList.put(name,activity);
    }

    /**
     * Finishes every registered activity, empties the registry, and removes the playback
     * notification.
     */
    public void destroyAllActivity()
    {
        Iterator iter = mActivityList.keySet().iterator();

        while (iter.hasNext())
        {
            String key = (String)iter.next();
            Activity activity = mActivityList.get(key);
            activity.finish();
        }
        mActivityList.clear();

        cancelNotification();
    }

    public void setPlayPair(Pair<Long, String> pair) {
        mPlayPair = pair;
    }

    public WYPlayer getWYPlayer()
    {
        return WYPlayer.getInstance();
    }

    private Notification notification;
    private Bitmap mNotificationIcon;
    private NotificationManager mNotificationManager;

    /**
     * Does nothing while no song is playing. One Notification object is reused and updated on each
     * call, and FLAG_NO_CLEAR with FLAG_ONGOING_EVENT keeps it from being swiped away. A non-null
     * icon replaces the cached one; if no icon has ever been cached, nothing is posted.
     */
    public void sendNotification(Bitmap icon,boolean isDefaultIcon)
    {
        Song song = WYPlayer.getInstance().getPlayingSong();
        if(song != null)
        {
            if (notification == null)
                notification = new Notification();

            notification.icon = R.drawable.ic_launcher;
            notification.tickerText = song.getName();
            notification.flags = Notification.FLAG_NO_CLEAR|Notification.FLAG_ONGOING_EVENT;


            KidsSongNotificationBuilder builder = new KidsSongNotificationBuilder();

            if(icon != null)
                mNotificationIcon = icon;

            if (mNotificationIcon != null) {

                RemoteViews remoteViews_normal = builder.getNormalView(mNotificationIcon,isDefaultIcon);
                if (remoteViews_normal != null) {
                    notification.contentView = remoteViews_normal;
                    // The big view is attached only on API levels above 15
                    // (ICE_CREAM_SANDWICH_MR1); older levels get just the normal view.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        notification.bigContentView = builder.getBigView(mNotificationIcon,isDefaultIcon);
                    }
                    // Posting with the fixed AppConfig.NOTIFICATIONID replaces the previous
                    // playback notification instead of adding another.
                    mNotificationManager.notify(AppConfig.NOTIFICATIONID, notification);
                }
            }

        }
    }

    /**
     * A null class is ignored. Otherwise the class is stored in mClass and the notification is
     * refreshed with isDefaultIcon false, keeping the cached icon.
     */
    public void updateNotification (Class<?> clazz)
    {
        if (clazz !=null)
        {
            mClass = clazz;
            sendNotification(null,false);
        }
    }

    /**
     * Cancels by the same AppConfig.NOTIFICATIONID that sendNotification posts under, through a
     * freshly fetched NotificationManager.
     */
    public void cancelNotification()
    {
        Log.d("ks2", "cancel notification");
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(AppConfig.NOTIFICATIONID);
    }



}
