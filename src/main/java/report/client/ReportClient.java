/*
 * Maps a report index to the describer that builds that report's message from the given
 * ReportParams. Indices 1 and 3 to 8 each have their own describer, and every other index, 2
 * included, falls to UnknownProductDescriber, so create never returns null.
 */
package report.client;

import app.diagnostics.paths.ComponentDescriber;
import app.diagnostics.paths.ErrorComponentDescriber;
import app.diagnostics.paths.ErrorComponentRequestDescriber;
import app.diagnostics.paths.ErrorMessageDescriber;
import app.diagnostics.paths.RequestComponentDescriber;
import app.diagnostics.paths.RequestPackageDescriber;
import app.diagnostics.paths.UnknownProductDescriber;
import app.diagnostics.paths.VideoPathDescriber;
import report.api.Reporter;
import report.params.ReportParams;

/**
 * Picks the reporter whose message reads the params fields that the caller set for that index.
 */
public class ReportClient {
    public static Reporter create(int index, ReportParams params) {
        switch (index) {
            case 1:
                return new ComponentDescriber(params);
            case 3:
                return new RequestComponentDescriber(params);
            case 4:
                return new ErrorMessageDescriber(params);
            case 5:
                return new ErrorComponentDescriber(params);
            case 6:
                return new ErrorComponentRequestDescriber(params);
            case 7:
                return new RequestPackageDescriber(params);
            case 8:
                return new VideoPathDescriber(params);
            default:
                // An unlisted index still yields a reporter, so the caller can always call report
                // on the result.
                return new UnknownProductDescriber(params);
        }
    }
}
