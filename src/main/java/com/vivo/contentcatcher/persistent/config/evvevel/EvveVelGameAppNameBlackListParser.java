/*
 * Decides whether a package counts as a game by checking its app label for any configured
 * substring. isGameAppByAppName reloads EvveVelGameAppNameBlackList.instance when needUpdate
 * reports a change or the name list is null or empty. It reads the label through
 * PackageUtils.getAppName and returns true at the first contained name, reporting the hit. It uses
 * no cache and is not synchronized.
 */
package com.vivo.contentcatcher.persistent.config.evvevel;

import android.content.Context;
import android.text.TextUtils;

import reporter.VCodeReporter;

import java.util.ArrayList;
import java.util.List;

import app.util3.PackageUtils;

import app.log.ContentCatcherLog;

import com.vivo.contentcatcher.persistent.base.BaseConfigUpdater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * v-touch 泛游戏APPName 过滤规则
 */
public class EvveVelGameAppNameBlackListParser extends BaseConfigUpdater {
    private static final String TAG = "EvveVelGameAppNameBlackListParser";

    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_NOTE = "note";

    private static final String JSON_KEY_APP_NAME = "appName";

    public EvveVelGameAppNameBlackListParser(Class<?> configClass) {
        super(configClass);
    }

    private static EvveVelGameAppNameBlackListParser getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Example: with names ["Game"], the label "Super Game" gives true and "Notes" gives false. An
     * empty label, an empty configured name or an empty list never matches. While the list stays
     * empty, every call triggers updateConfig.
     */
    public static boolean isGameAppByAppName(Context context, String packageName){
        List<String> appNames = EvveVelGameAppNameBlackList.instance.getAppName();
        // 更新规则
        if(getInstance().needUpdate() || appNames == null || appNames.isEmpty()){
            getInstance().updateConfig();
            appNames = EvveVelGameAppNameBlackList.instance.getAppName();
        }
        if(appNames == null || appNames.isEmpty()){
            return false;
        }

        String appName = PackageUtils.getAppName(context, packageName);
        ContentCatcherLog.debug(TAG, "[isGameAppByAppName],appName:" + appName);
        if(TextUtils.isEmpty(appName)){
            return false;
        }

        for(String name : appNames){
            if(!TextUtils.isEmpty(name) && appName.contains(name)){
                // Reports the config's type name, note and version, the package, an empty page
                // field and the package's installed version code.
                VCodeReporter.getInstance().reportVCodeConfig("1", EvveVelGameAppNameBlackList.class.getSimpleName(),
                        EvveVelGameAppNameBlackList.instance.getNote(), String.valueOf(EvveVelGameAppNameBlackList.instance.getVersion()), packageName, "",
                        String.valueOf(PackageUtils.getVersionCodeByPackage(context,packageName)));
                return true;
            }
        }

        return false;
    }

    @Override
    protected void initConfigInstance(String jsonData) throws Exception {
        // Version and note are set before the name array is read.
        EvveVelGameAppNameBlackList alwaysRequestCardDialog = EvveVelGameAppNameBlackList.instance;
        JSONObject jsonObject = new JSONObject(jsonData);
        alwaysRequestCardDialog.setVersion(jsonObject.optInt(JSON_KEY_VERSION));
        alwaysRequestCardDialog.setNote(jsonObject.optString(JSON_KEY_NOTE));

        // The list is attached before parsing, so a failure below leaves the instance with an
        // empty name list.
        List<String> appNameList = new ArrayList<>();
        alwaysRequestCardDialog.setAppName(appNameList);

        // getJSONArray throws when "appName" is missing or not an array, and the exception
        // propagates out of this method.
        JSONArray appNameArray = jsonObject.getJSONArray(JSON_KEY_APP_NAME);

        int length = appNameArray.length();
        for(int i = 0; i < length; i++){
            appNameList.add(appNameArray.getString(i));
        }

    }


    private static class InstanceHolder {
        private static final EvveVelGameAppNameBlackListParser instance = new EvveVelGameAppNameBlackListParser(EvveVelGameAppNameBlackList.class);
    }
}
