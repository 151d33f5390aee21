package com.vivo.contentcatcher.persistent.config.favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages, by package and activity, whose opening the favorite app is told of.
 */
public class FavoriteActivityChangeWhiteList {
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "favorite/FavoriteActivityChangeWhiteList.json";

    public static FavoriteActivityChangeWhiteList instance = new FavoriteActivityChangeWhiteList();

    private int version;
    private String note;
    private String label;
    private List<applicationBean> applicationList = new ArrayList<>();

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

    public void setLabel(String label) {
        this.label = label;
    }

    public List<applicationBean> getApplicationList() {
        return applicationList;
    }

    public void setApplicationList(List<applicationBean> applicationList) {
        this.applicationList = applicationList;
    }

    public static class applicationBean {
        private String label;
        private String childPackageName;
        private List<String> childActivityList;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getChildPackageName() {
            return childPackageName;
        }

        public void setChildPackageName(String childPackageName) {
            this.childPackageName = childPackageName;
        }

        public List<String> getChildActivityList() {
            return childActivityList;
        }

        public void setChildActivityList(List<String> childActivityList) {
            this.childActivityList = childActivityList;
        }
    }
}
