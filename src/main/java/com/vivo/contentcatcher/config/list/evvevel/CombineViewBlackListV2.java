/*
 * Holds a blacklist configuration as plain mutable beans in three levels: a top level with
 * version, note and a list of per-package ListBean entries, each holding per-activity ConfigBean
 * entries, each holding a list of ClassBean view rules. There is no logic beyond getters and
 * setters, and nothing here reads or validates values, so whatever fills these beans decides their
 * content. Readers walk list, then config, then viewClassList. The static instance field gives one
 * shared object for the current configuration. Only the two list getters on ClassBean substitute
 * an empty list for null; the other list getters return their field as stored.
 */
package com.vivo.contentcatcher.config.list.evvevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Classname：CombineViewBlackListV2
 * Description：One Touch识别屏蔽黑名单列表
 */

public class CombineViewBlackListV2 {

    /**
     * 与引擎兼容的版本号
     */
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";

    /**
     * 默认assets下的配置文件路径
     */
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/CombineViewBlackListV2.json";
    /**
     * 文件类型，配置格式 { "version":num, "note":"One Touch tag", "list":[{}...]}
     */
    public static final String FILE_TYPE = "1";
    private int version;
    private String note;
    /**
     * Starts as an empty list, so a fresh object, including instance, yields an empty list rather
     * than null; setList can still store null, and getList returns that unchanged.
     */
    private List<ListBean> list = new ArrayList<>();
    /**
     * Created at class load and public but not final, so other code may read or replace the shared
     * configuration object; it starts with version 0, a null note and an empty list.
     */
    public static CombineViewBlackListV2 instance = new CombineViewBlackListV2();

    /**
     * Returns the live stored list, so changes made to the returned list change this
     * configuration.
     */
    public List<ListBean> getList() {
        return list;
    }

    public String getNote() {
        return note;
    }

    public int getVersion() {
        return version;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setVersion(int version) {
        this.version = version;
    }


    public static class ListBean {
        private String label;
        private String packageName;
        /**
         * Per-activity configs for this package; they start empty like the top-level list, and
         * getConfig returns whatever setConfig stored, including null.
         */
        private List<ConfigBean> config = new ArrayList<>();

        public List<ConfigBean> getConfig() {
            return config;
        }

        public String getLabel() {
            return label;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setConfig(List<ConfigBean> config) {
            this.config = config;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }


        public static class ConfigBean {
            private String activityName;
            /**
             * Empty at construction; getViewClassList returns the field with no null fallback.
             */
            private List<ClassBean> viewClassList = new ArrayList<>();

            public String getActivityName() {
                return activityName;
            }

            public List<ClassBean> getViewClassList() {
                return viewClassList;
            }

            public void setActivityName(String activityName) {
                this.activityName = activityName;
            }

            public void setViewClassList(List<ClassBean> viewClassList) {
                this.viewClassList = viewClassList;
            }


            public static class ClassBean {
                private String action;
                private String className;
                private String deviceType;
                /**
                 * identifies and viewIds have no initializer, so they stay null until set; their
                 * getters hide that from callers.
                 */
                private List<String> identifies;
                private String note;
                private String range;
                private List<String> viewIds;

                public String getAction() {
                    return action;
                }

                public String getClassName() {
                    return className;
                }

                public String getDeviceType() {
                    return deviceType;
                }

                /**
                 * 外部访问，需检测空
                 */
                public List<String> getIdentifies() {
                    // When the field is null, each call returns a fresh empty list that is not
                    // stored, so anything added to it is lost; when set, the stored list itself is
                    // returned. For example, after setIdentifies(null), two calls return two
                    // distinct empty lists.
                    return identifies == null ? new ArrayList<String>() : identifies;
                }

                public String getNote() {
                    return note;
                }

                public String getRange() {
                    return range;
                }

                /**
                 * 外部访问，需检测空
                 */
                public List<String> getViewIds() {
                    // Same fallback as getIdentifies: a new, unstored empty list when viewIds is
                    // null, otherwise the stored list.
                    return viewIds == null ? new ArrayList<String>() : viewIds;
                }

                public void setAction(String action) {
                    this.action = action;
                }

                public void setClassName(String className) {
                    this.className = className;
                }

                public void setDeviceType(String deviceType) {
                    this.deviceType = deviceType;
                }

                public void setIdentifies(List<String> identifies) {
                    this.identifies = identifies;
                }

                public void setNote(String note) {
                    this.note = note;
                }

                public void setRange(String range) {
                    this.range = range;
                }

                public void setViewIds(List<String> viewIds) {
                    this.viewIds = viewIds;
                }
            }
        }
    }
}
