/*
 * Turns per-component configuration into script variables and finds layout nodes that match
 * configured search views. `getConfigChunkJs`, `getWebImageScript` and `getWebNodeScript` fetch a
 * bean for the given ComponentName from the ConfigurationDecoration singleton and hand its fields
 * to JsScriptBuilder, falling back to its empty scripts when nothing is configured.
 * `findSearchViewNode` pairs each search view with the node list stored under the same index in a
 * SparseArray. It then uses `findMatchingNode` to pick a candidate and `matchNode` to confirm that
 * a required child view is present in the same list.
 */
package app.grab;

import android.content.ComponentName;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelBrowserTitleWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelChunkViewWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelWebImageWhiteList;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelWebNodeBlackList;
import com.vivo.contentcatcher.config.process.ConfigurationDecoration;

import java.util.ArrayList;
import java.util.List;

import app.log.ContentCatcherLog;
import app.util3.StringUtils;

import vivo.contentcatcher.Node;

public class ProcessConfigHelper {

    /**
     * With no child described, the container match alone is enough. The container's viewClass
     * chooses the test: when it is set, the child's class path is compared through
     * StringUtils.anyStartsWith against each node's class path; otherwise a node's viewId must
     * equal the child's id exactly. Any one node passing is enough.
     */
    private static boolean matchNode(List<Node> nodes, EvveVelBrowserTitleWhiteList.ListBean.ConfigBean.SearchViewsBean.ContainViewBean containViewBean, String viewClass) {
        EvveVelBrowserTitleWhiteList.ListBean.ConfigBean.SearchViewsBean.ContainViewBean.ChildBean childBean = containViewBean.getChild();
        if (childBean == null) {
            return true;
        }
        String classPath = childBean.getViewClass();
        String viewID = childBean.getViewId();
        for (Node node : nodes) {
            if (!TextUtils.isEmpty(viewClass)) {
                if (StringUtils.anyStartsWith(classPath, node.getClassPath()))
                    return true;
            } else {
                if (TextUtils.equals(viewID, node.viewId))
                    return true;
            }
        }
        return false;
    }

    /**
     * A null list serialises to "null", so the script then sees chunk = null. If serialisation
     * throws, an empty array "[]" is used instead, so the script always receives a chunk variable.
     */
    public static String getConfigChunkJs(ComponentName activeComponentName) {
        String chunkJson = "";
        List<EvveVelChunkViewWhiteList.ListBean.ConfigBean.ThunkBean> list = ConfigurationDecoration.getInstance().getJsChunk(activeComponentName);
        try {
            chunkJson = new Gson().toJson(list);
        } catch (Exception e) {
            chunkJson = new Gson().toJson(new ArrayList<EvveVelChunkViewWhiteList.ListBean.ConfigBean.ThunkBean>());
            ContentCatcherLog.errorWithThrowable("ProcessConfigHelper", "[getConfigChunkJS] exception ", e);
        }

        return JsScriptBuilder.buildChunkScript(chunkJson);
    }

    /**
     * When the container names a class, every node is a candidate and the one with the largest
     * rect.bottom wins (the first on ties, since the comparison is strict). Otherwise the first
     * node whose viewId equals the container's id wins. Example: bottoms 300, 800, 800 pick the
     * second node.
     */
    private static Node findMatchingNode(List<Node> nodes, EvveVelBrowserTitleWhiteList.ListBean.ConfigBean.SearchViewsBean search) {
        if (search == null)
            return null;

        EvveVelBrowserTitleWhiteList.ListBean.ConfigBean.SearchViewsBean.ContainViewBean containView = search.getContainView();
        String viewClass = containView.getViewClass();
        String viewID = containView.getViewId();
        Node prob = null;
        int maxBottom = -1;
        for (Node node : nodes) {
            if (!TextUtils.isEmpty(viewClass)) {
                int tmpBottom = node.rect.bottom;
                if (maxBottom < tmpBottom) {
                    prob = node;
                    maxBottom = tmpBottom;
                }
            } else {
                if (TextUtils.equals(viewID, node.viewId)) {
                    prob = node;
                    break;
                }
            }
        }
        // A candidate is discarded unless the configured child is also found in the same list, so
        // a class match alone is not enough.
        if (!matchNode(nodes, containView, viewClass))
            prob = null;
        return prob;
    }

    public static String getWebImageScript(ComponentName componentName) {
        EvveVelWebImageWhiteList.ListBean listBean = ConfigurationDecoration.getInstance().getWebImageListBean(componentName);

        if (listBean != null) {
            String tag = listBean.getTag();
            String source = listBean.getSource();
            String attrName = listBean.getAttrName();
            return JsScriptBuilder.buildWebImageScript(tag, source, attrName);
        }

        return JsScriptBuilder.emptyWebImageScript();
    }

    public static String getWebNodeScript(ComponentName componentName) {
        EvveVelWebNodeBlackList.ListBean listBean = ConfigurationDecoration.getInstance().getWebNodeBean(componentName);

        if (listBean != null) {
            String nodeTag = listBean.getNodeTag();
            String nodeId = listBean.getNodeId();
            String nodeClass = listBean.getNodeClass();
            int nodeLayer = listBean.getNodeLayer();
            return JsScriptBuilder.buildWebNodeScript(nodeTag, nodeId, nodeClass, nodeLayer);
        }

        return JsScriptBuilder.emptyWebNodeScript();
    }

    /**
     * Both values fall back to 0 when the size is null or either side is 0; for example (1080, 0)
     * yields width 0 and height 0, not 1080.
     */
    public static String getScreenSizeScript(Point screenSize) {
        int width = 0;
        int height = 0;

        if (screenSize != null && screenSize.x != 0 && screenSize.y != 0) {
            width = screenSize.x;
            height = screenSize.y;
        }
        return "var screenWidth = " + width + ";var screenHeight = " + height + ";";
    }

    /**
     * Search view i is checked only against the node list stored under key i. Indices with no
     * entry are skipped, and the first index that yields a confirmed node ends the search.
     */
    public static Node findSearchViewNode(SparseArray<List<Node>> layoutNodes, List<EvveVelBrowserTitleWhiteList.ListBean.ConfigBean.SearchViewsBean> searchViews) {
        if (searchViews == null || layoutNodes == null) {
            return null;
        }
        for (int i = 0, size = searchViews.size(); i < size; i++) {
            EvveVelBrowserTitleWhiteList.ListBean.ConfigBean.SearchViewsBean search = searchViews.get(i);
            if (layoutNodes.indexOfKey(i) >= 0) {
                Node node = findMatchingNode(layoutNodes.get(i), search);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

}
