/*
 * Saves a WebView page as MHT using the parent's node analysis. requestContentNode sets type 15,
 * which GrabWebViewProcess keeps. finishAnalyzeNode sends the first node's token with the stored
 * file path as grab type 4. handleJsNodeResult marks the result as saved and reports success.
 */
package com.vivo.contentcatcher.process.process;

import android.content.Context;
import android.os.Bundle;

import com.vivo.contentcatcher.base.bean.ActivityInfo;

import java.util.List;

import vivo.contentcatcher.Node;

/**
 * grab mht process
 */
public class GrabWebViewMhtProcess extends GrabWebViewProcess {
    /**
     * Null unless setFilePath was called before finishAnalyzeNode builds the second request.
     */
    private String mFilePath;

    public GrabWebViewMhtProcess(Context context, String requestPackageName,
                                 ActivityInfo activityInfo, Object serverToken) {
        super(context, requestPackageName, activityInfo, serverToken);
    }

    @Override
    public void finishAnalyzeNode(int flag, List<Node> nodes) {
        if (1 == flag && nodes != null && !nodes.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("mhtPath", mFilePath);
            // Only the first analysed node is used; no visibility filter is applied.
            bundle.putInt("webViewHashCode", nodes.get(0).token);
            bundle.putInt("grabWebViewType", 4);
            bundle.putInt("grabAtomType", 33);
            requestContentOther(bundle);
        }
    }

    @Override
    public void handleJsNodeResult(Bundle bundle) {
        bundle.putBoolean("webViewSaved", true);
        reportCatcherSucceed(bundle);
    }

    @Override
    public void requestContentNode(Bundle bundle) {
        bundle.putInt("grabProcessType", 15);
        super.requestContentNode(bundle);
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }
}
