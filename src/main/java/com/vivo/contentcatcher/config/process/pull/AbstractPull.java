/*
 * Collects pulled configuration candidates in a list shared with subclasses, then filters and
 * stores them. A subclass first fills mPullConfigList and then calls doPreserve, in that order.
 * doPreserve keeps only entries whose parsed version is higher than both the bundled assets copy
 * and the local copy, and saves each one. Classes in the persistent registry are gathered into one
 * content-change notification; the rest are rebuilt here from the new content. The list is cleared
 * at the end, so each trigger starts empty.
 */
package com.vivo.contentcatcher.config.process.pull;

import android.content.Context;
import android.net.Uri;

import app.stats.CatcherConfigReporter;

import com.vivo.contentcatcher.config.process.ConfigHelper;
import com.vivo.contentcatcher.persistent.helper.PersistentConfigHelper;

import app.log.ContentCatcherLog;

import app.util3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPull implements IPull {
    private final static String TAG = "AbstractPull";

    protected Context mContext;

    /**
     * Filled by the subclass fetch step and drained by doPreserve; nothing synchronizes access, so
     * both steps are run on the same worker thread.
     */
    protected List<PullConfigMode> mPullConfigList = new ArrayList<>();

    public AbstractPull(Context appContext) {
        // Keeps the application context so the long-lived puller does not hold on to a
        // shorter-lived component.
        mContext = appContext.getApplicationContext();
    }

    /**
     * Determines which pulled configs need to be updated: a pulled config is kept only if its version
     * is larger than both the assets version and the local version.
     */
    private List<PullConfigMode> getUpdateConfigList(List<PullConfigMode> pullConfigList) {
        List<PullConfigMode> updateConfigList = new ArrayList<>();

        for (PullConfigMode pullConfigMode : pullConfigList) {
            Class clazz = pullConfigMode.getClazz();
            String content = pullConfigMode.getContent();
            // Entries with no class, or whose content does not parse into an object, are dropped
            // without a count.
            if (clazz == null) {
                continue;
            }

            Object pullObject = ConfigHelper.getInstance(content, clazz);
            if (pullObject == null) {
                continue;
            }

            String assetsContent = ConfigHelper.getContentFromAssets(mContext, clazz);
            // Get the object of the assets configuration file
            Object assetObject = ConfigHelper.getInstance(assetsContent, clazz);

            String localContent = ConfigHelper.getContentFromLocal(mContext, clazz);
            // Get the object of the local configuration file
            Object localObject = ConfigHelper.getInstance(localContent, clazz);

            int pullVersion = ConfigHelper.getVersion(pullObject);
            int assetVersion = ConfigHelper.getVersion(assetObject);
            int localVersion = ConfigHelper.getVersion(localObject);

            // Both comparisons are strict: pull 5, assets 3, local 4 keeps the entry, while pull 4
            // with local 4 drops it.
            if (pullVersion > assetVersion && pullVersion > localVersion) {
                CatcherConfigReporter.increaseCount(pullConfigMode.getConfigName(),
                        "parse_success_times");
                updateConfigList.add(pullConfigMode);
            }

        }

        return updateConfigList;
    }

    @Override
    public void doPreserve() {
        List<PullConfigMode> updateConfigList = getUpdateConfigList(mPullConfigList);

        ArrayList<String> updateClassIdentifiers = new ArrayList<>();
        ContentCatcherLog.debug(TAG,"[doPreserve] updateConfigList is " + updateConfigList.size());
        for (PullConfigMode pullConfigMode : updateConfigList) {
            Class clazz = pullConfigMode.getClazz();
            String content = pullConfigMode.getContent();

            // A failed save only skips the write counter; the entry is still notified or rebuilt
            // below.
            boolean result = ConfigHelper.saveContentFromLocal(mContext, clazz, content);
            if (result) {
                CatcherConfigReporter.increaseCount(pullConfigMode.getConfigName(), "write_success_times");
            }

            String identify = clazz.getSimpleName();
            // Registered persistent classes are not rebuilt in this process; their simple names
            // are batched for the notification instead.
            if (PersistentConfigHelper.configClassNames.containsKey(identify)) {
                updateClassIdentifiers.add(identify);
                continue;
            }

            // Create the config object from the new content
            ConfigHelper.instanceObject(clazz, content);
        }
        ContentCatcherLog.debug(TAG,"[doPreserve] updateClassIdentifiers size=" + updateClassIdentifiers.size());

        if (updateClassIdentifiers.size() > 0) {
            // For example, names "A" and "B" become "A=B", which is appended as the query of the
            // notify URI.
            String result = StringUtils.joinList(updateClassIdentifiers, "=");
            ContentCatcherLog.debug(TAG,"[doPreserve] need notify, persistConfig=" + result);
            mContext.getContentResolver().notifyChange(
                    Uri.parse("content://vivo.content.catcher.traffic.bus/updateConfig?" + result), null);
        }

        // Cleared even for entries that were filtered out, so a later doPreserve sees only newly
        // queued entries.
        mPullConfigList.clear();
    }
}
