/*
 * Chooses the first node that the shared configuration lists in its catcher web-view white list
 * and passes it to the host as a one-element list. When no node qualifies, or the bundle is
 * missing, it reports failure with the wrapper's extras. finishNode then builds a fresh bundle for
 * the host's requestContentOther, carrying the action and the tokens of the chosen and
 * start-context nodes.
 */
package app.analyzer;

import android.content.Context;
import android.os.Bundle;

import analyse.NodeWrapper;

import app.log.ContentCatcherLog;

import com.vivo.contentcatcher.config.process.ConfigurationDecoration;
import com.vivo.contentcatcher.process.process.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import vivo.contentcatcher.Node;

public class JoViInputLookupAnalyzer extends NodeAnalyzer {
    protected JoViInputLookupAnalyzer(BaseProcess host) {
        super(host);
    }

    @Override
    public void startNode(NodeWrapper wrapper, Bundle bundle) {
        if (bundle == null) {
            ContentCatcherLog.warn("JoViInputPostFindLookup", "[startLookupNode] bundle is null.");
            host.reportCatcherFailed(wrapper.getExtras());
            return;
        }
        for (NodeWrapper.NodeEntity entity : wrapper.getNodeEntities()) {
            Node node = entity.node;
            if (ConfigurationDecoration.getInstance().isInCatcherWebViewWhiteList(node)) {
                List<Node> list = new ArrayList<>();
                list.add(node);
                host.finishAnalyzeNode(1, list);
                return;
            }
        }
        host.reportCatcherFailed(wrapper.getExtras());
    }

    @Override
    public void finishNode(Node jovAppNode, Bundle bundle, Context contxt, Node startContextNode) {
        ContentCatcherLog.debug("JoViInputPostFindLookup", "[finishLookupNode] start node=" + jovAppNode + ",titleNode=" + startContextNode);
        Bundle _bundle = new Bundle();
        // Only the action is carried over from the incoming bundle, defaulting to -99 when that
        // bundle lacks it.
        _bundle.putInt("action", bundle.getInt("action", -99));
        // A null node sends 0 in place of its token; the start-context node below is handled the
        // same way.
        _bundle.putInt("webViewHashCode", jovAppNode == null ? 0 : jovAppNode.token);
        _bundle.putInt("titleNodeHashCode", startContextNode == null ? 0 : startContextNode.token);
        _bundle.putInt("grabWebViewType", 8);
        host.requestContentOther(_bundle);
    }
}
