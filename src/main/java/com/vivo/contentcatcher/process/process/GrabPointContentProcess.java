/*
 * Handles one grab-point request. handleNodeResult records the window type, split point, window
 * rect and screenshot flag before the base handling runs. startAnalyzeNode links analysis states
 * into a chain and starts it with the press point. finishAnalyzeNode then routes results by node
 * type to a success report, a failure report or a further content request. setPressPoint must run
 * before getPressPointInView, which reads the point's coordinates directly. Error and failure
 * reports add code-specific follow-up calls after the base reporting.
 */
package com.vivo.contentcatcher.process.process;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import com.vivo.contentcatcher.base.bean.ActivityInfo;
import com.vivo.contentcatcher.d.a.i;
import com.vivo.contentcatcher.d.a.k;
import com.vivo.contentcatcher.d.a.l;
import com.vivo.contentcatcher.d.a.m;
import com.vivo.contentcatcher.d.a.n;
import com.vivo.contentcatcher.d.a.o;
import com.vivo.contentcatcher.d.a.p;
import com.vivo.contentcatcher.d.d.d;
import com.vivo.contentcatcher.monitor.ffpm.f;
import com.vivo.contentcatcher.monitor.ffpm.j;

import java.util.List;

import app.catcher.CatcherFailedManager;
import app.log.ContentCatcherLog;
import app.util2.EvveVelHelper;

import vivo.contentcatcher.Node;

/**
 * @Title: GrabPointContentProcess
 * @Description: a request process that handles grab-point content
 */

public class GrabPointContentProcess extends BaseProcess {

    private static final String TAG = "GrabPointContentProcess";

    /**
     * Set in startAnalyzeNode to the state built with class i; null before the first analysis.
     */
    private com.vivo.contentcatcher.d.a.b_2 mBrowserTitleAnalyseState;

    private int mWindowType;
    private Point mSplitPoint;
    private Rect mSplitRect;
    /**
     * Defaults to true and changes only when a node result carries the usePureScreenShot key.
     */
    private boolean mUsePureScreenShot = true;
    private Point mPressPoint;

    public GrabPointContentProcess(Context context, String packageName, ActivityInfo activityInfo, Object extras) {
        super(context, packageName, activityInfo, extras);
    }

    @Override
    public void finishAnalyzeNode(int nodeType, List<Node> nodeList) {
        // Null and empty lists stop here, so the branches below can read element 0.
        if (nodeList == null || nodeList.isEmpty()) {
            ContentCatcherLog.debug(TAG, "[finishAnalyzeNode] nodeList is empty!");
            return;
        }

        // Types 5 and 8 are reported as success, 1, 7, 6, 4 and 3 become further content requests,
        // and 9 is reported as failure. Any other type is ignored.
        if (5 == nodeType) {
            reportCatcherSucceed(d.e(nodeList.get(0), this));
        } else if (8 == nodeType) {
            reportCatcherSucceed(d.a(nodeList.get(0), this));
        } else if (1 == nodeType) {
            requestContentOther(d.d(nodeList.get(0), this));
        } else if (7 == nodeType) {
            requestContentOther(d.c(nodeList.get(0), this));
        } else if (6 == nodeType) {
            requestContentOther(d.f(nodeList.get(0), this));
        } else if (4 == nodeType) {
            // Types 4 and 3 pass the whole list; the other types pass only its first node.
            requestContentOther(d.a(nodeList, this));
        } else if (3 == nodeType) {
            requestContentOther(d.a(nodeList, this));
        } else if (9 == nodeType) {
            reportCatcherFailed(d.b(nodeList.get(0), this));
        }
    }

    public com.vivo.contentcatcher.d.a.b_2 getBrowserTitleAnalyseState() {
        return mBrowserTitleAnalyseState;
    }

    /**
     * @param pressPoint 相对于屏幕的按压点
     * @param initPoint  分屏偏移点
     * @return 减去偏移后的位置
     */
    public Point getPointForDividePoint(Point pressPoint, Point initPoint) {
        // Works on a copy, so the caller's point is left unchanged.
        Point ret = new Point(pressPoint);
        // Each axis is shifted only when its offset is positive and the press lies at or past it;
        // e.g. press (1200, 300) with offset (1080, 0) gives (120, 300).
        if (initPoint.x > 0 && pressPoint.x >= initPoint.x) {
            ret.set(pressPoint.x - initPoint.x, pressPoint.y);
        }
        if (initPoint.y > 0 && pressPoint.y >= initPoint.y) {
            // Uses ret.x, so a shift already made on the x axis is kept.
            ret.set(ret.x, pressPoint.y - initPoint.y);
        }
        return ret;
    }

    /**
     * @return 按压点
     */
    public Point getPressPoint() {
        return mPressPoint;
    }

    /**
     * @return 按压点相对于节点视图的位置
     */
    public Point getPressPointInView(Node node) {
        // With a null node the rect stays empty and both scrolls stay 0, so the result equals the
        // press point.
        Rect rect = new Rect();
        int scrollX = 0;
        int scrollY = 0;
        if (node != null) {
            rect = node.getViewRect();
            scrollX = node.scrollX;
            scrollY = node.scrollY;
        }

        // By default the point is relative to the view's top-left; e.g. press (500, 800) in a view
        // at left 100, top 300 gives (400, 500).
        int pointX = mPressPoint.x - rect.left;
        int pointY = mPressPoint.y - rect.top;

        // On an axis with negative scroll, the rect offset is dropped and the scroll is subtracted
        // from the raw press value; e.g. press x 500 with scrollX -40 gives 540.
        if (scrollX < 0) {
            pointX = mPressPoint.x - scrollX;
        }
        if (scrollY < 0) {
            pointY = mPressPoint.y - scrollY;
        }

        return new Point(pointX, pointY);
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

    @Override
    public void handleEditTextNodeResult(Bundle nodeResult) {
        reportCatcherSucceed(d.b(nodeResult, this));
    }

    @Override
    public void handleImageNodeResult(Bundle nodeResult) {
        // Success is reported only when the d.a check returns true; otherwise the bundle takes the
        // failure path, which may turn into a screenshot request.
        if (d.a(getContext(), nodeResult)) {
            reportCatcherSucceed(d.c(nodeResult, this));
        } else {
            reportCatcherFailed(nodeResult);
        }
    }

    @Override
    public void handleJsNodeResult(Bundle nodeResult) {
        reportCatcherSucceed(d.d(nodeResult, this));
    }

    @Override
    public void handleNodeResult(Bundle nodeResult) {
        // bundle中含有自定义Parcelable对象，需指定ClassLoader
        nodeResult.setClassLoader(GrabPointContentProcess.class.getClassLoader());
        if (nodeResult.containsKey("usePureScreenShot")) {
            mUsePureScreenShot = nodeResult.getBoolean("usePureScreenShot");
        }

        // getInt yields 0 when windowType is absent.
        mWindowType = nodeResult.getInt("windowType");

        // 如果分屏打开的话，需要初始化偏移值
        mSplitPoint = (Point) nodeResult.getParcelable("splitPoint");
        // Keeps its own copy of the rect. The log below reads mSplitPoint.x, so a result without
        // splitPoint throws there.
        mSplitRect = new Rect((Rect) nodeResult.getParcelable("windowRect"));
        ContentCatcherLog.debug(TAG, "[handleNodeResult] mSplitPointX =" + mSplitPoint.x + ",mSplitPointY=" + mSplitPoint.y + ",mWindowType="
                + mWindowType + ",rect=" + mSplitRect);
        // The fields are set first, so anything the base handling reaches through the getters sees
        // this result's values.
        super.handleNodeResult(nodeResult);
    }

    @Override
    public void handleTextNodeResult(Bundle nodeResult) {
        reportCatcherSucceed(d.g(nodeResult, this));
    }

    public boolean isUsePureScreenShot() {
        return mUsePureScreenShot;
    }

    @Override
    public void reportCatcherError(Bundle data) {
        // Base reporting runs first for every code. The switch only adds calls for the listed
        // codes, and a missing code reads as 0 and falls to default.
        super.reportCatcherError(data);
        int code = data.getInt("code");
        String message = data.getString("message");
        switch (code) {
            case 652:
                j.b(getContext(), getComponentName(), message);
                break;
            case 651:
                j.a(getContext(), getComponentName(), message);
                break;
            case 600:
                f.a(getContext(), getComponentName());
                break;
            case 601:
                f.b(getContext(), getComponentName());
                break;
            case 602:
                f.c(getContext(), getComponentName());
                break;
            case 603:
                f.d(getContext(), getComponentName());
                break;
            case 604:
                f.e(getContext(), getComponentName());
                break;
            default:
                break;
        }
    }

    @Override
    public void reportCatcherFailed(Bundle data) {
        // A set takeScreenShot flag turns the failure into a screenshot request and skips both the
        // base report and the failure record.
        boolean takeScreenShot = data.getBoolean("takeScreenShot");
        if (takeScreenShot) {
            requestTakeScreenShot(d.f(data, this));
        } else {
            super.reportCatcherFailed(data);
            int code = data.getInt("code");
            // A failure is recorded only when bit value 2 of the code is clear; e.g. code 5
            // (binary 101) is recorded and code 6 (binary 110) is not.
            boolean dataCatcherError = ((code & 2) == 0);
            if (dataCatcherError) {
                CatcherFailedManager.getInstance().recordFailure(getComponentName(), getRequestPackageName(), getContext());
            }
        }
    }

    @Override
    public void reportCatcherSucceed(Bundle data) {
        // d.e runs on the bundle before the base success report.
        d.e(data, this);
        super.reportCatcherSucceed(data);
    }

    @Override
    public void requestContentNode(Bundle param) {
        // d.a runs on the parameters before the base request.
        d.a(param, this);
        super.requestContentNode(param);
    }

    @Override
    public void requestContentOther(Bundle other) {
        // Every further content request is stamped with the device's window-catcher support before
        // it is passed on.
        other.putBoolean("useWindowCatcher", EvveVelHelper.isWindowCatcherSupported(getContext()));
        super.requestContentOther(other);
    }

    public void setPressPoint(int logicalX, int logicalY) {
        mPressPoint = new Point(logicalX, logicalY);
    }

    @Override
    public void startAnalyzeNode(Bundle rootRect) {
        // The chain is built from its end backwards: each constructor takes the next state, so e
        // with a null next ends the chain and n is the entry point.
        com.vivo.contentcatcher.d.a.e analyseTextState = new com.vivo.contentcatcher.d.a.e(null, this);
        l analyseImageOverlayState = new l(
                analyseTextState, this);
        k analyseEditTextState = new k(analyseImageOverlayState, this);
        com.vivo.contentcatcher.d.a.j analyseBackgroundState = new com.vivo.contentcatcher.d.a.j(analyseEditTextState, this);
        p analyseLinkState = new p(analyseBackgroundState, this);
        m analyseJsImageState = new m(analyseLinkState, this);
        o analyseMediaElementState = new o(analyseJsImageState, this);
        i analyseImageState = new i(analyseMediaElementState, this);
        com.vivo.contentcatcher.d.a.b_2 analyseJsCanvasState = new n(analyseImageState, this);
        // Replaced on every analysis run, so the getter returns the latest chain's state.
        mBrowserTitleAnalyseState = analyseImageState;
        com.vivo.contentcatcher.d.a.a_2 request = new com.vivo.contentcatcher.d.a.a_2();
        // The request carries mPressPoint, which is null if setPressPoint has not run.
        request.a(mPressPoint);
        // Analysis starts at the head of the chain with the root rect bundle.
        analyseJsCanvasState.a(rootRect, request);
    }
}
