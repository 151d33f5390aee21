/*
 * Holds a whitelist configuration as nested mutable beans: a top level (version, note, list), then
 * a per-package ListBean, then a per-activity ConfigBean. Each ConfigBean carries escape content,
 * an int escape type, lists of parent ids and parent views, and a list of ThunkBean
 * attribute/value pairs. Every getter of a reference field from ConfigBean down returns a non-null
 * value, "" for strings and a fresh empty list for lists, so readers can walk that part without
 * null checks. getLabel and getPackageName on ListBean, and getNote at the top, still return null
 * when unset. The static instance holds the shared configuration.
 */
package com.vivo.contentcatcher.config.list.evvevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Classname：EvveVelChunkViewWhiteList
 * Description：
 * OneTouch Chunk视图白名单列表
 */

public class EvveVelChunkViewWhiteList {

    /**
     * 与引擎兼容的版本号
     */
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";

    /**
     * 默认assets下的配置文件路径
     */
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelChunkViewWhiteList.json";
    /**
     * 文件类型，配置格式 { "version":num, "note":"One Touch tag", "list":[{}...]}
     */
    public static final String FILE_TYPE = "1";
    private int version;
    private String note;
    /**
     * Starts empty, and getList also covers a later setList(null).
     */
    private List<ListBean> list = new ArrayList<>();
    /**
     * Created at class load and public but not final; it starts with version 0, a null note and an
     * empty list.
     */
    public static EvveVelChunkViewWhiteList instance = new EvveVelChunkViewWhiteList();

    /**
     * 白名单外部访问，需检测空
     */
    public List<ListBean> getList() {
        // A null field falls back to a new empty list on each call that is not stored, so
        // additions to it are lost; a non-null list is returned itself.
        return list == null ? new ArrayList<ListBean>() : list;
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

        /**
         * 白名单外部访问，需检测空
         */
        public List<ConfigBean> getConfig() {
            // Same fallback as getList, applied to the per-activity configs.
            return config == null ? new ArrayList<ConfigBean>() : config;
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
            private String escapeContent;
            /**
             * A primitive, so an absent value reads as 0 and there is no null case to cover.
             */
            private int escapeType;
            private List<ThunkBean> jsThunk;
            private String notes;
            private List<String> parentId;
            private List<String> parentView;

            /**
             * 外部访问，需检测空
             */
            public String getActivityName() {
                // Returns "" instead of null, so callers can compare or call string methods
                // directly; an explicitly set empty string and an unset value look the same.
                return activityName == null ? "" : activityName;
            }

            /**
             * escapeContent and notes use the same null-to-"" mapping.
             */
            public String getEscapeContent() {
                return escapeContent == null ? "" : escapeContent;
            }

            public int getEscapeType() {
                return escapeType;
            }

            /**
             * 外部访问，需检测空
             */
            public List<ThunkBean> getJsThunk() {
                // A null jsThunk yields a fresh, unstored empty list; items added to that list are
                // not kept.
                return jsThunk == null ? new ArrayList<ThunkBean>() : jsThunk;
            }

            public String getNotes() {
                return notes == null ? "" : notes;
            }

            /**
             * 外部访问，需检测空
             */
            public List<String> getParentId() {
                // parentId and parentView follow the same fallback: a new empty list when null,
                // otherwise the stored list.
                return parentId == null ? new ArrayList<String>() : parentId;
            }

            /**
             * 外部访问，需检测空
             */
            public List<String> getParentView() {
                return parentView == null ? new ArrayList<String>() : parentView;
            }

            public void setActivityName(String activityName) {
                this.activityName = activityName;
            }

            public void setEscapeContent(String escapeContent) {
                this.escapeContent = escapeContent;
            }

            public void setEscapeType(int escapeType) {
                this.escapeType = escapeType;
            }

            public void setJsThunk(List<ThunkBean> jsThunk) {
                this.jsThunk = jsThunk;
            }

            public void setNotes(String notes) {
                this.notes = notes;
            }

            public void setParentId(List<String> parentId) {
                this.parentId = parentId;
            }

            public void setParentView(List<String> parentView) {
                this.parentView = parentView;
            }

            public static class ThunkBean {
                private String attr;
                private String attrValue;
                private String note;

                /**
                 * 外部访问，需检测空
                 */
                public String getAttr() {
                    // All three ThunkBean getters map null to "", so an unset attr and an attr set
                    // to "" cannot be told apart.
                    return attr == null ? "" : attr;
                }

                /**
                 * 外部访问，需检测空
                 */
                public String getAttrValue() {
                    return attrValue == null ? "" : attrValue;
                }

                /**
                 * 外部访问，需检测空
                 */
                public String getNote() {
                    return note == null ? "" : note;
                }

                public void setAttr(String attr) {
                    this.attr = attr;
                }

                public void setAttrValue(String attrValue) {
                    this.attrValue = attrValue;
                }

                public void setNote(String note) {
                    this.note = note;
                }
            }
        }
    }
}
