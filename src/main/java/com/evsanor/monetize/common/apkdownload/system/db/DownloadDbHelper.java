/*
 * Defines the SQLite database and its single table, which maps a download URL to its
 * DownloadManager task id plus appid, aaid, sales and product text columns. Any version change
 * drops and recreates the table, so saved tasks are lost on upgrade.
 */
package com.evsanor.monetize.common.apkdownload.system.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownloadDbHelper extends SQLiteOpenHelper {


    /**
     * Table name
     */
    private static final String TABLE = "system_download_manager_task";

    /**
     * Task ID.
     */
    static final String COLUMN_TASK_ID = "id";

    /**
     * Task downloading URL.
     */
    static final String COLUMN_DOWNLOAD_URL = "downloadUrl";

    static final String COLUMN_APPID = "appid";
    static final String COLUMN_AAID = "aaid";
    static final String COLUMN_SALES = "sales";
    static final String COLUMN_PRODUCT = "product";

    /**
     * Database name & version
     */
    private static final String DB_NAME = "TapTapAD.sys.download.db";
    /**
     * Raising this value makes onUpgrade run, which discards all rows.
     */
    private static final int DB_VERSION = 9;

    /**
     * constructor
     *
     * @param context context
     */
    public DownloadDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // There is no primary key or unique constraint; one row per URL is kept only by
        // DownloadTaskDao.saveTask checking before it inserts.
        db.execSQL("create table if not exists " + TABLE + "("
                + COLUMN_DOWNLOAD_URL + " varchar(5000)" + ","
                + COLUMN_TASK_ID + " integer" + ","
                + COLUMN_APPID + " varchar(5000)" + ","
                + COLUMN_AAID + " varchar(5000)" + ","
                + COLUMN_SALES + " varchar(5000)" + ","
                + COLUMN_PRODUCT + " varchar(5000)"
                + ")");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE);
        onCreate(db);
    }
}
