/*
 * Collects the view tree for speech reading. A preorder walk makes an entity for each node whose
 * view rect has neither a negative right nor a negative bottom. Each entity is labelled by depth,
 * per-depth index and class path hash. The same entities are stored as both the wrapper's node
 * entities and its result entities.
 */
package analyse;

import android.graphics.Rect;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.ContentCatcherLog;
import vivo.contentcatcher.Node;
import com.vivo.contentcatcher.process.process.BaseProcess;

public class TtsNodeAnalyseStage extends AbstractAnalyseStage {
    /**
     * Holds the same entities as collectedNodes, in the same order.
     */
    private List<NodeWrapper.NodeEntity> nodeList = new ArrayList<>();
    private List<NodeWrapper.NodeEntity> collectedNodes = new ArrayList<>();

    public TtsNodeAnalyseStage(AbstractAnalyseStage prevStage, BaseProcess processor) {
        super(prevStage, processor);
    }

    @Override
    protected void onPrepare(NodeWrapper nodeWrapper) {
        long startTime = SystemClock.uptimeMillis();
        Map<Integer, Integer> store = new HashMap<>();
        collectNodeTree(nodeWrapper.getNode(),0, store);
        nodeWrapper.setNodeEntities(nodeList);
        nodeWrapper.setResultEntities(this.collectedNodes);
        long endTime = SystemClock.uptimeMillis();
        ContentCatcherLog.debug("ProcessTtsNodeAnalyseStage", "[visitNode] visit tree node cost time " + (endTime - startTime));
    }

    private void collectNodeTree(Node child, int currDepth, Map<Integer, Integer> store) {
        if (child == null) {
            return;
        }
        // A skipped node's children are still visited, since only collectNode applies the
        // visibility check.
        collectNode(child, currDepth, store);
        int childCount = child.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            collectNodeTree(child.getChildAt(i), currDepth + 1, store);
        }
    }

    private void collectNode(Node child, int currDepth, Map<Integer, Integer> saveDepth) {
        Rect rect = child.getViewRect();
        // 去除节点不可见的
        if (rect.right < 0 || rect.bottom < 0){
            return;
        }
        NodeWrapper.NodeEntity nodeEntity = new NodeWrapper.NodeEntity();
        nodeEntity.type = 0;
        nodeEntity.node = child;
        nodeEntity.flag = child.token;
        nodeEntity.depth = currDepth;
        // Same label scheme as the point stage: e.g. depth 1, index 0 and masked hash 77 give
        // "1077".
        nodeEntity.label = buildNodeIdentify(child, currDepth, saveDepth);
        nodeList.add(nodeEntity);
        collectedNodes.add(nodeEntity);
            ContentCatcherLog.info("ProcessTtsNodeAnalyseStage", "[collectNodeSets] right node, depth:" + currDepth + ", index:" + saveDepth.get(currDepth)
                    + ", viewId:" + child.viewId + ", rect:" + child.rect + ", text:" + child.text + ", classPath:" + child.getClassPath() + ", identify:" + nodeEntity.label);
    }

    private String buildNodeIdentify(Node child, int currDepth,
                                     Map<Integer, Integer> depthStore) {
        StringBuilder result = new StringBuilder();
        StringBuilder rawStr = new StringBuilder();
        List<String> classPath = child.getClassPath();
        int classPathSize = classPath.size();
        for (int i = 0; i < classPathSize; ++i) {
            rawStr.append(classPath.get(i));
        }
        // The counter is kept per depth across the whole tree, so indexes keep rising across
        // different parents.
        Integer nodeIndex = depthStore.get(currDepth);
        if (nodeIndex == null) {
            nodeIndex = 0;
        } else {
            ++nodeIndex;
        }
        result.append(currDepth).append(nodeIndex)
                .append(rawStr.toString().hashCode() & 0x7fffffff);
        depthStore.put(currDepth, nodeIndex);
        return result.toString();
    }
}
