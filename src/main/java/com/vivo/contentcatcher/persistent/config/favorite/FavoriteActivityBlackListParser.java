/*
 * Loads a JSON config that lists, per package, activities to be treated as blacklisted, and
 * answers whether a given package and activity match it; the same config also supplies two delay
 * values. initConfigInstance fills the shared FavoriteActivityBlackList.instance. checkUpdate runs
 * at the start of every public static query: it reloads through the inherited
 * needUpdate/updateConfig pair when needed, then moves the parsed entries into a map keyed by
 * package-name hash code. All public queries are synchronized on the class, so a reload and a
 * lookup never interleave between them.
 */
package com.vivo.contentcatcher.persistent.config.favorite;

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

public class FavoriteActivityBlackListParser extends BaseConfigUpdater {

    private static final String JSON_KEY_LIST = "list";
    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_NOTE = "note";
    private static final String TAG = "FavoriteActivityBlackListParser";
    private static final String JSON_KEY_CONFIG = "config";
    private static final String JSON_KEY_ACTIVITY = "activity";
    private static final String JSON_KEY_LABEL = "label";
    private static final String JSON_KEY_PACKAGE_NAME = "packageName";
    private static final String JSON_KEY_UB_SINGLE_DELAY = "ubFavoriteSingleDelayTime";
    private static final String JSON_KEY_UB_DOUBLE_DELAY = "ubFavoriteDoubleDelayTime";
    /**
     * Keyed by String.hashCode() of the package name. It is filled from the instance list only
     * when empty, and cleared whenever a reload happens.
     */
    private static ConcurrentHashMap<Integer, FavoriteActivityBlackList.ListBean> sFavoriteActivityBlackListCache = new ConcurrentHashMap<>();
    /**
     * Static copies of the last parsed delay values. resetDelayTime zeroes them before a reload,
     * and they are set again only when initConfigInstance reaches the delay keys.
     */
    private static int sUpdateSingleDelayTime;
    private static int sUpdateDoubleDelayTime;

    public FavoriteActivityBlackListParser(Class<?> clz) {
        super(clz);
    }

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call, under its
     * class-initialization locking.
     */
    private static class BlackListParserHolder {
        private static final FavoriteActivityBlackListParser instance = new FavoriteActivityBlackListParser(FavoriteActivityBlackList.class);
    }

    public static FavoriteActivityBlackListParser getInstance() {
        return BlackListParserHolder.instance;
    }

    @Override
    protected void initConfigInstance(String jsonString) throws Exception {
        FavoriteActivityBlackList blackList = FavoriteActivityBlackList.instance;
        JSONObject jobj = new JSONObject(jsonString);

        // The list array is read first and with getJSONArray, so a config without one throws
        // before version, note or delays change. The other top-level keys use opt* and fall back
        // to 0 or an empty string.
        JSONArray listArray = jobj.getJSONArray(JSON_KEY_LIST);

        blackList.setVersion(jobj.optInt(JSON_KEY_VERSION));
        blackList.setNote(jobj.optString(JSON_KEY_NOTE));
        sUpdateDoubleDelayTime = jobj.optInt(JSON_KEY_UB_DOUBLE_DELAY);
        sUpdateSingleDelayTime = jobj.optInt(JSON_KEY_UB_SINGLE_DELAY);
        blackList.setUbFavoriteDoubleDelayTime(sUpdateDoubleDelayTime);
        blackList.setUbFavoriteSingleDelayTime(sUpdateSingleDelayTime);
        List<FavoriteActivityBlackList.ListBean> blackListBeans = new ArrayList<>();
        // The empty list is attached to the instance before it is filled, so if a later entry
        // throws, the entries parsed so far stay on the instance.
        blackList.setList(blackListBeans);

        int length = listArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject appobj = listArray.getJSONObject(i);
            FavoriteActivityBlackList.ListBean blackListBean = new FavoriteActivityBlackList.ListBean();
            blackListBean.setLabel(appobj.optString(JSON_KEY_LABEL));
            blackListBean.setPackageName(appobj.optString(JSON_KEY_PACKAGE_NAME));
            List<FavoriteActivityBlackList.ListBean.ConfigBean> configBeans = new ArrayList<>();
            blackListBean.setConfig(configBeans);
            blackListBeans.add(blackListBean);

            // Each entry must carry a config array; a missing one throws and ends the parse for
            // all remaining entries.
            JSONArray configArray = appobj.getJSONArray(JSON_KEY_CONFIG);
            int configCount = configArray.length();
            for (int j = 0; j < configCount; j++) {
                JSONObject configObj = configArray.getJSONObject(j);
                String activity = configObj.optString(JSON_KEY_ACTIVITY);
                FavoriteActivityBlackList.ListBean.ConfigBean configBean = new FavoriteActivityBlackList.ListBean.ConfigBean();
                configBean.setActivity(activity);
                configBeans.add(configBean);
            }
        }
    }

    /**
     * With no entry for the package the answer is false. With a non-empty config list, the
     * activity must equal one config's activity through TextUtils.equals (so null matches null),
     * otherwise the answer is false. With a null or empty config list the whole package counts, so
     * any activity gives true. Every true result is reported before returning, with the matched
     * config's notes or an empty string.
     */
    public static synchronized boolean isInBlackActivityParseList(Context context, String packageName, String activityClassName) {
        checkUpdate();
        // packageName must be non-null, since hashCode is called on it directly.
        FavoriteActivityBlackList.ListBean listBean = sFavoriteActivityBlackListCache.get(packageName.hashCode());
        if (listBean != null) {
            List<FavoriteActivityBlackList.ListBean.ConfigBean> configBean = listBean.getConfig();
            boolean matched = false;
            String message = "";
            try {
                if (configBean != null && !configBean.isEmpty()) {
                    for (FavoriteActivityBlackList.ListBean.ConfigBean activityConfig : configBean) {
                        if (TextUtils.equals(activityConfig.getActivity(), activityClassName)) {
                            ContentCatcherLog.debug(TAG, "[isInBlackActivityParseList], in BlackActivityParseList " + activityClassName);
                            matched = true;
                            String notes = activityConfig.getNotes();
                            message = notes != null ? notes : "";
                            break;
                        }
                    }
                    if (!matched) {
                        return false;
                    }
                } else {
                    ContentCatcherLog.debug(TAG, "[isInBlackActivityParseList], the packageName is in BlackActivityParseList");
                }
            } catch (Throwable e) {
                // a match already found is still reported, without its notes
                if (matched) {
                    VCodeReporter.getInstance().reportVCodeConfig("21", FavoriteActivityBlackList.class.getSimpleName(),
                            FavoriteActivityBlackList.instance.getNote(),
                            String.valueOf(FavoriteActivityBlackList.instance.getVersion()), packageName, activityClassName,
                            String.valueOf(PackageUtils.getVersionCodeByPackage(context, packageName)), listBean.getLabel(), "");
                }
                throw e;
            }
            VCodeReporter.getInstance().reportVCodeConfig("21", FavoriteActivityBlackList.class.getSimpleName(),
                    FavoriteActivityBlackList.instance.getNote(),
                    String.valueOf(FavoriteActivityBlackList.instance.getVersion()), packageName, activityClassName,
                    String.valueOf(PackageUtils.getVersionCodeByPackage(context, packageName)), listBean.getLabel(), message);
            return true;
        }
        return false;
    }

    private static void checkUpdate() {
        if (FavoriteActivityBlackListParser.getInstance().needUpdate()) {
            // Delays are zeroed before the reload so old values are not returned if the new parse
            // does not set them. Clearing the map after updateConfig forces the block below to
            // rebuild it from the reloaded list.
            resetDelayTime();
            FavoriteActivityBlackListParser.getInstance().updateConfig();
            sFavoriteActivityBlackListCache.clear();
        }
        // An empty map was either just cleared or never built. The instance list is emptied below
        // after each build, so if it is also empty here, the config is loaded once more before the
        // map is filled.
        if (sFavoriteActivityBlackListCache.isEmpty()) {
            List<FavoriteActivityBlackList.ListBean> listBeans = FavoriteActivityBlackList.instance.getList();
            if (listBeans.isEmpty()) {
                FavoriteActivityBlackListParser.getInstance().updateConfig();
                listBeans = FavoriteActivityBlackList.instance.getList();
            }
            for (FavoriteActivityBlackList.ListBean bean : listBeans) {
                sFavoriteActivityBlackListCache.put(bean.getPackageName().hashCode(), bean);
            }
            // After copying, the instance list is emptied, leaving the beans reachable here only
            // through the map; a later rebuild of a cleared map therefore goes through
            // updateConfig again.
            listBeans.clear();
        }
    }

    private static void resetDelayTime() {
        sUpdateSingleDelayTime = 0;
        sUpdateDoubleDelayTime = 0;
    }

    /**
     * Both getters run checkUpdate first, so a due reload happens before the value is read; a
     * config without the delay keys yields 0.
     */
    public static synchronized int getUpdateDoubleDelayTime() {
        checkUpdate();
        return sUpdateDoubleDelayTime;
    }

    public static synchronized int getUpdateSingleDelayTime() {
        checkUpdate();
        return sUpdateSingleDelayTime;
    }
}
