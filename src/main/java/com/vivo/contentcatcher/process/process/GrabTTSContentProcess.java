/*
 * Reads a page aloud in two steps. requestContentNode tags the request as type 11 and, for
 * TtsParameterV2, adds the read and content types. It then stores the bundle as the task bundle
 * and sends the first request. startAnalyzeNode runs a four-stage chain and keeps its search-view
 * stage. finishAnalyzeNode picks the visible WebView node and builds a TTS script from the
 * parameter and a rect clipped below the title node found by that stage; it sends the script
 * through requestContentOther. handleJsNodeResult formats the returned content and reports
 * success. reportCatcherError adds TTS monitoring for two error codes.
 */
package com.vivo.contentcatcher.process.process;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.contentcatcher.base.bean.ActivityInfo;

import analyse.AbstractAnalyseStage;
import analyse.PostTtsContentProcessStage;
import analyse.SearchViewNodeState;
import analyse.TtsNodeAnalyseStage;
import analyse.TtsViewNodeAnalyseState;

import app.grab.JsScriptBuilder;
import app.grab.TtsScriptBuilder;
import app.log.ContentCatcherLog;

import report.monitor.CatcherTtsMonitor;

import java.util.HashMap;
import java.util.List;

import vivo.contentcatcher.Node;
import vivo.contentcatcher.TtsParameter;
import vivo.contentcatcher.TtsParameterV2;

public class GrabTTSContentProcess extends BaseProcess {
    private static final String TAG = "GrabTTSContentProcess";

    /**
     * Set through setTtsParameter. Only a TtsParameterV2 adds readType and contentType to the
     * request, so other parameters leave readType reading as -1 later.
     */
    private TtsParameter mTtsParameter;
    /**
     * The search-view stage; getNodeRect reads its state to find the title node's bottom edge.
     */
    private AbstractAnalyseStage mBrowserTitleAnalyseState;
    /**
     * Set in finishAnalyzeNode and later read by getNodeRect and getWebViewClassPath.
     */
    private Node mWebViewNode;

    public GrabTTSContentProcess(Context context, String requestPackageName,
                                 ActivityInfo activityInfo, Object serverToken) {
        super(context, requestPackageName, activityInfo, serverToken);
    }

    @Override
    public void startAnalyzeNode(Bundle parameter) {
        // Stages are built innermost first, each passed into the next constructor; analyse is
        // called only on the outermost TtsNodeAnalyseStage.
        PostTtsContentProcessStage processStage = new PostTtsContentProcessStage(null, this);
        SearchViewNodeState webViewNodeState = new SearchViewNodeState(processStage, this);
        TtsViewNodeAnalyseState ttsAnalyseState = new TtsViewNodeAnalyseState(webViewNodeState, this);
        AbstractAnalyseStage analyseStage = new TtsNodeAnalyseStage(ttsAnalyseState, this);
        // This must be set before finishAnalyzeNode reaches getNodeRect, which calls getState on
        // it without a null check.
        mBrowserTitleAnalyseState = webViewNodeState;
        analyseStage.analyse(parameter);
    }

    @Override
    public void finishAnalyzeNode(int flag, List<Node> nodes) {
        // Only flag 1 is forwarded, with a null bundle; other flags are ignored.
        if (1 == flag) {
            finishAnalyzeNode(flag, nodes, null);
        }
    }

    @Override
    public void finishAnalyzeNode(int flag, List<Node> nodes, Bundle bundle) {
        // A flag other than 1, or a null or empty node list, does nothing here, and no failure is
        // reported.
        if (1 == flag && nodes != null && !nodes.isEmpty()) {
            Bundle executeBundle;
            if (bundle == null) {
                executeBundle = new Bundle();
            } else {
                // Copies the extras so the caller's bundle stays unchanged.
                executeBundle = new Bundle(bundle);
            }

            mWebViewNode = JsScriptBuilder.findVisibleNode(nodes);
            // No visible node ends the request as a failure, carrying the copied extras.
            if (mWebViewNode == null) {
                ContentCatcherLog.warn(TAG, "[finishAnalyzeNode] webViewNode is null");
                reportCatcherFailed(executeBundle);
                return;
            }

            HashMap<String, String> jsMaps = new HashMap<>();
            // Missing "supportV3" reads as false.
            final boolean supportV3 = executeBundle.getBoolean("supportV3");

            // getNodeRect depends on mWebViewNode having been set just above.
            jsMaps.put("prefix-tts-process", TtsScriptBuilder.buildScript(getComponentName()
                    .getPackageName(), mTtsParameter, getNodeRect(), supportV3));
            executeBundle.putSerializable("jsMaps", jsMaps);
            // readType comes from the task bundle stored in requestContentNode; it is -1 when the
            // parameter was not V2.
            executeBundle.putInt("readType", getTaskBundle().getInt("readType", -1));
            executeBundle.putInt("webViewHashCode", mWebViewNode.token);
            executeBundle.putInt("grabWebViewType", 5);
            executeBundle.putInt("grabAtomType", 33);
            requestContentOther(executeBundle);
        }
    }

    @Override
    public void requestContentNode(Bundle bundle) {
        bundle.putInt("grabProcessType", 11);
        if (mTtsParameter instanceof TtsParameterV2) {
            bundle.putInt("readType", ((TtsParameterV2) mTtsParameter).getTtsReadType());
            bundle.putInt("contentType", ((TtsParameterV2) mTtsParameter).getTtsContentType());
        }
        // Storing the bundle makes getTaskBundle return this same object later, including the
        // binder that super adds.
        setBundle(bundle);
        // Sends the first request through the base class, which records the execution stat and
        // adds the binder.
        super.requestContentNode(bundle);
    }

    @Override
    public void handleJsNodeResult(Bundle bundle) {
        // Formatting must come before reportCatcherSucceed, which posts the bundle as it stands.
        formatContentValue(bundle);
        bundle.putBoolean("hasWebView", true);
        bundle.putString("classPath", getWebViewClassPath());
        reportCatcherSucceed(bundle);
    }

    private void formatContentValue(Bundle bundle) {
        String contentValue = bundle.getString("content");
        int readType = getTaskBundle().getInt("readType", -1);
        // Example: readType 0, content "a_|_b" and no "text_split" give "a  b". Any other readType
        // leaves the content unchanged.
        if (readType == 0 && !TextUtils.isEmpty(contentValue)) {
            contentValue = contentValue.replace("_|_", getTaskBundle()
                    .getString("text_split", "  "));
            bundle.putString("content", contentValue);
        }
    }

    public void setTtsParameter(TtsParameter parameter) {
        mTtsParameter = parameter;
        ContentCatcherLog.debug(TAG, "[setTtsParameter] mTtsParameter=" + mTtsParameter);
    }

    @Override
    public void reportCatcherError(final Bundle info) {
        // Calling super first keeps the base report for code 500 as well.
        super.reportCatcherError(info);
        final int error = info.getInt("code");
        final String exception = info.getString("message");
        // 650 goes to the TTS catcher report and 653 to the processed-content report; other codes
        // get only the base handling.
        if (error == 650) {
            CatcherTtsMonitor.reportCatcherTts(getContext(), getRequestPackageName(), getComponentName(), exception);
        } else if (error == 653) {
            CatcherTtsMonitor.reportCatcherProcessedTtsContent(getContext(), getRequestPackageName(), getComponentName(), exception);
        }
    }

    private String getWebViewClassPath() {
        if (mWebViewNode == null) {
            return null;
        }

        List<String> classes = mWebViewNode.getClassPath();
        // With no class path entries there is no class name to report, and null is stored under
        // "classPath".
        if (classes.isEmpty()) {
            return null;
        }

        return classes.get(0);
    }

    private Rect getNodeRect() {
        // With no WebView node, an empty all-zero Rect is returned.
        Rect rect = new Rect();
        Object titleState = mBrowserTitleAnalyseState.getState();
        if (mWebViewNode != null) {
            // rect is the node's own Rect object, so moving top below the title also changes
            // mWebViewNode.rect. Example: web view top 0, title bottom 180 gives top 180.
            rect = mWebViewNode.rect;
            if (titleState instanceof Node) {
                rect.top = ((Node) titleState).rect.bottom;
            }
        }
        return rect;
    }
}
