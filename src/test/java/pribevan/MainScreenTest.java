/*
 * Drives the app's start screens (splash, guide, main screen, sidebar scenes, panel, song
 * deletion, baby info) through their real views under Robolectric, then checks what each action
 * left in views, toasts, shared preferences, greenDAO rows and files under the AppConfig
 * directories. Each test gets a new app from Device.start() and runs under FreshProcessRunner, so
 * statics from one test never reach the next. Work that finishes later is awaited with
 * Device.waitFor, Device.settle or Device.passTime before anything is asserted. nextActivity reads
 * the activities the app started, in order.
 */
package pribevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONObject;

import pribevan.activities.GuideAcitivity;
import pribevan.activities.MainActivity;
import pribevan.activities.WelcomeActivity;
import pribevan.component.scene.SceneOperator;
import pribevan.component.song.SongOperator;
import pribevan.config.AppConfig;
import pribevan.config.PageConfig;
import pribevan.database.Scene;
import pribevan.fragments.ExpandableListFragment;
import pribevan.widget.wheel.WheelView;
import telvolia.kids_song.R;

/** Splash and registration, the guide, scenes, the panel and baby info. */
@RunWith(FreshProcessRunner.class)
public class MainScreenTest {
    private KidSongApp app;

    @Before
    public void started() throws Exception {
        app = Device.start();
    }

    /**
     * Robolectric removes the intent it returns from its queue of started activities, so each call
     * consumes one and a second call sees the next one started.
     */
    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void splashRegistersTheDeviceAndOpensTheGuideOnFirstRun() throws Exception {
        // The device id is set before the splash is built so that registration has an id to send.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(((ImageView) welcome.findViewById(R.id.cover_center)).getDrawable());
        // The condition covers both the registration result and one splash download, so the file
        // and preference checks after it cannot race the background work.
        Device.waitFor(() -> app.config.getUserid() >= 1000 && new File(AppConfig.APPDIR_WELCOME, "20-5.wel").length() > 0);
        // The in-memory user id must match the first stored config row, which shows registration
        // wrote it to the database as well.
        assertEquals(app.config.getUserid(), app.getDaoSession().getConfigDao().loadAll().get(0).getUserid());
        assertTrue(new File(AppConfig.APPDIR_WELCOME, "6-19.wel").length() > 0);
        assertEquals(2, app.mSharedPreferences.getInt(AppConfig.PREFERENCE_WELCOME_VERSION, 0));
        // The splash waits on a timer before moving on; the guide opens because nothing in this
        // fresh app records it as seen.
        Device.passTime(3000);
        assertEquals(GuideAcitivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void downloadedSplashWhoseHoursHoldNowIsShown() throws Exception {
        // Splash files are named "from-to.wel" in hours and may wrap past midnight; with hour 14
        // the first file is "15-13.wel" (every hour but 14) and the second is "16-14.wel" (16
        // round to 14), so only the 50-pixel image covers now.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        File dir = new File(AppConfig.APPDIR_WELCOME);
        dir.mkdirs();
        // every hour but now, and from the next hour round midnight up to now
        splash(new File(dir, (hour + 1) % 24 + "-" + (hour + 23) % 24 + ".wel"), 30);
        splash(new File(dir, (hour + 2) % 24 + "-" + hour + ".wel"), 50);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView center = (ImageView) welcome.findViewById(R.id.cover_center);
        // The image arrives after the activity is set up, so the test waits until a bitmap has
        // replaced whatever drawable was shown first.
        Device.waitFor(() -> center.getDrawable() instanceof BitmapDrawable);
        assertEquals(50, ((BitmapDrawable) center.getDrawable()).getBitmap().getWidth());
    }

    /**
     * Writes a square PNG whose side is the given size, so the width of the shown bitmap tells
     * which file was chosen; PNG is lossless, so the quality argument has no effect.
     */
    private void splash(File file, int size) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void guideLeadsToTheMainScreenWhichRecordsItSeen() throws Exception {
        GuideAcitivity guide = Robolectric.buildActivity(GuideAcitivity.class).setup().get();
        VerticalViewPager pager = (VerticalViewPager) guide.findViewById(R.id.guidpager);
        assertEquals(PageConfig.GUIDE_IMG_LIST.length, pager.getAdapter().getCount());
        // Jumps to the second page without smooth scrolling so Device.settle alone brings the
        // pager to rest.
        pager.setCurrentItem(1, false);
        Device.settle();
        View button = null;
        // The pager keeps neighbouring pages as children, and each page holds a guide_button; only
        // the one on the current page is visible, and if none is, button stays null and the click
        // fails the test.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.guide_button);
            if (b.getVisibility() == View.VISIBLE)
                button = b;
        }
        button.performClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Opening the main screen is what stores the guide preference checked next.
        Device.mainScreen();
        assertEquals(20, app.mSharedPreferences.getInt(AppConfig.PREFERENCE_GUIDE, 0));

        // A second splash run now skips the guide; the earlier intent was already consumed, so
        // nextActivity returns this run's target.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Device.passTime(3000);
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void sidebarListsTheScenesAndTappingOneLoadsIt() throws Exception {
        MainActivity main = Device.mainScreen();
        // Before any scene is chosen the title shows the default scene's name.
        assertEquals("爱听推荐", main.getSupportActionBar().getTitle().toString());
        String[] names = {"起床", "午休", "舞蹈", "睡前", "亲子互动", "睡前故事", "睡吧宝贝"};
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], ((Scene) main.mSideBarListView.getAdapter().getItem(i)).getName());

        // Row 1 is the second scene only while the list shows its first item at child 0; the row
        // is passed so the click handler can recolour its title.
        View row = main.mSideBarListView.getChildAt(1);
        main.mSideBarListView.performItemClick(row, 1, 1);
        // The scene loads in the background, so the test waits for the app's current scene before
        // reading the title, play list and covers.
        Device.waitFor(() -> "午休".equals(app.getScene().getName()));
        assertEquals("午休", main.getSupportActionBar().getTitle().toString());
        // Play list and cover flow both hold the scene's seven songs, one cover per song.
        assertEquals(7, app.getPlayList().getSongList().size());
        assertEquals(7, main.mCoverflowAndLyric.getCoverFlow().getAllCover().length);
        assertEquals(main.getResources().getColor(R.color.sidebar_text_sel), ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
    }

    @Test
    public void scenesThatCannotLoadSayWhy() throws Exception {
        MainActivity main = Device.mainScreen();
        // With no favourites yet, the favourites button only shows a toast and loads nothing.
        main.findViewById(R.id.favoritebutton_layout).performClick();
        Device.settle();
        assertEquals("还没有收藏过歌曲", ShadowToast.getTextOfLatestToast());
        // With Device.network(-1) in force, loading scene 1 ends in the bad-network prompt rather
        // than a scene.
        Device.network(-1);
        main.initScene(1, true);
        Device.settle();
        assertEquals(app.getString(R.string.badnetworkprompt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sceneIsRefreshedFromTheServerOnlyWhenItHoldsTooFewSongs() throws Exception {
        MainActivity main = Device.mainScreen();
        main.initScene(3, true); // 起床
        Device.waitFor(() -> "起床".equals(app.getScene().getName()));
        int songs = app.getPlayList().getSongList().size();
        // Holding more than the configured minimum of songs is what lets this scene load later
        // without the server.
        assertTrue(songs > app.config.getMininumsongsofscene());
        SongOperator.like(app.getScene(), app.getPlayList().getCurrentSong()); // offline needs a favourite
        Device.network(-1);
        main.initScene(5, true); // 午休 holds nothing yet
        Device.settle();
        // Scene 5 holds no songs and cannot be fetched, so it fails with the prompt and the
        // current scene stays as it was.
        assertEquals(app.getString(R.string.badnetworkprompt), ShadowToast.getTextOfLatestToast());
        assertEquals("起床", app.getScene().getName());
        main.initScene(3, true);
        Device.settle();
        // Reloading scene 3 under the same network state uses the songs already stored, so the
        // count is unchanged and the title gains the marker checked next.
        assertEquals(songs, app.getPlayList().getSongList().size());
        assertEquals("起床（离线）", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void panelIsDraggedOpenAndShowsTheSceneComposites() throws Exception {
        MainActivity main = Device.mainScreen();
        TextView title = (TextView) app.mDescriptionsongCompositeFragment.mDescriptionFragment.getView().findViewById(R.id.title);
        // The scene content is JSON whose album_list_order lists album keys into "result"; the
        // description title shows the first listed album's name, and the add-song list has one
        // group per listed album.
        JSONObject content = new JSONObject(app.getScene().getContent());
        String firstAlbum = content.getJSONArray("album_list_order").getString(0);
        assertEquals(content.getJSONObject("result").getJSONObject(firstAlbum).getString("name"), title.getText().toString());
        ExpandableListFragment list = main.mAddsongCompositeFragment.mAddSongFragment.mExpandableListFragment;
        assertEquals(content.getJSONArray("album_list_order").length(), list.expandableListView.getExpandableListAdapter().getGroupCount());

        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; one gesture
        // drags the handle upward from y 60 to -160, 220 pixels in all, and the 500 ms after it
        // let the panel finish opening.
        long t = SystemClock.uptimeMillis();
        main.mPanelLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 60, 0));
        main.mPanelLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 30, 0));
        main.mPanelLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, -160, 0));
        main.mPanelLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, -160, 0));
        Device.passTime(500);
        // Fully open means the panel's height equals its maxHeight and the song list and attitude
        // views are fully opaque.
        assertEquals(main.mPanelLayout.maxHeight, main.mPanelLayout.getHeight());
        assertEquals(1f, main.findViewById(R.id.song_list_parent).getAlpha(), 0.01f);
        assertEquals(1f, app.mDescriptionsongCompositeFragment.mAttitudeFragment.getView().getAlpha(), 0.01f);

        // Closing uses the panel's own animated call; once it ends the height is minHeight and the
        // song list is transparent.
        main.mPanelLayout.gotoEdgeWithAnimation(false);
        Device.passTime(500);
        assertEquals(main.mPanelLayout.minHeight, main.mPanelLayout.getHeight());
        assertEquals(0f, main.findViewById(R.id.song_list_parent).getAlpha(), 0.01f);
    }

    @Test
    public void checkedSongsAreDeletedFromTheScene() throws Exception {
        MainActivity main = Device.mainScreen();
        main.initScene(3, true); // 起床
        // More than one child means at least one song row is drawn under a group header; the
        // fragment may still be null while the scene loads.
        Device.waitFor(() -> "起床".equals(app.getScene().getName()) && main.mAddsongCompositeFragment != null
                && main.mAddsongCompositeFragment.mAddSongFragment.mExpandableListFragment.expandableListView.getChildCount() > 1);
        ExpandableListFragment list = main.mAddsongCompositeFragment.mAddSongFragment.mExpandableListFragment;
        ExpandableListView rows = list.expandableListView;
        View song = null;
        // Song rows are the children tagged with their song's JSON object; group rows are skipped.
        for (int i = 0; i < rows.getChildCount() && song == null; i++)
            if (rows.getChildAt(i).getTag() instanceof JSONObject)
                song = rows.getChildAt(i);
        int songs = app.getPlayList().getSongList().size();
        String id = ((JSONObject) song.getTag()).getString("id");

        // A long click puts the list into selection mode, which shows the delete button.
        song.performLongClick();
        assertEquals(View.VISIBLE, list.btnDelete.getVisibility());
        ((CheckBox) song.findViewById(R.id.songCheckBox)).setChecked(true);
        list.btnDelete.performClick();
        Device.settle();

        assertEquals(songs - 1, app.getPlayList().getSongList().size());
        // The id is matched with its quotes so that, say, "10" is not found inside "102"; the
        // scene content is checked both through SceneOperator and in the database.
        assertFalse(SceneOperator.getScene(3).getContent().contains("\"" + id + "\""));
        // Clearing the greenDAO session drops its cached entities, so load() reads the scene row
        // again from the database.
        app.getDaoSession().clear();
        assertFalse(app.getDaoSession().getSceneDao().load(3L).getContent().contains("\"" + id + "\""));
    }

    @Test
    public void babyInfoIsSavedAndShownAsAge() throws Exception {
        MainActivity main = Device.mainScreen();
        assertEquals("设置宝宝年龄", ((TextView) main.findViewById(R.id.age)).getText().toString());
        main.findViewById(R.id.babyimg).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View info = popup.getContentView();
        WheelView year = (WheelView) info.findViewById(R.id.year);
        WheelView month = (WheelView) info.findViewById(R.id.month);
        WheelView day = (WheelView) info.findViewById(R.id.day);
        // The year wheel starts six years before this one, which is why index = birth year - (this
        // year - 6).
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        // no birthday yet: last year, January, the 1st
        assertEquals(String.valueOf(thisYear - 1), year.getAdapter().getItem(year.getCurrentItem()));
        assertEquals("1", month.getAdapter().getItem(month.getCurrentItem()));
        assertEquals("1", day.getAdapter().getItem(day.getCurrentItem()));

        Calendar born = Calendar.getInstance();
        // Going back 27 months and picking day 1 makes the age exactly 2 years 3 months; in March,
        // for example, born is December three years back, so the year index is 3 and the month
        // index 11.
        born.add(Calendar.MONTH, -27);
        info.findViewById(R.id.btn_girl).performClick();
        year.setCurrentItem(born.get(Calendar.YEAR) - (thisYear - 6));
        // The month wheel starts at January, which matches the zero-based Calendar.MONTH.
        month.setCurrentItem(born.get(Calendar.MONTH));
        day.setCurrentItem(0);
        info.findViewById(R.id.btn_ok).performClick();

        assertFalse(popup.isShowing());
        assertEquals("女", app.getDaoSession().getConfigDao().loadAll().get(0).getBaby_gender());
        // The birthday is stored as year-month-day with a one-based month and no zero padding.
        assertEquals(born.get(Calendar.YEAR) + "-" + (born.get(Calendar.MONTH) + 1) + "-1", app.config.getBaby_birthday());
        assertEquals("2岁3个月", ((TextView) main.findViewById(R.id.age)).getText().toString());
        assertEquals(R.drawable.ic_girl_selected, shadowOf(((ImageView) main.findViewById(R.id.babyimg)).getDrawable()).getCreatedFromResId());

        // no gender stored and none chosen: OK keeps it so
        app.config.setBaby_gender("");
        // Reopening the dialog after clearing the gender and pressing OK without choosing one must
        // leave the gender empty.
        main.findViewById(R.id.babyimg).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok).performClick();
        assertEquals("", app.config.getBaby_gender());
    }
}
