/*
 * Stores a screenshot allow-list configuration: a version and a list of entries, each naming a
 * package, an activity, a class and a note. list starts as an empty ArrayList, so getList on a
 * fresh object returns an empty list rather than null, though setList(null) puts null back.
 * Nothing here matches entries against screens; the classes only carry values.
 */
package com.vivo.contentcatcher.config.list.evvevel;

import java.util.ArrayList;
import java.util.List;

public class EvveVelScreenShotWhiteList {
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";

    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelScreenShotWhiteList.json";
    public static EvveVelScreenShotWhiteList instance = new EvveVelScreenShotWhiteList();
    private int version;
    private List<ListBean> list = new ArrayList<>();

    public List<ListBean> getList() {
        return list;
    }

    public int getVersion() {
        return version;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Each entry's four strings stay null until set; the getters do no defaulting.
     */
    public static class ListBean {
        private String note;
        private String clazzName;
        private String activityName;
        private String packageName;

        public String getActivityName() {
            return activityName;
        }

        public String getClazzName() {
            return clazzName;
        }

        public String getNote() {
            return note;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        public void setClazzName(String clazzName) {
            this.clazzName = clazzName;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }
}
