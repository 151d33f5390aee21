/*
 * Checks that once the Host is built, the first receiver the app has registered for the
 * data-usage-excess action is of class MobileDataMonitor, looked up through Robolectric's shadow
 * of the application.
 */
package com.vivo.contentcatcher.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

/**
 * Its own class: the monitor registers once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileDataMonitorTest {
    private final Host host = new Host(new File("example/input"));

    @Test
    public void mobileDataMonitorRegistersItsReceiverAtTheStart() {
        Intent excess = new Intent("com.iqoo.secure.action.DATA_USAGE_EXCESS");
        assertEquals("MobileDataMonitor",
                shadowOf(host.app).getReceiversForIntent(excess).get(0).getClass().getSimpleName());
    }
}
