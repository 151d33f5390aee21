/*
 * Loads, versions and caches JSON configuration lists. configClassNames maps each config class's
 * simple name to its fully qualified name. getContentFromAssets reads a class's bundled default
 * JSON from the app assets, finding the file through that class's static
 * DEFAULT_CONFIG_ASSETS_PATH field. getConfigVersion pulls the integer "version" out of such
 * content, and saveContentToCache writes content into the cache directory under a name derived
 * from the class. Parse, read and write failures are caught and become -1, an empty or partial
 * string, or false.
 */
package com.vivo.contentcatcher.persistent.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import app.log.ContentCatcherLog;
import app.util3.FileUtils;
import app.util3.IOUtils;
import app.util3.ReflectUtils;
import app.util3.StringUtils;

import com.vivo.contentcatcher.persistent.config.combine.CombineComponentBlackList;
import com.vivo.contentcatcher.persistent.config.favorite.FavoriteActivityBlackList;
import com.vivo.contentcatcher.persistent.config.favorite.FavoriteActivityChangeWhiteList;
import com.vivo.contentcatcher.persistent.config.favorite.FavoriteActivityMonitorWhiteList;
import com.vivo.contentcatcher.persistent.config.tips.TipsActivityChangeWhiteList;
import com.vivo.contentcatcher.persistent.config.evvevel.EvveVelClipBoardWhiteList;
import com.vivo.contentcatcher.persistent.config.evvevel.EvveVelComponentBlackList;
import com.vivo.contentcatcher.persistent.config.evvevel.EvveVelComponentWhiteList;
import com.vivo.contentcatcher.persistent.config.evvevel.EvveVelDelayTimeWhiteList;
import com.vivo.contentcatcher.persistent.config.evvevel.EvveVelGameAppNameBlackList;
import com.vivo.contentcatcher.persistent.config.evvevel.EvveVelGameComponentBlackList;
import com.vivo.contentcatcher.persistent.config.evvevel.EvveVelGameKeyWordWhiteList;
import com.vivo.contentcatcher.persistent.config.evvevel.EvveVelSystemAppWhiteList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

import reporter.ConfigReporter;

public class PersistentConfigHelper {
    private static final String TAG = "PersistentConfigHelper";
    /**
     * Public and mutable. Keys are simple names, so two config classes with the same simple name
     * would overwrite each other. For example, key "EvveVelClipBoardWhiteList" maps to that class
     * name prefixed with its evvevel config package.
     */
    public static HashMap<String, String> configClassNames = new HashMap<String, String>(){{
        put(FavoriteActivityBlackList.class.getSimpleName(), FavoriteActivityBlackList.class.getName());
        put(FavoriteActivityChangeWhiteList.class.getSimpleName(), FavoriteActivityChangeWhiteList.class.getName());
        put(FavoriteActivityMonitorWhiteList.class.getSimpleName(), FavoriteActivityMonitorWhiteList.class.getName());
        put(TipsActivityChangeWhiteList.class.getSimpleName(), TipsActivityChangeWhiteList.class.getName());
        put(EvveVelComponentBlackList.class.getSimpleName(), EvveVelComponentBlackList.class.getName());
        put(EvveVelComponentWhiteList.class.getSimpleName(), EvveVelComponentWhiteList.class.getName());
        put(CombineComponentBlackList.class.getSimpleName(), CombineComponentBlackList.class.getName());
        put(EvveVelGameAppNameBlackList.class.getSimpleName(), EvveVelGameAppNameBlackList.class.getName());
        put(EvveVelSystemAppWhiteList.class.getSimpleName(), EvveVelSystemAppWhiteList.class.getName());
        put(EvveVelGameComponentBlackList.class.getSimpleName(), EvveVelGameComponentBlackList.class.getName());
        put(EvveVelGameKeyWordWhiteList.class.getSimpleName(), EvveVelGameKeyWordWhiteList.class.getName());
        put(EvveVelClipBoardWhiteList.class.getSimpleName(), EvveVelClipBoardWhiteList.class.getName());
        put(EvveVelDelayTimeWhiteList.class.getSimpleName(), EvveVelDelayTimeWhiteList.class.getName());
    }};

    /**
     * get config version of config content, -1 if missing or unparsable
     */
    public static int getConfigVersion(String config, String configName) {
        // Logs before checking for null. The result is -1 for null input, for JSON without a
        // "version" key or with a non-numeric one, and for unparsable text. optInt also converts a
        // numeric string, so {"version":"7"} yields 7, the same as {"version":7}.
        ContentCatcherLog.debug(TAG, "[getConfigVersion] start name=" + configName);
        int version = -1;
        if (null == config) {
            return version;
        }
        try {
            JSONObject versionConfigJO = new JSONObject(config);
            version = versionConfigJO.optInt("version", -1);
        } catch (Exception e) {
            // Only failures from building the JSON object reach here. The full stack trace is
            // reported under configName and the method still returns -1.
            String errorStack = StringUtils.getStackTraceString(e);
            ConfigReporter.getInstance().reportConfigInfo(configName, errorStack);
        }

        return version;
    }

    /**
     * get config content from assets
     */
    public static String getContentFromAssets(Context sContext, Class<?> clazz) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            // Each config class passed here must declare DEFAULT_CONFIG_ASSETS_PATH as a String,
            // because the path is read from that static field by reflection. A non-String value
            // fails the cast and lands in the catch, which yields an empty string.
            String assetsConfigPath = (String) ReflectUtils.getStaticFieldValue(clazz, "DEFAULT_CONFIG_ASSETS_PATH");
            if (TextUtils.isEmpty(assetsConfigPath)) {
                ContentCatcherLog.warn(TAG, "[getContentFromAssets] path is null or empty");
                return "";
            }
            AssetManager assetManager = sContext.getAssets();
            // Lines are appended without separators, so a multi-line JSON file comes back as one
            // line. This does not matter for JSON, but words split across lines in other text
            // would be merged.
            reader = new BufferedReader(new InputStreamReader(assetManager.open(assetsConfigPath)));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            // A failure partway through reading still returns the lines read before it, so callers
            // may get truncated content rather than an empty string.
            ContentCatcherLog.error(TAG, "[getContentFromAssets], the error is " + e.getMessage());
        } finally {
            IOUtils.closeQuietly(reader);
        }
        return sb.toString();
    }

    /**
     * save config content to cache path
     */
    public static boolean saveContentToCache(Context context, Class<?> clazz, String content) {
        try {
            // The cache dir path is concatenated directly with the simple class name and ".json",
            // so EvveVelComponentWhiteList becomes EvveVelComponentWhiteList.json. This is the
            // same simple name used as a key in configClassNames. Any Throwable, errors included,
            // yields false.
            String localConfigPath = FileUtils.getCacheDirPath(context)
                    .concat(clazz.getSimpleName())
                    .concat(".json");
            return FileUtils.writeLargeDiskFile(localConfigPath, content);
        } catch (Throwable e) {
            ContentCatcherLog.error(TAG, "[saveContentToCache] Throwable=" + e);
            return false;
        }
    }
}
