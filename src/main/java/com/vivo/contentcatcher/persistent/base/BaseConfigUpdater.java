/*
 * Base for config parsers. It reads a config's JSON through the shared UpdateConfigManager, hands
 * it to initConfigInstance, which subclasses override, and tracks an update mark stored under the
 * parser's name. A caller checks needUpdate, then calls updateConfig, which reads, parses and
 * clears the mark. Errors thrown by the parse are caught, logged and reported with the name
 * instead of reaching the caller.
 */
package com.vivo.contentcatcher.persistent.base;

import app.log.ContentCatcherLog;
import app.util3.StringUtils;
import reporter.ConfigReporter;

public class BaseConfigUpdater {
    private static final String TAG = "BaseConfigUpdater";
    private Class<?> mFileClazz;
    private final UpdateConfigManager mUpdateConfigManager;
    public BaseConfigUpdater() {
        mUpdateConfigManager = UpdateConfigManager.getInstance();
    }

    public BaseConfigUpdater(Class<?> fileClazz) {
        mFileClazz = fileClazz;
        mUpdateConfigManager = UpdateConfigManager.getInstance();
    }

    /**
     * This name is the key the manager's update list is searched with, so it has to equal the name
     * that was marked.
     */
    protected String getName() {
        return mFileClazz != null ? mFileClazz.getSimpleName() : "Na";
    }

    public void cacheData() {
    }

    public void instanceSafely(String content) {
        try {
            initConfigInstance(content);
        } catch (Exception e) {
            ContentCatcherLog.error(TAG, "[instanceSafely] Exception=" + e);
            ConfigReporter.getInstance().reportConfigError(getName(), StringUtils.getStackTraceString(e));
        }
    }

    protected void initConfigInstance(String content) throws Exception {
        // 由子类解析配置内容
    }

    /**
     * Reads by fileClazz but clears the mark under getName(), which comes from mFileClazz; the
     * no-argument form passes mFileClazz, so both use one name. The class must not be null,
     * because readConfigContent calls getSimpleName on it.
     */
    public void updateConfig(Class<?> fileClazz) {
        if (mUpdateConfigManager != null) {
            instanceSafely(mUpdateConfigManager.readConfigContent(fileClazz));
            // The mark is cleared even when parsing failed, because instanceSafely catches the
            // exception; a bad config is not read again on every check.
            markUpdated(getName());
        }
    }

    public void markUpdated() {
        markUpdated(getName());
    }

    public void markUpdated(String name) {
        if (mUpdateConfigManager != null) {
            mUpdateConfigManager.removeUpdated(name);
        }
    }

    public void updateConfig() {
        updateConfig(mFileClazz);
    }

    public boolean needUpdate() {
        return needUpdate(getName());
    }

    /**
     * True only while the name is in the manager's list; with no manager it is false.
     */
    public boolean needUpdate(String name) {
        if (mUpdateConfigManager == null) {
            return false;
        }
        return mUpdateConfigManager.isUpdated(name);
    }
}
