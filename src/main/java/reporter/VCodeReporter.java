/*
 * Singleton that fills a VCodeConfigInfo from config and app details and sends it to the host
 * monitor under id 200. The object is built even when no monitor is set, and then dropped.
 */
package reporter;

import android.content.Intent;
import android.text.TextUtils;

import com.vivo.contentcatcher.common.plugin.IPersistentCatcherMonitor;

import vivo.contentcatcher.VCodeConfigInfo;

/**
 * VCode 上报.
 */

public class VCodeReporter {
    private volatile static VCodeReporter instance;
    private IPersistentCatcherMonitor monitor;


    /**
     * The host's monitor, handed in by the host; reports go to it.
     */
    public void setMonitor(IPersistentCatcherMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * Double-checked locking on the volatile field, so only the first caller constructs the
     * instance.
     */
    public static VCodeReporter getInstance() {
        if (instance == null) {
            synchronized (VCodeReporter.class) {
                if (instance == null) {
                    instance = new VCodeReporter();
                }
            }
        }
        return instance;
    }

    /**
     * @param type     类型
     * @param objectId 配置名称
     * @param memo     说明
     * @param version  版本
     * @param items    具体内容
     */
    public void reportVCodeConfig(String type, String objectId, String memo, String version, String appTitle,  String pkg, String appVersion, String... items) {
        VCodeConfigInfo configInfo = new VCodeConfigInfo();
        configInfo.mType = type;
        configInfo.mConfigName = objectId;
        configInfo.mConfigMemo = memo;
        configInfo.mConfigVersion = version;
        configInfo.mAppName = appTitle;
        // The pkg argument is stored in the activity field.
        configInfo.mAppActivity = pkg;
        configInfo.mAppVersion = appVersion;
        // No items leaves mConfigContent unset, and a single item is stored as it is, even if
        // empty. Several items are joined with each non-empty one followed by "|", so "a", "", "b"
        // gives "a|b|".
        if (null != items && items.length > 0) {
            if (items.length == 1) {
                configInfo.mConfigContent = items[0];
            } else {
                // 多个内容，数组打包为字符串并用|线分隔
                StringBuilder builder = new StringBuilder();
                for (String item : items) {
                    if (!TextUtils.isEmpty(item)) {
                        builder.append(item);
                        builder.append("|");
                    }
                }
                configInfo.mConfigContent = builder.toString();
            }
        }

        Intent intent = new Intent();
        intent.putExtra("config_mode_info", configInfo);
        // Without a monitor the report is dropped silently.
        if (monitor != null) {
            monitor.reportVCode(200, intent);
        }
    }
}
