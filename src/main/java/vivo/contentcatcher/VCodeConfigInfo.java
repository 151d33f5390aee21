/*
 * Holds one config-match report as public string fields that the sender fills and the receiver
 * reads. Being Serializable lets it travel as an Intent extra, where PersistentEventDispatcher
 * reads it back as config_mode_info.
 */
package vivo.contentcatcher;

import java.io.Serializable;

/**
 * A config-match report; it travels to the host as an Intent extra.
 */
public class VCodeConfigInfo implements Serializable {
    public String mType;
    public String mConfigName;
    public String mConfigMemo;
    public String mConfigVersion;
    public String mConfigContent;
    public String mAppName;
    public String mAppActivity;
    public String mAppVersion;

    @Override
    public String toString() {
        return "VCodeConfigInfo{type=" + mType + ", configName=" + mConfigName + ", configMemo=" + mConfigMemo
                + ", configVersion=" + mConfigVersion + ", configContent=" + mConfigContent + ", appName="
                + mAppName + ", appActivity=" + mAppActivity + ", appVersion=" + mAppVersion + "}";
    }
}
