/*
 * Holds a versioned function list on three levels. The top object carries a version and a list of
 * ListBean entries, and each ListBean groups FunctionBean entries under a function type and a
 * package name. Both ListBean and FunctionBean also carry lists of Android version numbers and
 * project model strings. Every list getter returns a new empty ArrayList when its field is null,
 * so callers can iterate without null checks. That empty list is not stored, so items added to it
 * are lost. One shared instance is created eagerly with version 0 and no list until the setters
 * fill it.
 */
package com.vivo.contentcatcher.config.list.aie;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能名单解析类
 */
public class AieFunctionWhiteList {

    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "aie/AieFunctionWhiteList.json";
    /**
     * Public, non-final and created at class load, so it starts as an empty object (version 0,
     * list null), and any code may assign a different object to it.
     */
    public static AieFunctionWhiteList instance = new AieFunctionWhiteList();

    /**
     * Defaults to 0 when never set.
     */
    private int version;
    private List<ListBean> list;

    /**
     * 获取当前版本的功能名单配置
     *
     * @return 功能名单配置列表
     */
    public List<ListBean> getList() {
        // Returns a fresh empty list each time the field is null and does not save it into the
        // field; for example, getList().add(bean) on a new instance leaves list still null, and
        // the next getList() is empty again.
        if (list == null) return new ArrayList<>();
        return list;
    }

    /**
     * 获取功能名单配置的版本
     *
     * @return 版本号
     */
    public int getVersion() {
        return version;
    }

    /**
     * 设置功能名单配置
     *
     * @param list 功能名单配置列表
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * 设置功能名单配置的版本
     *
     * @param version 版本号
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * One entry per function type and package. It carries its own Android version and project
     * model lists alongside a nested FunctionBean list, and its string fields have no null
     * substitute, unlike its lists.
     */
    public static class ListBean {

        private String functionType;
        private String packageName;
        private List<Integer> androidVersions;
        private List<String> projectModels;
        private List<FunctionBean> functionList;

        /**
         * 获取功能名单配置中的androidVersion配置
         *
         * @return androidVersion配置
         */
        public List<Integer> getAndroidVersions() {
            // Same null rule as the outer getList: a new empty list is returned in place of null
            // and is not kept.
            List<Integer> safeNullLst = androidVersions;
            if (androidVersions == null) {
                safeNullLst = new ArrayList<>();
            }
            return safeNullLst;
        }

        /**
         * 获取功能名单配置的列表
         *
         * @return 功能名单配置列表
         */
        public List<FunctionBean> getFunctionList() {
            List<FunctionBean> safeNullLst = functionList;
            if (functionList == null) {
                safeNullLst = new ArrayList<>();
            }
            return safeNullLst;
        }

        /**
         * 获取功能名单配置中的functionType类型配置
         *
         * @return functionType配置
         */
        public String getFunctionType() {
            // Returns null when never set, unlike the list getters.
            return functionType;
        }

        /**
         * 获取功能名单配置中的packageName配置
         *
         * @return packageName配置
         */
        public String getPackageName() {
            return packageName;
        }

        /**
         * 获取功能名单配置中的projectModel配置
         *
         * @return projectModel配置
         */
        public List<String> getProjectModels() {
            List<String> safeNullLst = projectModels;
            if (projectModels == null) {
                safeNullLst = new ArrayList<>();
            }
            return safeNullLst;
        }

        /**
         * 设置功能名单配置中的androidversion配置
         *
         * @param androidVersion androidVersion配置
         */
        public void setAndroidVersions(List<Integer> androidVersion) {
            // Stores the given reference as is; passing null makes the getter fall back to an
            // empty list again.
            this.androidVersions = androidVersion;
        }

        /**
         * 设置功能名单中的functionList的配置
         *
         * @param functionList functionList配置
         */
        public void setFunctionList(List<FunctionBean> functionList) {
            this.functionList = functionList;
        }

        /**
         * 设置功能名单配置中的functionType类型
         *
         * @param functionType functionType配置
         */
        public void setFunctionType(String functionType) {
            this.functionType = functionType;
        }

        /**
         * 设置功能名单配置中的packageName配置
         *
         * @param packageName packageName配置
         */
        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        /**
         * 设置功能名单配置中的projectModel配置
         *
         * @param projectModel projectModel配置
         */
        public void setProjectModels(List<String> projectModel) {
            this.projectModels = projectModel;
        }

        /**
         * One function entry with its own Android version and project model lists; its list
         * getters use the same rule as the levels above, returning an empty list without storing
         * it.
         */
        public static class FunctionBean {

            private String functionName;
            private List<Integer> androidVersions;
            private List<String> projectModels;

            /**
             * 获取功能列表的androidVersion配置
             *
             * @return androidVersion配置
             */
            public List<Integer> getAndroidVersions() {
                List<Integer> safeNullLst = androidVersions;
                if (androidVersions == null) {
                    safeNullLst = new ArrayList<>();
                }
                return safeNullLst;
            }

            /**
             * 获取功能列表中的functionName配置
             *
             * @return functionName配置
             */
            public String getFunctionName() {
                // May be null, because there is no empty-string fallback.
                return functionName;
            }

            /**
             * 获取功能列表的projectModel配置
             *
             * @return projectModel配置
             */
            public List<String> getProjectModels() {
                List<String> safeNullLst = projectModels;
                if (projectModels == null) {
                    safeNullLst = new ArrayList<>();
                }
                return safeNullLst;
            }

            /**
             * 设置功能列表的androidVersion
             *
             * @param androidVersions androidVersion配置
             */
            public void setAndroidVersions(List<Integer> androidVersions) {
                this.androidVersions = androidVersions;
            }

            /**
             * 设置功能列表的functionName配置
             *
             * @param functionName functionName配置
             */
            public void setFunctionName(String functionName) {
                this.functionName = functionName;
            }

            /**
             * 设置功能列表的projectModel配置
             *
             * @param projectModels projectModel配置
             */
            public void setProjectModels(List<String> projectModels) {
                this.projectModels = projectModels;
            }
        }
    }

}
