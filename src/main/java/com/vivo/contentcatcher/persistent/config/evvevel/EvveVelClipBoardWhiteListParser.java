/*
 * Answers clipboard questions for a foreground component from a JSON whitelist: whether it may
 * listen for clipboard changes, which clip types a copied text matches, and which action string
 * the config carries. Every public entry point is synchronized and first calls cacheData.
 * cacheData refreshes the shared singleton config when needUpdate says so. It then rebuilds two
 * static maps keyed by the hash of each clip type: one holds the whitelisted package and activity
 * entries, the other a ClipBoard with that type's action, name and regex. initConfigInstance fills
 * the singleton config from JSON text, and the lookups read only the static maps and
 * sClipboardAction.
 */
package com.vivo.contentcatcher.persistent.config.evvevel;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import app.log.ContentCatcherLog;
import com.vivo.contentcatcher.persistent.base.BaseConfigUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvveVelClipBoardWhiteListParser extends BaseConfigUpdater {

    private static final String TAG = "EvveVelClipBoardWhiteListParser";
    /**
     * Maps a clip-type hash to the whitelisted package and activity entries for that type; when it
     * is empty, cacheData rebuilds both maps on the next call.
     */
    private static ConcurrentHashMap<Integer, List<EvveVelClipBoardWhiteList.ConfigBean.WhiteListBean>> sEvveVelClipBoardCache = new ConcurrentHashMap<>();
    /**
     * Uses the same keys as sEvveVelClipBoardCache, so getClipboardTypes can take the key of a
     * matching whitelist entry and find that type's regex here.
     */
    private static ConcurrentHashMap<Integer, ClipBoard> sClipBoard = new ConcurrentHashMap<>();
    /**
     * Reassigned from the config's top-level action on each cache rebuild.
     */
    private static String sClipboardAction = "";

    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_LABEL = "label";
    private static final String JSON_KEY_NOTES = "notes";
    private static final String JSON_KEY_ACTION = "action";
    private static final String JSON_KEY_PACKAGE_CONFIG = "configs";
    private static final String JSON_KEY_CLIP_TYPE = "clipType";
    private static final String JSON_KEY_MATCH_REGULAR = "matchRegular";
    private static final String JSON_KEY_WHITELISTS = "whiteLists";
    private static final String JSON_KEY_PACKAGE_NAME = "packageName";
    private static final String JSON_KEY_ACTIVITY_LIST = "activityList";


    public EvveVelClipBoardWhiteListParser(Class<?> configCls) {
        super(configCls);
    }

    /**
     * Holder idiom: the JVM creates the single parser once, on the first getInstance call.
     */
    private static class ClipBoardParserHolder {
        private static final EvveVelClipBoardWhiteListParser instance = new EvveVelClipBoardWhiteListParser(EvveVelClipBoardWhiteList.class);
    }

    private static EvveVelClipBoardWhiteListParser getInstance() {
        return ClipBoardParserHolder.instance;
    }

    /**
     * Scans the whitelists of all clip types and returns true at the first entry with this exact
     * package that lists this activity, whichever clip type it belongs to.
     */
    private static boolean isMatched(String packageName, String activityName) {
        for (List<EvveVelClipBoardWhiteList.ConfigBean.WhiteListBean> item : sEvveVelClipBoardCache.values()) {
            for (EvveVelClipBoardWhiteList.ConfigBean.WhiteListBean whiteListBean : item) {
                if (TextUtils.equals(packageName, whiteListBean.getPackageName()) && whiteListBean.getActivityList().contains(activityName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static synchronized boolean canRegisterClipChangedListener(Context context, ComponentName componentName) {
        EvveVelClipBoardWhiteListParser parser = EvveVelClipBoardWhiteListParser.getInstance();
        parser.cacheData();
        // A null component becomes empty names, which match only an entry whose package is empty
        // and whose activity list holds an empty string.
        String packageName = componentName == null ? "" : componentName.getPackageName();
        String activityName = componentName == null ? "" : componentName.getClassName();
        return isMatched(packageName, activityName);
    }

    public static synchronized JSONArray getClipboardTypes(ComponentName componentName, String clipText) {
        EvveVelClipBoardWhiteListParser parser = EvveVelClipBoardWhiteListParser.getInstance();
        parser.cacheData();
        JSONArray jsonArray = new JSONArray();
        if (componentName == null || clipText == null) {
            ContentCatcherLog.warn(TAG, "[getClipboardTypes] componentName or clipText is null");
            return jsonArray;
        }
        // A clip type is reported when the component is whitelisted under it and its regex finds a
        // match anywhere in the text; for example, the regex \d{4} on "pin 1234 sent" matches
        // because find does not require the whole text to match.
        for (Map.Entry<Integer, List<EvveVelClipBoardWhiteList.ConfigBean.WhiteListBean>> item : sEvveVelClipBoardCache.entrySet()) {
            Integer key = item.getKey();
            List<EvveVelClipBoardWhiteList.ConfigBean.WhiteListBean> value = item.getValue();
            for (EvveVelClipBoardWhiteList.ConfigBean.WhiteListBean whiteListBean : value) {

                if (TextUtils.equals(whiteListBean.getPackageName(), componentName.getPackageName()) && whiteListBean.getActivityList().contains(componentName.getClassName())) {
                    ClipBoard clipBoard = sClipBoard.get(key);
                    // The regex is compiled again on every call for every matching entry.
                    if (clipBoard != null && Pattern.compile(clipBoard.matchRegular).matcher(clipText).find()) {
                        // Each matching entry adds the type, so a pair listed twice under one clip
                        // type puts that type into the result twice.
                        jsonArray.put(clipBoard.clipType);
                    }
                }
            }
        }
        return jsonArray;
    }

    public static synchronized String getsClipboardAction() {
        EvveVelClipBoardWhiteListParser parser = EvveVelClipBoardWhiteListParser.getInstance();
        parser.cacheData();
        return sClipboardAction;
    }

    /**
     * Must run before any lookup; a pending update clears both maps so that the rebuild below
     * copies the new config.
     */
    @Override
    public void cacheData() {
        EvveVelClipBoardWhiteListParser parser = EvveVelClipBoardWhiteListParser.getInstance();
        if (parser.needUpdate()) {
            parser.updateConfig();
            sClipBoard.clear();
            sEvveVelClipBoardCache.clear();
        }

        // The rebuild reads the singleton's configs, and if that list is empty it tries
        // updateConfig once more and then uses whatever list results, possibly leaving both maps
        // empty.
        if (sEvveVelClipBoardCache.isEmpty()) {
            List<EvveVelClipBoardWhiteList.ConfigBean> configs = EvveVelClipBoardWhiteList.instance.getConfigs();
            if (configs.isEmpty()) {
                parser.updateConfig();
                configs = EvveVelClipBoardWhiteList.instance.getConfigs();
            }
            sClipboardAction = EvveVelClipBoardWhiteList.instance.getAction();
            for (EvveVelClipBoardWhiteList.ConfigBean item : configs) {
                // Both maps use the same key, so a later config with the same clip type replaces
                // the earlier one in both maps.
                sEvveVelClipBoardCache.put(item.getClipType().hashCode(), item.getWhiteLists());
                sClipBoard.put(item.getClipType().hashCode(), new ClipBoard(EvveVelClipBoardWhiteList.instance.getAction(), item.getClipType(), item.getMatchRegular()));
            }
            // Empties the singleton's list after copying, so a later rebuild of an empty cache
            // finds it empty and calls updateConfig again.
            configs.clear();
        }
    }

    /**
     * Reads the root version and action and the configs array, which getJSONArray requires to be
     * present. It appends one ConfigBean per element, each with its whitelist entries and their
     * activity names kept in JSON order.
     */
    @Override
    protected void initConfigInstance(String json) throws Exception {
        EvveVelClipBoardWhiteList clipBoardWhiteList = EvveVelClipBoardWhiteList.instance;
        JSONObject root = new JSONObject(json);
        int version = root.optInt(JSON_KEY_VERSION);
        String action = root.optString(JSON_KEY_ACTION);
        JSONArray jsonArray = root.getJSONArray(JSON_KEY_PACKAGE_CONFIG);

        clipBoardWhiteList.setVersion(version);
        clipBoardWhiteList.setAction(action);
        // New beans are appended to the list the singleton already holds, which cacheData empties
        // after each copy.
        List<EvveVelClipBoardWhiteList.ConfigBean> configs = clipBoardWhiteList.getConfigs();
        clipBoardWhiteList.setConfigs(configs);
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            String clipType = jsonObject.optString(JSON_KEY_CLIP_TYPE);
            String matchRegular = jsonObject.optString(JSON_KEY_MATCH_REGULAR);
            JSONArray whiteLists = jsonObject.optJSONArray(JSON_KEY_WHITELISTS);
            ArrayList<EvveVelClipBoardWhiteList.ConfigBean.WhiteListBean> whiteListBeans = new ArrayList<>();
            int whiteListCount = whiteLists.length();
            for (int j = 0; j < whiteListCount; j++) {
                JSONObject whiteListJson = whiteLists.optJSONObject(j);
                String label = whiteListJson.optString(JSON_KEY_LABEL);
                String packageName = whiteListJson.optString(JSON_KEY_PACKAGE_NAME);
                ArrayList<String> activityList = new ArrayList<>();
                JSONArray activityListJsonArray = whiteListJson.optJSONArray(JSON_KEY_ACTIVITY_LIST);
                int activityCount = activityListJsonArray.length();
                for (int k = 0; k < activityCount; k++) {
                    String activity = activityListJsonArray.optString(k);
                    activityList.add(activity);
                }
                whiteListBeans.add(new EvveVelClipBoardWhiteList.ConfigBean.WhiteListBean(packageName, activityList));

            }
            configs.add(new EvveVelClipBoardWhiteList.ConfigBean(clipType, matchRegular, whiteListBeans));
        }
    }

    /**
     * Value type of sClipBoard; cacheData gives every instance the same config-wide action.
     */
    public static class ClipBoard {
        public String action;
        public String clipType;
        public String matchRegular;

        public ClipBoard(String action, String clipType, String matchRegular) {
            this.action = action;
            this.clipType = clipType;
            this.matchRegular = matchRegular;
        }
    }
}
