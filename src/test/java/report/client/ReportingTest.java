/*
 * Checks reporting paths without running any host command. A ConfigurationMonitor call turns into
 * one ExceptionPolicyManager event. ReportClient.create picks a describer class for each index.
 * ErrorReporter posts a tracker event only after a delay, which Host.settle() lets run while
 * idling the loopers does not.
 */
package report.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.diagnostics.paths.ComponentDescriber;
import app.diagnostics.paths.ErrorComponentDescriber;
import app.diagnostics.paths.ErrorComponentRequestDescriber;
import app.diagnostics.paths.ErrorMessageDescriber;
import app.diagnostics.paths.RequestComponentDescriber;
import app.diagnostics.paths.RequestPackageDescriber;
import app.diagnostics.paths.UnknownProductDescriber;
import app.diagnostics.paths.VideoPathDescriber;
import app.stats.ErrorReporter;
import example.Host;
import report.monitor.ConfigurationMonitor;
import report.params.ReportParams;
import vivo.app.epm.ExceptionPolicyManager;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
    @Test
    public void monitorReportEndsAsOneFailureEvent() {
        ConfigurationMonitor.reportPersistConfigParse("EvveVelComponentBlackList:bad json");
        Host.settle();
        List<ExceptionPolicyManager.Event> events = ExceptionPolicyManager.getInstance().takeEvents();
        assertEquals(1, events.size());
        // The subtype 10107_7 extends the event id and the reason 10107_7_9 extends the subtype,
        // with the message passed whole as data1.
        assertEquals(10107, events.get(0).eventId);
        assertEquals("10107_7", events.get(0).values.getAsString("subtype"));
        assertEquals("10107_7_9", events.get(0).values.getAsString("reason"));
        assertEquals("EvveVelComponentBlackList:bad json", events.get(0).values.getAsString("data1"));
    }

    @Test
    public void describerIsChosenPerIndex() {
        // One builder with no fields set serves every index, so the class chosen depends only on
        // the index.
        ReportParams params = new ReportParams.ReportParamsBuilder().build();
        // Indexes 0 and 2 both give UnknownProductDescriber; each other index gives its own class.
        Class<?>[] expected = {UnknownProductDescriber.class, ComponentDescriber.class, UnknownProductDescriber.class,
                RequestComponentDescriber.class, ErrorMessageDescriber.class, ErrorComponentDescriber.class,
                ErrorComponentRequestDescriber.class, RequestPackageDescriber.class, VideoPathDescriber.class};
        for (int index = 0; index < expected.length; index++) {
            assertEquals(expected[index], ReportClient.create(index, params).getClass());
        }
    }

    @Test
    public void statsReportArrivesAfterItsDelay() {
        ErrorReporter.reportError("7", "timeout", new ComponentName("com.example.news", "com.example.news.MainActivity"));
        // Idling every looper runs what is already due but not the delayed report, so the tracker
        // is still empty afterwards.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        assertTrue(Tracker.takeEvents().isEmpty());
        // Settling lets the delayed report run; it arrives as event 146|10021 with the message as
        // error_msg and the component's package as app_name.
        Host.settle();
        List<SingleEvent> events = Tracker.takeEvents();
        assertEquals(1, events.size());
        assertEquals("146|10021", events.get(0).eventId);
        assertEquals("timeout", events.get(0).params.get("error_msg"));
        assertEquals("com.example.news", events.get(0).params.get("app_name"));
    }
}
