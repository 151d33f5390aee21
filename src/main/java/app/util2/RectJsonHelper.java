/*
 * Serializes the four edges of a rectangle into a JSON object string, taking either a Rect
 * directly or a Node's view rect. Returns null if building the JSON throws.
 */
package app.util2;

import android.graphics.Rect;

import app.log.ContentCatcherLog;
import org.json.JSONException;
import org.json.JSONObject;

import vivo.contentcatcher.Node;

public class RectJsonHelper {

    /**
     * For example, Rect(0, 0, 100, 50) gives {"left":0,"top":0,"right":100,"bottom":50}. Only
     * JSONException is caught, so a null rect throws instead of returning null.
     */
    public static String rectToJson(Rect rect) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("left", rect.left);
            jSONObject.put("top", rect.top);
            jSONObject.put("right", rect.right);
            jSONObject.put("bottom", rect.bottom);
            return jSONObject.toString();
        } catch (JSONException unused) {
            ContentCatcherLog.error("ProcessRectHelper", "[getContentRect] enter JSONException");
            return null;
        }
    }

    public static String nodeRectToJson(Node node) {
        JSONObject jSONObject = new JSONObject();
        try {
            // A null view rect throws here, because only JSONException is caught.
            Rect rect = node.getViewRect();
            jSONObject.put("left", rect.left);
            jSONObject.put("top", rect.top);
            jSONObject.put("right", rect.right);
            jSONObject.put("bottom", rect.bottom);
            return jSONObject.toString();
        } catch (JSONException unused) {
            ContentCatcherLog.error("ProcessRectHelper", "[getContentRect] enter JSONException");
            return null;
        }
    }
}
