/*
 * Works out delay values for a package and activity from a JSON-configured list, falling back to
 * EvveVelHelper.getTouchPressDelay. checkUpdate reloads the config when needUpdate reports a
 * change and rebuilds a static cache keyed by package-name hash. Both public getters are static
 * synchronized and call it first. getEvveVelDelayTime chooses among the package's delayTriggerTime
 * added to the default, a per-activity delayTime, the package's totalDelayTime, and the default.
 * getEvveVelStartTimeTime shifts a caller's timestamp by delayTriggerTime. initConfigInstance
 * fills EvveVelDelayTimeWhiteList.instance.
 */
package com.vivo.contentcatcher.persistent.config.evvevel;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.contentcatcher.persistent.base.BaseConfigUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.util2.EvveVelHelper;

import app.log.ContentCatcherLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：EvveVelDelayTimeWhiteList的逻辑实现
 */
public class EvveVelDelayTimeWhiteListParser extends BaseConfigUpdater {
    private static final String TAG = "EvveVelDelayTimeWhiteListParser";

    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_NOTE = "note";
    private static final String JSON_KEY_LIST = "list";

    private static final String JSON_KEY_LABEL = "label";
    private static final String JSON_KEY_PACKAGE_NAME = "packageName";

    /**
     * Package-level keys; the "config" array holds per-activity entries read with the two keys
     * below.
     */
    private static final String JSON_KEY_DELAY_TIME = "delayTriggerTime";
    private static final String JSON_KEY_TOTAL_DELAY_TIME = "totalDelayTime";
    private static final String JSON_KEY_CONFIG = "config";

    private static final String JSON_KEY_CONFIG_ACTIVITY = "activity";
    private static final String JSON_KEY_CONFIG_DELAY_TIME = "delayTime";

    /**
     * Package entries keyed by the package name's hashCode, rebuilt by checkUpdate.
     */
    private static ConcurrentHashMap<Integer, EvveVelDelayTimeWhiteList.ListBean> sEvveVelDelayWhiteListCache
            = new ConcurrentHashMap<>();

    /**
     * Private, so only InstanceHolder builds the parser.
     */
    private EvveVelDelayTimeWhiteListParser(Class<?> configClass) {
        super(configClass);
    }

    private static class InstanceHolder {
        private static final EvveVelDelayTimeWhiteListParser instance = new EvveVelDelayTimeWhiteListParser(EvveVelDelayTimeWhiteList.class);
    }

    private static EvveVelDelayTimeWhiteListParser getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Must run before the cache is read; it runs inside the callers' class lock.
     */
    private static void checkUpdate(){
        // 解析器工厂处理版本问题, 这里检测到版本更新则需要清空数据缓存，做重新查询缓存的操作
        if(getInstance().needUpdate()){
            getInstance().updateConfig();
            sEvveVelDelayWhiteListCache.clear();
        }

        // Rebuilds on first use, after a version change, and on every call while the list stays
        // empty.
        if (sEvveVelDelayWhiteListCache.isEmpty()) {
            List<EvveVelDelayTimeWhiteList.ListBean> list = EvveVelDelayTimeWhiteList.instance.getList();
            // Nothing loaded yet, so load once more before building the cache.
            if(list.isEmpty()){
                getInstance().updateConfig();
                list = EvveVelDelayTimeWhiteList.instance.getList();
            }

            for (EvveVelDelayTimeWhiteList.ListBean appChannelBean : list) {
                sEvveVelDelayWhiteListCache.put(appChannelBean.getPackageName().hashCode(), appChannelBean);
            }
            // 完成以上操作后相应的数据已经放入到缓存中，清空这些数据的集合引用
            list.clear();
        }

    }

    /**
     * Example with a default of 500: delayTriggerTime 800 gives 1300, and 2600 gives 3100, which
     * is capped back to 500. With delayTriggerTime 0 and a config entry for activity X with
     * delayTime 1200, X gets 1200 and any other activity gets 500. With no config entries,
     * totalDelayTime is returned, including 0 when that key is absent.
     */
    public static synchronized long getEvveVelDelayTime(Context context, ComponentName componentName){
        checkUpdate();
        String packageName = "";
        String activity = "";
        if (componentName != null) {
            packageName = componentName.getPackageName();
        }
        if (componentName != null) {
            activity = componentName.getClassName();
        }

        EvveVelDelayTimeWhiteList.ListBean listBean = sEvveVelDelayWhiteListCache.get(packageName.hashCode());
        // 获取默认的delay time
        long defaultDelayTime = EvveVelHelper.getTouchPressDelay(context);
        // An unknown package counts as 0, which skips the additive branch.
        long delayTriggerTime = listBean != null ? listBean.getDelayTriggerTime() : 0;
        ContentCatcherLog.debug(TAG, "[getEvveVelDelayTime],delayTriggerTime:" + delayTriggerTime + ",evveVelDefaultDelayValue:" + defaultDelayTime);
        if (delayTriggerTime != 0) {
            long delayTime = delayTriggerTime + defaultDelayTime;
            // Sums of 3000 or more fall back to the default alone.
            if (delayTime >= 3000){
                ContentCatcherLog.debug(TAG, "[getEvveVelDelayTime],delayTime timeout, use default value, delayTime:" + defaultDelayTime);
                delayTime = defaultDelayTime;
            }
            return delayTime;
        }

        // -1 marks that no value came from the list.
        long delayTimeMillis = -1;
        if (listBean != null) {
            List<EvveVelDelayTimeWhiteList.ListBean.ConfigBean> configBeanList = listBean.getConfig();
            if (configBeanList != null && !configBeanList.isEmpty()) {
                for (EvveVelDelayTimeWhiteList.ListBean.ConfigBean configBean : configBeanList) {
                    // TextUtils.equals accepts nulls, so a missing activity name matches only ""
                    // or null.
                    if (TextUtils.equals(configBean.getActivity(), activity)) {
                        delayTimeMillis = configBean.getDelayTime();
                        break;
                    }
                }
            } else {
                delayTimeMillis = listBean.getTotalDelayTime();
            }
        }
        // appList未命中时使用默认兜底值
        long delayTime = (delayTimeMillis != -1) ? delayTimeMillis : defaultDelayTime;
        if (delayTimeMillis != -1) {
            ContentCatcherLog.info(TAG, "[getEvveVelDelayTime] on long click delay from whiteList: " + delayTime);
        }

        return delayTime;
    }

    /**
     * Example: timestamp 1000 with delayTriggerTime 250 returns 1250. Values of 0 or below, 3000
     * or above, or an unknown package return the timestamp unchanged and log at debug level.
     */
    public static synchronized long getEvveVelStartTimeTime(ComponentName componentName, long defaultTriggerTimeStamp){
        checkUpdate();
        String packageName = "";
        if (componentName != null) {
            packageName = componentName.getPackageName();
        }

        EvveVelDelayTimeWhiteList.ListBean listBean = sEvveVelDelayWhiteListCache.get(packageName.hashCode());
        long delayTriggerTime = listBean != null ? listBean.getDelayTriggerTime() : 0;

        if (delayTriggerTime < 3000 && delayTriggerTime > 0){
            delayTriggerTime = delayTriggerTime + defaultTriggerTimeStamp;
        }else {
            delayTriggerTime = defaultTriggerTimeStamp;
            ContentCatcherLog.debug(TAG, "[getEvveVelDelayTriggerTimeStamp],delayTriggerTime timeout, use default value, defaultTriggerTimeStamp:" + defaultTriggerTimeStamp);
        }
        return delayTriggerTime;
    }

    /**
     * A missing or empty "list" returns early and keeps the previous list, while version and note
     * are already overwritten. Every list element is added, with or without config.
     */
    @Override
    protected void initConfigInstance(String jsonData) throws Exception{
        EvveVelDelayTimeWhiteList evveVelDelayTimeWhiteList = EvveVelDelayTimeWhiteList.instance;
        JSONObject jsonObject = new JSONObject(jsonData);
        evveVelDelayTimeWhiteList.setVersion(jsonObject.optInt(JSON_KEY_VERSION));
        evveVelDelayTimeWhiteList.setNote(jsonObject.optString(JSON_KEY_NOTE));

        /** List */
        JSONArray listItems = jsonObject.optJSONArray(JSON_KEY_LIST);

        if (listItems == null || listItems.length() == 0) {
            ContentCatcherLog.info(TAG, "[initConfigInstance] appList is null or empty");
            return;
        }

        List<EvveVelDelayTimeWhiteList.ListBean> listBeans = new ArrayList<>();
        evveVelDelayTimeWhiteList.setList(listBeans);

        int listCount = listItems.length();
        for (int i = 0; i < listCount; i++) {
            // 一个List_item_Bean
            JSONObject listItem = listItems.optJSONObject(i);
            EvveVelDelayTimeWhiteList.ListBean listOfOneBean = new EvveVelDelayTimeWhiteList.ListBean();
            listOfOneBean.setPackageName(listItem.optString(JSON_KEY_PACKAGE_NAME));
            // Missing numbers become 0, which getEvveVelDelayTime treats as no trigger delay.
            listOfOneBean.setDelayTriggerTime(listItem.optLong(JSON_KEY_DELAY_TIME, 0));
            listOfOneBean.setTotalDelayTime(listItem.optLong(JSON_KEY_TOTAL_DELAY_TIME, 0));
            listOfOneBean.setLabel(listItem.optString(JSON_KEY_LABEL));
            listBeans.add(listOfOneBean);

            JSONArray configItems = listItem.optJSONArray(JSON_KEY_CONFIG);
            if (configItems != null && configItems.length() != 0) {
                // Takes the list from a freshly created ListBean's getConfig(), fills it, then
                // assigns it to this entry with setConfig.
                List<EvveVelDelayTimeWhiteList.ListBean.ConfigBean> configBeans = new EvveVelDelayTimeWhiteList.ListBean().getConfig();
                int configCount = configItems.length();
                for (int j = 0; j < configCount; j++) {
                    JSONObject configItem = configItems.optJSONObject(j);
                    EvveVelDelayTimeWhiteList.ListBean.ConfigBean configBean = new EvveVelDelayTimeWhiteList.ListBean.ConfigBean();
                    configBean.setActivity(configItem.optString(JSON_KEY_CONFIG_ACTIVITY));
                    // No default is given, so a missing delayTime reads as 0 and that activity
                    // then gets 0 ms.
                    configBean.setDelayTime(configItem.optLong(JSON_KEY_CONFIG_DELAY_TIME));
                    configBeans.add(configBean);
                }
                listOfOneBean.setConfig(configBeans);
            }
        }

    }


}
