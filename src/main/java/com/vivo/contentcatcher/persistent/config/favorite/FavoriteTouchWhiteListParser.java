/*
 * Parses the touch-favorite whitelist JSON into FavoriteTouchWhiteList.instance and answers
 * whether an activity is on it. isInFavoriteTouchWhiteList first asks the inherited needUpdate
 * about this config name. If it reports true, it calls updateConfig and drops the cache. When the
 * cache is empty it fills it from the shared instance, then looks up the component. On an exact
 * activity match it reports the hit and returns true. initConfigInstance turns the JSON text into
 * the shared instance, and getName returns the config name passed to needUpdate.
 */
package com.vivo.contentcatcher.persistent.config.favorite;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.contentcatcher.persistent.base.BaseConfigUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util3.PackageUtils;
import reporter.VCodeReporter;

/**
 * FavoriteTouchWhiteList配置：白名单
 * <p>
 * JSON格式示例：
 * {
 * "note": "收藏触摸白名单",
 * "version": "10",
 * "list": [
 * {
 * "label":"应用名称",
 * "packageName": "应用名",
 * "activityNameList": ["activityName1", "activityName2"]
 * }
 * ]
 * }
 *
 */
public class FavoriteTouchWhiteListParser extends BaseConfigUpdater {
    private static final String CONFIG_PURE_NAME = "FavoriteTouchWhiteList";
    private static final String JSON_KEY_NOTE = "note";
    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_LIST = "list";
    private static final String JSON_KEY_LABEL = "label";
    private static final String JSON_KEY_ACTIVITY_NAME_LIST = "activityNameList";
    private static final String JSON_KEY_PACKAGE_NAME = "packageName";

    /**
     * Keyed by String.hashCode of the package name. It is rebuilt inside the synchronized lookup
     * and emptied on each update, so the next lookup refills it from the newly loaded instance.
     */
    private static ConcurrentHashMap<Integer, FavoriteTouchWhiteList.ListBean> sFavoriteTouchWhiteListCache = new ConcurrentHashMap<>();


    /**
     * 静态内部类实现的单例模式
     *
     * @return 单例
     */
    private static FavoriteTouchWhiteListParser getInstance() {
        // The JVM initializes InstanceHolder once, on first call, so the parser is created only
        // when first needed.
        return FavoriteTouchWhiteListParser.InstanceHolder.INSTANCE;
    }

    /**
     * 判断是否在白名单当中
     */
    public static synchronized boolean isInFavoriteTouchWhiteList(Context context,ComponentName componentName) {
        // The method is synchronized on the class, so the update check, cache rebuild and lookup
        // of one caller never interleave with another caller's.
        if (getInstance().needUpdate(CONFIG_PURE_NAME)) {
            getInstance().updateConfig(FavoriteTouchWhiteList.class);
            sFavoriteTouchWhiteListCache.clear();
        }
        // The cache is empty on first use, after an update, or when the last rebuild found no
        // entries; in that last case every call tries loading again.
        if (sFavoriteTouchWhiteListCache.isEmpty()) {
            List<FavoriteTouchWhiteList.ListBean> favoriteTouchWhiteLists = FavoriteTouchWhiteList.instance.getList();
            // An empty list triggers one more updateConfig call; if it is still empty, the loop
            // adds nothing and the lookup below finds no entry, so the result is false.
            if (favoriteTouchWhiteLists.isEmpty()) {
                getInstance().updateConfig(FavoriteTouchWhiteList.class);
                favoriteTouchWhiteLists = FavoriteTouchWhiteList.instance.getList();
            }
            for (FavoriteTouchWhiteList.ListBean favoriteTouchWhiteList : favoriteTouchWhiteLists){
                sFavoriteTouchWhiteListCache.put(favoriteTouchWhiteList.getPackageName().hashCode(),favoriteTouchWhiteList);
            }
            // When the instance held a non-null list, this empties that same stored list. The map
            // keeps the beans, so from here on the cache is the only place holding the entries.
            favoriteTouchWhiteLists.clear();
        }

        // A null component becomes two empty names, which the check below rejects, so the result
        // is false instead of an exception.
        String packageName = componentName == null ? "" : componentName.getPackageName();
        String activityName = componentName == null ? "" : componentName.getClassName();
        FavoriteTouchWhiteList.ListBean listBean = sFavoriteTouchWhiteListCache.get(packageName.hashCode());
        // Example: the component (com.example.app, com.example.app.MainActivity) matches only if
        // the entry for com.example.app lists exactly com.example.app.MainActivity; another class
        // name or a prefix of it returns false.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName) && listBean != null
                && listBean.getActivityNameList().contains(activityName)) {
            // Records the match with the configuration's note and version, the package, the
            // activity, the package's version code and the label.
            VCodeReporter.getInstance().reportVCodeConfig("21",FavoriteTouchWhiteList.class.getSimpleName(),
                    FavoriteTouchWhiteList.instance.getNote(), String.valueOf(FavoriteTouchWhiteList.instance.getVersion()),packageName,activityName,
                    String.valueOf(PackageUtils.getVersionCodeByPackage(context, packageName)),listBean.getLabel());
            return true;
        }
        return false;
    }

    @Override
    protected void initConfigInstance(String content) throws JSONException {
        // Writes into the shared instance, not a new object. A missing note becomes "", and a
        // missing or non-numeric version becomes 0. A quoted version such as "10" is read as 10.
        final FavoriteTouchWhiteList instance = FavoriteTouchWhiteList.instance;
        JSONObject jsonObject = new JSONObject(content);
        instance.setNote(jsonObject.optString(JSON_KEY_NOTE));
        instance.setVersion(jsonObject.optInt(JSON_KEY_VERSION));
        List<FavoriteTouchWhiteList.ListBean> list = new ArrayList<>();
        // The list is attached before any entry is parsed. If a JSONException is thrown partway,
        // the note, the version and the entries read so far stay on the instance.
        instance.setList(list);
        // getJSONArray throws JSONException when "list" is missing or not an array, and the same
        // holds for each entry's activityNameList below; optString gives "" for a missing label or
        // package name.
        JSONArray jsonArray = jsonObject.getJSONArray(JSON_KEY_LIST);
        final int arrayLength = jsonArray.length();
        for (int i = 0; i < arrayLength; i++) {
            JSONObject listJson = jsonArray.getJSONObject(i);
            FavoriteTouchWhiteList.ListBean listBean = new FavoriteTouchWhiteList.ListBean();
            listBean.setLabel(listJson.optString(JSON_KEY_LABEL));
            listBean.setPackageName(listJson.optString(JSON_KEY_PACKAGE_NAME));
            List<String> activityList = new ArrayList<>();
            listBean.setActivityNameList(activityList);
            list.add(listBean);
            JSONArray activityArray = listJson.getJSONArray(JSON_KEY_ACTIVITY_NAME_LIST);
            final int activityArrayLength = activityArray.length();
            for (int j = 0; j < activityArrayLength; j++) {
                activityList.add(activityArray.getString(j));
            }
        }
    }

    @Override
    protected String getName() {
        // The same name is passed to needUpdate in isInFavoriteTouchWhiteList, which ties the
        // update check to this parser.
        return CONFIG_PURE_NAME;
    }

    /**
     * 静态内部类-创建单例
     */
    private static class InstanceHolder {
        private static final FavoriteTouchWhiteListParser INSTANCE = new FavoriteTouchWhiteListParser();
    }

}
