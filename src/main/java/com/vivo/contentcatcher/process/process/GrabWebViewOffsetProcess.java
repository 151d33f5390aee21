/*
 * Fetches a WebView's vertical offset. The first request is tagged type 16, and a two-stage chain
 * analyses the returned nodes. On success, finishAnalyzeNode sends an offset script for the first
 * node as grab type 6. handleJsNodeResult flags the WebView and reports success.
 */
package com.vivo.contentcatcher.process.process;

import android.content.Context;
import android.os.Bundle;

import com.vivo.contentcatcher.base.bean.ActivityInfo;

import analyse.AbstractAnalyseStage;
import analyse.PostWebViewProcessStage;
import analyse.SpecialNodeAnalyseStage;

import app.grab.JsScriptBuilder;

import java.util.HashMap;
import java.util.List;

import vivo.contentcatcher.Node;

public class GrabWebViewOffsetProcess extends BaseProcess {
    private static final String TAG = "GrabWebViewOffsetProcess";

    public GrabWebViewOffsetProcess(Context context, String requestPackageName,
                                    ActivityInfo activityInfo, Object serverToken) {
        super(context, requestPackageName, activityInfo, serverToken);
    }

    @Override
    public void startAnalyzeNode(Bundle parameter) {
        // PostWebViewProcessStage is built first and passed into SpecialNodeAnalyseStage; analyse
        // starts at the latter.
        PostWebViewProcessStage webViewStage = new PostWebViewProcessStage(null, this);
        AbstractAnalyseStage analyseStage = new SpecialNodeAnalyseStage(webViewStage, this);
        analyseStage.analyse(parameter);
    }

    @Override
    public void finishAnalyzeNode(final int flag, final List<Node> nodes) {
        if (1 == flag && nodes != null && !nodes.isEmpty()) {
            HashMap<String, String> jsMaps = new HashMap<>();
            // mBundle is used as stored. It is null unless setBundle was called, because process()
            // does not store its fallback bundle.
            jsMaps.put("offsetParam", JsScriptBuilder.getNeedOffsetYScript(mBundle));
            Bundle bundle = new Bundle();
            bundle.putSerializable("jsMaps", jsMaps);
            bundle.putInt("webViewHashCode", nodes.get(0).token);
            // Unlike the other WebView requests, no "grabAtomType" is set here.
            bundle.putInt("grabWebViewType", 6);
            requestContentOther(bundle);
        }
    }

    @Override
    public void handleJsNodeResult(Bundle bundle) {
        // Marks the result as coming from a WebView before the one-time success report.
        bundle.putBoolean("hasWebView", true);
        reportCatcherSucceed(bundle);
    }

    @Override
    public void requestContentNode(Bundle bundle) {
        bundle.putInt("grabProcessType", 16);
        super.requestContentNode(bundle);
    }
}
