/*
 * Sends content-capture requests for a given activity to the system activity manager through
 * reflection, choosing between two request protocols. A lazily built singleton resolves the
 * IActivityManager binder once. Each analyze call then either forwards to
 * ActivityManagerDelegateFramework10, when ViewAnalyzerFactory.versionCode is positive, or calls
 * the older requestContentNode or requestContentOther methods itself. Failures are logged and
 * published through FFPMEventPublisher as event 620. The legacy path returns false whether or not
 * the remote call succeeded.
 */
package com.vivo.contentcatcher.framework;

import android.content.ComponentName;
import android.os.Bundle;

import app.log.ContentCatcherLog;
import app.util.ReflectUtils;
import app.util3.StringUtils;
import common.FFPMEventPublisher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import vivo.contentcatcher.ViewAnalyzerFactory;

/**
 * ActivityManager相关的类
 */
public class ActivityManagerDelegate {
    private static final String TAG = "ActivityManagerDelegate";
    /**
     * volatile lets the double-checked creation in getDefault hand other threads a fully
     * constructed instance.
     */
    private static volatile ActivityManagerDelegate sActivityManagerDelegate;
    private ActivityManagerDelegateFramework10 mActivityManagerDelegateFramework10;
    private Class<?> mIamClass;
    private Object mActivityManagerService;
    /**
     * Both legacy Method objects are looked up on the first call that needs them and reused
     * afterwards.
     */
    private Method mRequestContentNodeMethod;
    private Method mRequestContentOtherMethod;

    /**
     * 单例
     */
    public static ActivityManagerDelegate getDefault(){
        if (sActivityManagerDelegate == null) {
            synchronized (ActivityManagerDelegate.class) {
                if (sActivityManagerDelegate == null) {
                    sActivityManagerDelegate = new ActivityManagerDelegate();
                }
            }
        }
        return sActivityManagerDelegate;
    }

    private ActivityManagerDelegate(){
        try {
            Class<?> amnClass = ReflectUtils.loadClass("android.app.ActivityManagerNative");
            mIamClass = ReflectUtils.loadClass("android.app.IActivityManager");
            // If any lookup fails, mActivityManagerService stays null, and both analyze methods
            // take their null-service branch instead of throwing.
            mActivityManagerService = ReflectUtils.invokeStaticMethodTyped(amnClass, mIamClass, "getDefault", null);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            ContentCatcherLog.errorWithThrowable(TAG, "[ActivityManagerDelegate] Exception = ", e);
        }
        // Built even when the lookup above failed, because the versionCode check decides on each
        // call which delegate handles it.
        mActivityManagerDelegateFramework10 = new ActivityManagerDelegateFramework10();
    }

    /**
     * 是否使用framework10版本接口
     * @return versionCode大于0时为true
     */
    private boolean isFrameworkApi10(){
        // Evaluated on every analyze call rather than once at construction.
        return ViewAnalyzerFactory.versionCode > 0;
    }


    /**
     * 采集图片和webview相关
     */
    public boolean analyzeActivityOther(ComponentName componentName, Bundle bundle, int debugType) {
        try {
            if (isFrameworkApi10()) {
                return mActivityManagerDelegateFramework10.analyzeActivityOther(componentName, bundle, debugType);
            }
            if (mActivityManagerService != null) {
                if (mRequestContentOtherMethod == null) {
                    mRequestContentOtherMethod = mIamClass.getMethod("requestContentOther",
                            ComponentName.class, Bundle.class, int.class);
                }
                // The remote call's return value is discarded, and control falls through to return
                // false.
                mRequestContentOtherMethod.invoke(mActivityManagerService, componentName, bundle, debugType);
                ContentCatcherLog.debug(TAG, "[analyzeActivityOther] componentName:" + componentName);
            } else {
                ContentCatcherLog.warn(TAG, "[analyzeActivityOther] mActivityManagerService is null, componentName:" + componentName);
                //service获取失败统计
                FFPMEventPublisher.publish(620,"ams is null!");
            }
        } catch (Throwable ex) {
            // Catching Throwable also covers exceptions thrown by the Framework10 delegate, so
            // none leaves this method.
            ContentCatcherLog.errorWithThrowable(TAG, "[analyzeActivityOther] Exception = ", ex);
            //接口调用失败统计
            FFPMEventPublisher.publish(620, StringUtils.getStackTraceString(ex));
        }
        return false;
    }

    /**
     * 获取屏幕当前节点
     */
    public boolean analyzeActivityText(ComponentName componentName, Bundle bundle, int debugType) {
        try {
            if (isFrameworkApi10()) {
                return mActivityManagerDelegateFramework10.analyzeActivityText(componentName, bundle, debugType);
            }
            if (mActivityManagerService != null) {
                if (mRequestContentNodeMethod == null) {
                    mRequestContentNodeMethod = mIamClass.getMethod("requestContentNode",
                            ComponentName.class, Bundle.class, int.class);
                }
                if (null != bundle) {
                    // Tags the request with this analyzer's id. A null bundle is still sent, just
                    // without the tag.
                    bundle.putInt("analyzerId", ViewAnalyzerFactory.CONTENT_CATCHER_ID);
                }

                mRequestContentNodeMethod.invoke(mActivityManagerService, componentName, bundle, debugType);
                ContentCatcherLog.debug(TAG, "[analyzeActivityText] componentName:" + componentName);
            } else {
                ContentCatcherLog.warn(TAG, "[analyzeActivityText] mActivityManagerService is null, componentName:" + componentName);
                //service获取失败统计
                FFPMEventPublisher.publish(620,"ams is null!");
            }
        } catch (Throwable ex) {
            ContentCatcherLog.errorWithThrowable(TAG, "[analyzeActivityText] Exception = ", ex);
            //接口调用失败统计
            FFPMEventPublisher.publish(620, StringUtils.getStackTraceString(ex));
        }

        return false;
    }
}
