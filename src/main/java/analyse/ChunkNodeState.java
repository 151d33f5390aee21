/*
 * Merges the text of a whitelisted container view into one node. onFilterNodes loads the container
 * rules for the request package and component. It picks the first result entity that matches a
 * rule by class or view id and whose rect passes the point check, then walks that entity's subtree
 * with traverseNodeTree. The gathered texts become the node's space-joined text and a JSON list in
 * extra, the entity is retyped to 8 with depth 999, and the config match is reported. The
 * needBreak field is shared by the walk's recursive calls and is reset before each walk.
 */
package analyse;

import android.content.ComponentName;
import android.text.TextUtils;

import com.vivo.contentcatcher.config.list.evvevel.EvveVelChunkViewWhiteList;
import com.vivo.contentcatcher.config.process.ConfigurationDecoration;

import java.util.ArrayList;
import java.util.List;

import app.log.ContentCatcherLog;
import app.stats.ConfigMatchPolicy;
import app.util.StringUtils;
import app.util3.PackageUtils;
import app.util2.EvveVelHelper;
import vivo.contentcatcher.Node;
import com.vivo.contentcatcher.process.process.BaseProcess;

/**
 * 文字块样式合并处理
 *
 */
public class ChunkNodeState extends AbstractAnalyseStage {

    /**
     * Set when the walk meets a node that the escape whitelist matches. It is never cleared inside
     * the walk, so every remaining sibling and subtree in that pass is skipped.
     */
    private boolean needBreak = false;

    public ChunkNodeState(AbstractAnalyseStage parent, BaseProcess baseProcess) {
        super(parent, baseProcess);
    }

    /**
     * Pre-order and depth-first: a node's own text comes before its children's. Example: root "A"
     * with children "B", "" and "C" gives the builder "A B C " (with a trailing space) and the
     * list [A, B, C]; empty texts are left out of both.
     */
    private void traverseNodeTree(ComponentName componentName, Node node, StringBuilder stringBuilder, List<String> stringList) {
        // Once an escape node has been seen, the gathered texts are cleared and every later visit
        // in this pass stops.
        if (needBreak) {
            stringList.clear();
            return;
        }

        // Only the list is cleared, not the builder, so the list ends empty, and the caller reads
        // that as nothing to merge.
        if (ConfigurationDecoration.getInstance().escapeEvveVelChunkViewWhiteList(componentName, node)) {
            needBreak = true;
            stringList.clear();
            return;
        }

        String text = node.text;
        if (!TextUtils.isEmpty(text)) {
            stringList.add(text);
            stringBuilder.append(text).append(" ");
        }

        for (int i = 0, count = node.getChildCount(); i < count; i++) {
            Node childNode = node.getChildAt(i);
            traverseNodeTree(componentName, childNode, stringBuilder, stringList);
        }
    }

    /**
     * Entities are tried in list order and, for each one, every config in turn. The first entity
     * that matches any class name or view id and also passes isNodeInRect wins, so a later entity
     * is never chosen over an earlier match. A null config list means the page has no rules and
     * gives null.
     */
    private NodeWrapper.NodeEntity onAdapterType(NodeWrapper nodeSetWrapper,
                                                 List<EvveVelChunkViewWhiteList.ListBean.ConfigBean> beans,
                                                 List<NodeWrapper.NodeEntity> nodesRight) {
        if (beans == null) {
            return null;
        }

        for (NodeWrapper.NodeEntity entity : nodesRight) {
            Node targetNode = entity.node;
            for (EvveVelChunkViewWhiteList.ListBean.ConfigBean config : beans) {
                List<String> parentViews = config.getParentView();
                if (parentViews != null) {
                    for (String className : parentViews) {
                        // Here contains is an exact match against an element of the node's class
                        // path list, not a substring test.
                        if (targetNode.getClassPath().contains(className) && isNodeInRect(nodeSetWrapper, targetNode)) {
                            return entity;
                        }
                    }
                }

                List<String> parentIds = config.getParentId();
                if (parentIds != null) {
                    for (String viewId : parentIds) {
                        if (TextUtils.equals(targetNode.viewId, viewId) && isNodeInRect(nodeSetWrapper, targetNode)) {
                            return entity;
                        }
                    }
                }
            }
        }

        return null;
    }

    private boolean isNodeInRect(NodeWrapper nodeSetWrapper, Node targetNode) {
        return EvveVelHelper.containsAllPoints(targetNode.rect, nodeSetWrapper.getPoints());
    }

    @Override
    protected int onFilterNodes(NodeWrapper nodeSetWrapper) {
        Node node = nodeSetWrapper.getNode();
        if (node == null) {
            return 2;
        }

        List<NodeWrapper.NodeEntity> nodesRight = nodeSetWrapper.getResultEntities();
        if (nodesRight == null || nodesRight.isEmpty()) {
            ContentCatcherLog.debug("ProcessChunkNodeAnalyseState", "[onProcess] allNodeEntities is null!");
            return 2;
        }

        ComponentName componentName = processor.getComponentName();
        String packageName = processor.getRequestPackageName();

        List<EvveVelChunkViewWhiteList.ListBean.ConfigBean> beans =
                ConfigurationDecoration.getInstance().isInEvveVelChunkViewWhiteList(packageName, componentName);
        NodeWrapper.NodeEntity nodeEntity = onAdapterType(nodeSetWrapper, beans, nodesRight);
        if (nodeEntity != null) {
            Node targetNode = nodeEntity.node;
            ContentCatcherLog.verbose("ProcessChunkNodeAnalyseState", "[onProcess] combine node, viewId:" + targetNode.viewId +
                    ", nodeRect:" + targetNode.getViewRect() + ", classPath:" + targetNode.getClassPath());

            StringBuilder stringBuilder = new StringBuilder();
            // 收集父节点包括子节点下的所有 text
            List<String> textList = new ArrayList<>();
            // needBreak outlives each call, so without this reset an escape seen on an earlier
            // wrapper would stop this walk at its first node.
            needBreak = false;
            traverseNodeTree(componentName, targetNode, stringBuilder, textList);

            ContentCatcherLog.debug("ProcessChunkNodeAnalyseState", "[onProcess] stringBuilder is " + stringBuilder.toString());
            // An empty list means either that no text was found or that the walk escaped. The node
            // is then left unchanged and nothing is reported.
            if (textList.size() > 0) {
                targetNode.text = stringBuilder.toString();
                targetNode.extra = StringUtils.listToJsonString(textList);
                nodeEntity.type = 8;
                nodeEntity.depth = 999;

                ConfigMatchPolicy.reportConfigMatch(
                        "1", EvveVelChunkViewWhiteList.class.getSimpleName(), EvveVelChunkViewWhiteList.instance.getNote(),
                        String.valueOf(EvveVelChunkViewWhiteList.instance.getVersion()), componentName.getPackageName(),
                        componentName.getClassName(), String.valueOf(PackageUtils.getVersionCodeByPackage(
                                ConfigurationDecoration.getInstance().getContext(), componentName.getPackageName())));
            }
        }

        return super.onFilterNodes(nodeSetWrapper);
    }
}
