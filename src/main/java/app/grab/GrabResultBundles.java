/*
 * Builds the Android Bundles that describe one press-point grab result. Each builder takes a node,
 * or an earlier result bundle, together with the GrabPointContentSingleProcess, which supplies the
 * press point, split geometry, window data and context. Most builders return a new Bundle holding
 * pointX/pointY and a fixed set of content keys. addWindowInfo and addWindowRectInfo instead write
 * into the bundle they are given and return that same object, so they can be applied to another
 * builder's output. getAdapterContentRect shifts the JSON content rectangle by the split point,
 * and prepareImageDownload turns a bundle into a screenshot request when an image download fails.
 */
package app.grab;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.contentcatcher.process.process.GrabPointContentSingleProcess;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.log.ContentCatcherLog;
import app.util.StringUtils;
import app.util2.RectJsonHelper;
import app.util2.EvveVelHelper;
import app.util3.ScreenUtils;
import app.util3.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

import vivo.contentcatcher.Node;

public class GrabResultBundles {
    /**
     * Packs a text node's text, its extra chunk text, the screen press point and the node
     * rectangle as JSON; the source "text_chunk" and category "text-view" are fixed literals here,
     * not taken from the node.
     */
    public static Bundle textChunkBundle(Node node, GrabPointContentSingleProcess process) {
        Bundle nodeCatcherResult = new Bundle();
        nodeCatcherResult.putString("content", node.text);
        nodeCatcherResult.putString("chunk_content", node.extra);
        nodeCatcherResult.putInt("pointX", process.getPressPoint().x);
        nodeCatcherResult.putInt("pointY", process.getPressPoint().y);
        nodeCatcherResult.putString("content_rect", RectJsonHelper.nodeRectToJson(node));
        nodeCatcherResult.putString("content_source", "text_chunk");
        nodeCatcherResult.putString("content_category", "text-view");
        return nodeCatcherResult;
    }

    /**
     * Carries no text, only the takeScreenShot flag, the press point and the node rectangle,
     * tagged with the fixed source "screenshot_flutter" and category "shot-screen".
     */
    public static Bundle screenshotFlutterBundle(Node node, GrabPointContentSingleProcess process) {
        Bundle screenShotResult = new Bundle();
        screenShotResult.putBoolean("takeScreenShot", true);
        screenShotResult.putInt("pointX", process.getPressPoint().x);
        screenShotResult.putInt("pointY", process.getPressPoint().y);
        screenShotResult.putString("content_rect", RectJsonHelper.nodeRectToJson(node));
        screenShotResult.putString("content_source", "screenshot_flutter");
        screenShotResult.putString("content_category", "shot-screen");
        return screenShotResult;
    }

    /**
     * Mutates and returns the bundle passed in. The two bounds are written only as a pair: if
     * either is null, neither key is added.
     */
    public static Bundle addWindowInfo(Bundle bundle, GrabPointContentSingleProcess process) {
        Rect targetBounds = process.getActivityInfo().getTargetBounds();
        Rect secondBounds = process.getActivityInfo().getSecondBounds();
        if (targetBounds != null && secondBounds != null) {
            bundle.putParcelable("targetBounds", targetBounds);
            bundle.putParcelable("secondBounds", secondBounds);
        }
        // vivoFreeFormMode is written only when true, so a missing key means the check failed,
        // whereas freeformSupport and useWindowCatcher are always written with their boolean
        // result.
        if (EvveVelHelper.isFreeformEnabled(process.getContext())) {
            bundle.putBoolean("vivoFreeFormMode", true);
        }
        bundle.putBoolean("freeformSupport", SystemUtils.isFoldStateSet());
        bundle.putBoolean("useWindowCatcher", EvveVelHelper.isWindowCatcherSupported(process.getContext()));
        // getScreenRealSize is called once per axis; both calls must return the same size for
        // width and height to match.
        bundle.putInt("screenWidth", ScreenUtils.getScreenRealSize(process.getContext()).x);
        bundle.putInt("screenHeight", ScreenUtils.getScreenRealSize(process.getContext()).y);
        bundle.putInt("pointX", process.getPressPoint().x);
        bundle.putInt("pointY", process.getPressPoint().y);
        bundle.putInt("grabProcessType", 12);
        return bundle;
    }


    /**
     * Describes one node as single-element arrays. The point comes from getPressPointInView(node)
     * rather than the screen press point used by viewNodeBundle; apart from that, the two differ
     * only in grabAtomType (32 here, 31 there).
     */
    public static Bundle pressedViewBundle(Node node, GrabPointContentSingleProcess process) {
        int[] viewHashCodes = new int[]{node.token};
        // Requires a non-empty classPath: an empty list makes get(0) throw
        // IndexOutOfBoundsException, unlike viewListBundle, which checks the size first.
        String[] viewNames = new String[]{node.classPath.get(0)};
        Bundle result = new Bundle();
        result.putInt("pointX", process.getPressPointInView(node).x);
        result.putInt("pointY", process.getPressPointInView(node).y);
        result.putIntArray("viewHashCodes", viewHashCodes);
        result.putStringArray("viewNames", viewNames);
        result.putInt("grabAtomType", 32);
        return result;
    }

    /**
     * Produces two parallel arrays, where index i in viewNames and in viewHashCodes both describe
     * pressedNodes.get(i).
     */
    public static Bundle viewListBundle(List<Node> pressedNodes, GrabPointContentSingleProcess process) {
        String[] viewNames = new String[pressedNodes.size()];
        int[] viewHashCodes = new int[pressedNodes.size()];

        for (int i = 0; i < viewNames.length; i++) {
            Node node = pressedNodes.get(i);
            // A node with an empty class path is not skipped: its slot stays null in viewNames and
            // 0 in viewHashCodes, which keeps the indices aligned with pressedNodes.
            if (node.getClassPath().size() > 0) {
                viewNames[i] = node.getClassPath().get(0);
                viewHashCodes[i] = node.token;
            }
        }
        Bundle result = new Bundle();
        result.putStringArray("viewNames", viewNames);
        result.putIntArray("viewHashCodes", viewHashCodes);
        result.putInt("pointX", process.getPressPoint().x);
        result.putInt("pointY", process.getPressPoint().y);
        result.putInt("grabAtomType", 30);
        return result;
    }


    /**
     * Collects the JavaScript snippets for a web view into a map keyed by fixed "prefix-..."
     * names, then sends the map with the view's token and the web-view and atom type codes.
     */
    public static Bundle webViewBundle(Node pressedNode, GrabPointContentSingleProcess process) {
        HashMap<String, String> jsMaps = new HashMap<>();
        // The browser-title state object is cast to Node; a value of any other type there throws
        // ClassCastException.
        Node titleNode = (Node) process.getBrowserTitleAnalyseState().getState();
        // The press point is first mapped through getPointForDividePoint with the split point, so
        // the press script gets that adjusted point, not the raw screen point.
        String pressScript = JsScriptBuilder.buildPressScript(process.getPointForDividePoint(process.getPressPoint(),
                process.getSplitPoint()), pressedNode, titleNode);
        jsMaps.put("prefix-press-point", pressScript);
        ComponentName componentName = process.getComponentName();
        String chunkScript = ProcessConfigHelper.getConfigChunkJs(componentName);
        jsMaps.put("prefix-js-chunk", chunkScript);
        String screenScript = ProcessConfigHelper.getScreenSizeScript(ScreenUtils.getScreenRealSize(process.getContext()));
        jsMaps.put("prefix-screen-size", screenScript);
        String titleScript = JsScriptBuilder.buildPackageNameScript(componentName.getPackageName());
        jsMaps.put("prefix-web-title", titleScript);
        String imageScript = ProcessConfigHelper.getWebImageScript(componentName);
        jsMaps.put("prefix-image-info", imageScript);
        String nodeScript = ProcessConfigHelper.getWebNodeScript(componentName);
        jsMaps.put("prefix-node-info", nodeScript);
        Bundle result = new Bundle();
        // HashMap implements Serializable, which is why the whole map can travel as a single
        // Bundle value.
        result.putSerializable("jsMaps", jsMaps);
        result.putInt("webViewHashCode", pressedNode.token);
        result.putInt("grabWebViewType", 1);
        result.putInt("grabAtomType", 33);
        return result;
    }

    /**
     * Same layout as textChunkBundle but without chunk_content, and content_source comes from
     * node.getSourceType() instead of a literal.
     */
    public static Bundle textViewBundle(Node node, GrabPointContentSingleProcess process) {
        Bundle nodeCatcherResult = new Bundle();
        nodeCatcherResult.putString("content", node.text);
        nodeCatcherResult.putInt("pointX", process.getPressPoint().x);
        nodeCatcherResult.putInt("pointY", process.getPressPoint().y);
        nodeCatcherResult.putString("content_rect", RectJsonHelper.nodeRectToJson(node));
        nodeCatcherResult.putString("content_source", node.getSourceType());
        nodeCatcherResult.putString("content_category", "text-view");
        return nodeCatcherResult;
    }

    public static Bundle viewNodeBundle(Node node, GrabPointContentSingleProcess process) {
        int[] viewHashCodes = new int[]{node.token};
        String[] viewNames = new String[]{node.classPath.get(0)};
        Bundle result = new Bundle();
        result.putInt("pointX", process.getPressPoint().x);
        result.putInt("pointY", process.getPressPoint().y);
        result.putIntArray("viewHashCodes", viewHashCodes);
        result.putStringArray("viewNames", viewNames);
        result.putInt("grabAtomType", 31);
        return result;
    }

    /**
     * Copies selected keys from an earlier result into a fresh bundle; a key missing from the
     * source comes back from getString as null and is stored as null. The category is forced to
     * "editor" whatever the source said.
     */
    public static Bundle editorResultBundle(Bundle result, GrabPointContentSingleProcess process) {
        Bundle resultClone = new Bundle();
        resultClone.putInt("pointX", process.getPressPoint().x);
        resultClone.putInt("pointY", process.getPressPoint().y);
        resultClone.putString("content", result.getString("content"));
        resultClone.putString("content_rect", result.getString("content_rect"));
        resultClone.putString("imageRect", result.getString("imageRect"));
        resultClone.putString("content_category", "editor");
        resultClone.putString("content_source", result.getString("content_source"));
        return resultClone;
    }

    /**
     * Always marks imageSaved true and copies content_source and content_category even when they
     * are null. The optional keys below are copied only when non-empty, so an absent or empty
     * value leaves the key out of the new bundle.
     */
    public static Bundle copyImageResultBundle(Bundle bundle, GrabPointContentSingleProcess process) {
        ContentCatcherLog.info("ProcessImageHelper", "[copyImageResultBundle] >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Bundle imageBundle = new Bundle();
        imageBundle.putBoolean("imageSaved", true);
        imageBundle.putInt("pointX", process.getPressPoint().x);
        imageBundle.putInt("pointY", process.getPressPoint().y);
        imageBundle.putString("content_source", bundle.getString("content_source"));
        imageBundle.putString("content_category", bundle.getString("content_category"));
        ContentCatcherLog.info("ProcessImageHelper", "[copyImageResultBundle] >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

        String widgetClassName = bundle.getString("widget_class_name");
        if (!TextUtils.isEmpty(widgetClassName)) {
            imageBundle.putString("widget_class_name", widgetClassName);
            ContentCatcherLog.info("ProcessImageHelper", "[copyImageResultBundle] widgetClassName is : " + widgetClassName);
        }
        String title = bundle.getString("title");
        if (!TextUtils.isEmpty(title)) {
            imageBundle.putString("title", title);
            ContentCatcherLog.info("ProcessImageHelper", "[copyImageResultBundle] title is : " + title);
        }
        String imageUrl = bundle.getString("imageUrl");
        if (!TextUtils.isEmpty(imageUrl)) {
            imageBundle.putString("imageUrl", imageUrl);
            ContentCatcherLog.info("ProcessImageHelper", "[copyImageResultBundle] imageUrl is : " + imageUrl);
        }
        String url = bundle.getString("url");
        if (!TextUtils.isEmpty(url)) {
            imageBundle.putString("url", url);
            ContentCatcherLog.info("ProcessImageHelper", "[copyImageResultBundle] url is : " + url);
        }
        String imageRect = bundle.getString("imageRect");
        if (!TextUtils.isEmpty(imageRect)) {
            imageBundle.putString("imageRect", imageRect);
            ContentCatcherLog.info("ProcessImageHelper", "[copyImageResultBundle] imageRect is : " + imageRect);
        }
        String scaleType = bundle.getString("imageScaleType");
        if (!TextUtils.isEmpty(scaleType)) {
            imageBundle.putString("imageScaleType", scaleType);
            ContentCatcherLog.info("ProcessImageHelper", "[copyImageResultBundle] scaleType is : " + scaleType);
        }
        String galleryPath = bundle.getString("gallery_path");
        if (!TextUtils.isEmpty(galleryPath)) {
            imageBundle.putString("gallery_path", galleryPath);
            ContentCatcherLog.info("ProcessImageHelper", "[copyImageResultBundle] galleryPath is : " + galleryPath);
        }
        ContentCatcherLog.info("ProcessImageHelper", "[copyImageResultBundle] <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        return imageBundle;
    }

    /**
     * Rebuilds a web text result around the current press point, converting chunk_content from one
     * escaped string into a JSON list.
     */
    public static Bundle webChunkBundle(Bundle result, GrabPointContentSingleProcess process) {
        Bundle webChunk = new Bundle();
        webChunk.putInt("pointX", process.getPressPoint().x);
        webChunk.putInt("pointY", process.getPressPoint().y);
        webChunk.putString("url", result.getString("url"));
        webChunk.putString("title", result.getString("title"));
        webChunk.putString("content", result.getString("content"));
        //组装chunk_content
        String chunk_content = result.getString("chunk_content", "");
        // The Java literal "\\\\n" is the regex \\n, which matches a backslash followed by the
        // letter n, not a newline character. For example, the text a\nb with a literal backslash
        // gives ["a","b"]; an empty string gives a one-element list holding "".
        webChunk.putString("chunk_content", StringUtils.listToJsonString(Arrays.asList(chunk_content.split("\\\\n"))));
        webChunk.putString("content_rect", result.getString("content_rect"));
        webChunk.putString("content_source", result.getString("content_source"));
        webChunk.putString("content_category", result.getString("content_category"));
        return webChunk;
    }

    /**
     * Mutates and returns the given bundle. content_rect is replaced by the split-adjusted
     * rectangle, which becomes null when the original was missing or not valid JSON.
     */
    public static Bundle addWindowRectInfo(Bundle bundle, GrabPointContentSingleProcess process) {
        bundle.putBoolean("usePureScreenShot", process.isUsePureScreenShot());
        bundle.putString("content_rect", getAdapterContentRect(bundle, process));
        bundle.putInt("windowType", process.getWindowType());
        bundle.putParcelable("windowRect", process.getSplitRect());
        return bundle;
    }

    /**
     * Builds a fresh screenshot request that keeps the source and category of the failed result.
     */
    public static Bundle screenShotFailureBundle(Bundle bundle, GrabPointContentSingleProcess process) {
        Bundle screenShotEvent = new Bundle();
        screenShotEvent.putBoolean("needTakeScreenShot", true);
        screenShotEvent.putInt("pointX", process.getPressPoint().x);
        screenShotEvent.putInt("pointY", process.getPressPoint().y);
        screenShotEvent.putBoolean("usePureScreenShot", process.isUsePureScreenShot());
        screenShotEvent.putString("content_source", bundle.getString("content_source"));
        screenShotEvent.putString("content_category", bundle.getString("content_category"));
        // The failure fields are copied only when failure_type is present; message and exception
        // are then copied even if they are absent (null).
        if (bundle.containsKey("failure_type")) {
            screenShotEvent.putString("failure_type", bundle.getString("failure_type"));
            screenShotEvent.putString("failure_message", bundle.getString("failure_message"));
            screenShotEvent.putString("failure_exception", bundle.getString("failure_exception"));
        }
        return screenShotEvent;
    }

    /**
     * Same copy as editorResultBundle without imageRect, with the category forced to "text-view".
     */
    public static Bundle textResultBundle(Bundle result, GrabPointContentSingleProcess process) {
        Bundle resultClone = new Bundle();
        resultClone.putInt("pointX", process.getPressPoint().x);
        resultClone.putInt("pointY", process.getPressPoint().y);
        resultClone.putString("content", result.getString("content"));
        resultClone.putString("content_rect", result.getString("content_rect"));
        resultClone.putString("content_source", result.getString("content_source"));
        resultClone.putString("content_category", "text-view");
        return resultClone;
    }

    /**
     * Returns null when the rectangle is missing, empty or not parseable as JSON; otherwise
     * returns the JSON, shifted into the split window's coordinates when a pure screenshot is in
     * use.
     */
    public static String getAdapterContentRect(Bundle bundle, GrabPointContentSingleProcess process) {
        String screenContentRect = bundle.getString("content_rect");
        ContentCatcherLog.debug("ProcessImageHelper", "[getAdapterContentRect] screen rect is " + screenContentRect);
        if (screenContentRect == null || TextUtils.isEmpty(screenContentRect)) {
            return null;
        }
        JSONObject screenRectJsonObject = null;
        try {
            screenRectJsonObject = new JSONObject(screenContentRect);
        } catch (JSONException e) {
            ContentCatcherLog.error("ProcessImageHelper", "[getAdapterContentRect] JSONException : " + e);
        }
        if (screenRectJsonObject == null) {
            return null;
        }

        try {
            int splitX = process.getSplitPoint().x;
            int splitY = process.getSplitPoint().y;
            // optInt yields 0 for a missing key, so a rectangle without "left" never passes left
            // >= splitX once splitX is positive, and is left unshifted.
            int left = screenRectJsonObject.optInt("left");
            int top = screenRectJsonObject.optInt("top");
            int right = screenRectJsonObject.optInt("right");
            int bottom = screenRectJsonObject.optInt("bottom");

            // Each axis is shifted only when its split offset is positive and the rectangle starts
            // at or past it. Example: split (540, 0), left 600, right 900 gives left 60 and right
            // 360, while top and bottom stay as they are because splitY is 0.
            if(splitX > 0 && left >= splitX && process.isUsePureScreenShot()) {
                screenRectJsonObject.put("left", left - splitX);
                screenRectJsonObject.put("right", right - splitX);
            }
            if(splitY > 0 && top >= splitY && process.isUsePureScreenShot()) {
                screenRectJsonObject.put("top", top - splitY);
                screenRectJsonObject.put("bottom", bottom - splitY);
            }
        } catch (Throwable e) {
            ContentCatcherLog.error("ProcessImageHelper","[getAdapterContentRect] throwable : " + e);
        }

        ContentCatcherLog.debug("ProcessImageHelper", "[getAdapterContentRect] screen rect out " + screenRectJsonObject.toString());
        return screenRectJsonObject.toString();
    }

    /**
     * 拦截前对webView大图做提前下载
     *
     * @return true是直接返回单图先不截屏，false 要结束本次catcher走全局截屏
     */
    public static boolean prepareImageDownload(Context context, Bundle bundle) {
        // With no imageUrl the bundle is left untouched and the method returns true.
        boolean isDownloaded = true;
        String imageUrl = bundle.getString("imageUrl");
        if (!TextUtils.isEmpty(imageUrl)) {
            // When the helper reports no download support, the image is fetched here and imageUrl
            // is blanked whether or not the fetch succeeded.
            if (!EvveVelHelper.isDownloadImageSupported(context)) {
                //非vTouch。自己下载
                isDownloaded = ProcessOKHttpHelper.downloadImage(imageUrl);
                bundle.putString("imageUrl", "");
            } else {
                //evveVel。清空上一次记录
                ProcessOKHttpHelper.clearOldGrabbedImage();
                isDownloaded = true;
            }

            // On a failed download, the bundle is rewritten in place as a screenshot request; the
            // failure_type key set here is the one screenShotFailureBundle checks before copying
            // failure details.
            if (!isDownloaded) {
                //下载失败走截屏
                bundle.putBoolean("takeScreenShot", true);
                bundle.putString("content_category", "shot-screen");
                bundle.putString("content_source", "download_failure");
                bundle.putString("failure_type", "failure_not_intercept");
                bundle.putString("failure_message", "webView_download_image_failure");
            }
        }
        return isDownloaded;
    }
}
