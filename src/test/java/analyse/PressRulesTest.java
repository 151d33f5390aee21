/*
 * Each test loads a page with app and answer commands, then the grab helper runs one grab command
 * and returns its first result. The page stays loaded across grabs, so one test can press several
 * points on it.
 */
package analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

/**
 * The stage rules a press grab rests on: what a single press hits, what a double press needs,
 * and image views.
 */
@RunWith(RobolectricTestRunner.class)
public class PressRulesTest {
    private final Host host = new Host(new File("example/input"));

    private Bundle grab(String... lines) throws Exception {
        // Clearing first makes index 0 the result of this call's grab rather than of an earlier
        // one.
        host.results.clear();
        for (String line : lines) {
            host.run(line);
        }
        Host.settle();
        return host.results.get(0);
    }

    @Test
    public void singlePressGivesTheTextUnderThePointOnly() throws Exception {
        host.run("app com.example.news/.MainActivity");
        host.run("answer nodes/page.json");
        assertEquals("Second paragraph", grab("grab 12 appName=r pointX=50 pointY=250").getString("content"));
        // A point far below every paragraph, y 1500, hits no text node, so the grab fails with
        // no_result.
        assertEquals("no_result", grab("grab 12 appName=r pointX=50 pointY=1500").getString("failure_message"));
    }

    @Test
    public void doublePressNeedsOneNodeHoldingBothPoints() throws Exception {
        host.run("app com.example.news/.MainActivity");
        host.run("answer nodes/page.json");
        Bundle one = grab("grab 13 appName=r pointX1=10 pointY1=110 pointX2=1000 pointY2=190");
        assertEquals("First paragraph", one.getString("content"));
        // With the second point moved from y 190 to y 290, past the First paragraph node, no one
        // node holds both points and the grab fails.
        Bundle two = grab("grab 13 appName=r pointX1=10 pointY1=110 pointX2=1000 pointY2=290");
        assertEquals("no_result", two.getString("failure_message"));
    }

    @Test
    public void pressOnAnImageAsksForTheImage() throws Exception {
        host.run("app com.example.news/.MainActivity");
        host.run("answer nodes/gallery.json");
        // The image answer is set before the grab so the press on the image has an answer ready,
        // which makes imageSaved true.
        host.run("answer-image content_category=image imageRect=r");
        Bundle image = grab("grab 12 appName=r pointX=500 pointY=800");
        assertEquals("image", image.getString("content_category"));
        assertTrue(image.getBoolean("imageSaved"));
    }
}
