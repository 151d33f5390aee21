/*
 * Holds a web-node block-list configuration: a note, a version and entries that locate a node by
 * package, activity, class, id, tag and layer. Getters replace unset values with defaults: each
 * String getter returns "" for null, getList returns a fresh empty list, and getNodeLayer maps 0
 * to 5, so readers never see null from these getters. getVersion alone has no default and returns
 * 0 when unset.
 */
package com.vivo.contentcatcher.config.list.evvevel;

import java.util.ArrayList;
import java.util.List;

public class EvveVelWebNodeBlackList {
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";

    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelWebNodeBlackList.json";
    public static EvveVelWebNodeBlackList instance = new EvveVelWebNodeBlackList();
    private String note;
    private int version;
    private List<ListBean> list;

    public List<ListBean> getList() {
        if (list == null) {
            // The new list is not kept in the field, so items added to it vanish; setList is the
            // only way to store entries.
            return new ArrayList<>();
        }
        return list;
    }

    public String getNote() {
        if (note == null) {
            return "";
        }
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
        private String packageName;
        private String activityName;
        private String label;
        private String nodeClass;
        private String nodeId;
        private String nodeTag;
        private int nodeLayer;

        public String getActivityName() {
            if (activityName == null) {
                return "";
            }
            return activityName;
        }

        public String getLabel() {
            if (label == null) {
                return "";
            }
            return label;
        }

        public String getNodeClass() {
            if (nodeClass == null) {
                return "";
            }
            return nodeClass;
        }

        public String getNodeId() {
            if (nodeId == null) {
                return "";
            }
            return nodeId;
        }

        // an unset layer falls back to 5
        public int getNodeLayer() {
            // Because 0 is both the int default and the trigger, a layer of 0 cannot be kept:
            // setNodeLayer(0) then getNodeLayer() gives 5, while setNodeLayer(3) gives 3 and
            // setNodeLayer(-1) gives -1.
            if (nodeLayer == 0) {
                return 5;
            }
            return nodeLayer;
        }

        public String getNodeTag() {
            if (nodeTag == null) {
                return "";
            }
            return nodeTag;
        }

        public String getPackageName() {
            // As with the other getters here, an unset packageName and one set to "" read the
            // same.
            if (packageName == null) {
                return "";
            }

            return packageName;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setNodeClass(String nodeClass) {
            this.nodeClass = nodeClass;
        }

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        public void setNodeLayer(int nodeLayer) {
            this.nodeLayer = nodeLayer;
        }

        public void setNodeTag(String nodeTag) {
            this.nodeTag = nodeTag;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }
}
