/*
 * Picks the node or nodes a point selection should act on. onFilterNodes comes first: when a type
 * 1 entity exists it turns type 3 entities into -1, adds flag 2 if any entity is then -1, and
 * builds a parent/child tree from the depth-ordered flat list. onFinish then needs both the flat
 * list and that tree. It tries three sources in turn: whitelisted entities with priority -1, the
 * last entity with depth 999, then a priority-driven tree search that may instead record a
 * screenshot rectangle in the wrapper's extras. The chosen nodes go to finishAnalyzeNode; if there
 * are none, a failure is reported.
 */
package analyse;

import android.content.ComponentName;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import app.util2.RectJsonHelper;
import app.log.ContentCatcherLog;

import com.vivo.contentcatcher.config.process.ConfigurationDecoration;
import com.vivo.contentcatcher.process.process.BaseProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vivo.contentcatcher.Node;

/**
 * 后点选双重选择阶段
 */
public class PostPointDoubleAnalyseStage extends FilterAnalyseStage {
    /**
     * 非透明时可作为目标的节点类型集合
     */
    private List<Integer> mShareNodeType = Arrays.asList(1, 4, 5, 6, 7, 8, 3, 9);

    /**
     * 构造函数
     *
     * @param processor 节点分析处理器
     * @param baseProcess 节点处理视图
     */
    public PostPointDoubleAnalyseStage(AbstractAnalyseStage processor, BaseProcess baseProcess) {
        super(processor, baseProcess);
    }

    /**
     * 收集 priority 为 -1 且在白名单中的节点
     * 仅有一个时直接作为目标节点，否则按类型优先级挑选
     *
     * @param nodeEntities       节点
     * @param targetNodeEntities 目标节点队列
     * @return 目标节点队列不为空时返回 true
     */
    private boolean collectWhiteList(List<NodeWrapper.NodeEntity> nodeEntities,
                                     List<NodeWrapper.NodeEntity> targetNodeEntities) {
        // 判断有无白名单机制
        ComponentName componentName = this.processor.getComponentName();
        // The package and component are read once and reused for the whitelist check on every
        // entity.
        String pkgName = this.processor.getRequestPackageName();
        List<NodeWrapper.NodeEntity> withIdNodes = new ArrayList<>();
        for (NodeWrapper.NodeEntity nodeEntity : nodeEntities) {
            // Only entities with neutral priority -1 can qualify; any other priority value
            // excludes the entity even if the configuration whitelists it.
            if (nodeEntity.priority == -1 && ConfigurationDecoration.getInstance().
                    isInEvveVelViewPriorityWhiteList(pkgName, componentName, nodeEntity.node)) {
                withIdNodes.add(nodeEntity);
            }
        }
        // A single match is taken as is. With zero matches, pickPriorityNode finds nothing in the
        // empty list and the method returns false. With several, one is chosen by type order.
        if (withIdNodes.size() == 1) {
            targetNodeEntities.addAll(withIdNodes);
        } else {
            pickPriorityNode(withIdNodes, targetNodeEntities);
        }
        // The result depends on the caller passing an empty target list, since the check covers
        // the whole list and not just what was added here.
        return !targetNodeEntities.isEmpty();
    }

    /**
     * 建立树结构，并关联树结构到 nodeWrapper 上
     *
     * @param nodeWrapper 节点包装类
     */
    private void buildEntityTree(NodeWrapper nodeWrapper) {
        // The synthetic root has depth -1, so the climb below stops there for any entity depth
        // above -1 and top-level entities become its children.
        NodeWrapper.NodeEntity root = new NodeWrapper.NodeEntity();
        root.depth = -1;
        NodeWrapper.NodeEntity parent = root;
        List<NodeWrapper.NodeEntity> nodeEntities = nodeWrapper.getNodeEntities();
        if (nodeEntities == null) {
            return;
        }
        // Entities are assumed to come in pre-order with depths, so the previous entity or one of
        // its ancestors is always the right parent.
        for (NodeWrapper.NodeEntity child : nodeEntities) {
            // The tag is copied onto the entity so findTargetNode can test transparency without
            // going back to the node.
            child.transparentTag = child.node.getTransparentTag();
            // Climbs until an ancestor is shallower than the child. For depths 0,1,2,1, the fourth
            // entity climbs from depth 2 past depth 1 to depth 0 and becomes a sibling of the
            // second.
            while (parent.depth >= child.depth) {
                parent = parent.parent;
            }
            child.parent = parent;
            parent.addChild(child);
            // The child becomes the next candidate parent, so a deeper following entity nests
            // under it.
            parent = child;
        }
        List<NodeWrapper.NodeEntity> rootChild = root.children;
        if (rootChild != null && !rootChild.isEmpty()) {
            // Only the first top-level entity becomes the tree. Later top-level siblings stay in
            // the flat list but are never reached by findTargetNode.
            nodeWrapper.setEntityTree(rootChild.get(0));
        }
    }

    /**
     * 判断是否包含类型为 1 的节点
     *
     * @param list 节点
     * @return Boolean
     */
    private Boolean hasNodeTypeOne(List<NodeWrapper.NodeEntity> list) {
        for (NodeWrapper.NodeEntity entity: list) {
            // Returns on the first match; an empty list yields FALSE.
            if (entity.type == 1) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * 将类型为 3 的节点置为无效类型 -1
     *
     * @param list 节点
     */
    private void resetNodeTypeThree(List<NodeWrapper.NodeEntity> list) {
        // Entities are changed in place, so the flag loop in onFilterNodes that runs next sees
        // these as -1.
        for (NodeWrapper.NodeEntity entity: list) {
            if (entity.type == 3) {
                entity.type = -1;
            }
        }
    }

    /**
     * 筛选符合 type 类型的 NodeEntity
     *
     * @param type       节点类型
     * @param nodeEntity 节点队列
     * @return NodeWrapper.NodeEntity
     */
    private NodeWrapper.NodeEntity findNodeByType(int type, List<NodeWrapper.NodeEntity> nodeEntity) {
        // The first match in list order wins; a null list returns null.
        if (nodeEntity != null) {
            for (NodeWrapper.NodeEntity node : nodeEntity) {
                if (node.type == type) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * 依次按白名单、depth 为 999 的节点、树状查找获取目标节点
     *
     * @param nodeEntity  树状的可点选队列
     * @param nodeEntities 有序的可点选队列
     * @param nodeWrapper 节点包装类
     * @return 目标点队列
     */
    private List<NodeWrapper.NodeEntity> selectTargetNodes(NodeWrapper.NodeEntity nodeEntity,
                                                           List<NodeWrapper.NodeEntity> nodeEntities,
                                                           NodeWrapper nodeWrapper) {
        // Each step below returns as soon as it fills the list, so the whitelist beats depth 999
        // and depth 999 beats the tree search.
        List<NodeWrapper.NodeEntity> targetNodeEntities = new ArrayList<>();
        // 有白名单机制
        if (collectWhiteList(nodeEntities, targetNodeEntities)) {
            return targetNodeEntities;
        }
        // depth 为 999 的节点
        if (findDepth999Node(nodeEntities, targetNodeEntities)) {
            return targetNodeEntities;
        }
        // Yields at most one node, and only when the priority 1 and priority 2 searches land on
        // the same entity.
        NodeWrapper.NodeEntity targetNode = recordScreenshotRect(nodeEntity, nodeWrapper);
        if (targetNode != null){
            targetNodeEntities.add(targetNode);
        }
        // 目标为类型 3 或 4 时，补充其余类型为 3、4 的节点
        if (!targetNodeEntities.isEmpty() && (targetNodeEntities.get(0).type == 4 ||
                targetNodeEntities.get(0).type == 3)) {
            // Walks the flat list from the end and appends every other type 3 or 4 entity once.
            // For example, if the target is at index 1 of types [3,4,5,4], the result is entries
            // 1, 3 and 0.
            int size = nodeEntities.size();
            for (int i = size - 1; i >= 0; i--) {
                NodeWrapper.NodeEntity entity = nodeEntities.get(i);
                int type = entity.type;
                if ((type == 3 ||
                        type == 4) &&
                        !targetNodeEntities.contains(entity)) {
                    targetNodeEntities.add(entity);
                }
            }
        }
        return targetNodeEntities;
    }

    /**
     * 兜底逻辑，按固定的类型顺序挑选第一个匹配的节点，存在类型 4 时不挑选
     *
     * @param priNodeEntities      节点队列
     * @param targetNodeEntities 返回节点目标队列
     */
    private void pickPriorityNode(List<NodeWrapper.NodeEntity> priNodeEntities,
                                  List<NodeWrapper.NodeEntity> targetNodeEntities) {
        // A fallback order of types 1, 5, 7, 8, then 3, then 6. Type 9 is never picked, and at
        // most one node is added.
        NodeWrapper.NodeEntity targetNodeEntity =
                findNodeByType(1, priNodeEntities);
        if (targetNodeEntity != null) {
            targetNodeEntities.add(targetNodeEntity);
            return;
        }
        targetNodeEntity =
                findNodeByType(5, priNodeEntities);
        if (targetNodeEntity != null) {
            targetNodeEntities.add(targetNodeEntity);
            return;
        }
        targetNodeEntity =
                findNodeByType(7, priNodeEntities);
        if (targetNodeEntity != null) {
            targetNodeEntities.add(targetNodeEntity);
            return;
        }
        targetNodeEntity =
                findNodeByType(8, priNodeEntities);
        if (targetNodeEntity != null) {
            targetNodeEntities.add(targetNodeEntity);
            return;
        }
        // Any type 4 entity ends the search with nothing added, even if a type 3 or 6 entity
        // follows, so collectWhiteList then reports false.
        targetNodeEntity = findNodeByType(4, priNodeEntities);
        if (targetNodeEntity != null) {
            return;
        }
        targetNodeEntity =
                findNodeByType(3, priNodeEntities);
        if (targetNodeEntity != null) {
            targetNodeEntities.add(targetNodeEntity);
            return;
        }
        targetNodeEntity =
                findNodeByType(6, priNodeEntities);
        if (targetNodeEntity != null) {
            targetNodeEntities.add(targetNodeEntity);
        }
    }

    /**
     * 分别按 priority 1 和 2 查找目标节点；命中同一节点则返回该节点，
     * 否则在一方区域包含另一方时记录截屏区域
     *
     * @param nodeEntity  树状的可点选队列
     * @param nodeWrapper 节点包装类
     * @return 目标节点，没有则为 null
     */
    private NodeWrapper.NodeEntity recordScreenshotRect(NodeWrapper.NodeEntity nodeEntity, NodeWrapper nodeWrapper) {
        // The same tree is searched twice, once letting priority 1 nodes through and once priority
        // 2. Priority -1 passes both searches.
        NodeWrapper.NodeEntity textTarget = findTargetNode(nodeEntity, 1);
        NodeWrapper.NodeEntity webTarget = findTargetNode(nodeEntity, 2);
        // If either search finds nothing, or finds an entity without a node, no target is produced
        // and no rectangle is recorded.
        if (textTarget == null || webTarget == null ||
                textTarget.node == null||webTarget.node == null) {
            return null;
        }
        // 两次查找命中同一节点
        if (textTarget.equals(webTarget)) {
            return textTarget;
        }
        Rect textRect = textTarget.node.rect;
        Rect webRect = webTarget.node.rect;
        // When one rectangle encloses the other, the enclosing one is stored as JSON under
        // "screenShotRect". Equal rectangles store the text one because it is checked first. If
        // neither encloses the other, nothing is stored.
        if (textRect.contains(webRect)) {
            nodeWrapper.getExtras().putString("screenShotRect", RectJsonHelper.rectToJson(textRect));
        } else if (webRect.contains(textRect)) {
            nodeWrapper.getExtras().putString("screenShotRect", RectJsonHelper.rectToJson(webRect));
        }
        // Every non-identical case returns null. onFinish can then report no result while the
        // extras still carry the screenshot rectangle.
        return null;
    }

    /**
     * 从后向前查找 depth 为 999 的节点，找到则加入目标队列
     *
     * @param nodeEntity         有序的可点选队列
     * @param targetNodeEntities 返回节点目标队列
     * @return 找到时返回 true
     */
    private boolean findDepth999Node(List<NodeWrapper.NodeEntity> nodeEntity,
                                     List<NodeWrapper.NodeEntity> targetNodeEntities) {
        if (nodeEntity != null && nodeEntity.size() > 0) {
            int size = nodeEntity.size();
            // Scanning from the end makes the last depth 999 entity win, and only that one is
            // added.
            for (int index = size - 1; index >= 0; index--) {
                NodeWrapper.NodeEntity node = nodeEntity.get(index);
                if (node.depth == 999) {
                    targetNodeEntities.add(node);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 递归获取满足 priority 条件的目标节点，子节点优先
     *
     * @param nodeEntity 节点
     * @param level      priority
     * @return NodeWrapper.NodeEntity
     */
    private NodeWrapper.NodeEntity findTargetNode(NodeWrapper.NodeEntity nodeEntity, int level) {
        // A node whose priority is set to a different level cuts off its whole subtree; -1 counts
        // as matching any level.
        int priority = nodeEntity.priority;
        if (priority != -1 && priority != level) {
            return null;
        }
        // 从后向前递归查找子节点
        List<NodeWrapper.NodeEntity> childEntityList = nodeEntity.children;
        if (childEntityList != null && !childEntityList.isEmpty()) {
            // Children are tried from last to first, depth first, and the first non-null result
            // returns. A qualifying descendant therefore beats its ancestor, and a later sibling
            // beats an earlier one.
            for (int i = nodeEntity.children.size() - 1; i >= 0; i--) {
                NodeWrapper.NodeEntity childNode = nodeEntity.children.get(i);
                priority = childNode.priority;
                if (priority == -1 || priority == level) {
                    NodeWrapper.NodeEntity targetNode = this.findTargetNode(childNode, level);
                    if (targetNode != null) {
                        return targetNode;
                    }
                }
            }
        }
        ContentCatcherLog.debug("PostPointProcessDoubleAnalyseStage", "[queryTargetNodeEntity] ,nodeType ="
                + nodeEntity.type + ",node ="
                + (nodeEntity.node == null ? "null" : nodeEntity.node.getClassPath())
                + ",childEntity = " + (nodeEntity.children == null ? 0 : nodeEntity.children.size()));
        // Types 1, 5 and 6 qualify even when transparent. Types 3, 4, 7, 8 and 9 qualify only when
        // their tag is not "transparent", and every other type, such as 2 or -1, never does. A
        // transparent type 3 leaf returns null, so the search goes on to earlier siblings and then
        // the parent.
        if (nodeEntity.type == 1 ||
                nodeEntity.type == 6 ||
                nodeEntity.type == 5 ||
                (mShareNodeType.contains(nodeEntity.type) &&
                        !TextUtils.equals(nodeEntity.transparentTag, "transparent"))) {
            return nodeEntity;
        }
        return null;
    }

    /**
     * 结束 nodewrapper 获取结果
     *
     * @param nodeWrapper 节点包装类
     */
    @Override
    protected void onFinish(NodeWrapper nodeWrapper) {
        ContentCatcherLog.info("PostPointProcessDoubleAnalyseStage", "[finishNodeWrapper] finish analyse node tree");
        List<NodeWrapper.NodeEntity> nodeEntities = nodeWrapper.getNodeEntities();
        // An empty or missing list is reported as failure with the wrapper's extras unchanged.
        if (nodeEntities == null || nodeEntities.isEmpty()) {
            Bundle bundle = nodeWrapper.getExtras();
            this.processor.reportCatcherFailed(bundle);
            ContentCatcherLog.debug("PostPointProcessDoubleAnalyseStage", "[finishNodeWrapper] nodeEntities is null!");
            return;
        }
        NodeWrapper.NodeEntity nodeEntity = nodeWrapper.getEntityTree();
        // The tree is missing when onFilterNodes did not build one, for example when the first
        // entity had no top-level position.
        if (nodeEntity == null) {
            this.processor.reportCatcherFailed(nodeWrapper.getExtras());
            ContentCatcherLog.debug("PostPointProcessDoubleAnalyseStage", "[finishNodeWrapper] entityTree is null!");
            return;
        }
        List<NodeWrapper.NodeEntity> targetNodeEntities =
                this.selectTargetNodes(nodeEntity, nodeEntities, nodeWrapper);
        if (targetNodeEntities.isEmpty()) {
            // Only this path tags the extras with a failure type and message before reporting.
            nodeWrapper.getExtras().putString("failure_type", "failure_not_intercept");
            nodeWrapper.getExtras().putString("failure_message", "no_result");
            this.processor.reportCatcherFailed(nodeWrapper.getExtras());
            ContentCatcherLog.debug("PostPointProcessDoubleAnalyseStage",
                    "[finishNodeWrapper] target node not found, ignore!");
            return;
        }
        List<Node> nodes = new ArrayList<>();
        // The loop overwrites this for every target, so the reported type is that of the last
        // entry. After the type 3/4 expansion that is the last appended entity, not the first
        // chosen one.
        int targetNodeType = 0;
        for (NodeWrapper.NodeEntity targetNodeEntity : targetNodeEntities) {
            nodes.add(targetNodeEntity.node);
            targetNodeType = targetNodeEntity.type;
            ContentCatcherLog.debug("PostPointProcessDoubleAnalyseStage",
                    "[finishNodeWrapper] class =" + targetNodeEntity.node.getClassPath() +
                    ", targetNodeType=" + targetNodeType);
        }
        this.processor.finishAnalyzeNode(targetNodeType, nodes);
    }

    /**
     * PostPoint 节点过滤阶段
     *
     * @param nodeWrapper 节点包装类
     * @return FilterAnalyseStage
     */
    @Override
    protected int onFilterNodes(NodeWrapper nodeWrapper) {
        List<NodeWrapper.NodeEntity> nodes = nodeWrapper.getNodeEntities();
        if (nodes != null) {
            // 存在类型为 1 的节点时
            if (hasNodeTypeOne(nodes)) {
                // 将类型为 3 的节点置为无效
                resetNodeTypeThree(nodes);
            }
            // A single flag 2 is added if any entity is -1, including type 3 entities voided just
            // above; the break stops repeat adds.
            for (NodeWrapper.NodeEntity entity: nodes) {
                if (entity.type == -1) {
                    nodeWrapper.addFlag(2);
                    break;
                }
            }
        }
        // Runs even when the list is null; buildEntityTree then returns without attaching a tree.
        buildEntityTree(nodeWrapper);
        return super.onFilterNodes(nodeWrapper);
    }
}
