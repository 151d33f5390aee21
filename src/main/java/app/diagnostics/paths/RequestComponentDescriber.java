/*
 * Describes a request as a path-like string running from requester to target: the requesting
 * package from the message parameter and its version name, then the component's package, class and
 * version name, then this app's version code. The component is checked before the requesting
 * package, so when both are null the component message is returned.
 */
package app.diagnostics.paths;

import android.content.ComponentName;
import android.content.Context;

import app.util3.PackageUtils;
import report.api.AbstractReporter;
import report.params.ReportParams;

import java.io.File;

public class RequestComponentDescriber extends AbstractReporter {
    private ReportParams source;

    public RequestComponentDescriber(ReportParams params) {
        source = params;
    }

    @Override
    public String buildMessage() {
        Context context = source.getContext();
        String requestPkg = source.getMessage();
        ComponentName comp = source.getComponent();
        if (context == null) {
            return "the context is null";
        } else if (comp == null) {
            return "the component name is null";
        } else if (requestPkg == null) {
            return "the request package name is null";
        }

        return File.separator + requestPkg +
                File.separator + PackageUtils.getVersionNameByPackage(context, requestPkg) +
                File.separator + comp.getPackageName() +
                File.separator + comp.getClassName() +
                File.separator + PackageUtils.getVersionNameByComponent(context, comp) +
                File.separator + PackageUtils.getOwnVersionCode(context);
    }
}
