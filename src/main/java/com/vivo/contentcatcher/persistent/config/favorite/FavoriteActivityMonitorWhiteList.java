/*
 * Holds the monitor whitelist as plain data: a version, a note and per-package entries. Each entry
 * has a label, a package name and a list of rules. Each rule names activities, a type and type
 * hint, an event type, view text, an icon name, two toast texts and content descriptions. The
 * public static instance is the shared copy. Inside the nested beans every getter replaces null
 * with "" or a new empty list, so callers need no null checks there.
 */
package com.vivo.contentcatcher.persistent.config.favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地配置数据，可以支持转换为Json文本或者是从Json文本转换而来
 */
public class FavoriteActivityMonitorWhiteList {
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "favorite/FavoriteActivityMonitorWhiteList.json";

    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";
    /**
     * Public and non-final: callers that reach it through the class see a replacement, while
     * references taken earlier keep the old object.
     */
    public static FavoriteActivityMonitorWhiteList instance = new FavoriteActivityMonitorWhiteList();
    private int version;
    private String note;
    /**
     * No initializer, so it is null until setList is called; getList hides that from readers.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        // A null list gives a fresh empty list on every call, and that list is never stored, so
        // adding to it does not change the instance; use setList instead.
        return list == null ? new ArrayList<>() : list;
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

    public String getNote() {
        // Unlike the getters in the nested beans, the note comes back as stored and may be null.
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public static class ListBean {
        private String label;
        private String packageName;
        private List<ConfigBean> config;

        public List<ConfigBean> getConfig() {
            // Same rule as getList: the fallback list is new on each call and not kept, so changes
            // to it are lost.
            return config == null ? new ArrayList<>() : config;
        }

        public String getLabel() {
            // A null label or package name reads as "", so callers can compare or hash the value
            // directly; the field itself stays null until a setter stores something else.
            return label == null ? "" : label;
        }

        public String getPackageName() {
            return packageName == null ? "" : packageName;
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

        /**
         * Each getter below returns "" for a null string and a new, unstored empty list for a null
         * list, so a rule with missing fields never hands null to its caller.
         */
        public static class ConfigBean {
            private List<String> activityNameList;
            private String type;
            private String viewText;
            private String typeHint;
            private String eventType;
            private String iconName;
            private String toastCancelText;
            private String toastConfirmText;
            private List<String> contentDescription;

            public List<String> getActivityNameList() {
                // To change the activities a rule covers, pass a list to setActivityNameList;
                // changes to the fallback list are dropped.
                return activityNameList == null ? new ArrayList<>() : activityNameList;
            }

            public String getType() {
                return type == null ? "" : type;
            }

            public String getViewText() {
                return viewText == null ? "" : viewText;
            }

            public String getTypeHint() {
                return typeHint == null ? "" : typeHint;
            }

            public String getEventType() {
                return eventType == null ? "" : eventType;
            }

            public String getIconName() {
                return iconName == null ? "" : iconName;
            }

            public String getToastCancelText() {
                return toastCancelText == null ? "" : toastCancelText;
            }

            public String getToastConfirmText() {
                return toastConfirmText == null ? "" : toastConfirmText;
            }

            public List<String> getContentDescription() {
                // Same per-call fallback as the activity list: changes to an empty result are not
                // stored.
                return contentDescription == null ? new ArrayList<>() : contentDescription;
            }

            public void setActivityNameList(List<String> activityNameList) {
                this.activityNameList = activityNameList;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setViewText(String viewText) {
                this.viewText = viewText;
            }

            public void setTypeHint(String typeHint) {
                this.typeHint = typeHint;
            }

            public void setEventType(String eventType) {
                this.eventType = eventType;
            }

            public void setIconName(String iconName) {
                this.iconName = iconName;
            }

            public void setToastCancelText(String toastCancelText) {
                this.toastCancelText = toastCancelText;
            }

            public void setToastConfirmText(String toastConfirmText) {
                this.toastConfirmText = toastConfirmText;
            }

            public void setContentDescription(List<String> contentDescription) {
                this.contentDescription = contentDescription;
            }
        }
    }
}
