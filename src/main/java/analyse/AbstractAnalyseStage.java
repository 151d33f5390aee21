/*
 * Runs a node tree through a chain of analysis stages, each holding its parent. startAnalyse seeds
 * a NodeWrapper and passes it to dispatchNode, which lets the stage prepare, drop or filter it. A
 * stage that passes or finishes the wrapper forwards it to its parent, and the stage with no
 * parent calls onFinish. Progress lives in bit flags on the wrapper, so once one stage finishes
 * it, every ancestor skips its own work and passes it straight up.
 */
package analyse;

import android.content.ComponentName;
import android.os.Bundle;

import java.util.List;

import app.log.ContentCatcherLog;
import app.util.NodeUtils;
import com.vivo.contentcatcher.process.process.BaseProcess;
import vivo.contentcatcher.Node;

/**
 * 通用的节点分析过程
 */

public abstract class AbstractAnalyseStage {

    /**
     * Null marks the root stage, the only one whose onFinish runs.
     */
    private final AbstractAnalyseStage parentProcess;

    protected final BaseProcess processor;

    //state 区域 .
    protected boolean isWeChat;

    protected boolean isGallery;

    protected boolean isNotes;

    protected Object state;


    /**
     * Calls processor.getComponentName() three times, so processor must be non-null; the app flags
     * reflect the component at construction and are not refreshed.
     */
    public AbstractAnalyseStage(AbstractAnalyseStage parentProcess, BaseProcess processor) {
        this.parentProcess = parentProcess;
        this.processor = processor;
        this.isWeChat = isWeChatApp();
        this.isGallery = isGalleryApp();
        this.isNotes = isNotesApp();
    }

    /**
     * Maps the onFilterNodes result: 0 passes the wrapper up unfinished, 1 finishes it as a
     * success, 2 records the failure extras and finishes it as a failure, and any other value
     * throws.
     */
    private void dispatchResult(NodeWrapper nodeWrapper, int status) {
        if (status == 0) {
            forwardToParent(nodeWrapper);
            return;
        }
        if (status == 1) {
            finishStage(nodeWrapper, true);
            return;
        }
        if (status == 2) {
            nodeWrapper.getExtras().putString("failure_type", "failure_intercept");
            nodeWrapper.getExtras().putString("failure_message", "node_tree_empty");
            finishStage(nodeWrapper, false);
            return;
        }
        throw new IllegalArgumentException("Invalid result: " + status);


    }

    private boolean isGalleryApp() {
        ComponentName componentName = processor.getComponentName();
        return componentName != null && "com.vivo.gallery".equals(componentName.getPackageName());
    }

    private boolean isNotesApp() {
        ComponentName componentName = processor.getComponentName();
        return componentName != null && "com.android.notes".equals(componentName.getPackageName());
    }

    private boolean isWeChatApp() {
        ComponentName componentName = processor.getComponentName();
        return componentName != null && "com.tencent.mm".equals(componentName.getPackageName());
    }

    /**
     * Flags are checked in a fixed order: bit 0x10 reruns onPrepare, bit 2 (finished) forwards
     * untouched, bit 8 finishes as a failure, then shouldDrop, then onFilterNodes. finishStage
     * sets bit 2 together with 8, so the bit-8 branch is reached only when a caller set 8 alone.
     */
    private void dispatchNode(NodeWrapper nodeWrapper) {
        int flags = nodeWrapper.flags;
        if ((flags & 0x10) != 0) {
            reanalyse(nodeWrapper);
            return;
        }
        if ((flags & 2) != 0) {
            forwardToParent(nodeWrapper);
            return;
        }
        if ((flags & 8) != 0) {
            finishStage(nodeWrapper, false);
            return;
        }
        if (shouldDrop(nodeWrapper)) {
            finishStage(nodeWrapper, false);
            return;
        }
        int status = onFilterNodes(nodeWrapper);
        dispatchResult(nodeWrapper, status);


    }

    private void forwardToParent(NodeWrapper nodeWrapper) {
        AbstractAnalyseStage parent = this.parentProcess;
        if (parent != null) {
            parent.dispatchNode(nodeWrapper);
        } else {
            onFinish(nodeWrapper);
        }

    }

    private void reanalyse(NodeWrapper nodeWrapper) {
        onPrepare(nodeWrapper);
        // The bit is cleared before re-dispatching so the recursive call goes on to filtering
        // instead of calling onPrepare forever.
        nodeWrapper.flags &= ~0x10;
        dispatchNode(nodeWrapper);
    }

    /**
     * 表示当前流程已经结束了.
     *
     * @param nodeWrapper wrapper
     * @param success     true/false
     */
    protected void finishStage(NodeWrapper nodeWrapper, boolean success) {
        // Bit 2 makes ancestors forward without filtering. For example, flags 0 become 6 on
        // success (2|4) or 10 on failure (2|8), and a failure also empties the entity list and ORs
        // 2 into the extras code.
        int flag = nodeWrapper.flags | 2;
        nodeWrapper.flags = flag;
        if (success) {
            nodeWrapper.flags = (flag | 4);
        } else {
            nodeWrapper.flags = (flag | 8);
            nodeWrapper.clearNodeEntities();
            nodeWrapper.addFlag(2);
        }
        forwardToParent(nodeWrapper);

    }

    /**
     * Returns a fresh Object on each call while nothing is set, so the result is never null.
     */
    public Object getState() {
        Object state = this.state;
        return state == null ? new Object() : state;
    }

    public boolean containsVideoView(List<String> filteredList) {
        return null != filteredList
                && filteredList.size() > 0
                && (filteredList.contains("android.view.SurfaceView") || filteredList.contains("android.view.TextureView"));
    }


    public void setState(Object data) {
        this.state = data;

    }


    /**
     * 设置分析的入口数据.
     *
     * @param extra root 扩展数据
     */
    public final void analyse(Bundle extra) {
        startAnalyse(extra, null);

    }

    /**
     * The class loader lets getParcelable unmarshal the Node type. Bit 0x10 makes the first
     * dispatchNode call onPrepare before any filtering. A missing "node" entry leaves the
     * wrapper's node null.
     */
    public final void startAnalyse(Bundle extra, NodeWrapper nodeWrapper) {
        ContentCatcherLog.info("AbstractAnalyseStage", "[startAnalyse] start analyse node tree");
        Bundle safeExtra = extra == null ? new Bundle() : extra;
        safeExtra.setClassLoader(getClass().getClassLoader());
        NodeWrapper safeStartWrapper = nodeWrapper == null ? new NodeWrapper() : nodeWrapper;
        Node node = safeExtra.getParcelable("node");
        NodeUtils.setNodeExtra(node, null);//清除节点上的附加数据
        safeStartWrapper.setNode(node);
        safeStartWrapper.flags |= 0x10;
        dispatchNode(safeStartWrapper);
    }

    /**
     * 用于分析完成的回调
     *
     * @param nodeWrapper wrapper
     */
    protected void onFinish(NodeWrapper nodeWrapper) {

    }

    /**
     * 用于过滤节点属性的回调
     *
     * @param nodeWrapper wrapper
     */
    protected int onFilterNodes(NodeWrapper nodeWrapper) {
        return 0;
    }

    /**
     * 用于决定是否会丢弃节点回调
     */
    protected boolean shouldDrop(NodeWrapper nodeWrapper) {
        return false;
    }

    /**
     * 用于动作的准备回调(重新分析的时候也会被调用)
     */
    protected void onPrepare(NodeWrapper nodeWrapper) {

    }

}
