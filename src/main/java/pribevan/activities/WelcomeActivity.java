/*
 * Runs the splash screen and the start-up tasks. onCreate shows a downloaded splash image whose
 * hour range covers the current time, or else a packaged day or night image, and flags users whose
 * older install is found on external storage. If a player is already active, it jumps straight to
 * the activity recorded in KidSongApp.mClass. Otherwise it registers the device on a background
 * thread, and three seconds later the handler opens either the guide or the main screen. The
 * registration response updates the stored user ID and may download new splash images, and their
 * version is kept in shared preferences for later launches.
 */
package pribevan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvolia.kids_song.R;
import telvolia.ks.library.util.AndroidUtils;

import pribevan.KidSongApp;
import pribevan.component.player.WYPlayer;
import pribevan.config.AppConfig;
import pribevan.database.Config;
import pribevan.database.DaoMaster;
import pribevan.enums.PlayerStatusEnum;
import pribevan.util.StorageUtil;
import pribevan.util.Utils;

public class WelcomeActivity  extends Activity{
	
	AQuery mAQ;
	/**
	 * Runs on the main thread after the 3000 ms delay; a stored guide value of 0, or one below the
	 * current version code, leads to the guide, e.g. stored 3 with version code 4 shows the guide
	 * again.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Intent intent = new Intent();
			int isFirst = KidSongApp.getInstance().mSharedPreferences.getInt("guide", 0);
			if(isFirst == 0 || isFirst <  AndroidUtils.getVersionCodeAndName(WelcomeActivity.this).first){
				intent.setClass(WelcomeActivity.this, GuideAcitivity.class);
			}else{
				intent.setClass(WelcomeActivity.this, MainActivity.class);
			}
			startActivity(intent);
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		mAQ = new AQuery(this);
		initWelcome();
		StorageUtil.getInstance();	
		checkOldAPP();
		// 如果有播放器在运行，直接切换过去
        if (KidSongApp.getInstance().mClass != null && WYPlayer.getInstance() != null && WYPlayer.getInstance().getStatus()!= PlayerStatusEnum.IDLE) {
        	Intent mIntent = new Intent(this,KidSongApp.getInstance().mClass);
					startActivity(mIntent);
		} else {
			// Registration does blocking network I/O, so it runs off the main thread; the
			// navigation message is sent whether or not it finishes.
			new Thread(new Runnable() {
				@Override
				public void run() {
					deviceRegister();
				}
			}).start();
			
			mHandler.sendEmptyMessageDelayed(1, 3000);
		}

	}
	private boolean isNight(){
		Calendar  now =  Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		// Only a lower bound is checked, so night lasts from AppConfig.NIGHTMODECLOCK until
		// midnight, and the hours after midnight count as day.
		boolean b = hour >= AppConfig.NIGHTMODECLOCK ? true : false;
		if(b){
			return true;
		}else{
			return false;
		}
	}
	private void initWelcome(){
		AQuery aq = new AQuery(this);
		String  fileurl = checkNewWel();
		if(!fileurl.equals("")){
			 aq.id(R.id.cover_center).image(new File(AppConfig.APPDIR_WELCOME,fileurl),0);
			 aq.id(R.id.cover_bottom).image(new File(AppConfig.APPDIR_WELCOME,fileurl),0); 
			 KidSongApp.getInstance().sendDebugToast("使用下载闪屏");
		}else{
			boolean n = isNight();
			if(n){
				aq.id(R.id.layout).background(R.drawable.cover_background_night);
				aq.id(R.id.cover_center).image(R.drawable.cover_center_night);
				aq.id(R.id.cover_bottom).image(R.drawable.cover_bottom_night);
			}else{
				aq.id(R.id.cover_center).image(R.drawable.cover_center);
				aq.id(R.id.cover_bottom).image(R.drawable.cover_bottom);
			}
			KidSongApp.getInstance().sendDebugToast("使用打包闪屏");
		}
	}
	// downloaded splash files are named "<startHour>-<endHour>.wel"
	private String checkNewWel(){
		String newWel = "";
		File  cover = new File(AppConfig.APPDIR_WELCOME);
		if(cover.exists()   && cover.isDirectory()){
			File[] files = cover.listFiles();
			if(files.length > 0){
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					// Zero-length files are skipped, which covers the empty file
					// initNewWelcomeDownload creates before its download fills it; the first match
					// in listFiles order wins.
					if(file.exists() && file.isFile() && file.length() > 0 ){
						
						String filename = file.getName();
						if(filename.contains("-")){
							String interval = filename.split(".wel")[0];
							int start = Integer.parseInt(interval.split("-")[0]);
							int end = Integer.parseInt(interval.split("-")[1]);
							int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
							// Both ends are inclusive: "7-9.wel" gives start 7 and end 9 and
							// matches hours 7, 8 and 9, "22-6.wel" wraps past midnight and matches
							// 22-23 and 0-6, and equal start and end match nothing.
							if(start < end){
								if(hour >= start  && hour <= end ){
									newWel = filename;
									break;
								}
							}else if(start > end){
								if(hour >= start  || hour <= end){
									newWel = filename;
									break;
								}
							}
						}
					}
				}
			}
		}
		return newWel;
	}
	private void deviceRegister()
	{
		try
		{
			// Sends device, OS, app version, network address and channel details as request
			// headers, with 5-second connect and read timeouts.
			URL url = new URL("http://songserver.example/users.php?op=registerdevice&device_imei=" + AndroidUtils.getIMEI(this) + "&pkg_name=" + getPackageName());
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5000);
			con.setUseCaches(false);
			con.setRequestMethod("GET");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "application/octet-stream");
			con.addRequestProperty("device_name", android.os.Build.MODEL);
			con.addRequestProperty("device_os", android.os.Build.VERSION.RELEASE);
			con.addRequestProperty("device_os_version", String.valueOf(android.os.Build.VERSION.SDK_INT));
			con.addRequestProperty("app_name", "ks2");
			con.addRequestProperty("app_version", AndroidUtils.getVersionCodeAndName(this).first.toString());
			con.addRequestProperty("mac_address", AndroidUtils.getMacAddress(this));
			con.addRequestProperty("mkt_chn", KidSongApp.getInstance().getChannel());
			con.setReadTimeout(5000);
			con.connect();
			// Only a 200 response is read; the body is gathered in 1024-byte chunks, decoded with
			// the platform default charset, and parsed separately for each of the two updates.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				Utils.log("ks2", "reg device successful");
				BufferedInputStream in = new BufferedInputStream(con.getInputStream());
				ByteArrayOutputStream byteout = new ByteArrayOutputStream();
				int length = -1;
				byte[] bb = new byte[1024];
				while ((length = in.read(bb, 0, bb.length)) != -1)
					byteout.write(bb, 0, length);
				String ret = byteout.toString();
				in.close();
				byteout.close();
				updateUserID(new JSONObject(ret));
				updateWelcomeConfig(new JSONObject(ret));
			}
			con.disconnect();

		}
		catch (Exception e)
		{
			// Any failure, including one thrown up from updateUserID, ends registration with a
			// stack trace only; the splash timer set in onCreate still fires.
			e.printStackTrace();
		}
	}
	
	private void updateUserID(JSONObject json){
		try {
			// The first Config row holds the user ID; a missing row or a non-numeric user_id
			// throws up to deviceRegister's catch, while a missing key is caught here.
			Config config =  KidSongApp.getInstance().getDaoSession().getConfigDao().queryBuilder().list().get(0);
			long localID = config.getUserid();
			long serverID = Long.parseLong(json.getString("user_id"));
			if(localID != serverID){
				config.setUserid(serverID);
				KidSongApp.getInstance().getDaoSession().getConfigDao().update(config);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void updateWelcomeConfig(JSONObject ret) {

		try {
			if (ret.has("flash")) {
				JSONObject flash = ret.getJSONObject("flash");
				int server_version = flash.getInt("ver");
				int local_version = KidSongApp.getInstance()
						.mSharedPreferences.getInt("welcomeversion", 0); // 本地版本
	
				// Downloads only when nothing is stored yet or the server's flash version is
				// newer, e.g. stored 2 with server 3 downloads, but stored 3 with server 3 does
				// not.
				if (local_version == 0 || local_version < server_version) {
					if (flash.has("items")) {
						JSONArray items = flash.getJSONArray("items");
						if (items.length() > 0) {
							for (int i = 0; i < items.length(); i++) {
								JSONObject item = items.getJSONObject(i);
								int start = item.getInt("bghr");
								int end = item.getInt("edhr");
								String uri = item.getString("uri");
								String server = KidSongApp.getInstance().mSharedPreferences.getString("welcomeserverprefix","");
								if(!server.equals("")){
									
									File dir = new File(AppConfig.APPDIR_WELCOME);
									// The splash directory is emptied just before the first item
									// is fetched, so images from an older set can no longer match.
									if(i == 0 && dir.exists() && dir.isDirectory()){
										File[] files = dir.listFiles();
										for(File file : files){
											file.delete();
										}
									}
									
									String url =  server.concat(uri) ;
									Log.e("Tag",
											"welcomActivity.......下载图片..........."+ url);
									
									// The name is built as start-end.wel, e.g. bghr 22 and edhr 6
									// give "22-6.wel", the form that checkNewWel parses.
									this.initNewWelcomeDownload(
											String.valueOf(start).concat("-").concat(String.valueOf(end).concat(".wel")),url,server_version);
								}
							}
						}
	
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initNewWelcomeDownload(String filename ,String url,final int version){
		try {
			File file = new File(AppConfig.APPDIR_WELCOME,filename);
			if(file.exists()){
				file.delete();
			}
			// The empty target file exists at once, but checkNewWel ignores zero-length files, so
			// it is not shown until the download writes data into it.
			file.createNewFile();
			AQuery aq = new AQuery(this);
			aq.download(url, file, new AjaxCallback<File>(){
				@Override
				public void callback(String url, File object,
						AjaxStatus status) {
					super.callback(url, object, status);
					// The version is saved after each item that succeeds, so one success is enough
					// for later launches to skip the whole set; a null file means this item
					// failed, and nothing is saved.
					if (object == null)
						return;
					KidSongApp.getInstance().mEditor.putInt("welcomeversion", version);
					KidSongApp.getInstance().mEditor.commit();
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void checkOldAPP(){
		String oldPath = Environment.getExternalStorageDirectory() + "/TELVOLIA/KidsSong";	
		Boolean exist = StorageUtil.checkDirExist(oldPath);
		if(exist){			
			// The helper for the legacy database name is opened and closed at once; only the first
			// Config row of the current database is changed, marking an old-version user.
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "telvolia_kidssong.sqlite", null);
			if(helper != null){
				helper.close();
				Utils.log("ks2", "old app exist");
				Config config = KidSongApp.getInstance().getDaoSession().getConfigDao().loadAll().get(0);
				config.setIs_old_version_user(true);
				KidSongApp.getInstance().getDaoSession().getConfigDao().update(config);
			}
		}
		
	}

}
