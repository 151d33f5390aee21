/*
 * Static facade that routes each per-module config call to a store chosen by the module's type
 * from CoreHelper. One store per type is created on first use and kept in a concurrent map. Every
 * per-module method does nothing, or returns 0 or null, when the type has no store.
 * clearOldConfigs separately lists the config XML files on disk and wipes each one when the stored
 * SDK version is below the threshold.
 */
package com.vivo.vcodeimpl.config.storage;

import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.CoreHelper;
import com.vivo.vcodeimpl.data.prefs.PrefsHolder.SdkVersionPrefs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigSPManager {
    private final static String TAG = RuleUtil.genTag("ConfigSPManager");
    /**
     * Keyed by module type. Two threads may both build a store for a new type, and the later put
     * replaces the earlier one in the map.
     */
    private static final Map<Integer, ConfigSpStore> storeCache = new ConcurrentHashMap<>();

    public static void saveConfig(String moduleId, ModuleConfig config){
        ConfigSpStore store = getStore(moduleId);
        if(store != null){
            store.saveConfig(moduleId,config);
        }
    }

    /**
     * Getters return 0, or null in loadConfig, when no store exists. That matches the 0 default
     * the stores use for absent keys.
     */
    public static long getUpdateTime(String moduleId){
        ConfigSpStore store = getStore(moduleId);
        if(store != null){
            return store.getUpdateTime(moduleId);
        }
        return 0;
    }

    public static long getPTime(String moduleId){
        ConfigSpStore store = getStore(moduleId);
        if(store != null){
            return store.getPTime(moduleId);
        }
        return 0;
    }

    public static long getCTime(String moduleId){
        ConfigSpStore store = getStore(moduleId);
        if(store != null){
            return store.getCTime(moduleId);
        }
        return 0;
    }

    public static long getUpdatePTime(String moduleId){
        ConfigSpStore store = getStore(moduleId);
        if(store != null){
            return store.getUpdatePTime(moduleId);
        }
        return 0;
    }

    public static long getUpdateCTime(String moduleId){
        ConfigSpStore store = getStore(moduleId);
        if(store != null){
            return store.getUpdateCTime(moduleId);
        }
        return 0;
    }

    public static ModuleConfig loadConfig(String moduleId){
        ConfigSpStore store = getStore(moduleId);
        if(store != null){
            return store.loadConfig(moduleId);
        }
        return null;
    }

    private static ConfigSpStore getStore(String moduleId){
        // A cached store for the type is returned before CoreHelper's type name is looked up.
        int type = CoreHelper.getModuleType(moduleId);
        ConfigSpStore store = storeCache.get(type);
        if(store != null){
            return store;
        }
        String typeStr = CoreHelper.getTypeName(type);
        // Type 1 uses the app file and type 2 the SDK file. Types 3, 4 and 5, the F, N and K
        // modules, get an FNK store named after the type name. Type 0 and unlisted types get no
        // store, and nothing is cached for them.
        switch (type) {
            case 1:
                // The type name becomes the store's configKey, and FnkConfigSp also builds its
                // file name from it.
                store = new AppConfigSp(typeStr);
                break;
            case 2:
                store = new SdkConfigSp(typeStr);
                break;
            case 3:
            case 4:
            case 5:
                store = new FnkConfigSp(typeStr);
                break;
            case 0:
                store = null;
                break;
        }
        if(store != null) {
            storeCache.put(type, store);
        }
        return store;
    }

    /**
     * The store writes the current wall-clock time in milliseconds.
     */
    public static void saveUpdateTime(String moduleId){
        ConfigSpStore store = getStore(moduleId);
        if(store != null){
            store.saveUpdateTime(moduleId);
        }
    }

    public static void saveCTime(String moduleId, long time){
        ConfigSpStore store = getStore(moduleId);
        if(store != null){
            store.saveCTime(moduleId, time);
        }
    }

    public static void saveUpdatePTime(String moduleId, long time){
        ConfigSpStore store = getStore(moduleId);
        if(store != null){
            store.saveUpdatePTime(moduleId, time);
        }
    }

    public static void saveUpdateCTime(String moduleId, long time){
        ConfigSpStore store = getStore(moduleId);
        if(store != null){
            store.saveUpdateCTime(moduleId, time);
        }
    }

    public static void savePTime(String moduleId, long time){
        ConfigSpStore store = getStore(moduleId);
        if(store != null){
            store.savePTime(moduleId, time);
        }
    }

    private static List<ConfigSpStore> listStoreFiles(){
        List<ConfigSpStore> configSpStores = new ArrayList<>();
        // The parent of the app's files directory holds the "shared_prefs" directory where Android
        // keeps SharedPreferences XML files.
        File file = new File(TrackerConfigImpl.getInstance().getContext().getFilesDir().getPath());
        File fileChild = new File(file.getParent(), "shared_prefs");
        String[] list = fileChild.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return !TextUtils.isEmpty(name) && (name.equals("AppConfigs.xml")
                        || name.equals("SdkConfigs.xml")
                        || name.startsWith("FNKConfigs-"));
            }
        });
        // File.list gives null when the directory does not exist, and that case and no match both
        // return null.
        if(list == null || list.length <= 0){
            return null;
        }
        for(String sp : list){
            // Names without a dot after the first character are skipped. Example:
            // "FNKConfigs-F.xml" becomes "FNKConfigs-F", which maps to FnkConfigSp("F"), whose
            // file name is rebuilt as "FNKConfigs-F". App and SDK store file names do not depend
            // on the key passed here.
            if(sp.lastIndexOf(".") > 0) {
                sp = sp.substring(0, sp.lastIndexOf("."));
                if(sp.equals("AppConfigs")){
                    configSpStores.add(new AppConfigSp("A"));
                }
                if(sp.equals("SdkConfigs")){
                    configSpStores.add(new SdkConfigSp("S"));
                }
                if(sp.startsWith("FNKConfigs-F")){
                    configSpStores.add(new FnkConfigSp("F"));
                }
                if(sp.startsWith("FNKConfigs-N")){
                    configSpStores.add(new FnkConfigSp("N"));
                }
                if(sp.startsWith("FNKConfigs-K")){
                    configSpStores.add(new FnkConfigSp("K"));
                }
            }
        }
        return configSpStores;
    }

    /**
     * Clears the old xml config stores while the stored version is below 2438
     * and memory optimization is off.
     */
    public static void clearOldConfigs() {
        if (SdkVersionPrefs.getSdkVersion() < 2438L && !SystemUtil.isMemoryOptimization(
                TrackerConfigImpl.getInstance().getContext())) {
            // The version is recorded before the listing, so it is recorded even when no files are
            // found and the method returns early.
            SdkVersionPrefs.setSdkVersion();
            LogUtil.d(TAG, "clear configs");
            List<ConfigSpStore> configSpStoreList = listStoreFiles();
            if (null == configSpStoreList) {
                LogUtil.d(TAG, "config is null!");
                return;
            }

            // Each store was opened with SharedPreferences, since this branch runs only with
            // memory optimization off. Clearing it removes every module's config and timestamps in
            // that file.
            for (ConfigSpStore configSpStore : configSpStoreList) {
                LogUtil.d(TAG, "clear old config:" + configSpStore.configKey);
                configSpStore.clearAll();
            }
        }
    }
}
