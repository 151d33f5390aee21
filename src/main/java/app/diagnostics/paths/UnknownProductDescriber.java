/*
 * Returns one constant message saying the product is unknown; the parameters given to the
 * constructor play no part in the result.
 */
package app.diagnostics.paths;

import report.api.AbstractReporter;
import report.params.ReportParams;

public class UnknownProductDescriber extends AbstractReporter {
    private ReportParams source;

    public UnknownProductDescriber(ReportParams params) {
        source = params;
    }

    @Override
    public String buildMessage() {
        return "the product is unknown, creating corresponding product is needed ";

    }
}
