/*
 * Installs a process-wide handler for uncaught exceptions. On a crash it shows a toast, notifies a
 * callback, waits, optionally schedules a relaunch, and finally hands the exception to the handler
 * that was installed before. getInstance returns one lazily created shared object. init must be
 * called on it before any crash, so that the context, message, intent and previous handler are
 * set.
 */
package telvolia.ks.library.log;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

/**
 * 崩溃信息处理
 */
public class KSCrashOperator implements Thread.UncaughtExceptionHandler {
    private static KSCrashOperator mOperator;
    private Context mContext;
    private Thread.UncaughtExceptionHandler mAppHandler;

    private String mPrompt;
    private boolean mRestart;
    private Intent mIntent;
    private CrashCallback mCallback;

    /**
     * 回调接口
     */
    public interface CrashCallback {
        void onCrashed(Throwable ex);
    }

    /**
     * 私有化构造方法
     */
    private KSCrashOperator() {

    }

    /**
     * 获取实例
     */
    public static KSCrashOperator getInstance() {
        if (mOperator == null) {
            mOperator = new KSCrashOperator();
        }
        return mOperator;
    }

    /**
     * 初始化
     *
     * @param context  上下文
     * @param prompt   提示信息
     * @param callback 回调接口
     */
    public void init(Context context, String prompt, boolean restart, Intent intent, CrashCallback callback) {
        mContext = context;
        mPrompt = prompt;
        mCallback = callback;
        mRestart = restart;
        mIntent = intent;
        // The previous default handler is saved before this object replaces it, so
        // uncaughtException can pass the exception on to it at the end.
        mAppHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The toast is shown from a new thread with its own Looper, because the crashing thread
        // cannot be relied on to run a message loop. Looper.loop does not return, so this thread
        // lasts until the process dies.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(mContext, mPrompt, Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();

        if (mCallback != null) {
            mCallback.onCrashed(ex);
        }

        try {
            // The two-second pause gives the toast and the callback time to act before the chained
            // handler ends the process.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (mRestart) {
            // 重启App
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                    1127, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // The alarm uses wall-clock time and fires two seconds from now, starting the stored
            // intent's activity after this process has been taken down.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, pendingIntent);
        }

        mAppHandler.uncaughtException(thread, ex);
    }
}
