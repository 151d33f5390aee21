/*
 * Part of the device stand-in: reads a view tree, as the device framework would capture it, from
 * JSON. Each node: classPath (array), rect ([left, top, right, bottom]), text, token, viewId,
 * scrollX, scrollY, children (array of nodes).
 */
package host;

import android.graphics.Rect;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

import vivo.contentcatcher.Node;

public class NodeJson {
    public static Node read(String path) throws Exception {
        return parse(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
    }

    public static Node parse(JSONObject json) {
        Node node = new Node();
        JSONArray classPath = json.optJSONArray("classPath");
        for (int i = 0; classPath != null && i < classPath.length(); i++) {
            node.classPath.add(classPath.optString(i));
        }
        JSONArray rect = json.optJSONArray("rect");
        if (rect != null) {
            node.setRect(new Rect(rect.optInt(0), rect.optInt(1), rect.optInt(2), rect.optInt(3)));
        }
        node.text = json.optString("text", null);
        node.viewId = json.optString("viewId", null);
        node.token = json.optInt("token");
        node.scrollX = json.optInt("scrollX");
        node.scrollY = json.optInt("scrollY");
        JSONArray children = json.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            Node child = parse(children.optJSONObject(i));
            child.setParent(node);
            node.setChildViewInList(child);
        }
        return node;
    }
}
