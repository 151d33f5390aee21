/*
 * Base reporter that defers building and sending a failure event: report logs the call, then posts
 * a task to HeavyWorkExecutor that asks the subclass for its message and hands it to
 * reportFailure, which fills an EventRecorder and submits it.
 */
package report.api;

import app.eventlog.EventRecorder;
import app.log.ContentCatcherLog;
import app.util2.HeavyWorkExecutor;

public abstract class AbstractReporter implements Reporter {

    private static final String TAG = "FFPMAbstractApi";

    public AbstractReporter() {
    }

    @Override
    public void report(String subType, String reason, int dispatcherIndex, int timeout) {
        ContentCatcherLog.debug(TAG, "[doReport],subType:" + subType + ",reason:" + reason);
        // buildMessage and the submit happen inside the posted task rather than directly in this
        // method.
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // 子类去实现具体信息
                String message = buildMessage();
                ContentCatcherLog.debug(TAG, "[doReport],message:" + message);
                reportFailure(subType, reason, dispatcherIndex, timeout, message);
            }
        });
    }

    private void reportFailure(String subType, String reason, int dispatcherIndex, int timeout, String... msgContents) {
        ContentCatcherLog.debug(TAG, "[report] reason:" + reason);
        EventRecorder recorder = new EventRecorder(10107, "8.6.8.0", dispatcherIndex, timeout).setSubType(subType).setReason(reason);
        if (msgContents != null && msgContents.length > 0) {
            for (int i = 0; i < msgContents.length; i++) {
                // Data slots start at 1: with the single message passed from report, index 0 lands
                // in slot 1, even when that message is null.
                recorder.setData(i + 1, msgContents[i]);
            }
        }
        recorder.submit();
    }

    /**
     * 构造上报的日志message
     * 注意：不要在该方法内执行比较耗时操作，因为本方法会在总线程去执行，保持queue畅通
     */
    public abstract String buildMessage();
}
