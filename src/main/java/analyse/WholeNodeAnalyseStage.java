/*
 * Collects every node of the view tree in preorder into a fresh list of entities with type 0 and
 * depth counted from 0 at the root, and sets it as the wrapper's node entities. No flag or label
 * is assigned.
 */
package analyse;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import app.log.ContentCatcherLog;
import vivo.contentcatcher.Node;
import com.vivo.contentcatcher.process.process.BaseProcess;

public class WholeNodeAnalyseStage extends AbstractAnalyseStage {
    public WholeNodeAnalyseStage(AbstractAnalyseStage prevStage, BaseProcess processor) {
        super(prevStage, processor);
    }

    @Override
    protected void onPrepare(NodeWrapper nodeWrapper){
        long startTime = SystemClock.uptimeMillis();
        List<NodeWrapper.NodeEntity> nodeEntities = new ArrayList<>();
        collectWholeNodes(nodeWrapper.getNode(), nodeEntities, 0);
        nodeWrapper.setNodeEntities(nodeEntities);
        long endTime = SystemClock.uptimeMillis();
        ContentCatcherLog.debug("ProcessWholeNodeAnalyseStage", "[visitNode] visit tree node cost time " + (endTime - startTime));
    }

    private void collectWholeNodes(Node node, List<NodeWrapper.NodeEntity> result, int currDepth){
        // A null node, including a null root, adds nothing, so a missing tree leaves an empty
        // list.
        if (node == null){
            return ;
        }
        NodeWrapper.NodeEntity nodeEntity = new NodeWrapper.NodeEntity();
        nodeEntity.type = 0;
        nodeEntity.node = node;
        nodeEntity.depth = currDepth;
        result.add(nodeEntity);
        int childCount = node.getChildCount();
        for (int i=0; i<childCount; ++i){
            collectWholeNodes(node.getChildAt(i), result, currDepth+1);
        }
    }
}
