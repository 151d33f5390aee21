/*
 * Holds a versioned, annotated list of ListBean entries, each tying a package name and a label to
 * ConfigBean items that carry a list of class name prefixes and notes. The getters on the top
 * level and on ListBean never return null. Lists fall back to a new empty ArrayList and strings to
 * the empty string, and neither fallback is saved into the field. ConfigBean getters have no such
 * fallback and return null for unset values. A shared instance is created eagerly with version 0
 * and every field null.
 */
package com.vivo.contentcatcher.config.list.catcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表解析类
 */
public class CatcherTextViewCustomWhiteList {
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "catcher/CatcherTextViewCustomWhiteList.json";
    public static CatcherTextViewCustomWhiteList instance = new CatcherTextViewCustomWhiteList();

    private int version;
    private String note;
    private List<ListBean> list;

    /**
     * 获取当前版本CustomWhiteList配置列表
     *
     * @return CustomWhiteList配置列表
     */
    public List<ListBean> getList() {
        // For example, on the fresh shared instance this returns an empty list, so a loop over
        // getList() runs zero times, and a second call returns a different empty list object.
        if (list == null) return new ArrayList<>();
        return list;
    }

    /**
     * 获取当前版本的注释信息
     *
     * @return 当前版本CustomWhiteList的注释信息
     */
    public String getNote() {
        // An unset note reads as the empty string, so callers cannot tell an unset note from an
        // explicitly empty one.
        if (note == null) return "";
        return note;
    }

    /**
     * 获取CustomWhiteList的版本号
     *
     * @return CustomWhiteList版本号
     */
    public int getVersion() {
        return version;
    }

    /**
     * Stores the reference directly; a later null brings back the empty-list fallback in getList.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * 设置CustomWhiteList的注释信息.该函数主要为解析json文件使用
     *
     * @param note 注释内容
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * 设置CustomWhiteList的版本号.该函数主要为解析json文件使用
     *
     * @param version 版本号
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public static class ListBean {

        private String packageName;
        private String label;
        private List<ConfigBean> config;

        /**
         * 获取当前apk中的config配置
         *
         * @return config配置列表
         */
        public List<ConfigBean> getConfig() {
            if (config == null) return new ArrayList<>();
            return config;
        }

        /**
         * 获取当前apk的标签
         *
         * @return apk的标签
         */
        public String getLabel() {
            if (label == null) return "";
            return label;
        }

        /**
         * 获取当前apk的包名
         *
         * @return apk的包名
         */
        public String getPackageName() {
            // Returns the empty string rather than null, so calls such as equals on the result do
            // not need a null check.
            if (packageName == null) return "";
            return packageName;
        }

        /**
         * 设置当前apk的config配置.该函数主要为解析json文件使用
         *
         * @param config config配置
         */
        public void setConfig(List<ConfigBean> config) {
            this.config = config;
        }

        /**
         * 设置当前apk的标签.该函数主要为解析json文件使用
         *
         * @param label 标签内容
         */
        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * 设置当前apk的包名.该函数主要为解析json文件使用
         *
         * @param packageName 包名
         */
        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        /**
         * Inner config item; unlike its parents, it keeps null for absent values.
         */
        public static class ConfigBean {

            private List<String> classNamePrefix;
            private String notes;

            /**
             * 获取config配置中的classNamePrefix配置
             *
             * @return classNamePrefix配置
             */
            public List<String> getClassNamePrefix() {
                // No null fallback: returns null when the list was never set, so iterating over it
                // directly can throw NullPointerException.
                return classNamePrefix;
            }

            /**
             * 获取config配置中的注释信息
             *
             * @return 注释内容
             */
            public String getNotes() {
                return notes;
            }

            /**
             * 设置config配置中的classNamePrefix配置.该函数主要为解析json文件使用
             *
             * @param classNamePrefix classNamePrefix配置
             */
            public void setClassNamePrefix(List<String> classNamePrefix) {
                this.classNamePrefix = classNamePrefix;
            }

            /**
             * 设置config配置中的注释内容.该函数主要为解析json文件使用
             *
             * @param notes 注释内容
             */
            public void setNotes(String notes) {
                this.notes = notes;
            }
        }
    }
}
