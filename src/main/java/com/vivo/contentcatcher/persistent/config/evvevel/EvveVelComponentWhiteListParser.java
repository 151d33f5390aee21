/*
 * Decides whether a component, meaning a package plus an activity class, may pass a per-package
 * page whitelist loaded from JSON config. BaseConfigUpdater's updateConfig drives
 * initConfigInstance, which fills the shared EvveVelComponentWhiteList.instance. isAllowPage
 * refreshes that config when needUpdate reports a change, copies its entries into a static cache
 * keyed by package-name hash, and then looks the component up. A package missing from the cache,
 * or one without pages, is allowed. A package with pages allows only the listed activity names,
 * and each match is reported through VCodeReporter.
 */
package com.vivo.contentcatcher.persistent.config.evvevel;

import android.content.ComponentName;
import android.content.Context;

import reporter.VCodeReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.util3.PackageUtils;

import app.log.ContentCatcherLog;

import com.vivo.contentcatcher.persistent.base.BaseConfigUpdater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：ComponentWhiteList的解析类
 */
public class EvveVelComponentWhiteListParser extends BaseConfigUpdater {
    private static final String TAG = "EvveVelComponentWhiteListParser";

    /**
     * Top-level keys of the config JSON; each element of the "list" array is read with the keys
     * below.
     */
    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_NOTE = "note";
    private static final String JSON_KEY_LIST = "list";

    private static final String JSON_KEY_LIST_LABEL = "label";
    private static final String JSON_KEY_LIST_PACKAGENAME = "packageName";
    private static final String JSON_KEY_LIST_CONFIG = "config";

    /**
     * Keys inside each element of an entry's "config" array.
     */
    private static final String JSON_KEY_LIST_CONFIG_NOTE = "note";
    private static final String JSON_KEY_LIST_CONFIG_ACTIVITYNAME = "activityName";

    /**
     * Cache of package entries keyed by the package name's hashCode(); filled lazily from
     * EvveVelComponentWhiteList.instance and emptied whenever the config version changes.
     */
    private static ConcurrentHashMap<Integer, EvveVelComponentWhiteList.ListBean> sEvveVelComponentWhiteListCache
            = new ConcurrentHashMap<>();

    /**
     * Hands the config class to BaseConfigUpdater; the shared parser in InstanceHolder passes
     * EvveVelComponentWhiteList.class.
     */
    public EvveVelComponentWhiteListParser(Class<?> configClass) {
        super(configClass);
    }

    /**
     * The holder class is initialised on first use, so the JVM creates the parser once, lazily.
     */
    private static EvveVelComponentWhiteListParser getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Synchronized on the class so refreshing, rebuilding and reading the cache never interleave
     * between callers. Example: with an entry for package "a.b" whose config lists "a.b.Main",
     * (a.b, a.b.Main) returns true and reports, (a.b, a.b.Other) returns false, and (c.d,
     * anything) returns true.
     */
    public static synchronized boolean isAllowPage(Context context, ComponentName componentName) {
        // 解析器工厂处理版本问题, 这里检测到版本更新则需要清空数据缓存，做重新查询缓存的操作
        if (getInstance().needUpdate()) {
            // The config is reloaded before the cache is cleared, so the rebuild below reads the
            // new data.
            getInstance().updateConfig();
            sEvveVelComponentWhiteListCache.clear();

        }

        // Runs on first use, after a version change, and on every call while the whitelist yields
        // no entries.
        if (sEvveVelComponentWhiteListCache.isEmpty()) {
            List<EvveVelComponentWhiteList.ListBean> list = EvveVelComponentWhiteList.instance.getList();
            // Nothing loaded yet, so load once more before building the cache.
            if (list.isEmpty()) {
                EvveVelComponentWhiteListParser.getInstance().updateConfig();
                list = EvveVelComponentWhiteList.instance.getList();
            }
            for (EvveVelComponentWhiteList.ListBean appChannelBean : list) {
                // Keyed by the package name's hashCode; a later entry for the same package
                // replaces an earlier one.
                sEvveVelComponentWhiteListCache.put(appChannelBean.getPackageName().hashCode(), appChannelBean);
            }
            // 完成以上操作后相应的数据已经放入到缓存中，清空这些数据的集合引用
            list.clear();
        }
        // A null component becomes package "" and activity "", so the lookup below still runs
        // without a null check.
        String componentList;
        String activityName = "";
        if (componentName != null) {
            componentList = componentName.getPackageName();
        } else {
            componentList = "";
        }
        if (componentName != null) {
            activityName = componentName.getClassName();
        }

        EvveVelComponentWhiteList.ListBean sEvveVelComponentWhiteList = sEvveVelComponentWhiteListCache.get(componentList.hashCode());
        if (sEvveVelComponentWhiteList != null) {
            // An entry with a null or empty config falls through to the final allow.
            if (sEvveVelComponentWhiteList.getConfig() != null && !sEvveVelComponentWhiteList.getConfig().isEmpty()) {
                for (EvveVelComponentWhiteList.ListBean.ConfigBean componentBean : sEvveVelComponentWhiteList.getConfig()) {
                    // Exact, case-sensitive match of the activity class name against each
                    // configured activityName.
                    if (activityName.equals(componentBean.getActivityName())) {
                        // Reports the hit with the config's type name, note and version, the
                        // package, the activity, the package's installed version code and the
                        // entry's notes.
                        VCodeReporter.getInstance().reportVCodeConfig("1", EvveVelComponentWhiteList.class.getSimpleName(),
                                EvveVelComponentWhiteList.instance.getNote(), String.valueOf(EvveVelComponentWhiteList.instance.getVersion()), componentList, activityName,
                                String.valueOf(PackageUtils.getVersionCodeByPackage(context,componentList)), componentBean.getNotes());
                        return true;
                    }
                }
                // The package is configured with pages but this activity is not among them.
                return false;
            }
        }
        // 未配置该包名或该包名未配置页面时均放行
        return true;
    }

    /**
     * Parses the JSON into the shared instance; optInt and optString give 0 and "" for missing
     * keys. A missing or empty "list" only logs and leaves the instance's previous list in place,
     * while version and note are still overwritten.
     */
    @Override
    protected void initConfigInstance(String jsonData) throws Exception{

        EvveVelComponentWhiteList evveVelComponentWhiteList = EvveVelComponentWhiteList.instance;
        JSONObject jsonObject = new JSONObject(jsonData);
        evveVelComponentWhiteList.setVersion(jsonObject.optInt(JSON_KEY_VERSION));
        evveVelComponentWhiteList.setNote(jsonObject.optString(JSON_KEY_NOTE));

        /** List */
        JSONArray listItems = jsonObject.optJSONArray(JSON_KEY_LIST);

        if (listItems != null && listItems.length() != 0) {

            // The new list is attached before it is filled, so entries appear on the instance as
            // they are added.
            List<EvveVelComponentWhiteList.ListBean> listBeans = new ArrayList<>();
            evveVelComponentWhiteList.setList(listBeans);

            int listCount = listItems.length();
            for (int i = 0; i < listCount; i++) {
                // 一个List_item_Bean
                JSONObject listItem = listItems.getJSONObject(i);
                EvveVelComponentWhiteList.ListBean listOfOneBean = new EvveVelComponentWhiteList.ListBean();
                listOfOneBean.setLabel(listItem.optString(JSON_KEY_LIST_LABEL));
                listOfOneBean.setPackageName(listItem.optString(JSON_KEY_LIST_PACKAGENAME));

                /** Config */
                JSONArray configItems = listItem.optJSONArray(JSON_KEY_LIST_CONFIG);

                if (configItems != null && configItems.length() != 0) {
                    List<EvveVelComponentWhiteList.ListBean.ConfigBean> configBeans = new ArrayList<>();
                    listOfOneBean.setConfig(configBeans);
                    for (int j = 0; j < configItems.length(); j++) {
                        // 一个Config_item_Bean
                        JSONObject configItem = configItems.optJSONObject(j);
                        EvveVelComponentWhiteList.ListBean.ConfigBean configBean = new EvveVelComponentWhiteList.ListBean.ConfigBean();
                        configBean.setActivityName(configItem.optString(JSON_KEY_LIST_CONFIG_ACTIVITYNAME));
                        configBean.setNotes(configItem.optString(JSON_KEY_LIST_CONFIG_NOTE));
                        configBeans.add(configBean);
                    }
                    // A package is added only when its config array has at least one element.
                    listBeans.add(listOfOneBean);
                }
            }
        } else {
            ContentCatcherLog.info(TAG, "[parseEvveVelComponentWhiteList] app empty");
        }
    }

    private static class InstanceHolder {
        private static final EvveVelComponentWhiteListParser instance = new EvveVelComponentWhiteListParser(EvveVelComponentWhiteList.class);
    }
}
