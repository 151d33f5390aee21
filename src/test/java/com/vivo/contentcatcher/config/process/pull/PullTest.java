/*
 * Checks pulling lists from a served folder. A server list newer than both the shipped and the
 * stored version is written to the cache, answers queries and is reported by event 146|10013. A
 * list at the shipped version is not stored, and an older one does not replace the stored copy.
 */
package com.vivo.contentcatcher.config.process.pull;

import static org.junit.Assert.assertEquals;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util3.FileUtils;
import example.Host;

@RunWith(RobolectricTestRunner.class)
public class PullTest {
    private final Host host = new Host(new File("example/input"));
    private final String[] adQuery = {"com.vivo.contentcatcher", "com.example.news/.MainActivity", "nodes/ad.json", "-",
            "CONTENT_CHANGE"};

    private int cachedVersion(String name) throws Exception {
        // Reads the version field of a cached list, or -1 when no file is cached, so a test can
        // tell a skipped list from a stored one.
        File file = new File(FileUtils.getCacheDirPath(host.context), name);
        return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getInt("version") : -1;
    }

    private void pull(String folder) throws Exception {
        host.run("serve " + folder);
        host.run("pull");
        Host.settle();
    }

    /**
     * Taken only when above both the shipped and the stored version.
     */
    @Test
    public void newerListIsPulledStoredAndAnswers() throws Exception {
        // Draining events first makes index 0 the pull's own event.
        Tracker.takeEvents();
        pull("server/newer");
        assertEquals(3, cachedVersion("EvveVelViewBlackListV2.json"));
        assertEquals("CONTENT_CHANGE", host.query("isInEvveVelViewBlackListV2", adQuery));
        List<SingleEvent> events = Tracker.takeEvents();
        assertEquals("146|10013", events.get(0).eventId);
        assertEquals("VTouchViewBlackListV2", events.get(0).params.get("file_name"));
        assertEquals("1", events.get(0).params.get("write_success_times"));
        // EvveVelMallWhiteList on the server has the shipped version
        assertEquals(-1, cachedVersion("EvveVelMallWhiteList.json"));

        pull("server/older");
        // The older server copy is below the stored version 3, so the cache is left as it was.
        assertEquals(3, cachedVersion("EvveVelViewBlackListV2.json"));
    }
}
