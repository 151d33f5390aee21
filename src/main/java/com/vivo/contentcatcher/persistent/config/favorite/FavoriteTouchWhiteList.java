/*
 * Holds the touch-favorite whitelist: a note, a version and, for each package, a label and the
 * exact activity class names that count as a match.
 * FavoriteTouchWhiteListParser.initConfigInstance fills the shared instance from JSON.
 * isInFavoriteTouchWhiteList then copies the entries into its own cache keyed by package-name
 * hash.
 */
package com.vivo.contentcatcher.persistent.config.favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * 在touch事件时收藏白名单
 *
 */
public class FavoriteTouchWhiteList {
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "favorite/FavoriteTouchWhiteList.json";

    /**
     * 当前兼容引擎的版本
     */
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    /**
     * 文件类型固定，不可更改
     */
    public static final String FILE_TYPE = "1";
    /**
     * Written by the parser and read by isInFavoriteTouchWhiteList, which clears the list returned
     * by getList after caching it. When that list is non-null it is this object's own stored list.
     */
    public static FavoriteTouchWhiteList instance = new FavoriteTouchWhiteList();
    private String note;

    private int version;
    private List<ListBean> list;

    public List<ListBean> getList() {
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

    public static class ListBean {
        private String label;
        private String packageName;
        private List<String> activityNameList;

        public List<String> getActivityNameList() {
            // No null guard here; entries built by the parser always get a non-null list, and the
            // parser's contains check depends on that.
            return activityNameList;
        }

        public String getLabel() {
            return label;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setActivityNameList(List<String> activityNameList) {
            this.activityNameList = activityNameList;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }
}
