/*
 * Wraps the writable task database and upserts one row per download URL. The database field is
 * public and is queried directly by SystemDownloader and DownloadCompleteReceiver.
 */
package com.evsanor.monetize.common.apkdownload.system.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Download task database data access object
 * Use DownloadDbHelper to access database and table `system_download_manager_task`
 */

public final class DownloadTaskDao {

    /**
     * Database
     */
    public SQLiteDatabase database;

    /**
     * constructor
     *
     * @param context context
     */
    public DownloadTaskDao(Context context) {
        // getWritableDatabase creates or upgrades the schema through DownloadDbHelper on first
        // open.
        database = new DownloadDbHelper(context).getWritableDatabase();
    }

    /**
     * 保存下载任务
     *
     * @param url 下载url
     * @param id  任务id
     */
    public final synchronized void saveTask(String url, long id, String appId, String aaid, String sales, String product) {
        // Use ContentValues to put
        ContentValues values = new ContentValues();
        // All six columns are written, so an update replaces every value of the existing row,
        // including its task id.
        values.put(DownloadDbHelper.COLUMN_DOWNLOAD_URL, url);
        values.put(DownloadDbHelper.COLUMN_TASK_ID, id);
        values.put(DownloadDbHelper.COLUMN_APPID, appId);
        values.put(DownloadDbHelper.COLUMN_AAID, aaid);
        values.put(DownloadDbHelper.COLUMN_SALES, sales);
        values.put(DownloadDbHelper.COLUMN_PRODUCT, product);

        Cursor cursor = database.query(
                "system_download_manager_task",
                null,
                " downloadUrl = ? ",
                new String[]{url},
                null,
                null,
                null
        );

        // A matching row makes this an update of every row with that URL; no match makes it an
        // insert. The method is synchronized, so two saves on the same DAO cannot both see no row
        // and both insert.
        boolean isUpdate = cursor.moveToNext();
        cursor.close();
        if (isUpdate) {
            database.update(
                    "system_download_manager_task", values,
                    "downloadUrl = ? ", new String[]{url}
            );
        } else {
            database.insert("system_download_manager_task", null, values);
        }
    }

}
