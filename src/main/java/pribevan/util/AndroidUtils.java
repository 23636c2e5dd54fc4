package pribevan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class AndroidUtils {
	/**
	 * 获取版本号
	 * 
	 * @param context
	 *            上下文
	 * @return 返回版本编号
	 */
	public static String getVersionCode(Context context) {
		// Returns "" rather than null if the package lookup fails.
		String versioncode = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versioncode = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versioncode;
	}
	
	/**
	 * 获取MAC地址
	 */
	public static String getMAC(Context mContext) {
		// The service and its connection info are used without null checks.
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifi.getConnectionInfo();
		return wifiinfo.getMacAddress();
	}
	/**
	 * 获取得IMEI号码
	 */
	public static String getIMEI(Context context) {
		String IMEI = "";
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Stays "" when getDeviceId() returns null.
		if (tm.getDeviceId() != null) {
			IMEI = tm.getDeviceId();
		}
		return IMEI;
	}
	/**
	 * 获取meta-data的值
	 */
	public static String getMetaData(Context context, String key) {
		// metaData is null when the manifest declares none. The resulting exception is caught, and
		// "" is returned.
		String value = "";
		try {
			ApplicationInfo info = context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Object obj = info.metaData.get(key);

			if (obj != null) {
				value = obj.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static boolean isNetworkAvailable(Context context) {
		boolean status = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null) {
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// True only with an active network in state CONNECTED. It is false when there is no
			// connectivity service or no active network.
			if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
				if (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
					status = true;
				} else {
					status = false;
				}
			}
		}
		return status;
	}
}
