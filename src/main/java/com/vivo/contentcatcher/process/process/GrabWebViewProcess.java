/*
 * Grabs a WebView page's title and content. requestContentNode sets type 14 unless a subclass
 * already chose one. startAnalyzeNode runs the special-node and post-WebView stages.
 * finishAnalyzeNode then sends a package-name script for the first node's token as grab type 0,
 * atom 33. handleJsNodeResult flags the WebView and reports success; GrabWebViewMhtProcess reuses
 * this flow with its own second request.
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

public class GrabWebViewProcess extends BaseProcess {
    private static final String TAG = "GrabWebViewProcess";

    public GrabWebViewProcess(Context context, String requestPackageName,
                              ActivityInfo activityInfo, Object serverToken) {
        super(context, requestPackageName, activityInfo, serverToken);
    }

    @Override
    public void startAnalyzeNode(Bundle parameter) {
        // Stages are built innermost first; only the outer SpecialNodeAnalyseStage is asked to
        // analyse.
        PostWebViewProcessStage webViewStage = new PostWebViewProcessStage(null, this);
        AbstractAnalyseStage analyseStage = new SpecialNodeAnalyseStage(webViewStage, this);
        analyseStage.analyse(parameter);
    }

    @Override
    public void finishAnalyzeNode(final int flag, final List<Node> nodes) {
        // A flag other than 1, or an empty node list, sends nothing, and the request is not ended.
        if (1 == flag && nodes != null && !nodes.isEmpty()) {
            HashMap<String, String> jsMaps = new HashMap<>();
            // The script is built from the target activity's package name.
            jsMaps.put("prefix-web-title", JsScriptBuilder.buildPackageNameScript(getComponentName().getPackageName()));
            Bundle bundle = new Bundle();
            bundle.putSerializable("jsMaps", jsMaps);
            // The first node's token identifies which WebView the second request targets.
            bundle.putInt("webViewHashCode", nodes.get(0).token);
            bundle.putInt("grabWebViewType", 0);
            bundle.putInt("grabAtomType", 33);
            requestContentOther(bundle);
        }
    }

    @Override
    public void handleJsNodeResult(Bundle bundle) {
        bundle.putBoolean("hasWebView", true);
        reportCatcherSucceed(bundle);
    }

    @Override
    public void requestContentNode(Bundle bundle) {
        // A subclass that set its own type first (GrabWebViewMhtProcess, 15) keeps it.
        bundle.putInt("grabProcessType", bundle.getInt("grabProcessType", 14));
        super.requestContentNode(bundle);
    }
}
