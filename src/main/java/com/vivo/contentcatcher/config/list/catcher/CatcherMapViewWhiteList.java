/*
 * Holds a version number and a flat list of strings, plus an eagerly created shared instance. The
 * list field has no initializer and getList has no null check, so getList returns null until
 * setList runs.
 */
package com.vivo.contentcatcher.config.list.catcher;

import java.util.List;

/**
 * 通用列表解析类
 */
public class CatcherMapViewWhiteList {

    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "catcher/CatcherMapViewWhiteList.json";
    public static CatcherMapViewWhiteList instance = new CatcherMapViewWhiteList();

    private int version;
    private List<String> list;

    /**
     * 获取当前版本MapView的配置列表
     *
     * @return mapview配置列表
     */
    public List<String> getList() {
        // Callers must null-check the result before iterating over it.
        return list;
    }

    /**
     * 获取mapview名单的版本号
     *
     * @return 版本号
     */
    public int getVersion() {
        return version;
    }

    /**
     * 设置当前版本的list配置
     *
     * @param list 配置列表
     */
    public void setList(List<String> list) {
        this.list = list;
    }

    /**
     * 设置mapview名单的版本号
     *
     * @param version 版本号
     */
    public void setVersion(int version) {
        this.version = version;
    }
}
