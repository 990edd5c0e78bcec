/*
 * Keeps music files in a size-limited LruDiskCache under the app's external cache directory.
 * initRootDir must run first to set the directory and size limit. The cache object is then built
 * on the first get, put or clear, and each of those holds one shared lock.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.Context;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.UUID;

import unnamed.Logger;
import unnamed.FeatureFlags;
import unnamed.LruDiskCache;
import unnamed.LatencyKeyUtil;
import unnamed.BuildUtils;
import unnamed.ValueFormatter;

public class JMusicDiskCacheManager {

    /**
     * Computed in int arithmetic: 524,288,000 bytes, well inside int range.
     */
    private final static long MUSIC_DISK_CACHE_SIZE = 100 * 1024 * 1024 * 5; // 500MB

    public static void clear() {
        synchronized (mLock) {
            prepareDiskCache();

            if (m_musicDiskCache != null) {
                m_musicDiskCache.clear();
            }
        }
    }

    public static String get(String key) {
        synchronized (mLock) {
            prepareDiskCache();
            try {
                // Returns the canonical path of the cached file for the key; an exception or an
                // unbuilt cache yields null.
                return m_musicDiskCache == null ? null : m_musicDiskCache.get(key).getCanonicalPath();
            } catch (Exception e) {
            }
            return null;
        }
    }
    
    public static String getKeyFromPath(String path) {
        // Keys are the sanitized path with tabs turned into underscores.
        return LatencyKeyUtil.sanitizeFileName(path).replace('\t','_');
    }

    public static long getMaxCacheSize() {
        return m_maxCacheSize;
    }

    public static String getRootDir() {
        try {
            return m_rootDir.getCanonicalPath();
        } catch (Exception e) {
        }
        return null;
    }

    public static void initRootDir(Context context) {
        // Runs once: later calls keep the first directory and size limit.
        if (m_rootDir == null) {
            m_rootDir = new File(context.getExternalCacheDir(), "music_cache");

            m_maxCacheSize = MUSIC_DISK_CACHE_SIZE;
            
            if (BuildUtils.isAtLeastO()) {
                try {
                    StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                    UUID storageUuid = storageManager.getUuidForPath(context.getCacheDir());
                    m_maxCacheSize = storageManager.getCacheQuotaBytes(storageUuid);
                } catch (Exception e) {
                }
            }

            // The limit is never below 500MB: a 200MB system quota still gives 500MB, a 2GB quota
            // gives 2GB, and a failed quota query keeps 500MB.
            m_maxCacheSize = Math.max(m_maxCacheSize, MUSIC_DISK_CACHE_SIZE);
            Logger.log( "CACHE Quota Bytes: " + ValueFormatter.formatLargeSize(m_maxCacheSize));
            
            // Low-memory devices get 100MB even when the quota allows more.
            if (FeatureFlags.isLowMemoryDevice()) {
                m_maxCacheSize = 100 * 1024 * 1024; // 100MB
            }
        }
    }

    private static void prepareDiskCache() {
        synchronized (mLock) {
            if (m_musicDiskCache == null) {
                m_rootDir.mkdirs();
                // The size limit is fixed when the cache is built, so initRootDir must run before
                // the first access.
                m_musicDiskCache = new LruDiskCache(m_rootDir, m_maxCacheSize);
            }
        }
    }

    public static void put(String key, long bytesToCache) {
        synchronized (mLock) {
            prepareDiskCache();
            try {
                if (m_musicDiskCache != null) {
                    m_musicDiskCache.put(key, bytesToCache);
                }
            } catch (Exception e) {
            }
        }
    }

    private static File m_rootDir;
    private static LruDiskCache m_musicDiskCache;
    private static long m_maxCacheSize;
    private static Object mLock = new Object();
}
