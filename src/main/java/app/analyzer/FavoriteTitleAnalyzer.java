/*
 * Finds the first node whose view id is in a comma-separated id list, or whose class path shares a
 * name with a comma-separated view list, and hands it to the host as a one-element list. Both
 * lists are read from the bundle. If no node matches, or there is no bundle, a catcher failure is
 * reported. finishNode returns the chosen node's text as success.
 */
package app.analyzer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import analyse.NodeWrapper;

import app.log.ContentCatcherLog;

import com.vivo.contentcatcher.process.process.BaseProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vivo.contentcatcher.Node;

public class FavoriteTitleAnalyzer extends NodeAnalyzer {
    protected FavoriteTitleAnalyzer(BaseProcess host) {
        super(host);
    }

    @Override
    public void startNode(NodeWrapper wrapper, Bundle bundle) {
        if (bundle == null) {
            ContentCatcherLog.warn("FavoriteTitleAnalyzer", "[startAnalyzeNode] bundle is null.");
            host.reportCatcherFailed(wrapper.getExtras());
            return;
        }

        List<NodeWrapper.NodeEntity> nodes = wrapper.getNodeEntities();
        String findViews = bundle.getString("findViews", "");
        String findViewIds = bundle.getString("findViewIds", "");
        // Splitting an empty string gives one empty entry, so the isEmpty test below stops an
        // absent view list from matching by class.
        List<String> findViewList = Arrays.asList(findViews.split(","));
        List<String> tmpViewList = new ArrayList<>(findViewList);
        List<String> findViewIdList = Arrays.asList(findViewIds.split(","));
        ContentCatcherLog.debug("FavoriteTitleAnalyzer", "[startAnalyzeNode] findView is " + findViews + ",findViewId is " + findViewIds);

        for (NodeWrapper.NodeEntity entity : nodes) {
            Node node = entity.node;
            //如果viewId匹配，直接完成
            if (findViewIdList.contains(node.viewId)){
                List<Node> nodeList = new ArrayList<>();
                nodeList.add(node);
                host.finishAnalyzeNode(1, nodeList);
                return;
            }

            // Keeps only the wanted names found in this node's class path: views "a.X,b.Y" with a
            // path holding "b.Y" leave [b.Y], size 1, so the node is chosen.
            tmpViewList.retainAll(node.classPath);
            if (!TextUtils.isEmpty(findViews) && tmpViewList.size() != 0) {
                List<Node> nodeList = new ArrayList<>();
                nodeList.add(node);
                host.finishAnalyzeNode(1, nodeList);
                return;
            }
            // Refills the working list, which retainAll shrank, before the next node is tested.
            tmpViewList.addAll(findViewList);
        }
        host.reportCatcherFailed(bundle);
    }

    @Override
    public void finishNode(Node jovAppNode, Bundle bundle, Context contxt, Node startContextNode) {
        if (bundle == null) {
            ContentCatcherLog.debug("FavoriteTitleAnalyzer", "[finishAnalyzeNode] bundle is null.");
            return;
        }
        String text = jovAppNode.text;
        // Missing text becomes an empty string; a null bundle above returns without reporting
        // anything.
        bundle.putString("text", text == null ? "" : text);
        host.reportCatcherSucceed(bundle);
    }
}
