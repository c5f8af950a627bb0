/*
 * init opens a DiskLruCache with one value per entry and a 100 MB cap under the app cache
 * directory, and stores it in the volatile instance. isCached and save read instance once and
 * return false when init never ran or failed to open the cache. save writes the stream into value
 * 0 and commits it, or aborts the entry on error.
 */
package com.evsanor.monetize.common.cache;

import android.content.Context;

import com.evsanor.monetize.common.IoUtils;
import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.common.device.Utils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache for the ad's video and images, keyed by the sha1 of the URL. An entry is stored as
 * the file "<key>.0" in cacheDir.
 */
public final class VideoFileCache {
    public static volatile VideoFileCache instance;

    public final File cacheDir;
    private final DiskLruCache cache;

    private VideoFileCache(File cacheDir, DiskLruCache cache) {
        this.cacheDir = cacheDir;
        this.cache = cache;
    }

    public static synchronized void init(Context context) {
        try {
            File dir = new File(context.getCacheDir(), "evsanor_monetize_video");
            // 100 * 1024 * 1024 is 104,857,600 bytes, past which DiskLruCache evicts the least
            // recently used entries; a failed open leaves instance unchanged.
            instance = new VideoFileCache(dir, DiskLruCache.open(dir, 1, 1, 100 * 1024 * 1024));
        } catch (IOException e) {
            Logger.error("Unable to open video cache " + e.getMessage());
        }
    }

    public static boolean isCached(String url) {
        // Copied into a local so a concurrent init cannot swap the instance between the null check
        // and its use.
        VideoFileCache current = instance;
        if (current == null) {
            return false;
        }
        try {
            DiskLruCache.Snapshot snapshot = current.cache.get(Utils.sha1(url));
            if (snapshot == null) {
                return false;
            }
            // Only presence matters, so the snapshot's open streams are released at once.
            snapshot.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Synchronized so saves run one at a time; save never closes in, which stays owned by the
     * caller.
     */
    public static synchronized boolean save(String url, InputStream in) {
        VideoFileCache current = instance;
        if (current == null) {
            return false;
        }
        DiskLruCache.Editor editor = null;
        OutputStream out = null;
        try {
            editor = current.cache.edit(Utils.sha1(url));
            // edit returns null while another edit of the same key is in progress, and the save
            // reports failure.
            if (editor == null) {
                return false;
            }
            out = editor.newOutputStream(0);
            IoUtils.copy(in, out);
            // The stream is closed before commit so every copied byte is written to the entry
            // file.
            out.close();
            editor.commit();
            return true;
        } catch (IOException e) {
            Logger.error("Save cache error " + e.getMessage());
            Utils.closeQuietly(out);
            try {
                if (editor != null) {
                    // Aborting discards the partial entry, so isCached will not report a truncated
                    // file.
                    editor.abort();
                }
            } catch (IOException ignored) {
            }
            return false;
        }
    }
}
