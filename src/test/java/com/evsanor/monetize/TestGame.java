package com.evsanor.monetize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.evsanor.monetize.common.device.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;
import stubs.Host;

/** Test support: a game that initializes the SDK against the stand-in ad server. */
public final class TestGame {
  public static final String APP_ID = "1001";

  /** The SDK keeps its init flag for the whole process, so each test starts anew. */
  public static void resetSdk() {
    try {
      // The private static AtomicBoolean is read with get(null). If the field is renamed or
      // changes type, tests fail here with an error instead of running against a stale flag.
      Field field = MonetizeManager.class.getDeclaredField("mIsInitialized");
      field.setAccessible(true);
      ((AtomicBoolean) field.get(null)).set(false);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Stand-in host and server up, the SDK initialized as the example game, and its activity. */
  public static Activity start() throws Exception {
    // Host and server first, then the flag reset, so init always starts against empty server
    // records.
    Host.setUp();
    AdServer.clear();
    resetSdk();
    Monetize.init(RuntimeEnvironment.getApplication(),
        new MonetizeConfig.Builder().appId(APP_ID).appName("Example Game").build());
    return Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** Runs the main looper until the condition holds (the SDK works on its own threads too). */
  public static void await(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("Timed out waiting");
      }
      // idle() runs only tasks already due; the looper clock does not move.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /** Robolectric never creates the dialog's video surface, so this hands it over as the window would. */
  public static void createSurface(Dialog dialog) {
    // The first child of video_container_fl is the video surface, a SurfaceView or else a
    // TextureView.
    View surface = ((ViewGroup) dialog.findViewById(
        Utils.getViewId(dialog.getContext(), "video_container_fl"))).getChildAt(0);
    if (surface instanceof SurfaceView) {
      // Every registered holder callback is told the surface exists, as the window would do.
      for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) surface).getFakeSurfaceHolder().getCallbacks()) {
        callback.surfaceCreated(((SurfaceView) surface).getHolder());
      }
    } else {
      ((TextureView) surface).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
    }
  }

  /** Records each listener callback as a string, e.g. "loaded", "error 35", "closed true". */
  public static final class Events implements RewardedVideo.RewardedVideoListener {
    public final List<String> list = new ArrayList<>();

    @Override
    public void onRewardedVideoError(int errorCode, String errorMsg) {
      list.add("error " + errorCode);
    }

    @Override
    public void onRewardedVideoLoaded() {
      list.add("loaded");
    }

    @Override
    public void onRewardedVideoPlayed() {
      list.add("played");
    }

    @Override
    public void onRewardedVideoClosed(boolean rewarded) {
      list.add("closed " + rewarded);
    }

    public boolean has(String event) {
      return list.contains(event);
    }
  }

  /** A rewarded video for the slot, loaded (or failed) with its events recorded. */
  public static RewardedVideo load(Activity activity, int slotId, Events events) throws InterruptedException {
    RewardedVideo video = Monetize.getRewardedVideoInstance(activity, slotId, "player-7", "level=3", 50, "coins");
    video.setRewardedVideoListener(events);
    video.load();
    // Returns on the first event, loaded or an error, so the caller checks which one it was.
    await(() -> !events.list.isEmpty());
    return video;
  }
}
