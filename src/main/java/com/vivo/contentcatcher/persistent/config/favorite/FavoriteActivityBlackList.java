/*
 * Holds one configuration as plain fields. It has a note, a version, two integer delay values and
 * a list of package entries. Each package entry carries a label, a package name and a list of
 * activity-and-notes pairs. Other code reads and writes it through the public static instance.
 * Nothing here parses or checks the values it stores.
 */
package com.vivo.contentcatcher.persistent.config.favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地配置数据，可以支持转换为Json文本或者是从Json文本转换而来
 */
public class FavoriteActivityBlackList {
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "favorite/FavoriteActivityBlackList.json";
    /**
     * Public and non-final, so the object can be swapped: code that reads it through the class
     * each time sees the new one, while a reference held earlier keeps the old one.
     */
    public static FavoriteActivityBlackList instance = new FavoriteActivityBlackList();

    private String note;
    private int version;
    private List<ListBean> list = new ArrayList<>();
    private int ubFavoriteSingleDelayTime;
    private int ubFavoriteDoubleDelayTime;

    public List<ListBean> getList() {
        // If setList(null) was called, each call returns a new empty list that is not stored, so
        // items added to it are lost; otherwise the live list comes back and changes to it change
        // the instance.
        return list == null ? new ArrayList<>() : list;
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

    public void setUbFavoriteSingleDelayTime(int ubFavoriteSingleDelayTime) {
        this.ubFavoriteSingleDelayTime = ubFavoriteSingleDelayTime;
    }

    public void setUbFavoriteDoubleDelayTime(int ubFavoriteDoubleDelayTime) {
        this.ubFavoriteDoubleDelayTime = ubFavoriteDoubleDelayTime;
    }

    public static class ListBean {

        private String label;
        private String packageName;
        /**
         * Starts as an empty list, but setConfig(null) can replace it, and getConfig has no null
         * guard, so it then returns null.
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

            private String activity;
            private String notes;

            public String getActivity() {
                return activity;
            }

            public String getNotes() {
                return notes;
            }

            public void setActivity(String activity) {
                this.activity = activity;
            }

            public void setNotes(String notes) {
                this.notes = notes;
            }
        }
    }
}
