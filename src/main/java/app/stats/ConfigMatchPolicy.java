/*
 * Builds a config-match event, either from separate arguments or from a VCodeConfigInfo, and sends
 * it with a 60 s delay under the same event id. Unlike the other policies here, it builds the map
 * on the calling thread, not on an executor.
 */
package app.stats;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import vivo.contentcatcher.VCodeConfigInfo;

import app.log.ContentCatcherLog;

public class ConfigMatchPolicy extends BaseVCodePolicy {

    public static void reportConfigMatch(final String appType, final String configName, final String configInfo, final String configVersion, final String appName, final String appActivity, final String appVivName, final String... vCardInfo) {
        // 上报配置匹配埋点
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("type", appType);
        eventMap.put("config_name", configName);
        eventMap.put("config_memo", configInfo);
        eventMap.put("config_version", configVersion);
        // A null array leaves "config_content" out. Calling with no extra arguments gives an empty
        // string.
        if (vCardInfo != null) {
            StringBuilder builder = new StringBuilder();
            for (String codeInfo : vCardInfo) {
                // Empty entries are skipped, and each kept one is followed by "|". For example,
                // ("a", "", "b") gives "a|b|".
                if (!TextUtils.isEmpty(codeInfo)) {
                    builder.append(codeInfo);
                    builder.append("|");
                }
            }
            eventMap.put("config_content", builder.toString());
        }
        eventMap.put("app_name", appName);
        eventMap.put("app_activity", appActivity);
        eventMap.put("app_ver", appVivName);
        VCodeReporter.reportEventDelayed("00001|146", eventMap, 60000);
    }

    public static void reportConfigInfo(VCodeConfigInfo info) {
        // info must be non-null, since toString is called on it for the log.
        ContentCatcherLog.debug("VCodeConfigMatchPolicy", "[uploadConfigMatchEvent]: " + info.toString());
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("type", info.mType);
        eventMap.put("config_name", info.mConfigName);
        eventMap.put("config_memo", info.mConfigMemo);
        eventMap.put("config_version", info.mConfigVersion);
        // Unlike reportConfigMatch, content is added only when present, and it is used as it is,
        // with no joining.
        if (info.mConfigContent != null) {
            eventMap.put("config_content", info.mConfigContent);
        }
        eventMap.put("app_name", info.mAppName);
        eventMap.put("app_activity", info.mAppActivity);
        eventMap.put("app_ver", info.mAppVersion);
        VCodeReporter.reportEventDelayed("00001|146", eventMap, 60000);
    }

}
