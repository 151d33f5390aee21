/*
 * Turns the report parameters into a path-like string describing one component: its package, class
 * and version name, then this app's own version code. A null context or component returns a fixed
 * message instead.
 */
package app.diagnostics.paths;

import android.content.ComponentName;
import android.content.Context;

import app.util3.PackageUtils;
import report.api.AbstractReporter;
import report.params.ReportParams;

import java.io.File;

public class ComponentDescriber extends AbstractReporter {
    private ReportParams source;

    public ComponentDescriber(ReportParams params) {
        source = params;
    }

    @Override
    public String buildMessage() {
        Context context = source.getContext();
        ComponentName comp = source.getComponent();
        if (context == null) {
            return "the context is null";
        } else if (comp == null) {
            return "the component name is null";
        }
        // Every segment is preceded by File.separator, which is "/" on Android, so the result
        // reads like /pkg/cls/versionName/ownVersionCode with a leading slash.
        return File.separator + comp.getPackageName() +
                File.separator + comp.getClassName() +
                File.separator + PackageUtils.getVersionNameByComponent(context, comp) +
                File.separator + PackageUtils.getOwnVersionCode(context);
    }
}
