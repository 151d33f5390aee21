/*
 * Builds the node entity lists for the points held by the wrapper, drops whole pages that may not
 * be grabbed, and marks blacklisted nodes. onPrepare walks the whole tree once, giving every node
 * an entity with a depth-based label. Nodes whose rect, and whose ancestors' rects, all contain
 * the points go to rightNodes, and every node goes to allNodes; video surfaces and gallery view
 * ids are recorded on the way. These become the wrapper's node entities, result entities and
 * result nodes, which onFilterNodes and shouldDrop then read, so onPrepare must run first.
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

import app.grab.VCodeHelper;
import app.log.ContentCatcherLog;
import app.stats.InterceptPolicy;
import app.util2.EvveVelHelper;
import app.util3.SystemUtils;
import vivo.contentcatcher.Node;
import com.vivo.contentcatcher.process.process.BaseProcess;

/**
 * 基本点处理
 */
public class PointNodeState extends AbstractAnalyseStage {

    /**
     * Stays null when no video view is seen, and the wrapper then receives null as its result
     * nodes.
     */
    private List<Node> surfaceNodes;

    /**
     * Created once in the constructor. onPrepare appends to these lists, and sets the flags below,
     * without clearing them, so they hold data from every pass made by this instance.
     */
    private List<NodeWrapper.NodeEntity> rightNodes;

    private List<NodeWrapper.NodeEntity> allNodes;

    /**
     * Set by checkGalleryViewId when the gallery page shows the matching view id, and read by
     * isGalleryShield.
     */
    private boolean hasOcrText = false;

    private boolean hasMain = false;

    private boolean hasActionMore = false;

    private boolean hasPhotoBottomBar = false;

    private boolean hasNoteMoreLayout = false;

    private boolean hasStatusBarBackground = false;

    private boolean hasStatusBarHolderView = false;

    private boolean hasPreviewState = false;

    public PointNodeState(AbstractAnalyseStage parent, BaseProcess baseProcess) {
        super(parent, baseProcess);
        rightNodes = new ArrayList<>();
        allNodes = new ArrayList<>();
    }

    /**
     * The entity starts with type 0 and the node's token as its flag. isRightNode is the parent's
     * result, so a node counts as right only if it and every ancestor contain all the points; a
     * right node goes into both lists. Returns whether this node was right, and its children
     * receive that value.
     */
    private boolean collectNode(NodeWrapper nodeSetWrapper, Node node, int depth, Map<Integer, Integer> indexMap, boolean isRightNode) {
        // collect nodes
        NodeWrapper.NodeEntity nodeEntity = new NodeWrapper.NodeEntity();
        nodeEntity.type = 0;
        nodeEntity.node = node;
        nodeEntity.flag = node.token;
        nodeEntity.depth = depth;

        // 遍历一次为节点分配唯一索引
        String identify = addNodeSetWithTag(node, depth, indexMap);
        nodeEntity.label = identify;

        Rect candidateRect = node.getViewRect();
        boolean isInRightNode = isRightNode && EvveVelHelper.containsAllPoints(candidateRect, nodeSetWrapper.getPoints());
        if (isInRightNode) {
            rightNodes.add(nodeEntity);
            allNodes.add(nodeEntity);

            ContentCatcherLog.debug("ProcessPointNodeAnalyseStage", "[collectNodeSets] right node, depth:" + depth + ", index:" + indexMap.get(depth) +
                    ", viewId:" + node.viewId + ", rect:" + node.rect + ", text:" + node.text +
                    ", classPath:" + node.getClassPath() + ", identify:" + nodeEntity.label);
        } else {
            allNodes.add(nodeEntity);
        }

        return isInRightNode;
    }

    private void collectSurfaceNode(Node node) {
        // 收集 SurfaceView
        if (containsVideoView(node.classPath)) {
            if (surfaceNodes == null)
                surfaceNodes = new ArrayList<>();
            surfaceNodes.add(node);
            ContentCatcherLog.debug("ProcessPointNodeAnalyseStage", "[collectSurfaceNodeSets] SurfaceNode size is " + surfaceNodes.size());
        }
    }

    /**
     * Runs only when isGallery is set. Each node sets at most one flag, chosen by its view id, and
     * flags are never cleared here.
     */
    private void checkGalleryViewId(Node node) {
        // 针对相册页面，进行节点检测
        if (isGallery) {
            String viewId = node.viewId;
            if ("ocr_text".equals(viewId))
                hasOcrText = true;
            else if ("statusBarBackground".equals(viewId))
                hasStatusBarBackground = true;
            else if ("previewstate".equals(viewId))
                hasPreviewState = true;
            else if ("main".equals(viewId))
                hasMain = true;
            else if ("action_more".equals(viewId))
                hasActionMore = true;
            else if ("photopage_bottom_bar".equals(viewId))
                hasPhotoBottomBar = true;
            else if ("status_bar_holder_view".equals(viewId))
                hasStatusBarHolderView = true;
            else if ("note_more_layout".equals(viewId))
                hasNoteMoreLayout = true;
        }
    }

    /**
     * Pre-order walk: for each node the gallery check, entity creation and surface check run
     * before its children, whose depth is one greater.
     */
    private void visitTreeNode(NodeWrapper nodeSetWrapper, Node node, int depth, Map<Integer, Integer> indexMap, boolean isRightNode) {
        if (node == null)
            return;

        // galleryView过滤
        checkGalleryViewId(node);

        // 收集右节点包括子节点
        boolean isRight = collectNode(nodeSetWrapper, node, depth, indexMap, isRightNode);

        // 收集 SurfaceView
        collectSurfaceNode(node);

        // 遍历子节点
        for (int i = 0, count = node.getChildCount(); i < count; i++) {
            Node childNode = node.getChildAt(i);
            visitTreeNode(nodeSetWrapper, childNode, depth + 1, indexMap, isRight);
        }
    }

    /**
     * Builds the label as the depth, then this node's running index at that depth, then the class
     * path hash, all as decimal text. The index counts across the whole tree, not per parent: the
     * first node seen at a depth gets 0, the next gets 1. Example: the third node at depth 2 with
     * hash 12345 gives "2212345". Masking with Integer.MAX_VALUE clears the sign bit, so the hash
     * never adds a minus sign.
     */
    private String addNodeSetWithTag(Node node, int depth, Map<Integer, Integer> indexMap) {
        StringBuilder sb = new StringBuilder();
        int index = 0;
        StringBuilder classSb = new StringBuilder();
        List<String> classPath = node.getClassPath();
        for (int i = 0, count = classPath.size(); i < count; i++)
            classSb.append(classPath.get(i));

        sb.append(depth);
        Integer depthIndex = indexMap.get(depth);
        if (depthIndex != null)
            index = depthIndex + 1;

        sb.append(index);
        sb.append(classSb.toString().hashCode() & Integer.MAX_VALUE);
        indexMap.put(depth, index);
        return sb.toString();
    }

    /**
     * Reads the wrapper's node entities, which after onPrepare are the right nodes; the local list
     * shadows the field. No entities counts as a game engine, so the page is dropped.
     */
    private boolean hasGameEngine(NodeWrapper nodeSetWrapper) {
        List<NodeWrapper.NodeEntity> allNodes = nodeSetWrapper.getNodeEntities();
        if (allNodes == null || allNodes.isEmpty()) {
            return true;
        }

        for (int i = allNodes.size() - 1; i >= 0; i--) {
            NodeWrapper.NodeEntity nodeEntity = allNodes.get(i);
            Node node = nodeEntity.node;
            String classPathStr = node.getClassPathString();

            for (String keyword : EvveVelHelper.UNITY_KEYWORDS) {
                if (classPathStr.contains(keyword))
                    return true;
            }
        }

        return false;
    }

    /**
     * Device types are tried in the order phone, tablet, foldable, and any other device never
     * shields. Each type needs the gallery page with main shown and none of preview state, OCR
     * text, more action, bottom bar or note more layout. Phone and foldable also need the status
     * bar background; tablet needs the status bar holder view.
     */
    private boolean isGalleryShield() {
        if (SystemUtils.isPhone()) {
            ContentCatcherLog.debug("ProcessPointNodeAnalyseStage", "[isGalleryShield],the device is phone");
            if (isGallery && hasMain && !hasPreviewState && !hasOcrText && !hasActionMore
                    && !hasPhotoBottomBar && hasStatusBarBackground && !hasNoteMoreLayout) {
                return true;
            }
        } else if (SystemUtils.isTablet()) {
            ContentCatcherLog.debug("ProcessPointNodeAnalyseStage", "[isGalleryShield],the device is tablet");
            // tablet need to block statusBarHolderView
            if (isGallery && hasMain && !hasPreviewState && !hasOcrText && !hasActionMore
                    && !hasPhotoBottomBar && hasStatusBarHolderView && !hasNoteMoreLayout) {
                return true;
            }
        } else if (SystemUtils.isFoldable()) {
            ContentCatcherLog.debug("ProcessPointNodeAnalyseStage", "[shouldDropNodeWrapper],the device is foldable");
            if (isGallery && hasMain && !hasPreviewState && !hasOcrText && !hasActionMore
                    && !hasPhotoBottomBar && hasStatusBarBackground && !hasNoteMoreLayout) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true, meaning drop, unless some node entity matches the view whitelist and no
     * blacklist reports dropAll.
     */
    private boolean isPageViewShield(NodeWrapper nodeSetWrapper) {
        ComponentName componentName = processor.getComponentName();
        String packageName = processor.getRequestPackageName();

        // First pass: any result entity that the page blacklist reports as dropAll (compared
        // case-insensitively) drops the page, and having no result entities also drops it.
        List<NodeWrapper.NodeEntity> nodeEntities = nodeSetWrapper.getResultEntities();
        if (nodeEntities == null || nodeEntities.isEmpty()) {
            return true;
        }

        // Match all (X,Y) view node
        for (int i = nodeEntities.size() - 1; i >= 0; i--) {
            NodeWrapper.NodeEntity nodeEntity = nodeEntities.get(i);
            Node node = nodeEntity.node;
            String identify = nodeEntity.label;
            String mode =
                    ConfigurationDecoration.getInstance().matchAllPageViewBlackListV2(packageName, componentName, node, identify,
                            "dropAll");
            boolean isDropAll = "dropAll".equalsIgnoreCase(mode);
            if (isDropAll) {
                ContentCatcherLog.debug("ProcessPointNodeAnalyseStage", "[isPageViewShield], matchAllPageViewBlackListV2 is match,stop grab the whole page");
                return true;
            }
        }

        // Second pass over the node entities: a view blacklist dropAll drops the page at once.
        // Whitelist hits are only noted, so a dropAll found later in the backward scan still wins.
        nodeEntities = nodeSetWrapper.getNodeEntities();
        if (nodeEntities == null || nodeEntities.isEmpty()) {
            return true;
        }

        boolean isInWhiteList = false;
        for (int i = nodeEntities.size() - 1; i >= 0; i--) {
            NodeWrapper.NodeEntity nodeEntity = nodeEntities.get(i);
            Node node = nodeEntity.node;
            String identify = nodeEntity.label;
            String mode =
                    ConfigurationDecoration.getInstance().isInEvveVelViewBlackListV2(packageName, componentName, node, identify,
                            "dropAll");
            boolean isDropAll = "dropAll".equalsIgnoreCase(mode);

            if (isDropAll) {
                ContentCatcherLog.debug("ProcessPointNodeAnalyseStage", "[isPageViewShield] drop all view nodes:" + node.getClassPath());
                return true;
            }

            if (ConfigurationDecoration.getInstance().isInEvveVelViewWhiteList(packageName,
                    componentName, node)) {
                isInWhiteList = true;
            }
        }

        // 不在黑白名单中，则拦截搜索
        if (!isInWhiteList) {
            ContentCatcherLog.debug("ProcessPointNodeAnalyseStage", "[isPageViewShield], isInEvveVelViewWhiteList is not match");
            return true;
        }

        return false;
    }

    /**
     * A null root returns 2. Otherwise each node entity that the view blacklist reports as drop
     * gets type -1 but stays in the list, and the method returns 0.
     */
    @Override
    protected int onFilterNodes(NodeWrapper nodeSetWrapper) {
        Node node = nodeSetWrapper.getNode();
        if (node == null) {
            // 没有可用节点
            return 2;
        }

        ComponentName componentName = processor.getComponentName();
        String packageName = processor.getRequestPackageName();

        List<NodeWrapper.NodeEntity> nodeEntities = nodeSetWrapper.getNodeEntities();
        if (nodeEntities != null) {
            for (int i = nodeEntities.size() - 1; i >= 0; i--) {
                NodeWrapper.NodeEntity nodeEntity = nodeEntities.get(i);
                Node targetNode = nodeEntity.node;
                String identify = nodeEntity.label;
                String mode =
                        ConfigurationDecoration.getInstance().isInEvveVelViewBlackListV2(packageName, componentName, targetNode, identify,
                                "drop");
                boolean isDrop = "drop".equalsIgnoreCase(mode);

                if (!isDrop) {
                    continue;
                }

                nodeEntity.type = -1;
            }
        }

        return 0;
    }

    /**
     * Checks run in a fixed order and stop at the first hit: no root, gallery shield, page view
     * shield, game engine, then the parent stage's rule. Each named hit records an intercept under
     * its own tag.
     */
    @Override
    protected boolean shouldDrop(NodeWrapper nodeSetWrapper) {
        if (nodeSetWrapper.getNode() == null) {
            return true;
        }

        if (isGalleryShield()) {
            ContentCatcherLog.debug("ProcessPointNodeAnalyseStage", "[shouldDropNodeWrapper], Current page gallery doesn't support grabbing image.");
            InterceptPolicy.collectCatcherIntercept(VCodeHelper.getProcessTypeCode(processor, processor.getRequestPackageName()),
                    "process-gallery");
            return true;
        }

        if (isPageViewShield(nodeSetWrapper)) {
            ContentCatcherLog.debug("ProcessPointNodeAnalyseStage", "[shouldDropNodeWrapper], Current page view doesn't support grabbing.");
            InterceptPolicy.collectCatcherIntercept(VCodeHelper.getProcessTypeCode(processor, processor.getRequestPackageName()),
                    "process_page_view");
            return true;
        }

        if (hasGameEngine(nodeSetWrapper)) {
            ContentCatcherLog.debug("ProcessPointNodeAnalyseStage", "[shouldDropNodeWrapper], Current page contain game engine doesn't support grabbing.");
            InterceptPolicy.collectCatcherIntercept(VCodeHelper.getProcessTypeCode(processor, processor.getRequestPackageName()),
                    "process-game-engine");
            return true;
        }

        if (super.shouldDrop(nodeSetWrapper)) {
            return true;
        }

        return false;
    }

    @Override
    protected void onPrepare(NodeWrapper nodeSetWrapper) {
        // Uptime drives the cost log, so changes to the wall clock don't affect it. The index map
        // starts empty, and the root sits at depth 0 with isRightNode true, so the root is right
        // only if its own rect contains the points.
        long visitTreeStartTime = SystemClock.uptimeMillis();
        visitTreeNode(nodeSetWrapper, nodeSetWrapper.getNode(), 0, new HashMap<Integer, Integer>(), true);
        nodeSetWrapper.setNodeEntities(rightNodes);
        nodeSetWrapper.setResultEntities(allNodes);
        nodeSetWrapper.setResultNodes(surfaceNodes);
        ContentCatcherLog.debug("ProcessPointNodeAnalyseStage", "[visitNode] visit tree node cost time " + (SystemClock.uptimeMillis() - visitTreeStartTime));
    }
}
