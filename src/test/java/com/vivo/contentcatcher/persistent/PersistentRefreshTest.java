/*
 * Checks how persistent lists are refreshed and read. A copy served and pulled by the host
 * replaces the loaded list for later queries. A list that fails to parse raises a failure event
 * and its query answers false. UpdateConfigManager reads the cached file only when its version is
 * higher than the bundled one. The cache test writes straight into the app's cache directory, and
 * its three writes run in order against the same file.
 */
package com.vivo.contentcatcher.persistent;

import static org.junit.Assert.assertEquals;

import com.vivo.contentcatcher.persistent.base.UpdateConfigManager;
import com.vivo.contentcatcher.persistent.config.evvevel.EvveVelDelayTimeWhiteList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util3.FileUtils;
import example.Host;
import vivo.app.epm.ExceptionPolicyManager;

@RunWith(RobolectricTestRunner.class)
public class PersistentRefreshTest {
    private final Host host = new Host(new File("example/input"));
    /**
     * A page the initially loaded white list does not allow and the served copy does.
     */
    private final String[] other = {"com.example.news/.OtherActivity"};

    @Test
    public void newerCopyStoredByThePullIsReadByTheNextQuery() throws Exception {
        host.run("list lists/persistent/EvveVelComponentWhiteList.json");
        assertEquals(false, host.query("EvveVelComponentWhiteListParser.isAllowPage", other));
        host.run("serve server/persistent");
        // pull fetches from the server started by serve, and settling lets the stored copy be in
        // place before the next query.
        host.run("pull");
        Host.settle();
        assertEquals(true, host.query("EvveVelComponentWhiteListParser.isAllowPage", other));
        // Stops the server that serve started so it doesn't run on past this test.
        host.server.stop();
    }

    @Test
    public void listThatDoesNotParseIsReportedAndFallsBack() throws Exception {
        host.run("app com.example.game/.MainActivity");
        host.run("install com.example.game 1 label=SpaceGame");
        host.run("list lists/broken/EvveVelGameAppNameBlackList.json");
        // Empties earlier events so events.get(0) is the parse failure.
        ExceptionPolicyManager.getInstance().takeEvents();
        // With the broken list loaded, the query answers false for the SpaceGame package.
        assertEquals(false, host.query("EvveVelGameAppNameBlackListParser.isGameAppByAppName", new String[]{"com.example.game"}));
        Host.settle();
        List<ExceptionPolicyManager.Event> events = ExceptionPolicyManager.getInstance().takeEvents();
        assertEquals("10107_7_9", events.get(0).values.getAsString("reason"));
        // data1 begins with the list name, a colon and the JSONException class name.
        assertEquals(true, events.get(0).values.getAsString("data1").startsWith("EvveVelGameAppNameBlackList:org.json.JSONException"));
    }

    @Test
    public void cacheIsReadOnlyWhenNewerThanTheAsset() throws Exception {
        File cached = new File(FileUtils.getCacheDirPath(host.context), "EvveVelDelayTimeWhiteList.json");
        // At version 1 the cache is not read (the result lacks its note), so an equal version goes
        // to the asset.
        String tie = "{\"version\":1,\"note\":\"cached\",\"list\":[]}";
        Files.write(cached.toPath(), tie.getBytes(StandardCharsets.UTF_8));
        String read = UpdateConfigManager.getInstance().readConfigContent(EvveVelDelayTimeWhiteList.class);
        assertEquals(false, read.contains("cached"));
        String newer = "{\"version\":2,\"note\":\"cached\",\"list\":[]}";
        Files.write(cached.toPath(), newer.getBytes(StandardCharsets.UTF_8));
        // At version 2 the cache text comes back exactly as written.
        assertEquals(newer, UpdateConfigManager.getInstance().readConfigContent(EvveVelDelayTimeWhiteList.class));
        // An older cache at version 0 is replaced: after the read, the file holds text with
        // "version": 1 written with a space after the colon, unlike these compact writes.
        Files.write(cached.toPath(), "{\"version\":0}".getBytes(StandardCharsets.UTF_8));
        UpdateConfigManager.getInstance().readConfigContent(EvveVelDelayTimeWhiteList.class);
        assertEquals(true, new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8).contains("\"version\": 1"));
    }
}
