/*
 * Describes two components from the report parameters as one path-like string: package, class and
 * version name of the primary component, then the same three for the secondary one, ending with
 * this app's own version code. A null context, or either component being null, returns a fixed
 * message.
 */
package app.diagnostics.paths;

import android.content.ComponentName;
import android.content.Context;

import app.util3.PackageUtils;
import report.api.AbstractReporter;
import report.params.ReportParams;

import java.io.File;

public class ComponentPairDescriber extends AbstractReporter {
    private ReportParams source;

    public ComponentPairDescriber(ReportParams params) {
        source = params;
    }

    @Override
    public String buildMessage() {
        Context context = source.getContext();
        ComponentName comp = source.getComponent();
        ComponentName anotherComp = source.getSecondaryComponent();

        if (context == null) {
            return "the context is null";
        } else if (comp == null || anotherComp == null) {
            return "the component name is null";
        }
        return File.separator + comp.getPackageName() +
                File.separator + comp.getClassName() +
                File.separator + PackageUtils.getVersionNameByComponent(context, comp) +
                File.separator + anotherComp.getPackageName() +
                File.separator + anotherComp.getClassName() +
                File.separator + PackageUtils.getVersionNameByComponent(context, anotherComp) +
                File.separator + PackageUtils.getOwnVersionCode(context);
    }
}
