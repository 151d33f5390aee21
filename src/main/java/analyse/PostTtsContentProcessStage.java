/*
 * Builds text-to-speech output from the analysed entities, with the mode chosen by the task
 * bundle's readType. A readType of -1, or 1 for a package among the first 17 configured, returns
 * the first type 1 node as target. A readType of 0 gathers type 5/6 texts as JSON entries, drops
 * overlaps and entries inside the notes editor anchor, and splits off entries below the first
 * visible target into a suffix. Each part is sorted by bottom, joined and filtered. Any other
 * value packs a paragraph JSON with a bounding body rectangle. No target means a plain success
 * report; otherwise finishAnalyzeNode gets type 1, the targets and the bundle.
 */
package analyse;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArraySet;

import app.log.ContentCatcherLog;
import app.grab.JsScriptBuilder;
import app.util3.StringUtils;

import com.vivo.contentcatcher.config.process.ConfigurationDecoration;
import com.vivo.contentcatcher.process.process.BaseProcess;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vivo.contentcatcher.Node;

/**
 * 点选事后决策树之TTS
 */
public class PostTtsContentProcessStage extends FilterAnalyseStage {

    /**
     * 构造方法
     *
     * @param processor 节点分析处理器
     * @param process   节点处理视图
     */
    public PostTtsContentProcessStage(AbstractAnalyseStage processor, BaseProcess process) {
        super(processor, process);
    }

    /**
     * 读原文只获取第一段文字内容
     *
     * @param nodeEntitys 节点队列
     * @param targetNodes 目标节点队列
     */
    private void collectFirstTextNode(List<NodeWrapper.NodeEntity> nodeEntitys, List<Node> targetNodes) {
        // Despite the name, this takes the first type 1 node and stops there, adding at most one
        // target. Every entity up to that point is logged on the way.
        for (NodeWrapper.NodeEntity entity : nodeEntitys) {
            ContentCatcherLog.ignore("PostTTSContentProcessAnalyseStage", "[finishNodeWrapper] " +
                    "target node, depth:"
                    + entity.depth + ", nodeType:" + entity.type + ","
                    + " nodeRect:" + entity.node.getViewRect() + ", classPath:"
                    + entity.node.getClassPath());
            // Entities of other types are only logged, so a list with no type 1 leaves the targets
            // empty and onFinish reports success with an empty bundle.
            if (entity.type == 1) {
                targetNodes.add(entity.node);
                break;
            }
        }
    }

    /**
     * 构建分段文本
     *
     * @param nodeEntities     筛选ElementType后的节点队列
     * @param taskBundle       任务指令包
     * @param bundle           结果数据包
     * @param targetNodes      目标节点队列
     * @param nodeList         节点列表
     * @param belowNodeList    下方节点列表
     * @param anchorNodeBottom 锚点节点底部
     */
    private void buildSegmentedText(List<NodeWrapper.NodeEntity> nodeEntities, Bundle taskBundle, Bundle bundle,
                                    List<Node> targetNodes, ArrayList<JSONObject> nodeList,
                                    ArrayList<JSONObject> belowNodeList, int anchorNodeBottom) {
        // processEntities holds both text and type 1 entities, so a text entity enclosed by a
        // later type 1 rectangle is dropped in the overlap pass.
        List<NodeWrapper.NodeEntity> processEntities = new ArrayList<>();
        Node anchorNode = null;
        Node targetNode = null;
        for (NodeWrapper.NodeEntity nodeEntity : nodeEntities) {
            // 便签编辑框节点作为锚点
            if (nodeEntity.node.getClassPath().contains("com.android.notes.widget.LinedEditText")) {
                anchorNode = nodeEntity.node;
            }
            if (isTextTarget(nodeEntity)) {
                processEntities.add(nodeEntity);
                addTextNode(nodeList, nodeEntity.node);
            } else if (nodeEntity.type == 1) {
                processEntities.add(nodeEntity);
                targetNodes.add(nodeEntity.node);
            }
            // The visible-node lookup is retried after each entity until it returns a node, so it
            // sees the targets gathered so far at each step.
            if (null == targetNode) {
                targetNode = JsScriptBuilder.findVisibleNode(targetNodes);
            }
        }
        // The order matters. Overlaps go first, then entries inside the anchor, and only then is
        // the below-target part split off, so the suffix holds only entries that passed the first
        // two passes.
        removeOverlappingEntries(processEntities, nodeList);
        removeNodesInsideAnchor(nodeList, anchorNode);
        removeBelowAnchor(nodeList, belowNodeList, targetNode);
        String aloudText = joinTexts(nodeList, taskBundle);
        // Empty when no visible target was found, because nothing was moved into the below list in
        // that case.
        String aloudTextBelow = joinTextsWithAnchor(belowNodeList, taskBundle, targetNode);
        String aloudTextFilterRET = ConfigurationDecoration.getInstance().
                getTTSContentFiltered(this.processor.getRequestPackageName(),
                        this.processor.getComponentName(), aloudText);
        String aloudTextBelowFilterRET = ConfigurationDecoration.getInstance().
                getTTSContentFiltered(this.processor.getRequestPackageName(),
                        this.processor.getComponentName(), aloudTextBelow);
        // "content" holds text above the target and "content_suffix" holds text from its bottom
        // down, each filtered separately.
        bundle.putString("content", aloudTextFilterRET);
        bundle.putString("content_suffix", aloudTextBelowFilterRET);
    }

    /**
     * 段落读
     *
     * @param nodeEntities 筛选ElementType后的节点队列
     * @param bundle       结果数据包
     * @param targetNodes  目标节点队列
     * @param jsonList     json数组
     * @param bottomLimit  指定底部
     */
    private void buildParagraphContent(List<NodeWrapper.NodeEntity> nodeEntities, Bundle bundle, List<Node> targetNodes,
                                       ArrayList<JSONObject> jsonList, int bottomLimit) {
        // Starts empty; unionRect grows it to enclose every accepted text node, and it becomes the
        // paragraph body.
        Rect parentRect = new Rect();
        for (NodeWrapper.NodeEntity nodeEntity : nodeEntities) {
            if (isTextTarget(nodeEntity)) {
                // The anchor is the first type 1 node seen so far. Text entities that come before
                // any type 1 entity get a null anchor and are accepted whenever they have text.
                addNodeIfBelowAnchor(jsonList, nodeEntity.node, parentRect,
                        targetNodes.size() > 0 ? targetNodes.get(0) : null, bottomLimit, true);
            } else if (nodeEntity.type == 1) {
                targetNodes.add(nodeEntity.node);
            }
        }
        // With a target, the cut-off is the larger of the limit and the target's top. For a limit
        // of 0 and a target top of 800, entries whose top is below 800 are kept.
        int anchorBottom = targetNodes.size() == 0 ? bottomLimit :
                Math.max(bottomLimit, targetNodes.get(0).getViewRect().top);
        JSONObject extra = packParagraphBody(jsonList, parentRect, anchorBottom);
        JSONArray jsonArray = (JSONArray) extra.opt("content");
        // With a target, only the content array is stored, or "" if it is empty; without one, the
        // whole object including the body rectangle is stored.
        bundle.putString("content", targetNodes.size() > 0 ?
                (jsonArray != null && jsonArray.length() != 0 ?
                        jsonArray.toString() : "") : extra.toString());
    }

    /**
     * 去除被后续节点包含，或与后续节点相交且文本相同的节点
     *
     * @param nodeEntities 节点队列
     * @param nodeList     json数组
     */
    private void removeOverlappingEntries(List<NodeWrapper.NodeEntity> nodeEntities, ArrayList<JSONObject> nodeList) {
        // An ArraySet keeps each flagged entity once, however many later entities match it.
        ArraySet<NodeWrapper.NodeEntity> duplicate = new ArraySet<>();
        int size = nodeEntities.size();
        // i is advanced in the inner loop's initialiser, so each entity is compared only with the
        // ones after it.
        for (int i = 0; i < size;) {
            NodeWrapper.NodeEntity nodeEntityLoop = nodeEntities.get(i);
            Rect loopRect = nodeEntityLoop.node.getViewRect();
            for (int j = ++i; j < size; j++) {
                NodeWrapper.NodeEntity nodeEntityComp = nodeEntities.get(j);
                Rect compRect = nodeEntityComp.node.getViewRect();

                // Entity i is dropped if a later rectangle encloses it, or overlaps it with equal
                // text. For example, A at 0,0,100,50 is dropped when a later B at 0,0,200,100
                // follows.
                if (compRect.contains(loopRect) || (Rect.intersects(compRect, loopRect)
                        && TextUtils.equals(nodeEntityComp.node.text, nodeEntityLoop.node.text))) {
                    duplicate.add(nodeEntityLoop);
                }
            }
        }
        ArrayList<JSONObject> jsonObjectList = new ArrayList<>();
        for (NodeWrapper.NodeEntity nodeEntity : duplicate) {
            // JSON entries are matched by token, and type 1 entities have no JSON entry, so only
            // text entries are removed. Entries from other nodes that share a dropped node's token
            // go too.
            for (JSONObject jsonObject : nodeList) {
                if (jsonObject.optInt("token") == nodeEntity.node.token) {
                    jsonObjectList.add(jsonObject);
                }
            }
        }
        nodeList.removeAll(jsonObjectList);
    }

    /**
     * 去除包含在锚点区域内的其他节点
     *
     * @param nodeList   json数组
     * @param anchorNode 锚点
     */
    private void removeNodesInsideAnchor(ArrayList<JSONObject> nodeList, Node anchorNode) {
        if (anchorNode == null) {
            return;
        }
        ArrayList<JSONObject> jsonObjectList = new ArrayList<>();
        for (JSONObject jsonObject : nodeList) {
            // The "rect" value is the Rect object that buildNodeJson stored; an entry without it
            // is tested as an empty rectangle.
            Rect tempRect = (Rect) jsonObject.opt("rect");
            Rect anchorNodeRect = anchorNode.getViewRect();
            if (tempRect == null) {
                tempRect = new Rect();
            }
            // The token check keeps the anchor's own entry while removing the texts its rectangle
            // encloses.
            if (anchorNodeRect.contains(tempRect) && anchorNode.token != jsonObject.optInt("token")) {
                jsonObjectList.add(jsonObject);
            }
        }
        nodeList.removeAll(jsonObjectList);
    }

    /**
     * 去除下方
     *
     * @param nodeList 筛选ElementType后的节点队列
     * @param childs   锚点下方的节点队列
     * @param target   目标节点
     */
    private void removeBelowAnchor(ArrayList<JSONObject> nodeList, ArrayList<JSONObject> childs, Node target) {
        // Without a visible target the caller's below list is left as it was, and every entry
        // stays in the main list.
        if (target == null) {
            return;
        }
        // The below list is rebuilt from scratch, so earlier contents of the caller's list are
        // discarded.
        childs.clear();
        // 锚点底边界
        Rect tempRect = target.getViewRect();
        for (JSONObject jsonObject : nodeList) {
            // Top at or beneath the target's bottom counts as below. For a target bottom of 500,
            // an entry with top 500 moves and one with top 499 stays.
            if (jsonObject.optInt("top") >= tempRect.bottom) {
                childs.add(jsonObject);
            }
        }
        nodeList.removeAll(childs);
    }

    /**
     * 排序
     *
     * @param jsonList      筛选ElementType后的节点队列
     * @param compareString 排序所依据的键
     * @return 排序后的节点队列
     */
    @TargetApi(Build.VERSION_CODES.N)
    private ArrayList<JSONObject> sortByKey(ArrayList<JSONObject> jsonList, String compareString) {
        // Sorts the passed list in place, in ascending order of the integer under the key, and
        // returns that same list; a missing key counts as 0. The stable list sort keeps entries
        // with equal values in insertion order.
        jsonList.sort(new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                Integer o1Int = o1.optInt(compareString);
                return o1Int.compareTo(o2.optInt(compareString));
            }
        });

        return jsonList;
    }

    /**
     * union rect
     *
     * @param unionRect base rect
     * @param rect      the rect to union
     */
    private void unionRect(Rect unionRect, Rect rect) {
        // As with Rect.union, an empty base is replaced, so a 0,0,0,0 base grown by 10,20,100,50
        // gives 10,20,100,50.
        if (unionRect.isEmpty()) {
            unionRect.set(rect);
            return;
        }
        // Otherwise each edge only moves outward. A base of 10,20,100,50 grown by 0,30,120,40
        // becomes 0,20,120,50.
        if (unionRect.left > rect.left) {
            unionRect.left = rect.left;
        }
        if (unionRect.top > rect.top) {
            unionRect.top = rect.top;
        }
        if (unionRect.right < rect.right) {
            unionRect.right = rect.right;
        }
        if (unionRect.bottom < rect.bottom) {
            unionRect.bottom = rect.bottom;
        }
    }

    /**
     * 打包NodeList节点
     *
     * @param node 节点
     * @return 节点的 JSON 描述
     */
    private JSONObject buildNodeJson(Node node) {
        // The Rect object goes under "rect" for the anchor containment test, and its edges are
        // copied to scalar keys for sorting and cut-offs. A missing view id is written as "NA".
        JSONObject ret = new JSONObject();
        Rect rect = node.getViewRect();
        try {
            ret.put("rect", node.getViewRect());
            ret.put("token", node.token);
            ret.put("left", rect.left);
            ret.put("top", rect.top);
            ret.put("right", rect.right);
            ret.put("bottom", rect.bottom);
            ret.put("name", node.viewId == null ? "NA" : node.viewId);
            ret.put("text", node.text);
        } catch (JSONException e) {
            // On a JSON error the entries added so far are kept and the partly filled object is
            // returned.
            ContentCatcherLog.error("PostTTSContentProcessAnalyseStage", "[buildFormatJSONObject] JSONException=" + e);
        }
        return ret;
    }

    /**
     * 获取底边界
     *
     * @return 节点底边界，状态不是节点时为 0
     */
    private int getAnchorBottom() {
        // A bottom is available only when the stage's state is a Node; any other state, including
        // null, gives 0, which disables the paragraph cut-off.
        Object state = PostTtsContentProcessStage.this.getState();
        if (state instanceof Node) {
            return ((Node) state).getViewRect().bottom;
        }
        return 0;
    }

    /**
     * 拼接文字
     *
     * @param nodeList     json数组
     * @param taskBundle   任务指令包
     * @return 拼接后的文字
     */
    private String joinTexts(ArrayList<JSONObject> nodeList, Bundle taskBundle) {
        // The caller's list is sorted by bottom in place, and the separator follows every entry.
        // For "a" at bottom 40 and "b" at bottom 20 this gives "b  a  ".
        String linebreak = taskBundle.getString("text_split", "  ");
        StringBuilder buff = new StringBuilder();
        nodeList = sortByKey(nodeList, "bottom");
        for (JSONObject jsonObject : nodeList) {
            buff.append(jsonObject.optString("text")).append(linebreak);
        }
        return buff.toString();
    }

    /**
     * 拼接文字
     *
     * @param belowNodeList json数组
     * @param taskBundle   任务指令包
     * @param targetNode   目标节点，为空时返回空字符串
     * @return 拼接后的文字
     */
    private String joinTextsWithAnchor(ArrayList<JSONObject> belowNodeList, Bundle taskBundle, Node targetNode) {
        String retAloudText = "";
        // A null target yields "" and leaves the list unsorted, matching removeBelowAnchor, which
        // leaves the below list untouched in that case.
        if (targetNode == null) {
            return retAloudText;
        }
        String linebreak = taskBundle.getString("text_split", "  ");
        StringBuilder buff = new StringBuilder();
        belowNodeList = sortByKey(belowNodeList, "bottom");
        for (JSONObject jsonObject : belowNodeList) {
            buff.append(jsonObject.optString("text")).append(linebreak);
        }
        return buff.toString();
    }

    /**
     * 获取支持TTS 应用包名
     *
     * @return 包名list
     */
    private List<String> getTtsSupportPackages() {
        // Only the first 17 configured packages count; fewer are all taken.
        List<String> packages = ConfigurationDecoration.getInstance().getTtsSupportPackageName();
        return packages.subList(0, Math.min(17, packages.size()));
    }

    /**
     * 判断节点是否为有文本且类型为 5 或 6 的节点
     *
     * @param nodeEntity 目标节点
     * @return 是否为文本目标
     */
    private boolean isTextTarget(NodeWrapper.NodeEntity nodeEntity) {
        // Empty or null text excludes the node whatever its type.
        return !TextUtils.isEmpty(nodeEntity.node.text) &&
                (nodeEntity.type == 5 ||
                        nodeEntity.type == 6);
    }

    /**
     * 段落打包容器体
     *
     * @param jsonList 需要被打包的jsonArray
     * @param parentRect 打包成body的原始rect
     * @param anchorNodeBottom 底部界限，top 超过该值的节点不被加入；为 0 时不限制
     * @return 解析结果JSONObject
     */
    private JSONObject packParagraphBody(ArrayList<JSONObject> jsonList, Rect parentRect, int anchorNodeBottom) {
        JSONObject parent = null;
        try {
            // The caller's list is sorted in place, and the content array follows that ascending
            // bottom order.
            jsonList = sortByKey(jsonList, "bottom");
            JSONArray jsonArray = new JSONArray();
            for (JSONObject jsonObject : jsonList) {
                // 超出底部界限的节点不加入
                if (jsonObject.optInt("top") > anchorNodeBottom && anchorNodeBottom != 0) {
                    continue;
                }
                jsonArray.put(jsonObject);
            }
            parent = new JSONObject();
            // The body repeats the union rectangle's edges with its width and height, and zero
            // offsets.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("left", parentRect.left);
            jsonObject.put("top", parentRect.top);
            jsonObject.put("right", parentRect.right);
            jsonObject.put("bottom", parentRect.bottom);
            jsonObject.put("width", parentRect.width());
            jsonObject.put("height", parentRect.height());
            jsonObject.put("offsetX", 0);
            jsonObject.put("offsetY", 0);
            parent.put("body", jsonObject);
            parent.put("content", jsonArray);
        } catch (JSONException e) {
            ContentCatcherLog.error("PostTTSContentProcessAnalyseStage", "[packParagraphBody] JSONException=" + e);
        }
        StringUtils.logInfo("PostTTSContentProcessAnalyseStage", "[packParagraphBody] parent=" + parent);
        return parent;
    }

    /**
     * 无锚点，或节点位于锚点上方且底部超过界限时，加入节点并可扩展父区域
     */
    private void addNodeIfBelowAnchor(ArrayList<JSONObject> nodeList, Node node, Rect parentRect, Node anchorNode,
                                      int anchorNodeBottom, boolean updateParentRect) {
        // With no anchor the rectangle is empty, so any node with text is accepted. With an
        // anchor, a node must start above the anchor's top and end beneath the limit; for an
        // anchor top of 600 and a limit of 0, a node at 100 to 150 passes and one at 700 fails.
        Rect anchorNodeRect = anchorNode != null ? anchorNode.getViewRect() : new Rect();
        Rect nodeRect = node.getViewRect();
        if (!TextUtils.isEmpty(node.text) && (anchorNodeRect.isEmpty() ||
                (nodeRect.top < anchorNodeRect.top && nodeRect.bottom > anchorNodeBottom))) {
            JSONObject nodeJson = buildNodeJson(node);
            if (updateParentRect) {
                unionRect(parentRect, nodeRect);
            }
            nodeList.add(nodeJson);
        }
    }


    private void addTextNode(ArrayList<JSONObject> nodeList, Node node) {
        // Nodes without text get no JSON entry.
        if (TextUtils.isEmpty(node.text)) {
            return;
        }
        JSONObject nodeJson = buildNodeJson(node);
        nodeList.add(nodeJson);
    }
    
    @Override
    protected void onFinish(NodeWrapper nodeWrapper) {
        List<NodeWrapper.NodeEntity> nodeEntities = nodeWrapper.getNodeEntities();
        // An empty or missing list is reported as failure with the wrapper's extras.
        if (nodeEntities == null || nodeEntities.isEmpty()) {
            this.processor.reportCatcherFailed(nodeWrapper.getExtras());
            return;
        }

        Bundle bundleRet = new Bundle();
        // 目标节点
        List<Node> targetNodes = new ArrayList<>();
        // 文本节点 JSON 列表
        ArrayList<JSONObject> nodeList = new ArrayList<>();
        // 锚点下方的文本节点 JSON 列表
        ArrayList<JSONObject> belowNodeList = new ArrayList<>();
        Bundle taskBundle = this.processor.getTaskBundle();
        boolean supportV3 = taskBundle.getBoolean("supportV3");
        // Missing keys give -1 for readType and contentType, so a bundle without readType uses the
        // first-target mode.
        int readType = taskBundle.getInt("readType", -1);
        int contentType = taskBundle.getInt("contentType", -1);
        int anchorNodeBottom = getAnchorBottom();
        // The supported packages are read on every call, even when readType does not need them.
        List<String> ttsSupportPackages = getTtsSupportPackages();
        // 读原文只获取第一段、分段落读
        ContentCatcherLog.debug("PostTTSContentProcessAnalyseStage", "[finishNodeWrapper] " + "readType=" +
                readType + ",contentType=" + contentType);
        // A readType of 1 for a package outside the supported list is neither -1 nor 0, so it
        // falls through to paragraph mode.
        if (readType == -1 || (readType == 1 && ttsSupportPackages.contains(this.processor.getComponentName().getPackageName()))) {
            collectFirstTextNode(nodeEntities, targetNodes);
        // 分段读
        } else if (readType == 0) {
            buildSegmentedText(nodeEntities, taskBundle, bundleRet, targetNodes, nodeList, belowNodeList, anchorNodeBottom);
        // 段落读
        } else {
            buildParagraphContent(nodeEntities, bundleRet, targetNodes, nodeList, anchorNodeBottom);
        }
        // Which report is used depends only on whether any type 1 node was collected, not on which
        // mode ran.
        if (targetNodes.size() == 0) {
            this.processor.reportCatcherSucceed(bundleRet);
        } else {
            bundleRet.putBoolean("supportV3", supportV3);
            this.processor.finishAnalyzeNode(1, targetNodes, bundleRet);
        }
    }
}
