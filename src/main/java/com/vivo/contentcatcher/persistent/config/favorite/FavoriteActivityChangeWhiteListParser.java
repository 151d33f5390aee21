/*
 * Loads a JSON config that lists activity class names per child package, and answers whether a
 * given activity component appears in that list. initConfigInstance fills
 * FavoriteActivityChangeWhiteList.instance. isInFavoriteActivityChangeWhiteList reloads when the
 * inherited needUpdate says so, copies the parsed entries into a map keyed by child-package-name
 * hash code, then looks the component up there, reporting each hit.
 */
package com.vivo.contentcatcher.persistent.config.favorite;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import app.util3.PackageUtils;
import com.vivo.contentcatcher.persistent.base.BaseConfigUpdater;
import reporter.VCodeReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteActivityChangeWhiteListParser extends BaseConfigUpdater {
    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_NOTE = "note";
    private static final String JSON_KEY_APPLICATION_LIST = "applicationList";
    private static final String JSON_KEY_APPLICATION_CHILD_ACTIVITY_LIST = "childActivityList";
    private static final String JSON_KEY_APPLICATION_LABEL = "label";
    private static final String JSON_KEY_APPLICATION_CHILD_PACKAGE_NAME = "childPackageName";
    private static final String JSON_KEY_LABEL = "label";
    /**
     * Filled from the instance's application list only when empty, and cleared on every reload.
     */
    private static ConcurrentHashMap<Integer, FavoriteActivityChangeWhiteList.applicationBean> sFavoriteActivityChangeListCache =
            new ConcurrentHashMap<>();

    private static class ChangeWhiteListParserHolder {
        private static final FavoriteActivityChangeWhiteListParser instance = new FavoriteActivityChangeWhiteListParser(FavoriteActivityChangeWhiteList.class);
    }

    public FavoriteActivityChangeWhiteListParser(Class<?> clz) {
        super(clz);
    }

    /**
     * Private, so the instance is reached only through this class's own static lookup.
     */
    private static FavoriteActivityChangeWhiteListParser getInstance() {
        return ChangeWhiteListParserHolder.instance;
    }

    @Override
    protected void initConfigInstance(String jsonString) throws Exception {
        FavoriteActivityChangeWhiteList changeWhiteList = FavoriteActivityChangeWhiteList.instance;
        JSONObject jobj = new JSONObject(jsonString);

        changeWhiteList.setVersion(jobj.optInt(JSON_KEY_VERSION));
        changeWhiteList.setNote(jobj.optString(JSON_KEY_NOTE));
        // The top-level label uses the same key as each application's label.
        changeWhiteList.setLabel(jobj.optString(JSON_KEY_LABEL));

        List<FavoriteActivityChangeWhiteList.applicationBean> applicationBeans = new ArrayList<>();
        changeWhiteList.setApplicationList(applicationBeans);
        // getJSONArray throws when applicationList is missing, after version, note and label are
        // already set. childActivityList is optional and leaves an empty list when absent.
        JSONArray listArray = jobj.getJSONArray(JSON_KEY_APPLICATION_LIST);
        int length = listArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject appobj = listArray.getJSONObject(i);
            FavoriteActivityChangeWhiteList.applicationBean applicationBean = new FavoriteActivityChangeWhiteList.applicationBean();
            applicationBean.setLabel(appobj.optString(JSON_KEY_APPLICATION_LABEL));
            applicationBean.setChildPackageName(appobj.optString(JSON_KEY_APPLICATION_CHILD_PACKAGE_NAME));
            List<String> childActivityList = new ArrayList<>();
            applicationBean.setChildActivityList(childActivityList);
            JSONArray activityArray = appobj.optJSONArray(JSON_KEY_APPLICATION_CHILD_ACTIVITY_LIST);
            if (activityArray != null) {
                int activityArrayLength = activityArray.length();
                for (int j = 0; j < activityArrayLength; j++) {
                    childActivityList.add(activityArray.getString(j));
                }
            }
            applicationBeans.add(applicationBean);
        }
    }

    /**
     * A null component becomes empty package and class names, which look up key 0, the hash of an
     * empty string. Even if an entry with an empty childPackageName sits under that key, the
     * empty-name checks below return false. A hit needs an exact class-name match in the package's
     * childActivityList.
     */
    public static synchronized boolean isInFavoriteActivityChangeWhiteList(Context mContext, ComponentName activity) {
        if (FavoriteActivityChangeWhiteListParser.getInstance().needUpdate()) {
            FavoriteActivityChangeWhiteListParser.getInstance().updateConfig();
            sFavoriteActivityChangeListCache.clear();
        }
        // If the instance list is empty as well, as it is after every earlier build because of the
        // clear below, the config is loaded again before the map is filled.
        if (sFavoriteActivityChangeListCache.isEmpty()) {
            List<FavoriteActivityChangeWhiteList.applicationBean> applicationBeans = FavoriteActivityChangeWhiteList.instance.getApplicationList();
            if (applicationBeans.isEmpty()) {
                FavoriteActivityChangeWhiteListParser.getInstance().updateConfig();
                applicationBeans = FavoriteActivityChangeWhiteList.instance.getApplicationList();
            }
            for (FavoriteActivityChangeWhiteList.applicationBean bean : applicationBeans) {
                sFavoriteActivityChangeListCache.put(bean.getChildPackageName().hashCode(), bean);
            }
            // Emptying the instance list after copying means the next rebuild of a cleared map
            // must reload through updateConfig first.
            applicationBeans.clear();
        }
        String packageName = activity == null ? "" : activity.getPackageName();
        String activityName = activity == null ? "" : activity.getClassName();
        FavoriteActivityChangeWhiteList.applicationBean applicationBean = sFavoriteActivityChangeListCache.get(packageName.hashCode());
        if (applicationBean == null) {
            return false;
        }
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName) && applicationBean.getChildActivityList().contains(activityName)) {
            // Each match is reported before returning true, with the config's note and version,
            // the app's version code and the application's label.
            VCodeReporter.getInstance().reportVCodeConfig("21", FavoriteActivityChangeWhiteList.class.getSimpleName(),
                    FavoriteActivityChangeWhiteList.instance.getNote(),
                    String.valueOf(FavoriteActivityChangeWhiteList.instance.getVersion()), packageName, activityName,
                    String.valueOf(PackageUtils.getVersionCodeByPackage(mContext, packageName)), applicationBean.getLabel());
            return true;
        }

        return false;
    }
}
