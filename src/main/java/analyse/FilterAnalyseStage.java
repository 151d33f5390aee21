/*
 * Removes entities whose type is -1 from the wrapper's list, then returns the base result 0 so the
 * wrapper moves on to the parent stage.
 */
package analyse;

import java.util.ArrayList;
import java.util.List;

import analyse.NodeWrapper.NodeEntity;
import com.vivo.contentcatcher.process.process.BaseProcess;

/**
 * 基础的分析类型: 这里面根据 Entity 的类型对 NodeEntity 进行过滤操作
 * <p>
 * 丢弃掉需要进行丢弃的 Entities
 */

public class FilterAnalyseStage extends AbstractAnalyseStage {


    /**
     * @param parentProcess   父分析器
     * @param processor 数据处理者
     */
    public FilterAnalyseStage(AbstractAnalyseStage parentProcess, BaseProcess processor) {
        super(parentProcess, processor);
    }

    @Override
    protected int onFilterNodes(NodeWrapper nodeWrapper) {
        List<NodeEntity> nodeEntities = nodeWrapper.getNodeEntities();
        if (nodeEntities != null) {
            // Removals are gathered first and applied after the loop, since removing while
            // iterating would throw ConcurrentModificationException.
            List<NodeEntity> needRemove = new ArrayList<>();
            for (NodeEntity nodeEntity : nodeEntities) {
                if (nodeEntity.type == -1) {
                    needRemove.add(nodeEntity);
                }
            }
            nodeEntities.removeAll(needRemove);
        }
        return super.onFilterNodes(nodeWrapper);

    }


}
