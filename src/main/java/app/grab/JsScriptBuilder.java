/*
 * Produces the JavaScript snippets that are run in web content: small builders turn Java values
 * into `var` declarations, and loaders return larger scripts by file name. The larger scripts come
 * from a "js" directory under the app's files directory when that directory exists, and from the
 * bundled assets otherwise, with an empty read reported to ConfigurationMonitor. Builder output is
 * plain string concatenation, so each value lands in the script exactly as given.
 * `buildPressOffsetScript` also works out a scroll offset from view geometry, and
 * `findVisibleNode` picks a node with a non-empty rectangle.
 */
package app.grab;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import app.util.FileUtils;
import report.monitor.ConfigurationMonitor;

import vivo.contentcatcher.Node;

public class JsScriptBuilder {

    /**
     * Declares the same three variables as buildWebImageScript but with empty strings, so a script
     * reading tag, source or attrName still finds them defined when no configuration applies.
     */
    public static String emptyWebImageScript() {
        StringBuilder builder = new StringBuilder();
        builder.append("var tag='';");
        builder.append("var source='';");
        builder.append("var attrName='';");
        return builder.toString();
    }

    /**
     * Default counterpart of buildWebNodeScript: empty strings and a layer of 0.
     */
    public static String emptyWebNodeScript() {
        StringBuilder builder = new StringBuilder();
        builder.append("var nodeTag='';");
        builder.append("var nodeId='';");
        builder.append("var nodeClass='';");
        builder.append("var nodeLayer=0;");
        return builder.toString();
    }

    /**
     * Each string is wrapped in single quotes with no escaping, so a value containing a quote or
     * backslash changes the generated script; nodeLayer is written as a bare number.
     */
    public static String buildWebNodeScript(String nodeTag, String nodeId, String nodeClass, int nodeLayer) {
        StringBuilder builder = new StringBuilder();
        builder.append("var nodeTag='").append(nodeTag).append("';");
        builder.append("var nodeId='").append(nodeId).append("';");
        builder.append("var nodeClass='").append(nodeClass).append("';");
        builder.append("var nodeLayer=").append(nodeLayer).append(";");
        return builder.toString();
    }

    public static String buildWebImageScript(String tag, String source, String attrName) {
        StringBuilder builder = new StringBuilder();
        builder.append("var tag='").append(tag).append("';");
        builder.append("var source='").append(source).append("';");
        builder.append("var attrName='").append(attrName).append("';");
        return builder.toString();
    }

    /**
     * The JSON text becomes a JavaScript literal, so "[]" yields an empty array and "null" yields
     * null.
     */
    public static String buildChunkScript(String thunkJson) {
        StringBuilder builder = new StringBuilder();
        builder.append("var chunk=").append(thunkJson).append(";");
        return builder.toString();
    }

    /**
     * A single press is a press whose start and end points are the same.
     */
    public static String buildPressScript(Point lastTouchPoint, Node scrollNode, Node drawHeight) {
        return buildPressOffsetScript(lastTouchPoint, lastTouchPoint, scrollNode, drawHeight);
    }

    /**
     * Returns the asset text even when it is empty or missing, after reporting the failure, so
     * callers must handle an empty result.
     */
    private static String loadScript(final Context context,String path) {
        String js = FileUtils.readAsset(context, path);
        if(TextUtils.isEmpty(js)){
            ConfigurationMonitor.reportReadJSFromAssets(context,path);
        }
        return js;
    }

    /**
     * Resolves path against the app's files directory, so "js/x.js" reads filesDir/js/x.js.
     */
    private static String loadScriptFromFiles(final Context context, String path) {
        String js = FileUtils.readFile(context.getFilesDir().getPath() + File.separator + path);
        if (TextUtils.isEmpty(js)) {
            ConfigurationMonitor.reportReadJSFromFile(context, path);
        }
        return js;
    }

    /**
     * Only the "js" directory's existence decides the source: if it exists but lacks this file,
     * the file read comes back empty and is reported, and the asset copy is not used as a
     * fallback. The other get…Script loaders below follow the same rule.
     */
    public static String getJvInputScript(Context context) {
        String path = context.getFilesDir().getPath() + File.separator + "js";
        File file = new File(path);
        if (!file.exists()) {
            return loadScript(context, "js/get_jv_input.js");
        } else {
            return loadScriptFromFiles(context, "js/get_jv_input.js");
        }
    }

    /**
     * The extras bundle is not read; the flag is always true.
     */
    public static String getNeedOffsetYScript(Bundle extras) {
        StringBuilder builder = new StringBuilder();
        builder.append("var need_offsety=true;");
        return builder.toString();
    }

    /**
     * ttsAction is inserted unquoted, so it must already be a valid JavaScript expression such as
     * a number or a quoted string. ttsRect is flattened by Rect.flattenToString into "left top
     * right bottom", for example "0 100 720 400".
     */
    public static String buildTtsScript(String packageName, String ttsAction, Rect ttsRect) {
        StringBuilder builder = new StringBuilder();
        // An empty or null package name becomes the JavaScript value undefined instead of an empty
        // string, so the script can tell "no package" apart from a name.
        if (TextUtils.isEmpty(packageName)) {
            builder.append("var packageName  = ");
            builder.append("undefined");
            builder.append(";");
            builder.append("var ttsAction = ");
            builder.append(ttsAction);
            builder.append(";");
            builder.append("var ttsRect = '");
            builder.append(ttsRect.flattenToString());
            builder.append("';");
        } else {
            builder.append("var packageName  = ");
            builder.append("'");
            builder.append(packageName);
            builder.append("'");
            builder.append(";");
            builder.append("var ttsAction = ");
            builder.append(ttsAction);
            builder.append(";");
            builder.append("var ttsRect = '");
            builder.append(ttsRect.flattenToString());
            builder.append("';");
        }
        return builder.toString();
    }

    /**
     * Same rule for packageName as buildTtsScript, without the TTS variables.
     */
    public static String buildPackageNameScript(String packageName) {
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(packageName)) {
            builder.append("var packageName  = ");
            builder.append("undefined");
            builder.append(";");
        } else {
            builder.append("var packageName  = ");
            builder.append("'");
            builder.append(packageName);
            builder.append("'");
            builder.append(";");
        }
        return builder.toString();
    }

    /**
     * offsetX is rect.left only when the node is scrolled horizontally (scrollX > 0), else 0. For
     * offsetY, a positive scrollY is replaced by rect.top, and any non-zero result is then
     * replaced by drawHeight's bottom when drawHeight is given. Example: scrollY 120, rect.top
     * 200, no drawHeight gives 200; with a drawHeight whose bottom is 300 it gives 300; scrollY 0
     * gives 0 either way.
     */
    public static String buildPressOffsetScript(Point lastTouchPoint, Point curTouchPoint, Node scrollNode, Node drawHeight) {
        StringBuilder builder = new StringBuilder();
        int offsetX = 0;
        // a non-positive scrollY is kept as the offset
        int offsetY = scrollNode.scrollY;
        Rect rect = scrollNode.getViewRect();
        if (scrollNode.scrollX > 0) {
            offsetX = rect.left;
        }
        if (offsetY > 0) {
            offsetY = rect.top;
        }
        if (offsetY != 0 && drawHeight != null) {
            offsetY = drawHeight.getViewRect().bottom;
        }
        // Touch coordinates are written unchanged; the offsets are left to the script to apply.
        builder.append("var pressX1 = ").append(lastTouchPoint.x).append(";");
        builder.append("var pressX2 = ").append(curTouchPoint.x).append(";");
        builder.append("var pressY1 = ").append(lastTouchPoint.y).append(";");
        builder.append("var pressY2 = ").append(curTouchPoint.y).append(";");
        builder.append("var offsetX = ").append(offsetX).append(";");
        builder.append("var offsetY = ").append(offsetY).append(";");
        return builder.toString();
    }

    public static String getPointScript(Context context) {
        String path = context.getFilesDir().getPath() + File.separator + "js";
        File file =  new File(path);
        if (!file.exists()) {
            return loadScript(context, "js/get-point.js");
        } else {
            return loadScriptFromFiles(context, "js/get-point.js");
        }
    }

    public static String getPointDoubleScript(Context context) {
        String path = context.getFilesDir().getPath() + File.separator + "js";
        File file = new File(path);
        if (!file.exists()) {
            return loadScript(context, "js/get-point-double.js");
        } else {
            return loadScriptFromFiles(context, "js/get-point-double.js");
        }
    }

    /**
     * Collections.reverse works in place, so the caller's list stays reversed afterwards; the scan
     * then returns the node that was last in the original order whose rectangle has non-zero width
     * and height.
     */
    public static Node findVisibleNode(List<Node> nodeList) {
        if(nodeList == null || nodeList.size() == 0) {
            return null;
        }

        Collections.reverse(nodeList);
        for (Node node : nodeList) {
            Rect rect = node.getViewRect();
            if (rect.width() != 0 && rect.height() != 0) {
                return node;
            }
        }
        return null;
    }

    public static String getObbScript(Context context) {
        String path = context.getFilesDir().getPath() + File.separator + "js";
        File file = new File(path);
        if (!file.exists()) {
            return loadScript(context, "js/get-obb.js");
        } else {
            return loadScriptFromFiles(context, "js/get-obb.js");
        }
    }

    public static String getTtsProcessScript(Context context) {
        String path = context.getFilesDir().getPath() + File.separator + "js";
        File file = new File(path);
        if (!file.exists()) {
            return loadScript(context, "js/tts-process.js");
        } else {
            return loadScriptFromFiles(context, "js/tts-process.js");
        }
    }

    public static String getWholeScript(Context context) {
        String path = context.getFilesDir().getPath() + File.separator + "js";
        File file = new File(path);
        if (!file.exists()) {
            return loadScript(context, "js/get-whole.js");
        } else {
            return loadScriptFromFiles(context, "js/get-whole.js");
        }

    }

}
