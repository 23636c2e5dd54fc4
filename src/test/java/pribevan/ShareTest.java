/*
 * Checks that the player screen's share sheet passes the current song to each partner. Each share
 * taps the share button, then one partner in the dialog that opens. The test then reads what that
 * partner wrote to the log under its tag, or the toast that was shown.
 */
package pribevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pribevan.activities.MainActivity;
import pribevan.component.player.WYPlayer;
import pribevan.enums.PlayerStatusEnum;
import pribevan.share.weibo.AccessTokenKeeper;
import telvolia.kids_song.R;
import telvolia.kids_song.WXEntryActivity;

/** Sharing a song from the player screen. */
@RunWith(FreshProcessRunner.class)
public class ShareTest {
    private KidSongApp app;

    @Before
    public void started() throws Exception {
        app = Device.start();
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns an empty string when the tag has no lines, so a failing startsWith check reports
        // the empty text instead of throwing.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    /** Opens the share sheet of the player screen and taps one partner. */
    private void share(MainActivity main, int partner) throws Exception {
        main.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(partner).performClick();
        Device.settle();
    }

    @Test
    public void playingSongIsSentToEveryPartner() throws Exception {
        MainActivity main = Device.mainScreen();
        Device.passTime(600);
        // The first cover is put on top and played, then paused. Its song, id 101, is the one
        // expected in the link.
        main.mCoverflowAndLyric.getCoverFlow().setTopCover(0);
        main.findViewById(R.id.play).performClick();
        Device.waitFor(() -> WYPlayer.getInstance().getStatus() == PlayerStatusEnum.PLAY);
        main.findViewById(R.id.pause).performClick(); // it stays the playing song while shared
        // The expected text begins with title=, so it matches the WeChat and QQ lines and also the
        // Weibo line, which logs the title just before the text.
        String link = "http://share.service.example:9023/m/song/share?id=101";
        String text = "title=小星星 text=宝宝正在听《小星星》：一闪一闪亮晶晶，满天都是小星星。";

        share(main, R.id.btn_wx);
        // The first WeChat button is expected to send scene 0 and the second scene 1. Both carry
        // the song's link and its audio file.
        assertTrue(lastLog("WXAPI"), lastLog("WXAPI").startsWith("sendReq scene=0 kind=music " + link
                + " http://api-erge.telvolia.com/cdn/song/101.wav " + text + " image="));
        // The thumbnail must carry bytes.
        assertTrue(!lastLog("WXAPI").endsWith("image=0 bytes"));
        // WeChat answers by starting WXEntryActivity, which is expected to be finishing as soon as
        // it is set up.
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals("telvolia.kids_song.WXEntryActivity", reply.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get().isFinishing());
        share(main, R.id.btn_wxpyq);
        assertTrue(lastLog("WXAPI").startsWith("sendReq scene=1 kind=music " + link));

        share(main, R.id.btn_qq);
        // The QQ share passes the album image as a URL rather than bytes, and a toast follows.
        assertTrue(lastLog("Tencent"), lastLog("Tencent").startsWith("share kind=qq app=YOUR_QQ_APP_ID " + text + " link=" + link
                + " image=http://api-erge.telvolia.com/cdn/img/album/1.png"));
        assertEquals("已分享到手机QQ", ShadowToast.getTextOfLatestToast());
        share(main, R.id.btn_qzone);
        assertTrue(lastLog("Tencent").startsWith("share kind=qzone"));

        share(main, R.id.btn_weibo); // authorizes first
        // The first Weibo tap authorizes the app and stores a valid token.
        assertTrue(AccessTokenKeeper.readAccessToken(app).isSessionValid());
        assertTrue(lastLog("WeiboShareSDK"), lastLog("WeiboShareSDK").startsWith("sendRequest kind=webpage " + text + " link=" + link + " image="));
        // Counting the WeiboAuth lines before the second tap shows that it does not authorize
        // again. sendRequest is still logged twice in all.
        int authorized = ShadowLog.getLogsForTag("WeiboAuth").size();
        share(main, R.id.btn_weibo); // the stored token is used
        assertEquals(authorized, ShadowLog.getLogsForTag("WeiboAuth").size());
        assertEquals(2, ShadowLog.getLogsForTag("WeiboShareSDK").stream().filter(l -> l.msg.startsWith("sendRequest")).count());
    }

    @Test
    public void withoutASongTheSheetSaysThereIsNone() throws Exception {
        Device.network(-1);
        // MainActivity is built directly here instead of through Device.mainScreen(), with the
        // network type set to -1. The share button is then expected to say there is no song.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        main.findViewById(R.id.share).performClick();
        Device.settle();
        assertEquals(app.getString(R.string.sharesong_nosong), ShadowToast.getTextOfLatestToast());
    }
}
