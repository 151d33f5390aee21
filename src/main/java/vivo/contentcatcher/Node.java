/*
 * Describes one view as a Parcelable tree node: bounds, scroll offsets, id, text and the chain of
 * class names from its runtime class up to, but not including, android.view.View. writeToParcel
 * writes the node's own fields, then its class path, then a child count and each child
 * recursively; Node(Parcel) reads the fields and class path back in that order and NodeCreator
 * then reads the children. Parent and Class are never written, so a read node has no parent and
 * keeps only the class path.
 */
package vivo.contentcatcher;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Node implements Parcelable {
    private static final String TAG = "Node";

    public static final Parcelable.Creator<Node> CREATOR =
            new NodeCreator();
    /**
     * Class walks stop at this name, so View and its superclasses never enter a class path.
     */
    private static final String VIEW = View.class.getName();

    /**
     * Not parceled and never set by NodeCreator, so nodes read from a parcel return null from
     * getParent.
     */
    private transient Node mParent;

    private transient Class mClass;

    private List<Node> mChild;

    /**
     * 控件rect
     */
    public Rect rect;
    /**
     * 控件的scrollX
     */
    public int scrollX;

    /**
     * 控件的scrollY
     */
    public int scrollY;
    /**
     * 控件的类名路径
     */
    public List<String> classPath = new ArrayList<>();
    /**
     * 控件ID
     */
    public String viewId;
    public String text;
    public String extra;
    public int token;
    private String mTransparentTag;
    private String mSourceType;

    public Node() {
        mChild = new ArrayList<>();
        rect = new Rect();
    }

    /**
     * Builds a new list and leaves the field alone. Example: for android.widget.Button it adds
     * Button and TextView, then stops at View; a class outside View's hierarchy runs through
     * java.lang.Object, and a null class gives an empty list.
     */
    public List<String> convertClassPath() {
        List<String> classPath = new ArrayList<>();
        Class clazz = mClass;
        while (clazz != null) {
            String className = clazz.getName();
            if (!VIEW.equals(className)) {
                classPath.add(className);
                clazz = clazz.getSuperclass();
            } else {
                clazz = null;
            }
        }
        return classPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only fills an empty path, so a path already built or read from a parcel is kept even after
     * setClass.
     */
    public void convertClassToPath() {
        if (!classPath.isEmpty()) {
            return;
        }
        Class clazz = this.mClass;
        while (clazz != null) {
            String className = clazz.getName();
            if (VIEW.equals(className)) {
                break;
            }
            classPath.add(className);
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * An index at or past the end yields a new empty Node that is not stored; a negative index
     * throws from List.get.
     */
    public Node getChildAt(int index) {
        if (null != mChild && index < mChild.size()) {
            return mChild.get(index);
        }

        return new Node();
    }

    public int getChildCount() {
        return null != mChild ? mChild.size() : 0;
    }

    public List<String> getClassPath() {
        return classPath == null ? new ArrayList<>() : classPath;
    }

    /**
     * 返回以","隔开的分类
     */
    public String getClassPathString() {
        // Each entry gets a trailing comma: [A, B] gives A,B, and an empty path gives an empty
        // string.
        StringBuilder classChain = new StringBuilder();
        for (String item : classPath) {
            classChain.append(item).append(",");
        }
        return classChain.toString();
    }

    /**
     * @return parent of the node
     */
    public Node getParent() {
        return mParent;
    }

    public String getSourceType() {
        return mSourceType;
    }

    /**
     * 获取透明节点标记
     *
     * @return 透明节点标记
     */
    public String getTransparentTag() {
        return mTransparentTag;
    }

    public Rect getViewRect() {
        // Hands out a copy so callers cannot move this node's bounds; a null rect gives an
        // all-zero Rect.
        Rect copyRect = new Rect();
        if (rect != null) {
            copyRect.left = rect.left;
            copyRect.top = rect.top;
            copyRect.right = rect.right;
            copyRect.bottom = rect.bottom;
        }
        return copyRect;
    }

    /**
     * Adds the child reference to a Node object reference list
     *
     * @param child Child reverence to be added.
     * @see #getChildAt(int)
     */
    public void setChildViewInList(Node child) {
        // The Parcel constructor leaves mChild null, so the list is created here on first use.
        if (mChild == null) {
            mChild = new ArrayList<>();
        }
        mChild.add(child);
    }

    public void setClass(Class clazz) {
        this.mClass = clazz;
    }

    /**
     * Sets the parent reference info in the Node object.
     *
     * @param parent parent of this node.
     * @see #getParent()
     */
    public void setParent(Node parent) {
        this.mParent = parent;
    }

    /**
     * Set the rect for this node.
     */
    public void setRect(Rect rect) {
        this.rect = new Rect(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void setSourceType(String sourceType) {
        this.mSourceType = sourceType;
    }

    /**
     * 设置透明节点标记
     *
     * @param transparentTag 透明节点标记
     */
    public void setTransparentTag(String transparentTag) {
        this.mTransparentTag = transparentTag;
    }

    public void writeChild(Parcel parcel, int flags) {
        int count = getChildCount();
        parcel.writeInt(count);

        for (int childIndex = 0; childIndex < count; ++childIndex) {
            getChildAt(childIndex).writeToParcel(parcel, flags);
        }
    }

    public void writeClassPath(Parcel dest, int flags) {
        convertClassToPath();
        dest.writeStringList(classPath);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(rect.left);
        parcel.writeInt(rect.top);
        parcel.writeInt(rect.right);
        parcel.writeInt(rect.bottom);
        parcel.writeInt(scrollX);
        parcel.writeInt(scrollY);

        // This 0 and the labelSize 0 below are read and dropped by the Parcel constructor;
        // removing either would shift every later field.
        parcel.writeInt(0);
        parcel.writeString(viewId);
        int labelSize = 0;
        parcel.writeInt(labelSize);
        parcel.writeInt(token);
        parcel.writeString(text);
        parcel.writeString(extra);
        parcel.writeString(mTransparentTag);
        parcel.writeString(mSourceType);
        // These two must stay last and in this order, since NodeCreator reads the child count only
        // after the constructor has consumed the class path.
        writeClassPath(parcel, flags);
        writeChild(parcel, flags);
    }

    /**
     * Parcelable.Creator for creating node object from parcel.
     */
    static class NodeCreator implements Parcelable.Creator<Node> {
        @Override
        public Node createFromParcel(Parcel in) {
            // Children are read depth first through CREATOR, matching the write order; their
            // parent links are left unset.
            Node node = new Node(in);
            // Loop for creating child reference list
            int numChild = in.readInt();
            for (int childIndex = 0; childIndex < numChild; ++childIndex) {
                node.setChildViewInList(CREATOR.createFromParcel(in));
            }

            return node;
        }

        @Override
        public Node[] newArray(int size) {
            return new Node[size];
        }
    }

    /**
     * Constructor for parcelable. This constructor creates only object with
     * fields are set.
     *
     * @param parcel Parcel object passed by createFromParcel
     */
    public Node(Parcel parcel) {
        // Reads in exactly the order writeToParcel writes, ending with the class path.
        rect = new Rect();
        rect.left = parcel.readInt();
        rect.top = parcel.readInt();
        rect.right = parcel.readInt();
        rect.bottom = parcel.readInt();
        scrollX = parcel.readInt();
        scrollY = parcel.readInt();
        parcel.readInt();
        viewId = parcel.readString();
        parcel.readInt();
        token = parcel.readInt();
        text = parcel.readString();
        extra = parcel.readString();
        mTransparentTag = parcel.readString();
        mSourceType = parcel.readString();
        classPath = parcel.createStringArrayList();

    }
}
