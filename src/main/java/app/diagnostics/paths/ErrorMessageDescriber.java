/*
 * Reports only the error text held in the subtype parameter, with no context or package data, and
 * a fixed message when that text is null.
 */
package app.diagnostics.paths;

import report.api.AbstractReporter;
import report.params.ReportParams;

public class ErrorMessageDescriber extends AbstractReporter {
    private ReportParams source;

    public ErrorMessageDescriber(ReportParams params) {
        source = params;
    }

    @Override
    public String buildMessage() {
        String errMsg = source.getSubType();
        if (errMsg == null) {
            return "the error message is null";
        }
        return errMsg;
    }
}
