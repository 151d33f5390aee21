/*
 * Checks whether the analysed entities include a web view or a map view and reports which one. The
 * first entity of type 1 or type 2 in list order decides: type 1 sends that node to
 * finishAnalyzeNode with type 1, type 2 reports success with "hasMapView" true. An empty list
 * counts as success with "hasWebView" false, and a non-empty list with neither type reports
 * failure with the wrapper's extras.
 */
package analyse;

import android.os.Bundle;

import app.log.ContentCatcherLog;

import com.vivo.contentcatcher.process.process.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import vivo.contentcatcher.Node;

/**
 * Only the onFinish hook is overridden; filtering is left to the superclass.
 */
public class PostWebViewProcessStage extends FilterAnalyseStage {

    /**
     * 构造方法
     *
     * @param processor 节点分析处理器
     * @param process   节点处理视图
     */
    public PostWebViewProcessStage(AbstractAnalyseStage processor, BaseProcess process) {
        super(processor, process);
    }

    @Override
    protected void onFinish(NodeWrapper nodeWrapper) {
        List<NodeWrapper.NodeEntity> nodeEntities = nodeWrapper.getNodeEntities();
        // Missing or empty entities are not an error here but a negative answer, so success is
        // reported.
        if (nodeEntities == null || nodeEntities.isEmpty()) {
            Bundle res = new Bundle();
            res.putBoolean("hasWebView", false);
            this.processor.reportCatcherSucceed(res);
            return;
        }
        boolean success = false;
        // Each entity is logged until a decision is made; the loop stops at the first type 1 or
        // type 2 entity, so only one report is sent.
        for (NodeWrapper.NodeEntity nodeEntity : nodeEntities) {
            ContentCatcherLog.debug("PostWebViewProcessAnalyseStage", "[finishNodeWrapper] target node, depth:"
                    + nodeEntity.depth + ", nodeType:" +
                    nodeEntity.type + ", nodeRect:" + nodeEntity.node.getViewRect() +
                    ", classPath:" + nodeEntity.node.getClassPath());
            int nodeType = nodeEntity.type;
            if (nodeType == 1) {
                List<Node> targetNodes = new ArrayList<>();
                targetNodes.add(nodeEntity.node);
                // The node list always holds exactly this one web view node.
                this.processor.finishAnalyzeNode(1, targetNodes);
                success = true;
                break;
            } else if (nodeType == 2) {
                Bundle res = new Bundle();
                res.putBoolean("hasMapView", true);
                this.processor.reportCatcherSucceed(res);
                success = true;
                break;
            }
        }
        // Reached only when no entity had type 1 or 2, so exactly one report goes out on every
        // path.
        if (!success) {
            this.processor.reportCatcherFailed(nodeWrapper.getExtras());
        }
    }
}
