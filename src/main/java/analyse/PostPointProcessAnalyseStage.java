/*
 * Picks the target node for a point-based analysis. shouldDrop ends the run first when an entity
 * has type 2 or matches the screenshot whitelist. Otherwise onFilterNodes demotes type 3 to -1
 * when a type 1 exists, links the flat list into a tree by depth, and lets the base filter remove
 * type -1 entities from the list. At the root, onFinish picks targets from the whitelist, then a
 * depth-999 entity, then the deepest matching leaf, and passes their nodes to
 * processor.finishAnalyzeNode or reports failure.
 */
package analyse;

import android.content.ComponentName;
import android.text.TextUtils;

import com.vivo.contentcatcher.config.process.ConfigurationDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import analyse.NodeWrapper.NodeEntity;
import app.grab.VCodeHelper;
import app.log.ContentCatcherLog;
import app.stats.InterceptPolicy;
import com.vivo.contentcatcher.process.process.BaseProcess;
import vivo.contentcatcher.Node;

/**
 * 针对于坐标的分析过程
 */

public class PostPointProcessAnalyseStage extends FilterAnalyseStage {


    /**
     * Types findLeafTarget accepts when the entity's transparent tag is not "transparent".
     */
    private List<Integer> targetTypes = Arrays.asList(1, 4, 5, 6, 7, 8, 3, 9);


    /**
     * @param parentProcess   父分析器
     * @param processor 数据处理者
     */
    public PostPointProcessAnalyseStage(AbstractAnalyseStage parentProcess, BaseProcess processor) {
        super(parentProcess, processor);
    }


    private void buildEntityTree(NodeWrapper nodeWrapper) {

        // Expects entities in depth-first order with depths of 0 or more; the depth -1 sentinel
        // stops the climb. Each entity climbs parent links to the nearest shallower entity and
        // becomes its child. With depths 0,1,2,1, the last entity climbs from depth 2 past depth 1
        // to depth 0 and becomes its second child. Only the first root child becomes the entity
        // tree.
        List<NodeEntity> nodeEntities = nodeWrapper.getNodeEntities();
        List<NodeEntity> children;
        NodeEntity rootEntity = new NodeEntity();
        rootEntity.depth = -1;
        NodeEntity lastEntity = rootEntity;
        for (NodeEntity nodeEntity : nodeEntities) {
            nodeEntity.transparentTag = nodeEntity.node.getTransparentTag();
            //推算父节点
            int depth = nodeEntity.depth;
            while (depth <= lastEntity.depth) {
                lastEntity = lastEntity.parent;
            }
            nodeEntity.parent = lastEntity;
            lastEntity.addChild(nodeEntity);
            lastEntity = nodeEntity;
        }
        children = rootEntity.children;
        if (null != children && !children.isEmpty()) {
            nodeWrapper.setEntityTree(children.get(0));
        }
    }

    private Boolean hasTypeOneNode(List<NodeEntity> nodeEntities) {
        for (NodeEntity entity : nodeEntities) {
            if (entity.type == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Demoted entities are then removed from the list by the base filter.
     */
    private void resetTypeThree(List<NodeEntity> nodeEntities) {
        for (NodeEntity nodeEntity : nodeEntities) {
            if (nodeEntity.type == 3) {
                nodeEntity.type = -1;
            }
        }
    }


    /**
     * Returns the first entity of the type in list order, or null for a null list or no match.
     */
    private NodeEntity findNodeByType(int type, List<NodeEntity> nodeEntities) {

        if (null != nodeEntities) {
            for (NodeEntity entity : nodeEntities) {
                if (entity.type == type) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * 提供指向的目标节点 Entity
     *
     * @param entityTree  当前节点树
     * @param nodeWrapper 数据包装对象
     * @return 目标节点列表
     */
    private List<NodeEntity> collectTargets(NodeEntity entityTree, List<NodeEntity> filterEntities, NodeWrapper nodeWrapper) {
        // Each strategy runs only when the earlier ones found nothing. filterEntities no longer
        // holds type -1 entities, but the tree, built before that removal, still does.
        List<NodeEntity> targetEntity = new ArrayList<>();

        if (matchWhiteList(filterEntities, targetEntity)) {
            return targetEntity;
        }
        if (findRootTarget(filterEntities, targetEntity)) {
            return targetEntity;
        }
        findLeafTarget(entityTree, targetEntity);

        if (!targetEntity.isEmpty()) {
            int targetNodeType = targetEntity.get(0).type;
            // A type 3 or 4 leaf pulls in every other type 3 or 4 entity, scanned from the end and
            // skipping ones already present, so the leaf stays first.
            if (targetNodeType == 4 || targetNodeType == 3) {
                for (int i = filterEntities.size() - 1; i >= 0; i--) {
                    NodeEntity nodeEntity = filterEntities.get(i);

                    if ((nodeEntity.type == 3 || nodeEntity.type == 4)) {
                        if (!targetEntity.contains(nodeEntity)) {
                            targetEntity.add(nodeEntity);
                        }
                    }
                }

            }

        }
        return targetEntity;
    }

    private void pickByPriority(List<NodeEntity> whiteListEntities, List<NodeEntity> filteredList) {
        NodeEntity nodeEntity;
        // Types are tried in the fixed order 1, 5, 7, 8, 4, 3, 6, and at most one entity is added,
        // the first of that type. A type 4 hit stops the search without adding anything, so types
        // 3 and 6 are then never tried; type 9 is never picked.
        nodeEntity = findNodeByType(1, whiteListEntities);
        if (null != nodeEntity) {
            filteredList.add(nodeEntity);
            return;
        }
        nodeEntity = findNodeByType(5, whiteListEntities);
        if (null != nodeEntity) {
            filteredList.add(nodeEntity);
            return;
        }
        nodeEntity = findNodeByType(7, whiteListEntities);
        if (null != nodeEntity) {
            filteredList.add(nodeEntity);
            return;
        }
        nodeEntity = findNodeByType(8, whiteListEntities);
        if (null != nodeEntity) {
            filteredList.add(nodeEntity);
            return;
        }
        nodeEntity = findNodeByType(4, whiteListEntities);
        if (null != nodeEntity) {
            return;
        }
        nodeEntity = findNodeByType(3, whiteListEntities);
        if (null != nodeEntity) {
            filteredList.add(nodeEntity);
            return;
        }
        nodeEntity = findNodeByType(6, whiteListEntities);
        if (null != nodeEntity) {
            filteredList.add(nodeEntity);
        }
    }

    private boolean findRootTarget(List<NodeEntity> filteredList, List<NodeEntity> entities) {
        // Scans from the end and takes the last entity with depth 999.
        if (null != filteredList && filteredList.size() > 0) {
            for (int i = filteredList.size() - 1; i >= 0; i--) {
                NodeEntity nodeEntity = filteredList.get(i);
                if (nodeEntity.depth == 999) {
                    entities.add(nodeEntity);
                    return true;
                }

            }
        }
        return false;
    }


    /**
     * 从叶子节点开始搜索
     *
     * @param entityTree   树结构
     * @param targetEntity 外部传入的临时结果
     * @return 是否搜索到
     */
    private Boolean findLeafTarget(NodeEntity entityTree, List<NodeEntity> targetEntity) {
        // Post-order search over children from last to first: a node is tested only when none of
        // its descendants matched, so the last, deepest match wins and the list is cleared to hold
        // just it. A type 5 node whose last child is a non-transparent type 4 yields the child.
        if (null != entityTree.children && !entityTree.children.isEmpty()) {
            for (int i = entityTree.children.size() - 1; i >= 0; i--) {
                NodeEntity childEntity = entityTree.children.get(i);
                Boolean finded = findLeafTarget(childEntity, targetEntity);
                if (finded) {
                    return true;
                }
            }
        }
        ContentCatcherLog.debug("PostPointProcessAnalyseStage", "[queryTargetNodeEntity] ,nodeType =" + entityTree.type + ",node =" + (entityTree.node == null ? "null" : entityTree.node.getClassPath()) + ",childEntity = " + (null == entityTree.children ? 0 : entityTree.children.size()));
        // && binds tighter than ||, so types 1, 5 and 6 match even when tagged transparent, while
        // the other target types need another tag; type -1 never matches.
        if (entityTree.type == 1 || entityTree.type == 6 || entityTree.type == 5 || targetTypes.contains(entityTree.type)
                && !TextUtils.equals("transparent", entityTree.transparentTag)) {
            targetEntity.clear();
            targetEntity.add(entityTree);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 处理白名单
     *
     * @param filterList 过滤后的列表
     * @param entities   输出结果
     * @return match or not
     */
    private boolean matchWhiteList(List<NodeEntity> filterList, List<NodeEntity> entities) {
        // With no whitelist hits pickByPriority adds nothing, so this returns false and the
        // depth-999 search runs next.
        ComponentName componentName = processor.getComponentName();
        String requestPackageName = processor.getRequestPackageName();
        List<NodeEntity> whiteList = new ArrayList<>();
        for (NodeEntity entity : filterList) {
            if (ConfigurationDecoration.getInstance().isInEvveVelViewPriorityWhiteList(requestPackageName, componentName, entity.node)) {
                whiteList.add(entity);
            }
        }
        //只有一个节点命中白名单时直接采用
        if (whiteList.size() == 1) {
            entities.addAll(whiteList);
        } else {
            //否则按类型优先级选取
            pickByPriority(whiteList, entities);
        }
        return !entities.isEmpty();
    }


    @Override
    protected void onFinish(NodeWrapper nodeWrapper) {
        ContentCatcherLog.info("PostPointProcessAnalyseStage", "[finishNodeWrapper] finish analyse node tree");
        List<NodeEntity> nodeEntities = nodeWrapper.getNodeEntities();
        // The list is empty for every wrapper dropped or failed by finishStage, so extras set in
        // shouldDrop, such as takeScreenShot, travel with this report.
        if (null == nodeEntities || nodeEntities.isEmpty()) {
            processor.reportCatcherFailed(nodeWrapper.getExtras());
            ContentCatcherLog.debug("PostPointProcessAnalyseStage", "[finishNodeWrapper] nodeEntities is null!");
            return;
        }

        NodeEntity entityTree = nodeWrapper.getEntityTree();
        if (null == entityTree) {
            processor.reportCatcherFailed(nodeWrapper.getExtras());
            ContentCatcherLog.debug("PostPointProcessAnalyseStage", "[finishNodeWrapper] entityTree is null!");
            return;
        }

        List<NodeEntity> topTargets = collectTargets(entityTree, nodeEntities, nodeWrapper);
        if (topTargets.isEmpty()) {
            nodeWrapper.getExtras().putString("failure_type", "failure_not_intercept");
            nodeWrapper.getExtras().putString("failure_message", "no_result");
            processor.reportCatcherFailed(nodeWrapper.getExtras());
            ContentCatcherLog.debug("PostPointProcessAnalyseStage", "[finishNodeWrapper] target node not found, ignore!");
            return;
        }
        // The reported type is that of the last target; a type 4 leaf followed by an added type 3
        // reports 3.
        int targetNodeType = 0;
        List<Node> nodes = new ArrayList<>();
        for (NodeEntity nodeEntity : topTargets) {
            nodes.add(nodeEntity.node);
            targetNodeType = nodeEntity.type;
            ContentCatcherLog.debug("PostPointProcessAnalyseStage", "[finishNodeWrapper] class =" + nodeEntity.node.getClassPath() + ", targetNodeType=" + targetNodeType);
        }
        processor.finishAnalyzeNode(targetNodeType, nodes);
    }


    @Override
    protected int onFilterNodes(NodeWrapper nodeWrapper) {
        // Order matters: type 3 is demoted before the tree is built, and the base class removes
        // type -1 entities only afterwards, so the tree keeps them while the list does not.
        List<NodeEntity> nodeEntities = nodeWrapper.getNodeEntities();
        if (null != nodeEntities) {
            if (hasTypeOneNode(nodeEntities)) {
                //存在Type=1的节点，需要把type=3的节点篡改为type=-1，否则这些节点可能会被选做topTarget
                resetTypeThree(nodeEntities);
            }

            // 存在待丢弃的节点时打上标记
            for (NodeEntity nodeEntity : nodeEntities) {
                if (nodeEntity.type == -1) {
                    // Sets bit 2 in the extras code, not in the wrapper flags, so the run
                    // continues.
                    nodeWrapper.addFlag(2);
                    break;
                }
            }
        }
        buildEntityTree(nodeWrapper);
        return super.onFilterNodes(nodeWrapper);

    }

    @Override
    protected boolean shouldDrop(NodeWrapper nodeWrapper) {
        // Entities are checked in list order and the first one that is type 2 or
        // screenshot-whitelisted decides. Returning true makes dispatchNode fail the wrapper,
        // which clears the list before onFinish.
        List<NodeEntity> filteredList = nodeWrapper.getNodeEntities();

        if (null != filteredList) {
            ComponentName componentName = processor.getComponentName();
            String requestPackageName = processor.getRequestPackageName();
            for (NodeEntity entity : filteredList) {
                if (entity.type == 2) {
                    ContentCatcherLog.warn("PostPointProcessAnalyseStage", "[shouldDropNodeWrapper] find one mapView, drop!");
                    InterceptPolicy.collectCatcherIntercept(VCodeHelper.getProcessTypeCode(processor, processor.getRequestPackageName()), "process-map-drop");
                    return true;
                } else if (ConfigurationDecoration.getInstance().isInEvvevelScreenShotWhiteList(requestPackageName, componentName, entity.node)) {
                    nodeWrapper.getExtras().putBoolean("takeScreenShot", true);
                    nodeWrapper.getExtras().putString("content_source", "screenshot_config");
                    nodeWrapper.getExtras().putString("content_category", "shot-screen");
                    ContentCatcherLog.debug("PostPointProcessAnalyseStage", "[shouldDropNodeWrapper], isInCatcherScreenShotWhiteList match,use screenshoot");
                    InterceptPolicy.collectCatcherIntercept(VCodeHelper.getProcessTypeCode(processor, processor.getRequestPackageName()), "process-screen-shot");
                    return true;
                }

            }

        }

        return super.shouldDrop(nodeWrapper);
    }
}
