/*
 * Singleton that holds the application context and a list of config names marked for re-reading.
 * Parsers check and clear these marks through isUpdated and removeUpdated. readConfigContent
 * compares the version in the cached file with the version in the copy bundled in assets. It
 * stores the assets copy in the cache when that copy is newer, and returns the newer of the two
 * texts.
 */
package com.vivo.contentcatcher.persistent.base;

import android.annotation.SuppressLint;
import android.content.Context;

import com.vivo.contentcatcher.persistent.helper.PersistentConfigHelper;

import app.log.ContentCatcherLog;
import app.util3.FileUtils;

import java.util.ArrayList;

public class UpdateConfigManager {
    private Context appContext;

    /**
     * Duplicates are kept and remove drops only the first one, so a name added twice stays marked
     * after one removeUpdated.
     */
    private ArrayList<String> updatedConfigs = new ArrayList<>();

    public static UpdateConfigManager getInstance() {
        return ConfigManagerHolder.instance;
    }

    /**
     * The context the lists are read with; set at the plug-in's start.
     */
    public void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Marks a list whose newer copy was stored, so its next query reads it again.
     */
    public void addUpdated(String fileName) {
        updatedConfigs.add(fileName);
    }

    public void removeUpdated(String fileName) {
        updatedConfigs.remove(fileName);
    }

    public boolean isUpdated(String fileName) {
        return updatedConfigs.contains(fileName);
    }

    /**
     * setContext must have been called first; both reads use appContext.
     */
    public String readConfigContent(Class<?> clazz) {
        String name = clazz.getSimpleName();
        String fileCacheName = name + ".json";
        String cacheContent = FileUtils.readCacheFile(appContext, fileCacheName);
        String assetsContent = PersistentConfigHelper.getContentFromAssets(appContext, clazz);
        int cacheVersion = PersistentConfigHelper.getConfigVersion(cacheContent, name);
        int assetsVersion = PersistentConfigHelper.getConfigVersion(assetsContent, name);
        // The assets copy is written to the cache only when its version is strictly higher; &&
        // skips the write otherwise.
        boolean isCacheUpdated = assetsVersion > cacheVersion
                && PersistentConfigHelper.saveContentToCache(appContext, clazz, assetsContent);
        ContentCatcherLog.debug("UpdateConfigManager", "[readContent] cacheVersion=" + cacheVersion
                + ",assetsVersion=" + assetsVersion + ",name=" + name + ",saved=" + isCacheUpdated);
        // Cache 5 and assets 3 returns the cache. Cache 3 and assets 5 returns the assets text,
        // which was just saved. Equal versions return the assets text.
        if (cacheVersion > assetsVersion) {
            return cacheContent;
        } else {
            return assetsContent;
        }
    }

    private static class ConfigManagerHolder {
        @SuppressLint("StaticFieldLeak")
        private static final UpdateConfigManager instance = new UpdateConfigManager();
    }
}
