/*
 * Checks the refusals applied before a grab. With the screen locked, with child mode on in secure
 * settings, or with the catcher's own app in front, grab 7 fails with process_refused, while the
 * same page with none of these is allowed.
 */
package catcher.filter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.provider.Settings;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest {
    private final Host host = new Host(new File("example/input"));

    private String grab() throws Exception {
        host.results.clear();
        host.run("grab 7 appName=r");
        Host.settle();
        // A result with succeed true reads as allowed. Otherwise the failure message is returned,
        // so each assert names the refusal reason.
        return host.results.get(0).getBoolean("succeed") ? "allowed" : host.results.get(0).getString("failure_message");
    }

    @Test
    public void lockedScreenChildModeAndOwnPagesAreRefused() throws Exception {
        host.run("app com.example.news/.MainActivity");
        host.run("answer nodes/page.json");
        assertEquals("allowed", grab());
        KeyguardManager keyguard = (KeyguardManager) host.context.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setKeyguardLocked(true);
        assertEquals("process_refused", grab());
        // Each condition is undone before the next is set, so every refusal comes from one cause
        // alone.
        shadowOf(keyguard).setKeyguardLocked(false);
        Settings.Secure.putString(host.context.getContentResolver(), "vivo_children_mode_enable", "true");
        assertEquals("process_refused", grab());
        Settings.Secure.putString(host.context.getContentResolver(), "vivo_children_mode_enable", "false");
        host.run("app com.vivo.contentcatcher/.Main");
        assertEquals("process_refused", grab());
    }
}
