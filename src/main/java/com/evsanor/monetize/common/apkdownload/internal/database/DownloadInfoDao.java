/*
 * Stores download records in the download_info table, one row per download id. The constructor
 * opens a writable database once, and every method reuses that handle. exists is the shared
 * lookup: save uses it to choose between update and insert, and deleteById uses it to skip unknown
 * ids. queryById maps each column back onto a DownloadInfo through its setters, using the same
 * column names that save writes.
 */
package com.evsanor.monetize.common.apkdownload.internal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evsanor.monetize.common.apkdownload.internal.DownloadInfo;

/**
 * APK下载信息的读取、保存、删除等操作
 */

public final class DownloadInfoDao {
    /**
     * Writable handle opened in the constructor and not closed anywhere in this class, so it stays
     * open for the life of the DAO.
     */
    private SQLiteDatabase database;

    public DownloadInfoDao(Context context) {
        this.database = (new DownloadDatabaseHelper(context)).getWritableDatabase();
    }

    /**
     * Runs the same id query as queryById but only checks whether a first row exists, and closes
     * the cursor before returning.
     */
    private boolean exists(String downloadId) {
        Cursor cursor = this.database.query("download_info", null, " id = ? ", new String[]{downloadId}, null, null, null);
        boolean found = cursor.moveToNext();
        cursor.close();
        return found;
    }

    /**
     * Returns null when no row matches. If several rows share the id, the loop overwrites data on
     * each row, so the last row read wins.
     */
    public final DownloadInfo queryById(String downloadId) {
        Cursor cursor = this.database.query("download_info", null, " id = ? ", new String[]{downloadId}, null, null, null);
        DownloadInfo data = null;

        while (cursor.moveToNext()) {
            DownloadInfo info = new DownloadInfo();
            info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            info.setId(cursor.getString(cursor.getColumnIndex("id")));
            info.setUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
            info.setPath(cursor.getString(cursor.getColumnIndex("filePath")));
            info.setSize(cursor.getLong(cursor.getColumnIndex("size")));
            info.setDownloadedSize(cursor.getLong(cursor.getColumnIndex("downloadedSize")));
            info.setState(cursor.getInt(cursor.getColumnIndex("downloadState")));
            info.setAppid(cursor.getString(cursor.getColumnIndex("appid")));
            info.setAaid(cursor.getString(cursor.getColumnIndex("aaid")));
            info.setSales(cursor.getString(cursor.getColumnIndex("sales")));
            info.setProduct(cursor.getString(cursor.getColumnIndex("product")));
            data = info;
        }

        cursor.close();
        return data;
    }

    /**
     * Upsert keyed on id: if id "a" is already stored, that row is updated in place; otherwise a
     * new row is inserted. synchronized keeps the exists check and the write together across
     * concurrent calls to save.
     */
    public final synchronized void save(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("title", info.getTitle());
        values.put("id", info.getId());
        values.put("downloadUrl", info.getUrl());
        values.put("filePath", info.getPath());
        values.put("size", info.getSize());
        values.put("downloadedSize", info.getDownloadedSize());
        values.put("downloadState", info.getState());
        values.put("appid", info.getAppid());
        values.put("aaid", info.getAaid());
        values.put("sales", info.getSales());
        values.put("product", info.getProduct());
        if (this.exists(info.getId())) {
            database.update("download_info", values, "id = ? ", new String[]{info.getId()});
        } else {
            database.insert("download_info", null, values);
        }

    }

    /**
     * Deleting an id that is not stored does nothing.
     */
    public final void deleteById(String downloadId) {
        if (this.exists(downloadId)) {
            database.delete("download_info", "id = ?", new String[]{downloadId});
        }

    }
}
