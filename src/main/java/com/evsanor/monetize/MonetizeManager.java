/*
 * Keeps the SDK's process-wide state in one enum constant: application context, app id, app name,
 * texture-view flag and debug flag. The setters must store these before initialize() runs, because
 * it reads the context to check that the host manifest declares the permission activity, both
 * download services and the file provider with its expected authority. It then sets the log level
 * and starts the device info, video cache and download manager. The initialized flag turns true
 * only after every step succeeds, and getRewardedVideoInstance builds each ad from the stored id
 * and texture-view flag.
 */
package com.evsanor.monetize;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.util.Log;

import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.common.Preconditions;
import com.evsanor.monetize.common.apkdownload.ApkDownloadManager;
import com.evsanor.monetize.common.apkdownload.TapFileProvider;
import com.evsanor.monetize.common.apkdownload.internal.service.DownloadNotificationService;
import com.evsanor.monetize.common.apkdownload.internal.service.DownloadService;
import com.evsanor.monetize.common.cache.VideoFileCache;
import com.evsanor.monetize.common.permission.PermissionActivity;
import com.evsanor.monetize.common.device.DeviceInfo;
import com.evsanor.monetize.reward.RewardedVideoAd;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Monetize Manager (Singleton).
 */
public enum MonetizeManager {
  @SuppressLint("StaticFieldLeak")
  INSTANCE;

  /**
   * Static and atomic, so one flag serves the whole process; it starts false and is set only when
   * initialize() reaches its end.
   */
  private static final AtomicBoolean mIsInitialized = new AtomicBoolean(false);

  private Context mApplicationContext;
  private String mAppId;
  private String mAppName;
  private boolean mUseTextureView = false;
  private boolean mIsDebug = false;

  public final void debug(boolean debug) {
    mIsDebug = debug;
  }

  public final String getAppId() {
    return mAppId;
  }

  public final String getAppName() {
    return mAppName;
  }

  public final Context getApplicationContext() {
    return mApplicationContext;
  }

  public final RewardedVideo getRewardedVideoInstance(
      Context context,
      int placementId,
      String userId,
      String customData,
      int rewardAmount,
      String rewardName) {
    // Each call creates a new RewardedVideoAd, so two calls with the same placement give two
    // separate objects.
    return new RewardedVideoAd(context, mAppId, placementId, mUseTextureView, userId, customData, rewardAmount, rewardName);
  }

  /**
   * Finish initializing Monetize.
   * <p>
   * [rule] Must be called after the method Monetize#init().
   */
  public final synchronized void initialize() {
    // [rule] Must add PermissionActivity to the AndroidManifest.xml.
    // Looks up the activity by its class name inside the host package, so it must be declared in
    // the host app's manifest.
    String activityName = PermissionActivity.class.getName();
    // mApplicationContext must already be set through setApplicationContext(), or this call
    // dereferences null.
    PackageManager packageManager = mApplicationContext.getPackageManager();
    ActivityInfo activityInfo;
    // A null PackageManager and an unknown component both leave activityInfo null, and the check
    // below reports both as an undeclared activity.
    if (packageManager != null) {
      ComponentName activityComponent = new ComponentName(mApplicationContext, activityName);
      try {
        activityInfo = packageManager.getActivityInfo(activityComponent, PackageManager.GET_ACTIVITIES);
      } catch (PackageManager.NameNotFoundException e) {
        activityInfo = null;
      }
    } else {
      activityInfo = null;
    }
    if (activityInfo == null) {
      throw new IllegalStateException(activityName + " is not declared in the AndroidManifest.xml.");
    }

    // [rule] Must add DownloadNotificationService to the AndroidManifest.xml.
    Preconditions.checkServiceDeclared(
       mApplicationContext,
      DownloadNotificationService.class.getName());

    // [rule] Must add DownloadService to the AndroidManifest.xml.
    Preconditions.checkServiceDeclared(mApplicationContext, DownloadService.class.getName());

    // [rule] Must add TapFileProvider to the AndroidManifest.xml and corrects the authorities.
    String providerName = TapFileProvider.class.getName();
    // The expected authority is the host package name plus the provider's simple class name; for a
    // host package com.example.game it must read com.example.game.TapFileProvider.
    String expectedAuthority =
        mApplicationContext.getPackageName() + "." + TapFileProvider.class.getSimpleName();
    ProviderInfo providerInfo;
    if (packageManager != null) {
      ComponentName providerComponent = new ComponentName(mApplicationContext, providerName);
      try {
        providerInfo = packageManager.getProviderInfo(providerComponent, PackageManager.GET_PROVIDERS);
      } catch (PackageManager.NameNotFoundException e) {
        providerInfo = null;
      }
    } else {
      providerInfo = null;
    }
    if (providerInfo == null) {
      throw new IllegalStateException(providerName + " is not declared in the AndroidManifest.xml.");
    }
    // Compared with equals, so the declared authority must match exactly.
    if (!expectedAuthority.equals(providerInfo.authority)) {
      throw new IllegalStateException("Authorities of " + providerName + " is not corrected.");
    }

    // Use the verbose log level only when mIsDebug is true.
    if (mIsDebug) {
      // Log.DEBUG lets every message through; level 1 keeps only errors.
      Logger.setLevel(Log.DEBUG);
    } else {
      Logger.setLevel(1);
    }

    // Initialize device info.
    DeviceInfo.init(mApplicationContext.getApplicationContext());

    // Initialize VideoFileCache.
    VideoFileCache.init(mApplicationContext);

    // Initialize ApkDownloadManager
    ApkDownloadManager.INSTANCE.init(mApplicationContext);

    // Set last, so if any check above throws, the flag stays false and init can run again once the
    // manifest is corrected.
    mIsInitialized.set(true);
  }

  public final boolean isDebug() {
    return mIsDebug;
  }

  /**
   * Synchronized on the enum constant, the same lock initialize() holds, so this check waits for
   * an initialize() that is still running.
   */
  public final synchronized boolean isInitialized() {
    return mIsInitialized.get();
  }

  public final boolean isUseTextureView() {
    return mUseTextureView;
  }

  public final void setAppId(String appId) {
    mAppId = appId;
  }

  public final void setAppName(String appName) {
    mAppName = appName;
  }

  public final void setApplicationContext(Context context) {
    mApplicationContext = context;
  }

  public final void useTextureView(boolean useTextureView) {
    mUseTextureView = useTextureView;
  }
}
