package com.vivo.contentcatcher.config.process.read;

import android.content.Context;

import com.vivo.contentcatcher.config.process.ConfigHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.log.ContentCatcherLog;

/**
 * Loads each config class's instance once, from whichever of the cached file and the bundled
 * asset has the higher version. On a tie the asset wins. The asset is written to the cache only
 * when it is strictly newer, so "<cacheDir>/<SimpleName>.json" exists once a class is loaded.
 */
public class ConfigRead {
    private static final String TAG = "ConfigRead";
    private final Context mContext;
    private final Set<Class<?>> mLoaded = Collections.synchronizedSet(new HashSet<>());

    public ConfigRead(Context context) {
        mContext = context;
    }

    public void initConfigFile(Class<?> clazz) {
        if (mLoaded.contains(clazz)) {
            return;
        }
        String assetsContent = ConfigHelper.getContentFromAssets(mContext, clazz);
        String localContent = ConfigHelper.getContentFromLocal(mContext, clazz);
        Object assetObject = ConfigHelper.getInstance(assetsContent, clazz);
        Object localObject = ConfigHelper.getInstance(localContent, clazz);
        int assetVersion = ConfigHelper.getVersion(assetObject);
        int localVersion = ConfigHelper.getVersion(localObject);
        ContentCatcherLog.debug(TAG, "[initConfigFile] " + clazz.getSimpleName() + " assetsVersion=" + assetVersion
                + ", localVersion=" + localVersion);
        if (assetVersion > localVersion) {
            ConfigHelper.saveContentFromLocal(mContext, clazz, assetsContent);
        }
        Object instance = localVersion > assetVersion ? localObject : assetObject;
        if (instance != null) {
            ConfigHelper.instanceObject(clazz, instance);
        }
        mLoaded.add(clazz);
    }
}
