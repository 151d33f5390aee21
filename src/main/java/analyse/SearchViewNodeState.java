/*
 * Finds a search view node in the page using configured rules. The constructor loads the rule list
 * for the request package and component. onFilterNodes walks the tree with gatherMatchedNodes,
 * grouping matching nodes under the index of the rule they matched. It then passes the groups and
 * rules to ProcessConfigHelper.findSearchViewNode and stores the pick as this stage's state.
 * matchedNodes is a field that is never cleared, so matches from earlier calls stay in it.
 */
package analyse;

import android.content.ComponentName;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vivo.contentcatcher.config.list.evvevel.EvveVelBrowserTitleWhiteList;
import com.vivo.contentcatcher.config.process.ConfigurationDecoration;

import java.util.ArrayList;
import java.util.List;

import app.grab.ProcessConfigHelper;
import app.util3.StringUtils;
import vivo.contentcatcher.Node;
import com.vivo.contentcatcher.process.process.BaseProcess;

/**
 * 搜索过程处理
 */
public class SearchViewNodeState extends FilterAnalyseStage {

    /**
     * The key is the rule's index in searchViews, and each list keeps its nodes in walk order.
     */
    private SparseArray<List<Node>> matchedNodes = new SparseArray<>();

    private List<EvveVelBrowserTitleWhiteList.ListBean.ConfigBean.SearchViewsBean> searchViews;

    private Node resultNode;

    public SearchViewNodeState(AbstractAnalyseStage parent, BaseProcess baseProcess) {
        super(parent, baseProcess);
        loadSearchViews();
    }

    private void loadSearchViews() {
        String packageName = processor.getRequestPackageName();
        ComponentName componentName = processor.getComponentName();
        searchViews = ConfigurationDecoration.getInstance().getBrowserListBean(packageName, componentName);
    }

    private void gatherMatchedNodes(Node node) {
        // No rules, a null node, or a node whose rect bottom lies above the screen top stops the
        // walk here, so that node's whole subtree is skipped.
        if (searchViews == null || node == null || node.rect.bottom < 0)
            return;

        int searchItemsCount = searchViews.size();
        for (int i = 0; i < searchItemsCount; i++) {
            EvveVelBrowserTitleWhiteList.ListBean.ConfigBean.SearchViewsBean bean = searchViews.get(i);
            EvveVelBrowserTitleWhiteList.ListBean.ConfigBean.SearchViewsBean.ContainViewBean containView =
                    bean.getContainView();
            String viewClass = containView.getViewClass();
            // A non-empty class name matches when StringUtils.anyStartsWith accepts it against the
            // class path. Otherwise the rule's view id must equal the node's, and a null node view
            // id never matches.
            if (!TextUtils.isEmpty(viewClass)) {
                if (StringUtils.anyStartsWith(viewClass, node.getClassPath())) {
                    if (matchedNodes.indexOfKey(i) >= 0) {
                        matchedNodes.get(i).add(node);
                    } else {
                        List<Node> list = new ArrayList<>();
                        list.add(node);
                        matchedNodes.append(i, list);
                    }
                }
            } else {
                String viewId = node.viewId;
                if (containView.getViewId().equals(viewId)) {
                    if (matchedNodes.indexOfKey(i) >= 0) {
                        matchedNodes.get(i).add(node);
                    } else {
                        List<Node> list = new ArrayList<>();
                        list.add(node);
                        matchedNodes.append(i, list);
                    }
                }
            }
            // The child rule is checked on the same node under the same index, so a node matching
            // both rules is added twice.
            gatherChildNodes(containView.getChild(), node, i);
        }
        for (int i = 0, count = node.getChildCount(); i < count; i++) {
            Node childNode = node.getChildAt(i);
            gatherMatchedNodes(childNode);
        }
    }

    /**
     * Adds the node under index by the child rule's class name or, when that is empty, by its view
     * id. A null child or a null node view id adds nothing.
     */
    private void gatherChildNodes(EvveVelBrowserTitleWhiteList.ListBean.ConfigBean.SearchViewsBean.ContainViewBean.ChildBean child,
                                  Node node, int index) {
        if (child == null) {
            return;
        }
        String viewClass = child.getViewClass();
        String viewId = child.getViewId();
        if (!TextUtils.isEmpty(viewClass)) {
            if (StringUtils.anyStartsWith(viewClass, node.getClassPath())) {
                if (matchedNodes.indexOfKey(index) >= 0) {
                    matchedNodes.get(index).add(node);
                } else {
                    List<Node> list = new ArrayList<>();
                    list.add(node);
                    matchedNodes.append(index, list);
                }
            }
        } else {
            String nodeViewId = node.viewId;
            if (nodeViewId == null) {
                return;
            }
            if (nodeViewId.equals(viewId)) {
                if (matchedNodes.indexOfKey(index) >= 0) {
                    matchedNodes.get(index).add(node);
                } else {
                    List<Node> list = new ArrayList<>();
                    list.add(node);
                    matchedNodes.append(index, list);
                }
            }
        }
    }

    @Override
    protected int onFilterNodes(NodeWrapper nodeSetWrapper) {
        Node node = nodeSetWrapper.getNode();
        gatherMatchedNodes(node);
        resultNode = ProcessConfigHelper.findSearchViewNode(matchedNodes, searchViews);
        setState(resultNode);

        // Always returns 0. A null root adds no matches, so the helper sees only groups left from
        // earlier calls.
        return 0;
    }

    /**
     * @return SearchViewNode
     */
    @Override
    public Node getState() {
        return resultNode;
    }
}
