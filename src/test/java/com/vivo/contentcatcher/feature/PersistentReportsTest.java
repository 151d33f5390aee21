/*
 * Sends config reports through ConfigReporter and VCodeReporter and stability posts through the
 * host, then reads what reaches ExceptionPolicyManager and Tracker. failures() settles the host
 * and takes the pending failure events, so each call returns only what arrived since the previous
 * call.
 */
package com.vivo.contentcatcher.feature;

import static org.junit.Assert.assertEquals;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;
import reporter.ConfigReporter;
import reporter.VCodeReporter;
import vivo.app.epm.ExceptionPolicyManager;

/**
 * The persistent side's reports travel through the host's monitor back to FFPMExecutor and
 * VCodeExecutor.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistentReportsTest {
    private final Host host = new Host(new File("example/input"));

    private List<ExceptionPolicyManager.Event> failures() {
        Host.settle();
        return ExceptionPolicyManager.getInstance().takeEvents();
    }

    @Test
    public void configFailuresAndAnrEndAsFailureEvents() throws Exception {
        host.run("app com.example.news/.MainActivity");
        // Discards events raised while setting up the app, so the next list starts with the config
        // reports.
        failures();
        ConfigReporter.getInstance().reportConfigError("EvveVelComponentBlackList", "bad json");
        ConfigReporter.getInstance().reportConfigInfo("EvveVelComponentWhiteList", "no version");
        List<ExceptionPolicyManager.Event> events = failures();
        // A config error becomes reason 10107_7_9 with data1 joining the list name and message by
        // a colon; the info report that follows gives 10107_7_8.
        assertEquals("10107_7_9 EvveVelComponentBlackList:bad json",
                events.get(0).values.getAsString("reason") + " " + events.get(0).values.getAsString("data1"));
        assertEquals("10107_7_8", events.get(1).values.getAsString("reason"));
        // Of the three stability posts only event 50 with an anrMessage yields an event; 51 and a
        // 50 without anrMessage add none, so exactly one 10107_9_1 arrives.
        host.run("poster FFPMPersistentStabilityExecutor 50 anrMessage=ANR_here");
        host.run("poster FFPMPersistentStabilityExecutor 51 anrMessage=other");
        host.run("poster FFPMPersistentStabilityExecutor 50");
        events = failures();
        assertEquals(1, events.size());
        assertEquals("10107_9_1", events.get(0).values.getAsString("reason"));
    }

    @Test
    public void configMatchEndsAsOneAnalyticsEvent() {
        // Drains earlier tracker events so the count below covers only this report.
        Tracker.takeEvents();
        VCodeReporter.getInstance().reportVCodeConfig("1", "EvveVelComponentWhiteList", "pages", "3", "com.example.news",
                "com.example.news.MainActivity", "7", "news page");
        Host.settle();
        List<SingleEvent> events = Tracker.takeEvents();
        assertEquals(1, events.size());
        // The eight arguments arrive as one event with id 00001|146, carrying the config name,
        // version and content as params.
        assertEquals("00001|146", events.get(0).eventId);
        assertEquals("EvveVelComponentWhiteList 3 news page", events.get(0).params.get("config_name") + " "
                + events.get(0).params.get("config_version") + " " + events.get(0).params.get("config_content"));
    }
}
