/*
 * Works out which app activity a point or a pair of points belongs to, in both full screen and
 * split screen. getSingleTargetEvveVelActivity and getDoubleTargetEvveVelActivity first check
 * multi-window mode. Outside it, they return the foreground component reported by PackageUtils.
 * Inside it, they choose a routine by SDK level; that routine fetches the two split task infos by
 * reflection on IActivityTaskManager, reads each task's bounds and top activity, and keeps the
 * side whose bounds contain the given points. The resulting ActivityInfo holds the chosen
 * component, its PackageInfo, the chosen side's bounds and the other side's bounds. Failures are
 * logged and yield null.
 */
package com.vivo.contentcatcher.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;

import app.log.ContentCatcherLog;
import app.util.ReflectUtils;
import app.util2.EvveVelHelper;
import app.util3.PackageUtils;
import app.util3.StringUtils;
import app.util3.SystemUtils;
import com.vivo.contentcatcher.base.bean.ActivityInfo;
import common.FFPMEventPublisher;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * ActivityTaskManager相关的类
 */
public class ActivityTaskManagerDelegate {
    private static final String TAG = "ActivityTaskManagerDelegate";
    private Method mGetStackInfoMethod;
    /**
     * volatile lets the double-checked creation in getDefault hand other threads a fully
     * constructed instance.
     */
    private static volatile ActivityTaskManagerDelegate sActivityTaskManagerDelegate;
    /**
     * Resolved once in the constructor and used by the Android 11 and 12 paths. The Android 13
     * path looks up its own service on each call.
     */
    private Object mActivityTaskManagerService;
    private Class<?> mIATmClass;
    /**
     * The split-screen modes below select the primary and secondary split tasks, and both lookups
     * use the undefined activity type.
     */
    private static final int WINDOWING_MODE_FULLSCREEN = 1;
    private static final int WINDOWING_MODE_SPLIT_SCREEN_PRIMARY = 3;
    private static final int WINDOWING_MODE_SPLIT_SCREEN_SECONDARY = 4;
    private static final int ACTIVITY_TYPE_UNDEFINED = 0;

    /**
     * 单例
     */
    public static ActivityTaskManagerDelegate getDefault(){
        if (sActivityTaskManagerDelegate == null) {
            synchronized (ActivityManagerDelegate.class) {
                if (sActivityTaskManagerDelegate == null) {
                    sActivityTaskManagerDelegate = new ActivityTaskManagerDelegate();
                }
            }
        }
        return sActivityTaskManagerDelegate;
    }

    private ActivityTaskManagerDelegate(){
        try {
            Class<?> atmClass = ReflectUtils.loadClass("android.app.ActivityTaskManager");
            mIATmClass = ReflectUtils.loadClass("android.app.IActivityTaskManager");
            // If loading fails, the service stays null, and getAndroid11And12StackInfo later
            // publishes event 620 and returns null instead of throwing.
            mActivityTaskManagerService =
                    ReflectUtils.invokeStaticMethodTyped(atmClass, mIATmClass, "getService", null);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            ContentCatcherLog.errorWithThrowable(TAG, "[ActivityTaskManagerDelegate] Exception = ", e);
        }
    }

    /**
     * 获取显示在当前窗口上方的应用
     */
    public ActivityInfo getSingleTargetEvveVelActivity(Context context, int x, int y){
        // x and y are wrapped as one Point, which is tested against each split side's bounds.
        if (SystemUtils.isInMultiWindow(context)) {
            int androidVersion  = SystemUtils.getSdkVersion();
            ContentCatcherLog.debug(TAG, "[getSingleEvveVelComponentName]," +
                    "androidVersion:" + androidVersion);
            Point specifyPoint = new Point(x, y);
            // SDK 30 or lower uses getStackInfo, 31 and 32 (S, S_V2) use getRootTaskInfo, and 33
            // or higher uses the main/side stage queries. Example: SDK 32 fails the first test,
            // then matches S_V2, so it falls to the Android 12 branch.
            if (androidVersion <= Build.VERSION_CODES.R) {
                return getAndroid11TargetSplitActivity(context, specifyPoint);
            }else if (androidVersion != Build.VERSION_CODES.S && androidVersion != Build.VERSION_CODES.S_V2) {
                return getAndroid13TargetSplitActivity(context,specifyPoint);
            } else {
                return getAndroid12TargetSplitActivity(context,specifyPoint);
            }
        } else {
            // Full screen needs no coordinates, so the foreground component is used as is.
            return getTargetActivity(context);
        }
    }

    /**
     * 获取当前显示的activity
     */
    public ActivityInfo getTargetActivity(Context context) {
        ComponentName topComponentName = PackageUtils.getCurComponentName(context);
        // Returns null, not an empty ActivityInfo, when PackageUtils reports no foreground
        // component.
        if (null != topComponentName) {
            PackageInfo packageInfo = PackageUtils.getPackageInfo(context, topComponentName.getPackageName());

            return new ActivityInfo(topComponentName, packageInfo);
        } else {
            return null;
        }
    }

    /**
     * 根据displayid获取当前的topactivity
     */
    public ActivityInfo getTargetActivity(Context context, int displayId) {
        // Works like the one-argument overload but asks for the top component of the given display
        // only.
        ComponentName topComponentName = PackageUtils.getCurComponentNameOnDisplay(context, displayId);
        if (null != topComponentName) {
            PackageInfo packageInfo = PackageUtils.getPackageInfo(context, topComponentName.getPackageName());

            return new ActivityInfo(topComponentName, packageInfo);
        } else {
            return null;
        }
    }

    /**
     * 根据activityTaskManager,获取当前窗口坐标区域信息
     * @param windowingMode windowingMode
     * @param activityType activity类型
     * @return {@link Object} windowingMode 和 activityType型参数匹配的窗口信息
     */
    private Object getAndroid11And12StackInfo(int windowingMode, int activityType, String methodName) {
        try {
            if (mActivityTaskManagerService != null) {
                // setAccessible is applied once, when the Method is first resolved, and the cached
                // Method is reused on every later call.
                if (mGetStackInfoMethod == null) {
                    Method method = mIATmClass.getMethod(methodName, int.class, int.class);
                    method.setAccessible(true);
                    mGetStackInfoMethod = method;
                }
                // The two ints are boxed to match the (int, int) signature. The returned task-info
                // object is read later only through reflection.
                return mGetStackInfoMethod.invoke(mActivityTaskManagerService, windowingMode, activityType);
            } else {
                ContentCatcherLog.error(TAG,"[getAndroid11And12StackInfo]" +
                        " ActivityManagerService is null, getStackInfo failed");
                //service获取失败统计
                FFPMEventPublisher.publish(620,"ams is null!");
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
            ContentCatcherLog.errorWithThrowable(TAG, "[getAndroid11And12StackInfo] Exception = ", ex);
            //接口调用失败统计
            FFPMEventPublisher.publish(620, StringUtils.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * 处理android 11分屏的组件信息
     */
    private ActivityInfo getAndroid11TargetSplitActivity(Context context, Point ... point) {

        ActivityInfo activityInfo = null;
        try{
            // Both split sides are required; if either lookup returns null, the method gives up
            // before testing any points.
            Object primaryStackInfo = getAndroid11And12StackInfo(WINDOWING_MODE_SPLIT_SCREEN_PRIMARY, ACTIVITY_TYPE_UNDEFINED, "getStackInfo");
            Object secondStackInfo = getAndroid11And12StackInfo(WINDOWING_MODE_SPLIT_SCREEN_SECONDARY, ACTIVITY_TYPE_UNDEFINED, "getStackInfo");
            if (null == primaryStackInfo || null == secondStackInfo) {
                ContentCatcherLog.error(TAG,"[getAndroid11TargetSplitActivity] primaryStackInfo " +
                        " or secondStackInfo is null!");
                return null;
            }
            // bounds and topActivity are read by field name because the task-info type is never
            // referenced directly here.
            Rect primaryBounds = (Rect)ReflectUtils.getFieldValue(primaryStackInfo, "bounds");
            Rect secondBounds = (Rect)ReflectUtils.getFieldValue(secondStackInfo, "bounds");
            ContentCatcherLog.info(TAG,"[getAndroid11TargetSplitActivity] primaryBounds:" +
                    primaryBounds + ", secondBounds:" + secondBounds);

            //如果分屏任务的坐标区域包括当前窗口动画点击的坐标
            if (EvveVelHelper.containsAllPoints(primaryBounds, Arrays.asList(point))) {
                // On this path topActivity is read directly from the task info and then passed
                // through redirectSplashComponent before its package is looked up.
                ComponentName primaryTopName = (ComponentName)ReflectUtils.getFieldValue(primaryStackInfo, "topActivity");
                primaryTopName = PackageUtils.redirectSplashComponent(primaryTopName);
                PackageInfo packageInfo = PackageUtils.getPackageInfo(context, primaryTopName.getPackageName());
                activityInfo = new ActivityInfo(primaryTopName, packageInfo);
                // targetBounds is the side that contains the points and secondBounds is the other
                // side, so callers receive both rectangles.
                activityInfo.setTargetBounds(primaryBounds);
                activityInfo.setSecondBounds(secondBounds);
            }

            // This test runs independently of the primary one, so when both sides pass, the
            // secondary side overwrites the result. Example: with primary (0,0,1080,1200),
            // secondary (0,1200,1080,2400) and point (500,1500), if containsAllPoints accepts only
            // the lower rectangle, the secondary top activity is returned with targetBounds set to
            // that rectangle.
            if (EvveVelHelper.containsAllPoints(secondBounds, Arrays.asList(point))) {
                ComponentName secondTopName = (ComponentName)ReflectUtils.getFieldValue(secondStackInfo, "topActivity");
                secondTopName = PackageUtils.redirectSplashComponent(secondTopName);
                PackageInfo packageInfo = PackageUtils.getPackageInfo(context, secondTopName.getPackageName());
                activityInfo = new ActivityInfo(secondTopName, packageInfo);
                activityInfo.setTargetBounds(secondBounds);
                activityInfo.setSecondBounds(primaryBounds);
            }
        }catch(Throwable e){
            // Any exception ends up here. The result is whatever was built before it, which may be
            // the primary side's info or null.
            ContentCatcherLog.error(TAG,"[getAndroid11TargetSplitActivity] Throwable :" + e);
        }
        return activityInfo;
    }

    /**
     * 沿父类查找名称包含className的类中的字段, 以ComponentName形式返回
     */
    private static ComponentName findObjectParentProperties(Object object, String className, String fieldName) {
        try {
            // A null object throws here, and the catch turns that into a null result.
            Class<?> clazz = object.getClass();
            // Walks from the runtime class up to, but not including, Object, and inspects only
            // classes whose name contains className. Example: a subclass whose name lacks
            // "android.app.TaskInfo" is skipped, and the match happens at android.app.TaskInfo
            // itself.
            while (clazz != Object.class) {
                String name = clazz.getName();
                if (name.contains(className)) {
                    // If a matching class lacks the field, NoSuchFieldException ends the whole
                    // walk through the catch, and null is returned.
                    Field field = clazz.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    Object component = field.get(object);
                    // A null field value does not stop the search; the walk continues into the
                    // superclasses.
                    if (component != null) {
                        return PackageUtils.redirectSplashComponent((ComponentName) component);
                    }
                }
                clazz = clazz.getSuperclass();
            }
        } catch (Throwable e) {
            ContentCatcherLog.errorWithThrowable(TAG,"[findObjectParentProperties] ", e);
        }
        return null;
    }

    /**
     * 处理android 12分屏的组件信息
     */
    private ActivityInfo getAndroid12TargetSplitActivity(Context context, Point ... point) {

        ActivityInfo activityInfo = null;
        try{
            Object primaryStackInfo = getAndroid11And12StackInfo(WINDOWING_MODE_SPLIT_SCREEN_PRIMARY, ACTIVITY_TYPE_UNDEFINED, "getRootTaskInfo");
            Object secondStackInfo = getAndroid11And12StackInfo(WINDOWING_MODE_SPLIT_SCREEN_SECONDARY, ACTIVITY_TYPE_UNDEFINED, "getRootTaskInfo");
            if (null == primaryStackInfo || null == secondStackInfo) {
                ContentCatcherLog.error(TAG,"[getAndroid12TargetSplitActivity] primaryStackInfo " +
                        " or secondStackInfo is null!");
                return null;
            }
            Rect primaryBounds = (Rect)ReflectUtils.getFieldValue(primaryStackInfo, "bounds");
            Rect secondBounds = (Rect)ReflectUtils.getFieldValue(secondStackInfo, "bounds");
            ContentCatcherLog.info(TAG,"[getAndroid12TargetSplitActivity] primaryBounds:" +
                    primaryBounds + ", secondBounds:" + secondBounds);

            //如果分屏任务的坐标区域包括当前窗口动画点击的坐标
            if (EvveVelHelper.containsAllPoints(primaryBounds, Arrays.asList(point))) {
                // topActivity is read from the TaskInfo superclass through
                // findObjectParentProperties, which already applies redirectSplashComponent. A
                // null result makes getPackageName throw, and the catch below then returns the
                // result built so far.
                ComponentName primaryTopName = findObjectParentProperties(primaryStackInfo, "android.app.TaskInfo", "topActivity");
                PackageInfo packageInfo = PackageUtils.getPackageInfo(context, primaryTopName.getPackageName());
                activityInfo = new ActivityInfo(primaryTopName, packageInfo);
                activityInfo.setTargetBounds(primaryBounds);
                activityInfo.setSecondBounds(secondBounds);
            }

            // As on the Android 11 path, a secondary match overrides a primary one.
            if (EvveVelHelper.containsAllPoints(secondBounds, Arrays.asList(point))) {
                ComponentName secondTopName = findObjectParentProperties(secondStackInfo, "android.app.TaskInfo", "topActivity");
                PackageInfo packageInfo = PackageUtils.getPackageInfo(context, secondTopName.getPackageName());
                activityInfo = new ActivityInfo(secondTopName, packageInfo);
                activityInfo.setTargetBounds(secondBounds);
                activityInfo.setSecondBounds(primaryBounds);
            }
        }catch(Throwable e){
            ContentCatcherLog.error(TAG,"[getAndroid12TargetSplitActivity] Throwable :" + e);
        }
        return activityInfo;
    }

    /**
     * 以特定方法名,获取分屏窗口信息
     */
    private static Object getAndroid13StackInfo(String methodName) {
        try {
            // Uses the app.util3 reflection helpers and resolves the service again on every call,
            // independent of mActivityTaskManagerService.
            Class<?> amnClass = app.util3.ReflectUtils.classForName("android.app.ActivityTaskManager");
            Class<?> iamClass = app.util3.ReflectUtils.classForName("android.app.IActivityTaskManager");
            Object iamInstance = app.util3.ReflectUtils.invokeStaticTyped(amnClass, iamClass, "getService", null);
            if (null != iamInstance) {
                // The named method takes no arguments. A missing method or a failed invoke is
                // logged and yields null.
                Method method = iamClass.getMethod(methodName);
                method.setAccessible(true);
                return method.invoke(iamInstance);
            }
        } catch (Throwable e) {
            ContentCatcherLog.errorWithThrowable(TAG,"[getAndroid13StackInfo] Exception = ", e);
        }

        return null;
    }

    /**
     * 处理android 13分屏的组件信息
     */
    private ActivityInfo getAndroid13TargetSplitActivity(Context context, Point ... point) {

        ActivityInfo activityInfo = null;
        try{
            // The main stage plays the primary role and the side stage the secondary role, so
            // targetBounds and secondBounds follow the same convention as the older paths.
            Object primaryStackInfo = getAndroid13StackInfo("getMainStageRootTaskInfo");
            Object secondStackInfo = getAndroid13StackInfo("getSideStageRootTaskInfo");
            if (null == primaryStackInfo || null == secondStackInfo) {
                ContentCatcherLog.error(TAG,"[getAndroid13TargetSplitActivity] primaryStackInfo " +
                        " or secondStackInfo is null!");
                return null;
            }
            Rect primaryBounds = (Rect)ReflectUtils.getFieldValue(primaryStackInfo, "bounds");
            Rect secondBounds = (Rect)ReflectUtils.getFieldValue(secondStackInfo, "bounds");
            ContentCatcherLog.info(TAG,"[getAndroid13TargetSplitActivity] primaryBounds:" +
                    primaryBounds + ", secondBounds:" + secondBounds);

            //如果分屏任务的坐标区域包括当前窗口动画点击的坐标
            if (EvveVelHelper.containsAllPoints(primaryBounds, Arrays.asList(point))) {
                ComponentName primaryTopName = findObjectParentProperties(primaryStackInfo, "android.app.TaskInfo", "topActivity");
                PackageInfo packageInfo = PackageUtils.getPackageInfo(context, primaryTopName.getPackageName());
                activityInfo = new ActivityInfo(primaryTopName, packageInfo);
                activityInfo.setTargetBounds(primaryBounds);
                activityInfo.setSecondBounds(secondBounds);
            }

            if (EvveVelHelper.containsAllPoints(secondBounds, Arrays.asList(point))) {
                ComponentName secondTopName = findObjectParentProperties(secondStackInfo, "android.app.TaskInfo", "topActivity");
                PackageInfo packageInfo = PackageUtils.getPackageInfo(context, secondTopName.getPackageName());
                activityInfo = new ActivityInfo(secondTopName, packageInfo);
                activityInfo.setTargetBounds(secondBounds);
                activityInfo.setSecondBounds(primaryBounds);
            }
        }catch(Throwable e){
            ContentCatcherLog.error(TAG,"[getAndroid13TargetSplitActivity] Throwable :" + e);
        }
        return activityInfo;
    }

    /**
     * 根据参数对应的两个点,获取界面上层矩形区域的窗口信息
     * @param context context
     * @param firstX 第一个点的x坐标
     * @param firstY 第一个点的y坐标
     * @param secondX 第二个点的x坐标
     * @param secondY 第二个点的y坐标
     * @return {@link ActivityInfo}
     */
    public ActivityInfo getDoubleTargetEvveVelActivity(Context context, int firstX, int firstY, int secondX, int secondY) {
        // Both points are passed together to containsAllPoints for each split side, so a side is
        // chosen only if that helper accepts the pair.
        Point topLeftPoint = new Point(firstX, firstY);
        Point bottomRightPoint = new Point(secondX, secondY);
        if (SystemUtils.isInMultiWindow(context)) {
            int androidVersion  = SystemUtils.getSdkVersion();
            // Uses the same SDK dispatch as getSingleTargetEvveVelActivity, but with two points.
            if (androidVersion <= Build.VERSION_CODES.R) {
                return getAndroid11TargetSplitActivity(context, topLeftPoint, bottomRightPoint);
            } else if (androidVersion != Build.VERSION_CODES.S && androidVersion != Build.VERSION_CODES.S_V2) {
                return getAndroid13TargetSplitActivity(context, topLeftPoint, bottomRightPoint);
            } else {
                return getAndroid12TargetSplitActivity(context, topLeftPoint, bottomRightPoint);
            }
        } else {
            // Outside multi-window mode the points are ignored and the foreground activity is
            // returned.
            return getTargetActivity(context);
        }
    }
}
