/*
 * Helpers over a Node tree. One picks a name for a node's class, and the other stamps each
 * descendant with its parent's token.
 */
package app.util;

import android.view.View;

import java.util.List;

import vivo.contentcatcher.Node;

public class NodeUtils {
    /**
     * Returns the first classPath entry. An absent or empty path gives android.view.View's name,
     * and a null node gives the literal string "null".
     */
    public static String getNodeClassName(Node node) {
        String result = null;
        if (node != null) {
            List<String> classes = node.getClassPath();
            if (classes == null || classes.size() == 0) {
                result = View.class.getName();
            } else {
                result = classes.get(0);
            }

        } else {
            result = "null";
        }

        return result;
    }

    /**
     * Recurses depth-first, setting each child's extra to its direct parent's token as a string.
     * The starting node gets rootNode's token, or keeps its own extra when rootNode is null.
     * Returns the same node it was given.
     */
    public static Node setNodeExtra(Node node, Node rootNode) {

        if (node == null) {
            return null;
        }

        if (rootNode != null) {
            node.extra = "" + rootNode.token;
        }

        int count = node.getChildCount();
        for (int i = 0; i < count; i++) {
            Node child = node.getChildAt(i);
            setNodeExtra(child, node);
        }

        return node;
    }

}
