/*
 * Gathers static helpers that read facts from a Context: the version code and name, Wi-Fi MAC
 * address, device ID, manifest meta-data, network connectivity, screen size and action bar height,
 * plus a dp-to-pixel conversion. Each helper queries a system service, the package manager or the
 * resources. Several return an empty string, zero or false instead of throwing when a lookup
 * fails.
 */
package telvolia.ks.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;

public class AndroidUtils {
	/**
	 * 获取版本号
	 * 
	 * @param context
	 *            上下文
	 * @return 返回版本编号
	 */
	public static String getVersionCode(Context context) {
		String versioncode = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			// The int versionCode becomes its decimal string, for example 12 gives "12". The
			// method returns an empty string if the package is not found.
			versioncode = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versioncode;
	}
	
	/**
	 * 获取MAC地址
	 */
	public static String getMacAddress(Context mContext) {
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

		if (tm.getDeviceId() != null) {
			IMEI = tm.getDeviceId();
		}
		return IMEI;
	}
	/**
	 * 获取meta-data的值
	 */
	public static String getMetaData(Context context, String key) {
		String value = "";
		try {
			ApplicationInfo info = context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none. The resulting NullPointerException
			// is caught below, so the method then returns an empty string.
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
			// This is true only when an active network exists and reports itself connected. With
			// no connectivity service or no active network, the method returns false.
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

	/**
	 * 获取版本号和版本名
	 *
	 * @return first 为 versionCode(Integer), second 为 versionName; 查不到时为 0 和 ""
	 */
	public static Pair<Integer, String> getVersionCodeAndName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The int versionCode is boxed to Integer for the Pair.
			return new Pair<Integer, String>(info.versionCode, info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new Pair<Integer, String>(0, "");
	}

	/**
	 * 屏幕宽高(像素): {宽, 高}
	 */
	public static int[] getScreenWidthAndSizeInPx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 当前主题的ActionBar高度(像素), 主题未定义时为0
	 */
	public static int getActionbarHeight(Context context) {
		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			// The resolved attribute is a complex dimension, converted to whole pixels using the
			// current display metrics.
			return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
		}
		return 0;
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before truncation rounds positive results to the nearest pixel. For example,
		// 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so the result is 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
