package com.vivo.contentcatcher.persistent.config.evvevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Game pages, by package and activity, on which the gesture is allowed.
 */
public class EvveVelGameKeyWordWhiteList {
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelGameKeyWordWhiteList.json";

    public static EvveVelGameKeyWordWhiteList instance = new EvveVelGameKeyWordWhiteList();

    private int version;
    private String note;
    private List<ListBean> list = new ArrayList<>();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        private String label;
        private String packageName;
        private List<ConfigBean> config;

        public void setLabel(String label) {
            this.label = label;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public List<ConfigBean> getConfig() {
            return config;
        }

        public void setConfig(List<ConfigBean> config) {
            this.config = config;
        }

        public static class ConfigBean {
            private String activityName;
            private String notes;

            public String getActivityName() {
                return activityName;
            }

            public void setActivityName(String activityName) {
                this.activityName = activityName;
            }

            public String getNotes() {
                return notes;
            }

            public void setNotes(String notes) {
                this.notes = notes;
            }
        }
    }
}
