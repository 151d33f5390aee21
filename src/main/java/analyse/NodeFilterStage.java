/*
 * Reclassifies node entities that still have type 0. Nodes with text become type 5, nodes on the
 * custom text view whitelist become 6, and entries that are off screen, empty after cleanup or on
 * a content blacklist become -1. onFilterNodes changes the wrapper's list in place and then
 * returns the base stage's result. The screen rectangle used for one process name is cached in a
 * field across calls.
 */
package analyse;

import android.content.ComponentName;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.vivo.contentcatcher.config.process.ConfigurationDecoration;

import java.util.List;

import app.util.NodeUtils;
import app.util3.ScreenUtils;
import com.vivo.contentcatcher.process.process.BaseProcess;
import vivo.contentcatcher.Node;

public class NodeFilterStage extends AbstractAnalyseStage {

    /**
     * Built lazily by the first screen check for the one hard-coded process name, from that call's
     * screen size, and reused afterwards.
     */
    private Rect screenRect;
    public NodeFilterStage(AbstractAnalyseStage prevStage, BaseProcess processor) {
        super(prevStage, processor);
    }

    // 处理黑名单和白名单
    @Override
    protected int onFilterNodes(NodeWrapper nodeWrapper){
        Node rootNode = nodeWrapper.getNode();
        // A missing root yields 2 before any entity is touched, and the base filter is not
        // consulted.
        if (rootNode == null){
            return 2;
        }
        ComponentName componentName = processor.getComponentName();
        String packageName = processor.getRequestPackageName();
        Point screenSize = ScreenUtils.getScreenRealSize(processor.getContext());
        List<NodeWrapper.NodeEntity> nodeEntities = nodeWrapper.getNodeEntities();
        if (nodeEntities != null){
            for (int i=nodeEntities.size()-1; i>=0; --i){
                NodeWrapper.NodeEntity nodeEntity = nodeEntities.get(i);
                Node child = nodeEntity.node;
                // Only entries still at type 0 are examined, and later checks overwrite earlier
                // ones, so a blacklist match turns even a whitelisted node into -1.
                if (nodeEntity.type == 0) {
                    if (hasText(child)) {
                        nodeEntity.type = 5;
                    }
                    // 判断是否匹配自定义白名单
                    if (ConfigurationDecoration.getInstance().isInCatcherTextViewCustomWhiteList(componentName, child)) {
                        nodeEntity.type = 6;
                    }
                    // 去除屏幕以外的节点
                    if (isOutsideScreen(packageName, nodeEntity, screenSize)) nodeEntity.type = -1;
                    // 去除录音字符后得到空字符串的节点
                    if (isEmptyAfterCleanup(child, nodeEntity)) nodeEntity.type = -1;
                    // The screen and cleanup checks above act only on type 5. A node promoted to 6
                    // by the whitelist skips them but still faces both blacklists.
                    if (ConfigurationDecoration.getInstance().isInTTSContentBlackList(packageName, componentName, child)) {
                        nodeEntity.type = -1;
                    }
                    if (ConfigurationDecoration.getInstance().isInEvveVelContentBlackListV2(packageName, componentName, child.text, false)) nodeEntity.type = -1;
                }
            }
        }
        return super.onFilterNodes(nodeWrapper);
    }


    private boolean hasText(Node child){
        return !TextUtils.isEmpty(child.text);
    }


    private boolean isOutsideScreen(String packageName, NodeWrapper.NodeEntity nodeEntity,
                                            Point screenSize) {
        // Only type 5 entries are tested. An all-zero rect is treated as unmeasured and kept.
        if (nodeEntity.type != 5) {
            return false;
        }
        Rect rect = nodeEntity.node.rect;
        if (rect.right == 0 && rect.bottom == 0 && rect.left==0 && rect.top==0){
            return false;
        }
        // A rect whose left and right are both zero or negative, or whose top and bottom are,
        // counts as off screen.
        if (!(rect.right > 0 || rect.left > 0)) {
            return true;
        }
        if (!(rect.bottom > 0 || rect.top > 0)) {
            return true;
        }
        int w = rect.right - rect.left;
        int h = rect.bottom - rect.top;
        // Zero or negative width or height counts as off screen; e.g. rect (10, 20, 10, 80) has
        // width 0 and returns true.
        if (w > 0 && h > 0) {
            // Full containment in the screen rect is checked only for one process name. For any
            // other package, a positive-size rect that passed the sign checks is kept even if it
            // runs past a screen edge.
            if ("com.vivo.agent:amservice".equalsIgnoreCase(packageName)) {
                if (screenRect == null) {
                    screenRect = new Rect();
                    screenRect.left = 0;
                    screenRect.top = 0;
                    screenRect.right = screenSize.x;
                    screenRect.bottom = screenSize.y;
                }
                return !screenRect.contains(rect);
            }
        } else {
            return true;
        }
        return false;
    }

    private boolean isEmptyAfterCleanup(Node child,
                                               NodeWrapper.NodeEntity nodeEntity) {
        // Only type 5 entries get past this, so child.text is non-empty when the marker is
        // stripped.
        if (nodeEntity.type != 5) {
            return false;
        }
        // When this flag is set the branch always returns, so the class-name check below is not
        // reached.
        if (isNotes) {
            // 去除录音字符
            child.text = child.text.replaceAll("__RECORD__", "");
            return TextUtils.isEmpty(child.text);
        }
        // Under this second inherited flag, nodes whose class name is the platform window decor
        // view are dropped.
        if (isWeChat) {
            // 微信全局View节点去除
            if ("com.android.internal.policy.DecorView".equals(NodeUtils.getNodeClassName(child))) {
                return true;
            }
        }
        return false;
    }
}
