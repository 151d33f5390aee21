/*
 * Final stage that hands the remaining entities to an analyzer chosen by the "sourceType" of a
 * Bundle supplied through setState. Its onFilterNodes returns 0 directly, so it neither removes
 * type -1 entities nor finishes the wrapper. The Bundle must be set before the run reaches
 * onFinish, or the run is reported as failed.
 */
package analyse;

import android.os.Bundle;

import java.util.List;

import analyse.NodeWrapper.NodeEntity;
import app.analyzer.AnalyzerFactory;
import app.log.ContentCatcherLog;
import com.vivo.contentcatcher.process.process.BaseProcess;

/**
 * 分析节点之后的流程
 */

public class PostFindNodeProcessAnalyseStage extends FilterAnalyseStage {

    private Bundle pendingBundle;

    public PostFindNodeProcessAnalyseStage(AbstractAnalyseStage parentProcess, BaseProcess processor) {
        super(parentProcess, processor);
    }


    @Override
    protected void onFinish(NodeWrapper nodeWrapper) {

        List<NodeEntity> nodeEntities = nodeWrapper.getNodeEntities();
        // An empty list here includes every wrapper failed by finishStage, which clears the list,
        // so the failure extras reach reportCatcherFailed.
        if (null == nodeEntities || nodeEntities.isEmpty() || null == pendingBundle) {
            processor.reportCatcherFailed(nodeWrapper.getExtras());
            ContentCatcherLog.warn("PostFindNodeProcessAnalyseStage", "[startAnalyzeNode] bundle or nodeEntities is null.");
            return;
        }
        String sourceType = pendingBundle.getString("sourceType");
        AnalyzerFactory.create(sourceType, processor).startNode(nodeWrapper, pendingBundle);

    }


    @Override
    public void setState(Object data) {
        // Only a Bundle is accepted; any other value keeps the previous bundle.
        if (data instanceof Bundle) {
            pendingBundle = (Bundle) data;
        }
    }

    @Override
    protected int onFilterNodes(NodeWrapper nodeWrapper) {
        return 0;
    }


}
