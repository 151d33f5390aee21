/*
 * Drives EvveVelExecutor through text commands on a Host and checks the service intents the host
 * records in HostContext.intents, reading each intent's text_content extra as JSON. Each test
 * first sets the foreground app and node answers, then posts gesture events by number with their
 * extras. It then asserts on the started services' actions and payload fields. The intent list run
 * returns is the shared static one, so a caller must read from it before its next run call clears
 * it.
 */
package com.vivo.contentcatcher.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;
import example.HostContext;

/**
 * EvveVelExecutor as the host calls it: each gesture event and what the assistant's services get.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    /**
     * Component extra for posts that target the foreground news activity; a post with another
     * component, or with none, starts nothing.
     */
    private static final String NEWS = "component=com.example.news/com.example.news.MainActivity";
    private final Host host = new Host(new File("example/input"));

    /** Runs the lines; returns the services started meanwhile, as "action text_content". */
    private List<Intent> run(String... lines) throws Exception {
        // Clearing first means the returned list holds only intents started by these lines.
        HostContext.intents.clear();
        for (String line : lines) {
            host.run(line);
            // Settling after every line, not once at the end, keeps each line's effects in place
            // before the next line runs, as the press-then-cancel pairs below need.
            Host.settle();
        }
        return HostContext.intents;
    }

    private static JSONObject content(Intent intent) throws Exception {
        return new JSONObject(intent.getStringExtra("text_content"));
    }

    @Test
    public void singlePressStartsTheAssistantWithTextOrImage() throws Exception {
        run("app com.example.news/.MainActivity", "answer nodes/gallery.json", "answer-image content_category=image");
        // pressStartTime is given with an L suffix and comes back as press_trigger_time 1000, read
        // as a long.
        JSONObject text = content(run("poster EvveVelExecutor 5 " + NEWS + " pointX=50 pointY=150 pressStartTime=1000L").get(0));
        assertEquals(1, text.getInt("type"));
        assertEquals("Holiday photos", text.getString("catcher_content"));
        assertEquals(1000, text.getLong("press_trigger_time"));
        // The same press at (500, 800) gives type 2 instead of 1.
        assertEquals(2, content(run("poster EvveVelExecutor 5 " + NEWS + " pointX=500 pointY=800").get(0)).getInt("type"));
        // A component other than the foreground news activity, and a post with no component at
        // all, each start nothing.
        assertTrue(run("poster EvveVelExecutor 5 component=com.example.other/.Main pointX=50 pointY=150").isEmpty());
        assertTrue(run("poster EvveVelExecutor 5 pointX=50 pointY=150").isEmpty());
    }

    @Test
    public void twoFingerSelectionGivesTheSelectedText() throws Exception {
        run("app com.example.news/.MainActivity", "answer nodes/page.json");
        JSONObject text = content(run("poster EvveVelExecutor 6 " + NEWS + " pointX1=10 pointY1=110 pointX2=1000 pointY2=190").get(0));
        assertEquals("First paragraph", text.getString("catcher_content"));
        assertEquals(1000, text.getInt("press_point_x2"));
    }

    @Test
    public void cancelTellsTheAssistantFromProtocolTwoAndDropsTheLateResult() throws Exception {
        // hold and the later release bracket the node answer, so the answer is still pending when
        // the cancel event is posted.
        run("app com.example.news/.MainActivity", "answer nodes/page.json", "hold");
        // protocol 1: no control message
        assertTrue(run("poster EvveVelExecutor 5 " + NEWS + " pointX=50 pointY=150", "poster EvveVelExecutor 1").isEmpty());
        // Installing the assistant package with grabprotocolversion=2 is what makes the next
        // cancel send a control message.
        run("install com.vivo.evvevel 1 com.vivo.touchscan.grabprotocolversion=2");
        List<Intent> cancel = run("poster EvveVelExecutor 5 " + NEWS + " pointX=50 pointY=150", "poster EvveVelExecutor 2");
        // The cancel reaches the assistant as the control action, first in the list, with a
        // message_tag in its payload.
        assertEquals("com.vivo.evvevel.main.service.control", cancel.get(0).getAction());
        assertTrue(content(cancel.get(0)).has("message_tag"));
        // Releasing the held answer after the cancel starts nothing, so the late result is
        // dropped.
        assertTrue(run("release").isEmpty());
        // a cancel after the assistant was started is tagged with the press time it was started with
        List<Intent> started = run("poster EvveVelExecutor 5 " + NEWS + " pointX=50 pointY=150 pressStartTime=5000L",
                "poster EvveVelExecutor 1");
        // The first intent is the start and the second the control message; its message_tag equals
        // the start's press_trigger_time, 5000 here.
        assertEquals(content(started.get(0)).getLong("press_trigger_time"), content(started.get(1)).getLong("message_tag"));
    }

    @Test
    public void guidesStartTheAssistantWithTheirPayload() throws Exception {
        run("app com.example.news/.MainActivity");
        // Events 3, 7, 4 and 8 each start the assistant with the foreground package and the press
        // time; only 8 sets modification, and optBoolean reads false for the others whether the
        // key is false or absent.
        for (int event : new int[]{3, 7, 4, 8}) {
            List<Intent> started = run("poster EvveVelExecutor " + event + " " + NEWS + " pressStartTime=3000L");
            JSONObject payload = content(started.get(0));
            assertEquals("com.example.news", payload.getString("background_package_name"));
            assertEquals(3000, payload.getLong("press_trigger_time"));
            assertEquals(event == 8, payload.optBoolean("modification"));
        }
        // Event 4 without a component starts nothing.
        assertFalse(run("poster EvveVelExecutor 4").size() > 0);
    }
}
