/*
 * Describes a clipboard allow-list configuration: a version, an action string and a list of
 * ConfigBean rules, each pairing a clip type and a match pattern with per-package WhiteListBean
 * entries that list activities. configs starts as an empty ArrayList. The nested beans declare
 * only constructors that take every field, so in Java code they are built by passing each value,
 * even if null. WhiteListBean.equals compares package names only and also accepts a plain String.
 */
package com.vivo.contentcatcher.persistent.config.evvevel;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EvveVelClipBoardWhiteList {
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";

    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelClipBoardWhiteList.json";
    public static EvveVelClipBoardWhiteList instance = new EvveVelClipBoardWhiteList();
    private int version;
    private String action;
    private List<ConfigBean> configs = new ArrayList<>();

    public String getAction() {
        return action;
    }

    public List<ConfigBean> getConfigs() {
        return configs;
    }

    public int getVersion() {
        return version;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setConfigs(List<ConfigBean> configs) {
        this.configs = configs;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public static class ConfigBean {
        private static final String TAG = "ConfigBean";

        private String clipType;
        private String matchRegular;
        private List<WhiteListBean> whiteLists;

        /**
         * This is the only constructor, so Java callers must pass all three values; a null
         * whiteLists is stored as given and getWhiteLists then returns null.
         */
        public ConfigBean(String clipType, String matchRegular, List<WhiteListBean> whiteLists) {
            this.clipType = clipType;
            this.matchRegular = matchRegular;
            this.whiteLists = whiteLists;
        }

        public String getClipType() {
            return clipType;
        }

        public String getMatchRegular() {
            return matchRegular;
        }

        public List<WhiteListBean> getWhiteLists() {
            return whiteLists;
        }

        public void setClipType(String clipType) {
            this.clipType = clipType;
        }

        public void setMatchRegular(String matchRegular) {
            this.matchRegular = matchRegular;
        }

        public void setWhiteLists(List<WhiteListBean> whiteLists) {
            this.whiteLists = whiteLists;
        }

        public static class WhiteListBean {
            private static final String TAG = "WhiteListBean";

            private String packageName;
            private List<String> activityList;

            public WhiteListBean(String packageName, List<String> activityList) {
                this.packageName = packageName;
                this.activityList = activityList;
            }

            @Override
            public boolean equals(Object c) {
                // Two beans are equal when their package names match, whatever their activity
                // lists hold; TextUtils.equals treats two null names as equal.
                if (c instanceof WhiteListBean) {
                    return TextUtils.equals(((WhiteListBean) c).packageName, packageName);
                } else if (c instanceof String) {
                    // A String argument is compared directly with packageName, so
                    // bean.equals("com.example.app") is true for a bean of that package; the
                    // reverse call on the String returns false, because String.equals only matches
                    // other Strings.
                    return TextUtils.equals((String) c, packageName);
                }

                // null and any other type fall through to false.
                return false;
            }

            public List<String> getActivityList() {
                return activityList;
            }

            public String getPackageName() {
                return packageName;
            }

            public void setActivityList(List<String> activityList) {
                this.activityList = activityList;
            }

            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }

            @Override
            public String toString() {
                // Prints packageName and activityList inside quotes; a null field prints as the
                // word null.
                return "WhiteListBean{" +
                        "packageName='" + packageName + '\'' +
                        ", activityList='" + activityList + '\'' +
                        '}';
            }
        }
    }
}
