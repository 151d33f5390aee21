/*
 * Keeps a table from config names to config class names, loads those classes by name, and deletes
 * SharedPreferences files left under those names. The instance initializer fills the table once
 * per object before any method runs, and both getClazz and the cleanup read it. The cleanup runs
 * on HeavyWorkExecutor, so preProcessConfig returns before it finishes.
 */
package com.vivo.contentcatcher.config.process;

import android.content.Context;

import com.vivo.contentcatcher.config.list.aie.AieFunctionWhiteList;
import com.vivo.contentcatcher.config.list.catcher.CatcherImageViewWhiteList;
import com.vivo.contentcatcher.config.list.catcher.CatcherInterfaceSecurityWhiteList;
import com.vivo.contentcatcher.config.list.catcher.CatcherMapViewWhiteList;
import com.vivo.contentcatcher.config.list.catcher.CatcherTextViewCustomWhiteList;
import com.vivo.contentcatcher.config.list.catcher.CatcherWebViewWhiteList;
import com.vivo.contentcatcher.config.list.tts.TTSContentBlackList;
import com.vivo.contentcatcher.config.list.tts.TTSJavaScriptWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelBrowserTitleWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelChunkViewWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelContentBlackListV2;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelMallWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelScreenShotWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelViewBlackListV2;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelViewPriorityWhiteListV2;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelViewWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelWebImageWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelWebNodeBlackList;
import com.vivo.contentcatcher.persistent.helper.PersistentConfigHelper;

import app.log.ContentCatcherLog;
import app.util.ReflectUtils;
import app.util2.HeavyWorkExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigPrepare {
    private static final String TAG = "ConfigPrepare";
    /**
     * Keys are the names passed to getClazz and the base names matched in shared_prefs; values are
     * fully qualified class names for ReflectUtils.loadClass. A key need not equal the class's
     * simple name: "VTouchContentBlackListV2" maps to EvveVelContentBlackListV2.
     */
    private Map<String, String> mAllConfigClassPaths;

    {
        // Instance initializers run before any constructor body, so the table is ready from
        // construction on.
        initConfigPaths();
    }

    private void initConfigPaths() {
        mAllConfigClassPaths = new HashMap<>();
        mAllConfigClassPaths.put("CatcherImageViewWhiteList",
                CatcherImageViewWhiteList.class.getName());
        mAllConfigClassPaths.put("CatcherMapViewWhiteList",
                CatcherMapViewWhiteList.class.getName());
        mAllConfigClassPaths.put("CatcherWebViewWhiteList",
                CatcherWebViewWhiteList.class.getName());
        mAllConfigClassPaths.put("CatcherTextViewCustomWhiteList",
                CatcherTextViewCustomWhiteList.class.getName());
        mAllConfigClassPaths.put("CatcherInterfaceSecurityWhiteList",
                CatcherInterfaceSecurityWhiteList.class.getName());
        mAllConfigClassPaths.put("AieFunctionWhiteList",
                AieFunctionWhiteList.class.getName());
        mAllConfigClassPaths.put("TTSContentBlackList",
                TTSContentBlackList.class.getName());
        mAllConfigClassPaths.put("TTSJavaScriptWhiteList",
                TTSJavaScriptWhiteList.class.getName());
        mAllConfigClassPaths.put("EvveVelBrowserTitleWhiteList",
                EvveVelBrowserTitleWhiteList.class.getName());
        mAllConfigClassPaths.put("EvveVelChunkViewWhiteList",
                EvveVelChunkViewWhiteList.class.getName());
        mAllConfigClassPaths.put("EvveVelViewWhiteList",
                EvveVelViewWhiteList.class.getName());
        mAllConfigClassPaths.put("VTouchContentBlackListV2",
                EvveVelContentBlackListV2.class.getName());
        mAllConfigClassPaths.put("EvveVelMallWhiteList",
                EvveVelMallWhiteList.class.getName());
        mAllConfigClassPaths.put("VTouchViewBlackListV2",
                EvveVelViewBlackListV2.class.getName());
        mAllConfigClassPaths.put("EvveVelWebImageWhiteList",
                EvveVelWebImageWhiteList.class.getName());
        mAllConfigClassPaths.put("EvveVelWebNodeBlackList",
                EvveVelWebNodeBlackList.class.getName());
        mAllConfigClassPaths.put("EvveVelScreenShotWhiteList",
                EvveVelScreenShotWhiteList.class.getName());
        mAllConfigClassPaths.put("VTouchViewPriorityWhiteListV2",
                EvveVelViewPriorityWhiteListV2.class.getName());
        // Added last, so a PersistentConfigHelper entry with an existing key replaces the one
        // above.
        mAllConfigClassPaths.putAll(PersistentConfigHelper.configClassNames);
    }

    /**
     * Any Throwable from the lookup or load is logged at debug level and gives null.
     */
    public Class<?> getClazz(String name) {
        try {
            return ReflectUtils.loadClass(mAllConfigClassPaths.get(name));
        } catch (Throwable e) {
            ContentCatcherLog.debug(TAG, "[getClazz] ClassNotFoundException = " + e);
        }
        return null;
    }

    /**
     * Returns at once; Exceptions from the cleanup are logged, while Errors are not caught here.
     */
    public void preProcessConfig(final Context context) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    clearInvalidConfigSp(context);
                } catch (Exception e) {
                    ContentCatcherLog.debug(TAG, "[ConfigEngine] Exception = " + e);
                }
            }
        });
    }

    private void clearInvalidConfigSp(Context context) {
        // The app data directory is taken as the parent of the cache directory:
        // "/data/user/0/pkg/cache" becomes "/data/user/0/pkg", and its "shared_prefs" child is
        // scanned.
        String rootPath = context.getCacheDir().getAbsolutePath();
        rootPath = rootPath.substring(0, rootPath.lastIndexOf(File.separator));
        ContentCatcherLog.debug(TAG, "[clearInvalidConfigSp] start root=" + rootPath);
        String target = rootPath.concat(File.separator).concat("shared_prefs");
        File targetDir = new File(target);
        if (!targetDir.exists()) {
            ContentCatcherLog.warn(TAG, "[clearInvalidConfigSp] file is not exists");
            return;
        }

        // listFiles gives null when the path is not a readable directory; that case and an empty
        // directory both end the pass.
        File[] files = targetDir.listFiles();
        if (files == null || files.length == 0) {
            ContentCatcherLog.warn(TAG, "[clearInvalidConfigSp] no files!");
            return;
        }
        List<String> blackName = new ArrayList<>();
        // Files whose base name is "collect_data" are deleted along with those named after a
        // config key.
        blackName.add("collect_data");

        List<File> temp = new ArrayList<>();
        // Only the table's keys are compared; the class names play no part here.
        Set<String> avaliableName = mAllConfigClassPaths.keySet();
        for (File file : files) {
            String name = file.getName();
            // The extension is stripped, so "EvveVelMallWhiteList.xml" is compared as
            // "EvveVelMallWhiteList". Files with other names are kept.
            String res = name.substring(0, name.lastIndexOf("."));
            if (avaliableName.contains(res) || blackName.contains(res)) {
                temp.add(file);
            }
        }

        // Deletion follows the full scan, and each delete result is ignored, so a file that cannot
        // be removed is left in place without notice.
        for (File file : temp) {
            file.delete();
        }
    }
}
