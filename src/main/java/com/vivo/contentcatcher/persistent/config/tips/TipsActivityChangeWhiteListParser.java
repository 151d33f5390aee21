/*
 * Tells whether an activity change of a given kind (resume or pause) in a whitelisted app should
 * be acted on, and maps such an activity to a configured code. Both public methods are
 * synchronized and first call cacheData. cacheData refreshes the singleton config when needUpdate
 * says so and rebuilds a static map from package-name hash to that app's entry. initConfigInstance
 * fills the singleton from JSON, and the lookups read only the map.
 */
package com.vivo.contentcatcher.persistent.config.tips;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import app.log.ContentCatcherLog;
import app.util3.PackageUtils;
import com.vivo.contentcatcher.persistent.base.BaseConfigUpdater;
import reporter.VCodeReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TipsActivityChangeWhiteListParser extends BaseConfigUpdater {

    private static final String TAG = "TipsActivityChangeWhiteListParser";
    /**
     * Maps a child package name hash to its application entry; there is one entry per package, and
     * the last one listed wins.
     */
    private static ConcurrentHashMap<Integer, TipsActivityChangeWhiteList.applicationBean> sTipsActivityChangeWhiteListCache = new ConcurrentHashMap<>();

    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_LABEL = "label";
    private static final String JSON_KEY_NOTE = "note";
    private static final String JSON_KEY_APPLICATION_LIST = "applicationList";
    private static final String JSON_KEY_APPLICATION_CALL_TYPE = "callType";
    private static final String JSON_KEY_APPLICATION_MAPPING_CODE = "mappingCode";
    private static final String JSON_KEY_APPLICATION_CHILD_PACKAGE_NAME = "childPackageName";
    private static final String JSON_KEY_APPLICATION_CHILD_ACTIVITY_LIST = "childActivityList";
    private static final String JSON_KEY_APPLICATION_LABEL = "label";


    /**
     * These values are compared with an entry's callType in isInTipsActivityChangeWhiteList; a
     * callType missing from the JSON becomes 0 and matches neither.
     */
    public static final int TYPE_ONRESUME = 1;
    public static final int TYPE_ONPAUSE = 2;
    public TipsActivityChangeWhiteListParser(Class<?> clazz) {
        super(clazz);
    }

    private static class TipsParserHolder {
        private static final TipsActivityChangeWhiteListParser instance = new TipsActivityChangeWhiteListParser(TipsActivityChangeWhiteList.class);
    }

    private static TipsActivityChangeWhiteListParser getInstance() {
        return TipsParserHolder.instance;
    }

    /**
     * True only when the package and activity are non-empty, the package is listed, its activity
     * list contains the activity and its callType equals type. For example, an entry with callType
     * 1 matches TYPE_ONRESUME but not TYPE_ONPAUSE. Each match is reported with event code "31"
     * and the entry's label.
     */
    public static synchronized boolean isInTipsActivityChangeWhiteList(Context context, int type, ComponentName componentName) {
        TipsActivityChangeWhiteListParser parser = getInstance();
        parser.cacheData();
        String packageName = componentName == null ? "" : componentName.getPackageName();
        String activityName = componentName == null ? "" : componentName.getClassName();
        boolean isMatched = false;
        TipsActivityChangeWhiteList.applicationBean app = sTipsActivityChangeWhiteListCache.get(packageName.hashCode());
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName) && app != null
                && app.getChildActivityList().contains(activityName)) {
            isMatched = app.getCallType() == type;
            if (app.getCallType() == type) {
                String mNote = TipsActivityChangeWhiteList.instance.getNote();
                int mVersion = TipsActivityChangeWhiteList.instance.getVersion();
                String number = String.valueOf(mVersion);
                String versionCode = String.valueOf(PackageUtils.getVersionCodeByPackage(context, packageName));
                VCodeReporter.getInstance().reportVCodeConfig(
                        "31",
                        TipsActivityChangeWhiteList.class.getSimpleName(),
                        mNote,
                        number,
                        packageName,
                        activityName,
                        versionCode,
                        app.getLabel());
            }
        }
        return isMatched;
    }

    /**
     * Unlike the whitelist check this ignores callType, so an activity listed only for pause still
     * returns its mapping code; an unlisted or empty component gives an empty string.
     */
    public static synchronized String getTipsMappedCode(ComponentName componentName) {
        TipsActivityChangeWhiteListParser parser = getInstance();
        parser.cacheData();
        String packageName = componentName == null ? "" : componentName.getPackageName();
        String activityName = componentName == null ? "" : componentName.getClassName();
        TipsActivityChangeWhiteList.applicationBean app = sTipsActivityChangeWhiteListCache.get(packageName.hashCode());
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName) && app != null
                && app.getChildActivityList().contains(activityName)) {

            ContentCatcherLog.debug(TAG, "[getTipsMappedCode],activityName match, return getMappingCode:" + app.getMappingCode());
            return app.getMappingCode();

        }
        return "";
    }


    /**
     * Clears the map when an update is pending. When the map is empty it copies the singleton's
     * application list into it, calling updateConfig once more if that list is empty. It then
     * clears the list, so the next rebuild of an empty map reloads.
     */
    @Override
    public void cacheData() {
        TipsActivityChangeWhiteListParser parser = getInstance();
        if (parser.needUpdate()) {
            parser.updateConfig();
            sTipsActivityChangeWhiteListCache.clear();
        }
        if (sTipsActivityChangeWhiteListCache.isEmpty()) {
            List<TipsActivityChangeWhiteList.applicationBean> apps = TipsActivityChangeWhiteList.instance.getApplicationList();
            if (apps.isEmpty()) {
                parser.updateConfig();
                apps = TipsActivityChangeWhiteList.instance.getApplicationList();
            }
            for (TipsActivityChangeWhiteList.applicationBean tipsActivityChangeWhiteListApplicationBean : apps) {
                sTipsActivityChangeWhiteListCache.put(tipsActivityChangeWhiteListApplicationBean.getChildPackageName().hashCode(), tipsActivityChangeWhiteListApplicationBean);

            }
            apps.clear();
        }
    }

    /**
     * applicationList and each childActivityList are read with getJSONArray and getJSONObject,
     * which throw on missing or mistyped entries and abort the parse. Scalar fields fall back to
     * the optString and optInt defaults of an empty string and 0.
     */
    @Override
    protected void initConfigInstance(String json) throws Exception{
        TipsActivityChangeWhiteList instance = TipsActivityChangeWhiteList.instance;
        JSONObject root = new JSONObject(json);
        instance.setVersion(root.optInt(JSON_KEY_VERSION));
        instance.setNote(root.optString(JSON_KEY_NOTE));
        instance.setLabel(root.optString(JSON_KEY_LABEL));
        List<TipsActivityChangeWhiteList.applicationBean> mApplicationList = new ArrayList<>();
        // The list is set before it is filled, so entries parsed before a failure stay in the
        // singleton.
        instance.setApplicationList(mApplicationList);
        JSONArray applicationList = root.getJSONArray(JSON_KEY_APPLICATION_LIST);
        int number = applicationList.length();
        for (int i = 0; i < number; i++) {
            JSONObject applicationJson = applicationList.getJSONObject(i);
            TipsActivityChangeWhiteList.applicationBean application = new TipsActivityChangeWhiteList.applicationBean();
            application.setLabel(applicationJson.optString(JSON_KEY_APPLICATION_LABEL));
            application.setCallType(applicationJson.optInt(JSON_KEY_APPLICATION_CALL_TYPE));
            application.setChildPackageName(applicationJson.optString(JSON_KEY_APPLICATION_CHILD_PACKAGE_NAME));
            application.setMappingCode(applicationJson.optString(JSON_KEY_APPLICATION_MAPPING_CODE));
            List<String> tmpChildActivityList = new ArrayList<>();
            application.setChildActivityList(tmpChildActivityList);
            JSONArray jsonArray = applicationJson.getJSONArray(JSON_KEY_APPLICATION_CHILD_ACTIVITY_LIST);
            int length = jsonArray.length();
            for (int j = 0; j < length; j++) {
                String item = jsonArray.getString(j);
                tmpChildActivityList.add(item);
            }
            mApplicationList.add(application);
        }
    }

}
