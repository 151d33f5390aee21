/*
 * Answers configuration queries about capture, view filtering, text-to-speech and AIE functions by
 * matching a caller's package, activity and view node against white and black lists held by
 * singleton `instance` objects. Most lookups follow one pattern: read `instance.getList()`, and if
 * it is non-empty, rebuild a private map (usually keyed by package-name hashCode), then clear that
 * list; after that, look up the component's package and walk its config beans by activity name
 * (often with a "*" wildcard), class path and view ids. Several caches are shared by two or more
 * methods, so whichever method runs first after a fresh list rebuilds the map for all of them.
 * Many methods first check the requesting package against fixed caller names and return a neutral
 * value for any other caller. Hits are reported through ConfigMatchPolicy.reportConfigMatch with
 * the list's name, note, version, the package and that package's version code.
 */
package com.vivo.contentcatcher.config.process;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.stats.ConfigMatchPolicy;

import com.vivo.contentcatcher.config.list.aie.AieFunctionWhiteList;
import com.vivo.contentcatcher.config.list.catcher.CatcherImageViewWhiteList;
import com.vivo.contentcatcher.config.list.catcher.CatcherInterfaceSecurityWhiteList;
import com.vivo.contentcatcher.config.list.catcher.CatcherMapViewWhiteList;
import com.vivo.contentcatcher.config.list.catcher.CatcherTextViewCustomWhiteList;
import com.vivo.contentcatcher.config.list.catcher.CatcherWebViewWhiteList;
import com.vivo.contentcatcher.config.list.tts.TTSContentBlackList;
import com.vivo.contentcatcher.config.list.tts.TTSContentWhiteList;
import com.vivo.contentcatcher.config.list.tts.TTSJavaScriptWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.CombineViewBlackListV2;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelBrowserTitleWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelChunkViewWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelContentBlackListV2;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelMallWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelScreenShotWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelViewBlackListV2;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelViewPriorityWhiteListV2;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelViewWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelWebImageWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelWebNodeBlackList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.log.ContentCatcherLog;

import app.util3.PackageUtils;
import app.util3.StringUtils;

import vivo.contentcatcher.Node;

/**
 * 白名单操作类
 */

public class Configurations implements ConfigurationApi {
    private static final String TAG = "Configurations";

    /************************** config catcher **************************/
    // WebView白名单缓存
    private CopyOnWriteArrayList<Integer> mCatcherWebViewWhiteListCache = new CopyOnWriteArrayList<>();
    /**
     * Holds hashCodes of the class names from CatcherMapViewWhiteList, rebuilt by
     * isInCatcherMapViewWhiteList. Membership is tested by hash alone, and contains() on this list
     * is a linear scan over every stored value.
     */
    private CopyOnWriteArrayList<Integer> mCatcherMapViewWhiteListCache = new CopyOnWriteArrayList<>();
    //以app的packagename为key的hash值
    private ConcurrentHashMap<Integer, CatcherImageViewWhiteList.ListBean> mCatcherImageViewWhiteListCache =
            new ConcurrentHashMap<>();
    //textView自定义捕获白名单缓存
    private ConcurrentHashMap<Integer, CatcherTextViewCustomWhiteList.ListBean> mCatcherTextViewCustomCache =
            new ConcurrentHashMap<>();
    //app界面接口调用权限白名单缓存
    private ConcurrentHashMap<String, CatcherInterfaceSecurityWhiteList.PackageBean> mCatcherInterfaceSecurityCache =
            new ConcurrentHashMap<>();

    //AIE能力列表白名单缓存
    private ConcurrentHashMap<String, AieFunctionWhiteList.ListBean> mCatcherAIEFunctionCache =
            new ConcurrentHashMap<>();

    /************************** config evvevel **************************/
    //以app的packagename为key的hash值
    private ConcurrentHashMap<Integer, EvveVelViewWhiteList.ListBean> mCatcherViewWhiteListCache = new ConcurrentHashMap<>();
    //VTouch黑名单缓存V2
    private ConcurrentHashMap<Integer, EvveVelViewBlackListV2.ListBean> mEvveVelViewBlackListCacheV2 = new ConcurrentHashMap<>();
    //CombineViewBlackList缓存V2
    private ConcurrentHashMap<Integer, CombineViewBlackListV2.ListBean> mCombineViewBlackListCacheV2 =
            new ConcurrentHashMap<>();
    //VTouch搜索框title白名单缓存
    private ConcurrentHashMap<Integer, EvveVelBrowserTitleWhiteList.ListBean> mEvveVelBrowserTitleWhiteListCache
            = new ConcurrentHashMap<>();
    //VTouch语义角标白名单缓存
    private ConcurrentHashMap<Integer, EvveVelChunkViewWhiteList.ListBean> mEvveVelChunkViewWhiteListCache
            = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, EvveVelChunkViewWhiteList.ListBean.ConfigBean.ThunkBean> mEvveVelJsChunkCache
            = new ConcurrentHashMap<>();
    /**
     * VTouch网页图片捕获白名单
     */
    private ConcurrentHashMap<Integer, EvveVelWebImageWhiteList.ListBean> mEvveVelWebImageWhiteListCache
            = new ConcurrentHashMap<>();

    /***************************  config tts **********************************/
    private ConcurrentHashMap<Integer, TTSContentBlackList.ListBean> mTTSContentBlackListCache
            = new ConcurrentHashMap<>();
    /**
     * Shared by getTTSContentWhiteConfigBean and isInTTSContentWhiteList; either one rebuilds it
     * when TTSContentWhiteList hands back a non-empty list, and the other then reads the same map.
     */
    private ConcurrentHashMap<Integer, TTSContentWhiteList.ListBean> mTTSContentWhiteListCache
            = new ConcurrentHashMap<>();

    //VTouch网页节点黑名单缓存
    private ConcurrentHashMap<Integer, EvveVelWebNodeBlackList.ListBean> mEvveVelWebNodeBlackListCache =
            new ConcurrentHashMap<>();

    /**
     * Keyed by package name hashCode, filled from EvveVelViewPriorityWhiteListV2.
     */
    private ConcurrentHashMap<Integer, EvveVelViewPriorityWhiteListV2.ListBean> mEvveVelViewPriorityWhiteListCache =
            new ConcurrentHashMap<>();

    /**
     * 过滤掉笔记内容中以IMG开头的图片部分
     *
     * @param name    componentName
     * @param content 原始文本
     * @return 过滤后的文本
     */
    private String filterImageTextForTTS(ComponentName name, String content) {
        // Null or empty content is returned as given, so callers get back exactly what they passed
        // in.
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        // Only the one notes package named here has its text changed; a null name or any other
        // package returns the content untouched.
        if (name == null || !"com.android.notes".equalsIgnoreCase(name.getPackageName())) {
            return content;
        }
        StringBuilder newContent = new StringBuilder();
        // String.split takes a regex, but the marker has no metacharacters, so it splits on the
        // literal text. Example: "a__END_OF_PART__IMG1__END_OF_PART__b" gives ["a", "IMG1", "b"];
        // "IMG1" is dropped and the rest are joined with no separator, giving "ab".
        String[] parts = content.split("__END_OF_PART__");
        // split drops trailing empty strings, so content made only of markers yields no parts;
        // that case skips the loop and returns the original content rather than an empty string.
        if (parts.length > 0) {
            for (String part : parts) {
                ContentCatcherLog.debug(TAG, "[filterImageTextForTTS]  split is " + part);
                if (!part.startsWith("IMG")) {
                    newContent.append(part);
                }
            }
            return newContent.toString();
        }
        return content;
    }

    /**
     * 匹配视频页面文字以确定是否拦截（能匹配到配置的文字进行拦截）
     *
     * @param name componentName
     * @param text 页面文字
     * @return true 表示文字在黑名单中 false表示不在黑名单中
     */
    private boolean matchVideoContentBlackList(ComponentName name, String text) {
        // 远程配置属性名称：videoContent
        String pkg = name != null ? name.getPackageName() : "";
        String clazz = name != null ? name.getClassName() : "";
        /*
         * 配置含义：
         * 在视频页面获取到的界面文字内容在该名单内，则需要屏蔽掉
         */
        if (EvveVelContentBlackListV2.instance.getVideoContent().contains(text) || ConfigHelper.isMatchVideoContentRegex(text)) {
            // Reached when the text is an exact entry of getVideoContent() or the helper's
            // video-content regex matches it. The report uses "1" as its type, along with the
            // list's note and version, the package and class (both empty for a null name) and the
            // version code PackageUtils gives for that package.
            ConfigMatchPolicy.reportConfigMatch(
                    "1",
                    EvveVelContentBlackListV2.class.getSimpleName(),
                    EvveVelContentBlackListV2.instance.getNote(),
                    String.valueOf(EvveVelContentBlackListV2.instance.getVersion()),
                    pkg,
                    clazz,
                    String.valueOf(PackageUtils.getVersionCodeByPackage(ConfigurationDecoration.getInstance().getContext(), pkg)));
            return true;
        }
        return false;
    }

    /**
     * 匹配界面的字段是否能够匹配上viewContent配置项，如果有匹配上则返回true并且进行打点上报
     * @param componentName 组件名
     * @param text 页面文字
     * @return 匹配到指定的字符串返回true，假如没有找到维配置项文字匹配上，则返回false
     */
    private boolean matchViewContentBlackList(ComponentName componentName, String text) {
        // The view-content check never looks at the video list; isInEvveVelContentBlackListV2
        // picks between this method and matchVideoContentBlackList by its isVideo flag.
        ContentCatcherLog.debug(TAG, "[matchViewContentBlackList] start match.");
        // 远程配置属性名称：viewContent
        String pkg = componentName != null ? componentName.getPackageName() : "";
        String clazz = componentName != null ? componentName.getClassName() : "";
        // The exact-content helper is tried before the regex helper. The two branches differ only
        // in their log line: either hit falls through to the same report and returns true.
        if (ConfigHelper.isMatchViewContent(text)) {
            ContentCatcherLog.debug(TAG, "[matchViewContentBlackList] isMatchViewContent matched.");
        } else if(ConfigHelper.isMatchViewRegex(text)){
            ContentCatcherLog.debug(TAG, "[matchViewContentBlackList] isMatchViewRegex matched.");
        } else {
            return false;
        }
        ConfigMatchPolicy.reportConfigMatch(
                "1",
                EvveVelContentBlackListV2.class.getSimpleName(),
                EvveVelContentBlackListV2.instance.getNote(),
                String.valueOf(EvveVelContentBlackListV2.instance.getVersion()),
                pkg,
                clazz,
                String.valueOf(PackageUtils.getVersionCodeByPackage(ConfigurationDecoration.getInstance().getContext(), pkg)));
        return true;
    }

    /**
     * 判断节点是否命中语义角标白名单中的逃逸配置,是返回true，否则返回false
     *
     * @param componentName     Componentname
     * @param nodeInfo 节点信息
     */
    @Override
    public boolean escapeEvveVelChunkViewWhiteList(ComponentName componentName, Node nodeInfo) {
        // Shares mEvveVelChunkViewWhiteListCache with getJsChunk and
        // isInEvveVelChunkViewWhiteList. A non-empty list replaces the whole map. Beans with the
        // same package name, or the same hash, overwrite earlier ones, so the last one in list
        // order wins. The list is then cleared, so later calls keep the map until the list is
        // filled again.
        List<EvveVelChunkViewWhiteList.ListBean> evveVelChunkList = EvveVelChunkViewWhiteList.instance.getList();
        if (null != evveVelChunkList && !evveVelChunkList.isEmpty()) {
            mEvveVelChunkViewWhiteListCache.clear();
            int len = evveVelChunkList.size();
            for (int i = 0; i < len; i++) {
                EvveVelChunkViewWhiteList.ListBean bean = evveVelChunkList.get(i);
                mEvveVelChunkViewWhiteListCache.put(bean.getPackageName().hashCode(), bean);
            }
            evveVelChunkList.clear();
        }
        String packageName = (componentName != null) ? componentName.getPackageName() : "";

        // A null componentName looks up the empty package name and so only finds a bean configured
        // under that key.
        EvveVelChunkViewWhiteList.ListBean bean = mEvveVelChunkViewWhiteListCache.get(packageName.hashCode());
        if (null != bean) {
            List<EvveVelChunkViewWhiteList.ListBean.ConfigBean> list = bean.getConfig();
            if (null != list) {
                for (EvveVelChunkViewWhiteList.ListBean.ConfigBean config : list) {
                    String escapeContent = config.getEscapeContent();
                    int escapeType = config.getEscapeType();
                    // The escape check of type 3 compares against the first class-path entry only.
                    // A node with an empty class path compares against the empty string.
                    String classpath = nodeInfo.classPath.isEmpty() ? "" : nodeInfo.classPath.get(0);
                    // Configs are tried in order and the first one whose escape content equals the
                    // chosen node field returns true. Type 1 compares the node text, type 2 the
                    // viewId and type 3 the first class-path entry. Any other escapeType never
                    // matches. Example: escapeType 2 with escapeContent "title" and node.viewId
                    // "title" returns true.
                    if (escapeType == 1 && escapeContent.equals(nodeInfo.text)) {
                        return true;
                    } else if (escapeType == 2 && escapeContent.equals(nodeInfo.viewId)) {
                        return true;
                    } else if (escapeType == 3 && escapeContent.equals(classpath)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 通过包名、组件名获取view节点信息集合
     */
    @Override
    public List<EvveVelBrowserTitleWhiteList.ListBean.ConfigBean.SearchViewsBean> getBrowserListBean
    (String pkg, ComponentName componentName) {
        // Rebuilds mEvveVelBrowserTitleWhiteListCache from a non-empty list the same way as the
        // other lookups. Unlike some of them, it calls isEmpty() on the returned list without a
        // null check.
        List<EvveVelBrowserTitleWhiteList.ListBean> list = EvveVelBrowserTitleWhiteList.instance.getList();
        if (!list.isEmpty()) {
            //移除VTouchBrowserTitleWhiteListCache中的所有元素
            mEvveVelBrowserTitleWhiteListCache.clear();
            int len = list.size();
            for (int i = 0; i < len; i++) {
                EvveVelBrowserTitleWhiteList.ListBean bean = list.get(i);
                mEvveVelBrowserTitleWhiteListCache.put(bean.getPackageName().hashCode(), bean);
            }
            list.clear();
        }
        // componentName must be non-null; the package comes from componentName.
        String packageName = componentName.getPackageName();
        // Returns null both when the package has no bean and, further down, when no config matches
        // the activity, so callers cannot tell these two cases apart.
        EvveVelBrowserTitleWhiteList.ListBean bean = mEvveVelBrowserTitleWhiteListCache.get(packageName.hashCode());
        if (bean == null) {
            return null;
        }
        String clazzName = componentName.getClassName();

        // Configs are scanned in order and the first one with activity "*" or the exact class name
        // wins. A "*" entry placed before a specific activity therefore shadows it. Example:
        // configs ["*", "MainActivity"] with class "MainActivity" return the "*" entry's search
        // views.
        for (EvveVelBrowserTitleWhiteList.ListBean.ConfigBean config : bean.getConfig()) {
            String className = config.getActivityName();
            if (TextUtils.equals("*", className) || TextUtils.equals(clazzName, className)) {
                List<EvveVelBrowserTitleWhiteList.ListBean.ConfigBean.SearchViewsBean> searchViews = config.getSearchViews();
                return searchViews;
            }

        }
        return null;
    }

    /**
     * 获取接口调用频控时间间隔
     *
     * @param packageName app包名
     * @param methodName  interfae方法名
     */
    @Override
    public Long getInterfaceFrequencyTime(String packageName, String methodName) {
        // Shares mCatcherInterfaceSecurityCache with isHasInterfacePermission. This map is keyed
        // by the package name string itself, not its hash, so lookups are exact and
        // case-sensitive.
        List<CatcherInterfaceSecurityWhiteList.PackageBean> beans = CatcherInterfaceSecurityWhiteList.instance.getList();
        if (beans != null && !beans.isEmpty()) {
            mCatcherInterfaceSecurityCache.clear();
            for (CatcherInterfaceSecurityWhiteList.PackageBean bean : beans) {
                mCatcherInterfaceSecurityCache.put(bean.getPackageName(), bean);
            }
            beans.clear();
        }

        // Null means no frequency limit is configured, either because no list has ever been loaded
        // or, below, because the package is absent.
        if (mCatcherInterfaceSecurityCache.isEmpty()) {
            return null;
        }

        // packageName must be non-null here, since ConcurrentHashMap.get rejects null keys with a
        // NullPointerException.
        CatcherInterfaceSecurityWhiteList.PackageBean packageBean = mCatcherInterfaceSecurityCache.get(packageName);
        if (packageBean == null) {
            return null;
        }

        //获取频控时间
        Long packageTime = packageBean.getFrequencyTime();

        //获取method单独配置的频控时间。
        Long methodTime = null;
        // The method override is searched by exact name. The loop stops at the first name match
        // even if that entry's time is null, and in that case the package time is used.
        List<CatcherInterfaceSecurityWhiteList.PackageBean.MethodBean> methodConfig = packageBean.getMethodConfig();
        for (CatcherInterfaceSecurityWhiteList.PackageBean.MethodBean bean : methodConfig) {
            if (TextUtils.equals(methodName, bean.getMethodName())) {
                methodTime = bean.getFrequencyTime();
                break;
            }
        }

        // Example: the package time is 1000, and method "query" has 200. A call for "query"
        // returns 200, a call for any other method returns 1000, and if the package time is null
        // and no method matches, the result is null.
        return (methodTime != null) ? methodTime : packageTime;
    }

    /**
     * 通过执行的包名和组件名来获取JS块信息列表
     */
    @Override
    public List<EvveVelChunkViewWhiteList.ListBean.ConfigBean.ThunkBean> getJsChunk(ComponentName componentName) {
        // Fills the chunk-view cache shared with escapeEvveVelChunkViewWhiteList and
        // isInEvveVelChunkViewWhiteList. It calls isEmpty() on the list without a null check.
        List<EvveVelChunkViewWhiteList.ListBean> list = EvveVelChunkViewWhiteList.instance.getList();
        if (!list.isEmpty()) {
            //移除VTouchChunkViewWhiteListCache中的所有元素
            mEvveVelChunkViewWhiteListCache.clear();
            int len = list.size();
            for (int i = 0; i < len; i++) {
                EvveVelChunkViewWhiteList.ListBean bean = list.get(i);
                mEvveVelChunkViewWhiteListCache.put(bean.getPackageName().hashCode(), bean);
            }
            list.clear();
        }
        String pkg = (componentName != null) ? componentName.getPackageName() : "";
        String cls = (componentName != null) ? componentName.getClassName() : "";
        EvveVelChunkViewWhiteList.ListBean bean = mEvveVelChunkViewWhiteListCache.get(pkg.hashCode());
        if (null != bean) {
            List<EvveVelChunkViewWhiteList.ListBean.ConfigBean> configs = bean.getConfig();
            for (EvveVelChunkViewWhiteList.ListBean.ConfigBean config : configs) {
                // Matching here is exact and case-sensitive with no "*" wildcard, unlike
                // isInEvveVelChunkViewWhiteList, which accepts "*", empty names and case
                // differences. The first matching config's getJsThunk() is returned as it is.
                if (TextUtils.equals(cls, config.getActivityName())) {
                    return config.getJsThunk();
                }
            }
        }
        // A missing package or activity yields a new empty list rather than null.
        return new ArrayList<>();
    }

    /**
     * Reads EvveVelMallWhiteList directly on every call, with no cache, and leaves the list
     * intact. It returns null when the list is null or empty, and a possibly empty list otherwise.
     */
    @Override
    public List<EvveVelMallWhiteList.ListBean.DetailBean> getShopDetailByMallWhiteList(Context context, String pkg, String url) {
        List<EvveVelMallWhiteList.ListBean> mallWhiteList = EvveVelMallWhiteList.instance.getList();
        if (null == mallWhiteList || mallWhiteList.isEmpty()) {
            return null;
        }
        List<EvveVelMallWhiteList.ListBean.DetailBean> listBeans = new ArrayList<>();
        // Every bean whose package name equals pkg exactly contributes, not only the first. Each
        // of its details is kept only when ConfigHelper.checkDetail accepts it for this context,
        // pkg and url, so the result keeps list order across beans.
        for (EvveVelMallWhiteList.ListBean bean : mallWhiteList) {
            if (bean.getPackageName().equals(pkg)) {
                List<EvveVelMallWhiteList.ListBean.DetailBean> details = bean.getDetail();
                for (EvveVelMallWhiteList.ListBean.DetailBean detailBean : details) {
                    boolean state = ConfigHelper.checkDetail(context, detailBean, pkg, url);
                    if (state) {
                        listBeans.add(detailBean);
                    }
                }
            }
        }
        return listBeans;
    }

    /**
     * 返回过滤后的文本适配TTS
     */
    @Override
    public String getTTSContentFiltered(String pkg, ComponentName componentName, String text) {
        // The steps run in a fixed order: drop image parts, apply template extraction, remove
        // filter-regex matches, then remove content patterns. Each step works on the output of the
        // one before.
        String filteredText = filterImageTextForTTS(componentName, text);
        List<TTSContentBlackList.ListBean> tmpBeanList = TTSContentBlackList.instance.getList();
        if (null != tmpBeanList && !tmpBeanList.isEmpty()) {
            mTTSContentBlackListCache.clear();
            int len = tmpBeanList.size();
            for (int i = 0; i < len; i++) {
                TTSContentBlackList.ListBean bean = tmpBeanList.get(i);
                mTTSContentBlackListCache.put(bean.getPackageName().hashCode(), bean);
            }
            tmpBeanList.clear();
        }

        // The black-list entry is chosen by componentName's package, not by the pkg argument; a
        // null componentName looks up the empty package name.
        String packageName = (componentName != null) ? componentName.getPackageName() : "";

        TTSContentBlackList.ListBean bean = mTTSContentBlackListCache.get(packageName.hashCode());
        if (null != bean) {
            List<String> smartAccountRegex = bean.getTemplateRegex();
            // Each template regex is compiled with DOTALL on every call, so "." also matches line
            // breaks. Every template must have at least one capturing group, because
            // matcher.group(1) throws otherwise.
            for (String regex : smartAccountRegex) {
                Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
                Matcher matcher = pattern.matcher(filteredText);
                // The matcher keeps scanning the string it was created on. Reassigning
                // filteredText inside the loop does not change what later find() calls see, only
                // the text that later replacements are applied to.
                while (matcher.find()) {
                    //取出group部分
                    String groupFiltered = ConfigHelper.getEditNoteTemplateContent(matcher.group(1));
                    //当group部分不为空时，再做过滤操作，否则不过滤
                    if (!TextUtils.isEmpty(groupFiltered.trim())) {
                        // String.replace swaps every occurrence of the whole matched text, not
                        // just this one match, for the helper's result from group 1. A blank
                        // result leaves the text as it was.
                        filteredText = filteredText.replace(matcher.group(), groupFiltered);
                    }
                }
            }
            List<String> filterRegex = bean.getFilterRegex();
            for (String regex : filterRegex) {
                // Every match of a filter regex is deleted, again with DOTALL; an empty result is
                // possible when a pattern matches everything.
                Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
                Matcher matcher = pattern.matcher(filteredText);
                filteredText = matcher.replaceAll("");
            }

            List<String> contentList = bean.getContent();
            for (String content : contentList) {
                // Content entries go through String.replaceAll, so they are treated as regexes,
                // not literals. For example, the entry "a.b" also removes "axb", and an entry with
                // an unbalanced "(" throws PatternSyntaxException.
                filteredText = filteredText.replaceAll(content, "");
            }
        }
        return filteredText;
    }

    /**
     * 根据agent上报过来的pkg和clazz，返回当前Activity对应的TTS白名单配置信息
     *
     * @param pkg   包名
     * @param componentName 类名
     * @return 返回当前Activity中需要的配置信息
     */
    @Override
    public TTSContentWhiteList.ListBean.ConfigBean getTTSContentWhiteConfigBean(String pkg, ComponentName componentName) {
        // Only the four fixed agent package names, compared case-insensitively, get a config; any
        // other caller gets null. The same four-name gate guards both TTS list checks below.
        if (!"com.vivo.agent:amservice".equalsIgnoreCase(pkg)
                && !"com.vivo.agent".equalsIgnoreCase(pkg)
                && !"com.vivo.base.agent:amservice".equalsIgnoreCase(pkg)
                && !"com.vivo.base.agent".equalsIgnoreCase(pkg)) {
            return null;
        }
        List<TTSContentWhiteList.ListBean> tmpBeanList = TTSContentWhiteList.instance.getList();
        if (null != tmpBeanList && !tmpBeanList.isEmpty()) {
            mTTSContentWhiteListCache.clear();
            int len = tmpBeanList.size();
            for (int i = 0; i < len; i++) {
                TTSContentWhiteList.ListBean bean = tmpBeanList.get(i);
                mTTSContentWhiteListCache.put(bean.getPackageName().hashCode(), bean);
            }
            tmpBeanList.clear();
        }
        String packageName = (componentName != null) ? componentName.getPackageName() : "";
        String cls = (componentName != null) ? componentName.getClassName() : "";
        // Reads the TTS white cache that isInTTSContentWhiteList also fills, so a list loaded by
        // either method is visible here.
        TTSContentWhiteList.ListBean bean = mTTSContentWhiteListCache.get(packageName.hashCode());
        if (null != bean) {
            List<TTSContentWhiteList.ListBean.ConfigBean> list = bean.getConfig();
            for (TTSContentWhiteList.ListBean.ConfigBean config : list) {
                String activityName = config.getActivityName();
                // The first config with "*" or the exact activity is returned. With a null componentName
                // the class name is empty, so only "*" can match.
                if ("*".equals(activityName) || cls.equals(activityName)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * @return TTS需要排除的字符
     */
    @Override
    public List<String> getTtsExcludeChar() {
        // These three TTS getters pass TTSJavaScriptWhiteList values straight through with no
        // cache, no caller gate and no clearing.
        return TTSJavaScriptWhiteList.instance.getExcludeChar();
    }

    /**
     * @return TTS按包名的配置列表
     */
    @Override
    public List<TTSJavaScriptWhiteList.PackageConfigBean> getTtsPackageConfig() {
        return TTSJavaScriptWhiteList.instance.getPackageConfig();
    }

    @Override
    public List<String> getTtsSupportPackageName() {
        return TTSJavaScriptWhiteList.instance.getSupportPackageName();
    }

    /**
     * Returns the whole package bean, or null for a null component or an unlisted package; any
     * per-activity filtering is left to the caller.
     */
    @Override
    public EvveVelWebImageWhiteList.ListBean getWebImageListBean(ComponentName componentName) {
        if (componentName == null) return null;
        List<EvveVelWebImageWhiteList.ListBean> list = EvveVelWebImageWhiteList.instance.getList();
        if (!list.isEmpty()) {
            mEvveVelWebImageWhiteListCache.clear();
            int len = list.size();
            for (int i = 0; i < len; i++) {
                EvveVelWebImageWhiteList.ListBean bean = list.get(i);
                mEvveVelWebImageWhiteListCache.put(bean.getPackageName().hashCode(), bean);
            }
            list.clear();
        }
        String packageName = componentName.getPackageName();
        return mEvveVelWebImageWhiteListCache.get(packageName.hashCode());
    }

    /**
     * Same shape as getWebImageListBean, but it reads and fills the web-node black-list cache.
     */
    @Override
    public EvveVelWebNodeBlackList.ListBean getWebNodeBean(ComponentName componentName) {
        if (componentName == null) return null;
        List<EvveVelWebNodeBlackList.ListBean> list = EvveVelWebNodeBlackList.instance.getList();
        if (!list.isEmpty()) {
            mEvveVelWebNodeBlackListCache.clear();
            int len = list.size();
            for (int i = 0; i < len; i++) {
                EvveVelWebNodeBlackList.ListBean bean = list.get(i);
                mEvveVelWebNodeBlackListCache.put(bean.getPackageName().hashCode(), bean);
            }
            list.clear();
        }
        String packageName = componentName.getPackageName();
        return mEvveVelWebNodeBlackListCache.get(packageName.hashCode());
    }

    /**
     * 判断包名是否有接口调用权限，未配置名单时默认允许
     */
    @Override
    public boolean isHasInterfacePermission(String packageName) {
        // Fills the same package-name map that getInterfaceFrequencyTime reads, so loading the
        // list through either method affects both.
        List<CatcherInterfaceSecurityWhiteList.PackageBean> beans = CatcherInterfaceSecurityWhiteList.instance.getList();
        if (beans != null && !beans.isEmpty()) {
            mCatcherInterfaceSecurityCache.clear();
            for (CatcherInterfaceSecurityWhiteList.PackageBean bean : beans) {
                mCatcherInterfaceSecurityCache.put(bean.getPackageName(), bean);
            }
            beans.clear();
        }

        if (mCatcherInterfaceSecurityCache.isEmpty()) {
            return true;
        }

        // Once any list has been loaded, only package names present in it pass; the check is an
        // exact, case-sensitive key lookup.
        return mCatcherInterfaceSecurityCache.containsKey(packageName);
    }

    @Override
    public boolean isInCatcherImageViewWhiteList(ComponentName componentName, Node nodeInfo) {
        // Rebuilds the image-view cache from a non-empty list and clears the list afterwards, like
        // the other lookups.
        List<CatcherImageViewWhiteList.ListBean> list = CatcherImageViewWhiteList.instance.getList();
        if (null != list && !list.isEmpty()) {
            mCatcherImageViewWhiteListCache.clear();
            int len = list.size();
            for (int i = 0; i < len; i++) {
                CatcherImageViewWhiteList.ListBean bean = list.get(i);
                mCatcherImageViewWhiteListCache.put(bean.getPackageName().hashCode(), bean);
            }
            list.clear();
        }
        // componentName must be non-null; it is dereferenced without a check.
        String packageName = componentName.getPackageName();
        String activityName = componentName.getClassName();
        // A package with no bean, or a bean with a null config list, returns false.
        CatcherImageViewWhiteList.ListBean bean = mCatcherImageViewWhiteListCache.get(packageName.hashCode());
        if (null != bean) {
            List<CatcherImageViewWhiteList.ListBean.ConfigBean> configBeanList = bean.getConfig();
            if (null != configBeanList) {
                for (CatcherImageViewWhiteList.ListBean.ConfigBean config : configBeanList) {
                    // The node's class path must contain the configured view class name as an
                    // exact entry, and the activity must be "*" or equal the component's class
                    // name. No match is reported for this list.
                    if (nodeInfo.getClassPath().contains(config.getViewClassName())
                            && (TextUtils.equals(config.getActivityName(), "*")
                            || TextUtils.equals(config.getActivityName(), activityName))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isInCatcherMapViewWhiteList(Node node) {
        // The node's class path is read before the cache is refreshed, and a null path returns
        // false.
        List<String> classPath = node.getClassPath();
        List<String> nameWhiteList = CatcherMapViewWhiteList.instance.getList();
        if (null != nameWhiteList && !nameWhiteList.isEmpty()) {
            mCatcherMapViewWhiteListCache.clear();
            int len = nameWhiteList.size();
            for (int i = 0; i < len; i++) {
                String name = nameWhiteList.get(i);
                mCatcherMapViewWhiteListCache.add(name.hashCode());
            }
            nameWhiteList.clear();
        }

        if (classPath != null) {
            int classPathSize = classPath.size();
            for (int j = 0; j < classPathSize; j++) {
                int temphash = classPath.get(j).hashCode();
                // Each class-path entry's hashCode is compared with the stored hashes, so any name
                // that shares a hashCode with a listed class name also counts as a hit.
                if (mCatcherMapViewWhiteListCache.contains(temphash)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isInCatcherTextViewCustomWhiteList(ComponentName componentName, Node node) {
        // Fills the text-view custom cache from a non-empty list and then clears that list.
        List<CatcherTextViewCustomWhiteList.ListBean> tmpBeanList = CatcherTextViewCustomWhiteList.instance.getList();
        if (null != tmpBeanList && !tmpBeanList.isEmpty()) {
            mCatcherTextViewCustomCache.clear();
            int len = tmpBeanList.size();
            for (int i = 0; i < len; i++) {
                CatcherTextViewCustomWhiteList.ListBean bean = tmpBeanList.get(i);
                mCatcherTextViewCustomCache.put(bean.getPackageName().hashCode(), bean);
            }
            tmpBeanList.clear();
        }

        // Matching uses the node's class path joined as one string, so the prefixes are tested
        // against the whole path at once.
        String nodePath = node.getClassPathString();
        String packageName = (componentName != null) ? componentName.getPackageName() : "";
        String activityName = (componentName != null) ? componentName.getClassName() : "";
        CatcherTextViewCustomWhiteList.ListBean bean = mCatcherTextViewCustomCache.get(packageName.hashCode());
        if (bean != null) {
            List<CatcherTextViewCustomWhiteList.ListBean.ConfigBean> configBeanList = bean.getConfig();
            if (configBeanList != null) {
                for (CatcherTextViewCustomWhiteList.ListBean.ConfigBean config : configBeanList) {
                    List<String> regexList = config.getClassNamePrefix();
                    // An empty path never matches. Each configured prefix is tested with
                    // contains(), so it may occur anywhere in the path. Example: prefix
                    // "com.example.Text" matches a path holding "com.example.TextViewEx".
                    if (regexList != null && !nodePath.isEmpty()) {
                        for (String classNamePrefix : regexList) {
                            if (nodePath.contains(classNamePrefix)) {
                                // The first hit reports the prefix that matched, the full node
                                // path and the config notes, then returns without testing the
                                // remaining prefixes or configs.
                                ConfigMatchPolicy.reportConfigMatch(
                                        "1",
                                        CatcherTextViewCustomWhiteList.class.getSimpleName(),
                                        CatcherTextViewCustomWhiteList.instance.getNote(),
                                        String.valueOf(CatcherTextViewCustomWhiteList.instance.getVersion()),
                                        packageName,
                                        activityName,
                                        String.valueOf(PackageUtils.getVersionCodeByPackage(ConfigurationDecoration.getInstance().getContext(), packageName)),
                                        classNamePrefix,
                                        nodePath,
                                        config.getNotes()
                                );
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * check配置信息：WebView名单。根据检测到的classPath判断是否位于WebView中
     *
     * @param node 需要判断的node
     * @return true: 在WebView名单中  false: 不在WebView名单中
     */
    @Override
    public boolean isInCatcherWebViewWhiteList(Node node) {
        // Works like isInCatcherMapViewWhiteList but fills mCatcherWebViewWhiteListCache from
        // getWebViewNameWhiteList(), so the two view-type lists are kept apart.
        List<String> classPath = node.getClassPath();
        List<String> nameWhiteList = CatcherWebViewWhiteList.instance.getWebViewNameWhiteList();
        if (null != nameWhiteList && !nameWhiteList.isEmpty()) {
            mCatcherWebViewWhiteListCache.clear();
            int len = nameWhiteList.size();
            for (int i = 0; i < len; i++) {
                String name = nameWhiteList.get(i);
                mCatcherWebViewWhiteListCache.add(name.hashCode());
            }
            nameWhiteList.clear();
        }

        if (classPath != null) {
            int classPathSize = classPath.size();
            for (int j = 0; j < classPathSize; j++) {
                int temphash = classPath.get(j).hashCode();
                if (mCatcherWebViewWhiteListCache.contains(temphash)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否在黑名单V2中
     *
     * @param originPkg agent上报的包名
     * @param componentName 组件名
     * @param node      节点
     * @param identify  上报的标识,用于判断图片
     * @param scene     样式变化 或者 窗口内容变化 STYLE_CHANGE CONTENT_CHANGE
     * @return 命中时返回配置的action，否则返回空字符串
     */
    @Override
    public String isInCombineViewBlackListV2(String originPkg, ComponentName componentName, Node node, String identify, String scene) {
        // Only contentcatcher and evvevel may query. Any other caller, like a miss, gets an empty
        // string, never null.
        if (!"com.vivo.contentcatcher".equalsIgnoreCase(originPkg)
                && !"com.vivo.evvevel".equalsIgnoreCase(originPkg)) {
            return "";
        }
        // Calls isEmpty() on the returned list with no null check; a non-empty list replaces the
        // whole combine-view cache.
        List<CombineViewBlackListV2.ListBean> tmpBeanList = CombineViewBlackListV2.instance.getList();
        if (!tmpBeanList.isEmpty()) {
            mCombineViewBlackListCacheV2.clear();
            int len = tmpBeanList.size();
            for (int i = 0; i < len; i++) {
                CombineViewBlackListV2.ListBean bean = tmpBeanList.get(i);
                mCombineViewBlackListCacheV2.put(bean.getPackageName().hashCode(), bean);
            }
            tmpBeanList.clear();
        }
        String packageName = (componentName != null) ? componentName.getPackageName() : "";
        String cls = (componentName != null) ? componentName.getClassName() : "";
        // The class path is copied once and reused for every class bean checked below.
        ArrayList<String> classPathList = new ArrayList<>(node.getClassPath());
        String viewId = node.viewId;
        CombineViewBlackListV2.ListBean bean = mCombineViewBlackListCacheV2.get(packageName.hashCode());
        if (null != bean) {
            List<CombineViewBlackListV2.ListBean.ConfigBean> configBeanList = bean.getConfig();
            for (CombineViewBlackListV2.ListBean.ConfigBean configBean : configBeanList) {
                String acn = configBean.getActivityName();
                // Only configs whose activity is "*" or exactly the component's class name are
                // searched; with a null component, only "*" configs apply.
                if (TextUtils.equals("*", acn) || cls.equals(acn)) {
                    List<CombineViewBlackListV2.ListBean.ConfigBean.ClassBean> classBeanList = configBean.getViewClassList();
                    for (CombineViewBlackListV2.ListBean.ConfigBean.ClassBean classBean : classBeanList) {
                        // Class beans with an empty class name are skipped, so they can never
                        // match every node.
                        if (TextUtils.isEmpty(classBean.getClassName())) {
                            continue;
                        }
                        // The match on class name is delegated to StringUtils.anyStartsWith with
                        // the configured name and the node's class-path list; only beans that pass
                        // it go on to the id checks.
                        if (StringUtils.anyStartsWith(classBean.getClassName(), classPathList)) {
                            boolean viewIdMatched = false;
                            // When a bean lists neither viewIds nor identifies, the class match
                            // alone is a hit. Otherwise the node's viewId must be in viewIds, or
                            // the identify argument in identifies. Example: viewIds ["btn"],
                            // identifies empty and node viewId "img" moves on to the next bean.
                            if (!classBean.getViewIds().isEmpty() || !classBean.getIdentifies().isEmpty()) {
                                // 如果配置中包含viewId
                                if (classBean.getViewIds().size() > 0) {
                                    if (classBean.getViewIds().contains(viewId)) {
                                        // 如果节点的viewId存在配置中,则认为命中
                                        viewIdMatched = true;
                                    }
                                }
                                // 如果配置中包含identify
                                if (!viewIdMatched && classBean.getIdentifies().size() > 0) {
                                    if (classBean.getIdentifies().contains(identify)) {
                                        // 如果节点的identify存在配置中,则认为命中
                                        viewIdMatched = true;
                                    }
                                }
                                if (!viewIdMatched) {
                                    continue;
                                }
                            }
                            // 如果classBean匹配上上则返回action字段，如果Action和scene一致，则进行打点上报
                            String action = classBean.getAction();
                            // The report, using type "2", is sent only when scene equals the
                            // configured action, but the action is returned either way.
                            if (scene.equals(classBean.getAction())) {
                                ConfigMatchPolicy.reportConfigMatch(
                                        "2",
                                        CombineViewBlackListV2.class.getSimpleName(),
                                        CombineViewBlackListV2.instance.getNote(),
                                        String.valueOf(CombineViewBlackListV2.instance.getVersion()),
                                        packageName,
                                        packageName,
                                        String.valueOf(PackageUtils.getVersionCodeByPackage(ConfigurationDecoration.getInstance().getContext(), packageName)),
                                        viewId,
                                        identify,
                                        classBean.getAction(),
                                        classBean.getNote());
                            }
                            // The first bean that passes in config order decides the result; later
                            // beans and configs are not examined.
                            return action;
                        }
                    }
                }
            }
        }
        // An empty string means no match, the same value that disallowed callers get, so callers
        // cannot tell the two apart.
        return "";
    }

    /**
     * Only the two fixed caller package names, compared case-insensitively, are served; others are
     * logged and get false.
     */
    @Override
    public boolean isInSimpliedEvvevelScreenShotWhiteList(String pkg, ComponentName componentName) {
        if (!"com.vivo.contentcatcher".equalsIgnoreCase(pkg)
                && !"com.vivo.evvevel".equalsIgnoreCase(pkg)) {
            ContentCatcherLog.debug(TAG, "[isInSimpliedEvvevelScreenShotWhiteList],the requestPackageName not match, requestPackageName:" + pkg);
            return false;
        }

        List<EvveVelScreenShotWhiteList.ListBean> screenShotList = EvveVelScreenShotWhiteList.instance.getList();
        // componentName must be non-null; it is dereferenced without a check.
        String packageName = componentName.getPackageName();
        String activeName = componentName.getClassName();

        if (null != screenShotList && !screenShotList.isEmpty()) {
            int len = screenShotList.size();
            for (int i = 0; i < len; i++) {
                EvveVelScreenShotWhiteList.ListBean bean = screenShotList.get(i);

                String tmpPackage = bean.getPackageName();
                // Reads the screenshot list directly each time with no cache. A bean matches on
                // package alone, compared case-insensitively.
                if (!TextUtils.isEmpty(tmpPackage) && tmpPackage.equalsIgnoreCase(packageName)) {
                    ContentCatcherLog.debug(TAG, "[isInSimpliedEvvevelScreenShotWhiteList],packageName match:" + packageName);
                    return true;
                }

                // A bean also matches on activity name alone, whatever its package field holds, so
                // an activity entry counts for that activity name in any package.
                String tmpActivity = bean.getActivityName();
                if (!TextUtils.isEmpty(tmpActivity) && tmpActivity.equalsIgnoreCase(activeName)) {
                    ContentCatcherLog.debug(TAG, "[isInSimpliedEvvevelScreenShotWhiteList],activityName match:" + activeName);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isInTTSContentBlackList(String pkg, ComponentName componentName, Node nodeInfo) {
        // Refreshes the TTS black cache that getTTSContentFiltered also uses, after the same
        // four-caller gate as the TTS white-list methods.
        if (!"com.vivo.agent:amservice".equalsIgnoreCase(pkg)
                && !"com.vivo.agent".equalsIgnoreCase(pkg)
                && !"com.vivo.base.agent:amservice".equalsIgnoreCase(pkg)
                && !"com.vivo.base.agent".equalsIgnoreCase(pkg)) {
            return false;
        }
        List<TTSContentBlackList.ListBean> tmpBeanList = TTSContentBlackList.instance.getList();
        if (null != tmpBeanList && !tmpBeanList.isEmpty()) {
            mTTSContentBlackListCache.clear();
            int len = tmpBeanList.size();
            for (int i = 0; i < len; i++) {
                TTSContentBlackList.ListBean bean = tmpBeanList.get(i);
                mTTSContentBlackListCache.put(bean.getPackageName().hashCode(), bean);
            }
            tmpBeanList.clear();
        }

        String packageName = (componentName != null) ? componentName.getPackageName() : "";
        String activityName = (componentName != null) ? componentName.getClassName() : "";
        String thisViewId = nodeInfo.viewId;
        List<String> classPathList = new ArrayList<>(nodeInfo.getClassPath());
        TTSContentBlackList.ListBean bean = mTTSContentBlackListCache.get(packageName.hashCode());
        if (bean != null) {
            List<TTSContentBlackList.ListBean.ConfigBean> configBeanList = bean.getConfig();
            if (configBeanList != null) {
                // A config passes only when every condition it sets holds. An empty or "*"
                // activity or viewClassName means any. A non-empty viewClassNames list needs at
                // least one entry in the node's class path. A non-empty viewId must equal the
                // node's viewId, and a non-empty viewIds list must contain it. getViewClassNames()
                // and getViewIds() must return non-null lists.
                for (TTSContentBlackList.ListBean.ConfigBean config : configBeanList) {
                    //如果配置了activityName并且不为空则进行匹配
                    if ((!TextUtils.isEmpty(config.getActivityName()) && !TextUtils.equals(config.getActivityName(), "*")
                            && !TextUtils.equals(config.getActivityName(), activityName))) {
                        continue;
                    }
                    //如果配置了viewClassName不为空则进行匹配
                    if ((!TextUtils.isEmpty(config.getViewClassName()) && !TextUtils.equals(config.getViewClassName(), "*")
                            && !classPathList.contains(config.getViewClassName()))) {
                        continue;
                    }

                    // The copy keeps retainAll from shrinking classPathList, which later configs
                    // still need whole.
                    List<String> viewClassNames = new ArrayList<>(classPathList);
                    //只保留重复项
                    viewClassNames.retainAll(config.getViewClassNames());
                    if (config.getViewClassNames().size() > 0 && viewClassNames.size() == 0) {
                        continue;
                    }

                    //如果配置了viewId或者为空则进行匹配
                    if (!TextUtils.isEmpty(config.getViewId()) && !TextUtils.equals(config.getViewId(), thisViewId)) {
                        continue;
                    }

                    //如果多个viewId不为空则进行匹配
                    if (config.getViewIds().size() > 0 && !config.getViewIds().contains(thisViewId)) {
                        continue;
                    }

                    // Example: a config with activity "*", empty viewClassName and viewClassNames,
                    // and viewIds ["a", "b"] matches a node whose viewId is "b". The first passing
                    // config is reported with type "205", and its activity name and notes are
                    // included.
                    ConfigMatchPolicy.reportConfigMatch(
                            "205",
                            TTSContentBlackList.class.getSimpleName(),
                            TTSContentBlackList.instance.getNote(),
                            String.valueOf(TTSContentBlackList.instance.getVersion()),
                            packageName,
                            activityName,
                            String.valueOf(PackageUtils.getVersionCodeByPackage(ConfigurationDecoration.getInstance().getContext(), packageName)),
                            config.getActivityName(),
                            config.getNotes()
                    );
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isInTTSContentWhiteList(String pkg, ComponentName componentName, Node nodeInfo) {
        // Applies exactly the same per-config rules as isInTTSContentBlackList, but to
        // TTSContentWhiteList and its cache.
        if (!"com.vivo.agent:amservice".equalsIgnoreCase(pkg)
                && !"com.vivo.agent".equalsIgnoreCase(pkg)
                && !"com.vivo.base.agent:amservice".equalsIgnoreCase(pkg)
                && !"com.vivo.base.agent".equalsIgnoreCase(pkg)) {
            return false;
        }
        List<TTSContentWhiteList.ListBean> tmpBeanList = TTSContentWhiteList.instance.getList();
        if (null != tmpBeanList && !tmpBeanList.isEmpty()) {
            mTTSContentWhiteListCache.clear();
            int len = tmpBeanList.size();
            for (int i = 0; i < len; i++) {
                TTSContentWhiteList.ListBean bean = tmpBeanList.get(i);
                mTTSContentWhiteListCache.put(bean.getPackageName().hashCode(), bean);
            }
            tmpBeanList.clear();
        }

        // A null component gives an empty activity name, so configs naming a specific activity are
        // skipped and only empty or "*" ones can pass.
        String packageName = (componentName != null) ? componentName.getPackageName() : "";
        String activityName = (componentName != null) ? componentName.getClassName() : "";
        String thisViewId = nodeInfo.viewId;
        List<String> classPathList = new ArrayList<>(nodeInfo.getClassPath());
        TTSContentWhiteList.ListBean bean = mTTSContentWhiteListCache.get(packageName.hashCode());
        if (bean != null) {
            List<TTSContentWhiteList.ListBean.ConfigBean> configBeanList = bean.getConfig();
            if (configBeanList != null) {
                for (TTSContentWhiteList.ListBean.ConfigBean config : configBeanList) {
                    //如果配置了activityName并且不为空则进行匹配
                    if ((!TextUtils.isEmpty(config.getActivityName()) && !TextUtils.equals(config.getActivityName(), "*")
                            && !TextUtils.equals(config.getActivityName(), activityName))) {
                        continue;
                    }
                    //如果配置了viewClassName不为空则进行匹配
                    if ((!TextUtils.isEmpty(config.getViewClassName()) && !TextUtils.equals(config.getViewClassName(), "*")
                            && !classPathList.contains(config.getViewClassName()))) {
                        continue;
                    }

                    List<String> viewClassNames = new ArrayList<>(classPathList);
                    //只保留重复项
                    viewClassNames.retainAll(config.getViewClassNames());
                    if (config.getViewClassNames().size() > 0 && viewClassNames.size() == 0) {
                        continue;
                    }

                    //如果配置了viewId或者为空则进行匹配
                    if (!TextUtils.isEmpty(config.getViewId()) && !TextUtils.equals(config.getViewId(), thisViewId)) {
                        continue;
                    }

                    //如果多个viewId不为空则进行匹配
                    if (config.getViewIds().size() > 0 && !config.getViewIds().contains(thisViewId)) {
                        continue;
                    }

                    // Reports the first passing config with type "205" and returns true; if none
                    // passes, the method returns false.
                    ConfigMatchPolicy.reportConfigMatch(
                            "205",
                            TTSContentWhiteList.class.getSimpleName(),
                            TTSContentWhiteList.instance.getNote(),
                            String.valueOf(TTSContentWhiteList.instance.getVersion()),
                            packageName,
                            activityName,
                            String.valueOf(PackageUtils.getVersionCodeByPackage(ConfigurationDecoration.getInstance().getContext(), packageName)),
                            config.getActivityName(),
                            config.getNotes()
                    );
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * vtouch语义角标捕获白名单检索
     *
     * @param requestPackageName 包名
     * @param componentName              activity名
     * @return null-调用方不被允许、否则返回当前activity匹配到的配置列表
     */
    @Override
    public List<EvveVelChunkViewWhiteList.ListBean.ConfigBean> isInEvveVelChunkViewWhiteList(String requestPackageName, ComponentName componentName) {
        if (!"com.vivo.contentcatcher".equalsIgnoreCase(requestPackageName)
                && !"com.vivo.evvevel".equalsIgnoreCase(requestPackageName)) {
            //只允许contentcatcher和vtouch进行调用
            return null;
        }
        // Loads the chunk-view cache shared with getJsChunk and escapeEvveVelChunkViewWhiteList.
        List<EvveVelChunkViewWhiteList.ListBean> list = EvveVelChunkViewWhiteList.instance.getList();
        if (null != list && !list.isEmpty()) {
            mEvveVelChunkViewWhiteListCache.clear();
            int len = list.size();
            for (int i = 0; i < len; i++) {
                EvveVelChunkViewWhiteList.ListBean bean = list.get(i);
                mEvveVelChunkViewWhiteListCache.put(bean.getPackageName().hashCode(), bean);
            }
            list.clear();
        }

        // A null component gives empty package and activity names.
        String pkg = (componentName != null) ? componentName.getPackageName() : "";
        String acn = (componentName != null) ? componentName.getClassName() : "";
        EvveVelChunkViewWhiteList.ListBean bean = mEvveVelChunkViewWhiteListCache.get(pkg.hashCode());
        List<EvveVelChunkViewWhiteList.ListBean.ConfigBean> resultList = new ArrayList<>();
        if (null != bean) {
            List<EvveVelChunkViewWhiteList.ListBean.ConfigBean> config = bean.getConfig();
            if (null != config) {
                for (EvveVelChunkViewWhiteList.ListBean.ConfigBean configBean : config) {
                    // Collects every matching config, not only the first. A config matches when
                    // its activity equals the component's class name ignoring case, or when its
                    // own activity is empty or "*". With an empty class name, only the last two
                    // cases apply. TextUtils.isEmpty guards the null case before equalsIgnoreCase
                    // is called.
                    if ((!TextUtils.isEmpty(acn) && acn.equalsIgnoreCase(configBean.getActivityName()))
                            || TextUtils.isEmpty(configBean.getActivityName()) || configBean.getActivityName().equalsIgnoreCase("*")) {
                        resultList.add(configBean);
                    }
                }
            }
        }
        // Allowed callers always get a list, possibly empty, so an empty list means no matching
        // config and null means a disallowed caller.
        return resultList;
    }

    /**
     * 判断页面文字是否在内容黑名单V2中
     *
     * @param requestPackageName 上报过来的代码逻辑引用的包名
     * @param componentName              Activity类名
     * @param content            Node节点内容
     * @param isVideo            是否为视频页面,true:视频页面的文字匹配  false：其它页面的文字匹配
     */
    @Override
    public boolean isInEvveVelContentBlackListV2(String requestPackageName, ComponentName componentName, String content, boolean isVideo) {
        // Disallowed callers and hits share no value: callers outside the two fixed names simply
        // get false.
        if (!"com.vivo.contentcatcher".equalsIgnoreCase(requestPackageName)
                && !"com.vivo.evvevel".equalsIgnoreCase(requestPackageName)) {
            return false;
        }

        // Empty or null content returns false before either list is consulted.
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        // The flag picks exactly one list: video text is checked only against the video content,
        // and other text only against the view content and view regex.
        if (isVideo) {
            //如果匹配上了视频文字则进行true返回
            return matchVideoContentBlackList(componentName, content);
        }

        //否则进行界面文字的匹配
        return matchViewContentBlackList(componentName, content);
    }

    /**
     * 判断是否在黑名单V2中
     *
     * @param requestPackage agent上报的包名
     * @param componentName  组件名
     * @param nodeInfo       节点
     * @param identify       上报的标识,用于判断图片
     * @param scene          样式变化 或者 窗口内容变化 STYLE_CHANGE CONTENT_CHANGE
     * @return 命中时返回配置的action，否则返回空字符串
     */
    @Override
    public String isInEvveVelViewBlackListV2(String requestPackage, ComponentName componentName, Node nodeInfo, String identify, String scene) {
        // Unlike matchAllPageViewBlackListV2, this method never reads range, so beans marked
        // "allPage" are matched here as well. Both methods share mEvveVelViewBlackListCacheV2.
        if (!"com.vivo.contentcatcher".equalsIgnoreCase(requestPackage)
                && !"com.vivo.evvevel".equalsIgnoreCase(requestPackage)) {
            return "";
        }
        // Fills the view-black V2 cache shared with matchAllPageViewBlackListV2, so a list loaded
        // by either method serves both.
        List<EvveVelViewBlackListV2.ListBean> tmpBeanList = EvveVelViewBlackListV2.instance.getList();
        if (!tmpBeanList.isEmpty()) {
            mEvveVelViewBlackListCacheV2.clear();
            int len = tmpBeanList.size();
            for (int i = 0; i < len; i++) {
                EvveVelViewBlackListV2.ListBean bean = tmpBeanList.get(i);
                mEvveVelViewBlackListCacheV2.put(bean.getPackageName().hashCode(), bean);
            }
            tmpBeanList.clear();
        }
        String packageName = (componentName != null) ? componentName.getPackageName() : "";
        String activityName = (componentName != null) ? componentName.getClassName() : "";
        // The class path is copied once for all class-bean checks, and viewId is read directly
        // from the node.
        ArrayList<String> classPathList = new ArrayList<>(nodeInfo.getClassPath());
        String viewId = nodeInfo.viewId;
        EvveVelViewBlackListV2.ListBean bean = mEvveVelViewBlackListCacheV2.get(packageName.hashCode());
        if (null != bean) {
            List<EvveVelViewBlackListV2.ListBean.ConfigBean> configBeanList = bean.getConfig();
            for (EvveVelViewBlackListV2.ListBean.ConfigBean configBean : configBeanList) {
                String acn = configBean.getActivityName();
                // Activity matching is "*" or an exact, case-sensitive class name; with a null
                // component, only "*" configs apply.
                if (TextUtils.equals("*", acn) || activityName.equals(acn)) {
                    List<EvveVelViewBlackListV2.ListBean.ConfigBean.ClassBean> classBeanList = configBean.getViewClassList();
                    for (EvveVelViewBlackListV2.ListBean.ConfigBean.ClassBean classBean : classBeanList) {
                        if (TextUtils.isEmpty(classBean.getClassName())) {
                            continue;
                        }
                        if (StringUtils.anyStartsWith(classBean.getClassName(), classPathList)) {
                            boolean viewIdMatched = false;
                            // The viewId/identify rule is the same as in
                            // isInCombineViewBlackListV2: if neither list is set, the class match
                            // suffices; otherwise one of the two must contain the node's value.
                            if (!classBean.getViewIds().isEmpty() || !classBean.getIdentifies().isEmpty()) {
                                // 如果配置中包含viewId
                                if (classBean.getViewIds().size() > 0) {
                                    if (classBean.getViewIds().contains(viewId)) {
                                        // 如果节点的viewId存在配置中,则认为命中
                                        viewIdMatched = true;
                                    }
                                }
                                // 如果配置中包含identify
                                if (!viewIdMatched && classBean.getIdentifies().size() > 0) {
                                    if (classBean.getIdentifies().contains(identify)) {
                                        // 如果节点的identify存在配置中,则认为命中
                                        viewIdMatched = true;
                                    }
                                }
                                if (!viewIdMatched) {
                                    continue;
                                }
                            }
                            // 如果Action和scene一致，则进行打点上报
                            String action = classBean.getAction();
                            // The report is sent only when scene equals the action, while the
                            // action itself is returned on every hit.
                            if (scene.equals(classBean.getAction())) {
                                ConfigMatchPolicy.reportConfigMatch(
                                        "1",
                                        EvveVelViewBlackListV2.class.getSimpleName(),
                                        EvveVelViewBlackListV2.instance.getNote(),
                                        String.valueOf(EvveVelViewBlackListV2.instance.getVersion()),
                                        packageName,
                                        packageName,
                                        String.valueOf(PackageUtils.getVersionCodeByPackage(ConfigurationDecoration.getInstance().getContext(), packageName)),
                                        viewId,
                                        identify,
                                        classBean.getAction(),
                                        classBean.getNote());
                            }
                            // The first passing class bean in config order decides the returned
                            // action.
                            return action;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * evvevel-VTouch自定义视图优先捕获白名单检索
     *
     * @return true-在白名单中、false-不在白名单中
     */
    @Override
    public boolean isInEvveVelViewPriorityWhiteList(String requestPackageName, ComponentName componentName, Node node) {
        if (!"com.vivo.contentcatcher".equalsIgnoreCase(requestPackageName)
                && !"com.vivo.evvevel".equalsIgnoreCase(requestPackageName)) {
            return false;
        }
        // Rebuilds the priority cache from a non-empty list and clears it afterwards.
        List<EvveVelViewPriorityWhiteListV2.ListBean> list = EvveVelViewPriorityWhiteListV2.instance.getList();
        if (null != list && !list.isEmpty()) {
            mEvveVelViewPriorityWhiteListCache.clear();
            int len = list.size();
            for (int i = 0; i < len; i++) {
                EvveVelViewPriorityWhiteListV2.ListBean bean = list.get(i);
                mEvveVelViewPriorityWhiteListCache.put(bean.getPackageName().hashCode(), bean);
            }
            list.clear();
        }

        String packageName = (componentName != null) ? componentName.getPackageName() : "";
        String activityName = (componentName != null) ? componentName.getClassName() : "";
        EvveVelViewPriorityWhiteListV2.ListBean bean = mEvveVelViewPriorityWhiteListCache.get(packageName.hashCode());
        if (bean != null) {
            List<EvveVelViewPriorityWhiteListV2.ListBean.ConfigBean> configBeanList = bean.getConfig();
            if (configBeanList != null) {
                for (EvveVelViewPriorityWhiteListV2.ListBean.ConfigBean configBean : configBeanList) {
                    // Activity names are compared ignoring case. A config with an empty or "*"
                    // activity applies to every activity, including when the component is null.
                    if ((!TextUtils.isEmpty(activityName) && activityName.equalsIgnoreCase(configBean.getActivityName()))
                            || TextUtils.isEmpty(configBean.getActivityName()) || configBean
                            .getActivityName().equalsIgnoreCase("*")) {
                        boolean matched = false;
                        // Priority views are checked first, each as an exact entry of the node's
                        // class path.
                        List<String> pviewList = configBean.getPriorityView();
                        if (pviewList != null) {
                            for (String view : pviewList) {
                                if (node.getClassPath().contains(view)) {
                                    matched = true;
                                    break;
                                }
                            }
                        }

                        if (!matched) {
                            // If no priority view is found, the priority view ids are compared
                            // with node.viewId ignoring case. A config that matches the activity
                            // but neither view list lets the loop move on to the next config.
                            List<String> pviewIdList = configBean.getPriorityViewId();
                            if (pviewIdList != null) {
                                for (String viewId : pviewIdList) {
                                    if (viewId.equalsIgnoreCase(node.viewId)) {
                                        matched = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // The first config that matches reports its activity name and notes and
                        // returns true.
                        if (matched) {
                            ConfigMatchPolicy.reportConfigMatch(
                                    "1",
                                    EvveVelViewPriorityWhiteListV2.class.getSimpleName(),
                                    EvveVelViewPriorityWhiteListV2.instance.getNote(),
                                    String.valueOf(EvveVelViewPriorityWhiteListV2.instance.getVersion()),
                                    packageName,
                                    activityName,
                                    String.valueOf(PackageUtils.getVersionCodeByPackage(ConfigurationDecoration.getInstance().getContext(), packageName)),
                                    configBean.getActivityName(),
                                    configBean.getNotes());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param requestPackage vtouch传递过来的包管理
     * @param componentName          包名 类名组合
     */
    @Override
    public boolean isInEvveVelViewWhiteList(String requestPackage, ComponentName componentName, Node nodeInfo) {
        // Unlike most gates here, a caller outside the two fixed names gets true, the same value
        // as a hit.
        if (!"com.vivo.contentcatcher".equalsIgnoreCase(requestPackage)
                && !"com.vivo.evvevel".equalsIgnoreCase(requestPackage)) {
            return true;
        }
        List<EvveVelViewWhiteList.ListBean> list = EvveVelViewWhiteList.instance.getList();
        if (!list.isEmpty()) {
            mCatcherViewWhiteListCache.clear();
            int len = list.size();
            for (int i = 0; i < len; i++) {
                EvveVelViewWhiteList.ListBean bean = list.get(i);
                mCatcherViewWhiteListCache.put(bean.getPackageName().hashCode(), bean);
            }
            list.clear();
        }
        // A null component gives empty names, and a package with no bean returns true without any
        // report.
        String packageName = (componentName != null) ? componentName.getPackageName() : "";
        String activityName = (componentName != null) ? componentName.getClassName() : "";
        List<String> classPathList = new ArrayList<>(nodeInfo.getClassPath());
        EvveVelViewWhiteList.ListBean bean = mCatcherViewWhiteListCache.get(packageName.hashCode());
        // An unlisted package counts as allowed, so this list narrows only the packages it names.
        if (bean == null) {
            return true;
        }
        List<EvveVelViewWhiteList.ListBean.ConfigBean> configs = bean.getConfig();
        // 配置为空时视为命中
        if (configs != null && !configs.isEmpty()) {
            boolean matched = false;
            for (EvveVelViewWhiteList.ListBean.ConfigBean configBean : configs) {
                String actName = configBean.getActivityName();
                // Activity names are compared exactly, with no "*" wildcard, and a config with an
                // empty activity name never matches.
                if (!TextUtils.isEmpty(actName) && actName.equals(activityName)) {
                    List<EvveVelViewWhiteList.ListBean.ConfigBean.ClazzBean> classNames = configBean.getViewClassList();
                    // A config with no view class list accepts the whole activity. Otherwise the
                    // node's class path must contain one of the listed class names exactly.
                    if (null == classNames || classNames.isEmpty()) {
                        matched = true;
                    } else {
                        for (EvveVelViewWhiteList.ListBean.ConfigBean.ClazzBean classBean : classNames) {
                            if (classPathList.contains(classBean.getClassName())) {
                                matched = true;
                                break;
                            }
                        }
                    }
                    if (matched) {
                        break;
                    }
                }
            }
            // Example: the package has a config for activity "A" listing class "X". A node in "A"
            // with "X" in its path is reported and returns true, while a node in activity "B"
            // returns false.
            if (!matched) {
                return false;
            }
        }
        // Reached both when a config matched and when the package's config list is null or empty;
        // the report includes the node's joined class path.
        ConfigMatchPolicy.reportConfigMatch(
                "1",
                EvveVelViewWhiteList.class.getSimpleName(),
                EvveVelViewWhiteList.instance.getNote(),
                String.valueOf(EvveVelViewWhiteList.instance.getVersion()),
                packageName,
                activityName,
                String.valueOf(PackageUtils.getVersionCodeByPackage(ConfigurationDecoration.getInstance().getContext(), packageName)),
                nodeInfo.getClassPathString());
        return true;
    }

    @Override
    public boolean isInEvvevelScreenShotWhiteList(String pkg, ComponentName componentName, Node nodeInfo) {
        // Uses the same two-caller gate as isInSimpliedEvvevelScreenShotWhiteList, but returns
        // false for other callers without logging.
        if (!"com.vivo.contentcatcher".equalsIgnoreCase(pkg)
                && !"com.vivo.evvevel".equalsIgnoreCase(pkg)) {
            return false;
        }
        // componentName must be non-null here, unlike most lookups in this class.
        String packageName = componentName.getPackageName();
        String activeName = componentName.getClassName();

        List<String> classNameList = nodeInfo.getClassPath();

        // Reads the screenshot list directly, with no cache and no clearing. Each bean is tested
        // by package, then activity, then class name, and any one of them is enough.
        List<EvveVelScreenShotWhiteList.ListBean> screenShotList = EvveVelScreenShotWhiteList.instance.getList();
        if (null != screenShotList && !screenShotList.isEmpty()) {
            int len = screenShotList.size();
            for (int i = 0; i < len; i++) {
                EvveVelScreenShotWhiteList.ListBean bean = screenShotList.get(i);

                // Package and activity comparisons ignore case, just as in the simplified
                // screenshot check.
                String tmpPackage = bean.getPackageName();
                if (!TextUtils.isEmpty(tmpPackage) && tmpPackage.equalsIgnoreCase(packageName)) {
                    return true;
                }

                String tmpActivity = bean.getActivityName();
                if (!TextUtils.isEmpty(tmpActivity) && tmpActivity.equalsIgnoreCase(activeName)) {
                    return true;
                }

                // The extra class check compares every class-path entry with the bean's class
                // name, ignoring case. Empty entries are skipped, so an empty class name in the
                // bean never matches.
                if (null != classNameList) {
                    int cnl = classNameList.size();
                    for (int j = 0; j < cnl; j++) {
                        String tmpClazzName = classNameList.get(j);
                        if (!TextUtils.isEmpty(tmpClazzName) && tmpClazzName.equalsIgnoreCase(bean.getClazzName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断是否在黑名单V2中，新字段：range
     *
     * @param originPkg agent上报的包名
     * @param componentName     组件名
     * @param node      节点
     * @param identify  上报的标识,用于判断图片
     * @param scene     样式变化 或者 窗口内容变化 STYLE_CHANGE CONTENT_CHANGE
     * @return 命中时返回配置的action，否则返回空字符串
     */
    @Override
    public String matchAllPageViewBlackListV2(String originPkg, ComponentName componentName, Node node, String identify, String scene) {
        if (!"com.vivo.contentcatcher".equalsIgnoreCase(originPkg)
                && !"com.vivo.evvevel".equalsIgnoreCase(originPkg)) {
            return "";
        }
        // Loads the view-black V2 list into the cache it shares with isInEvveVelViewBlackListV2.
        List<EvveVelViewBlackListV2.ListBean> tmpBeanList = EvveVelViewBlackListV2.instance.getList();
        if (!tmpBeanList.isEmpty()) {
            mEvveVelViewBlackListCacheV2.clear();
            int len = tmpBeanList.size();
            for (int i = 0; i < len; i++) {
                EvveVelViewBlackListV2.ListBean bean = tmpBeanList.get(i);
                mEvveVelViewBlackListCacheV2.put(bean.getPackageName().hashCode(), bean);
            }
            tmpBeanList.clear();
        }
        String packageName = (componentName != null) ? componentName.getPackageName() : "";
        String cls = (componentName != null) ? componentName.getClassName() : "";
        ArrayList<String> classPathList = new ArrayList<>(node.getClassPath());
        String viewId = node.viewId;
        EvveVelViewBlackListV2.ListBean bean = mEvveVelViewBlackListCacheV2.get(packageName.hashCode());
        if (null != bean) {
            List<EvveVelViewBlackListV2.ListBean.ConfigBean> configBeanList = bean.getConfig();
            for (EvveVelViewBlackListV2.ListBean.ConfigBean configBean : configBeanList) {
                String acn = configBean.getActivityName();
                // Activity matching is "*" or an exact class name; with a null component, only "*"
                // configs apply.
                if (TextUtils.equals("*", acn) || cls.equals(acn)) {
                    List<EvveVelViewBlackListV2.ListBean.ConfigBean.ClassBean> classBeanList = configBean.getViewClassList();
                    for (EvveVelViewBlackListV2.ListBean.ConfigBean.ClassBean classBean : classBeanList) {
                        if (TextUtils.isEmpty(classBean.getClassName())) {
                            continue;
                        }
                        if (StringUtils.anyStartsWith(classBean.getClassName(), classPathList)) {
                            boolean viewIdMatched = false;
                            String range = classBean.getRange();
                            // Only beans whose range is exactly "allPage" (case-sensitive) go on,
                            // and the range is checked only after the class name has matched. Any
                            // other value, including empty, skips the bean.
                            if (TextUtils.isEmpty(range) || !"allPage".equals(range)) {
                                continue;
                            }
                            // After the range check, the viewId/identify rule is the same as in
                            // the other V2 black-list methods.
                            if (!classBean.getViewIds().isEmpty() || !classBean.getIdentifies().isEmpty()) {
                                // 如果配置中包含viewId
                                if (classBean.getViewIds().size() > 0) {
                                    if (classBean.getViewIds().contains(viewId)) {
                                        // 如果节点的viewId存在配置中,则认为命中
                                        viewIdMatched = true;
                                    }
                                }
                                // 如果配置中包含identify
                                if (!viewIdMatched && classBean.getIdentifies().size() > 0) {
                                    if (classBean.getIdentifies().contains(identify)) {
                                        // 如果节点的identify存在配置中,则认为命中
                                        viewIdMatched = true;
                                    }
                                }
                                if (!viewIdMatched) {
                                    continue;
                                }
                            }
                            // 如果classBean匹配上上则返回action字段，如果Action和scene一致，则进行打点上报
                            String action = classBean.getAction();
                            // The same as isInEvveVelViewBlackListV2 from here on, except that this
                            // report carries the activity name.
                            if (scene.equals(classBean.getAction())) {
                                ConfigMatchPolicy.reportConfigMatch(
                                        "1",
                                        EvveVelViewBlackListV2.class.getSimpleName(),
                                        EvveVelViewBlackListV2.instance.getNote(),
                                        String.valueOf(EvveVelViewBlackListV2.instance.getVersion()),
                                        packageName,
                                        cls,
                                        String.valueOf(PackageUtils.getVersionCodeByPackage(ConfigurationDecoration.getInstance().getContext(), packageName)),
                                        viewId,
                                        identify,
                                        classBean.getAction(),
                                        classBean.getNote());
                            }
                            // The first qualifying class bean's action is returned, whether or not
                            // it was reported.
                            return action;
                        }
                    }
                }
            }
        }
        return "";
    }

    @Override
    public List<String> queryAIEFunctionList(String packageName, String functionType) {
        // SDK level and device model are read once and used for both the package-level and the
        // function-level gates.
        int sdk = Build.VERSION.SDK_INT;
        String deviceModel = Build.MODEL;
        List<AieFunctionWhiteList.ListBean> list = AieFunctionWhiteList.instance.getList();
        if (null != list && !list.isEmpty()) {
            mCatcherAIEFunctionCache.clear();
            int len = list.size();
            for (int i = 0; i < len; i++) {
                AieFunctionWhiteList.ListBean bean = list.get(i);
                // The key is package name plus function type joined with no separator, so "ab"
                // with "c" and "a" with "bc" both map to "abc", and the later bean in list order
                // wins. Both arguments must be non-null, since concat rejects null.
                mCatcherAIEFunctionCache.put(bean.getPackageName().concat(bean.getFunctionType()), bean);
            }
            list.clear();
        }
        // Returns null when no bean is stored for this package and function type.
        AieFunctionWhiteList.ListBean bean = mCatcherAIEFunctionCache.get(packageName.concat(functionType));
        if (null == bean) return null;

        List<Integer> aVersions = bean.getAndroidVersions();
        // A non-empty Android version list must contain the running SDK_INT, or the whole query
        // returns null; an empty or null list allows every version.
        if (null != aVersions && !aVersions.isEmpty() && !aVersions.contains(sdk)) {
            return null;
        }

        // A non-empty model list needs at least one entry that occurs as a substring of
        // Build.MODEL. Example: entry "X90" matches a model named "V-X90 Pro".
        List<String> pms = bean.getProjectModels();
        if (null != pms && !pms.isEmpty()) {
            boolean isMatch = false;
            for (String pm : pms) {
                if (deviceModel.contains(pm)) {
                    isMatch = true;
                    break;
                }
            }
            if (!isMatch) return null;
        }

        // The result distinguishes three cases: null means the bean is missing or failed a package
        // gate, an empty list means it has no functions, and otherwise the list holds the
        // functions that pass their own gates.
        List<String> result = new ArrayList<>();
        List<AieFunctionWhiteList.ListBean.FunctionBean> functionBeanList = bean.getFunctionList();
        if (null == functionBeanList || functionBeanList.isEmpty()) return result;

        for (AieFunctionWhiteList.ListBean.FunctionBean functionBean : functionBeanList) {
            // Each function applies its own version gate with the same rule: an empty or null list
            // allows all versions.
            List<Integer> functionVersions = functionBean.getAndroidVersions();
            if (null != functionVersions && !functionVersions.isEmpty() && !functionVersions.contains(sdk)) {
                continue;
            }

            // A function with models is added once on its first substring match, and one with no
            // models is always added; the names keep the bean's list order.
            List<String> functionPms = functionBean.getProjectModels();
            if (null != functionPms && !functionPms.isEmpty()) {
                for (String pm : functionPms) {
                    if (deviceModel.contains(pm)) {
                        result.add(functionBean.getFunctionName());
                        break;
                    }
                }
            } else {
                result.add(functionBean.getFunctionName());
            }
        }
        return result;
    }

}
