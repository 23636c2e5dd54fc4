package pribevan.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import pribevan.Device;
import pribevan.FreshProcessRunner;
import telvolia.kids_song.R;

/**
 * The start: runs the app as a device would, from the manifest's application and LAUNCHER
 * activity against the song service replacement, follows every activity it starts and saves a
 * PNG of each screen under target/screens/. Run with: mvn -Pstart test
 */
@RunWith(FreshProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final File dir = new File("target/screens");
    private int count;
    private Activity current;

    @Test
    public void run() throws Exception {
        dir.mkdirs();
        Device.start();
        Application app = RuntimeEnvironment.getApplication();
        Device.settle();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(launch);
        Device.passTime(3500); // the splash timer
        follow();
        // on a first run the user pages through the guide and leaves it from the last page
        VerticalViewPager guide = (VerticalViewPager) current.findViewById(R.id.guidpager);
        if (guide != null) {
            for (int page = 1; page < guide.getAdapter().getCount(); page++) {
                guide.setCurrentItem(page, false);
                Device.settle();
                save(current);
            }
            View button = null;
            for (int i = 0; i < guide.getChildCount() && button == null; i++) {
                View v = guide.getChildAt(i).findViewById(R.id.guide_button);
                if (v != null && v.getVisibility() == View.VISIBLE)
                    button = v;
            }
            button.performClick();
            follow();
        }
    }

    /** Starts the activity of the intent and saves its screen. */
    private void show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        current = Robolectric.buildActivity(type, intent).setup().get();
        Device.settle();
        save(current);
    }

    /** Opens each activity that the current one started. */
    private void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null)
                show(next);
        }
    }

    private void save(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        // drawn as the device's renderer does, each view on its own canvas
        PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        ShadowLooper.idleMainLooper();
        File file = new File(dir, String.format("%02d-%s.png", ++count, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + activity.getClass().getName() + " -> " + file.getPath());
    }
}
