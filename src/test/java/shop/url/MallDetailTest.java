package shop.url;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;
import host.ShadowActivityManagerDelegate;

@RunWith(RobolectricTestRunner.class)
public class MallDetailTest {
    @Test
    public void pageOnTheMallListGetsItsShopUrl() throws Exception {
        Host host = new Host(new File("example/input"));
        for (String line : new String[]{"list lists/EvveVelMallWhiteList.json", "app com.example.shop/.DetailActivity",
                "answer nodes/page.json value=[{\"url\":\"https://shop.example/i?id={id}\",\"paramKey\":\"id\",\"paramValue\":\"42\"}]",
                "poster ShopUrlExecutor 0"}) {
            host.run(line);
        }
        Host.settle();
        assertEquals(4, ShadowActivityManagerDelegate.requests.get(0).getInt("grabProcessType"));
        Intent service = shadowOf(host.context).getNextStartedService();
        assertEquals("https://shop.example/i?id=42", service.getStringExtra("mallUrl"));
        assertEquals("com.example.shop", service.getStringExtra("evvevel_component_package"));
    }
}
