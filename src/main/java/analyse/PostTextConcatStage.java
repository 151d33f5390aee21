/*
 * Turns the analysed entities into either a web view target or a read-aloud text. On finish, any
 * type 1 entity makes the last such node the result through finishAnalyzeNode with type 1.
 * Otherwise, the texts of type 5 and 6 entities, in list order, are joined with the task's
 * "text_split" separator, filtered by configuration for the requesting package and component, and
 * reported as "content". The buffer lives on the instance and getState returns it, so text from
 * earlier onFinish calls on the same stage stays in it.
 */
package analyse;

import android.content.ComponentName;
import android.os.Bundle;

import com.vivo.contentcatcher.config.process.ConfigurationDecoration;
import com.vivo.contentcatcher.process.process.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import vivo.contentcatcher.Node;

/**
 * 点选文本拼接阶段
 */
public class PostTextConcatStage extends FilterAnalyseStage {

    /**
     * 拼接的文本缓冲
     */
    private StringBuilder textBuffer = new StringBuilder();

    /**
     * 构造方法
     *
     * @param processor 节点分析处理器
     * @param process   节点处理视图
     */
    public PostTextConcatStage(AbstractAnalyseStage processor, BaseProcess process) {
        super(processor, process);
    }

    /**
     * An empty or missing entity list is reported as failure before any text is gathered.
     */
    @Override
    protected void onFinish(NodeWrapper nodeWrapper) {
        List<NodeWrapper.NodeEntity> nodeEntities = nodeWrapper.getNodeEntities();
        boolean hasWebView = false;
        Node webviewNode = null;
        if (nodeEntities == null || nodeEntities.isEmpty()) {
            this.processor.reportCatcherFailed(nodeWrapper.getExtras());
            return;
        }
        // The separator defaults to two spaces and follows every text, the last one included. For
        // "A" and "B" this gives "A  B  ".
        String linebreak = this.processor.getTaskBundle().getString("text_split", "  ");
        for (NodeWrapper.NodeEntity entity: nodeEntities) {
            // The loop does not stop here, so a later type 1 entity replaces an earlier one, and
            // texts are still appended even though a web view result will be used.
            if (entity.type == 1) {
                webviewNode = entity.node;
                hasWebView = true;
            }
            if (entity.type == 5) {
                this.textBuffer.append(entity.node.text).append(linebreak);
            }
            if (entity.type == 6) {
                this.textBuffer.append(entity.node.text).append(linebreak);
            }
        }
        // 存在类型为 1 的节点则直接返回该节点
        if (hasWebView) {
            List<Node> targetNodes = new ArrayList<>();
            targetNodes.add(webviewNode);
            this.processor.finishAnalyzeNode(1, targetNodes);
        } else {
            // 过滤拼接的文本内容后返回
            String content = this.textBuffer.toString();
            // A fresh bundle carries only the filtered content, not the wrapper's extras.
            Bundle bundle = new Bundle();
            ComponentName componentName = this.processor.getComponentName();
            String pkgName = this.processor.getRequestPackageName();
            bundle.putString("content",
                    ConfigurationDecoration.getInstance().getTTSContentFiltered(pkgName, componentName, content));
            this.processor.reportCatcherSucceed(bundle);
        }
    }

    /**
     * Hands out the live builder itself, so whatever the caller appends to it shows up in later
     * output.
     */
    @Override
    public Object getState() {
        return this.textBuffer;
    }
}
