/*
 * Checks that a view listed on the given drop black list is left out of a press grab. The first
 * press finds nothing, while the second, lower press on an unlisted view yields its text.
 */
package analyse;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class BlackListDropTest {
    @Test
    public void viewOnTheBlackListIsDroppedAndOthersKept() throws Exception {
        Host host = new Host(new File("example/input"));
        for (String line : new String[]{"list lists/drop/EvveVelViewBlackListV2.json", "app com.example.news/.MainActivity",
                "answer nodes/page.json", "grab 12 appName=com.vivo.contentcatcher pointX=50 pointY=150",
                "grab 12 appName=com.vivo.contentcatcher pointX=50 pointY=250"}) {
            host.run(line);
            // Settling after every line makes each grab finish before the next command runs, so
            // results 0 and 1 follow the grab order.
            Host.settle();
        }
        assertEquals("no_result", host.results.get(0).getString("failure_message"));
        assertEquals("Second paragraph", host.results.get(1).getString("content"));
    }
}
