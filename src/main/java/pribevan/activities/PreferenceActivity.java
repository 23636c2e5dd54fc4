/*
 * Hosts the settings screen. onCreate applies the preference theme and app background, turns the
 * action-bar logo into a back control and places a PreferenceFragment through the platform
 * fragment manager. The home button and the back key share one path: they pop that manager's back
 * stack, and close the activity only when it is empty. The two public download methods hand a URL
 * to the system DownloadManager, one of them behind a confirmation dialog, and record the returned
 * ID in the app database.
 */
package pribevan.activities;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.database.SystemDownloadID;
import pribevan.fragments.PreferenceFragment;
import pribevan.fragments.PromotionFragment;

public class PreferenceActivity extends SherlockFragmentActivity {
    public PreferenceFragment  prefsFragment;
    public PromotionFragment   promotionFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_PreferenceTheme);
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setBackgroundDrawable(KidSongApp.getInstance().getDefaultBackground());

        // customize ActionBar
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setLogo(R.drawable.btn_actionbar_back);

        prefsFragment = new PreferenceFragment();
        promotionFragment = new PromotionFragment();
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, prefsFragment).commit();
    }

    @Override
    protected void onResume() {
        // Reports this activity's class to KidSongApp.updateNotification on every resume,
        // including returns from other screens.
        KidSongApp.getInstance().updateNotification(getClass());
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The logo set in onCreate acts as the home button, so tapping it behaves exactly like
            // the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Screens pushed onto the platform fragment manager's back stack are popped one at a time;
        // only when none remain does back close the activity.
        if(getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }
    
    public void downloadBySystemDownloadManager(String  url){
    	
    	
    	DownloadManager  downloadmgr = (DownloadManager)this.getSystemService(DOWNLOAD_SERVICE);
    	 
    	DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
    	// Allows both mobile and Wi-Fi and hides the entry from the system Downloads app; enqueue
    	// returns the ID the system uses to track this download.
    	request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);
    	request.setVisibleInDownloadsUi(false);
    	long downloadID = downloadmgr.enqueue(request);
    	
     // 把当前下载的ID保存起来
        SystemDownloadID id = new SystemDownloadID(Long.valueOf(downloadID));
        ((KidSongApp) getApplication()).getDaoSession().getSystemDownloadIDDao().insert(id);
    	

    	
    }
    
    /**
     * Does not check the network itself; the download starts only on the positive button, which
     * also shows a toast, while the negative button just dismisses the dialog.
     */
    public void promptThenDownloadWhenNotWifi(final String url) {
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle("爱听儿歌").setMessage("现在不是Wifi网络连接，是否继续下载？")
                .setPositiveButton("开始", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KidSongApp.getInstance().sendToast("下载开始");
                        downloadBySystemDownloadManager(url);
                    }
                }).setNegativeButton("取消", null).show();
    }
    
}
