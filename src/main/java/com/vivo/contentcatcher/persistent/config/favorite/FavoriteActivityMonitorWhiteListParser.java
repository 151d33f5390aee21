/*
 * Loads a JSON config of per-package activity groups and returns the group that matches a given
 * activity component. Each group carries UI strings (type, hints, toast texts, icon name, event
 * type, view text) and content descriptions. initConfigInstance builds
 * FavoriteActivityMonitorWhiteList.instance from the JSON. isInFavoriteActivityMonitorWhiteList
 * reloads when the inherited needUpdate says so, caches the entries in a map keyed by package-name
 * hash code, and turns the first matching group into a BridgeFavorite. The lookup is synchronized
 * on the class, so reloads and cache rebuilds do not run concurrently inside it.
 */
package com.vivo.contentcatcher.persistent.config.favorite;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import app.util3.PackageUtils;
import com.vivo.contentcatcher.common.bridge.BridgeFavorite;
import com.vivo.contentcatcher.persistent.base.BaseConfigUpdater;
import reporter.VCodeReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteActivityMonitorWhiteListParser extends BaseConfigUpdater {

    private static final String JSON_KEY_LIST = "list";

    private static final String JSON_KEY_VERSION = "version";

    private static final String JSON_KEY_NOTE = "note";

    private static final String JSON_KEY_CONFIG = "config";

    private static final String JSON_KEY_LABEL = "label";

    private static final String JSON_KEY_PACKAGE_NAME = "packageName";

    private static final String JSON_KEY_ACTIVITY_NAME_LIST = "activityNameList";

    private static final String JSON_KEY_CONTENT_DESCRIPTION_LIST = "contentDescription";
    /**
     * All per-config string keys from here down are read with optString, so a missing key yields
     * an empty string rather than an exception.
     */
    private static final String JSON_KEY_TYPE = "type";
    private static final String JSON_KEY_TYPE_HINT = "typeHint";
    private static final String JSON_KEY_TOAST_CONFIRM_TEXT = "toastConfirmText";
    private static final String JSON_KEY_TOAST_CANCEL_TEXT = "toastCancelText";
    private static final String JSON_KEY_ICON_NAME = "iconName";
    private static final String JSON_KEY_EVENT_TYPE = "eventType";
    private static final String JSON_KEY_VIEW_TEXT = "viewText";

    public static final int TYPE_ONRESUME = 1;
    public static final int TYPE_ONPAUSE = 2;

    /**
     * Maps a package-name hash code to its entry. It is rebuilt from the instance list when empty
     * and cleared on each reload.
     */
    private static ConcurrentHashMap<Integer, FavoriteActivityMonitorWhiteList.ListBean> sFavoriteActivityMonitorListCache = new ConcurrentHashMap<>();
    private static class MonitorWhiteListParserHolder {
        private static final FavoriteActivityMonitorWhiteListParser instance = new FavoriteActivityMonitorWhiteListParser(FavoriteActivityMonitorWhiteList.class);
    }

    public FavoriteActivityMonitorWhiteListParser(Class<?> clz) {
        super(clz);
    }

    /**
     * Private, so the instance is reached only through this class's own static lookup.
     */
    private static FavoriteActivityMonitorWhiteListParser getInstance() {
        return MonitorWhiteListParserHolder.instance;
    }

    @Override
    protected void initConfigInstance(String jsonString) throws Exception {

        FavoriteActivityMonitorWhiteList monitorWhiteList = FavoriteActivityMonitorWhiteList.instance;
        JSONObject jobj = new JSONObject(jsonString);

        int versionId = jobj.optInt(JSON_KEY_VERSION);
        String note = jobj.optString(JSON_KEY_NOTE);
        monitorWhiteList.setVersion(versionId);
        monitorWhiteList.setNote(note);

        List<FavoriteActivityMonitorWhiteList.ListBean> listBeans = new ArrayList<>();
        monitorWhiteList.setList(listBeans);
        // The list array is required: getJSONArray throws when it is missing, after version and
        // note are already set. The empty list is already on the instance, so entries parsed
        // before a failure remain on it.
        JSONArray listArray = jobj.getJSONArray(JSON_KEY_LIST);

        int length = listArray.length();
        for (int i = 0; i < length; i++) {
            FavoriteActivityMonitorWhiteList.ListBean tempBean = new FavoriteActivityMonitorWhiteList.ListBean();
            JSONObject tempJobj = listArray.getJSONObject(i);

            String label = tempJobj.optString(JSON_KEY_LABEL);
            String packageName = tempJobj.optString(JSON_KEY_PACKAGE_NAME);
            tempBean.setLabel(label);
            tempBean.setPackageName(packageName);
            List<FavoriteActivityMonitorWhiteList.ListBean.ConfigBean> configBeans = new ArrayList<>();
            tempBean.setConfig(configBeans);
            // Each entry's config array is required too; a missing one throws and stops parsing of
            // all later entries.
            JSONArray configArray = tempJobj.getJSONArray(JSON_KEY_CONFIG);
            int configCount = configArray.length();
            for (int j = 0; j < configCount; j++) {
                FavoriteActivityMonitorWhiteList.ListBean.ConfigBean tempConfigBean = new FavoriteActivityMonitorWhiteList.ListBean.ConfigBean();
                JSONObject tempConfigJobj = configArray.getJSONObject(j);

                String type = tempConfigJobj.optString(JSON_KEY_TYPE);
                String typeHint = tempConfigJobj.optString(JSON_KEY_TYPE_HINT);
                String toastConfirmText = tempConfigJobj.optString(JSON_KEY_TOAST_CONFIRM_TEXT);
                String toastCancelText = tempConfigJobj.optString(JSON_KEY_TOAST_CANCEL_TEXT);
                String eventType =tempConfigJobj.optString(JSON_KEY_EVENT_TYPE);
                String iconName = tempConfigJobj.optString(JSON_KEY_ICON_NAME);
                String viewText = tempConfigJobj.optString(JSON_KEY_VIEW_TEXT);

                tempConfigBean.setType(type);
                tempConfigBean.setTypeHint(typeHint);
                tempConfigBean.setToastConfirmText(toastConfirmText);
                tempConfigBean.setToastCancelText(toastCancelText);
                tempConfigBean.setEventType(eventType);
                tempConfigBean.setIconName(iconName);
                tempConfigBean.setViewText(viewText);

                // activityNameList and contentDescription are optional and become empty lists when
                // absent. A config with an empty activityNameList can never match in the lookup,
                // since matching uses contains on that list.
                List<String> activityNames = new ArrayList<>();
                tempConfigBean.setActivityNameList(activityNames);
                JSONArray activityNameJobj = tempConfigJobj.optJSONArray(JSON_KEY_ACTIVITY_NAME_LIST);
                if (activityNameJobj != null) {
                    int activityNameCount = activityNameJobj.length();
                    for (int k = 0; k < activityNameCount; k++) {
                        String temp = activityNameJobj.getString(k);
                        activityNames.add(temp);
                    }
                }
                List<String> contentDescriptionList = new ArrayList<>();
                tempConfigBean.setContentDescription(contentDescriptionList);
                JSONArray contentDescriptionArray = tempConfigJobj.optJSONArray(JSON_KEY_CONTENT_DESCRIPTION_LIST);
                if (contentDescriptionArray != null) {
                    int contentDescriptionCount = contentDescriptionArray.length();
                    for (int n = 0; n < contentDescriptionCount; n++) {
                        String contentTemp = contentDescriptionArray.getString(n);
                        contentDescriptionList.add(contentTemp);
                    }
                }
                configBeans.add(tempConfigBean);
            }
            listBeans.add(tempBean);
        }
    }



    /**
     * Returns null when the component is null, either name is empty, the package has no entry, or
     * its config list is empty. Otherwise configs are scanned in JSON order and the first whose
     * activityNameList contains the exact class name wins. For example, with configs [A,B] and
     * [B,C], class B returns the first config's values, and class D returns null.
     */
    public static synchronized BridgeFavorite isInFavoriteActivityMonitorWhiteList(Context context, ComponentName componentName) {
        if (FavoriteActivityMonitorWhiteListParser.getInstance().needUpdate()) {
            FavoriteActivityMonitorWhiteListParser.getInstance().updateConfig();
            sFavoriteActivityMonitorListCache.clear();
        }
        // If the instance list is empty as well, as it is after every earlier build because of the
        // clear below, the config is loaded again before the map is filled.
        if (sFavoriteActivityMonitorListCache.isEmpty()) {
            List<FavoriteActivityMonitorWhiteList.ListBean> listBeans = FavoriteActivityMonitorWhiteList.instance.getList();
            if (listBeans.isEmpty()) {
                FavoriteActivityMonitorWhiteListParser.getInstance().updateConfig();
                listBeans = FavoriteActivityMonitorWhiteList.instance.getList();
            }
            for (FavoriteActivityMonitorWhiteList.ListBean listBean : listBeans) {
                sFavoriteActivityMonitorListCache.put(listBean.getPackageName().hashCode(), listBean);
            }
            // Emptying the instance list leaves the map as the place the beans are reached from,
            // so the next rebuild of a cleared map has to reload first.
            listBeans.clear();
        }
        String packageName = componentName == null ? "" : componentName.getPackageName();
        String activityName = componentName == null ? "" : componentName.getClassName();
        // A null component gives key 0, the hash of the empty string. The isEmpty checks that
        // follow return null before any entry found under that key could be used.
        FavoriteActivityMonitorWhiteList.ListBean listBean = sFavoriteActivityMonitorListCache.get(packageName.hashCode());
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activityName) || listBean == null || listBean.getConfig().isEmpty()) {
            return null;
        }
        for (FavoriteActivityMonitorWhiteList.ListBean.ConfigBean configBean : listBean.getConfig()) {
            if (configBean.getActivityNameList().contains(activityName)) {
                // Each match is reported once, before the result object is built.
                VCodeReporter.getInstance().reportVCodeConfig("21", FavoriteActivityMonitorWhiteList.class.getSimpleName(),
                        "", String.valueOf(FavoriteActivityMonitorWhiteList.instance.getVersion()), packageName, activityName,
                        String.valueOf(PackageUtils.getVersionCodeByPackage(context, packageName)), FavoriteActivityMonitorWhiteList.instance.getNote());
                // A new BridgeFavorite is created on each call and filled from the matched config;
                // the two lists are passed over through the config's getters.
                BridgeFavorite bridgeFavorite = new BridgeFavorite();
                bridgeFavorite.setActivityNameList(configBean.getActivityNameList());
                bridgeFavorite.setContentDescription(configBean.getContentDescription());
                bridgeFavorite.setEventType(configBean.getEventType());
                bridgeFavorite.setIconName(configBean.getIconName());
                bridgeFavorite.setToastCancelText(configBean.getToastCancelText());
                bridgeFavorite.setToastConfirmText(configBean.getToastConfirmText());
                bridgeFavorite.setType(configBean.getType());
                bridgeFavorite.setTypeHint(configBean.getTypeHint());
                bridgeFavorite.setViewText(configBean.getViewText());
                return bridgeFavorite;
            }
        }
        return null;
    }
}
