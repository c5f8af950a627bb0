/*
 * Handles DownloadManager completion broadcasts for downloads this module started. The broadcast's
 * id is checked against the task table, the saved row is loaded into a DownloadInfo and handed to
 * DownloadProcessService.startTracking, and the downloaded file is passed to ApkInstallHelper for
 * installation. Other actions, unknown ids and downloads without a file URI are ignored, and once
 * the DAO is opened its database is closed on every path.
 */
package com.evsanor.monetize.common.apkdownload.system.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.common.apkdownload.ApkInstallHelper;
import com.evsanor.monetize.common.apkdownload.DownloadProcessService;
import com.evsanor.monetize.common.apkdownload.system.DownloadInfo;
import com.evsanor.monetize.common.apkdownload.system.db.DownloadTaskDao;
import com.evsanor.monetize.common.device.Utils;

public final class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        DownloadTaskDao dao = null;
        try {
            if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                return;
            }

            // Match the completed download id against the saved tasks
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            dao = new DownloadTaskDao(context);

            Cursor cursor = dao.database.query(
                    "system_download_manager_task",
                    null,
                    " id = ? ",
                    new String[]{String.valueOf(id)},
                    null,
                    null,
                    null
            );

            // This is only an existence check; the same query runs again below to read the row
            // once a file URI is known.
            boolean thisTask = cursor.moveToNext();
            cursor.close();

            // If is not this task, do nothing
            if (!thisTask) {
                return;
            }

            DownloadManager downloadManager = (DownloadManager)
                    context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The download service may be unavailable
            if (downloadManager == null) {
                return;
            }
            // Null when the download failed or its file is gone, in which case neither tracking
            // nor installation happens.
            Uri uri = downloadManager.getUriForDownloadedFile(id);
            if (uri != null) {

                DownloadInfo item = null;
                cursor = dao.database.query("system_download_manager_task",
                        null, " id = ? ", new String[]{String.valueOf(id)}, null, null, null);
                // If more than one row has this id, the last one is used.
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

                DownloadProcessService.startTracking(context, item);

                // Install apk file
                ApkInstallHelper.installApk(context, Utils.getRealPathFromUri(context, uri));
            }
        } catch (Exception e) {
            // Any failure is logged, and the finally block still closes the database.
            Logger.error("Install apk error " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (dao != null) {
                dao.database.close();
            }
        }
    }
}
