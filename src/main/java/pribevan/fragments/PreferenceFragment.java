/*
 * Builds the settings screen and wires every control on it. Three switch images each flip a
 * boolean on the application's shared config entity, save that entity through the DAO, redraw
 * themselves and upload a statistics event. Other rows clear the cache, share the app, pick an
 * installed store for rating, or open the promotion list. An update check starts while the view is
 * created, and its callback fills updateInfo; the update button reads that field, so it does
 * nothing until the response arrives. Downloads and the promotion fragment come from the host
 * activity, so the casts require a PreferenceActivity host.
 */
package pribevan.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvolia.kids_song.R;
import telvolia.ks.library.util.AndroidUtils;

import pribevan.KidSongApp;
import pribevan.activities.PreferenceActivity;
import pribevan.share.ShareAlert;
import pribevan.util.ImageUtil;
import pribevan.util.Utils;

public class PreferenceFragment extends android.preference.PreferenceFragment {
	/**
	 * Holds the first record of the update-check response; it stays null until the callback below
	 * stores it.
	 */
	JSONObject updateInfo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application object supplies the shared config entity, the DAO session and the query
		// helper that every listener below uses.
		final KidSongApp app = (KidSongApp) getActivity().getApplication();

		
		// Inflated without a parent; the listeners and the update callback below capture this same
		// view.
		View v = inflater.inflate(R.layout.activity_preference_main, null);
		TextView category = (TextView)v.findViewById(R.id.category_play_control);
		category.getPaint().setFakeBoldText(true);
		category = (TextView)v.findViewById(R.id.category_download);
		category.getPaint().setFakeBoldText(true);
		category = (TextView)v.findViewById(R.id.category_offline_data);
		category.getPaint().setFakeBoldText(true);
		category = (TextView)v.findViewById(R.id.category_feedback);
		category.getPaint().setFakeBoldText(true);
		category = (TextView)v.findViewById(R.id.category_other);
		category.getPaint().setFakeBoldText(true);

		// Auto sound volume at night
		final ImageView auto_sound_volume_at_night = (ImageView) v.findViewById(R.id.auto_sound_volume_at_night);
		// The image shows the stored flag at creation time; the click handler redraws it after
		// each toggle.
		auto_sound_volume_at_night.setImageResource(
				app.config.getAuto_sound_volume_at_night() ? R.drawable.btn_switch_on
						: R.drawable.btn_switch_off);
		auto_sound_volume_at_night
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// The toggle flips the in-memory flag, saves the whole config row, and
						// only then redraws from the new value, so the image matches what was
						// stored.
						app.config
								.setAuto_sound_volume_at_night(!app.config
										.getAuto_sound_volume_at_night());
						app.getDaoSession().getConfigDao()
								.update(app.config);
						
						auto_sound_volume_at_night.setImageResource(
								app.config.getAuto_sound_volume_at_night() ? R.drawable.btn_switch_on
										: R.drawable.btn_switch_off);
						
						
						// The statistics value is "1" when the flag is now on and "0" when it is
						// off; turning the switch on sends "1".
						app.getAQuery().addAndUploadStatistics("23002", 
								String.valueOf(app.config.getAuto_sound_volume_at_night()?1:0), "", "", "", "");
					}
				});
		
		// Uses the same flip, save, redraw and report sequence as above, for the stop-after-exit
		// flag.
		final ImageView stop_playing_after_exit = (ImageView) v.findViewById(R.id.stop_playing_after_exit);
		stop_playing_after_exit.setImageResource(
				app.config.getStop_playing_after_exit() ? R.drawable.btn_switch_on
						: R.drawable.btn_switch_off);
		stop_playing_after_exit
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						app.config
								.setStop_playing_after_exit(!app.config
										.getStop_playing_after_exit());
						app.getDaoSession().getConfigDao()
								.update(app.config);
						
						stop_playing_after_exit.setImageResource(
								app.config.getStop_playing_after_exit() ? R.drawable.btn_switch_on
										: R.drawable.btn_switch_off);
						
						
						app.getAQuery().addAndUploadStatistics("23003", 
								String.valueOf(app.config.getStop_playing_after_exit()?1:0), "", "", "", "");
					}
				});
		
		// Uses the same sequence for the wifi-only flag, which the update button below also reads
		// before it downloads.
		final ImageView only_download_when_wifi = (ImageView) v.findViewById(R.id.only_download_when_wifi);
		only_download_when_wifi.setImageResource(
				app.config.getOnly_wifi_download() ? R.drawable.btn_switch_on
						: R.drawable.btn_switch_off);
		only_download_when_wifi
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						app.config
								.setOnly_wifi_download(!app.config
										.getOnly_wifi_download());
						app.getDaoSession().getConfigDao()
								.update(app.config);
						
						only_download_when_wifi.setImageResource(
								app.config.getOnly_wifi_download() ? R.drawable.btn_switch_on
										: R.drawable.btn_switch_off);
						
						app.getAQuery().addAndUploadStatistics("23004", 
								String.valueOf(app.config.getOnly_wifi_download()?1:0), "", "", "", "");
					}
				});
		
		//clear cache
		Button clear_cache = (Button)v.findViewById(R.id.btn_clear_cache);
		clear_cache.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast is shown before the asynchronous clean starts, so it does not confirm
				// that the clean has finished.
				app.sendToast("缓存已经清除。");
				AQUtility.cleanCacheAsync(PreferenceFragment.this.getActivity());
				app.getAQuery().addAndUploadStatistics("23005", "", "", "", "", "");
			}
		});
		
		//share
		TextView share = (TextView)v.findViewById(R.id.share_our_app);
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap backGroundIcon = BitmapFactory.decodeResource(getResources(), R.drawable.shareiconbackground);
				Bitmap foreGroundIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				float dx = 0.0f;
				// The share icon is the launcher icon composed over a background image with a
				// horizontal offset of zero.
				Bitmap resultIcon = ImageUtil.composeBitmap(backGroundIcon, foreGroundIcon, dx);
				ShareAlert.show(PreferenceFragment.this.getActivity(), 
						PreferenceFragment.this.getActivity().getString(R.string.shareapptitle), 
						PreferenceFragment.this.getActivity().getResources().getString(R.string.shareappcontent), 
						"http://a.app.qq.com/o/simple.jsp?pkgname=telvolia.kids_song", 
						null, 
						null, 
						resultIcon
						);
			}
		});
		
		//rate
		TextView rate = (TextView)v.findViewById(R.id.rate_our_app);
		rate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Local holder for one store entry; toString returns the label, so the adapter's
				// default text shows the store name.
				class Market {
				    public final String packageName;
				    public final String name;
				    public final Drawable icon;

				    public Market(String pName, String nm, Drawable ic) {
				        packageName = pName;
				        name = nm;
				        icon = ic;
				    }
				    
				    @Override
				    public String toString() {
				    	return name;
				    }
				}
				ArrayList<Market> markets = new ArrayList<Market>();
				
				// Finds activities that declare both ACTION_MAIN and CATEGORY_APP_MARKET, and each
				// match becomes one Market entry.
				Intent intent = new Intent();  
			    intent.setAction(Intent.ACTION_MAIN);  
			    intent.addCategory(Intent.CATEGORY_APP_MARKET);  
			    PackageManager pm = getActivity().getPackageManager();
			    List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);  

			    for(ResolveInfo info : infos) { 
			        final ActivityInfo ai = info.activityInfo;
			        markets.add(new Market(ai.packageName,
			        		ai.applicationInfo.loadLabel(pm).toString(),
			        		ai.applicationInfo.loadIcon(pm)));
			    }
			    // With no matching store installed, the user only gets a toast and no dialog
			    // opens.
			    if(markets.size() == 0) {
	                app.sendToast("您没有安装任何市场应用:(");
			    } else {
			    	// The default row text comes from Market.toString, and getView adds that
			    	// entry's icon to the left of the text.
			    	ArrayAdapter<Market> adapter = new ArrayAdapter<Market>(getActivity(),
			                android.R.layout.select_dialog_item, android.R.id.text1, markets) {
			            public View getView(int position, View convertView, ViewGroup parent) {
			                // User super class to create the View
			                View v = super.getView(position, convertView, parent);
			                TextView tv = (TextView)v.findViewById(android.R.id.text1);

			                // Put the image on the TextView
			                tv.setCompoundDrawablesWithIntrinsicBounds(markets.get(position).icon, null, null, null);

			                // Add margin between image and text (support various screen densities)
			                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
			                // The padding is 5 dp rounded to pixels; at density 1.5, 5*1.5+0.5 is
			                // 8.0, giving 8 px, and at density 2.0, 10.5 truncates to 10 px.
			                tv.setCompoundDrawablePadding(dp5);

			                return v;
			            }
			        };

			        new AlertDialog.Builder(getActivity())
			        .setIcon(R.drawable.ic_launcher)
			        .setTitle("打个分鼓励下呗！")
			        .setAdapter(adapter, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, final int which) {
			                // Open this app's page in the chosen market
							app.getAQuery().addAndUploadStatistics("23007", "", "", "", "", markets.get(which).name);
			                // The details link names this app's own package, and setPackage pins
			                // it to the chosen store. If that store cannot handle the link,
			                // startActivity throws and the exception is only printed.
			                Intent intent = new Intent(Intent.ACTION_VIEW);
			                intent.setData(Uri.parse("market://details?id="+getActivity().getPackageName()));
			                intent.setPackage(markets.get(which).packageName);
			                try {
		                        startActivity(intent);
		                    } catch (Exception e) {
		                        e.printStackTrace();
		                    }
			            }
			        })
			        .show();

			    }
			}
		});
		
		//feedback
		TextView feedback = (TextView)v.findViewById(R.id.feedback_our_app);
		feedback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		TextView see_our_promotion = (TextView)v.findViewById(R.id.see_our_promotion);
		// The entry keeps its layout visibility unless the flag is set; no branch hides it.
		if(app.config.getShow_promotion()) {
			see_our_promotion.setVisibility(View.VISIBLE);
		}
		see_our_promotion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds the activity's promotion fragment over the content area and pushes it on
				// the back stack, so Back returns to the settings.
				getFragmentManager().beginTransaction().
				add(android.R.id.content
						,((PreferenceActivity)getActivity()).promotionFragment
						).addToBackStack(null).commit();
			}
		});
		
		// The update section becomes visible only when the config flag is set.
		if(app.config.getShow_update_app()) {
			v.findViewById(R.id.update_app).setVisibility(View.VISIBLE);
		}
		
		Button btn_update_our_app = (Button)v.findViewById(R.id.btn_update_our_app);
		btn_update_our_app.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// no update info received yet
				if(updateInfo == null) {
					return;
				}
				// A missing key in updateInfo throws a JSONException, which is printed, and
				// nothing else happens.
				try {
					// Compares the server's version_code with the first value of
					// getVersionCodeAndName; for example, 12 against 11 starts a download, while
					// 11 against 11 shows the already-latest toast. When wifi-only is on and the
					// device is not on wifi, the activity prompts first; otherwise the download
					// starts directly.
					if(updateInfo.getInt("version_code") > AndroidUtils.getVersionCodeAndName(app).first) {
						// update
						if(app.config.getOnly_wifi_download() && !app.isWifi()) {
							((PreferenceActivity)getActivity()).promptThenDownloadWhenNotWifi(
									updateInfo.getString("file_uri"));
						} else {
							app.sendToast("开始下载最新版本");
							((PreferenceActivity)getActivity()).downloadBySystemDownloadManager(
									updateInfo.getString("file_uri"));
						}
					} else {
						app.sendToast("已经是最新版了，无需更新");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Runs once the check completes and keeps only element 0 of the array. An empty array
		// makes getJSONObject(0) throw, which is caught and leaves updateInfo unchanged. Release
		// notes appear only when that record is newer than the installed version.
		AjaxCallback<JSONArray> update_cb = new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray json, AjaxStatus status) {
				Utils.log("KidSongExpandableListFragment", "Add song:callback:" + url + "\nstatus:"
						+ status.getMessage() + "\njson:" + (json==null?null:json.toString()));
				if (json != null) {
					try {
						updateInfo = json.getJSONObject(0);
						if(updateInfo.getInt("version_code") > AndroidUtils.getVersionCodeAndName(app).first) {
							TextView new_features = (TextView)v.findViewById(R.id.new_features);
							new_features.setText(updateInfo.getString("release_desc"));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// The request sends the channel in a "mkt_chn" header.
		update_cb.header("mkt_chn", KidSongApp.getInstance().getChannel());
		app.getAQuery().ajax("https://api.example/software.php?op=chkupdate&app_id=telvolia.kids_song",
				JSONArray.class, -1, update_cb);
		
		//use old version
		TextView use_old_version = (TextView)v.findViewById(R.id.use_old_version);
		// This download starts without checking wifi or the wifi-only setting.
		use_old_version.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((PreferenceActivity)getActivity()).downloadBySystemDownloadManager(
						"http://cdn.example/APK/app/kidssong_classic.apk");
			}
		});
		
		try {
			TextView contact = (TextView)v.findViewById(R.id.contactus);
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			// The label is "V", then versionName, then "-4"; versionName "2.1" gives "V2.1-4".
			String version =  "V" + info.versionName + "-" + 4;
			String c = "版本信息:" + version + "\n\n" + "联系我们" + "\n\n　爱听儿歌官网：www.example\n　微信公众号：SongTimeDemo\n　爱听儿歌QQ群：100000000\n ";
			contact.setText(c);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return v;
	}
}
