package pribevan.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SearchView;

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
import pribevan.Ui;
import pribevan.activities.MainActivity;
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
        Application app = Device.start();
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
        // the main screen: the user plays the top cover and opens the sidebar
        MainActivity main = (MainActivity) current;
        Device.waitFor(() -> main.mAddsongCompositeFragment != null);
        Device.passTime(600);
        save(main);
        main.findViewById(R.id.play).performClick();
        Device.settle();
        save(main);
        main.mMenuDrawer.openMenu(false);
        Device.settle();
        save(main);
        main.mMenuDrawer.closeMenu(false);
        // Discovery: each tab, a search, then an album
        Ui.find(main.getWindow().getDecorView(), "发现").performClick();
        follow();
        ViewPager tabs = (ViewPager) current.findViewById(R.id.pager);
        for (int tab = 1; tab < tabs.getAdapter().getCount(); tab++) {
            tabs.setCurrentItem(tab, false);
            Device.settle();
            save(current);
        }
        Ui.find(current.getWindow().getDecorView(), SearchView.class).setQuery("小", true);
        Device.settle();
        save(current);
        tabs.setCurrentItem(2, false);
        Device.settle();
        ((View) Ui.find(tabs, "经典儿歌").getParent()).performClick();
        follow();
        // Settings and their promotion list
        main.findViewById(R.id.preference).performClick();
        follow();
        current.findViewById(R.id.see_our_promotion).performClick();
        Device.settle();
        save(current);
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
