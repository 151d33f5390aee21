/*
 * Carries one analysis run between stages. It holds the root Node, the flat NodeEntity list that
 * stages filter, the tree rebuilt from that list, result slots and a lazily created extras Bundle
 * that collects status for failure reports. The public flags field holds stage progress bits,
 * while addFlag writes to a separate "code" int inside extras.
 */
package analyse;

import android.graphics.Point;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vivo.contentcatcher.Node;

/**
 * 封装 Node
 */
public class NodeWrapper {

    public int flags;

    private Bundle extras;

    private Node node;

    private List<NodeEntity> nodeEntities;

    private List<NodeEntity> resultEntities;

    private List<Node> resultNodes;

    private NodeEntity entityTree;


    private List<Point> points;

    /**
     * The missing key reads as 0, so the first call stores just the bit; for example, code 4 with
     * flag 2 becomes 6.
     */
    public Bundle addFlag(int flag) {
        Bundle extra = getExtras();
        int code = extra.getInt("code");
        code |= flag;
        extra.putInt("code", code);
        return extra;
    }


    public List<NodeEntity> getResultEntities() {
        return resultEntities;
    }

    public List<Node> getResultNodes() {
        return resultNodes;
    }

    /**
     * Created on first access, so stages can write status keys without null checks and always
     * share one Bundle.
     */
    public Bundle getExtras() {
        Bundle extras = this.extras;
        if (extras == null) {
            extras = new Bundle();
            this.extras = extras;
        }
        return extras;
    }

    public NodeEntity getEntityTree() {
        return entityTree;
    }

    /**
     * 获取所有的封装后的 NodeEntity.
     */
    public List<NodeEntity> getNodeEntities() {
        // Never returns null: a missing list is replaced by an empty one stored on the wrapper, so
        // edits to the returned list change the wrapper.
        List<NodeEntity> nodeEntities = this.nodeEntities;
        if (nodeEntities == null) {
            nodeEntities = new ArrayList<>();
            this.nodeEntities = nodeEntities;
        }
        return nodeEntities;
    }

    /**
     * 可选的 Points 集合
     */
    public List<Point> getPoints() {
        return points;
    }

    public Node getNode() {
        return node;
    }

    public void clearNodeEntities() {
        List<NodeEntity> nodeEntities = this.nodeEntities;
        if (nodeEntities != null) {
            nodeEntities.clear();
        }

    }

    public void setResultEntities(List<NodeEntity> resultEntities) {
        this.resultEntities = resultEntities;
    }

    public void setResultNodes(List<Node> resultNodes) {
        this.resultNodes = resultNodes;
    }

    public void setEntityTree(NodeEntity entityTree) {
        this.entityTree = entityTree;
    }

    public void setNodeEntities(List<NodeEntity> nodeEntities) {
        this.nodeEntities = nodeEntities;
    }

    public void setPoints(Point... points) {
        // Arrays.asList gives a fixed-size list backed by the argument array, so adding to the
        // result of getPoints throws UnsupportedOperationException.
        this.points = Arrays.asList(points);
    }

    public void setNode(Node node) {
        this.node = node;
    }

    /**
     * One entry of the flat list, linked into a tree by depth through parent and children.
     * compareTo orders by ascending depth; depths 3 and 5 give -2.
     */
    public static class NodeEntity implements Comparable<NodeEntity> {

        public Node node;

        public int depth;

        public int type;

        public int flag;

        public String label;

        public String transparentTag;

        public int priority;

        public List<NodeEntity> children;

        public NodeEntity parent;

        public void addChild(NodeEntity entity) {
            if (null == children) {
                children = new ArrayList<>();
            }
            children.add(entity);
        }


        @Override
        public int compareTo(NodeEntity o) {
            return this.depth - o.depth;
        }

    }


}
