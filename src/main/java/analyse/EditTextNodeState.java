/*
 * Handles edit text fields in the analysed node set. onFilterNodes retypes entities of type 5 that
 * are lined edit texts in the notes component to type 7. shouldDrop asks isDropEditText whether
 * the whole wrapper should be dropped because it holds a small plain EditText. That check applies
 * only to requests from one fixed package and never to the notes component.
 */
package analyse;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

import app.grab.VCodeHelper;
import app.log.ContentCatcherLog;
import app.stats.InterceptPolicy;
import app.util3.ScreenUtils;
import vivo.contentcatcher.Node;
import com.vivo.contentcatcher.process.process.BaseProcess;

/**
 * 文字过滤处理
 */
public class EditTextNodeState extends AbstractAnalyseStage {

    public EditTextNodeState(AbstractAnalyseStage parent, BaseProcess baseProcess) {
        super(parent, baseProcess);
    }

    /**
     * 拦截小 EditText
     */
    private boolean isDropEditText(NodeWrapper nodeSetWrapper) {
        Node node = nodeSetWrapper.getNode();
        List<NodeWrapper.NodeEntity> nodeEntities = nodeSetWrapper.getNodeEntities();
        // A missing root or an empty entity list counts as a drop, since there is nothing to
        // search.
        if (node == null || nodeEntities == null || nodeEntities.size() == 0) {
            ContentCatcherLog.warn("ProcessEditTextNodeAnalyseState", "[isEvveVelDropEditText], the nodeTree or nodeEntities is null");
            return true;
        }

        // 仅对 com.vivo.contentcatcher 的请求拦截小 EditText，备忘录除外
        String processPackageName = processor.getRequestPackageName();
        String componentPackageName = processor.getComponentName().getPackageName();
        ContentCatcherLog.debug("ProcessEditTextNodeAnalyseState", "[isEvveVelDropEditText], the requestPackageName is " + processPackageName);
        if (!"com.vivo.contentcatcher".equals(processPackageName))
            return false;
        if ("com.android.notes".equals(componentPackageName)) {
            return false;
        }

        // Example: a real screen height of 2400 px gives a limit of 800, so a 500 px high EditText
        // is dropped while a 900 px one is kept.
        Point point = ScreenUtils.getScreenRealSize(processor.getContext());
        // limit the Edit Text height less than the real screen height * 1/3
        int limitHeight = point.y / 3;

        // Walks from the last entity backwards and stops at the first small EditText, recording an
        // intercept before returning true. Title fields are skipped whatever their height.
        for (int i = nodeEntities.size() - 1; i >= 0; i--) {
            NodeWrapper.NodeEntity nodeEntity = nodeEntities.get(i);
            Node targetNode = nodeEntity.node;
            Rect nodeRect = targetNode.getViewRect();

            // if it is title edit text, skip it
            if (targetNode.getClassPath().contains("com.android.notes.widget.TitleEditText")) {
                continue;
            }

            // The class test is an exact match on one entry of the class path list.
            if (targetNode.getClassPath().contains("android.widget.EditText") && (nodeRect.height() < limitHeight)) {
                // drop this small edit text
                ContentCatcherLog.debug("ProcessEditTextNodeAnalyseState", "[isEvveVelDropEditText], the EditText height is small, drop the node");
                InterceptPolicy.collectCatcherIntercept(VCodeHelper.getProcessTypeCode(processor, processor.getRequestPackageName()),
                        "process-evvevel-edittext");
                return true;
            }
        }
        return false;
    }

    @Override
    protected int onFilterNodes(NodeWrapper nodeSetWrapper) {
        Node node = nodeSetWrapper.getNode();
        if (node == null) {
            return 2;
        }

        List<NodeWrapper.NodeEntity> nodeEntities = nodeSetWrapper.getNodeEntities();
        if (nodeEntities != null) {
            for (int i = nodeEntities.size() - 1; i >= 0; i--) {
                NodeWrapper.NodeEntity nodeEntity = nodeEntities.get(i);
                Node targetNode = nodeEntity.node;
                // Only entities already typed 5 are considered; every other entity keeps its type.
                if (nodeEntity.type == 5) {
                    if (targetNode.classPath.contains("com.android.notes.widget.LinedEditText")) {
                        nodeEntity.type = 7;
                    }
                }
            }
        }

        return super.onFilterNodes(nodeSetWrapper);
    }

    @Override
    protected boolean shouldDrop(NodeWrapper nodeSetWrapper) {
        if (isDropEditText(nodeSetWrapper)) {
            return true;
        }

        return false;
    }
}
