/*
 * Builds the entity lists for a point-based grab. onPrepare walks the view tree once and gives
 * each node an entity with a depth-based label. It keeps nodes that pass the hit test in
 * rightNodes, every node in collectedNodes, and nodes with video class paths in surfaceNodes, then
 * hands the three lists to the wrapper. shouldDrop reads those lists to reject the page when
 * nothing was gathered, when configuration blocks the whole view, or when a keyword class path
 * appears. onFilterNodes then fails on an empty entity list.
 */
package analyse;

import android.content.ComponentName;
import android.graphics.Rect;
import android.os.SystemClock;

import com.vivo.contentcatcher.config.process.ConfigurationDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.EvveVelHelper;
import app.grab.ProcessPointDoubleHelper;
import app.grab.VCodeHelper;
import app.log.ContentCatcherLog;
import app.stats.InterceptPolicy;
import com.vivo.contentcatcher.process.process.BaseProcess;
import vivo.contentcatcher.Node;

public class PointNodeDoubleAnalyseStage extends AbstractAnalyseStage{

    /**
     * Entities that passed the hit test; stored as the wrapper's node entities.
     */
    private List<NodeWrapper.NodeEntity> rightNodes = new ArrayList<>();
    /**
     * The entity of every visited node, hit or not; stored as the wrapper's result entities.
     */
    private List<NodeWrapper.NodeEntity> collectedNodes = new ArrayList<>();
    /**
     * Stays null until a node with a video class path is found.
     */
    private List<Node> surfaceNodes;

    public PointNodeDoubleAnalyseStage(AbstractAnalyseStage prevStage, BaseProcess processor){
        super(prevStage, processor);
    }

    @Override
    protected void onPrepare(NodeWrapper nodeWrapper){
        long startTime = SystemClock.uptimeMillis();
        // One per-depth counter for the whole walk, so a label's index counts nodes already seen
        // at that depth anywhere in the tree, not only among siblings.
        Map<Integer, Integer> store = new HashMap<>();
        // The root is passed true, so the hit test always runs for it.
        if (collectNodes(nodeWrapper, nodeWrapper.getNode(), 0, store, true) == 2){
            nodeWrapper.flags |= 8;
        }else{
            nodeWrapper.setNodeEntities(rightNodes);
            nodeWrapper.setResultEntities(collectedNodes);
            nodeWrapper.setResultNodes(surfaceNodes);
        }
        long currTime = SystemClock.uptimeMillis();
        ContentCatcherLog.debug("ProcessPointNodeDoubleAnalyseStage", "[visitNode] visit tree node cost time " + (currTime - startTime));
    }

    @Override
    protected boolean shouldDrop(NodeWrapper nodeWrapper){
        if (nodeWrapper.getNode() == null){
            return true;
        }
        // The page-view check runs before the keyword check and may mark single entities -1 even
        // when it does not drop the page. A page caught by both is recorded under the page-view
        // intercept only.
        if (isPageViewShield(nodeWrapper)){
            InterceptPolicy.collectCatcherIntercept(VCodeHelper.getProcessTypeCode(processor, processor.getRequestPackageName()), "process_page_view");
            ContentCatcherLog.debug("ProcessPointNodeDoubleAnalyseStage", "[shouldDropNodeWrapper], Current page view doesn't support grabbing.");
            return true;
        }
        if (hasGameEngineNode(nodeWrapper)){
            ContentCatcherLog.debug("ProcessPointNodeDoubleAnalyseStage", "[shouldDropNodeWrapper], Current page contain game engine doesn't support grabbing.");
            InterceptPolicy.collectCatcherIntercept(VCodeHelper.getProcessTypeCode(processor, processor.getRequestPackageName()), "process-game-engine");
            return true;
        }
        return super.shouldDrop(nodeWrapper);
    }

    @Override
    protected int onFilterNodes(NodeWrapper nodeWrapper){
        Node rootNode = nodeWrapper.getNode();
        List<NodeWrapper.NodeEntity> entities =  nodeWrapper.getNodeEntities();
        // Unlike the other filter stages, this never calls the base filter: it returns 2 for a
        // missing root or no hit entities, else 0.
        if (rootNode == null || entities == null || entities.isEmpty()){
            return 2;
        }
        return 0;
    }

    private int collectNodes(NodeWrapper nodeWrapper, Node child, int currDepth,
                             Map<Integer, Integer> depthStore, boolean stop){
        if (child == null){
            return 0;
        }
        // This node's hit result becomes the flag for all its children, so a child is tested only
        // if its parent hit. Once a node misses, its whole subtree is collected untested, and the
        // hits form a connected group hanging from the root.
        boolean parentInTarget = collectPointNode(nodeWrapper, child, currDepth, depthStore, stop);
        collectSurfaceNode(child);
        int childCount = child.getChildCount();
        for (int i=0; i<childCount; ++i){
            // A 2 from any child stops the walk at once and is passed up.
            if (collectNodes(nodeWrapper, child.getChildAt(i), currDepth + 1, depthStore, parentInTarget)
                    == 2){
                return 2;
            }
        }
        return 0;
    }

    private boolean collectPointNode(NodeWrapper nodeWrapper, Node child, int currDepth, Map<Integer,
            Integer> depthStore, boolean isRightInTarget){
        NodeWrapper.NodeEntity nodeEntity = new NodeWrapper.NodeEntity();
        nodeEntity.type = 0;
        nodeEntity.node = child;
        nodeEntity.flag = child.token;
        nodeEntity.depth = currDepth;
        nodeEntity.priority = 0;
        // The label is built before the hit test, so every visited node consumes a per-depth
        // index.
        nodeEntity.label = buildNodeIdentify(child, currDepth, depthStore);
        Rect rect = child.getViewRect();
        // The hit test is skipped when the parent missed. Either way the entity goes into
        // collectedNodes, and a hit also goes into rightNodes.
        if (isRightInTarget && ProcessPointDoubleHelper.hitTestRect(rect, nodeEntity, nodeWrapper)){
            rightNodes.add(nodeEntity);
            collectedNodes.add(nodeEntity);
            ContentCatcherLog.debug("ProcessPointNodeDoubleAnalyseStage", "[collectNodeSets] right node, depth:" + currDepth + ", index:" + depthStore.get(currDepth)
                    + ", viewId:" + child.viewId + ", rect:" + child.rect + ", text:" + child.text + ", classPath:" + child.getClassPath() + ", identify:" + nodeEntity.label);
            return true;
        }else{
            collectedNodes.add(nodeEntity);
        }
        return false;
    }

    private void collectSurfaceNode(Node child){
        // Runs for every visited node, whatever the hit test gave.
        if (containsVideoView(child.classPath)) {
            if (surfaceNodes == null) {
                surfaceNodes = new ArrayList<>();
            }
            surfaceNodes.add(child);
            ContentCatcherLog.debug("ProcessPointNodeDoubleAnalyseStage", "[collectSurfaceNodeSets] SurfaceNode size is " + surfaceNodes.size());
        }

    }

    private String buildNodeIdentify(Node child, int currDepth,
                                     Map<Integer, Integer> depthStore){
        StringBuilder result = new StringBuilder();
        StringBuilder rawStr = new StringBuilder();
        List<String> classPath = child.getClassPath();
        int classPathSize = classPath.size();
        // Class path entries are joined without separators before hashing.
        for (int i=0; i<classPathSize; ++i){
            rawStr.append(classPath.get(i));
        }
        // The first node seen at a depth gets index 0, and each later one gets the previous index
        // plus one.
        Integer nodeIndex = depthStore.get(currDepth);
        if (nodeIndex == null){
            nodeIndex = 0;
        }else{
            ++nodeIndex;
        }
        // The label is depth, index and hash written as decimal text; e.g. depth 2, index 3 and
        // masked hash 12345 give "2312345". The mask clears the sign bit so the hash is
        // non-negative, e.g. -5 becomes 2147483643.
        result.append(currDepth).append(nodeIndex)
                .append(rawStr.toString().hashCode() & 0x7fffffff);
        depthStore.put(currDepth, nodeIndex);
        return result.toString();
    }

    private boolean hasGameEngineNode(NodeWrapper nodeWrapper){
        List<NodeWrapper.NodeEntity> entities = nodeWrapper.getNodeEntities();
        // An empty hit list counts as a match here, so a point that hits no node drops the page.
        if (entities == null || entities.isEmpty()){
            return true;
        }
        for (int i=entities.size()-1; i>=0; --i){
            NodeWrapper.NodeEntity nodeEntity = entities.get(i);
            Node node = nodeEntity.node;
            String classPath = node.getClassPathString();
            // One entity whose class path string contains any of the helper's keywords is enough.
            for (String word : EvveVelHelper.UNITY_KEYWORDS){
                if (classPath.contains(word)){
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isPageViewShield(NodeWrapper nodeWrapper){
        ComponentName componentName = processor.getComponentName();
        String processName = processor.getRequestPackageName();
        List<NodeWrapper.NodeEntity> nodeEntities = nodeWrapper.getResultEntities();
        // Checks every collected node, not just hits, and an empty list drops the page.
        if (nodeEntities != null && !nodeEntities.isEmpty()){
            for (int i=nodeEntities.size()-1; i>=0; --i){
                NodeWrapper.NodeEntity nodeEntity = nodeEntities.get(i);
                Node node = nodeEntity.node;
                String identifyStr = nodeEntity.label;
                String result = ConfigurationDecoration.getInstance()
                        .isInCombineViewBlackListV2(processName, componentName, node, identifyStr, "dropAll");
                // "drop" marks only that entity -1 and the scan continues. "dropAll" ends the scan
                // and drops the page, and entities marked before it keep -1.
                if ("drop".equalsIgnoreCase(result)){
                    nodeEntity.type = -1;
                }else if ("dropAll".equalsIgnoreCase(result)){
                    ContentCatcherLog.debug("ProcessPointNodeDoubleAnalyseStage", "[isPageViewShield] drop all view nodes:"+ node.getClassPath());
                    return true;
                }
            }
        }else {
            return true;
        }
        return false;
    }
}
