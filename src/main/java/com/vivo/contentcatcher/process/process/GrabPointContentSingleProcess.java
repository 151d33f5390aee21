/*
 * Runs a capture driven by one press point. setPressPoint stores the point, and startAnalyzeNode
 * walks a chain of analysis stages that starts at PointNodeState. handleNodeResult captures the
 * window type, split point, window rect and pure-screenshot flag before the base class continues.
 * Outcomes are turned into bundles by GrabResultBundles and reported as success, sent on as a
 * further content request, or reported as failure. Failures without a screenshot may also be
 * recorded in CatcherFailedManager. Both the analysis stages and GrabResultBundles receive this
 * process, so they can read its state through the getters.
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
import analyse.PointNodeState;
import analyse.PostPointProcessAnalyseStage;
import analyse.SearchViewNodeState;
import analyse.SpecialNodeAnalyseStage;

import app.grab.GrabResultBundles;
import app.log.ContentCatcherLog;
import app.util2.EvveVelHelper;

import java.util.List;

import app.catcher.CatcherFailedManager;

import report.monitor.InterfaceReflectMonitor;
import report.monitor.JoviScanMonitor;

import reporter.AppErrorReporter;
import reporter.ErrorCodeReporter;
import reporter.GenericErrorReporter;

import tracker.CatcherEventTracker;

import vivo.contentcatcher.Node;

/**
 *
 * 处理单指长按截屏进程
 */

public class GrabPointContentSingleProcess extends BaseProcess {
    private static final String TAG = "GrabPointContentSingleProcess";
    /**
     * Only set by setPressPoint. getPressPointInView dereferences it, so it must be set before
     * that method or startAnalyzeNode is used.
     */
    private Point mPressPoint;// 用户按下点

    /**
     * The split point, window rect and window type are only assigned in handleNodeResult, so they
     * stay null or zero until a node result arrives.
     */
    private Point mSplitPoint;// 截屏坐标点
    private Rect mSplitRect;
    private int mWindowType;
    /**
     * Starts true. It changes only when a node result carries usePureScreenShot, or when the
     * whitelist path in requestContentNode sets it false.
     */
    private boolean mUsePureScreenShot = true; // 不经过节点树直接图片服务截图
    /**
     * Holds the SearchViewNodeState from the latest startAnalyzeNode call, and stays null before
     * the first call.
     */
    private AbstractAnalyseStage mBrowserTitleAnalyseState;

    /**
     * Instantiates a new Grab point content single process.
     *
     * @param context the context
     * @param packageName 包名
     * @param activityInfo 界面相关信息
     * @param initData the init data
     */
    public GrabPointContentSingleProcess(Context context, String packageName, ActivityInfo activityInfo, Object initData) {
        super(context, packageName, activityInfo, initData);
    }

    /**
     * 接收到获取的节点信息
     * @param nodeType 节点列表类型
     * @param nodeList 节点列表
     */
    @Override
    public void finishAnalyzeNode(int nodeType, List<Node> nodeList) {
        // A null or empty list is only logged, so no report or follow-up request is made for it.
        if (nodeList != null && !nodeList.isEmpty()) {
            // Types 5 and 8 report success, and types 1, 7, 6, 4 and 3 go out again through
            // requestContentOther. Type 9 is routed into this class's failure handling, and any
            // other type is dropped without a log.
            if (5 == nodeType) {
                reportCatcherSucceed(GrabResultBundles.textViewBundle(nodeList.get(0), this));// 文本成功结果
            } else if (8 == nodeType){
                reportCatcherSucceed(GrabResultBundles.textChunkBundle(nodeList.get(0), this));
            } else if (1 == nodeType) {
                requestContentOther(GrabResultBundles.webViewBundle(nodeList.get(0), this));
            } else if (7 == nodeType) {
                requestContentOther(GrabResultBundles.pressedViewBundle(nodeList.get(0), this));
            } else if (6 == nodeType) {
                requestContentOther(GrabResultBundles.viewNodeBundle(nodeList.get(0), this));
            } else if(4 == nodeType){
                // Types 4 and 3 pass the whole list, while every other type uses only its first
                // node.
                requestContentOther(GrabResultBundles.viewListBundle(nodeList, this));
            } else if(3 == nodeType) {
                requestContentOther(GrabResultBundles.viewListBundle(nodeList, this));
            } else if(9 == nodeType) {
                reportCatcherFailed(GrabResultBundles.screenshotFlutterBundle(nodeList.get(0), this));
            }
        } else {
            ContentCatcherLog.debug(TAG, "[finishAnalyzeNode] nodeList is empty!");
        }
    }

    public AbstractAnalyseStage getBrowserTitleAnalyseState() {
        return mBrowserTitleAnalyseState;
    }

    /**
     * Each axis is shifted by the divide point only when that offset is positive and the point
     * lies at or past it. For example, point (1500, 800) with divide (1080, 0) gives (420, 800),
     * and point (500, 2000) with divide (0, 1200) gives (500, 800). The y step keeps any earlier x
     * shift because it reads result.x.
     */
    public Point getPointForDividePoint(Point point, Point dividePoint) {
        Point result = new Point(point);
        int offsetX = dividePoint.x;
        if (offsetX > 0 && point.x >= offsetX) {
            result.set(point.x - offsetX, point.y);
        }
        int offsetY = dividePoint.y;
        if (offsetY > 0 && point.y >= offsetY) {
            result.set(result.x, point.y - offsetY);
        }
        return result;
    }

    /**
     * 返回保存的用户按下坐标点
     * @return 用户按下坐标点
     */
    public Point getPressPoint() {
        return mPressPoint;
    }

    /**
     * 根据传入的节点参数取得用户按下坐标在该节点中的坐标点
     * @param node 查找节点
     * @return 用户按下坐标在节点中的坐标点
     */
    public Point getPressPointInView(Node node) {
        // A null node leaves an empty rect and zero scroll, so the press point is returned
        // unchanged.
        Rect viewRect = new Rect();
        int scrollX = 0;
        int scrollY = 0;
        if (node != null) {
            viewRect = node.getViewRect();
            scrollX = node.scrollX;
            scrollY = node.scrollY;
        }
        // For example, a press at (300, 900) in a view rect with left 100 and top 400 gives (200,
        // 500).
        int x = mPressPoint.x - viewRect.left;
        int y = mPressPoint.y - viewRect.top;
        // A negative scroll on an axis replaces the rect offset there, so scrollX -20 turns x =
        // 300 into 320 no matter where the rect's left edge is.
        if (scrollX < 0) {
            x = mPressPoint.x - scrollX;
        }
        if (scrollY < 0) {
            y = mPressPoint.y - scrollY;
        }
        return new Point(x, y);
    }

    /**
     * 返回截屏坐标点
     * @return 截屏坐标点
     */
    public Point getSplitPoint() {
        return mSplitPoint;
    }

    /**
     * 返回截屏坐标区域
     * @return 截屏坐标区域
     */
    public Rect getSplitRect() {
        return mSplitRect;
    }

    /**
     * 返回窗口类型
     * @return  窗口类型
     */
    public int getWindowType() {
        return mWindowType;
    }

    /**
     * 编辑框节点结果处理
     * @param resultBundle resultBundle
     */
    @Override
    public void handleEditTextNodeResult(Bundle resultBundle) {
        reportCatcherSucceed(GrabResultBundles.editorResultBundle(resultBundle, this));
    }

    /**
     * 图像节点结果处理
     *
     * @param bundle            the bundle
     */
    @Override
    public void handleImageNodeResult(Bundle bundle) {
        // A false result from prepareImageDownload sends the original bundle to this class's
        // reportCatcherFailed, which may still turn it into a screenshot failure if takeScreenShot
        // is set.
        if (GrabResultBundles.prepareImageDownload(getContext(), bundle)) {
            reportCatcherSucceed(GrabResultBundles.copyImageResultBundle(bundle, this));
        } else {
            reportCatcherFailed(bundle);
        }
    }

    /**
     * js节点结果，h5文本
     * @param resultBundle 结果的bundle
     */
    @Override
    public void handleJsNodeResult(Bundle resultBundle) {
        reportCatcherSucceed(GrabResultBundles.webChunkBundle(resultBundle, this));
    }

    /**
     * 获取节点信息回调
     * @param resultBundle 需要的参数信息
     */
    @Override
    public void handleNodeResult(Bundle resultBundle) {
        // The class loader must be set before reading the Point and Rect parcelables below, or
        // they cannot be unmarshalled.
        resultBundle.setClassLoader(this.getClass().getClassLoader());
        if (resultBundle.containsKey("usePureScreenShot")) {
            //是否使用纯截屏识别,true表示使用纯截屏识别
            this.mUsePureScreenShot = resultBundle.getBoolean("usePureScreenShot");
        }
        // An absent windowType key reads as 0.
        mWindowType = resultBundle.getInt("windowType");
        mSplitPoint = (Point) resultBundle.getParcelable("splitPoint");
        // The window rect is copied, so later edits to the bundle's rect do not change mSplitRect.
        mSplitRect = new Rect((Rect) resultBundle.getParcelable("windowRect"));
        // Dereferences mSplitPoint, so a result bundle without splitPoint throws here before the
        // base class is called.
        ContentCatcherLog.debug(TAG, "[handleNodeResult] mSplitPointX =" + mSplitPoint.x + ",mSplitPointY="
                + mSplitPoint.y + ",mWindowType=" + mWindowType + ",rect=" + mSplitRect);
        // The fields are already updated when the base handler runs.
        super.handleNodeResult(resultBundle);
    }

    /**
     * 文本节点结果处理
     * @param resultBundle resultBundle
     */
    @Override
    public void handleTextNodeResult(Bundle resultBundle) {
        reportCatcherSucceed(GrabResultBundles.textResultBundle(resultBundle, this));
    }

    /**
     * 返回是否使用纯截屏识别的标志位
     * @return 是否使用纯截屏识别的标志位
     */
    public boolean isUsePureScreenShot() {
        return mUsePureScreenShot;
    }

    @Override
    public void reportCatcherError(Bundle bundle) {
        // The base report always runs first, and then the code selects at most one extra monitor.
        // Code 604 passes no message, and unknown codes fall to the empty default.
        super.reportCatcherError(bundle);
        int failureCode = bundle.getInt("code");
        String failureMsg = bundle.getString("message");
        switch (failureCode) {
            case 600:
                InterfaceReflectMonitor.reportGenContentId(
                        getContext(), getComponentName(), failureMsg);
                break;
            case 601:
                InterfaceReflectMonitor.reportHandleDownloadTask(
                        getContext(), getComponentName(), failureMsg);
                break;
            case 602:
                InterfaceReflectMonitor.reportHandleUploadTask(
                        getContext(), getComponentName(), failureMsg);
                break;
            case 603:
                InterfaceReflectMonitor.reportHandleEvent(
                        getContext(), getComponentName(), failureMsg);
                break;
            case 604:
                InterfaceReflectMonitor.reportEnableLiveUrl(
                        getContext(), getComponentName());
                break;
            case 1000:
                GenericErrorReporter.reportJsException(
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
            case 651:
                JoviScanMonitor.reportCaptureUuid(
                        getContext(), getComponentName(), failureMsg);
                break;
            case 802:
                AppErrorReporter.reportImageServiceException(
                        getContext(), getComponentName(), failureMsg);

                break;
            case 801:
                AppErrorReporter.reportImageServiceBinderDead(
                        getContext(), getComponentName(), failureMsg);
                break;
            default:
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

    /**
     * 上报失败
     * @param bundle bundle
     */
    @Override
    public void reportCatcherFailed(Bundle bundle) {
        // A missing takeScreenShot key reads as false, so such bundles take the plain failure
        // branch.
        if (bundle.getBoolean("takeScreenShot")) { // 如果进行截屏
            super.reportCatcherFailed(GrabResultBundles.screenShotFailureBundle(bundle, this));
        } else {
            // After the base report, the failure is recorded in CatcherFailedManager only when
            // failure_type is not failure_intercept and bit 1 of the code is clear. Code 1021 has
            // that bit clear and is recorded unless it is intercepted, while code 3 or 6 is
            // skipped. A missing code reads as 0 and is recorded.
            super.reportCatcherFailed(bundle);// 上报失败
            int failureCode = bundle.getInt("code");
            String failureType = bundle.getString("failure_type");
            if (!TextUtils.equals(failureType, "failure_intercept")
                    && (failureCode & 2) == 0) {
                CatcherFailedManager.getInstance().recordFailure(getComponentName(), getRequestPackageName(), getContext());
            }
        }

    }

    @Override
    public void reportCatcherSucceed(Bundle bundle) {
        // Every success reported by this class, from finishAnalyzeNode or from any handle*Result
        // method, gets addWindowRectInfo applied here.
        super.reportCatcherSucceed(GrabResultBundles.addWindowRectInfo(bundle, this));
    }

    /**
     * 获取节点信息
     * @param bundle 请求参数
     */
    @Override
    public void requestContentNode(Bundle bundle) {
        // Whitelisted package and component pairs skip the node request entirely. The
        // takeScreenShot flag makes the reportCatcherFailed override above build a screenshot
        // failure bundle, and mUsePureScreenShot is already false by the time that bundle is
        // built.
        if (ConfigurationDecoration.getInstance().isInSimpliedEvvevelScreenShotWhiteList(
                getRequestPackageName(), getComponentName())) {
            bundle.putBoolean("takeScreenShot", true);
            mUsePureScreenShot = false;
            reportCatcherFailed(bundle);
        } else {
            super.requestContentNode(GrabResultBundles.addWindowInfo(bundle, this));
        }
    }

    @Override
    public void requestContentOther(Bundle bundle) {
        // Each further request is tagged with whether the window catcher is supported on this
        // device.
        bundle.putBoolean("useWindowCatcher",
                EvveVelHelper.isWindowCatcherSupported(getContext()));
        super.requestContentOther(bundle);
    }

    /**
     * 设置用户按下点
     * @param x x
     * @param y y
     */
    public void setPressPoint(int x, int y) {
        mPressPoint = new Point(x, y);
    }

    /**
     * 开始处理获取的节点信息
     * @param bundle 相关参数
     */
    @Override
    public void startAnalyzeNode(Bundle bundle) {
        // The chain is assembled tail first, and each constructor receives the stage made on the
        // line before. Starting from the head, the order is point, search view, special, image,
        // filter, chunk, edit text, Flutter, and then the post stage, whose next stage is null.
        PostPointProcessAnalyseStage postPointAnalyseStage = new PostPointProcessAnalyseStage(null, this);
        FlutterNodeState flutterNodeState = new FlutterNodeState(postPointAnalyseStage, this);
        EditTextNodeState editTextNodeState = new EditTextNodeState(flutterNodeState, this);
        ChunkNodeState chunkNodeState = new ChunkNodeState(editTextNodeState, this);
        NodeFilterStage nodeFilterStage = new NodeFilterStage(chunkNodeState, this);
        ImageNodeState imageNodeState = new ImageNodeState(nodeFilterStage, this);
        SpecialNodeAnalyseStage specialNodeAnalyseStage = new SpecialNodeAnalyseStage(imageNodeState, this);
        SearchViewNodeState searchViewNodeState = new SearchViewNodeState(specialNodeAnalyseStage, this);
        AbstractAnalyseStage pointNodeState = new PointNodeState(searchViewNodeState, this);
        // Kept so that getBrowserTitleAnalyseState returns the search-view stage of the current
        // run.
        this.mBrowserTitleAnalyseState = searchViewNodeState;
        NodeWrapper nodeWrapper = new NodeWrapper();
        // The wrapper takes the stored press point, so setPressPoint must run before analysis
        // begins.
        nodeWrapper.setPoints(this.mPressPoint);
        pointNodeState.startAnalyse(bundle, nodeWrapper);
    }
}
