/*
 * Holds a blacklist configuration as nested mutable beans: a top level (version, note, list), then
 * a per-package ListBean, then a per-activity ConfigBean. Besides label, package name and configs,
 * each ListBean carries three lists of strings: content, filterRegex and templateRegex. Each
 * ConfigBean names views both by single class name and id and by lists of class names and ids. All
 * list getters substitute an empty list for null, but the single-value string getters return null
 * when unset. Nothing here compiles or checks the regex strings; they are stored as given. The
 * static instance holds the shared configuration.
 */
package com.vivo.contentcatcher.config.list.tts;

import java.util.ArrayList;
import java.util.List;

/**
 * Classname：TTSContentBlackList
 * Description：TTS文本抓取屏蔽黑名单列表
 */

public class TTSContentBlackList {

    /**
     * 与引擎兼容的版本号
     */
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";

    /**
     * 默认assets下的配置文件路径
     */
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "tts/TTSContentBlackList.json";
    /**
     * 文件类型，配置格式 { "version":num, "note":"TTS tag", "list":[{}...]}
     */
    public static final String FILE_TYPE = "1";
    private int version;
    private String note;
    /**
     * Starts empty, so a fresh object yields an empty list; getList also covers setList(null).
     */
    private List<ListBean> list = new ArrayList<>();

    /**
     * Created at class load and public but not final; it starts with version 0, a null note and an
     * empty list.
     */
    public static TTSContentBlackList instance = new TTSContentBlackList();
    /**
     * 外部访问，需检测空
     */
    public List<ListBean> getList() {
        // On null, returns a new empty list on each call that is not stored, so additions to it
        // are lost; otherwise returns the stored list itself.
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
        private List<String> content;
        /**
         * content, filterRegex and templateRegex start null and are exposed only through getters
         * that turn null into an empty list.
         */
        private List<String> filterRegex;
        private String label;
        private List<String> templateRegex;
        private String packageName;
        /**
         * Starts empty; getConfig also handles a config later set to null.
         */
        private List<ConfigBean> config = new ArrayList<>();

        /**
         * 外部访问，需检测空
         */
        public List<ConfigBean> getConfig() {
            // A fresh, unstored empty list is returned when config is null; a non-null list is
            // returned itself, so edits reach this entry.
            return config == null ? new ArrayList<ConfigBean>() : config;
        }

        /**
         * 外部访问，需检测空
         */
        public List<String> getContent() {
            return content == null ? new ArrayList<String>() : content;
        }

        /**
         * 外部访问，需检测空
         */
        public List<String> getFilterRegex() {
            return filterRegex == null ? new ArrayList<String>() : filterRegex;
        }

        public String getLabel() {
            return label;
        }

        public String getPackageName() {
            return packageName;
        }

        /**
         * 外部访问，需检测空
         */
        public List<String> getTemplateRegex() {
            return templateRegex == null ? new ArrayList<String>() : templateRegex;
        }

        public void setConfig(List<ConfigBean> config) {
            this.config = config;
        }

        public void setContent(List<String> content) {
            this.content = content;
        }

        public void setFilterRegex(List<String> filterRegex) {
            this.filterRegex = filterRegex;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setTemplateRegex(List<String> templateRegex) {
            this.templateRegex = templateRegex;
        }


        public static class ConfigBean {
            private String activityName;
            private String notes;
            /**
             * viewClassName and viewId are single values whose getters can return null, while
             * viewClassNames and viewIds are lists whose getters fall back to empty. Both forms
             * may be set at once, and nothing here merges them.
             */
            private String viewClassName;
            private List<String> viewClassNames;
            private String viewId;
            private List<String> viewIds;

            public String getActivityName() {
                return activityName;
            }

            public String getNotes() {
                return notes;
            }

            public String getViewClassName() {
                return viewClassName;
            }

            /**
             * 外部访问，需检测空
             */
            public List<String> getViewClassNames() {
                // Returns a fresh, unstored empty list when viewClassNames is null; viewIds below
                // works the same way.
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
