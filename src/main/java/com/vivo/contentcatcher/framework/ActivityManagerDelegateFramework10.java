/*
 * Sends both text capture and image/webview capture through a single reflective
 * IActivityManager.analyzeActivity(ComponentName, Bundle) call, telling them apart only by a
 * "method" string written into the bundle. ActivityManagerDelegate constructs it and forwards to
 * it when ViewAnalyzerFactory.versionCode is positive. The service binder is resolved once in the
 * constructor, and the Method object is resolved lazily on first use.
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
public class ActivityManagerDelegateFramework10 {
    private static final String TAG = "ActivityManagerDelegateFramework10";
    private Class<?> mIamClass;
    private Method mAnalyzeMethod;
    private Object mActivityManagerService;

    ActivityManagerDelegateFramework10() {
        try {
            Class<?> amnClass = ReflectUtils.loadClass("android.app.ActivityManagerNative");
            mIamClass = ReflectUtils.loadClass("android.app.IActivityManager");
            // On failure the service stays null, so analyzeActivity publishes event 620 instead of
            // invoking anything.
            mActivityManagerService = ReflectUtils.invokeStaticMethodTyped(amnClass, mIamClass, "getDefault", null);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
            ContentCatcherLog.errorWithThrowable(TAG, "[ActivityManagerDelegateFramework10]", ex);
        }
    }

    /**
     * 获取当前节点
     */
    private boolean analyzeActivity(ComponentName componentName, Bundle bundle, String methodName) {
        try {
            if (mActivityManagerService != null) {
                if (mAnalyzeMethod == null) {
                    mAnalyzeMethod = mIamClass.getMethod("analyzeActivity",
                            ComponentName.class, Bundle.class);
                }
                // A request goes out only when a bundle exists, because the method name travels
                // inside it. With a null bundle, nothing is invoked and no event is published.
                if (null != bundle) {
                    bundle.putInt("analyzerId", ViewAnalyzerFactory.CONTENT_CATCHER_ID);
                    bundle.putString("method", methodName);
                    mAnalyzeMethod.invoke(mActivityManagerService, componentName, bundle);
                }
            } else {
                ContentCatcherLog.warn(TAG, "[analyzeActivityOther], analyzeActivityText failed componentName:" + componentName);
                //service获取失败统计
                FFPMEventPublisher.publish(620,"ams is null!");
            }

        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
            // Only reflective failures are caught here. Other runtime exceptions reach
            // ActivityManagerDelegate, whose Throwable catch absorbs them.
            ContentCatcherLog.errorWithThrowable(TAG, "[analyzeActivity]", ex);
            //接口调用失败统计
            FFPMEventPublisher.publish(620, StringUtils.getStackTraceString(ex));
        }

        // false is returned whether or not the invoke succeeded.
        return false;
    }

    /**
     * 采集webview和图片信息
     */
    public boolean analyzeActivityOther(ComponentName componentName, Bundle bundle, int debugType) {
        ContentCatcherLog.debug(TAG, "[analyzeActivityOther] componentName:"
                + componentName + ", bundle:" + bundle);
        // Identical to analyzeActivityText except for the method string placed in the bundle.
        return analyzeActivity(componentName, bundle, "processImageAndWebview");
    }

    /**
     * 获取屏幕当前节点
     */
    public boolean analyzeActivityText(ComponentName componentName, Bundle bundle, int debugType) {

        ContentCatcherLog.debug(TAG, "[analyzeActivityText] componentName:"
                + componentName + ", bundle:" + bundle);
        return analyzeActivity(componentName, bundle, "copyNode");
    }

}
