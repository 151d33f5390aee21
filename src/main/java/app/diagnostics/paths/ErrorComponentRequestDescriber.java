/*
 * Describes a failed request as a path-like string: the error text from the subtype, the target
 * component's package, class and version name, the requesting package read from the message
 * parameter with its version name, then this app's version code. Nulls are checked in that order
 * and the first one found decides the returned message.
 */
package app.diagnostics.paths;

import android.content.ComponentName;
import android.content.Context;

import app.util3.PackageUtils;
import report.api.AbstractReporter;
import report.params.ReportParams;

import java.io.File;

public class ErrorComponentRequestDescriber extends AbstractReporter {
    private ReportParams source;

    public ErrorComponentRequestDescriber(ReportParams params) {
        source = params;
    }

    @Override
    public String buildMessage() {
        Context context = source.getContext();
        String errMsg = source.getSubType();
        ComponentName comp = source.getComponent();
        String pkg = source.getMessage();
        if (context == null) {
            return "the context is null";
        } else if (errMsg == null) {
            return "the error message is null";
        } else if (comp == null) {
            return "the component name is null";
        } else if (pkg == null) {
            return "the request package name is null";
        }

        // Unlike the describers that start with the component, the error text is the first segment
        // here.
        return   File.separator + errMsg +
                File.separator + comp.getPackageName() +
                File.separator + comp.getClassName() +
                File.separator + PackageUtils.getVersionNameByComponent(context, comp) +
                File.separator + pkg +
                File.separator + PackageUtils.getVersionNameByPackage(context, pkg) +
                File.separator + PackageUtils.getOwnVersionCode(context);
    }
}
