/*
 * Runs a capture driven by two press points. setPressPoint stores the points, and startAnalyzeNode
 * builds a chain of analysis stages that starts at the point stage. handleNodeResult stores the
 * window type, split point, window rect and pure-screenshot flag from the node result before the
 * base class continues. finishAnalyzeNode and the handle*Result methods turn each outcome into a
 * success report, a further content request or a failure bundle through ProcessPointDoubleHelper,
 * which receives this process and can read its state through the getters.
 */
package com.vivo.contentcatcher.process.process;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.contentcatcher.base.bean.ActivityInfo;
import com.vivo.contentcatcher.config.process.ConfigurationDecoration;

import analyse.AbstractAnalyseStage;
import analyse.ChunkNodeState;
import analyse.EditTextNodeState;
import analyse.FlutterNodeState;
import analyse.ImageNodeState;
import analyse.NodeFilterStage;
import analyse.NodeWrapper;
import analyse.PointNodeDoubleAnalyseStage;
import analyse.PostPointDoubleAnalyseStage;
import analyse.SearchViewNodeState;
import analyse.SpecialNodeAnalyseStage;

import app.grab.ProcessPointDoubleHelper;
import app.log.ContentCatcherLog;
import app.util2.EvveVelHelper;

import java.util.List;

import reporter.AppErrorReporter;
import reporter.ErrorCodeReporter;
import reporter.GenericErrorReporter;

import tracker.CatcherEventTracker;

import vivo.contentcatcher.Node;

/**
 * 双指截屏截取指示范围内容进程
 */
public class GrabPointContentDoubleProcess extends BaseProcess {
    private static final String TAG = "GrabPointContentDoubleProcess";
    /**
     * These three window fields are only assigned in handleNodeResult, so they stay null or zero
     * until the first node result arrives.
     */
    private Point mSplitPoint;
    private Rect mSplitRect;
    private int mWindowType;
    /**
     * Starts true. It is overwritten when a node result or a screenshot-path failure bundle
     * carries usePureScreenShot, and it is forced false by the whitelist path in
     * requestContentNode and by the gallery check in reportCatcherFailed.
     */
    private boolean mUsePureScreenShot = true; // 不经过节点树直接图片服务截图
    /**
     * Both press points are assigned together, and only by setPressPoint. getPressPointInView
     * dereferences mPressPoint1, so setPressPoint must run before it.
     */
    private Point mPressPoint1; // 用户按下第一点
    private Point mPressPoint2; // 用户按下第二点
    /**
     * Holds the SearchViewNodeState from the latest startAnalyzeNode call, and stays null until
     * that method first runs.
     */
    private AbstractAnalyseStage mBrowserTitleAnalyseState;

    public GrabPointContentDoubleProcess(Context context, String packageName, ActivityInfo activityInfo, Object initData) {
        super(context, packageName, activityInfo, initData);
    }

    /**
     * 接收到获取的节点信息
     * @param nodeType 节点列表类型
     * @param nodeList 节点列表
     */
    @Override
    public void finishAnalyzeNode(int nodeType, List<Node> nodeList) {
        // A null or empty list is only logged, so no success, failure or follow-up request is
        // produced for it.
        if (nodeList == null || nodeList.isEmpty()) {
            ContentCatcherLog.debug(TAG, "[finishAnalyzeNode] nodeList is empty!");
            return;
        }
        // Types 5 and 8 report success straight away, while types 1, 7, 6, 4 and 3 issue a further
        // request through requestContentOther. Type 9 goes to the failure path. Any other type is
        // ignored without a log.
        if (5 == nodeType) {
            reportCatcherSucceed(ProcessPointDoubleHelper.createTextViewBundle(nodeList.get(0), this)); // 文本成功结果
        } else if (8 == nodeType) {
            reportCatcherSucceed(ProcessPointDoubleHelper.createTextChunkBundle(nodeList.get(0), this));
        } else if (1 == nodeType) {
            requestContentOther(ProcessPointDoubleHelper.createWebViewBundle(nodeList.get(0), this));
        } else if (7 == nodeType) {
            requestContentOther(ProcessPointDoubleHelper.createPointViewBundle(nodeList.get(0), this));
        } else if (6 == nodeType) {
            requestContentOther(ProcessPointDoubleHelper.createViewBundle(nodeList.get(0), this));
        } else if (4 == nodeType) {
            // Types 4 and 3 hand over the whole list, while every other type uses only its first
            // node.
            requestContentOther(ProcessPointDoubleHelper.createViewListBundle(nodeList, this));
        } else if (3 == nodeType) {
            requestContentOther(ProcessPointDoubleHelper.createViewListBundle(nodeList, this));
        } else if (9 == nodeType) {
            // Calling this class's own reportCatcherFailed, not the base one, sends the helper's
            // bundle through the gallery and screenshot decision below.
            reportCatcherFailed(ProcessPointDoubleHelper.createFlutterScreenshotBundle(nodeList.get(0), this));
        }
    }

    public AbstractAnalyseStage getBrowserTitleAnalyseState() {
        return mBrowserTitleAnalyseState;
    }

    /**
     * Shifts a point into the coordinates of the part past the divide point, on each axis only
     * when that offset is positive and the point lies at or beyond it. For example, point (1500,
     * 800) with divide (1080, 0) becomes (420, 800), and point (500, 2000) with divide (0, 1200)
     * becomes (500, 800).
     */
    public Point getPointForDividePoint(Point point, Point dividePoint) {
        Point result = new Point(point);
        int offsetX = dividePoint.x;
        if (offsetX > 0 && point.x >= offsetX) {
            result.set(point.x - offsetX, point.y);
        }
        int offsetY = dividePoint.y;
        if (offsetY > 0 && point.y >= offsetY) {
            // Reuses result.x so that an x shift already applied above is kept.
            result.set(result.x, point.y - offsetY);
        }
        return result;
    }

    /**
     * 取出第一次用户按下点
     * @return 用户按下点
     */
    public Point getPressPoint1() {
        return mPressPoint1;
    }

    /**
     * 取出第二次用户按下点
     * @return 用户按下点
     */
    public Point getPressPoint2() {
        return mPressPoint2;
    }


    /**
     * Converts the first press point into node-relative coordinates. For a press at (300, 900) in
     * a view rect with left 100 and top 400 and no scroll, the result is (200, 500). A negative
     * scroll replaces the rect offset on that axis, so scrollY -50 gives y = 950. A null node uses
     * an empty rect and returns the press point unchanged.
     */
    public Point getPressPointInView(Node node) {
        Rect viewRect = new Rect();
        int scrollX = 0;
        int scrollY = 0;
        if (node != null) {
            viewRect = node.getViewRect();
            scrollX = node.scrollX;
            scrollY = node.scrollY;
        }
        int x = mPressPoint1.x - viewRect.left;
        int y = mPressPoint1.y - viewRect.top;
        if (scrollX < 0) {
            x = mPressPoint1.x - scrollX;
        }
        if (scrollY < 0) {
            y = mPressPoint1.y - scrollY;
        }
        return new Point(x, y);
    }


    public Point getSplitPoint() {
        return mSplitPoint;
    }


    public Rect getSplitRect() {
        return mSplitRect;
    }

    public int getWindowType() {
        return mWindowType;
    }

    /**
     * 编辑框节点结果处理
     *
     * @param resultBundle resultBundle
     */
    @Override
    public void handleEditTextNodeResult(Bundle resultBundle) {
        reportCatcherSucceed(ProcessPointDoubleHelper.createEditorBundle(resultBundle, this));
    }

    /**
     * 图像节点结果处理
     *
     * @param bundle 结果
     */
    @Override
    public void handleImageNodeResult(Bundle bundle) {
        // When handleImageUrl returns false, the unchanged bundle goes to this class's
        // reportCatcherFailed, so it can still end up on the screenshot path.
        if (ProcessPointDoubleHelper.handleImageUrl(getContext(), bundle)) {
            reportCatcherSucceed(ProcessPointDoubleHelper.copyImageResult(bundle, this));
        } else {
            reportCatcherFailed(bundle);
        }
    }

    /**
     * js节点结果，h5文本
     *
     * @param resultBundle 结果
     */
    @Override
    public void handleJsNodeResult(Bundle resultBundle) {
        reportCatcherSucceed(ProcessPointDoubleHelper.createWebTextBundle(resultBundle, this));
    }

    @Override
    public void handleNodeResult(Bundle resultBundle) {
        // The class loader must be set before the getParcelable calls, so that the Point and Rect
        // values can be unmarshalled.
        resultBundle.setClassLoader(this.getClass().getClassLoader());
        if (resultBundle.containsKey("usePureScreenShot")) {
            // 是否使用纯截屏识别,true表示使用纯截屏识别
            mUsePureScreenShot = resultBundle.getBoolean("usePureScreenShot");
        }
        // A missing windowType key leaves the window type at 0.
        mWindowType = resultBundle.getInt("windowType");
        mSplitPoint = (Point) resultBundle.getParcelable("splitPoint");
        // A copy of the window rect is stored, so later changes to the rect held in the bundle do
        // not affect mSplitRect.
        mSplitRect = new Rect((Rect) resultBundle.getParcelable("windowRect"));
        // The fields are assigned before the base call, so they already hold this result's values
        // while the base handler runs.
        super.handleNodeResult(resultBundle);
    }

    /**
     * 文本节点结果处理
     *
     * @param resultBundle 结果
     */
    @Override
    public void handleTextNodeResult(Bundle resultBundle) {
        reportCatcherSucceed(ProcessPointDoubleHelper.createTextViewCopyBundle(resultBundle, this));
    }

    public boolean isUsePureScreenShot() {
        return mUsePureScreenShot;
    }

    @Override
    public void reportCatcherError(Bundle bundle) {
        // The base error report always runs first, and then at most one extra reporter is chosen
        // by code. Codes without a case get only the base report.
        super.reportCatcherError(bundle);
        int failureCode = bundle.getInt("code");
        String failureMsg = bundle.getString("message");
        switch (failureCode) {
            case 1000:
                GenericErrorReporter.reportJsException(
                        getContext(), getComponentName(), failureMsg);
                break;
            case 801:
                AppErrorReporter.reportImageServiceBinderDead(
                        getContext(), getComponentName(), failureMsg);
                break;
            case 802:
                AppErrorReporter.reportImageServiceException(
                        getContext(), getComponentName(), failureMsg);
                break;
            case 901:
                ErrorCodeReporter.reportIgnoreBc(
                        getContext(), getComponentName(), failureMsg);
                break;
            case 903:
                ErrorCodeReporter.reportUrlBc(
                        getContext(), getComponentName(), failureMsg);
                break;
            case 902:
                ErrorCodeReporter.reportTwoBc(
                        getContext(), getComponentName(), failureMsg);
                break;
        }
    }

    /**
     * 上报截取事件
     * @param bundle 上报结果
     */
    @Override
    public void reportCatcherEvent(Bundle bundle) {
        CatcherEventTracker.track(bundle, getComponentName());
        super.reportCatcherEvent(bundle);
    }

    @Override
    public void reportCatcherFailed(Bundle bundle) {
        // When a key is absent, takeScreenShot reads as false and failure_type as null, and
        // TextUtils.equals accepts the null.
        boolean takeScreenshot = bundle.getBoolean("takeScreenShot");
        String failureType = bundle.getString("failure_type");
        /* gallery组件不使用纯截屏识别 */
        if (checkVivoGalleryComponent()) {
            mUsePureScreenShot = false;
        }
        // The screenshot bundle is built either when a screenshot was requested or when the
        // failure type is failure_not_intercept. Every other failure is forwarded unchanged.
        if (takeScreenshot || TextUtils.equals(failureType, "failure_not_intercept")) { // 如果进行截屏
            if (bundle.containsKey("usePureScreenShot")) {
                // 是否使用纯截屏识别,true表示使用纯截屏识别
                mUsePureScreenShot = bundle.getBoolean("usePureScreenShot");
            }
            super.reportCatcherFailed(ProcessPointDoubleHelper.createScreenshotBundle(bundle, this));
        } else {
            super.reportCatcherFailed(bundle);// 上报失败
        }
    }

    @Override
    public void reportCatcherSucceed(Bundle bundle) {
        // Every success report from this class passes through here, so results from
        // finishAnalyzeNode and from each handle*Result method all get addRequestInfo applied.
        super.reportCatcherSucceed(ProcessPointDoubleHelper.addRequestInfo(bundle, this));
    }

    /**
     * 获取节点信息
     * @param bundle 请求参数
     */
    @Override
    public void requestContentNode(Bundle bundle) {
        // For whitelisted package and component pairs, the node tree is never requested. The
        // bundle is marked takeScreenShot, so the reportCatcherFailed override takes its
        // screenshot branch, and the flag is cleared before the screenshot bundle is built.
        if (ConfigurationDecoration.getInstance().isInSimpliedEvvevelScreenShotWhiteList(
                getRequestPackageName(), getComponentName())) {
            bundle.putBoolean("takeScreenShot", true);
            mUsePureScreenShot = false;
            reportCatcherFailed(bundle);
        } else {
            super.requestContentNode(ProcessPointDoubleHelper.addWindowInfo(bundle, this));
        }
    }

    @Override
    public void requestContentOther(Bundle bundle) {
        // Each further request carries whether the window catcher is supported on this device,
        // including those issued from finishAnalyzeNode.
        bundle.putBoolean("useWindowCatcher",
                EvveVelHelper.isWindowCatcherSupported(getContext()));
        super.requestContentOther(bundle);
    }

    /**
     * 设置用户按下点
     *
     * @param x1 x1
     * @param y1 y1
     * @param x2 x2
     * @param y2  y2
     */
    public void setPressPoint(int x1, int y1, int x2, int y2) {
        mPressPoint1 = new Point(x1, y1);
        mPressPoint2 = new Point(x2, y2);
    }

    /**
     * 开始处理获取到的节点信息
     * @param bundle 包含需要的节点列表类型、节点列表等
     */
    @Override
    public void startAnalyzeNode(Bundle bundle) {
        // The chain is built from its tail backwards, and each stage receives the stage built
        // before it as its first constructor argument. The order from the head is point, search
        // view, special, image, filter, chunk, edit text, Flutter, and then the post stage, whose
        // next stage is null.
        PostPointDoubleAnalyseStage postPointDoubleAnalyseStage =
                new PostPointDoubleAnalyseStage(null, this);
        FlutterNodeState flutterNodeState =
                new FlutterNodeState(postPointDoubleAnalyseStage, this);
        EditTextNodeState editTextNodeState =
                new EditTextNodeState(flutterNodeState, this);
        ChunkNodeState chunkNodeState =
                new ChunkNodeState(editTextNodeState, this);
        NodeFilterStage nodeFilterStage =
                new NodeFilterStage(chunkNodeState, this);
        ImageNodeState imageNodeState =
                new ImageNodeState(nodeFilterStage, this);
        SpecialNodeAnalyseStage specialNodeAnalyseStage =
                new SpecialNodeAnalyseStage(imageNodeState, this);
        SearchViewNodeState searchViewNodeState =
                new SearchViewNodeState(specialNodeAnalyseStage, this);
        AbstractAnalyseStage pointNodeDoubleAnalyseStage =
                new PointNodeDoubleAnalyseStage(searchViewNodeState, this);
        // Kept so that getBrowserTitleAnalyseState returns the search-view stage of this run.
        mBrowserTitleAnalyseState = searchViewNodeState;
        NodeWrapper nodeWrapper = new NodeWrapper();
        // Both press points travel with the wrapper, so setPressPoint must be called before
        // analysis starts.
        nodeWrapper.setPoints(mPressPoint1, mPressPoint2);
        pointNodeDoubleAnalyseStage.startAnalyse(bundle, nodeWrapper);
    }
}
