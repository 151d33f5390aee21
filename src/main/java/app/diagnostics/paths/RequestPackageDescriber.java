/*
 * Describes only the requesting package, read from the message parameter: a path-like string of
 * that package, its version name and this app's version code. A null context is checked before a
 * null package, and each returns its own fixed message.
 */
package app.diagnostics.paths;

import android.content.Context;

import app.util3.PackageUtils;
import report.api.AbstractReporter;
import report.params.ReportParams;

import java.io.File;

public class RequestPackageDescriber extends AbstractReporter {
    private ReportParams source;

    public RequestPackageDescriber(ReportParams params) {
        source = params;
    }

    @Override
    public String buildMessage() {
        Context context = source.getContext();
        String requestPkg = source.getMessage();
        if (context == null) {
            return "the context is null";
        } else if (requestPkg == null) {
            return "the request package name is null";
        }

        return File.separator + requestPkg +
                File.separator + PackageUtils.getVersionNameByPackage(context, requestPkg) +
                File.separator + PackageUtils.getOwnVersionCode(context);
    }
}
