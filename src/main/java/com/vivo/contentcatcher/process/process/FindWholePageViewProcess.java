/*
 * Whole-page grab process that analyses the returned node tree in stages. requestContentNode
 * registers a client death listener and requests grabProcessType 9, and the result bundle is given
 * this class's loader before the base class handles it. startAnalyzeNode builds a three-stage
 * chain and runs it. finishAnalyzeNode then passes the first found node to an analyzer chosen by
 * the caller's sourceType. The search stage is kept in a field so its node can serve as the title
 * node at finish time, which requires startAnalyzeNode to have run first.
 */
package com.vivo.contentcatcher.process.process;

import android.content.Context;
import android.os.Bundle;
import android.os.IInterface;

import app.analyzer.AnalyzerFactory;

import analyse.AbstractAnalyseStage;
import analyse.PostFindNodeProcessAnalyseStage;
import analyse.SearchViewNodeState;
import analyse.WholeNodeAnalyseStage;

import client.death.ClientDeathManager;

import com.vivo.contentcatcher.base.bean.ActivityInfo;

import java.util.List;

import report.monitor.CatcherJoviMonitor;

import tracker.CatcherEventTracker;

import vivo.contentcatcher.Node;

public class FindWholePageViewProcess extends BaseProcess {
    private final static String TAG = "FindWholePageViewProcess";

    private SearchViewNodeState mAbstractAnalyseStage;


    public FindWholePageViewProcess(Context context, String requestPackageName, ActivityInfo activityInfo, Object binder) {
        super(context, requestPackageName, activityInfo, binder);

    }

    @Override
    public void requestContentNode(Bundle grabBundle) {
        // getServerToken must return an IInterface, or the cast throws before the request is made.
        ClientDeathManager.getInstance().addClientDeathListener(grabBundle, (IInterface) getServerToken(), getContext());
        grabBundle.putInt("grabProcessType", 9);
        super.requestContentNode(grabBundle);
    }

    @Override
    public void handleNodeResult(Bundle grabBundle) {
        // Setting the class loader lets parcelable values in the bundle, such as nodes, be
        // unmarshalled with the classes this process knows.
        grabBundle.setClassLoader(this.getClass().getClassLoader());
        super.handleNodeResult(grabBundle);
    }

    @Override
    public void handleJsNodeResult(Bundle jsBundle) {
        // Web content results skip node analysis: the bundle is flagged hasWebView and reported as
        // a success directly.
        jsBundle.putBoolean("hasWebView", true);
        reportCatcherSucceed(jsBundle);
    }

    private Node getTitleNode() {
        // Stays null until startAnalyzeNode has stored the search stage, or when that stage holds
        // no state.
        Node state = null;
        if (null != mAbstractAnalyseStage) {
            state = mAbstractAnalyseStage.getState();
        }
        return state;
    }

    @Override
    public void startAnalyzeNode(Bundle bundle) {
        // Each stage is built with the one created before it, and the post-find stage gets null.
        // The caller's task bundle is set as the post-find stage's state, and analysis starts from
        // the whole-page stage.
        AbstractAnalyseStage stage = new PostFindNodeProcessAnalyseStage(null, this);
        stage.setState(mBundle);
        SearchViewNodeState viewNodeState = new SearchViewNodeState(stage, this);
        AbstractAnalyseStage wholePage = new WholeNodeAnalyseStage(viewNodeState, this);
        mAbstractAnalyseStage = viewNodeState;
        wholePage.analyse(bundle);
    }

    @Override
    public void finishAnalyzeNode(int nodeType, List<Node> nodes) {
        // Only node type 1 with at least one node is handled, and only the first node is used.
        // Other types and empty lists are ignored without any report.
        if (1 == nodeType && null != nodes && !nodes.isEmpty()) {
            String analyzerType = mBundle.getString("sourceType");
            AnalyzerFactory.create(analyzerType, this).finishNode(nodes.get(0), mBundle, getContext(), getTitleNode());
        }
    }

    @Override
    public void reportCatcherEvent(Bundle grabBundle) {
        // 仅当请求进程是键盘时，上报跟踪点
        String requestPackageName = getTaskBundle().getString("appName", "");
        if ("com.vivo.ai.ime.nex".equals(requestPackageName)) {
            CatcherEventTracker.track(grabBundle, getComponentName());
        }
        super.reportCatcherEvent(grabBundle);
    }

    @Override
    public void reportCatcherFailed(Bundle grabBundle) {
        // 仅当请求进程是键盘且有错误信息时上报
        String requestPackageName = getTaskBundle().getString("appName", "");
        String jvMsg = grabBundle.getString("jv_error_msg", "");
        if ("com.vivo.ai.ime.nex".equals(requestPackageName) && !jvMsg.isEmpty()) {
            // getInt returns 0 when jv_action is absent. For example, action 3 with message
            // "timeout" gives the value "3_timeout".
            int jvAction = grabBundle.getInt("jv_action");
            String value = jvAction + "_" + jvMsg;
            CatcherJoviMonitor.reportCatcherValue(getContext(), getRequestPackageName(),
                    getComponentName(), "10107_12_2", value);
        }
        super.reportCatcherFailed(grabBundle);
    }

}
