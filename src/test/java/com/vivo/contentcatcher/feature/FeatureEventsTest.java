/*
 * Drives FavoriteExecutor and TipsExecutor through host poster commands and checks what reaches
 * the other apps. The tests cover how the favorite catcher service is started for each installed
 * version, and which calls and extras the favorite and tips providers receive for top-activity
 * events.
 */
package com.vivo.contentcatcher.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;
import example.HostContext;
import host.AppProvider;
import host.FavoriteCatcherService;

/**
 * FavoriteExecutor and TipsExecutor as the host calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureEventsTest {
    private static final String CATCHER = "component=com.vivo.favorite/com.vivo.favorite.CatcherService text=hi";
    private final Host host = new Host(new File("example/input"));

    /**
     * Installs the favorite app at the given version code when one is given, then posts the event
     * with the catcher component and text. Returns the recorded service starts joined by commas,
     * or "" when there are none.
     */
    private String start(String install, int event) throws Exception {
        if (install != null) {
            host.run("install com.vivo.favorite " + install);
        }
        // Cleared on each call so the return value holds only this event's starts.
        HostContext.services.clear();
        host.run("poster FavoriteExecutor " + event + " " + CATCHER);
        Host.settle();
        return String.join(",", HostContext.services);
    }

    @Test
    public void favoriteCatcherStartsAsTheAppVersionNeeds() throws Exception {
        host.run("app com.example.news/.MainActivity");
        // Each call pairs an event with an install: event 8 with none starts the service, event 9
        // at 2060201 starts it in the foreground, and events 13 and 14 at 2060206 and 2060207 bind
        // it.
        assertEquals("started", start(null, 8));
        assertEquals("started in the foreground", start("2060201", 9));
        assertEquals("bound", start("2060206", 13));
        FavoriteCatcherService.received.clear();
        assertEquals("bound", start("2060207", 14));
        // The bound service got the intent carrying the text extra from CATCHER.
        assertEquals("hi", FavoriteCatcherService.received.get(0).getStringExtra("text"));
        // Event 10 records no start or bind.
        assertEquals("", start(null, 10));
    }

    @Test
    public void favoritePageAndTopActivityReachTheFavoriteProvider() throws Exception {
        host.run("app com.example.news/.MainActivity");
        AppProvider.calls.clear();
        AppProvider.extras.clear();
        host.run("poster FavoriteExecutor 11 component=com.example.news/.MainActivity");
        host.run("poster FavoriteExecutor 11 component=com.example.news/.MainActivity favorite=article");
        host.run("poster FavoriteExecutor 12 component=com.example.news/.MainActivity");
        host.run("poster FavoriteExecutor 12");
        Host.settle();
        // Four posts yield three calls, and the first call's extras carry the article type from
        // the post that set favorite.
        assertEquals("[vivo.content.catcher.touch onFavoriteActivityEnter, vivo.content.catcher.touch onTopActivityChanged, "
                + "vivo.content.catcher.touch onTopActivityChangedSimple]", AppProvider.calls.toString());
        assertEquals("article", AppProvider.extras.get(0).getString("type"));
    }

    @Test
    public void tipsTopActivityReachesTheTipsProvider() throws Exception {
        host.run("app com.example.news/.MainActivity");
        AppProvider.calls.clear();
        AppProvider.extras.clear();
        host.run("poster TipsExecutor 6 component=com.example.news/.MainActivity activityType=2");
        host.run("poster TipsExecutor 5 component=com.example.news/.MainActivity");
        Host.settle();
        // One call from two posts, and its activityType 2 comes from event 6, so event 5 adds no
        // call.
        assertEquals("[com.vivo.Tips.contentCatcher onTopActivityChangedSimple]", AppProvider.calls.toString());
        assertEquals(2, AppProvider.extras.get(0).getInt("activityType"));
        // The component travels as a parcelable extra alongside the activity type.
        assertTrue(AppProvider.extras.get(0).getParcelable("componentName") != null);
    }
}
