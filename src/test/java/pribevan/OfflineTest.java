/*
 * Starts the app under the plain Robolectric runner with no song service, so start-up fails to
 * reach the server; once settled, the config row still holds the default image base and one scene
 * row exists per default scene.
 */
package pribevan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pribevan.config.SceneConfig;

/** The app with the song service down (this class starts none). */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Test
    public void startUpCompletesWithTheDefaultConfig() throws Exception {
        KidSongApp app = (KidSongApp) RuntimeEnvironment.getApplication();
        Device.settle();
        assertEquals("http://aitingerge.b0.upaiyun.com", app.getDaoSession().getConfigDao().loadAll().get(0).getImg_url_base());
        assertEquals(SceneConfig.DEFAULT_SCENES.length, app.getDaoSession().getSceneDao().count());
    }
}
