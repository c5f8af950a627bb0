package com.evsanor.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.brineria.gameworks_adsdk.gwadsdk_sigmob.GWADSDK_sigmob;
import com.brineria.gameworks_adsdk.gwadsdk_taptap.GWADSDK_taptap;
import com.brineria.gameworks_adsdk.gwadsdk_toutiao.GWADSDK_toutiao;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.AdServer;
import stubs.Host;

/**
 * Runs the example game on Robolectric (the Android host) against the stand-in ad server and ad
 * SDKs, plays the player's part, and prints what the game received and what the server recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
  private ExampleGame game;

  @Test
  public void run() throws Exception {
    Host.setUp();
    // Robolectric's MediaPlayer is the video decoder: every video plays for 5 s.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    // What the Sigmob and Bytedance networks would answer: an ad for each of the game's slots.
    WindRewardedVideoAd.setFill("e6f2a0c81b4", true);
    WindRewardedVideoAd.setFill("e6f2a0c81b5", true);
    for (String codeId : new String[] {"945120001", "945120002", "945120003"}) {
      TTAdSdk.setFill(codeId, true);
    }

    // setup() takes the activity through create, start and resume; onCreate already loads the
    // Monetize video, which shows itself once loaded.
    game = Robolectric.buildActivity(ExampleGame.class).setup().get();
    // The taptap video below also opens a dialog, and getLatestDialog then returns that newer one.
    watchToTheEnd("monetize: closed");

    GWADSDK_taptap taptap = new GWADSDK_taptap();
    game.startPlugin(taptap);
    // Shows only after the plug-in itself reports a video ad as available.
    await(taptap::isVideoAdAvaliable);
    game.showVideo(taptap);
    watchToTheEnd("taptap: reward");

    GWADSDK_sigmob sigmob = new GWADSDK_sigmob();
    game.startPlugin(sigmob);
    await(sigmob::isVideoAdAvaliable);
    game.showVideo(sigmob);
    // Unlike Monetize and taptap, the run plays no part here; it only waits for the reward event.
    await(() -> received("sigmob: reward"));

    GWADSDK_toutiao toutiao = new GWADSDK_toutiao();
    game.startPlugin(toutiao);
    await(toutiao::isVideoAdAvaliable);
    game.showVideo(toutiao);
    await(() -> received("toutiao: reward"));
    game.showBanner(toutiao);
    await(() -> bannerViews() > 0);
    game.hideBanner(toutiao);
    // Checked at once without running the looper, so hiding must take effect within hideBanner.
    assertTrue("banner still on screen", bannerViews() == 0);

    System.out.println("== callbacks the example game received");
    for (String event : game.received) {
      System.out.println(event);
    }
    // Tracking requests can arrive after the callbacks, so the run waits for both close-tracking
    // requests before printing.
    await(() -> AdServer.requests("/track/close/game/rewarded").size() == 2);
    System.out.println("== requests the stand-in ad server recorded");
    for (JSONObject request : AdServer.requests()) {
      System.out.println(request.getString("method") + " " + request.getString("host") + request.getString("path"));
    }
    // Only presence is checked, not order or count.
    for (String expected : new String[] {"monetize: loaded", "monetize: played", "monetize: closed, rewarded true",
        "taptap: show success", "taptap: reward success", "sigmob: close", "sigmob: reward success",
        "toutiao: show success", "toutiao: reward success"}) {
      assertTrue("missing: " + expected, game.received.contains(expected));
    }
  }

  /** The player watches the Monetize ad that is showing to its end, then taps its close button. */
  private void watchToTheEnd(String closedEvent) throws InterruptedException {
    await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Robolectric never creates the video surface, so the run hands it to the dialog as a device would.
    SurfaceView surface = (SurfaceView) ((ViewGroup) view(dialog, "video_container_fl")).getChildAt(0);
    for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(surface.getHolder());
    }
    View close = view(dialog, "close_ib");
    await(() -> played(dialog) && close.getVisibility() == View.VISIBLE);
    close.performClick();
    await(() -> received(closedEvent));
  }

  /** At the end of the video the dialog hides its countdown. */
  private boolean played(Dialog dialog) {
    return view(dialog, "remain_tv").getVisibility() == View.GONE;
  }

  private static View view(Dialog dialog, String name) {
    return dialog.findViewById(dialog.getContext().getResources()
        .getIdentifier(name, "id", dialog.getContext().getPackageName()));
  }

  /**
   * A prefix match, so "monetize: closed" also matches "monetize: closed, rewarded true".
   */
  private boolean received(String prefix) {
    for (String event : game.received) {
      if (event.startsWith(prefix)) {
        return true;
      }
    }
    return false;
  }

  private int bannerViews() {
    // The game sets no content view, so every child of the content root is a banner.
    ViewGroup content = game.findViewById(android.R.id.content);
    return content.getChildCount();
  }

  /** Runs the main looper, 100 ms of its clock at a time, until the condition holds. */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    // A 20 s wall-clock budget; each pass advances the looper 100 ms and sleeps 5 ms, so at most
    // about 4000 passes.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      assertTrue("the example timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(5);
    }
  }
}
