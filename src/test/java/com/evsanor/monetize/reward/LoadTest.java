/*
 * Robolectric tests for loading a rewarded video. TestGame.load asks for a slot's ad,
 * TestGame.Events records the listener's calls as strings, and AdServer keeps each request it
 * received. The loaded AdResponse is reached through loadedAd and checked for cached media and
 * filled-in HTML; the other tests cover error codes and expiry.
 */
package com.evsanor.monetize.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evsanor.monetize.RewardedVideo;
import com.evsanor.monetize.TestGame;
import com.evsanor.monetize.common.cache.VideoFileCache;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

/** Job 3: load a rewarded video from the ad server and cache its media. */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {
  private Activity activity;
  private TestGame.Events events;

  @Before
  public void setUp() throws Exception {
    activity = TestGame.start();
    events = new TestGame.Events();
  }

  @Test
  public void loadRetrievesParsesAndCachesTheAd() throws Exception {
    RewardedVideo video = TestGame.load(activity, 1, events);

    assertEquals(Arrays.asList("loaded"), events.list);
    assertTrue(video.isLoaded());
    AdResponse ad = ((RewardedVideoAd) video).loadedAd;
    String cacheDir = VideoFileCache.instance.cacheDir.getPath();
    // Each media URL in the ad must have been replaced by a path to a file under the cache
    // directory.
    for (String path : new String[] {ad.videoMeta.url, ad.overlay.backgroundImage, ad.overlay.iconImage}) {
      assertTrue(path, path.startsWith(cacheDir) && new File(path).isFile());
    }
    assertTrue(ad.overlay.overlayHtml.contains(ad.overlay.backgroundImage) && ad.overlay.overlayHtml.contains(ad.overlay.iconImage));
    assertTrue(ad.overlay.endHtml.contains(ad.overlay.iconImage));
    // The templates must name the cached paths and keep no unfilled {{ placeholder.
    assertFalse(ad.overlay.overlayHtml.contains("{{") || ad.overlay.endHtml.contains("{{"));
    assertEquals("Star Harbor", ad.assets.title);
    assertEquals(0, ad.assets.actions[0]);

    List<JSONObject> retrieves = AdServer.requests("/sales/retrieve/game/rewarded");
    assertEquals(1, retrieves.size());
    JSONObject body = retrieves.get(0).getJSONObject("body");
    assertEquals(TestGame.APP_ID, body.getString("appId"));
    assertEquals(1, body.getInt("slotId"));
  }

  @Test
  public void loadWhileLoadingGives32() throws Exception {
    RewardedVideo video = TestGame.load(activity, 1, events);
    // Cleared so the expected list holds only what the two further loads cause.
    events.list.clear();
    video.load();
    // The first call starts a new load and this one arrives while it runs, so exactly one error 32
    // comes before the single loaded event.
    video.load();
    TestGame.await(() -> events.has("loaded"));
    assertEquals(Arrays.asList("error 32", "loaded"), events.list);
  }

  @Test
  public void unknownSlotOrMissingMediaGives35() throws Exception {
    RewardedVideo unknown = TestGame.load(activity, 404, events);
    assertEquals(Arrays.asList("error 35"), events.list);
    assertFalse(unknown.isLoaded());

    TestGame.Events missing = new TestGame.Events();
    // Slot 9 fails with the same code as the unknown slot and also leaves the video unloaded.
    RewardedVideo video = TestGame.load(activity, 9, missing);
    assertEquals(Arrays.asList("error 35"), missing.list);
    assertFalse(video.isLoaded());
  }

  @Test
  public void anAdPastItsTimeoutIsNotLoaded() throws Exception {
    RewardedVideo video = TestGame.load(activity, 1, events);
    ((RewardedVideoAd) video).expireTime = System.currentTimeMillis() - 1;
    // expireTime is set one millisecond in the past, so isLoaded must compare it with the current
    // time.
    assertFalse(video.isLoaded());
  }
}
