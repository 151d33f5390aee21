/*
 * Holds a view-priority allow-list configuration: per-package entries with a label, each with
 * per-activity configs that list priority view ids and priority views as strings. The top list and
 * each entry's config start as empty ArrayLists, but ConfigBean's two priority lists have no
 * default and read null until set. Values are stored and returned as given, with no checks.
 */
package com.vivo.contentcatcher.config.list.evvevel;

import java.util.ArrayList;
import java.util.List;

public class EvveVelViewPriorityWhiteListV2 {
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";

    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelViewPriorityWhiteListV2.json";
    public static EvveVelViewPriorityWhiteListV2 instance = new EvveVelViewPriorityWhiteListV2();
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
            private String notes;
            private String activityName;
            /**
             * Unlike getViewIds in the block-list ClassBean, the getters for these two lists do no
             * null substitution, so a config that sets only activityName returns null from both;
             * check before iterating.
             */
            private List<String> priorityViewId;
            private List<String> priorityView;

            public String getActivityName() {
                return activityName;
            }

            public String getNotes() {
                return notes;
            }

            public List<String> getPriorityView() {
                return priorityView;
            }

            public List<String> getPriorityViewId() {
                return priorityViewId;
            }

            public void setActivityName(String activityName) {
                this.activityName = activityName;
            }

            public void setNotes(String notes) {
                this.notes = notes;
            }

            public void setPriorityView(List<String> priorityView) {
                this.priorityView = priorityView;
            }

            public void setPriorityViewId(List<String> priorityViewId) {
                this.priorityViewId = priorityViewId;
            }
        }
    }
}
