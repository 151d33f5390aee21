/*
 * Static helpers that turn a two-point press, held by GrabPointContentDoubleProcess, into Android
 * Bundles describing what was grabbed. Most builders copy both press points as
 * pointX1/pointY1/pointX2/pointY2 and then add keys for one kind of content: text, views, web
 * views, editors, images or screenshots. Some build a request from a Node of the view tree; others
 * copy selected keys from a result Bundle into a new Bundle. addWindowInfo and addRequestInfo
 * instead change and return the Bundle they are given, and addRequestInfo reads that Bundle's
 * content_rect, so it must be set before the call. hitTestRect ranks a node's points against a
 * rect, and handleImageUrl may download an image or turn the result into a screenshot fallback.
 */
package app.grab;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.contentcatcher.process.process.GrabPointContentDoubleProcess;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import analyse.NodeWrapper;
import analyse.NodeWrapper.NodeEntity;
import app.log.ContentCatcherLog;
import app.util.StringUtils;
import app.util2.RectJsonHelper;
import app.util2.EvveVelHelper;
import app.util3.ScreenUtils;
import app.util3.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

import vivo.contentcatcher.Node;

public class ProcessPointDoubleHelper {

    /**
     * Text-chunk result: the node's text goes under content and its extra under chunk_content,
     * with the node rect as JSON; source and category are fixed strings rather than read from the
     * node.
     */
    public static Bundle createTextChunkBundle(Node currentViewNode, GrabPointContentDoubleProcess processActivity) {
        Bundle bundle = new Bundle();
        bundle.putString("content", currentViewNode.text);
        bundle.putString("chunk_content", currentViewNode.extra);
        bundle.putInt("pointX1", processActivity.getPressPoint1().x);
        bundle.putInt("pointY1", processActivity.getPressPoint1().y);
        bundle.putInt("pointX2", processActivity.getPressPoint2().x);
        bundle.putInt("pointY2", processActivity.getPressPoint2().y);
        bundle.putString("content_rect", RectJsonHelper.nodeRectToJson(currentViewNode));
        bundle.putString("content_source", "text_chunk");
        bundle.putString("content_category", "text-view");
        return bundle;
    }

    /**
     * Carries no text, only the takeScreenShot flag, both press points and the node rect, so the
     * receiver gets the region rather than content; the source is fixed as screenshot_flutter.
     */
    public static Bundle createFlutterScreenshotBundle(Node currentViewNode, GrabPointContentDoubleProcess processActivity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("takeScreenShot", true);
        bundle.putInt("pointX1", processActivity.getPressPoint1().x);
        bundle.putInt("pointY1", processActivity.getPressPoint1().y);
        bundle.putInt("pointX2", processActivity.getPressPoint2().x);
        bundle.putInt("pointY2", processActivity.getPressPoint2().y);
        bundle.putString("content_rect", RectJsonHelper.nodeRectToJson(currentViewNode));
        bundle.putString("content_source", "screenshot_flutter");
        bundle.putString("content_category", "shot-screen");
        return bundle;
    }

    /**
     * Writes into the caller's Bundle and returns that same object. Both bounds are added only
     * when both are non-null, so a receiver never gets one without the other.
     */
    public static Bundle addWindowInfo(Bundle bundle, GrabPointContentDoubleProcess processActivity) {

        Rect targetBounds = processActivity.getActivityInfo().getTargetBounds();
        Rect secondBounds = processActivity.getActivityInfo().getSecondBounds();
        if (targetBounds != null && secondBounds != null) {
            bundle.putParcelable("targetBounds", targetBounds);
            bundle.putParcelable("secondBounds", secondBounds);
        }

        // vivoFreeFormMode is written only when enabled; when disabled the key is absent rather
        // than false, so readers must treat a missing key as off.
        if (EvveVelHelper.isFreeformEnabled(processActivity.getContext())) {
            bundle.putBoolean("vivoFreeFormMode", true);
        }

        bundle.putBoolean("freeformSupport", SystemUtils.isFoldStateSet());
        bundle.putBoolean("useWindowCatcher", EvveVelHelper.isWindowCatcherSupported(processActivity.getContext()));
        // getScreenRealSize is called once per axis; both calls read the same context.
        bundle.putInt("screenWidth", ScreenUtils.getScreenRealSize(processActivity.getContext()).x);
        bundle.putInt("screenHeight", ScreenUtils.getScreenRealSize(processActivity.getContext()).y);
        bundle.putInt("pointX1", processActivity.getPressPoint1().x);
        bundle.putInt("pointY1", processActivity.getPressPoint1().y);
        bundle.putInt("pointX2", processActivity.getPressPoint2().x);
        bundle.putInt("pointY2", processActivity.getPressPoint2().y);
        // Overwrites any grabProcessType already in the caller's Bundle.
        bundle.putInt("grabProcessType", 13);
        return bundle;
    }

    /**
     * Single-view request that uses one point converted into the node's own coordinates instead of
     * the two raw press points. classPath.get(0) throws IndexOutOfBoundsException when the node's
     * class path is empty, so callers must pass a node that has one.
     */
    public static Bundle createPointViewBundle(Node currentViewNode, GrabPointContentDoubleProcess processActivity) {
        int[] viewHashCodes = new int[]{currentViewNode.token};
        String[] viewNames = new String[]{currentViewNode.classPath.get(0)};
        Bundle bundle = new Bundle();
        Point point = processActivity.getPressPointInView(currentViewNode);
        bundle.putInt("pointX", point.x);
        bundle.putInt("pointY", point.y);
        bundle.putIntArray("viewHashCodes", viewHashCodes);
        bundle.putStringArray("viewNames", viewNames);
        bundle.putInt("grabAtomType", 32);
        return bundle;
    }

    /**
     * The two arrays stay index-aligned with views; a node with an empty class path leaves a null
     * name and a hash code of 0 in its slot. Example: A with class path ["x.Button"] and token 7,
     * then B with an empty path, gives viewNames ["x.Button", null] and viewHashCodes [7, 0].
     */
    public static Bundle createViewListBundle(List<Node> views, GrabPointContentDoubleProcess processActivity) {
        int[] viewHashCodes = new int[views.size()];
        String[] viewNames = new String[views.size()];
        for (int i = 0; i < views.size(); i++) {
            Node viewBean = views.get(i);
            if (viewBean.getClassPath().size() > 0) {
                viewNames[i] = viewBean.getClassPath().get(0);
                viewHashCodes[i] = viewBean.token;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("pointX1", processActivity.getPressPoint1().x);
        bundle.putInt("pointY1", processActivity.getPressPoint1().y);
        bundle.putInt("pointX2", processActivity.getPressPoint2().x);
        bundle.putInt("pointY2", processActivity.getPressPoint2().y);
        bundle.putStringArray("viewNames", viewNames);
        bundle.putIntArray("viewHashCodes", viewHashCodes);
        bundle.putInt("grabAtomType", 30);
        return bundle;
    }

    /**
     * Collects named script snippets in a HashMap keyed by "prefix-…" names; HashMap is
     * Serializable, so the whole map fits into one putSerializable entry.
     */
    public static Bundle createWebViewBundle(Node currentViewNode, GrabPointContentDoubleProcess processActivity) {
        HashMap<String, Object> jsMaps = new HashMap<>();
        // The browser-title state is cast to Node, so it throws ClassCastException if the state
        // holds any other non-null type.
        Node titleLabel = (Node) processActivity.getBrowserTitleAnalyseState().getState();
        // Both press points are first converted relative to the split point, so the offset script
        // works in the coordinates of the split window rather than the full screen.
        String pressPointJs = JsScriptBuilder.buildPressOffsetScript(
                processActivity.getPointForDividePoint(processActivity.getPressPoint1(),processActivity.getSplitPoint()),
                processActivity.getPointForDividePoint(processActivity.getPressPoint2(), processActivity.getSplitPoint()), currentViewNode, titleLabel);

        jsMaps.put("prefix-press-point", pressPointJs);

        ComponentName componentName = processActivity.getComponentName();
        String configJs = ProcessConfigHelper.getConfigChunkJs(componentName);
        jsMaps.put("prefix-js-chunk", configJs);

        String screenSizeScript = ProcessConfigHelper.getScreenSizeScript(ScreenUtils.getScreenRealSize(processActivity.getContext()));
        jsMaps.put("prefix-screen-size", screenSizeScript);

        // The package name of the grabbed component is passed to the script builder for the
        // web-title entry.
        String webTitleScript = JsScriptBuilder.buildPackageNameScript(componentName.getPackageName());
        jsMaps.put("prefix-web-title", webTitleScript);

        String imageScript = ProcessConfigHelper.getWebImageScript(componentName);
        jsMaps.put("prefix-image-info", imageScript);

        String nodeScript = ProcessConfigHelper.getWebNodeScript(componentName);
        jsMaps.put("prefix-node-info", nodeScript);

        Bundle bundle = new Bundle();
        // The node token is sent under webViewHashCode so the receiver can match the target web
        // view.
        bundle.putSerializable("jsMaps", jsMaps);
        bundle.putInt("webViewHashCode", currentViewNode.token);
        bundle.putInt("grabWebViewType", 2);
        bundle.putInt("grabAtomType", 33);
        return bundle;
    }

    /**
     * Like createTextChunkBundle but without chunk_content, and the source comes from the node's
     * own getSourceType instead of a fixed string.
     */
    public static Bundle createTextViewBundle(Node currentViewNode, GrabPointContentDoubleProcess processActivity) {
        Bundle bundle = new Bundle();
        bundle.putString("content", currentViewNode.text);
        bundle.putInt("pointX1", processActivity.getPressPoint1().x);
        bundle.putInt("pointY1", processActivity.getPressPoint1().y);
        bundle.putInt("pointX2", processActivity.getPressPoint2().x);
        bundle.putInt("pointY2", processActivity.getPressPoint2().y);
        bundle.putString("content_rect", RectJsonHelper.nodeRectToJson(currentViewNode));
        bundle.putString("content_source", currentViewNode.getSourceType());
        bundle.putString("content_category", "text-view");
        return bundle;
    }

    /**
     * Same view request as createPointViewBundle but with both raw press points instead of one
     * in-view point; the class path must again be non-empty.
     */
    public static Bundle createViewBundle(Node currentViewNode, GrabPointContentDoubleProcess processActivity) {
        int[] viewHashCodes = new int[]{currentViewNode.token};
        String[] viewNames = new String[]{currentViewNode.classPath.get(0)};
        Bundle bundle = new Bundle();
        bundle.putInt("pointX1", processActivity.getPressPoint1().x);
        bundle.putInt("pointY1", processActivity.getPressPoint1().y);
        bundle.putInt("pointX2", processActivity.getPressPoint2().x);
        bundle.putInt("pointY2", processActivity.getPressPoint2().y);
        bundle.putIntArray("viewHashCodes", viewHashCodes);
        bundle.putStringArray("viewNames", viewNames);
        bundle.putInt("grabAtomType", 31);
        return bundle;
    }

    /**
     * Returns true and sets priority to -1 when every point lies in the rect. Otherwise the first
     * point found inside sets priority 1 if it is the list's first point and 2 for any other; with
     * no point inside it returns false and leaves priority unchanged. Example: points
     * (10,10),(200,200) with rect 0,0,100,100: not all inside, (10,10) is inside at index 0, so
     * priority is 1 and the result is true.
     */
    public static boolean hitTestRect(Rect targetRect, NodeEntity entity, NodeWrapper nodeWrapper) {
        boolean hit = true;
        if (EvveVelHelper.containsAllPoints(targetRect, nodeWrapper.getPoints())) {
            entity.priority = -1;
        } else {
            boolean find = false;
            for (Point point : nodeWrapper.getPoints()) {
                if (targetRect.contains(point.x, point.y)) {
                    find = true;
                    // indexOf compares with equals, so a later point equal to the first one also
                    // yields priority 1.
                    if (nodeWrapper.getPoints().indexOf(point) == 0) {
                        entity.priority = 1;
                    } else {
                        entity.priority = 2;
                    }
                    break;
                }
            }
            if (!find) {
                hit = false;
            }
        }
        return hit;
    }

    /**
     * Copies content_rect, imageRect, content and content_source from the result; a missing key
     * gives a null string. The category is always set to editor.
     */
    public static Bundle createEditorBundle(Bundle result, GrabPointContentDoubleProcess processActivity) {
        Bundle bundle = new Bundle();
        bundle.putInt("pointX1", processActivity.getPressPoint1().x);
        bundle.putInt("pointY1", processActivity.getPressPoint1().y);
        bundle.putInt("pointX2", processActivity.getPressPoint2().x);
        bundle.putInt("pointY2", processActivity.getPressPoint2().y);
        bundle.putString("content_rect", result.getString("content_rect"));
        bundle.putString("imageRect", result.getString("imageRect"));
        bundle.putString("content", result.getString("content"));
        bundle.putString("content_category", "editor");
        bundle.putString("content_source", result.getString("content_source"));
        return bundle;
    }

    /**
     * Fixed keys are always written; each optional key below is copied only when non-empty, so it
     * is absent from the output rather than empty, and each copied value is logged.
     */
    public static Bundle copyImageResult(Bundle result, GrabPointContentDoubleProcess processActivity) {
        String TAG = "ProcessPointDoubleHelper";

        ContentCatcherLog.info(TAG, "[copyImageResultBundle] >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Bundle bundle = new Bundle();
        bundle.putBoolean("imageSaved", true);
        bundle.putInt("pointX1", processActivity.getPressPoint1().x);
        bundle.putInt("pointY1", processActivity.getPressPoint1().y);
        bundle.putInt("pointX2", processActivity.getPressPoint2().x);
        bundle.putInt("pointY2", processActivity.getPressPoint2().y);

        // Source and category are copied even when missing, so they may be null here.
        bundle.putString("content_source", result.getString("content_source"));
        bundle.putString("content_category", result.getString("content_category"));

        String widgetClassName = result.getString("widget_class_name");
        if (!TextUtils.isEmpty(widgetClassName)) {
            bundle.putString("widget_class_name", widgetClassName);
            ContentCatcherLog.info(TAG, "[copyImageResultBundle] widgetClassName is : " + widgetClassName);
        }
        String title = result.getString("title");
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
            ContentCatcherLog.info(TAG, "[copyImageResultBundle] title is : " + title);
        }
        // After handleImageUrl has downloaded an image it sets imageUrl to empty, which makes this
        // copy skip the key.
        String imageUrl = result.getString("imageUrl");
        if (!TextUtils.isEmpty(imageUrl)) {
            bundle.putString("imageUrl", imageUrl);
            ContentCatcherLog.info(TAG, "[copyImageResultBundle] imageUrl is : " + imageUrl);
        }
        String inUrl = result.getString("url");
        if (!TextUtils.isEmpty(inUrl)) {
            bundle.putString("url", inUrl);
            ContentCatcherLog.info(TAG, "[copyImageResultBundle] url is : " + inUrl);
        }
        String imageRect = result.getString("imageRect");
        if (!TextUtils.isEmpty(imageRect)) {
            bundle.putString("imageRect", imageRect);
            ContentCatcherLog.info(TAG, "[copyImageResultBundle] imageRect is : " + imageRect);
        }
        String imageScaleType = result.getString("imageScaleType");
        if (!TextUtils.isEmpty(imageScaleType)) {
            bundle.putString("imageScaleType", imageScaleType);
            ContentCatcherLog.info(TAG, "[copyImageResultBundle] scaleType is : " + imageScaleType);
        }
        String galleryPath = result.getString("gallery_path");
        if (!TextUtils.isEmpty(galleryPath)) {
            bundle.putString("gallery_path", galleryPath);
            ContentCatcherLog.info(TAG, "[copyImageResultBundle] galleryPath is : " + galleryPath);
        }

        ContentCatcherLog.info(TAG, "[copyImageResultBundle] <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        return bundle;
    }

    /**
     * Copies the web text fields from the result and rebuilds chunk_content as a JSON list.
     */
    public static Bundle createWebTextBundle(Bundle result, GrabPointContentDoubleProcess processActivity) {
        Bundle bundle = new Bundle();
        bundle.putInt("pointX1", processActivity.getPressPoint1().x);
        bundle.putInt("pointY1", processActivity.getPressPoint1().y);
        bundle.putInt("pointX2", processActivity.getPressPoint2().x);
        bundle.putInt("pointY2", processActivity.getPressPoint2().y);

        //组合 bundle
        bundle.putString("url", result.getString("url"));
        bundle.putString("title", result.getString("title"));
        bundle.putString("content", result.getString("content"));

        // A missing chunk_content falls back to an empty string, so split never sees null.
        String chunkContent = result.getString("chunk_content", "");
        // The regex matches a literal backslash followed by n, not a newline. Example: the text
        // a\nb with those two characters gives ["a", "b"]; an empty string gives one empty item.
        String[] chunkItems = chunkContent.split("\\\\n");
        bundle.putString("chunk_content", StringUtils.listToJsonString(Arrays.asList(chunkItems)));

        bundle.putString("content_rect", result.getString("content_rect"));
        bundle.putString("content_source", result.getString("content_source"));
        bundle.putString("content_category", result.getString("content_category"));
        return bundle;
    }

    /**
     * Writes into the caller's Bundle and returns it. content_rect is replaced by the adjusted
     * rect built from the Bundle's current value, so a missing or unparseable rect becomes null.
     */
    public static Bundle addRequestInfo(Bundle bundle, GrabPointContentDoubleProcess activity) {
        bundle.putBoolean("usePureScreenShot", activity.isUsePureScreenShot());
        bundle.putString("content_rect", getAdapterContentRect(bundle, activity));
        bundle.putInt("windowType", activity.getWindowType());
        bundle.putParcelable("windowRect", activity.getSplitRect());
        // The random UUID plus the current time in milliseconds gives each request its own id in
        // the form uuid_millis.
        bundle.putString("request_id", UUID.randomUUID().toString() + "_" + System.currentTimeMillis());
        return bundle;
    }

    /**
     * 构建截屏 bundle
     */
    public static Bundle createScreenshotBundle(Bundle result, GrabPointContentDoubleProcess activity) {
        // needTakeScreenShot and usePureScreenShot are always set; the other keys depend on what
        // the result contains.
        Bundle bundle = new Bundle();
        bundle.putBoolean("needTakeScreenShot", true);
        bundle.putInt("pointX1", activity.getPressPoint1().x);
        bundle.putInt("pointY1", activity.getPressPoint1().y);
        bundle.putInt("pointX2", activity.getPressPoint2().x);
        bundle.putInt("pointY2", activity.getPressPoint2().y);
        bundle.putBoolean("usePureScreenShot", activity.isUsePureScreenShot());
        // The check looks only at content_category; when it is present, content_source is copied
        // too and may be null.
        if (result.containsKey("content_category")) {
            bundle.putString("content_source", result.getString("content_source"));
            bundle.putString("content_category", result.getString("content_category"));
        } else {
            // Default pair used when the result carries no category of its own.
            bundle.putString("content_source", "screenshot_imagePath");
            bundle.putString("content_category", "shot-screen");
        }

        if (result.containsKey("screenShotRect")) {
            bundle.putString("screenShotRect", result.getString("screenShotRect"));
        }

        // The three failure keys travel together: failure_message and failure_exception are copied
        // only when failure_type is present, and may be null.
        if (result.containsKey("failure_type")) {
            bundle.putString("failure_type", result.getString("failure_type"));
            bundle.putString("failure_message", result.getString("failure_message"));
            bundle.putString("failure_exception", result.getString("failure_exception"));
        }

        return bundle;
    }

    /**
     * Copies content, rect and source from the result; the category is always set to text-view
     * whatever the result held.
     */
    public static Bundle createTextViewCopyBundle(Bundle result, GrabPointContentDoubleProcess activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("pointX1", activity.getPressPoint1().x);
        bundle.putInt("pointY1", activity.getPressPoint1().y);
        bundle.putInt("pointX2", activity.getPressPoint2().x);
        bundle.putInt("pointY2", activity.getPressPoint2().y);
        bundle.putString("content", result.getString("content"));
        bundle.putString("content_rect", result.getString("content_rect"));
        bundle.putString("content_source", result.getString("content_source"));
        bundle.putString("content_category", "text-view");
        return bundle;
    }


    /**
     * Shifts the content rect by the split point when a pure screenshot is used,
     * so that it is relative to the split window.
     */
    public static String getAdapterContentRect(Bundle bundle, GrabPointContentDoubleProcess activity) {
        String contentRect = bundle.getString("content_rect");
        String TAG = "ProcessPointDoubleHelper";
        ContentCatcherLog.debug(TAG, "[getAdapterContentRect] screen rect is " + contentRect);
        // Null and empty input both return null, so addRequestInfo then stores null as
        // content_rect.
        if (contentRect == null || TextUtils.isEmpty(contentRect)) {
            return null;
        }

        // A parse failure is logged and leaves jsonObject null, which the next check turns into a
        // null return.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(contentRect);
        } catch (JSONException e) {
            ContentCatcherLog.error(TAG, "[getAdapterContentRect] JSONException : " + e);
        }
        if (jsonObject == null) {
            return null;
        }

        try {
            int splitX = activity.getSplitPoint().x;
            int splitY = activity.getSplitPoint().y;

            // optInt gives 0 for any missing edge, so a rect without left or top is never shifted.
            int left = jsonObject.optInt("left");
            int top = jsonObject.optInt("top");
            int right = jsonObject.optInt("right");
            int bottom = jsonObject.optInt("bottom");
            // A shift happens only when the split coordinate is positive, the rect starts at or
            // past it, and a pure screenshot is used. Example: splitX 540, left 600, right 900
            // becomes left 60, right 360; a rect with left 500 spans the split and is left as it
            // is.
            if (splitX > 0 && left >= splitX) {
                if (activity.isUsePureScreenShot()) {
                    jsonObject.put("left", left - splitX);
                    jsonObject.put("right", right - splitX);
                }
            }

            // Same rule on the vertical axis; each axis is checked on its own, so a rect can be
            // shifted on one axis only.
            if (splitY > 0 && top >= splitY) {
                if (activity.isUsePureScreenShot()) {
                    jsonObject.put("top", top - splitY);
                    jsonObject.put("bottom", bottom - splitY);
                }
            }
        } catch (Throwable throwable) {
            ContentCatcherLog.error(TAG, "[getAdapterContentRect] throwable : " + throwable);
        }
        ContentCatcherLog.debug(TAG, "[getAdapterContentRect] screen rect out " + jsonObject.toString());

        return jsonObject.toString();
    }


    /**
     * 下载图片抓取处理
     */
    public static boolean handleImageUrl(Context context, Bundle result) {
        // Returns true when the URL is empty or nothing was downloaded; false only when a download
        // was tried and failed.
        String imageUrl = result.getString("imageUrl");
        boolean mDownLoadSucc = true;

        if (!TextUtils.isEmpty(imageUrl)) {
            // When the support check returns false, the image is fetched here and imageUrl in the
            // result is emptied, so later copies of the result leave it out.
            if (!EvveVelHelper.isDownloadImageSupported(context)) {
                mDownLoadSucc = ProcessOKHttpHelper.downloadImage(imageUrl);
                result.putString("imageUrl", "");
            } else {
                // When the check returns true, only the old grabbed image is cleared and success
                // is kept.
                ProcessOKHttpHelper.clearOldGrabbedImage();
                // 直接返回成功
            }
        }

        // On a failed download the result itself is rewritten into a screenshot request whose
        // source records the download failure.
        if (!mDownLoadSucc) {
            result.putBoolean("takeScreenShot", true);
            result.putString("content_category", "shot-screen");
            result.putString("content_source", "download_failure");
        }

        return mDownLoadSucc;
    }


}
