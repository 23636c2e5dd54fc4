/*
 * Clears the app's notification whenever the service is created and stays registered to be
 * restarted. Binding hands back a binder that holds this service instance, so a bound client can
 * reach it directly.
 */
package pribevan.component.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import pribevan.KidSongApp;
import pribevan.config.AppConfig;

public class NotificationMonitorService extends Service {
	private final KillBinder mBinder = new KillBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(AppConfig.APPALIAS, "NotificationMonitorService onBind");
		return mBinder;
	}

	@Override
	public void onCreate() {
		Log.d(AppConfig.APPALIAS, "NotificationMonitorService onCreate");
		KidSongApp.getInstance().cancelNotification();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(AppConfig.APPALIAS, "NotificationMonitorService onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and cancels the notification once more.
		return START_STICKY;
	}

	public class KillBinder extends Binder {

		public Service mService;

		public KillBinder(Service service) {
			mService = service;
		}
	}
}
