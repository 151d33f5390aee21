/*
 * Checks that a server answering with errors gets three requests in total. The black list stays as
 * it was, and no write-success event 146|10013 is sent.
 */
package com.vivo.contentcatcher.config.process.pull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.vivo.vcode.Tracker;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class PullErrorTest {
    private final Host host = new Host(new File("example/input"));
    private final String[] adQuery = {"com.vivo.contentcatcher", "com.example.news/.MainActivity", "nodes/ad.json", "-",
            "CONTENT_CHANGE"};

    private void pull(String folder) throws Exception {
        host.run("serve " + folder);
        host.run("pull");
        Host.settle();
    }

    @Test
    public void errorAnswerIsRetriedAndChangesNothing() throws Exception {
        pull("error");
        // Three requests means the first try plus two more before giving up.
        assertEquals(3, host.server.requests.get());
        // An empty answer shows the ad view still does not match for CONTENT_CHANGE.
        assertEquals("", host.query("isInEvveVelViewBlackListV2", adQuery));
        assertFalse(Tracker.takeEvents().stream().anyMatch(event -> event.eventId.equals("146|10013")));
    }
}
