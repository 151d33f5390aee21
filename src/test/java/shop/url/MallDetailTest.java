/*
 * Runs the example host through a short script of command lines and checks the intents that
 * ShopUrlExecutor sends. A page that is off the mall list gets an intent without mallUrl. A page
 * on the list gets the answered URL template with its parameter filled in.
 */
package shop.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;
import example.HostContext;
import host.ShadowActivityManagerDelegate;

/**
 * ShopUrlExecutor as the host calls it: the mall detail grab (type 4) for a page on the mall list.
 */
@RunWith(RobolectricTestRunner.class)
public class MallDetailTest {
    @Test
    public void shopServiceGetsTheUrlOnlyForPagesOnTheMallList() throws Exception {
        Host host = new Host(new File("example/input"));
        // In order: load the mall list, bring the news app to the front and post the executor,
        // then bring the shop detail page forward, set the device's answer to page.json with a
        // value array, and post again.
        for (String line : new String[]{"list lists/EvveVelMallWhiteList.json", "app com.example.news/.MainActivity",
                "poster ShopUrlExecutor 0", "app com.example.shop/.DetailActivity",
                "answer nodes/page.json value=[{\"url\":\"https://shop.example/i?id={id}\",\"paramKey\":\"id\",\"paramValue\":\"42\"}]",
                "poster ShopUrlExecutor 0"}) {
            host.run(line);
            // Settling after every line lets each command's work finish first, so the two intents
            // land at indices 0 and 1 in command order.
            Host.settle();
        }
        Intent notOnList = HostContext.intents.get(0);
        assertEquals("com.example.news", notOnList.getStringExtra("evvevel_component_package"));
        assertNull(notOnList.getStringExtra("mallUrl"));
        // The device's first recorded request must carry grab process type 4.
        assertEquals(4, ShadowActivityManagerDelegate.requests.get(0).getInt("grabProcessType"));
        Intent onList = HostContext.intents.get(1);
        assertEquals("https://shop.example/i?id=42", onList.getStringExtra("mallUrl"));
        assertEquals("com.example.shop", onList.getStringExtra("evvevel_component_package"));
    }
}
