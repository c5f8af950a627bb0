/*
 * Robolectric tests for showing a loaded rewarded video, with ShadowMediaPlayer in place of real
 * playback. The show helper registers a 5000 ms clip for the cached video path, calls show, waits
 * for the played event, keeps the RewardedVideoDialog and gives it a surface. setUp's create
 * listener keeps the MediaPlayer the SDK makes. Time advances through idle, so the countdown,
 * mute, end page and back-press notice are checked at fixed points. AdServer's close request then
 * shows whether the reward was granted.
 */
package com.evsanor.monetize.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsanor.monetize.Monetize;
import com.evsanor.monetize.MonetizeConfig;
import com.evsanor.monetize.RewardedVideo;
import com.evsanor.monetize.TestGame;
import com.evsanor.monetize.common.device.Utils;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.AdServer;

/** Job 4: show a loaded rewarded video and watch it to its end. */
@RunWith(RobolectricTestRunner.class)
public class ShowTest {
  private Activity activity;
  private TestGame.Events events;
  private RewardedVideoDialog dialog;
  private MediaPlayer player;

  @Before
  public void setUp() throws Exception {
    activity = TestGame.start();
    events = new TestGame.Events();
    // ShadowMediaPlayer's create listener is static, so it is set again for each test and holds
    // the newest player.
    ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
  }

  private View view(String name) {
    return dialog.findViewById(Utils.getViewId(activity, name));
  }

  private static void idle(long millis) {
    // Advances the main looper's clock and runs every task that falls due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private String page() {
    WebView webView = (WebView) ((ViewGroup) view("landing_page_container_fl")).getChildAt(0);
    // The landing page is read as the last HTML passed to loadDataWithBaseURL, which the tests
    // compare with the ad's overlay or end HTML.
    return shadowOf(webView).getLastLoadDataWithBaseURL().data;
  }

  /** Shows the loaded ad and hands the dialog its surface. */
  private AdResponse show(RewardedVideo video) throws Exception {
    AdResponse ad = ((RewardedVideoAd) video).loadedAd;
    // MediaInfo(5000, 0) gives the clip a 5000 ms duration and no preparation delay, keyed by the
    // cached file path the ad was given.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.videoMeta.url), new ShadowMediaPlayer.MediaInfo(5000, 0));
    video.show();
    TestGame.await(() -> events.has("played"));
    dialog = (RewardedVideoDialog) ShadowDialog.getLatestDialog();
    TestGame.createSurface(dialog);
    return ad;
  }

  private int icon() {
    // The shadow drawable reports the resource id it was created from, which tells the mute on and
    // mute off icons apart.
    return shadowOf(((ImageView) view("mute_iv")).getDrawable()).getCreatedFromResId();
  }

  @Test
  public void showPlaysTheVideoToItsEndAndRewardsOnClose() throws Exception {
    RewardedVideo video = TestGame.load(activity, 1, events);
    AdResponse ad = show(video);
    assertEquals(Arrays.asList("loaded", "played"), events.list);
    assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
    assertEquals(ad.overlay.overlayHtml, page());

    // At 2600 ms into the 5000 ms clip the video is still playing, the label reads 3 s and the
    // close button is already shown.
    idle(2600);
    assertTrue(player.isPlaying());
    assertEquals("3 s", ((TextView) view("remain_tv")).getText().toString());
    assertEquals(View.VISIBLE, view("close_ib").getVisibility());
    // A left volume of 1 means the sound is on; each mute click switches it between 0 and 1 and
    // swaps the icon.
    assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
    assertEquals(Utils.getDrawableId(activity, "evsanor_monetize_mute_off"), icon());
    view("mute_iv").performClick();
    assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
    assertEquals(Utils.getDrawableId(activity, "evsanor_monetize_mute_on"), icon());
    view("mute_iv").performClick();
    assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);

    // Another 3000 ms passes the clip's 5000 ms end, so the end page replaces the overlay and the
    // countdown hides.
    idle(3000);
    assertEquals(ad.overlay.endHtml, page());
    assertEquals(View.GONE, view("remain_tv").getVisibility());
    view("close_ib").performClick();
    // closed true means the reward was earned; the close request's reward fields match the values
    // the second test passes to getRewardedVideoInstance.
    TestGame.await(() -> events.has("closed true") && AdServer.requests("/track/close/game/rewarded").size() == 1);
    assertFalse(video.isLoaded());
    assertEquals(1, AdServer.requests("/track/view/game/rewarded").size());
    JSONObject close = AdServer.requests("/track/close/game/rewarded").get(0).getJSONObject("body");
    assertTrue(close.getBoolean("rewardComplete"));
    assertEquals("player-7", close.getString("rewardUserId"));
    assertEquals("coins", close.getString("rewardName"));
    assertEquals(50, close.getInt("rewardAmount"));
    assertEquals("level=3", close.getString("rewardExtra"));
  }

  @Test
  public void showBeforeOrDuringLoadOrAfterTimeoutGivesAnError() throws Exception {
    RewardedVideo video = Monetize.getRewardedVideoInstance(activity, 1, "player-7", "level=3", 50, "coins");
    video.setRewardedVideoListener(events);
    video.show();
    TestGame.await(() -> events.has("error 33"));
    video.load();
    // Calling show right after load, while the load is still running, fails with 32.
    video.show();
    TestGame.await(() -> events.has("loaded"));
    assertEquals(Arrays.asList("error 33", "error 32", "loaded"), events.list);
    ((RewardedVideoAd) video).expireTime = System.currentTimeMillis() - 1;
    // With expireTime one millisecond in the past, show fails with 17 and no dialog is created.
    video.show();
    TestGame.await(() -> events.has("error 17"));
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void leavingEarlyCostsTheRewardOnlyAfterTheNotice() throws Exception {
    // the texture view branch, as the config asks
    TestGame.resetSdk();
    // The SDK is reset and set up again with useTextureView(true), so this test plays through the
    // texture view.
    Monetize.init(RuntimeEnvironment.getApplication(),
        new MonetizeConfig.Builder().appId(TestGame.APP_ID).appName("Example Game").useTextureView(true).build());
    RewardedVideo video = TestGame.load(activity, 1, events);
    show(video);
    idle(1000);
    // At 1000 ms the back press does nothing: the dialog stays up and no notice appears.
    dialog.onBackPressed();
    assertTrue(dialog.isShowing());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    idle(1600);
    // At 2600 ms the back press opens the notice and pauses the video.
    dialog.onBackPressed();
    AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
    assertFalse(player.isPlaying());
    // The positive button resumes playback, and the short idle lets the resume run.
    notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle(100);
    assertTrue(player.isPlaying());
    dialog.onBackPressed();
    // The negative button ends the ad early, so the listener gets closed false and the close
    // request reports no reward.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    TestGame.await(() -> events.has("closed false") && AdServer.requests("/track/close/game/rewarded").size() == 1);
    assertFalse(AdServer.requests("/track/close/game/rewarded").get(0).getJSONObject("body").getBoolean("rewardComplete"));
  }
}
