/*
 * Tags each node entity whose class path has an entry containing the Flutter package or view name
 * with type 9, leaving other entities unchanged. Returns 2 when there are no entities, otherwise
 * 0.
 */
package analyse;

import java.util.List;

import vivo.contentcatcher.Node;
import com.vivo.contentcatcher.process.process.BaseProcess;

/**
 * Flutter 索引处理
 */
public class FlutterNodeState extends AbstractAnalyseStage {

    public FlutterNodeState(AbstractAnalyseStage parent, BaseProcess baseProcess) {
        super(parent, baseProcess);
    }

    @Override
    protected int onFilterNodes(NodeWrapper nodeWrapper) {
        List<NodeWrapper.NodeEntity> nodesRight = nodeWrapper.getNodeEntities();
        if (nodesRight == null || nodesRight.isEmpty()) {
            return 2;
        }

        for (NodeWrapper.NodeEntity nodeEntity : nodesRight) {
            Node node = nodeEntity.node;
            for (String className : node.getClassPath()) {
                if (className.contains("io.flutter") || className.contains("FlutterView")) {
                    nodeEntity.type = 9;
                    // One matching entry is enough, so the rest of the class path is not checked.
                    break;
                }
            }
        }

        return 0;
    }
}
