/*
 * Decides whether long press is allowed on a system app page by checking its package and activity
 * against include and exclude rules from a JSON config. checkSystemAppWhiteListV2 consults the
 * whitelist only when both EvveVelHelper checks pass for the package and context, and allows the
 * page otherwise. initConfigInstance fills the shared EvveVelSystemAppWhiteList instance. The
 * lookup refreshes through needUpdate and updateConfig, then answers from a static map keyed by
 * package-name hash. That map is read and rebuilt only under the synchronized entry method.
 */
package com.vivo.contentcatcher.persistent.config.evvevel;

import android.content.ComponentName;
import android.content.Context;

import reporter.VCodeReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util2.EvveVelHelper;

import app.util3.PackageUtils;

import com.vivo.contentcatcher.persistent.base.BaseConfigUpdater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统应用白名单配置解析
 */

public class EvveVelSystemAppWhiteListParser extends BaseConfigUpdater {

    /**
     * JSON keys: version and the packageConfig array at the top level; label, packageName and an
     * includes or excludes array on each package; activityName and notes on each rule entry.
     */
    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_PACKAGE_CONFIG = "packageConfig";
    private static final String JSON_KEY_INCLUDES = "includes";
    private static final String JSON_KEY_EXCLUDES = "excludes";
    private static final String JSON_KEY_LABEL = "label";
    private static final String JSON_KEY_PACKAGE_NAME = "packageName";
    private static final String JSON_KEY_ACTIVITY_NAME = "activityName";
    private static final String JSON_KEY_NOTES = "notes";

    public EvveVelSystemAppWhiteListParser(Class<?> T) {
        super(T);
    }

    /**
     * Holder idiom: the JVM creates the single parser, bound to EvveVelSystemAppWhiteList.class, on
     * the first getInstance() call.
     */
    private static class InstanceHolder {
        private static final EvveVelSystemAppWhiteListParser instance =
                new EvveVelSystemAppWhiteListParser(EvveVelSystemAppWhiteList.class);
    }

    private static EvveVelSystemAppWhiteListParser getInstance() {
        return EvveVelSystemAppWhiteListParser.InstanceHolder.instance;
    }

    /**
     * Package configs keyed by packageName.hashCode(). An empty map means it must be rebuilt from
     * EvveVelSystemAppWhiteList.
     */
    private static ConcurrentHashMap<Integer, EvveVelSystemAppWhiteList.PackageConfigBean> sSystemAPPWhiteListCache =
            new ConcurrentHashMap<>();

    /**
     * componentName must be non-null, because its names are read without a null check.
     */
    public static synchronized boolean checkSystemAppWhiteListV2(Context context, ComponentName componentName) {

        final String packageName = componentName.getPackageName();
        final String activityName = componentName.getClassName();
        // When either helper check fails, the method returns true without consulting or refreshing
        // the whitelist.
        if (EvveVelHelper.isVivoPackage(packageName) &&
                EvveVelHelper.isLongTouchShielded(context)) {
            return isInEvveVelSystemAPPWhiteList(context, packageName, activityName);
        } else {
            // 非系统应用100%允许长按
            return true;
        }
    }

    private static boolean isInEvveVelSystemAPPWhiteList(Context context,
                                                        String packageName, String activityName) {
        // A config update clears the map so that the rebuild below uses the new package configs.
        if (getInstance().needUpdate()) {
            getInstance().updateConfig();
            sSystemAPPWhiteListCache.clear();
        }
        // If the parsed list is empty, one more updateConfig is tried. If it is still empty, the
        // map stays empty and every package is rejected.
        if (sSystemAPPWhiteListCache.isEmpty()) {
            List<EvveVelSystemAppWhiteList.PackageConfigBean> packageConfigBeans = EvveVelSystemAppWhiteList.instance.getPackageConfig();
            if (packageConfigBeans.isEmpty()){
                getInstance().updateConfig();
                packageConfigBeans = EvveVelSystemAppWhiteList.instance.getPackageConfig();
            }
            for (EvveVelSystemAppWhiteList.PackageConfigBean packageConfigBean:packageConfigBeans){
                // Duplicate package names share a key, so the last config listed for a package
                // wins.
                sSystemAPPWhiteListCache.put(packageConfigBean.getPackageName().hashCode(),
                        packageConfigBean);
            }
            // The list returned by getPackageConfig is emptied once its entries are in the map.
            packageConfigBeans.clear();
        }

        final EvveVelSystemAppWhiteList.PackageConfigBean inList = sSystemAPPWhiteListCache.get(packageName.hashCode());
        // The equals check rejects a different package whose name has the same hashCode. Exclusion
        // is checked before inclusion, and short-circuiting means an excluded activity never
        // reaches isInclude. Each check reports only when it finds a match.
        return inList != null
                && inList.getPackageName().equals(packageName) &&
                !isExclude(activityName, inList, context) &&
                isInclude(activityName, inList, context);
    }

    /**
     * Returns true and reports when any exclude entry names exactly this activity. getExcludes is
     * non-null for beans built by initConfigInstance, which always sets both rule lists.
     */
    private static boolean isExclude(String activityName, EvveVelSystemAppWhiteList.PackageConfigBean packageConfigBean, Context context) {
        for (EvveVelSystemAppWhiteList.PackageConfigBean.ExcludesBean excludesBean :
                packageConfigBean.getExcludes()) {
            if (excludesBean.getActivityName().equals(activityName)) {
                VCodeReporter.getInstance().reportVCodeConfig("1",
                        EvveVelSystemAppWhiteList.class.getSimpleName()
                        , EvveVelSystemAppWhiteList.instance.getNote()
                        ,String.valueOf(EvveVelSystemAppWhiteList.instance.getVersion())
                        ,packageConfigBean.getPackageName()
                    ,activityName,String.valueOf(PackageUtils.getVersionCodeByPackage(
                       context, packageConfigBean.getPackageName())));
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true and reports on the first include entry whose activity name matches exactly;
     * returns false when none matches.
     */
    private static boolean isInclude(String activityName, EvveVelSystemAppWhiteList.PackageConfigBean packageConfigBean, Context context) {
        List<EvveVelSystemAppWhiteList.PackageConfigBean.IncludesBean> includesBeans = packageConfigBean.getIncludes();
        // An empty include list allows every activity that was not excluded.
        if (includesBeans.size() == 0){
            return true;
        }

        for (EvveVelSystemAppWhiteList.PackageConfigBean.IncludesBean includesBean :
                includesBeans) {
            if (includesBean.getActivityName().equals(activityName)) {
                VCodeReporter.getInstance().reportVCodeConfig("1",
                        EvveVelSystemAppWhiteList.class.getSimpleName(), EvveVelSystemAppWhiteList.instance.getNote(),
                        String.valueOf(EvveVelSystemAppWhiteList.instance.getVersion()),
                        packageConfigBean.getPackageName(),
                        activityName,String.valueOf(PackageUtils.getVersionCodeByPackage(context,
                                packageConfigBean.getPackageName())));
                return true;
            }
        }
        return false;
    }


    /**
     * Fills the shared EvveVelSystemAppWhiteList from JSON. A missing packageConfig array throws
     * before anything on the instance changes.
     */
    @Override
    protected void initConfigInstance(String content) throws Exception {
        // Version is set here, but the note is never read from this JSON, so the reports use
        // whatever note the instance already holds.
        EvveVelSystemAppWhiteList whiteList = EvveVelSystemAppWhiteList.instance;
        JSONObject evvevelSystemAppWhiteList = new JSONObject(content);
        JSONArray packageConfigs = evvevelSystemAppWhiteList.getJSONArray(JSON_KEY_PACKAGE_CONFIG);
        whiteList.setVersion(evvevelSystemAppWhiteList.optInt(JSON_KEY_VERSION));
        // The fresh list replaces the old one before parsing. An exception from a later item
        // leaves the instance with only the packages parsed so far.
        CopyOnWriteArrayList<EvveVelSystemAppWhiteList.PackageConfigBean> packageConfigBeans = new CopyOnWriteArrayList<>();
        whiteList.setPackageConfig(packageConfigBeans);
        for (int i = 0, isize = packageConfigs.length(); i < isize; i++) {
            JSONObject json = packageConfigs.getJSONObject(i);
            EvveVelSystemAppWhiteList.PackageConfigBean packageConfigBean =
                    new EvveVelSystemAppWhiteList.PackageConfigBean();
            packageConfigBean.setLabel(json.optString(JSON_KEY_LABEL));
            // A missing packageName becomes an empty string, and that empty name is what gets
            // hashed into the lookup map.
            packageConfigBean.setPackageName(json.optString(JSON_KEY_PACKAGE_NAME));
            final List<EvveVelSystemAppWhiteList.PackageConfigBean.IncludesBean> packageConfigBeanList =
                    new ArrayList<>();
            final List<EvveVelSystemAppWhiteList.PackageConfigBean.ExcludesBean> excludesList =
                    new ArrayList<>();
            packageConfigBean.setIncludes(packageConfigBeanList);
            packageConfigBean.setExcludes(excludesList);
            // The bean is added before its rule list is filled, so a malformed includes or
            // excludes entry can leave the bean in the list with a partial rule list.
            packageConfigBeans.add(packageConfigBean);
            // Includes take priority: when an item has both arrays, excludes are ignored. For
            // example, an item with includes [A] and excludes [B] keeps only A, so only A passes,
            // through isInclude, and B is blocked only because it is not A.
            if (json.has(JSON_KEY_INCLUDES)) {
                JSONArray includesJson = json.getJSONArray(JSON_KEY_INCLUDES);
                for (int j = 0, js = includesJson.length(); j < js; j++) {
                    String className = includesJson.getJSONObject(j).optString(JSON_KEY_ACTIVITY_NAME);
                    String notes = includesJson.getJSONObject(j).optString(JSON_KEY_NOTES);
                    EvveVelSystemAppWhiteList.PackageConfigBean.IncludesBean includesBean = new EvveVelSystemAppWhiteList.PackageConfigBean.IncludesBean();
                    includesBean.setActivityName(className);
                    includesBean.setNotes(notes);
                    packageConfigBeanList.add(includesBean);
                }
            } else if (json.has(JSON_KEY_EXCLUDES)) {
                JSONArray excludesArray = json.getJSONArray(JSON_KEY_EXCLUDES);
                for (int j = 0, js = excludesArray.length(); j < js; j++) {
                    String className = excludesArray.getJSONObject(j).optString(JSON_KEY_ACTIVITY_NAME);
                    String notes = excludesArray.getJSONObject(j).optString(JSON_KEY_NOTES);
                    EvveVelSystemAppWhiteList.PackageConfigBean.ExcludesBean excludesBean = new EvveVelSystemAppWhiteList.PackageConfigBean.ExcludesBean();
                    excludesBean.setActivityName(className);
                    excludesBean.setNotes(notes);
                    excludesList.add(excludesBean);
                }
            }

        }
    }
}
