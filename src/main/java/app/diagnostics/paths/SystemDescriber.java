/*
 * Reports just this app's own version code, with no separators, or a fixed message when the
 * context is null.
 */
package app.diagnostics.paths;

import android.content.Context;

import app.util3.PackageUtils;
import report.api.AbstractReporter;
import report.params.ReportParams;

public class SystemDescriber extends AbstractReporter {
    private ReportParams source;

    public SystemDescriber(ReportParams params) {
        source = params;
    }

    @Override
    public String buildMessage() {
        Context context = source.getContext();
        if (context == null) {
            return "the context is null";
        }

        // Concatenating with the empty string converts whatever getOwnVersionCode returns into its
        // String form.
        return "" + PackageUtils.getOwnVersionCode(context);
    }
}
