/*
 * Describes a video failure as a path-like string: error text from the subtype, video type from
 * the reason parameter, the component's package, class and version name, then the requesting
 * package from the message parameter and its version name. Five inputs are checked in that order,
 * the first null one picking the returned message.
 */
package app.diagnostics.paths;

import android.content.ComponentName;
import android.content.Context;

import app.util3.PackageUtils;
import report.api.AbstractReporter;
import report.params.ReportParams;

import java.io.File;

public class VideoPathDescriber extends AbstractReporter {
    private ReportParams source;

    public VideoPathDescriber(ReportParams params) {
        source = params;
    }

    @Override
    public String buildMessage() {
        Context context = source.getContext();
        String errMsg = source.getSubType();
        String videoType = source.getReason();
        ComponentName component = source.getComponent();
        String pkg = source.getMessage();
        if (context == null) {
            return "the context is null";
        } else if (errMsg == null) {
            return "the error message is null";
        } else if (videoType == null) {
            return "the video type is null";
        } else if (component == null) {
            return "the component name is null";
        } else if (pkg == null) {
            return "the request package name is null";
        }

        // Unlike the other describers that take a context, no version code of this app is
        // appended; the string ends with the requesting package's version name.
        return File.separator + errMsg + File.separator + videoType +
                File.separator+component.getPackageName() +
                File.separator + component.getClassName() +
                File.separator + PackageUtils.getVersionNameByComponent(context, component) +
                File.separator + pkg +
                File.separator + PackageUtils.getVersionNameByPackage(context, pkg);
    }
}
