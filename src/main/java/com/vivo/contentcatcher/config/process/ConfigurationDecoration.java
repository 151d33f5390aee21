/*
 * Serves every ConfigurationApi query through one process-wide instance. Before each lookup it
 * hands the list class paired with that lookup to ConfigRead.initConfigFile, then forwards the
 * arguments unchanged to a Configurations delegate and returns its answer as is. init must run
 * before any query, because it creates that delegate and the ConfigRead and runs
 * ConfigPrepare.preProcessConfig once; until then both fields are null and every query throws
 * NullPointerException. Alongside the queries it keeps the application Context, exposes the
 * ConfigRead, resolves classes by name through ConfigPrepare and can trigger a MagicCubePull.
 */
package com.vivo.contentcatcher.config.process;

import android.content.ComponentName;
import android.content.Context;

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
import com.vivo.contentcatcher.config.process.pull.MagicCubePull;
import com.vivo.contentcatcher.config.process.read.ConfigRead;

import java.util.List;

import app.util3.SharedPrefs;

import vivo.contentcatcher.Node;

public class ConfigurationDecoration implements ConfigurationApi {

    /**
     * Volatile so that the double-checked locking in getInstance never lets another thread see a
     * partly built instance.
     */
    private volatile static ConfigurationDecoration sConfigurations = null;

    /**
     * Also handed out by getConfigRead, which returns null until init has run.
     */
    private ConfigRead mConfigRead;
    /**
     * The Configurations instance that actually answers queries; because it is held through the
     * interface type, only ConfigurationApi methods are reachable on it.
     */
    private ConfigurationApi mConfigurationApi;

    /**
     * Holds the application context rather than the one passed to init, and is set as the last
     * step of init, so getContext returns null until init completes.
     */
    private Context mContext;

    /**
     * Created either by init, which also runs preProcessConfig on it, or lazily by getClazz, which
     * does not.
     */
    private ConfigPrepare mConfigPrepare;

    /**
     * Created on the first doTriggerMagicCubePull and independent of init.
     */
    private MagicCubePull mMagicCubePull;

    /**
     * Private so that instances come only from getInstance.
     */
    private ConfigurationDecoration() {
    }

    /**
     * The unsynchronized first test skips the lock once the instance exists; the second test
     * inside the lock stops two threads that both saw null from each creating one.
     */
    public static ConfigurationDecoration getInstance() {
        if (sConfigurations == null) {
            synchronized (ConfigurationDecoration.class) {
                if (sConfigurations == null) {
                    sConfigurations = new ConfigurationDecoration();
                }
            }
        }
        return sConfigurations;
    }

    public Context getContext() {
        return mContext;
    }


    /**
     * Can be called more than once: each collaborator is created only while its field is null, but
     * SharedPrefs.init runs and mContext is replaced on every call.
     */
    public void init(Context context) {
        SharedPrefs.init(context);
        if (mConfigurationApi == null) {
            mConfigurationApi = new Configurations();
        }
        if (mConfigPrepare == null) {
            // preProcessConfig runs only when init creates ConfigPrepare here; if getClazz created
            // it first, the field is already set and this step is skipped for good.
            mConfigPrepare = new ConfigPrepare();
            mConfigPrepare.preProcessConfig(context);
        }
        if (mConfigRead == null) {
            // ConfigRead receives the context as passed, whereas mContext below stores its
            // application context.
            mConfigRead = new ConfigRead(context);
        }
        this.mContext = context.getApplicationContext();
    }

    /**
     * Does not need init: it builds its own MagicCubePull from the application context on first
     * use and calls doTrigger on every call.
     */
    public void doTriggerMagicCubePull(Context context) {
        if (mMagicCubePull == null) {
            mMagicCubePull = new MagicCubePull(context.getApplicationContext());
        }
        mMagicCubePull.doTrigger();
    }

    public ConfigRead getConfigRead() {
        return mConfigRead;
    }

    /**
     * Lazily creating ConfigPrepare lets class lookup work before init, but that instance misses
     * the preProcessConfig step init performs.
     */
    public Class<?> getClazz(String clazzName) {
        if (mConfigPrepare == null) {
            mConfigPrepare = new ConfigPrepare();
        }
        return mConfigPrepare.getClazz(clazzName);
    }

    @Override
    public String isInCombineViewBlackListV2(String requestPackageName, ComponentName componentName, Node nodeTree, String identify, String scene) {
        // CombineViewBlackListV2 is prepared only by this query; the delegate's String is returned
        // untouched.
        mConfigRead.initConfigFile(CombineViewBlackListV2.class);
        return mConfigurationApi.isInCombineViewBlackListV2(requestPackageName, componentName, nodeTree, identify, scene);
    }

    @Override
    public boolean isInCatcherTextViewCustomWhiteList(ComponentName componentName, Node nodeTree) {
        mConfigRead.initConfigFile(CatcherTextViewCustomWhiteList.class);
        return mConfigurationApi.isInCatcherTextViewCustomWhiteList(componentName, nodeTree);
    }

    @Override
    public boolean isInSimpliedEvvevelScreenShotWhiteList(String requestPackageName, ComponentName componentName) {
        mConfigRead.initConfigFile(EvveVelScreenShotWhiteList.class);
        return mConfigurationApi.isInSimpliedEvvevelScreenShotWhiteList(requestPackageName, componentName);
    }

    @Override
    public String isInEvveVelViewBlackListV2(String requestPackageName, ComponentName componentName, Node nodeTree, String identify, String scene) {
        mConfigRead.initConfigFile(EvveVelViewBlackListV2.class);
        return mConfigurationApi.isInEvveVelViewBlackListV2(requestPackageName, componentName, nodeTree, identify, scene);
    }

    @Override
    public boolean isInEvveVelViewWhiteList(String requestPackageName, ComponentName componentName, Node rootNode) {
        mConfigRead.initConfigFile(EvveVelViewWhiteList.class);
        return mConfigurationApi.isInEvveVelViewWhiteList(requestPackageName, componentName, rootNode);
    }

    @Override
    public boolean isInEvveVelViewPriorityWhiteList(String requestPackageName, ComponentName componentName, Node rootNode) {
        // Prepares EvveVelViewPriorityWhiteListV2, not EvveVelViewWhiteList, even though the
        // arguments match the plain white-list check above.
        mConfigRead.initConfigFile(EvveVelViewPriorityWhiteListV2.class);
        return mConfigurationApi.isInEvveVelViewPriorityWhiteList(requestPackageName, componentName, rootNode);
    }


    /**
     * Shares EvveVelViewBlackListV2 with isInEvveVelViewBlackListV2.
     */
    @Override
    public String matchAllPageViewBlackListV2(String requestPackageName, ComponentName componentName, Node node, String identify, String scene) {
        mConfigRead.initConfigFile(EvveVelViewBlackListV2.class);
        return mConfigurationApi.matchAllPageViewBlackListV2(requestPackageName, componentName, node, identify, scene);
    }

    @Override
    public boolean isInEvveVelContentBlackListV2(String requestPackageName, ComponentName componentName, String content, boolean isVideo) {
        // content and isVideo go to the delegate untouched; only the list preparation happens in
        // this class.
        mConfigRead.initConfigFile(EvveVelContentBlackListV2.class);
        return mConfigurationApi.isInEvveVelContentBlackListV2(requestPackageName, componentName, content, isVideo);
    }

    @Override
    public List<EvveVelBrowserTitleWhiteList.ListBean.ConfigBean.SearchViewsBean> getBrowserListBean(String requestPackageName, ComponentName componentName) {
        mConfigRead.initConfigFile(EvveVelBrowserTitleWhiteList.class);
        return mConfigurationApi.getBrowserListBean(requestPackageName, componentName);
    }

    @Override
    public EvveVelWebNodeBlackList.ListBean getWebNodeBean(ComponentName componentName) {
        // The web node and web image getters take only the component, so their beans cannot vary
        // by requesting package.
        mConfigRead.initConfigFile(EvveVelWebNodeBlackList.class);
        return mConfigurationApi.getWebNodeBean(componentName);
    }

    @Override
    public EvveVelWebImageWhiteList.ListBean getWebImageListBean(ComponentName componentName) {
        mConfigRead.initConfigFile(EvveVelWebImageWhiteList.class);
        return mConfigurationApi.getWebImageListBean(componentName);
    }

    @Override
    public List<EvveVelChunkViewWhiteList.ListBean.ConfigBean.ThunkBean> getJsChunk(ComponentName componentName) {
        mConfigRead.initConfigFile(EvveVelChunkViewWhiteList.class);
        return mConfigurationApi.getJsChunk(componentName);
    }

    /**
     * Both chunk lookups and escapeEvveVelChunkViewWhiteList load the same
     * EvveVelChunkViewWhiteList.
     */
    @Override
    public List<EvveVelChunkViewWhiteList.ListBean.ConfigBean> isInEvveVelChunkViewWhiteList(String requestPackageName, ComponentName componentName) {
        mConfigRead.initConfigFile(EvveVelChunkViewWhiteList.class);
        return mConfigurationApi.isInEvveVelChunkViewWhiteList(requestPackageName, componentName);
    }

    @Override
    public boolean escapeEvveVelChunkViewWhiteList(ComponentName componentName, Node nodeTree) {
        mConfigRead.initConfigFile(EvveVelChunkViewWhiteList.class);
        return mConfigurationApi.escapeEvveVelChunkViewWhiteList(componentName, nodeTree);
    }

    @Override
    public boolean isInCatcherImageViewWhiteList(ComponentName componentName, Node nodeTree) {
        mConfigRead.initConfigFile(CatcherImageViewWhiteList.class);
        return mConfigurationApi.isInCatcherImageViewWhiteList(componentName, nodeTree);
    }

    @Override
    public boolean isInCatcherWebViewWhiteList(Node nodeTree) {
        // The WebView and map checks receive only the node tree; no package or component reaches
        // the delegate.
        mConfigRead.initConfigFile(CatcherWebViewWhiteList.class);
        return mConfigurationApi.isInCatcherWebViewWhiteList(nodeTree);
    }

    @Override
    public boolean isInCatcherMapViewWhiteList(Node nodeTree) {
        mConfigRead.initConfigFile(CatcherMapViewWhiteList.class);
        return mConfigurationApi.isInCatcherMapViewWhiteList(nodeTree);
    }

    @Override
    public boolean isHasInterfacePermission(String packageName) {
        // The permission check and getInterfaceFrequencyTime below both rely on
        // CatcherInterfaceSecurityWhiteList.
        mConfigRead.initConfigFile(CatcherInterfaceSecurityWhiteList.class);
        return mConfigurationApi.isHasInterfacePermission(packageName);
    }

    @Override
    public Long getInterfaceFrequencyTime(String packageName, String methodName) {
        // Returns the delegate's boxed Long unchanged, so a null from the delegate reaches the
        // caller as null.
        mConfigRead.initConfigFile(CatcherInterfaceSecurityWhiteList.class);
        return mConfigurationApi.getInterfaceFrequencyTime(packageName, methodName);
    }

    @Override
    public List<String> queryAIEFunctionList(String pkgName, String deviceLanguage) {
        // deviceLanguage is forwarded unchanged with the package name after AieFunctionWhiteList
        // is prepared.
        mConfigRead.initConfigFile(AieFunctionWhiteList.class);
        return mConfigurationApi.queryAIEFunctionList(pkgName, deviceLanguage);
    }

    @Override
    public List<EvveVelMallWhiteList.ListBean.DetailBean> getShopDetailByMallWhiteList(Context context, String pkgName, String bName) {
        // Forwards the caller's context, not the stored mContext.
        mConfigRead.initConfigFile(EvveVelMallWhiteList.class);
        return mConfigurationApi.getShopDetailByMallWhiteList(context, pkgName, bName);
    }

    @Override
    public boolean isInTTSContentWhiteList(String packageName, ComponentName componentName, Node rootNode) {
        // TTSContentWhiteList is also prepared by getTTSContentWhiteConfigBean below.
        mConfigRead.initConfigFile(TTSContentWhiteList.class);
        return mConfigurationApi.isInTTSContentWhiteList(packageName, componentName, rootNode);
    }

    @Override
    public boolean isInTTSContentBlackList(String packageName, ComponentName componentName, Node rootNode) {
        // TTSContentBlackList serves both this check and getTTSContentFiltered.
        mConfigRead.initConfigFile(TTSContentBlackList.class);
        return mConfigurationApi.isInTTSContentBlackList(packageName, componentName, rootNode);
    }

    @Override
    public TTSContentWhiteList.ListBean.ConfigBean getTTSContentWhiteConfigBean(String packageName, ComponentName componentName) {
        mConfigRead.initConfigFile(TTSContentWhiteList.class);
        return mConfigurationApi.getTTSContentWhiteConfigBean(packageName, componentName);
    }

    @Override
    public String getTTSContentFiltered(String packageName, ComponentName componentName, String content) {
        mConfigRead.initConfigFile(TTSContentBlackList.class);
        return mConfigurationApi.getTTSContentFiltered(packageName, componentName, content);
    }

    @Override
    public List<String> getTtsExcludeChar() {
        // All three TTS getters prepare TTSJavaScriptWhiteList, though none takes an argument.
        mConfigRead.initConfigFile(TTSJavaScriptWhiteList.class);
        return mConfigurationApi.getTtsExcludeChar();
    }

    @Override
    public List<String> getTtsSupportPackageName() {
        mConfigRead.initConfigFile(TTSJavaScriptWhiteList.class);
        return mConfigurationApi.getTtsSupportPackageName();
    }

    @Override
    public List<TTSJavaScriptWhiteList.PackageConfigBean> getTtsPackageConfig() {
        mConfigRead.initConfigFile(TTSJavaScriptWhiteList.class);
        return mConfigurationApi.getTtsPackageConfig();
    }

    @Override
    public boolean isInEvvevelScreenShotWhiteList(String pkgName, ComponentName componentName, Node nodeTree) {
        // Forwards pkgName, the component and the node tree, where the simplified screenshot check
        // passes no tree.
        mConfigRead.initConfigFile(EvveVelScreenShotWhiteList.class);
        return mConfigurationApi.isInEvvevelScreenShotWhiteList(pkgName, componentName, nodeTree);
    }
}
