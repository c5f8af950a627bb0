/*
 * Creates and versions the SQLite database that holds the single download_info table, which
 * DownloadInfoDao reads and writes.
 */
package com.evsanor.monetize.common.apkdownload.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载信息保存的数据库
 */
public final class DownloadDatabaseHelper extends SQLiteOpenHelper {
    public DownloadDatabaseHelper(Context context) {
        // Raising the version number passed here makes SQLiteOpenHelper call onUpgrade on installs
        // that already have the database.
        super(context, "TapTapAD.download.db", null, 9);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("create table if not exists download_info(title varchar(1000),id varchar(500),downloadUrl varchar(5000),filePath varchar(100),size integer,downloadedSize integer,downloadState integer,appid varchar(5000),aaid varchar(5000),sales varchar(5000),product varchar(5000))");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any upgrade drops the table with all saved download rows and recreates it empty, so no
        // data is carried over.
        database.execSQL("drop table if exists download_info");
        onCreate(database);
    }
}
