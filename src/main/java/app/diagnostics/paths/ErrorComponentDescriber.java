/*
 * Builds a path-like string from an error text and a component: package, class, the error text
 * taken from the subtype parameter, the component's version name and this app's own version code.
 * Unlike the other describers, a null component is not reported; PackageUtils.getCurComponentName
 * supplies one instead.
 */
package app.diagnostics.paths;

import android.content.ComponentName;
import android.content.Context;

import app.util3.PackageUtils;
import report.api.AbstractReporter;
import report.params.ReportParams;

import java.io.File;

public class ErrorComponentDescriber extends AbstractReporter {
    private ReportParams source;

    public ErrorComponentDescriber(ReportParams params) {
        source = params;
    }

    @Override
    public String buildMessage() {
        Context context = source.getContext();
        ComponentName comp = source.getComponent();
        String errMsg = source.getSubType();
        if (context == null) {
            return "the context is null";
        } else if (comp == null) {
            // Fall back to the current component when none was given
            comp = PackageUtils.getCurComponentName(context);
        }
        // Checked after the component fallback, so a null subtype is still reported even when the
        // component was filled in.
        if (errMsg == null) {
            return "the error message is null";
        }

        return File.separator + comp.getPackageName() +
                File.separator + comp.getClassName() +
                File.separator + errMsg +
                File.separator + PackageUtils.getVersionNameByComponent(context, comp) +
                File.separator + PackageUtils.getOwnVersionCode(context);
    }
}
