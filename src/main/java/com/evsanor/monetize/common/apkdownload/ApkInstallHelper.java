/*
 * Builds and starts intents to install a downloaded APK through a FileProvider or to open a
 * package's store page. Either start failure is logged and swallowed rather than thrown to the
 * caller.
 */
package com.evsanor.monetize.common.apkdownload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.evsanor.monetize.common.Logger;

import java.io.File;

public final class ApkInstallHelper {

  /**
   * View intent for the APK, served through TapFileProvider's authority "<package>.TapFileProvider".
   */
  public static Intent getInstallIntent(Context context, String path) {
    // For a package "com.example.game" the authority is "com.example.game.TapFileProvider"; it
    // must match a declared provider, or getUriForFile throws, which installApk catches and logs.
    String authority = context.getPackageName() + "." + TapFileProvider.class.getSimpleName();
    Uri uri = FileProvider.getUriForFile(context, authority, new File(path));
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(uri, "application/vnd.android.package-archive");
    // NEW_TASK lets a non-activity context start the installer; the read grant lets the installer
    // open the content URI.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    return intent;
  }

  public static void installApk(Context context, String path) {
    try {
      context.startActivity(getInstallIntent(context, path));
    } catch (Exception e) {
      Logger.error("Install apk error " + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Opens the store's page for the package.
   */
  public static void openApp(Context context, String packageName) {
    try {
      // With no app handling the market: scheme, startActivity throws and the error is only
      // logged.
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } catch (Exception e) {
      Logger.error("Open market error " + e.getMessage());
      e.printStackTrace();
    }
  }
}
