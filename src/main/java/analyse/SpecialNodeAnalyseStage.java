/*
 * Handles web, map and video views. onPrepare walks the tree and makes an entity for each node on
 * the web view or map view whitelist or with a video class path. onFilterNodes re-types the
 * entities it is given by those same tests. shouldDrop rejects the page when text near a video
 * node matches the content blacklist. That video check reads the result nodes and result entities
 * already stored on the wrapper, and is skipped for one processor type.
 */
package analyse;

import android.content.ComponentName;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.contentcatcher.config.process.ConfigurationDecoration;
import com.vivo.contentcatcher.process.process.GrabPointContentDoubleProcess;

import java.util.ArrayList;
import java.util.List;

import app.grab.VCodeHelper;
import app.log.ContentCatcherLog;
import app.stats.InterceptPolicy;
import com.vivo.contentcatcher.process.process.BaseProcess;
import vivo.contentcatcher.Node;

public class SpecialNodeAnalyseStage extends AbstractAnalyseStage {
    public SpecialNodeAnalyseStage(AbstractAnalyseStage prevStage, BaseProcess processor) {
        super(prevStage, processor);
    }

    @Override
    protected int onFilterNodes(NodeWrapper nodeWrapper) {
        // Returns markSpecialNodes' code directly, without the base filter.
        return markSpecialNodes(nodeWrapper);
    }

    @Override
    protected boolean shouldDrop(NodeWrapper nodeWrapper){
        // Processors of this type bypass the video check and go straight to the base decision.
        if (processor instanceof GrabPointContentDoubleProcess){
            return super.shouldDrop(nodeWrapper);
        }
        List<Node> nodes = nodeWrapper.getResultNodes();
        // A null result node list skips the video check. The first video node that triggers
        // records one intercept and drops the page.
        if (nodes != null){
            for (Node node : nodes){
                if (handleVideoViewNode(nodeWrapper, node)){
                    InterceptPolicy.collectCatcherIntercept(VCodeHelper.getProcessTypeCode(processor, processor.getRequestPackageName()), "process-video-view");
                    return true;
                }
            }
        }
        return super.shouldDrop(nodeWrapper);
    }


    @Override
    protected void onPrepare(NodeWrapper nodeWrapper){
        long startTime = SystemClock.uptimeMillis();
        List<NodeWrapper.NodeEntity> nodeEntities = new ArrayList<>();
        // The list built here replaces the wrapper's node entities.
        selectSpecialViewNode(nodeWrapper.getNode(), nodeEntities, 0);
        nodeWrapper.setNodeEntities(nodeEntities);
        long endTime = SystemClock.uptimeMillis();
        ContentCatcherLog.debug("ProcessSpecialNodeAnalyseStage", "[visitNode] visit tree node cost time " + (endTime - startTime));

    }

    private int markSpecialNodes(NodeWrapper nodeWrapper){
        Node node = nodeWrapper.getNode();
        if (node == null){
            return 2;
        }
        List<NodeWrapper.NodeEntity> nodeEntities = nodeWrapper.getNodeEntities();
        // An empty list is not an error here: 0 is returned, while a missing root gives 2.
        if (nodeEntities == null || nodeEntities.isEmpty()){
            return 0;
        }
        for (int i = nodeEntities.size()-1; i>=0; --i){
            NodeWrapper.NodeEntity nodeEntity = nodeEntities.get(i);
            Node child = nodeEntity.node;
            // Entries already marked -1 by earlier filtering keep that mark.
            if (nodeEntity.type == -1) {
                continue;
            }
            // Tests run in the order web view, map view, video class, so a node matching several
            // gets the first type. A node matching none keeps its type.
            if (ConfigurationDecoration.getInstance().isInCatcherWebViewWhiteList(child)){
                nodeEntity.type = 1;
            }else if (ConfigurationDecoration.getInstance().isInCatcherMapViewWhiteList(child)){
                nodeEntity.type = 2;
            }else if (containsVideoView(child.getClassPath())){
                nodeEntity.type = 3;
            }
        }
        return 0;
    }

    private void selectSpecialViewNode(Node child, List<NodeWrapper.NodeEntity> result, int currDepth){
        if (child == null){
            return ;
        }
        // The three tests are independent, so a node matching more than one gets one entity per
        // match, in type order 1, 2, 3, all sharing the node.
        if (ConfigurationDecoration.getInstance().isInCatcherWebViewWhiteList(child)){
            // These entities carry only type, node and depth; no flag or label is set.
            NodeWrapper.NodeEntity nodeEntity = new NodeWrapper.NodeEntity();
            nodeEntity.type = 1;
            nodeEntity.node = child;
            nodeEntity.depth = currDepth;
            result.add(nodeEntity);
            ContentCatcherLog.debug("ProcessSpecialNodeAnalyseStage", "[selectSpecialViewNode] right node, depth:" + currDepth + ", classPath:" + child.getClassPath());
        }
        if (ConfigurationDecoration.getInstance().isInCatcherMapViewWhiteList(child)){
            NodeWrapper.NodeEntity nodeEntity = new NodeWrapper.NodeEntity();
            nodeEntity.type = 2;
            nodeEntity.node = child;
            nodeEntity.depth = currDepth;
            result.add(nodeEntity);
            ContentCatcherLog.debug("ProcessSpecialNodeAnalyseStage", "[selectSpecialViewNode] right node, depth:" + currDepth + ", classPath:" + child.getClassPath());
        }
        if (containsVideoView(child.getClassPath())){
            NodeWrapper.NodeEntity nodeEntity = new NodeWrapper.NodeEntity();
            nodeEntity.type = 3;
            nodeEntity.node = child;
            nodeEntity.depth = currDepth;
            result.add(nodeEntity);
            ContentCatcherLog.debug("ProcessSpecialNodeAnalyseStage", "[selectSpecialViewNode] right node, depth:" + currDepth + ", classPath:" + child.getClassPath());
        }
        // Each node is tested before its children, so the list is in preorder, and a matching
        // node's subtree is still searched.
        int childCount = child.getChildCount();
        for (int i=0; i<childCount; ++i){
            selectSpecialViewNode(child.getChildAt(i), result, currDepth+1);
        }
    }

    private boolean handleVideoViewNode(NodeWrapper nodeWrapper, Node node){
        // Scans the result entities, which can hold nodes of any kind, against one video node's
        // rect.
        List<NodeWrapper.NodeEntity> nodeEntities = nodeWrapper.getResultEntities();
        if (node == null || nodeEntities == null || nodeEntities.isEmpty()){
            ContentCatcherLog.debug("ProcessSpecialNodeAnalyseStage", "[handleVideoViewNode] Illegal parameter!");
            return false;
        }
        ContentCatcherLog.debug("ProcessSpecialNodeAnalyseStage", "[handleVideoViewNode] child classPath is " + node.getClassPath() + ", rect is " + node.rect);
        ComponentName componentName = processor.getComponentName();
        String packageName = processor.getRequestPackageName();
        for (NodeWrapper.NodeEntity nodeEntity : nodeEntities){
            Node child = nodeEntity.node;
            if (child == null){
                ContentCatcherLog.info("ProcessSpecialNodeAnalyseStage", "[handleVideoViewNode] node is null！");
                continue;
            }
            // Entities whose top lies below the video node's bottom are skipped unless the
            // component's package is one of two hard-coded names, in which case every entity is
            // checked. E.g. with video bottom 800, an entity with top 900 is skipped for other
            // packages.
            if (child.rect.top > node.rect.bottom
                        && !TextUtils.equals(componentName.getPackageName(), "com.ss.android.ugc.aweme")
                        && !TextUtils.equals(componentName.getPackageName(), "com.taobao.live")){
                    continue;
            }
            // The first entity whose text matches the blacklist, called here with the last
            // argument true, drops the page.
            if (ConfigurationDecoration.getInstance().isInEvveVelContentBlackListV2(packageName, componentName, child.text, true)){
                ContentCatcherLog.info("ProcessSpecialNodeAnalyseStage", "[handleVideoViewNode] isInEvveVelContentBlackListV2 text=" + child.text
                        + ",classPath=" + child.classPath
                        + ",node=" + child);
                return true;
            }
        }
        return false;
    }
}
