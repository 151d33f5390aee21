/*
 * Captures a region of the screen as a Bitmap by calling SurfaceControl methods through
 * ReflectUtils, choosing the path by SDK level. getScreenshot checks the rect and display id, then
 * sends SDK 34 and up and SDK below 29 to ScreenUtils. It sends SDK 31 to 33 to the
 * DisplayCaptureArgs path and SDK 29 and 30 to the screenshotToBuffer path. Both local paths fall
 * back to screenshotReflect when their first attempt throws. Error text is appended to the
 * caller's list, and null is returned when the capture fails.
 */
package app.util3;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;

import app.log.ContentCatcherLog;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class ScreenshotUtils {
    /**
     * String array passed as the last argument of the SDK 31+ screenshot overload in
     * screenshotReflect.
     */
    private static final String[] excludedWindowNames = {"VirtualLight#0", "LightEffectView", "screen_record_menu", "com.vivo.camera.action", "favorite-nailball", "FloatingBallIdleView", "FloatingBallEdgeView"};

    /**
     * Calls one of two static screenshot overloads by SDK level: the SDK 31+ form drops rotation
     * and adds two arguments, including excludedWindowNames. Caught errors return null without
     * adding to any list.
     */
    private static Bitmap screenshotReflect(Rect rect, int width, int height, Class surfaceControlClass, int rotation) {
        Bitmap bitmap;
        try {
            if (Build.VERSION.SDK_INT >= 31) {
                bitmap = (Bitmap) ReflectUtils.invokeStaticMethod(surfaceControlClass, "screenshot", new Class[]{Rect.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Boolean.TYPE, Integer.TYPE, Boolean.TYPE, String[].class}, new Object[]{rect, Integer.valueOf(width), Integer.valueOf(height), 0, 220990, Boolean.FALSE, 0, Boolean.FALSE, excludedWindowNames});
            } else {
                bitmap = (Bitmap) ReflectUtils.invokeStaticMethod(surfaceControlClass, "screenshot", new Class[]{Rect.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Boolean.TYPE, Integer.TYPE}, new Object[]{rect, Integer.valueOf(width), Integer.valueOf(height), 0, 220990, Boolean.FALSE, Integer.valueOf(rotation)});
            }
            return bitmap;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            ContentCatcherLog.error("ScreenFavoriteUtil", "[getExScreenShot] screenshot ex=" + e.toString());
            return null;
        }
    }

    public static Bitmap getScreenshot(Context context, Rect rect, int displayId, List<String> list) {
        // The rect is turned into text before checkRect, so the log shows it exactly as passed in.
        String valueOf = String.valueOf(rect);
        int sdk = Build.VERSION.SDK_INT;
        ContentCatcherLog.debug("ScreenFavoriteUtil", "[getScreenshot] start rect=" + valueOf + ", displayId=" + displayId + ", sdk=" + sdk);
        Rect checkRect = ScreenUtils.checkRect(rect);
        // A rect that checkRect rejects, a negative display id, or the id 4096 stops here, and the
        // list records the display id.
        if (checkRect == null || displayId < 0 || displayId == 4096) {
            ContentCatcherLog.debug("ScreenFavoriteUtil", "[getScreenshot] multiDisplay & >Android Q, screenshot error!");
            list.add("displayId error:" + displayId);
            return null;
        }
        // The measured time covers both the rotation lookup and the capture.
        long currentTimeMillis = System.currentTimeMillis();
        int screenRotation = ScreenUtils.getScreenRotation(context, displayId);
        ContentCatcherLog.debug("ScreenFavoriteUtil", "[getScreenshot] rotation=" + screenRotation);
        // For example, SDK 33 goes to getScreenshotBeyondS, SDK 30 to getScreenshotBeyondQ, and
        // SDK 28 to the ScreenUtils lower path. Only the SDK 34+ path receives displayId; the
        // local paths use the physical display token from ScreenUtils.
        Bitmap bitmap = sdk >= 34 ? ScreenUtils.getScreenshotBeyondUDefault(checkRect, displayId, list) : sdk >= 31 ? getScreenshotBeyondS(checkRect, checkRect.width(), checkRect.height(), screenRotation, list) : sdk >= 29 ? getScreenshotBeyondQ(checkRect, checkRect.width(), checkRect.height(), screenRotation, list) : ScreenUtils.getScreenshotLowerO(checkRect, checkRect.width(), checkRect.height(), screenRotation, list);
        ContentCatcherLog.debug("ScreenFavoriteUtil", "[getScreenshot] spendTime: " + (System.currentTimeMillis() - currentTimeMillis) + (bitmap == null ? ",fail" : ",success"));
        return bitmap;
    }

    @TargetApi(26)
    private static Bitmap getScreenshotBeyondQ(Rect rect, int width, int height, int rotation, List<String> list) {
        Class cls = null;
        Bitmap bitmap;
        try {
            ContentCatcherLog.debug("ScreenFavoriteUtil", "[getScreenshotBeyondQ] start");
            cls = ReflectUtils.classForName("android.view.SurfaceControl");
            IBinder binder = ScreenUtils.getPhysicalDisplayToken(cls);
            // Captures the cropped region, scaled to width by height, into a buffer, then wraps
            // that buffer's graphic buffer and color space as a Bitmap.
            Object screenshotBuffer = ReflectUtils.invokeStaticMethod(cls, "screenshotToBuffer", new Class[]{IBinder.class, Rect.class, Integer.TYPE, Integer.TYPE, Boolean.TYPE, Integer.TYPE}, new Object[]{binder, rect, Integer.valueOf(width), Integer.valueOf(height), Boolean.FALSE, 0});
            bitmap = (Bitmap) ReflectUtils.invokeStaticMethod(ReflectUtils.classForName("android.graphics.Bitmap"), "wrapHardwareBuffer", new Class[]{ReflectUtils.classForName("android.graphics.GraphicBuffer"), ColorSpace.class}, ReflectUtils.invokeNoArg(screenshotBuffer, "getGraphicBuffer"), ReflectUtils.invokeNoArg(screenshotBuffer, "getColorSpace"));
        } catch (Exception e) {
            ContentCatcherLog.error("ScreenFavoriteUtil", "[getScreenshotBeyondQ] catch Exception=" + e.toString());
            list.add(e.toString());
            // The fallback reuses the class loaded above and gets the same rect, size and
            // rotation.
            bitmap = screenshotReflect(rect, width, height, cls, rotation);
        }
        return bitmap;
    }

    private static Bitmap getScreenshotBeyondS(Rect rect, int width, int height, int rotation, List<String> list) {
        Bitmap bitmap = null;
        Class cls = null;
        try {
            ContentCatcherLog.debug("ScreenFavoriteUtil", "[getScreenshotBeyondS] start");
            cls = ReflectUtils.classForName("android.view.SurfaceControl");
            IBinder binder = ScreenUtils.getPhysicalDisplayToken(cls);
            // Builds DisplayCaptureArgs for the physical display with the crop and output size,
            // and captureDisplay returns a buffer that asBitmap converts. A null buffer leaves
            // bitmap null without trying the fallback.
            Object captureArgsBuilder = ReflectUtils.newInstanceByNameWithArgs("android.view.SurfaceControl$DisplayCaptureArgs$Builder", new Class[]{IBinder.class}, new Object[]{binder});
            ReflectUtils.invokeMethod(captureArgsBuilder, "setSourceCrop", new Class[]{Rect.class}, new Object[]{rect});
            ReflectUtils.invokeMethod(captureArgsBuilder, "setSize", new Class[]{Integer.TYPE, Integer.TYPE}, new Object[]{Integer.valueOf(width), Integer.valueOf(height)});
            Object captureArgs = ReflectUtils.invokeNoArg(captureArgsBuilder, "build");
            Object screenshotBuffer = ReflectUtils.invokeStaticMethod(cls, "captureDisplay", new Class[]{ReflectUtils.classForName("android.view.SurfaceControl$DisplayCaptureArgs")}, new Object[]{captureArgs});
            if (screenshotBuffer != null) {
                bitmap = (Bitmap) ReflectUtils.invokeNoArg(screenshotBuffer, "asBitmap");
            }
        } catch (Exception e) {
            ContentCatcherLog.error("ScreenFavoriteUtil", "[getScreenshotBeyondS] catch Exception=" + e.toString());
            list.add(e.toString());
            bitmap = screenshotReflect(rect, width, height, cls, rotation);
        }
        return bitmap;
    }
}
