/*
 * Holds a versioned, annotated list of PackageBean entries. Each entry names a package and a
 * label, has an optional frequency time, and holds a list of MethodBean items that give a method
 * name, a note and their own frequency time. The top-level list is a CopyOnWriteArrayList, so
 * readers iterating over it see a snapshot while another thread changes it. When the field is
 * null, the getter returns a new empty CopyOnWriteArrayList that is not stored. Frequency times
 * are boxed Long values that stay null when absent, so callers that unbox them must check for null
 * first.
 */
package com.vivo.contentcatcher.config.list.catcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 敏感信息通用列表解析类
 */
public class CatcherInterfaceSecurityWhiteList {

    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "catcher/CatcherInterfaceSecurityWhiteList.json";
    /**
     * Eagerly created shared instance with version 0, a null note and a null list until it is
     * populated.
     */
    public static CatcherInterfaceSecurityWhiteList instance = new CatcherInterfaceSecurityWhiteList();

    private int version;
    private String note;
    /**
     * Iterators over a CopyOnWriteArrayList work on the array that was current when iteration
     * began, so adding or removing entries during a loop does not throw
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<PackageBean> list;

    /**
     * 获取当前版本接口敏感信息的配置列表
     *
     * @return 配置列表
     */
    public CopyOnWriteArrayList<PackageBean> getList() {
        if (null == list) return new CopyOnWriteArrayList<>();
        return list;
    }

    /**
     * 获取当前接口敏感信息版本的note注释信息
     *
     * @return note注释信息
     */
    public String getNote() {
        return note;
    }

    /**
     * 获取当前接口敏感信息的版本号
     *
     * @return 版本号
     */
    public int getVersion() {
        return version;
    }

    /**
     * 设置接口敏感信息的配置.该函数主要为解析json文件使用
     *
     * @param list 接口敏感信息配置
     */
    public void setList(CopyOnWriteArrayList<PackageBean> list) {
        this.list = list;
    }

    /**
     * 设置接口敏感信息的注释.该函数主要为解析json文件使用
     *
     * @param note 注释信息
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * 设置接口敏感信息的版本号.该函数主要为解析json文件使用
     *
     * @param version 版本号
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public static class PackageBean {
        /**
         * Package-level frequency, held as a boxed Long that is null when absent; auto-unboxing
         * such a null throws NullPointerException.
         */
        private Long frequencyTime;
        private String packageName;
        private String label;
        /**
         * Starts as an empty ArrayList; the getter still guards against a null set later through
         * setMethodConfig, returning a new, unstored empty list in that case.
         */
        private List<MethodBean> methodConfig = new ArrayList<>();

        /**
         * 获取包名配置中的频率配置
         *
         * @return 频率配置
         */
        public Long getFrequencyTime() {
            // Returns the boxed value unchanged, including null.
            return frequencyTime;
        }

        /**
         * 获取当前敏感接口的标签
         *
         * @return 标签
         */
        public String getLabel() {
            return label;
        }

        /**
         * 获取方法配置
         *
         * @return 方法配置
         */
        public List<MethodBean> getMethodConfig() {
            if (null == methodConfig) return new ArrayList<>();
            return methodConfig;
        }

        /**
         * 获取当前apk的包名
         *
         * @return apk的包名
         */
        public String getPackageName() {
            return packageName;
        }

        /**
         * 设置包名的频率.该函数主要为解析json文件使用
         *
         * @param frequencyTime 频率
         */
        public void setFrequencyTime(Long frequencyTime) {
            this.frequencyTime = frequencyTime;
        }

        /**
         * 设置当前敏感接口的标签.该函数主要为解析json文件使用
         *
         * @param label 标签
         */
        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * 设置方法配置.该函数主要为解析json文件使用
         *
         * @param methodConfig 方法配置
         */
        public void setMethodConfig(List<MethodBean> methodConfig) {
            this.methodConfig = methodConfig;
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
         * Per-method entry; its frequencyTime is separate from the package-level one, and nothing
         * here merges the two or prefers either value.
         */
        public static class MethodBean {
            private String methodName;
            private String note;
            private Long frequencyTime;

            /**
             * 获取方法配置中频率的配置
             *
             * @return 频率配置
             */
            public Long getFrequencyTime() {
                return frequencyTime;
            }

            /**
             * 获取方法名称配置
             *
             * @return 方法名称
             */
            public String getMethodName() {
                return methodName;
            }

            /**
             * 获取方法配置的注释信息
             *
             * @return 注释信息
             */
            public String getNote() {
                return note;
            }

            /**
             * 设置方法配置的配置频率.该函数主要为解析json文件使用
             *
             * @param frequencyTime 频率
             */
            public void setFrequencyTime(Long frequencyTime) {
                this.frequencyTime = frequencyTime;
            }

            /**
             * 设置方法的名称配置.该函数主要为解析json文件使用
             *
             * @param methodName 方法名称
             */
            public void setMethodName(String methodName) {
                this.methodName = methodName;
            }

            /**
             * 设置方法配置的配置注释.该函数主要为解析json文件使用
             *
             * @param note 注释信息
             */
            public void setNote(String note) {
                this.note = note;
            }


        }
    }
}
