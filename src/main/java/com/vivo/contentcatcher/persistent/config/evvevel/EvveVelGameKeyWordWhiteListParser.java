/*
 * Decides whether a game page, given as a package and activity, is allowed by a keyword whitelist
 * that is read from a JSON config. initConfigInstance parses the JSON into the shared
 * EvveVelGameKeyWordWhiteList instance. isAllowPage asks the single parser instance whether an
 * update is needed and, if so, calls updateConfig. It then copies the parsed list into a static
 * map keyed by package-name hash and answers from that map. All reads and rebuilds of the map
 * happen inside the synchronized isAllowPage.
 */
package com.vivo.contentcatcher.persistent.config.evvevel;

import android.content.ComponentName;
import android.content.Context;

import app.log.ContentCatcherLog;
import app.util3.PackageUtils;
import reporter.VCodeReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import com.vivo.contentcatcher.persistent.base.BaseConfigUpdater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏内关键词白名单解析类
 */

public class EvveVelGameKeyWordWhiteListParser extends BaseConfigUpdater {
    /**
     * JSON keys: version, note and list at the top level; packageName, label and config on each
     * list item; activityName and note on each config item, where the note becomes the bean's
     * notes.
     */
    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_NOTE = "note";
    private static final String JSON_KEY_LIST = "list";
    private static final String JSON_KEY_LIST_PACKAGENAME = "packageName";
    private static final String JSON_KEY_LIST_LABEL = "label";
    private static final String JSON_KEY_LIST_CONFIG = "config";
    private static final String JSON_KEY_LIST_CONFIG_ACTIVITYNAME = "activityName";
    private static final String JSON_KEY_LIST_CONFIG_NOTE = "note";
    private static final String TAG =
            "EvveVelGameKeyWordWhiteListParser";

    /**
     * Takes the config class this updater fills. The holder below passes
     * EvveVelGameKeyWordWhiteList.class.
     */
    public EvveVelGameKeyWordWhiteListParser(Class<?> T) {
        super(T);
    }

    /**
     * Holder idiom: the JVM creates the single parser, bound to EvveVelGameKeyWordWhiteList.class,
     * on the first getInstance() call.
     */
    private static class InstanceHolder {
        private static final EvveVelGameKeyWordWhiteListParser instance =
                new EvveVelGameKeyWordWhiteListParser(EvveVelGameKeyWordWhiteList.class);
    }

    private static EvveVelGameKeyWordWhiteListParser getInstance() {
        return EvveVelGameKeyWordWhiteListParser.InstanceHolder.instance;
    }

    /**
     * Whitelist entries keyed by packageName.hashCode(). An empty map means the next isAllowPage
     * call rebuilds it from EvveVelGameKeyWordWhiteList.
     */
    private static ConcurrentHashMap<Integer,EvveVelGameKeyWordWhiteList.ListBean>
            sEvveVelGameKeyWordCacheWhiteList =
            new ConcurrentHashMap<>();

    /**
     * 判断该package/activity是否在白名单内
     */
    public static synchronized boolean isAllowPage(Context context, ComponentName componentName) {

        // After a config update the map is cleared, so the rebuild below picks up the newly parsed
        // list.
        if (getInstance().needUpdate()) {
            getInstance().updateConfig();
            sEvveVelGameKeyWordCacheWhiteList.clear();

        }
        if (sEvveVelGameKeyWordCacheWhiteList.isEmpty()){
            List<EvveVelGameKeyWordWhiteList.ListBean> evveVelGameKeyWordWhiteListList =
                    EvveVelGameKeyWordWhiteList.instance.getList();
            // An empty parsed list gets one more updateConfig attempt before the map is built; if
            // the list is still empty, the map stays empty and every lookup returns false.
            if (evveVelGameKeyWordWhiteListList.isEmpty()){
                getInstance().updateConfig();
                evveVelGameKeyWordWhiteListList =
                        EvveVelGameKeyWordWhiteList.instance.getList();
            }
            for (EvveVelGameKeyWordWhiteList.ListBean item:evveVelGameKeyWordWhiteListList){
                // Entries with the same package name share a key, so the later entry replaces the
                // earlier one. For example, two items for "a.b" leave only the second item's
                // config in the map.
                sEvveVelGameKeyWordCacheWhiteList.put(item.getPackageName().hashCode(),
                        item);
            }
            // The list returned by getList is emptied once its entries are in the map.
            evveVelGameKeyWordWhiteListList.clear();
        }
        // A null component does not throw: both names stay empty strings and go through the same
        // lookup.
        String pkg ="";
        String act = "";
        if(componentName!=null){
            pkg = componentName.getPackageName();
        }
        if(componentName!=null){
            act = componentName.getClassName();
        }
        EvveVelGameKeyWordWhiteList.ListBean inList =
                sEvveVelGameKeyWordCacheWhiteList.get(pkg.hashCode());
        if (inList == null){
            ContentCatcherLog.debug(TAG,
                    "[isAllowPage],packageName is not exist");
            return false;
        }else{
            List<EvveVelGameKeyWordWhiteList.ListBean.ConfigBean> configBeanList =
                    inList.getConfig();
            boolean isInWhiteList = false;
            // With no activity config, the whole package is allowed. The report carries the
            // package, an empty activity, the installed version code and empty notes.
            if (configBeanList == null || configBeanList.isEmpty()){
                ContentCatcherLog.debug(TAG,
                        "[isAllowPage]:packageName match,packageName:"+pkg);
                VCodeReporter.getInstance().reportVCodeConfig("1",EvveVelGameKeyWordWhiteList.class.getSimpleName()
                , EvveVelGameKeyWordWhiteList.instance.getNote()
                        , String.valueOf(EvveVelGameKeyWordWhiteList.instance.getVersion())
                        ,pkg
                        ,"",
                        String.valueOf(PackageUtils.getVersionCodeByPackage(context,pkg))
                        ,"");
                return true;
            }else {
                // Otherwise the activity class name must exactly equal one configured
                // activityName. Only the first match is reported, and the loop stops there.
                for (EvveVelGameKeyWordWhiteList.ListBean.ConfigBean item:configBeanList){
                    if (act.equals(item.getActivityName())){
                        ContentCatcherLog.debug(TAG,
                                "[isAllowPage]:activityName match,activityName:"+item.getActivityName());
                        VCodeReporter.getInstance().reportVCodeConfig("1",EvveVelGameKeyWordWhiteList.class.getSimpleName()
                                , EvveVelGameKeyWordWhiteList.instance.getNote()
                                , String.valueOf(EvveVelGameKeyWordWhiteList.instance.getVersion())
                                ,pkg
                                ,act,
                                String.valueOf(PackageUtils.getVersionCodeByPackage(context,pkg))
                                ,item.getNotes());
                        isInWhiteList = true;
                        break;
                    }
                }
                // Returns false when the package is listed but none of its configured activities
                // match.
                return isInWhiteList;
            }
        }
    }

    /**
     * Parses the config JSON into the shared EvveVelGameKeyWordWhiteList instance. Version and note
     * are set first, so a missing or empty "list" updates them but keeps the previous list.
     */
    @Override
    protected void initConfigInstance(String content) throws Exception {
        EvveVelGameKeyWordWhiteList whiteList = EvveVelGameKeyWordWhiteList.instance;
        JSONObject whiteListJson = new JSONObject(content);
        whiteList.setVersion(whiteListJson.optInt(JSON_KEY_VERSION));
        whiteList.setNote(whiteListJson.optString(JSON_KEY_NOTE));
        JSONArray listArray = whiteListJson.optJSONArray(JSON_KEY_LIST);
        if (listArray == null || listArray.length() == 0){
            ContentCatcherLog.info(TAG,
                    "[initConfigInstance] appList is empty");
            return;
        }
        // The new list is attached to the instance before it is filled. An exception from
        // getJSONObject partway through leaves the instance holding the entries parsed so far.
        List<EvveVelGameKeyWordWhiteList.ListBean> keyWordList = new ArrayList<>();
        whiteList.setList(keyWordList);
        ContentCatcherLog.debug(TAG,
                "[initConfigInstance] appList size:"+listArray.length());
        int len = listArray.length();
        for (int i =0;i < len;i++){
            JSONObject itemJson = listArray.getJSONObject(i);
            EvveVelGameKeyWordWhiteList.ListBean keyWordBean = new EvveVelGameKeyWordWhiteList.ListBean();
            keyWordBean.setLabel(itemJson.optString(JSON_KEY_LIST_LABEL));
            // optString gives an empty string when the key is missing, so an item without
            // packageName is stored under the empty name.
            keyWordBean.setPackageName(itemJson.optString(JSON_KEY_LIST_PACKAGENAME));
            JSONArray configJson = itemJson.optJSONArray(JSON_KEY_LIST_CONFIG);
            // A missing or empty config array leaves the bean's config unset. isAllowPage treats a
            // null or empty config as allowing every activity in the package.
            if (configJson != null && configJson.length() != 0){
                List<EvveVelGameKeyWordWhiteList.ListBean.ConfigBean> configBeanList = new ArrayList<>();
                keyWordBean.setConfig(configBeanList);
                for (int j = 0; j < configJson.length();j++){
                    JSONObject configItemJson = configJson.optJSONObject(j);
                    EvveVelGameKeyWordWhiteList.ListBean.ConfigBean config = new EvveVelGameKeyWordWhiteList.ListBean.ConfigBean();
                    config.setActivityName(configItemJson.optString(JSON_KEY_LIST_CONFIG_ACTIVITYNAME));
                    config.setNotes(configItemJson.optString(JSON_KEY_LIST_CONFIG_NOTE));
                    configBeanList.add(config);
                }
            }
            keyWordList.add(keyWordBean);
        }
    }
}
