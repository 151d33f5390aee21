/*
 * Declares the lookups the content catcher's configuration layer offers. Most are checks of a
 * requesting package, a ComponentName and often a Node tree against view, content, image, web,
 * map, text, screenshot and TTS black or white lists. The rest are getters that return the
 * matching config beans, interface permission and call-frequency values, AIE function names and
 * mall details. The V2 view blacklist checks return a String rather than a boolean.
 * ConfigurationDecoration implements every method by handing a list class to ConfigRead and then
 * forwarding to a Configurations instance, which also implements this interface.
 */
package com.vivo.contentcatcher.config.process;

import android.content.ComponentName;
import android.content.Context;

import com.vivo.contentcatcher.config.list.tts.TTSContentWhiteList;
import com.vivo.contentcatcher.config.list.tts.TTSJavaScriptWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelBrowserTitleWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelChunkViewWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelMallWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelWebImageWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelWebNodeBlackList;

import java.util.List;

import vivo.contentcatcher.Node;

public interface ConfigurationApi {

    /**
     * 根据视图判断是否在blackList中(应用粒度)
     */
    String isInCombineViewBlackListV2(String requestPackageName, ComponentName componentName, Node nodeTree, String identify, String scene);

    /**
     * 是否在白名单中，Text
     */
    boolean isInCatcherTextViewCustomWhiteList(ComponentName componentName, Node nodeTree);

    /**
     * Reads the same EvveVelScreenShotWhiteList as isInEvvevelScreenShotWhiteList, but takes only the
     * request package and component, with no node tree.
     */
    boolean isInSimpliedEvvevelScreenShotWhiteList(String requestPackageName, ComponentName componentName);

    /**
     * 根据视图判断是否在blackListV2中
     */
    String isInEvveVelViewBlackListV2(String requestPackageName, ComponentName componentName, Node nodeTree, String identify, String scene);

    /**
     * ConfigurationDecoration prepares EvveVelViewWhiteList for this check, while the priority
     * variant below reads a different file, so the two can answer differently for the same page.
     */
    boolean isInEvveVelViewWhiteList(String requestPackageName, ComponentName componentName, Node rootNode);

    /**
     * Backed by EvveVelViewPriorityWhiteListV2, a separate file from the one
     * isInEvveVelViewWhiteList reads.
     */
    boolean isInEvveVelViewPriorityWhiteList(String requestPackageName, ComponentName componentName, Node rootNode);

    /**
     * Backed by the same EvveVelViewBlackListV2 file as isInEvveVelViewBlackListV2.
     */
    String matchAllPageViewBlackListV2(String requestPackageName, ComponentName componentName, Node node, String identify, String scene);

    /**
     * Matches a content string rather than a node tree; isVideo is forwarded unchanged with it,
     * after EvveVelContentBlackListV2 is prepared.
     */
    boolean isInEvveVelContentBlackListV2(String requestPackageName, ComponentName componentName, String content, boolean isVideo);

    /**
     * 拿到Bean信息List
     */
    List<EvveVelBrowserTitleWhiteList.ListBean.ConfigBean.SearchViewsBean> getBrowserListBean(String requestPackageName, ComponentName componentName);

    /**
     * 获取webview 黑名单规则
     */
    EvveVelWebNodeBlackList.ListBean getWebNodeBean(ComponentName componentName);

    /**
     * 拿到网络图片白名单列表
     */
    EvveVelWebImageWhiteList.ListBean getWebImageListBean(ComponentName componentName);

    /**
     * 获取分片ID列表
     */
    List<EvveVelChunkViewWhiteList.ListBean.ConfigBean.ThunkBean> getJsChunk(ComponentName componentName);

    /**
     * 根据分片id列表从白名单中获取分片规则列表
     */
    List<EvveVelChunkViewWhiteList.ListBean.ConfigBean> isInEvveVelChunkViewWhiteList(String requestPackageName, ComponentName componentName);

    /**
     * Shares EvveVelChunkViewWhiteList with getJsChunk and isInEvveVelChunkViewWhiteList.
     */
    boolean escapeEvveVelChunkViewWhiteList(ComponentName componentName, Node nodeTree);

    /**
     * 通过图片白名单匹配图片
     */
    boolean isInCatcherImageViewWhiteList(ComponentName componentName, Node nodeTree);

    /**
     * 是否在白名单中，WebView
     */
    boolean isInCatcherWebViewWhiteList(Node nodeTree);

    /**
     * 是否在白名单中，map
     */
    boolean isInCatcherMapViewWhiteList(Node nodeTree);

    /**
     * 是否在白名单中
     */
    boolean isHasInterfacePermission(String packageName);

    /**
     * 获取频率
     */
    Long getInterfaceFrequencyTime(String packageName, String methodName);

    /**
     * 获取映射表
     */
    List<String> queryAIEFunctionList(String pkgName, String deviceLanguage);

    /**
     * 查询优收的列表
     */
    List<EvveVelMallWhiteList.ListBean.DetailBean> getShopDetailByMallWhiteList(Context context, String pkgName, String bName);

    boolean isInEvvevelScreenShotWhiteList(String pkgName, ComponentName componentName, Node nodeTree);

    /**
     * The decorating implementation reads TTSContentWhiteList here, and
     * getTTSContentWhiteConfigBean reads the same list, whereas the black-list check reads
     * TTSContentBlackList.
     */
    boolean isInTTSContentWhiteList(String packageName, ComponentName componentName, Node rootNode);

    boolean isInTTSContentBlackList(String packageName, ComponentName componentName, Node rootNode);

    TTSContentWhiteList.ListBean.ConfigBean getTTSContentWhiteConfigBean(String packageName, ComponentName componentName);

    /**
     * Takes a content string and returns a String, drawing on the same TTSContentBlackList as
     * isInTTSContentBlackList.
     */
    String getTTSContentFiltered(String packageName, ComponentName componentName, String content);

    /**
     * These three TTS getters take no package or component, so each returns one list for every
     * caller; all three read TTSJavaScriptWhiteList.
     */
    List<String> getTtsExcludeChar();

    List<String> getTtsSupportPackageName();

    List<TTSJavaScriptWhiteList.PackageConfigBean> getTtsPackageConfig();
}
