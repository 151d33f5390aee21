/*
 * Checks config queries through the host. It covers the webview white list, the mall white list
 * looked up by package and activity, and the view black list, which returns the requested action
 * type for a listed view and an empty string otherwise.
 */
package com.vivo.contentcatcher.config.process;

import static org.junit.Assert.assertEquals;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class ConfigQueryTest {
    @Test
    public void queriesAnswerFromShippedAndGivenLists() throws Exception {
        Host host = new Host(new File("example/input"));
        host.run("list lists/EvveVelMallWhiteList.json");
        host.run("list lists/EvveVelViewBlackListV2.json");

        // Node fixtures give the view being checked; only the webview one is on the white list.
        assertEquals(true, host.query("isInCatcherWebViewWhiteList", new String[]{"nodes/webview.json"}));
        assertEquals(false, host.query("isInCatcherWebViewWhiteList", new String[]{"nodes/text.json"}));
        assertEquals(1, ((List<?>) host.query("getShopDetailByMallWhiteList",
                new String[]{"com.example.shop", "com.example.shop.DetailActivity"})).size());
        assertEquals(0, ((List<?>) host.query("getShopDetailByMallWhiteList",
                new String[]{"com.example.shop", "com.example.shop.HomeActivity"})).size());
        String[] args = {"com.vivo.contentcatcher", "com.example.news/.MainActivity", "nodes/ad.json", "-", "STYLE_CHANGE"};
        // A match returns the fifth argument's type, here STYLE_CHANGE. The ad fixture matches,
        // and the text fixture below gives "".
        assertEquals("STYLE_CHANGE", host.query("isInEvveVelViewBlackListV2", args));
        args[2] = "nodes/text.json";
        assertEquals("", host.query("isInEvveVelViewBlackListV2", args));

        Host.settle();
        List<SingleEvent> events = Tracker.takeEvents();
        // Exactly one event is expected across all the queries above, and it names
        // EvveVelViewBlackListV2 as its config_name.
        assertEquals(1, events.size());
        assertEquals("EvveVelViewBlackListV2", events.get(0).params.get("config_name"));
    }
}
