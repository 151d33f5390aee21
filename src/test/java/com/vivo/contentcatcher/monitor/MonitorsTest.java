/*
 * Feeds failure lines and activity reports into the host and checks how they come out: ffpm lines
 * as ExceptionPolicyManager events, device activity reports as calls on a listener registered with
 * ActivityMonitorManager. In the listener test, the order of addListener, observe, the reports and
 * stop decides what is heard.
 */
package com.vivo.contentcatcher.monitor;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.monitor.ActivityListener;
import app.monitor.ActivityMonitorManager;
import example.Host;
import host.ShadowActivityObserverRegistry;
import vivo.app.epm.ExceptionPolicyManager;

@RunWith(RobolectricTestRunner.class)
public class MonitorsTest {
    private final Host host = new Host(new File("example/input"));

    @Test
    public void frameworkFailuresEndAsTheirFailureEvents() throws Exception {
        // Empties events left by earlier work so the count covers only the three ffpm lines.
        ExceptionPolicyManager.getInstance().takeEvents();
        host.run("ffpm 620 ams is null!");
        host.run("ffpm 621 crash");
        host.run("ffpm 622 other");
        Host.settle();
        List<ExceptionPolicyManager.Event> events = ExceptionPolicyManager.getInstance().takeEvents();
        // Codes 620 and 621 each map to their own reason with the text as data1; 622 produces no
        // event, so two arrive.
        assertEquals(2, events.size());
        assertEquals("10107_15_1 ams is null!", events.get(0).values.getAsString("reason") + " " + events.get(0).values.getAsString("data1"));
        assertEquals("10107_25_1 crash", events.get(1).values.getAsString("reason") + " " + events.get(1).values.getAsString("data1"));
    }

    @Test
    public void deviceResumesAndPausesReachTheListener() throws Exception {
        List<String> heard = new ArrayList<>();
        ActivityMonitorManager.getInstance().addListener(new ActivityListener() {
            @Override
            public void activityResumed(int userId, int pid, ComponentName componentName) {
                heard.add("resumed " + componentName.getClassName());
            }

            @Override
            public void activityPaused(int userId, int pid, ComponentName componentName) {
                heard.add("paused " + componentName.getClassName());
            }
        });
        // The listener is added before observe, and reports are sent only after it.
        host.run("observe");
        ComponentName news = new ComponentName("com.example.news", "com.example.news.MainActivity");
        ShadowActivityObserverRegistry.report(news, true);
        ShadowActivityObserverRegistry.report(news, false);
        // After stop, the third report is not heard, so the list holds just the resume and the
        // pause.
        ActivityMonitorManager.getInstance().stop();
        ShadowActivityObserverRegistry.report(news, true);
        assertEquals("[resumed com.example.news.MainActivity, paused com.example.news.MainActivity]", heard.toString());
    }
}
