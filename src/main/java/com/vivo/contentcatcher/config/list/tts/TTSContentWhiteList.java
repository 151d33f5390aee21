/*
 * Holds a whitelist configuration as nested mutable beans: a top level (version, note, list), then
 * a per-package ListBean, then a per-activity ConfigBean. Each ConfigBean names views by a single
 * class name and id and also by lists of class names and ids. List getters return a fresh empty
 * list when their field is null. getActivityName returns "" rather than null, while getNotes,
 * getViewClassName and getViewId return null when unset. The static instance holds the shared
 * configuration.
 */
package com.vivo.contentcatcher.config.list.tts;

import java.util.ArrayList;
import java.util.List;

/**
 * Classname：TTSContentWhiteList
 * Description：TTS文本抓取白名单列表
 */

public class TTSContentWhiteList {

    /**
     * 与引擎兼容的版本号
     */
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";

    /**
     * 默认assets下的配置文件路径
     */
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "tts/TTSContentWhiteList.json";
    /**
     * 文件类型，配置格式 { "version":num, "note":"TTS tag", "list":[{}...]}
     */
    public static final String FILE_TYPE = "1";
    private int version;
    private String note;
    /**
     * Starts empty; getList also covers setList(null).
     */
    private List<ListBean> list = new ArrayList<>();

    /**
     * Created at class load and public but not final; it starts with version 0, a null note and an
     * empty list.
     */
    public static TTSContentWhiteList instance=new TTSContentWhiteList();
    /**
     * 白名单外部访问，需检测空
     */
    public List<ListBean> getList() {
        // Null yields a new, unstored empty list on each call; a non-null list is returned itself,
        // so edits reach this configuration.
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
        /**
         * Starts empty, and getConfig additionally guards against a config set to null.
         */
        private List<ConfigBean> config = new ArrayList<>();

        /**
         * 白名单外部访问，需检测空
         */
        public List<ConfigBean> getConfig() {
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
            private String notes;
            private String viewClassName;
            private List<String> viewClassNames;
            private String viewId;
            private List<String> viewIds;

            /**
             * 外部访问，需检测空
             */
            public String getActivityName() {
                // Maps null to "", so callers can compare the activity name without a null check;
                // an unset name and an empty one look the same.
                return activityName == null ? "" : activityName;
            }

            public String getNotes() {
                return notes;
            }

            /**
             * No fallback here: returns null when unset, unlike the list-valued getViewClassNames.
             */
            public String getViewClassName() {
                return viewClassName;
            }

            /**
             * 外部访问，需检测空
             */
            public List<String> getViewClassNames() {
                // Returns a fresh, unstored empty list when the field is null; getViewIds below
                // behaves the same.
                return viewClassNames == null ? new ArrayList<String>() : viewClassNames;
            }

            public String getViewId() {
                return viewId;
            }

            /**
             * 外部访问，需检测空
             */
            public List<String> getViewIds() {
                return viewIds == null ? new ArrayList<String>() : viewIds;
            }

            public void setActivityName(String activityName) {
                this.activityName = activityName;
            }

            public void setNotes(String notes) {
                this.notes = notes;
            }

            public void setViewClassName(String viewClassName) {
                this.viewClassName = viewClassName;
            }

            public void setViewClassNames(List<String> viewClassNames) {
                this.viewClassNames = viewClassNames;
            }

            public void setViewId(String viewId) {
                this.viewId = viewId;
            }

            public void setViewIds(List<String> viewIds) {
                this.viewIds = viewIds;
            }
        }
    }
}
