/*
 * Decides whether a component belongs to a game by substring matching. The package name is checked
 * against configured package fragments and, only if none match, the activity class name is checked
 * against page fragments. isGameComponent reloads EvveVelGameComponentBlackList.instance when
 * needUpdate reports a change or either list was never set. It returns false unless both lists are
 * non-empty, and a match is reported through VCodeReporter. initConfigInstance fills both lists
 * from optional JSON arrays.
 */
package com.vivo.contentcatcher.persistent.config.evvevel;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import reporter.VCodeReporter;

import java.util.ArrayList;
import java.util.List;

import app.util3.PackageUtils;

import com.vivo.contentcatcher.persistent.base.BaseConfigUpdater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * V-touch 泛游戏Component 过滤规则ComponentBlackList
 */
public class EvveVelGameComponentBlackListParser extends BaseConfigUpdater {
    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_NOTE = "note";

    private static final String JSON_KEY_PACKAGE_NAME = "packageName";
    private static final String JSON_KEY_PAGE_NAME = "pageName";

    public EvveVelGameComponentBlackListParser(Class<?> configClass) {
        super(configClass);
    }

    private static EvveVelGameComponentBlackListParser getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Example with packageNames ["game"] and pageNames ["Unity"]: (com.x.game, Main) matches by
     * package, (com.y, com.y.UnityPlayerActivity) matches by page, and (com.y, Main) returns
     * false. A null component, or an empty package or class name, returns false before the config
     * is touched.
     */
    public static boolean isGameComponent(Context context, ComponentName componentName){
        String packageName = componentName != null ? componentName.getPackageName() : "";
        String activityName = componentName != null ? componentName.getClassName() : "";
        if(packageName.isEmpty() || activityName.isEmpty()){
            return false;
        }

        List<String> pageNames = EvveVelGameComponentBlackList.instance.getPageName();
        List<String> packageNames = EvveVelGameComponentBlackList.instance.getPackageName();
        // 更新规则
        if(getInstance().needUpdate() || pageNames == null || packageNames == null){
            getInstance().updateConfig();
            pageNames = EvveVelGameComponentBlackList.instance.getPageName();
            packageNames = EvveVelGameComponentBlackList.instance.getPackageName();
        }

        // Both lists must be non-empty, even when only one of them could match.
        if(pageNames == null || pageNames.isEmpty() || packageNames == null || packageNames.isEmpty()){
            return false;
        }

        boolean isMatchPackage = false;
        boolean isMatchActivity = false;
        // Substring, case-sensitive match; empty configured entries are skipped.
        for(String name : packageNames){
            if(!TextUtils.isEmpty(name) && packageName.contains(name)){
                isMatchPackage = true;
                break;
            }
        }

        // 包名未命中时再匹配页面名
        if(!isMatchPackage){
            for(String name : pageNames){
                if(!TextUtils.isEmpty(name) && activityName.contains(name)){
                    isMatchActivity = true;
                    break;
                }
            }
        }

        // A package hit leaves isMatchActivity false, but either flag leads to the same report and
        // result.
        if(isMatchActivity || isMatchPackage){
            // Reports the config's type name, note and version, the package, the activity and the
            // package's installed version code.
            VCodeReporter.getInstance().reportVCodeConfig("1", EvveVelGameComponentBlackList.class.getSimpleName(),
                    EvveVelGameComponentBlackList.instance.getNote(), String.valueOf(EvveVelGameComponentBlackList.instance.getVersion()), packageName, activityName,
                    String.valueOf(PackageUtils.getVersionCodeByPackage(context,packageName)));
            return  true;
        }

        return false;
    }

    /**
     * Both arrays are optional, and a missing one leaves an empty list on the instance.
     */
    @Override
    protected void initConfigInstance(String jsonData) throws Exception {
        EvveVelGameComponentBlackList alwaysRequestCardDialog = EvveVelGameComponentBlackList.instance;
        JSONObject jsonObject = new JSONObject(jsonData);
        alwaysRequestCardDialog.setVersion(jsonObject.optInt(JSON_KEY_VERSION));
        alwaysRequestCardDialog.setNote(jsonObject.optString(JSON_KEY_NOTE));

        // Each list is attached to the instance before it is filled.
        List<String> pageNameList = new ArrayList<>();
        alwaysRequestCardDialog.setPageName(pageNameList);
        JSONArray pageNamesArray = jsonObject.optJSONArray(JSON_KEY_PAGE_NAME);
        if(pageNamesArray != null){
            int length = pageNamesArray.length();
            for(int i = 0; i < length; i++){
                // getString throws when the index is out of range, and that exception leaves the
                // method through its throws clause.
                pageNameList.add(pageNamesArray.getString(i));
            }
        }

        List<String> packageNameList = new ArrayList<>();
        alwaysRequestCardDialog.setPackageName(packageNameList);
        JSONArray packageNamesArray = jsonObject.optJSONArray(JSON_KEY_PACKAGE_NAME);
        if(packageNamesArray != null){
            int length = packageNamesArray.length();
            for(int i = 0; i < length; i++){
                packageNameList.add(packageNamesArray.getString(i));
            }
        }

    }


    private static class InstanceHolder {
        private static final EvveVelGameComponentBlackListParser instance = new EvveVelGameComponentBlackListParser(EvveVelGameComponentBlackList.class);
    }
}
