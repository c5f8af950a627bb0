/*
 * Robolectric tests for what a click on the rewarded ad's landing page leads to. showAndOpenWindow
 * shows the ad, takes the landing page WebView from the newest dialog and calls its
 * WebChromeClient's onCreateWindow, so the SDK supplies the child window whose WebViewClient then
 * receives the click URL. The outcome depends on the storage permission and on which packages the
 * shadow PackageManager holds. It is read back from the last toast, the DownloadManager requests,
 * the started-activity queue and the tracking requests AdServer recorded. getNextStartedActivity
 * takes each intent off that queue, so each assertion sees the intent its own click started.
 */
package com.evsanor.monetize.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.evsanor.monetize.RewardedVideo;
import com.evsanor.monetize.TestGame;
import com.evsanor.monetize.common.device.Utils;
import com.evsanor.monetize.common.permission.PermissionActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import stubs.AdServer;

/** Job 5 (click on the landing page) and job 8 (storage permission). */
@RunWith(RobolectricTestRunner.class)
public class ClickTest {
  /**
   * Click URL in the SDK's own scheme that is fed to every child window; click requires
   * shouldOverrideUrlLoading to return true for it.
   */
  private static final String CLICK = "evsanor://monetize/install?extra=eyJwb3MiOiJiYW5uZXIifQ";
  /**
   * The download path checks this permission. When it is granted the click goes straight to
   * DownloadManager; when it is denied the click first starts PermissionActivity, as the second
   * test shows.
   */
  private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

  private Application app;
  private Activity activity;

  @Before
  public void setUp() throws Exception {
    activity = TestGame.start();
    app = RuntimeEnvironment.getApplication();
  }

  /** Shows the slot's ad and returns the landing page's child window, as window.open gets it. */
  private WebView showAndOpenWindow(int slotId) throws Exception {
    RewardedVideo video = TestGame.load(activity, slotId, new TestGame.Events());
    video.show();
    // Runs the work that show() posted to the main looper, so the dialog exists before it is
    // looked up.
    shadowOf(Looper.getMainLooper()).idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The view id is found by resource name, and the landing page WebView is taken to be the
    // container's first child.
    FrameLayout container = dialog.findViewById(Utils.getViewId(app, "landing_page_container_fl"));
    WebView webView = (WebView) container.getChildAt(0);
    // The outer WebView only serves to build the transport; onCreateWindow is expected to place
    // the SDK's child WebView in it, and that WebView is returned.
    WebView.WebViewTransport transport = new WebView(app).new WebViewTransport();
    Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
    // Arguments as WebView passes them for window.open after a tap: not a dialog, and made by a
    // user gesture.
    shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message);
    return transport.getWebView();
  }

  private static void click(WebView child) {
    WebViewClient client = shadowOf(child).getWebViewClient();
    assertTrue(client.shouldOverrideUrlLoading(child, CLICK));
  }

  private void install(String packageName) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    // Only package names are set, so the package has no activities; the launch test adds a
    // launcher activity separately.
    shadowOf(app.getPackageManager()).installPackage(info);
  }

  /** The system DownloadManager's last request. */
  private void assertDownloadRequest(String title, String fileName, String url) {
    ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    // Reads the newest request, at index count minus one, so earlier requests in the same test are
    // ignored.
    ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(manager.getRequestCount() - 1));
    assertEquals(title, request.getTitle().toString());
    assertEquals(fileName, request.getDestination().getLastPathSegment());
    assertEquals(url, request.getUri().toString());
  }

  @Test
  public void clickWithPermissionDownloadsTheGameThroughTheSystemDownloadManager() throws Exception {
    // Granted before the click, so no PermissionActivity is started and the download begins at
    // once.
    shadowOf(app).grantPermissions(PERMISSION);
    click(showAndOpenWindow(1));

    assertEquals("Downloading", ShadowToast.getTextOfLatestToast());
    assertDownloadRequest("Star Harbor", "starharbor.apk", "https://cdn.monetize.example/media/game.apk");
    // The tracking requests are awaited rather than asserted at once, and each endpoint must have
    // exactly one request before the bodies are read.
    TestGame.await(() -> AdServer.requests("/track/click/game/rewarded").size() == 1
        && AdServer.requests("/track/download").size() == 1);
    JSONObject click = AdServer.requests("/track/click/game/rewarded").get(0).getJSONObject("body");
    assertEquals(1, click.getInt("slotId"));
    assertEquals("banner", click.getJSONObject("extra").getString("pos"));
    assertTrue(click.getJSONObject("extra").has("watchTime"));
    JSONObject download = AdServer.requests("/track/download").get(0).getJSONObject("body");
    assertEquals(TestGame.APP_ID, download.getString("appId"));
    assertEquals(10, download.getInt("sales"));
    assertEquals(1, download.getInt("product"));
  }

  @Test
  public void deniedPermissionShowsTheSettingsNoticeAndGrantedGoesOnWithTheDownload() throws Exception {
    // With the permission denied, the click starts PermissionActivity instead of downloading, and
    // the denied result then brings up the settings notice.
    shadowOf(app).denyPermissions(PERMISSION);
    WebView child = showAndOpenWindow(1);
    click(child);
    permissionResult(PackageManager.PERMISSION_DENIED);
    AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Storage permission is needed to download. Please allow it in the settings.",
        shadowOf(notice).getMessage().toString());
    // Built by hand and given a resolver, so the app-details settings intent resolves in the
    // shadow PackageManager when the notice's button starts it.
    Intent settings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + app.getPackageName()));
    ResolveInfo resolveInfo = new ResolveInfo();
    resolveInfo.activityInfo = new ActivityInfo();
    resolveInfo.activityInfo.packageName = "com.android.settings";
    resolveInfo.activityInfo.name = "AppInfo";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(settings, resolveInfo);
    notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(app).getNextStartedActivity();
    // Action and data are compared one by one because Intent does not override equals.
    assertEquals(settings.getAction(), started.getAction());
    assertEquals(settings.getData(), started.getData());
    assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

    // The same child window is clicked again, and the permission is granted before the result is
    // answered, as the system would report it after the user allows it.
    click(child);
    shadowOf(app).grantPermissions(PERMISSION);
    permissionResult(PackageManager.PERMISSION_GRANTED);
    assertDownloadRequest("Star Harbor", "starharbor.apk", "https://cdn.monetize.example/media/game.apk");
  }

  /** Answers the PermissionActivity that the click started, as the user would. */
  private void permissionResult(int result) {
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
    // Built from the started intent, so the activity gets whatever extras the click put in it.
    PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    permissionActivity.onRequestPermissionsResult(1, new String[] {PERMISSION}, new int[] {result});
    // Lets the notice or download that the result posts run before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void installedGameLaunchesAndTheStoreAppOpensItsScheme() throws Exception {
    WebView child = showAndOpenWindow(1);
    // With only the store app installed, the click opens the store's own scheme link instead of
    // downloading.
    install("com.taptap");
    click(child);
    assertView("taptap://taptap.com/app?id=58391", shadowOf(app).getNextStartedActivity());

    String game = "com.example.starharbor";
    install(game);
    // A launcher activity with a MAIN and LAUNCHER filter is what makes a package resolvable
    // through a launch intent lookup.
    ComponentName main = new ComponentName(game, game + ".MainActivity");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    click(child);
    // Once the game is installed as well, its main activity is started ahead of the store link.
    assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    // Both clicks are tracked, two requests at each endpoint, even though neither one downloaded.
    TestGame.await(() -> AdServer.requests("/track/click/game/rewarded").size() == 2
        && AdServer.requests("/track/download").size() == 2);
    assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
  }

  @Test
  public void otherActionsDownloadTheStoreAppOrOpenTheStorePageOrTheBrowser() throws Exception {
    shadowOf(app).grantPermissions(PERMISSION);
    // With the permission granted and no store app installed, slot 2001's click downloads the
    // store app's package.
    WebView child = showAndOpenWindow(2001);
    click(child);
    assertDownloadRequest("TapTap", "TapTap_2.4.1.apk", "https://cdn.monetize.example/media/taptap.apk");
    // Once the store app is installed, the same click opens the game's market details page
    // instead.
    install("com.taptap");
    click(child);
    assertView("market://details?id=com.example.starharbor", shadowOf(app).getNextStartedActivity());

    // Slot 2002, with the store app still installed from above: the click opens the store app's
    // package URL as a view intent.
    child = showAndOpenWindow(2002);
    click(child);
    assertView("https://cdn.monetize.example/media/taptap.apk", shadowOf(app).getNextStartedActivity());
    // Without the store app, the same click opens the game's package URL instead.
    shadowOf(app.getPackageManager()).deletePackage("com.taptap");
    click(child);
    assertView("https://cdn.monetize.example/media/game.apk", shadowOf(app).getNextStartedActivity());
  }

  private static void assertView(String url, Intent intent) {
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(url, intent.getDataString());
  }
}
