/*
 * Holds a versioned list of ListBean entries, each naming a package and a label and holding a list
 * of ConfigBean items that pair an activity name with a view class name and free-form notes. This
 * class sets its list fields to empty ArrayLists at construction, so the getters return the stored
 * list directly and additions made through them persist. A null passed to a setter, however, is
 * later returned as null. A shared instance is created eagerly and starts with version 0 and an
 * empty list.
 */
package com.vivo.contentcatcher.config.list.catcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表解析类
 */
public class CatcherImageViewWhiteList {

    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "catcher/CatcherImageViewWhiteList.json";
    /**
     * Built eagerly, public and non-final; it stays empty until setList and setVersion are called
     * on it or another object is assigned to it.
     */
    public static CatcherImageViewWhiteList instance = new CatcherImageViewWhiteList();

    private int version;
    /**
     * Starts as an empty list rather than null, so getList on a fresh object is empty;
     * setList(null) removes that default.
     */
    private List<ListBean> list = new ArrayList<>();

    /**
     * 获取当前版本ImageView的配置列表
     *
     * @return imageview配置列表
     */
    public List<ListBean> getList() {
        return list;
    }

    /**
     * 获取imageview名单的版本号
     *
     * @return 版本号
     */
    public int getVersion() {
        return version;
    }

    /**
     * Replaces the whole list reference and makes no copy of the argument.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public static class ListBean {

        private String packageName;
        private String label;
        /**
         * Also starts empty; because the getter has no null check, setConfig(null) makes getConfig
         * return null.
         */
        private List<ConfigBean> config = new ArrayList<>();

        /**
         * 获取当前版本中imageview的config配置
         *
         * @return config配置
         */
        public List<ConfigBean> getConfig() {
            return config;
        }

        /**
         * 获取当前版本中imageview的标签
         *
         * @return 标签
         */
        public String getLabel() {
            return label;
        }

        /**
         * 获取当前版本中当前apk的包名
         *
         * @return apk的包名
         */
        public String getPackageName() {
            return packageName;
        }

        /**
         * 设置imageview的配置.该函数主要为解析json文件使用
         *
         * @param config 配置列表
         */
        public void setConfig(List<ConfigBean> config) {
            this.config = config;
        }

        /**
         * 设置imageview的标签.该函数主要为解析json文件使用
         *
         * @param label 标签
         */
        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * 设置apk的包名.该函数主要为解析json文件使用
         *
         * @param packageName 包名
         */
        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        /**
         * Leaf entry holding three plain strings; each getter returns null when its value was
         * never set.
         */
        public static class ConfigBean {

            private String activityName;
            private String viewClassName;
            private String notes;

            /**
             * 获取当前版本imageview的activity配置信息
             *
             * @return activity包名字段
             */
            public String getActivityName() {
                return activityName;
            }

            /**
             * 获取当前版本imageview的notes配置信息
             *
             * @return notes内容
             */
            public String getNotes() {
                return notes;
            }

            /**
             * 获取当前版本imageview的imageview配置信息
             *
             * @return imageview配置信息
             */
            public String getViewClassName() {
                return viewClassName;
            }

            /**
             * 设置imageview的activity包名配置以便json转换.该函数主要为解析json文件使用
             *
             * @param activityName activity包名
             */
            public void setActivityName(String activityName) {
                this.activityName = activityName;
            }

            /**
             * 设置imageview的notes配置以便json转换.该函数主要为解析json文件使用
             *
             * @param notes notes内容
             */
            public void setNotes(String notes) {
                this.notes = notes;
            }

            /**
             * 设置imageview的imageview配置以便json转换.该函数主要为解析json文件使用
             *
             * @param viewClassName imageview配置
             */
            public void setViewClassName(String viewClassName) {
                this.viewClassName = viewClassName;
            }
        }
    }
}
