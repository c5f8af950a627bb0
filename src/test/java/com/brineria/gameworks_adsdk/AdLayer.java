/*
 * Plays the game's ad layer for tests. It implements every plug-in listener interface and appends
 * each callback's name to calls, so tests can compare order as a list or count one name. listen
 * wires it in as the ad, reward and banner listener; start then calls initComponents before
 * preloadAd. set and restore edit the loaded properties of GWADLocalData through reflection,
 * taking a snapshot of the whole table on the first set so that restore brings back the values
 * from before any change.
 */
package com.brineria.gameworks_adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Test support: the game's ad layer as it listens to a plug-in, plus settings a test changes. */
public final class AdLayer implements IGameworksADPreloadListener, IGameworksADShowListener,
    IGameworksADRewardListener, IGameworksADBannerListener {
  /**
   * Public and mutable: tests clear it between steps so that each assertion sees only the
   * callbacks since the last clear.
   */
  public final List<String> calls = new ArrayList<>();
  /**
   * Null while nothing is changed; otherwise the table as it was before the first set since the
   * last restore.
   */
  private Properties saved;

  /** Sets every listener on the plug-in, as the ad layer does before initComponents. */
  public <T extends IGameworksADTemplate> T listen(T plugin) {
    plugin.setAdListener(this);
    plugin.setAdRewardListener(this);
    plugin.setBannerListener(this);
    return plugin;
  }

  /** The ad layer's start for a plug-in: init it, then preload with this layer listening. */
  public void start(IGameworksADTemplate plugin, Activity activity) {
    plugin.initComponents(activity);
    plugin.preloadAd(activity, this);
  }

  /** Runs the main looper's clock forward. */
  public static void idle(long millis) {
    // idleFor moves the paused main looper's clock forward and runs everything due by then. A
    // reload posted 5000 ms out therefore runs only once the idled total reaches 5000.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  public int count(String call) {
    return (int) calls.stream().filter(call::equals).count();
  }

  /** Changes a loaded setting of gwad_local.properties until restore(). */
  public void set(String key, String value) throws ReflectiveOperationException {
    // Only the first set takes a snapshot, so one restore undoes all the changes together.
    if (saved == null) {
      saved = (Properties) properties().clone();
    }
    properties().setProperty(key, value);
  }

  public void restore() throws ReflectiveOperationException {
    if (saved != null) {
      // Clears and refills the same Properties object that the singleton holds, rather than
      // replacing the field.
      properties().clear();
      properties().putAll(saved);
      saved = null;
    }
  }

  /**
   * Looks up the private field on the singleton on every call; if the field is missing, this
   * throws NoSuchFieldException.
   */
  private static Properties properties() throws ReflectiveOperationException {
    Field field = GWADLocalData.class.getDeclaredField("properties");
    field.setAccessible(true);
    return (Properties) field.get(GWADLocalData.GetInstance());
  }

  @Override public void onPreloadSuccess(String p) { calls.add("onPreloadSuccess"); }
  @Override public void onPreloadFailed(String p, String m) { calls.add("onPreloadFailed"); }
  @Override public void onVideoADLoaded(String p) { calls.add("onVideoADLoaded"); }
  @Override public void onInstADLoaded(String p) { calls.add("onInstADLoaded"); }
  @Override public void onShowSuccess(String p) { calls.add("onShowSuccess"); }
  @Override public void onShowFailed(String p, String m) { calls.add("onShowFailed"); }
  @Override public void onADClick(String p) { calls.add("onADClick"); }
  @Override public void onADClose(String p) { calls.add("onADClose"); }
  @Override public void onADComplete(String p) { calls.add("onADComplete"); }
  @Override public void onADRewardSuccess(String p) { calls.add("onADRewardSuccess"); }
  @Override public void onADRewardFailed(String p, String m) { calls.add("onADRewardFailed"); }
  @Override public void onBannerError(String m) { calls.add("onBannerError"); }
  @Override public void onBannerClose(String p) { calls.add("onBannerClose"); }
}
