/*
 * Stores a web-image allow-list configuration: a note, a version and per-package entries with a
 * label, a source, an attribute name and a tag. list starts null, but getList returns a new empty
 * ArrayList in that case, and ListBean.getAttrName returns an empty string for null, so those two
 * reads never give null; the other string getters return null when unset.
 */
package com.vivo.contentcatcher.config.list.evvevel;

import java.util.ArrayList;
import java.util.List;

public class EvveVelWebImageWhiteList {
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";

    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelWebImageWhiteList.json";
    public static EvveVelWebImageWhiteList instance = new EvveVelWebImageWhiteList();
    private String note;
    private int version;
    private List<ListBean> list;

    public List<ListBean> getList() {
        // The empty list is created per call and not stored, so adding to it has no effect on this
        // object.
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
        private String source;
        private String attrName;
        private String tag;

        public String getAttrName() {
            return attrName == null ? "" : attrName;
        }

        public String getLabel() {
            return label;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getSource() {
            return source;
        }

        public String getTag() {
            return tag;
        }

        public void setAttrName(String attrName) {
            this.attrName = attrName;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
