/*
 * Decides whether an activity page is allowed by matching its package and class against a
 * component blacklist parsed from JSON. initConfigInstance fills the shared
 * CombineComponentBlackList.instance with version, note and per-package entries, each holding
 * widgets with an activity name and optional device types. isAllowPage is synchronized on the
 * class. It re-parses when the config's name is marked updated, indexes the package entries into a
 * static map, then looks up the component. Unlisted packages are allowed, packages listed without
 * widgets are blocked entirely, and a listed activity is blocked, and reported, when the device
 * type fits.
 */
package com.vivo.contentcatcher.persistent.config.combine;

import android.content.ComponentName;
import android.content.Context;

import reporter.VCodeReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log.ContentCatcherLog;
import app.util3.PackageUtils;
import app.util3.SystemUtils;

import com.vivo.contentcatcher.persistent.base.BaseConfigUpdater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组件黑名单Parser
 */
public class CombineComponentBlackListParser extends BaseConfigUpdater {
    private static final String TAG = "CombineComponentBlackListParser";
    /**
     * Keyed by packageName.hashCode(); names with equal hashes share one slot, and the entry put
     * last wins.
     */
    private static ConcurrentHashMap<Integer, CombineComponentBlackList.PackageConfigBean> sCombineComponentBlackListCache = new ConcurrentHashMap<>();
    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_NOTE = "note";
    private static final String JSON_KEY_PACKAGECONFIG = "packageConfig";
    private static final String JSON_KEY_PACKAGECONFIG_PACKAGENAME = "packageName";
    private static final String JSON_KEY_PACKAGECONFIG_PACKAGENAME_WIDGET = "widget";
    private static final String JSON_KEY_PACKAGECONFIG_PACKAGENAME_WIDGET_ACTIVITYNAME = "activityName";
    private static final String JSON_KEY_PACKAGECONFIG_PACKAGENAME_WIDGET_DEVICETYPE = "deviceType";
    private static final String JSON_KEY_PACKAGECONFIG_PACKAGENAME_LABEL = "label";


    /**
     * Created with CombineComponentBlackList.class, so getName() gives
     * "CombineComponentBlackList", the name the update mark is checked and cleared under.
     */
    private static CombineComponentBlackListParser getInstance() {
        return CombineParserHolder.instance;
    }

    private static class CombineParserHolder {
        final static CombineComponentBlackListParser instance = new CombineComponentBlackListParser(CombineComponentBlackList.class);
    }

    public CombineComponentBlackListParser(Class<?> fileClazz) {
        super(fileClazz);
    }

    /**
     * 判断页面是否允许（未命中黑名单组件）
     * @param context Context
     * @param componentName ComponentName
     * @return 是否允许该页面
     */
    public static synchronized boolean isAllowPage(Context context, ComponentName componentName) {
        if (getInstance().needUpdate()) {
            getInstance().updateConfig();
            // Clearing the map forces the block below to rebuild it from the freshly parsed list.
            sCombineComponentBlackListCache.clear();
        }
        // 内存缓存到map中，缓存key为packageName.hashCode的值，values为PackageConfigBean
        if (sCombineComponentBlackListCache.isEmpty()) {
            CopyOnWriteArrayList<CombineComponentBlackList.PackageConfigBean> packageConfig = CombineComponentBlackList.instance.getPackageConfig();
            // If the parsed list is empty, the config is read and parsed again before indexing.
            // With a config that has no entries, the map stays empty, so every call repeats this
            // read.
            if (packageConfig.isEmpty()) {
                getInstance().updateConfig();
                packageConfig = CombineComponentBlackList.instance.getPackageConfig();
            }
            for (CombineComponentBlackList.PackageConfigBean config : packageConfig) {
                sCombineComponentBlackListCache.put(config.getPackageName().hashCode(), config);
            }
            // The list returned by getPackageConfig is emptied once its entries are in the map;
            // lookups use only the map.
            packageConfig.clear();
        }
        // A null component gives empty names, which are looked up like any other.
        String packageName = componentName != null ? componentName.getPackageName() : "";
        String className = componentName != null ? componentName.getClassName() : "";
        // 若已经缓存了packageName的黑名单数据，则只需匹配activityName，未缓存则直接允许
        CombineComponentBlackList.PackageConfigBean packageConfigBean = sCombineComponentBlackListCache.get(packageName.hashCode());
        // A package with no blacklist entry is always allowed.
        if (packageConfigBean == null) {
            return true;
        }
        List<CombineComponentBlackList.PackageConfigBean.WidgetBean> widget = packageConfigBean.getWidget();
        // A package listed without widgets is blocked for every activity.
        if (widget == null || packageConfigBean.getWidget().isEmpty()) {
            return false;
        }
        boolean isAllow = false;
        // Only the first widget whose activity name equals the class name decides; the loop stops
        // there.
        for (CombineComponentBlackList.PackageConfigBean.WidgetBean widgetBean : packageConfigBean.getWidget()) {
            if (widgetBean.getActivityName() != null && widgetBean.getActivityName().equals(className)) {
                List<String> deviceList = widgetBean.getDeviceType();
                // isAllow actually means a blacklist hit. Example: device types ["a","b"] on a
                // device of type "b" is a hit. An empty or missing list is a hit on every device.
                // Types ["a"] on a device of type "c" is no hit.
                isAllow = deviceList == null || deviceList.isEmpty() || deviceList.contains(SystemUtils.loadDeviceType());
                if (isAllow) {
                    // Reported only on a hit; the device type is sent only when the widget listed
                    // device types.
                    VCodeReporter.getInstance().reportVCodeConfig("2", CombineComponentBlackList.class.getSimpleName(), CombineComponentBlackList.instance.getNote(), String.valueOf(CombineComponentBlackList.instance.getVersion()), packageName, className, String.valueOf(PackageUtils.getVersionCodeByPackage(context, packageName)), widgetBean.getNote(), deviceList == null || deviceList.isEmpty() ? "" : SystemUtils.loadDeviceType());
                }
                break;
            }
        }
       // Inverted, so a hit returns false (page not allowed), and a listed package whose activity
       // matches no widget returns true.
       return !isAllow;
    }

    /**
     * Json解析并填充实例
     * @param content configJson
     */
    @Override
    public void initConfigInstance(String content) {
        // Fills the shared instance in place; version and note are set before the array is
        // checked.
        CombineComponentBlackList instance = CombineComponentBlackList.instance;
        try {
            JSONObject rootObject = new JSONObject(content);
            // A missing version becomes 0 and a missing note becomes "".
            int version = rootObject.optInt(JSON_KEY_VERSION);
            instance.setVersion(version);
            String note = rootObject.optString(JSON_KEY_NOTE);
            instance.setNote(note);

            JSONArray packageConfigArray = rootObject.optJSONArray(JSON_KEY_PACKAGECONFIG);
            // Returning here skips setPackageConfig, so the instance keeps whatever list it held
            // before.
            if (packageConfigArray == null || packageConfigArray.length() == 0) {
                ContentCatcherLog.info(TAG, "[parseEvveVelComponentBlackList] app empty");
                return;
            }
            CopyOnWriteArrayList<CombineComponentBlackList.PackageConfigBean> packageConfig = new CopyOnWriteArrayList<>();
            // The new list is set before it is filled, so if a later element throws, the instance
            // keeps the entries parsed up to that point.
            instance.setPackageConfig(packageConfig);
            int totalPackageConfig = packageConfigArray.length();
            for (int i = 0; i < totalPackageConfig; i++) {
                JSONObject packageConfigObject = packageConfigArray.getJSONObject(i);
                CombineComponentBlackList.PackageConfigBean packageConfigBean = new CombineComponentBlackList.PackageConfigBean();
                String packageName = packageConfigObject.optString(JSON_KEY_PACKAGECONFIG_PACKAGENAME);
                packageConfigBean.setPackageName(packageName);
                String label = packageConfigObject.optString(JSON_KEY_PACKAGECONFIG_PACKAGENAME_LABEL);
                packageConfigBean.setLabel(label);
                packageConfig.add(packageConfigBean);

                JSONArray widgetArray = packageConfigObject.optJSONArray(JSON_KEY_PACKAGECONFIG_PACKAGENAME_WIDGET);
                if (widgetArray == null || widgetArray.length() == 0) {
                    // The widget list stays unset here, which isAllowPage treats as blocking the
                    // whole package.
                    continue;
                }
                List<CombineComponentBlackList.PackageConfigBean.WidgetBean> widget = new ArrayList<>();
                packageConfigBean.setWidget(widget);
                for (int j = 0; j <widgetArray.length(); j++) {
                    JSONObject widgetObject = widgetArray.getJSONObject(j);
                    CombineComponentBlackList.PackageConfigBean.WidgetBean widgetBean = new CombineComponentBlackList.PackageConfigBean.WidgetBean();
                    String activityName = widgetObject.optString(JSON_KEY_PACKAGECONFIG_PACKAGENAME_WIDGET_ACTIVITYNAME);
                    widgetBean.setActivityName(activityName);
                    String widgetNote = widgetObject.optString(JSON_KEY_NOTE);
                    widgetBean.setNote(widgetNote);
                    widget.add(widgetBean);
                    JSONArray deviceTypeArray = widgetObject.optJSONArray(JSON_KEY_PACKAGECONFIG_PACKAGENAME_WIDGET_DEVICETYPE);
                    if (deviceTypeArray == null || deviceTypeArray.length() == 0) {
                        // A widget without device types stays unrestricted and matches on every
                        // device.
                        continue;
                    }
                    List<String> deviceTypeList = new ArrayList<>();
                    widgetBean.setDeviceType(deviceTypeList);
                    for (int k = 0; k < deviceTypeArray.length(); k++) {
                        deviceTypeList.add(deviceTypeArray.getString(k));
                    }
                }
            }
        } catch (Exception e) {
            // Every parse error is caught here, so instanceSafely in the base class never sees it
            // and it is only logged, not reported.
            ContentCatcherLog.error(TAG, "[parseEvveVelComponentBlackList] Exception is " + e.getMessage());
        }
    }
}
