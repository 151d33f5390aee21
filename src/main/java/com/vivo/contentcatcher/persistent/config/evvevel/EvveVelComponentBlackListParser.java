/*
 * Decides whether a page of an app may be handled, using a JSON blacklist of packages and,
 * optionally, of activities per device type. isAllowPage refreshes the shared singleton config
 * when needUpdate says so and rebuilds a static map keyed by package-name hash. It then looks up
 * the component, and when the page is blocked it reports the hit through VCodeReporter before
 * returning false. initConfigInstance turns JSON text into the singleton's version, note and
 * package beans, which the map is built from.
 */
package com.vivo.contentcatcher.persistent.config.evvevel;

import android.content.ComponentName;
import android.content.Context;

import app.log.ContentCatcherLog;
import app.util3.PackageUtils;
import app.util3.SystemUtils;
import com.vivo.contentcatcher.persistent.base.BaseConfigUpdater;
import reporter.VCodeReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvveVelComponentBlackListParser extends BaseConfigUpdater {

    private static final String TAG = "EvveVelComponentBlackListParser";
    /**
     * Maps a package-name hash to its blacklist entry; it is emptied on update and refilled lazily
     * by isAllowPage.
     */
    private static ConcurrentHashMap<Integer, EvveVelComponentBlackList.PackageConfigBean> sEvveVelComponentBlackListCache = new ConcurrentHashMap<>();

    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_NOTE = "note";
    private static final String JSON_KEY_PACKAGECONFIG = "packageConfig";
    private static final String JSON_KEY_PACKAGECONFIG_PACKAGENAME = "packageName";
    private static final String JSON_KEY_PACKAGECONFIG_PACKAGENAME_LABEL = "label";
    private static final String JSON_KEY_PACKAGECONFIG_PACKAGENAME_WIDGET = "widget";
    private static final String JSON_KEY_PACKAGECONFIG_PACKAGENAME_WIDGET_ACTIVITYNAME = "activityName";
    private static final String JSON_KEY_PACKAGECONFIG_PACKAGENAME_WIDGET_DEVICETYPE = "deviceType";



    public EvveVelComponentBlackListParser(Class<?> configCls) {
        super(configCls);
    }

    /**
     * Holder idiom: the JVM creates the single parser once, on the first getInstance call.
     */
    private static class BlackListParserHolder {
        private static final EvveVelComponentBlackListParser instance = new EvveVelComponentBlackListParser(EvveVelComponentBlackList.class);
    }

    private static EvveVelComponentBlackListParser getInstance() {
        return BlackListParserHolder.instance;
    }

    /**
     * Returns true for any package absent from the list, including a null component, whose empty
     * package name is looked up like any other.
     */
    public static synchronized boolean isAllowPage(Context context, ComponentName componentName) {
        EvveVelComponentBlackListParser parser = EvveVelComponentBlackListParser.getInstance();
        if (parser.needUpdate()) {
            parser.updateConfig();
            sEvveVelComponentBlackListCache.clear();
        }
        // The singleton list is cleared after copying, so an empty map leads to one more
        // updateConfig before the code uses whatever list results.
        if (sEvveVelComponentBlackListCache.isEmpty()) {
            CopyOnWriteArrayList<EvveVelComponentBlackList.PackageConfigBean> packageConfig = EvveVelComponentBlackList.instance.getPackageConfig();
            if (packageConfig.isEmpty()) {
                parser.updateConfig();
                packageConfig = EvveVelComponentBlackList.instance.getPackageConfig();
            }
            for (EvveVelComponentBlackList.PackageConfigBean item : packageConfig) {
                // A package listed twice keeps only its last entry.
                sEvveVelComponentBlackListCache.put(item.getPackageName().hashCode(), item);
            }
            packageConfig.clear();
        }
        String packageName = componentName == null ? "" : componentName.getPackageName();
        String activityName = componentName == null ? "" : componentName.getClassName();
        EvveVelComponentBlackList.PackageConfigBean packageConfigBean = sEvveVelComponentBlackListCache.get(packageName.hashCode());
        if (packageConfigBean == null) {
            return true;
        }
        boolean isBlack = false;
        String note = "";
        // Without a widget list the whole package is blocked
        if (packageConfigBean.getWidget() == null || packageConfigBean.getWidget().isEmpty()) {
            isBlack = true;
            note = packageConfigBean.getLabel();
        } else {
            List<EvveVelComponentBlackList.PackageConfigBean.WidgetBean> widget = packageConfigBean.getWidget();
            // Only the first widget with the same activity name decides. A match whose device
            // types exclude this device still stops the search and leaves the page allowed; for
            // example, deviceType ["typeA"] on a device where loadDeviceType returns "typeB" gives
            // isBlack false.
            for (EvveVelComponentBlackList.PackageConfigBean.WidgetBean item : widget) {
                if (item.getActivityName() != null && item.getActivityName().equals(activityName)) {
                    List<String> deviceType = item.getDeviceType();
                    // A missing or empty device type list blocks the activity on every device.
                    isBlack = deviceType == null || deviceType.isEmpty() || deviceType.contains(SystemUtils.loadDeviceType());
                    if (isBlack) {
                        note = item.getNote();
                    }
                    break;
                }
            }
        }
        // A blocked page is reported with event code "1", the config's note and version, the app's
        // version code, the matching note (the widget note, or the package label when the whole
        // package is blocked) and this device type.
        if (isBlack) {

            String mNote = EvveVelComponentBlackList.instance.getNote();
            int mVersion = EvveVelComponentBlackList.instance.getVersion();
            String number = String.valueOf(mVersion);
            String versionCode = String.valueOf(PackageUtils.getVersionCodeByPackage(context, packageName));
            VCodeReporter.getInstance().reportVCodeConfig(
                    "1",
                    EvveVelComponentBlackList.class.getSimpleName(),
                    mNote,
                    number,
                    packageName,
                    activityName,
                    versionCode,
                    note,
                    SystemUtils.loadDeviceType());
        }
        return !isBlack;
    }

    /**
     * Reads version and note, then builds a new package list. A package gets a widget list only if
     * its JSON has a non-empty widget array, and a widget gets a device type list only if it has a
     * non-empty deviceType array. isAllowPage reads these missing lists as blocking the whole
     * package and blocking on all devices.
     */
    @Override
    protected void initConfigInstance(String json) throws Exception{
        EvveVelComponentBlackList mEvveVelComponentBlackList = EvveVelComponentBlackList.instance;
        JSONObject root = new JSONObject(json);
        mEvveVelComponentBlackList.setVersion(root.optInt(JSON_KEY_VERSION));
        mEvveVelComponentBlackList.setNote(root.optString(JSON_KEY_NOTE));
        JSONArray packageConfigArray = root.optJSONArray(JSON_KEY_PACKAGECONFIG);
        // With no packages the method returns before setPackageConfig, so the singleton keeps its
        // current list.
        if (packageConfigArray == null || packageConfigArray.length() == 0) {
            ContentCatcherLog.info(TAG, "[parseEvveVelComponentBlackList] app empty");
            return;
        }
        CopyOnWriteArrayList<EvveVelComponentBlackList.PackageConfigBean> mPackageConfig = new CopyOnWriteArrayList<>();
        mEvveVelComponentBlackList.setPackageConfig(mPackageConfig);
        int packageConfigCount = packageConfigArray.length();
        for (int iIndex = 0; iIndex < packageConfigCount; iIndex++) {
            JSONObject packageConfigObj = packageConfigArray.getJSONObject(iIndex);
            EvveVelComponentBlackList.PackageConfigBean packageNameBean = new EvveVelComponentBlackList.PackageConfigBean();
            packageNameBean.setPackageName(packageConfigObj.optString(JSON_KEY_PACKAGECONFIG_PACKAGENAME));
            packageNameBean.setLabel(packageConfigObj.optString(JSON_KEY_PACKAGECONFIG_PACKAGENAME_LABEL));
            // The bean is added before its widgets are parsed, so a package without widgets still
            // appears in the list.
            mPackageConfig.add(packageNameBean);
            JSONArray widgetArray = packageConfigObj.optJSONArray(JSON_KEY_PACKAGECONFIG_PACKAGENAME_WIDGET);
            if (widgetArray == null || widgetArray.length() == 0) {
                continue;
            }
            List<EvveVelComponentBlackList.PackageConfigBean.WidgetBean> mWidget = new ArrayList<>();
            packageNameBean.setWidget(mWidget);
            for (int i = 0; i < widgetArray.length(); i++) {
                JSONObject widgetObj = widgetArray.getJSONObject(i);
                EvveVelComponentBlackList.PackageConfigBean.WidgetBean widgetBean = new EvveVelComponentBlackList.PackageConfigBean.WidgetBean();
                widgetBean.setActivityName(widgetObj.optString(JSON_KEY_PACKAGECONFIG_PACKAGENAME_WIDGET_ACTIVITYNAME));
                // A widget's note is read with the same "note" key as the root note.
                widgetBean.setNote(widgetObj.optString(JSON_KEY_NOTE));
                mWidget.add(widgetBean);
                JSONArray deviceTypeArray = widgetObj.optJSONArray(JSON_KEY_PACKAGECONFIG_PACKAGENAME_WIDGET_DEVICETYPE);
                if (deviceTypeArray == null || deviceTypeArray.length() == 0) {
                    continue;
                }
                List<String> mDeviceType = new ArrayList<>();
                widgetBean.setDeviceType(mDeviceType);
                for (int j = 0; j < deviceTypeArray.length(); j++) {
                    mDeviceType.add(deviceTypeArray.getString(j));
                }
            }
        }
    }
}
