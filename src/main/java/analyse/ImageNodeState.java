/*
 * Marks image views as type 4, found either by an exact class path entry or through the image view
 * whitelist, and then demotes small ones to -1. Entities already at -1 are skipped. An entity
 * typed 4 before this stage is also size-checked, even when it is not an image view.
 */
package analyse;

import android.content.ComponentName;
import android.graphics.Rect;

import com.vivo.contentcatcher.config.process.ConfigurationDecoration;

import java.util.List;

import vivo.contentcatcher.Node;
import com.vivo.contentcatcher.process.process.BaseProcess;

/**
 * 图片过滤处理：小图标
 */
public class ImageNodeState extends AbstractAnalyseStage {

    public ImageNodeState(AbstractAnalyseStage parent, BaseProcess baseProcess) {
        super(parent, baseProcess);
    }

    /**
     * Small means a side under 100 px or an area under 14400. For example, 100x130 is small
     * (13000) while 120x120 is not. Always false when isWeChat is set.
     */
    private boolean isSmallRect(Rect rect) {
        if (isWeChat)
            return false;

        boolean smallSize = rect.height() < 100 || rect.width() < 100;
        int pixelTotal = rect.height() * rect.width();

        return smallSize || (pixelTotal < 14400);
    }

    @Override
    protected int onFilterNodes(NodeWrapper nodeSetWrapper) {
        Node node = nodeSetWrapper.getNode();
        if (node == null) {
            // 没有可用节点
            return 2;
        }

        ComponentName componentName = processor.getComponentName();
        List<NodeWrapper.NodeEntity> nodesRight = nodeSetWrapper.getNodeEntities();
        if (nodesRight != null) {
            for (int i = nodesRight.size() - 1; i >= 0; i--) {
                NodeWrapper.NodeEntity nodeEntity = nodesRight.get(i);
                Node entityNode = nodeEntity.node;
                if (nodeEntity.type == -1) {
                    continue;
                } else if (entityNode.getClassPath().contains("android.widget.ImageView")) {
                    nodeEntity.type = 4;
                } else if (ConfigurationDecoration.getInstance().isInCatcherImageViewWhiteList(componentName, entityNode)) {
                    nodeEntity.type = 4;
                }

                if (nodeEntity.type == 4 && isSmallRect(entityNode.getViewRect())) {
                    nodeEntity.type = -1;
                }
            }
        }

        return 0;
    }
}
