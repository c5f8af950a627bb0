/*
 * Robolectric tests of the two APK download paths: a download handed to the system
 * DownloadManager, and the SDK's PublicDirDownloader with its DownloadService and
 * DownloadNotificationService. Both paths end by starting DownloadProcessService, which sends one
 * POST to the downloaded-track path, and by starting an ACTION_VIEW intent that offers the APK
 * through TapFileProvider. Robolectric records started services without running them, so
 * nextService takes each started-service intent in turn, checks its class, and the test feeds it
 * to a ServiceController. Expected file bytes come from the resources under /stubs/media.
 */
package com.evsanor.monetize.common.apkdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.evsanor.monetize.TestGame;
import com.evsanor.monetize.common.apkdownload.internal.DownloadInfo;
import com.evsanor.monetize.common.apkdownload.internal.DownloadTask;
import com.evsanor.monetize.common.apkdownload.internal.PublicDirDownloader;
import com.evsanor.monetize.common.apkdownload.internal.database.DownloadDatabaseHelper;
import com.evsanor.monetize.common.apkdownload.internal.service.DownloadNotificationService;
import com.evsanor.monetize.common.apkdownload.internal.service.DownloadService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

import stubs.AdServer;

/** Jobs 6 and 7: a finished system download, and the SDK's own downloader. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
  private static final String GAME_APK = "https://cdn.monetize.example/media/game.apk";
  private static final String TAPTAP_APK = "https://cdn.monetize.example/media/taptap.apk";

  private Application app;

  @Before
  public void setUp() throws Exception {
    // Sets up the host and server, resets the SDK and initializes it again, so every test starts
    // from the same state.
    TestGame.start();
    app = RuntimeEnvironment.getApplication();
  }

  /** Stands in for the system's downloads provider: the file path of a download. */
  public static final class Downloads extends ContentProvider {
    @Override public boolean onCreate() {
      return true;
    }

    /**
     * Looks up the request by the id in the URI's last path segment and answers one row whose
     * _data column is that request's destination path.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      DownloadManager.Request request = shadowOf((DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE))
          .getRequest(Long.parseLong(uri.getLastPathSegment()));
      MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
      cursor.addRow(new Object[] {shadowOf(request).getDestination().getPath()});
      return cursor;
    }

    @Override public String getType(Uri uri) {
      return null;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  private static byte[] served(String name) throws Exception {
    try (InputStream in = DownloadTest.class.getResourceAsStream("/stubs/media/" + name)) {
      // If the resource is missing, in is null and readAllBytes throws NullPointerException.
      return in.readAllBytes();
    }
  }

  /** The next service the SDK started, which must be of the class. */
  private Intent nextService(Class<? extends Service> cls) throws Exception {
    // Peeking does not consume the intent; getNextStartedService then removes it, so the next call
    // sees the following start.
    TestGame.await(() -> shadowOf(app).peekNextStartedService() != null);
    Intent intent = shadowOf(app).getNextStartedService();
    // Services must be started in the order the test expects, or this class check fails.
    assertEquals(cls.getName(), intent.getComponent().getClassName());
    return intent;
  }

  private void assertInstallOffered(File file) throws Exception {
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("content://com.evsanor.monetize.TapFileProvider/downloads/" + file.getName(), install.getDataString());
    assertEquals("application/vnd.android.package-archive", install.getType());
  }

  private void assertDownloadedTracked() throws Exception {
    // Runs the process service in the test, then waits for its single POST.
    Robolectric.buildService(DownloadProcessService.class, nextService(DownloadProcessService.class)).create().startCommand(0, 1);
    TestGame.await(() -> AdServer.requests("/track/downloaded").size() == 1);
    JSONObject body = AdServer.requests("/track/downloaded").get(0).getJSONObject("body");
    assertEquals(TestGame.APP_ID, body.getString("appId"));
    // sales equals the "10" passed when the download was started.
    assertEquals(10, body.getInt("sales"));
  }

  @Test
  public void finishedSystemDownloadIsTrackedAndOffersTheInstall() throws Exception {
    ApkDownloadManager.INSTANCE.startDownload("Star Harbor", "starharbor.apk", GAME_APK, TestGame.APP_ID, "adid", null, null, "10", "1");
    ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    // Assumes ids count up from 0 in enqueue order, so the latest request's id is the count minus
    // one.
    long id = manager.getRequestCount() - 1;
    ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
    File file = new File(request.getDestination().getPath());
    // Robolectric's download manager does not fetch anything, so the test writes the served bytes
    // to the destination and marks the request successful.
    Files.write(file.toPath(), served("game.apk"));
    request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    // The provider is registered under the authority "downloads" before the completion broadcast
    // goes out.
    Robolectric.setupContentProvider(Downloads.class, "downloads");

    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    shadowOf(Looper.getMainLooper()).idle();

    assertDownloadedTracked();
    assertInstallOffered(file);
  }

  /**
   * Expected action titles in order; tap uses index 0 for Pause or Resume and index 1 for Cancel.
   */
  private static final String[] CAN_PAUSE = {"Pause", "Cancel"};
  private static final String[] CAN_RESUME = {"Resume", "Cancel"};

  /** Lets the downloads run a second so each publishes its progress, and shows their notifications, the last file's last. */
  private void progress(ServiceController<DownloadNotificationService> notifications, File... files) throws Exception {
    for (File file : files) {
      // Waits until every file has bytes, so each download is under way before the clock moves.
      TestGame.await(() -> file.length() > 0);
    }
    // One second of looper time makes each download publish progress, which starts one
    // notification service per file.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    List<Intent> published = new ArrayList<>();
    for (File file : files) {
      published.add(nextService(DownloadNotificationService.class));
    }
    String last = files[files.length - 1].getPath();
    // Sorting on a boolean puts false first, so the last file's intent moves to the end, and the
    // stable sort keeps the others in their order.
    published.sort(Comparator.comparing(intent -> ((DownloadInfo) intent.getSerializableExtra("taptap.ad.download.internal.extra.info")).getPath().equals(last)));
    for (Intent intent : published) {
      notifications.withIntent(intent).startCommand(0, 1);
    }
  }

  /** The download's notification, found by its title (the download service's foreground one has no text). */
  private Notification notification(String title, String[] actions) {
    for (Notification each : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
      if (each.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(title + " ")) {
        // Null actions count as none, so a completed notification matches an empty array.
        String[] titles = new String[each.actions == null ? 0 : each.actions.length];
        for (int i = 0; i < titles.length; i++) {
          titles[i] = each.actions[i].title.toString();
        }
        assertArrayEquals(actions, titles);
        return each;
      }
    }
    throw new AssertionError("No notification for " + title);
  }

  /** Taps the notification's action; the SDK's receiver hands it on through both services. */
  private void tap(Notification notification, int action, ServiceController<DownloadNotificationService> notifications,
      ServiceController<DownloadService> downloads) throws Exception {
    // Sends the action's PendingIntent. After the idle, the receiver's service starts are fed on,
    // notification service first and then download service.
    notification.actions[action].actionIntent.send();
    shadowOf(Looper.getMainLooper()).idle();
    notifications.withIntent(nextService(DownloadNotificationService.class)).startCommand(0, 1);
    downloads.withIntent(nextService(DownloadService.class)).startCommand(0, 1);
  }

  @Test
  public void ownDownloaderPausesOneOfTwoDownloadsCancelsTheOtherAndCompletes() throws Exception {
    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    File file = new File(dir, "starharbor.apk");
    File other = new File(dir, "TapTap.apk");
    // Throttling keeps both downloads in progress long enough to pause and cancel them; it is set
    // back to 0 before the resume.
    AdServer.setThrottle(400);
    new PublicDirDownloader(app, "Star Harbor", "starharbor.apk", GAME_APK, TestGame.APP_ID, "adid", "10", "1").start();
    ServiceController<DownloadService> downloads =
        Robolectric.buildService(DownloadService.class, nextService(DownloadService.class)).create().startCommand(0, 1);
    ServiceController<DownloadNotificationService> notifications = Robolectric.buildService(DownloadNotificationService.class).create();
    progress(notifications, file);
    new PublicDirDownloader(app, "TapTap", "TapTap.apk", TAPTAP_APK, TestGame.APP_ID, "adid", "10", "1").start();
    downloads.withIntent(nextService(DownloadService.class)).startCommand(0, 1);
    progress(notifications, file, other);

    tap(notification("Star Harbor", CAN_PAUSE), 0, notifications, downloads);
    // The pause brings one more notification update, after which the actions read Resume and
    // Cancel.
    notifications.withIntent(nextService(DownloadNotificationService.class)).startCommand(0, 1);
    Notification notification = notification("Star Harbor", CAN_RESUME);
    long reached = file.length();
    long otherReached = other.length();
    // Over 600 ms of wall time the paused file stays the same length while the other keeps
    // growing.
    Thread.sleep(600);
    assertEquals(reached, file.length());
    assertTrue(other.length() > otherReached);

    tap(notification("TapTap", CAN_PAUSE), 1, notifications, downloads);
    SQLiteDatabase db = new DownloadDatabaseHelper(app).getReadableDatabase();
    // Cancel must delete the partial file and its download_info row; the wait covers the worker
    // finishing both.
    TestGame.await(() -> !other.exists()
        && DatabaseUtils.queryNumEntries(db, "download_info", "downloadUrl = ?", new String[] {TAPTAP_APK}) == 0);
    // Only the paused download's notification is left.
    assertEquals(Arrays.asList(notification), shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());

    AdServer.setThrottle(0);
    tap(notification, 0, notifications, downloads);
    assertDownloadedTracked();
    notifications.withIntent(nextService(DownloadNotificationService.class)).startCommand(0, 1);
    // After the pause and resume, the whole file must match the served bytes.
    assertArrayEquals(served("game.apk"), Files.readAllBytes(file.toPath()));
    // The completed notification carries no actions and reads "Star Harbor Download completed".
    assertEquals("Star Harbor Download completed", notification("Star Harbor", new String[0]).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertInstallOffered(file);
  }

  @Test
  public void aDownloadCancelledWhileQueuedEndsWhenItsTurnComes() {
    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "starharbor.apk");
    DownloadTask task = new DownloadTask(app, "Star Harbor", GAME_APK, file.getPath(), TestGame.APP_ID, "adid", "10", "1");
    // Cancelled before run: running the task afterwards creates no file.
    task.cancel();
    task.run();
    assertFalse(file.exists());
  }
}
