/*
 * Marks entities for speech reading. When the task's readType is 0 and a content whitelist entry
 * exists for the package and component, only whitelisted on-screen nodes are promoted to type 5.
 * Otherwise blacklisted nodes and entries inside the last blacklisted rect are dropped, and the
 * rest are typed by text, custom whitelist and web view whitelist. Off-screen nodes get -1 on both
 * paths, and the screen size is read once at construction.
 */
package analyse;

import android.content.ComponentName;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.vivo.contentcatcher.config.list.tts.TTSContentWhiteList;
import com.vivo.contentcatcher.config.process.ConfigurationDecoration;

import java.util.List;

import app.log.ContentCatcherLog;
import app.util3.ScreenUtils;
import com.vivo.contentcatcher.process.process.BaseProcess;
import vivo.contentcatcher.Node;

public class TtsViewNodeAnalyseState extends AbstractAnalyseStage {
    /**
     * A single rect, not a union: it holds the latest blacklisted rect that was not already inside
     * it, and it persists across calls on this instance.
     */
    private final Rect dropArea = new Rect();
    /**
     * Captured once; if null, no node counts as off screen.
     */
    private Point screenPoint;

    public TtsViewNodeAnalyseState(AbstractAnalyseStage prevStage, BaseProcess processor) {
        super(prevStage, processor);
        screenPoint = ScreenUtils.getScreenRealSize(processor.getContext());
        ContentCatcherLog.debug("ProcessTtsViewNodeAnalyseState", "[ProcessTtsViewNodeAnalyseState] mScreenPoint=" + screenPoint);
    }

    @Override
    protected int onFilterNodes(NodeWrapper nodeWrapper) {
        Node rootNode = nodeWrapper.getNode();
        List<NodeWrapper.NodeEntity> nodeEntities = nodeWrapper.getNodeEntities();
        if (rootNode == null || nodeEntities == null || nodeEntities.isEmpty()) {
            ContentCatcherLog.debug("ProcessTtsViewNodeAnalyseState", "[onProcess] nodeTree data is empty.");
            return 2;
        }
        String packageName = processor.getRequestPackageName();
        ComponentName componentName = processor.getComponentName();
        // A missing readType defaults to -1, which takes the blacklist path.
        int readType = processor.getTaskBundle().getInt("readType", -1);
        TTSContentWhiteList.ListBean.ConfigBean ttsContentWhiteListBean = ConfigurationDecoration.getInstance().getTTSContentWhiteConfigBean(packageName, componentName);
        ContentCatcherLog.debug("ProcessTtsViewNodeAnalyseState", "[onProcess] ttsContentWhiteListBean=" + ttsContentWhiteListBean + ",readType=" + readType);
        if (readType == 0 && ttsContentWhiteListBean != null) {
            applyTtsWhiteList(nodeEntities, packageName, componentName);
        } else {
            applyTtsBlackList(nodeEntities, packageName, componentName);
        }
        return super.onFilterNodes(nodeWrapper);
    }

    private boolean hasText(Node child) {
        return !TextUtils.isEmpty(child.text);
    }

    private boolean isOffScreen(Rect rect) {
        if (screenPoint != null) {
            // On screen requires right > 0, bottom > 0, left in [0, width) and top < height. E.g.
            // on a 1080 by 2340 screen, a rect with left -5 is off screen even if mostly visible,
            // and so is one with top 2340.
            return !(rect.right > 0 && rect.left < screenPoint.x && rect.top < screenPoint.y && rect.bottom > 0 && rect.left >= 0);
        }
        return false;
    }

    private void applyTtsWhiteList(List<NodeWrapper.NodeEntity> nodeEntities, String packageName, ComponentName componentName) {
        for (NodeWrapper.NodeEntity nodeEntity : nodeEntities) {
            Node child = nodeEntity.node;
            // On-screen entries that are not whitelisted keep their previous type.
            if (isOffScreen(child.getViewRect())) {
                nodeEntity.type = -1;
                continue;
            }
            if (ConfigurationDecoration.getInstance().isInTTSContentWhiteList(packageName, componentName, child)) {
                ContentCatcherLog.debug("ProcessTtsViewNodeAnalyseState", "[processTTSWhite] isInTTSContentWhiteList id=" + child.viewId + ",class=" + child.getClassPath());
                nodeEntity.type = 5;
            }
        }
    }

    private void applyTtsBlackList(List<NodeWrapper.NodeEntity> nodeEntities, String packageName, ComponentName componentName) {
        for (NodeWrapper.NodeEntity nodeEntity : nodeEntities) {
            Node child = nodeEntity.node;
            Rect rect = child.getViewRect();

            if (isOffScreen(rect)) {
                nodeEntity.type = -1;
                continue;
            }
            if (ConfigurationDecoration.getInstance().isInTTSContentBlackList(packageName, componentName, child)) {
                // The blacklisted rect is recorded here, so it only affects entries that come
                // after this one in the list.
                addDropArea(rect);
                ContentCatcherLog.debug("ProcessTtsViewNodeAnalyseState", "[processTtsBlack] isInTTSContentBlackList id=" + child.viewId + ",class=" + child.getClassPath());
                nodeEntity.type = -1;
                continue;
            }
            if (dropArea.contains(rect)) {
                ContentCatcherLog.debug("ProcessTtsViewNodeAnalyseState", "[processTtsBlack] inDropArea id=" + child.viewId + ",class=" + child.getClassPath() + ",text=" + child.text);
                nodeEntity.type = -1;
                continue;
            }
            // Later checks overwrite earlier ones, so the web view whitelist beats the custom
            // whitelist, which beats plain text.
            if (hasText(child)) {
                nodeEntity.type = 5;
            }
            if (ConfigurationDecoration.getInstance().isInCatcherTextViewCustomWhiteList(processor.getComponentName(), child)) {
                nodeEntity.type = 6;
            }
            if (ConfigurationDecoration.getInstance().isInCatcherWebViewWhiteList(child)) {
                nodeEntity.type = 1;
            }
        }
    }


    private void addDropArea(Rect rect) {
        // E.g. with area (0,0,100,100), a new rect (10,10,50,50) leaves it unchanged, while
        // (200,0,300,100) replaces it entirely.
        if (!dropArea.contains(rect)) {
            dropArea.set(rect);
        }
    }
}
