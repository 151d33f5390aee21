/*
 * Describes a view block-list configuration in three nested levels: per-package entries with a
 * label, each holding per-activity configs, each holding ClassBean rules that name a view class,
 * view ids, identifiers, an action, a device type and a range. The top-level list, each entry's
 * config and each config's viewClassList start as empty ArrayLists, so a freshly built tree yields
 * no null from those getters unless a setter stores null. ClassBean's getViewIds and getIdentifies
 * also turn a null field into a fresh empty list on every call.
 */
package com.vivo.contentcatcher.config.list.evvevel;

import java.util.ArrayList;
import java.util.List;

public class EvveVelViewBlackListV2 {
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";

    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelViewBlackListV2.json";
    /**
     * Created at class load with a null note, version 0 and an empty list; the field is not final,
     * so callers may reassign it.
     */
    public static EvveVelViewBlackListV2 instance = new EvveVelViewBlackListV2();
    private String note;
    private int version;
    private List<ListBean> list = new ArrayList<>();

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
         * Starting non-null means a ListBean whose config is never set still iterates as zero
         * activities.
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
             * Same default one level down: an activity config with no rules set yields an empty
             * viewClassList, not null.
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
                private String note;
                private String action;
                private String className;
                private List<String> viewIds;
                private String deviceType;
                private List<String> identifies;
                /**
                 * action, deviceType and range are free strings with no parsing or validation
                 * here; all three stay null unless set.
                 */
                private String range;

                public String getAction() {
                    return action;
                }

                public String getClassName() {
                    return className;
                }

                public String getDeviceType() {
                    return deviceType;
                }

                public List<String> getIdentifies() {
                    // A null identifies gives a new empty list on each call; items added to it are
                    // not kept, so setIdentifies is the way to store values.
                    return identifies == null ? new ArrayList<>() : identifies;
                }

                public String getNote() {
                    return note;
                }

                public String getRange() {
                    return range;
                }

                public List<String> getViewIds() {
                    // Same null handling as getIdentifies: for example, a rule with only className
                    // set returns an empty list here, not null.
                    return viewIds == null ? new ArrayList<>() : viewIds;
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
