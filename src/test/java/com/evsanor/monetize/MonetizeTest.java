/*
 * Robolectric tests of Monetize.init and getRewardedVideoInstance, each starting from a cleared
 * init flag via TestGame.resetSdk. They check that a second init is ignored and that the config
 * builder rejects a missing appId or appName with NullPointerException. They check the exact
 * messages for a call before init, with a null context and with a non-Activity context. They also
 * check that init throws IllegalStateException when the manifest lacks PermissionActivity or
 * DownloadService, or declares TapFileProvider under another authority. Each manifest entry is put
 * back before the next case, and after the failures a retry of init succeeds.
 */
package com.evsanor.monetize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.evsanor.monetize.common.apkdownload.TapFileProvider;
import com.evsanor.monetize.common.apkdownload.internal.service.DownloadService;
import com.evsanor.monetize.common.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Jobs 1 and 2: initialize the SDK and get a rewarded video. */
@RunWith(RobolectricTestRunner.class)
public class MonetizeTest {
  private Application app;

  @Before
  public void setUp() {
    TestGame.resetSdk();
    app = RuntimeEnvironment.getApplication();
  }

  private static MonetizeConfig config(String appId) {
    return new MonetizeConfig.Builder().appId(appId).appName("Example Game").build();
  }

  @Test
  public void initOnceThenHandsOutRewardedVideos() {
    Monetize.init(app, config("1001"));
    // The second init is ignored, so the appId stays "1001".
    Monetize.init(app, config("other"));

    assertTrue(MonetizeManager.INSTANCE.isInitialized());
    assertEquals("1001", MonetizeManager.INSTANCE.getAppId());
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    assertNotNull(Monetize.getRewardedVideoInstance(activity, 1));
  }

  @Test
  public void configNeedsAppIdAndAppName() {
    assertThrows(NullPointerException.class, () -> new MonetizeConfig.Builder().appName("Game").build());
    assertThrows(NullPointerException.class, () -> new MonetizeConfig.Builder().appId("1001").build());
  }

  @Test
  public void rewardedVideoNeedsInitAndAnActivity() {
    // The init check comes first: app is not an Activity, yet the init error is the one thrown.
    IllegalStateException notInit =
        assertThrows(IllegalStateException.class, () -> Monetize.getRewardedVideoInstance(app, 1));
    assertEquals("Monetize must be initialized first.", notInit.getMessage());

    Monetize.init(app, config("1001"));
    NullPointerException noContext =
        assertThrows(NullPointerException.class, () -> Monetize.getRewardedVideoInstance(null, 1));
    assertEquals("Context could not be null", noContext.getMessage());
    IllegalStateException notActivity =
        assertThrows(IllegalStateException.class, () -> Monetize.getRewardedVideoInstance(app, 1));
    assertEquals("Context must be an instance of activity.", notActivity.getMessage());
  }

  @Test
  public void manifestRulesFailInitAndLeaveItRetryable() {
    ShadowPackageManager pm = shadowOf(app.getPackageManager());

    ActivityInfo activity = pm.removeActivity(new ComponentName(app, PermissionActivity.class));
    assertThrows(IllegalStateException.class, () -> Monetize.init(app, config("1001")));
    // Each entry is restored before the next case, so every failure comes from exactly one broken
    // rule.
    pm.addOrUpdateActivity(activity);

    ServiceInfo service = pm.removeService(new ComponentName(app, DownloadService.class));
    assertThrows(IllegalStateException.class, () -> Monetize.init(app, config("1001")));
    pm.addOrUpdateService(service);

    ProviderInfo provider = pm.removeProvider(new ComponentName(app, TapFileProvider.class));
    // The copy keeps everything but the authority, so only the authority rule can fail; its
    // message begins "Authorities of".
    ProviderInfo wrong = new ProviderInfo(provider);
    wrong.authority = "com.other.TapFileProvider";
    pm.addOrUpdateProvider(wrong);
    IllegalStateException authority =
        assertThrows(IllegalStateException.class, () -> Monetize.init(app, config("1001")));
    assertTrue(authority.getMessage().startsWith("Authorities of"));
    // A failed init leaves the flag unset, which is why the retry below works.
    assertFalse(MonetizeManager.INSTANCE.isInitialized());

    pm.addOrUpdateProvider(provider);
    Monetize.init(app, config("1001"));
    assertTrue(MonetizeManager.INSTANCE.isInitialized());
  }
}
