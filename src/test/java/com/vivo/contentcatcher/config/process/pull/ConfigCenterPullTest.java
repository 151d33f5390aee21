/*
 * Checks that a config-change broadcast naming a list stores the config center's newer copy of
 * that list and puts it to use. The mall white-list query gives null before the broadcast and one
 * match after.
 */
package com.vivo.contentcatcher.config.process.pull;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class ConfigCenterPullTest {
    @Test
    public void broadcastNamingAListStoresItsNewerContent() throws Exception {
        Host host = new Host(new File("example/input"));
        String[] page = {"com.example.shop", "com.example.shop.DetailActivity"};
        // null, not an empty list, shows that no mall list answers yet.
        assertEquals(null, host.query("getShopDetailByMallWhiteList", page));
        host.run("center center");
        host.run("broadcast " + ConfigCenterPull.ACTION_CONFIG_CHANGE + " identifiers=[EvveVelMallWhiteList]");
        Host.settle();
        assertEquals(1, ((List<?>) host.query("getShopDetailByMallWhiteList", page)).size());
    }
}
