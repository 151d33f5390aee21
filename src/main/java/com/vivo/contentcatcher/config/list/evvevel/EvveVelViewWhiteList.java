/*
 * Carries a view allow-list configuration as per-package entries, each with per-activity configs
 * whose viewClassList names allowed view classes, each with a note. Every list level (the top
 * list, config and viewClassList) starts as an empty ArrayList, so a fresh tree can be walked end
 * to end without null checks as long as no setter is passed null. ClazzBean holds only a class
 * name and a note, both null until set.
 */
package com.vivo.contentcatcher.config.list.evvevel;

import java.util.ArrayList;
import java.util.List;

public class EvveVelViewWhiteList {
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";

    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelViewWhiteList.json";
    /**
     * Built once at class load with version 0 and no note; being public and not final, it can be
     * swapped by plain assignment.
     */
    public static EvveVelViewWhiteList instance = new EvveVelViewWhiteList();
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
             * The default list is created per object, so two ConfigBeans never share one;
             * setViewClassList, however, stores the caller's list itself, so later changes the
             * caller makes to that list show through here.
             */
            private List<ClazzBean> viewClassList = new ArrayList<>();

            public String getActivityName() {
                return activityName;
            }

            public List<ClazzBean> getViewClassList() {
                return viewClassList;
            }

            public void setActivityName(String activityName) {
                this.activityName = activityName;
            }

            public void setViewClassList(List<ClazzBean> viewClassList) {
                this.viewClassList = viewClassList;
            }

            public static class ClazzBean {
                private String className;
                private String note;

                public String getClassName() {
                    return className;
                }

                public String getNote() {
                    return note;
                }

                public void setClassName(String className) {
                    this.className = className;
                }

                public void setNote(String note) {
                    this.note = note;
                }
            }
        }
    }
}
