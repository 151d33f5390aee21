/*
 * Chooses the first node whose class path contains a single view name, or whose view id equals a
 * single id, both read from the bundle, and hands it to the host. Otherwise it reports failure
 * with that bundle. finishNode reports success with the bundle unchanged.
 */
package app.analyzer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import analyse.NodeWrapper;

import app.log.ContentCatcherLog;

import com.vivo.contentcatcher.process.process.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import vivo.contentcatcher.Node;

public class TtsAnalyzer extends NodeAnalyzer {
    protected TtsAnalyzer(BaseProcess host) {
        super(host);
    }

    @Override
    public void startNode(NodeWrapper wrapper, Bundle bundle) {
        if (bundle == null) {
            ContentCatcherLog.warn("TTSAnalyzer", "[startAnalyzeNode] bundle is null.");
            host.reportCatcherFailed(wrapper.getExtras());
            return;
        }
        List<NodeWrapper.NodeEntity> nodes = wrapper.getNodeEntities();
        String findView = bundle.getString("findView");
        String findViewId = bundle.getString("findViewId");
        ContentCatcherLog.debug("TTSAnalyzer", "[startAnalyzeNode] findView is " + findView + ",findViewId is " + findViewId);
        for (NodeWrapper.NodeEntity entity : nodes) {
            Node node = entity.node;
            // Within each node the class test runs first; an empty or absent view name skips it,
            // so only the id can match.
            if (!TextUtils.isEmpty(findView) && node.classPath.contains(findView)) {
                List<Node> nodeList = new ArrayList<>();
                nodeList.add(node);
                host.finishAnalyzeNode(1, nodeList);
                return;
            } else if (findViewId != null && findViewId.equals(node.viewId)) {
                List<Node> nodeList = new ArrayList<>();
                nodeList.add(node);
                host.finishAnalyzeNode(1, nodeList);
                return;
            }
        }
        // Reached only when no node matched, including when the entity list is empty.
        host.reportCatcherFailed(bundle);
    }

    @Override
    public void finishNode(Node jovAppNode, Bundle bundle, Context contxt, Node startContextNode) {
        host.reportCatcherSucceed(bundle);
    }
}
