/*
 * Holds a version number and a list of class name strings that starts empty, plus an eagerly
 * created shared instance. Equality and hashing look only at the list, so two objects with
 * different versions but equal lists compare equal.
 */
package com.vivo.contentcatcher.config.list.catcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * WebView白名单
 */
public class CatcherWebViewWhiteList {

    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "catcher/CatcherWebViewWhiteList.json";
    public static CatcherWebViewWhiteList instance = new CatcherWebViewWhiteList();

    private int version;
    private List<String> list = new ArrayList<>();

    /**
     * 判断两个名单的类名列表是否相等
     *
     * @param o Object对象
     *
     * @return false：不相等，true：相等
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true; // 地址相等
        if (!(o instanceof CatcherWebViewWhiteList)) return false; // 类型不同
        // 进行类型转换，并比较类名列表
        CatcherWebViewWhiteList webViewWhiteList = (CatcherWebViewWhiteList) o;
        // Objects.equals compares the two lists element by element through List.equals, so order
        // matters: [a, b] and [b, a] are not equal.
        return Objects.equals(getWebViewNameWhiteList(), webViewWhiteList.getWebViewNameWhiteList());
    }

    public int getVersion() {
        return version;
    }

    /**
     * 获取列表中的类名
     *
     * @return 类名列表
     */
    public List<String> getWebViewNameWhiteList() {
        return list;
    }

    /**
     * 生成对象hash值
     *
     * @return 对象的hash
     */
    @Override
    public int hashCode() {
        // Hashes only the list, matching equals, so objects that compare equal have the same hash
        // code.
        return Objects.hash(getWebViewNameWhiteList());
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
