/*
 * Starts an APK download through the system DownloadManager without repeating one already made for
 * the same URL. start first looks up the query-stripped URL in the DownloadTaskDao table. If an
 * earlier id exists and the manager reports it successful with the file still on disk, that file
 * is installed; if it is pending, running or paused, nothing happens. Otherwise a new request is
 * enqueued into the public Downloads folder, and the new id is saved with the URL and extra values
 * so DownloadCompleteReceiver can match it on completion.
 */
package com.evsanor.monetize.common.apkdownload.system;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.common.apkdownload.ApkInstallHelper;
import com.evsanor.monetize.common.apkdownload.Downloader;
import com.evsanor.monetize.common.apkdownload.system.db.DownloadTaskDao;
import com.evsanor.monetize.common.device.Utils;

import java.io.File;

/**
 * Description：系统下载
 */

public final class SystemDownloader implements Downloader {

    /**
     * System DownloadManager
     */
    private static volatile DownloadManager downloadManager;

    /**
     * Context
     */
    private Context context;

    /**
     * Downloading file name
     */
    private String fileName;

    /**
     * Task title, used in the notification bar.
     */
    private String title;

    /**
     * The downloading URL
     */
    private String url;

    private String appId;
    private String aaid;
    private String sales;
    private String product;

    private DownloadTaskDao dao;

    /**
     * constructor
     *
     * @param context context
     * @param title   task title
     * @param fileName downloading file name
     * @param url     the downloading url
     */
    public SystemDownloader(Context context, String title, String fileName, String url, String appId
            , String aaid, String sales, String product) {

        this.context = context;
        this.title = title;
        this.fileName = fileName;
        this.url = url;
        this.appId = appId;
        this.aaid = aaid;
        this.sales = sales;
        this.product = product;

        dao = new DownloadTaskDao(context);
    }

    /**
     * Start downloading
     */
    @Override
    public final void start() {

        // The query string is removed before the lookup, so the same file URL with different query
        // parameters maps to one saved row; saveTask stores the key the same way.
        String downloadUrl = Utils.stripQuery(url);
        Cursor cursor = dao.database.query("system_download_manager_task",
                null, " downloadUrl = ? ", new String[]{downloadUrl}, null, null, null);
        DownloadInfo item = null;
        // If several rows match, the last one read wins; with none, item stays null and a fresh
        // download follows.
        while (cursor.moveToNext()) {
            item = new DownloadInfo();
            item.setUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
            item.setId(cursor.getLong(cursor.getColumnIndex("id")));
            item.setAppid(cursor.getString(cursor.getColumnIndex("appid")));
            item.setAaid(cursor.getString(cursor.getColumnIndex("aaid")));
            item.setSales(cursor.getString(cursor.getColumnIndex("sales")));
            item.setProduct(cursor.getString(cursor.getColumnIndex("product")));
        }
        cursor.close();

        if (item != null && item.getId() > 0) {
            Cursor statusCursor = null;
            try {
                long id = item.getId();
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(id);
                statusCursor = downloadManager.query(query);
                // getCount guards the read below: an id the manager no longer knows gives an empty
                // cursor and falls through to a new download.
                statusCursor.moveToFirst();
                if (statusCursor.getCount() > 0) {
                    int status = statusCursor.getInt(statusCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        // Only a successful download whose file still exists is installed
                        // directly; a null URI or a deleted file falls through to enqueue again.
                        Uri uri = downloadManager.getUriForDownloadedFile(id);
                        if (uri != null) {
                            String filePath = Utils.getRealPathFromUri(context, uri);
                            File file = new File(filePath);
                            if (file.exists()) {
                                ApkInstallHelper.installApk(context, Utils.getRealPathFromUri(context, uri));
                                return;
                            }
                        }
                    } else if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                            || status == DownloadManager.STATUS_PAUSED) {
                        // still under way: no second download of the same file
                        return;
                    }
                }
            } catch (Exception e) {
                // A failure while checking the old task is logged and treated like no earlier
                // task, so a new download is enqueued.
                Logger.error("System download error " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (statusCursor != null) {
                    statusCursor.close();
                }
            }
        }

        Uri resource = Uri.parse(url);
        Request request = new Request(resource);
        request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(true);
        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved under fileName in the public Downloads directory, and the MIME type
        // marks it as an APK package.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setTitle(title);
        request.setDescription(title + " 正在下载");
        request.setMimeType("application/vnd.android.package-archive");

        // Create downloadManager if it's null
        if (downloadManager == null) {
            // Created once from the application context and kept in the static field, so later
            // instances reuse it.
            downloadManager = (DownloadManager) context.getApplicationContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
        }

        // Enqueue this task
        long id = downloadManager.enqueue(request);

        // Stored under the stripped URL so the next start call for this URL finds the id, and so
        // the receiver can match the completion broadcast by id.
        this.dao.saveTask(Utils.stripQuery(url), id, appId, aaid, sales, product);

    }

}
