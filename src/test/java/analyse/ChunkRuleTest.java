/*
 * Checks the chunk white list. A press inside a configured block returns every text of the block,
 * each followed by a space, plus chunk_content as a JSON array. On the escape app's page the same
 * press returns only the pressed text and no chunk_content.
 */
package analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class ChunkRuleTest {
    @Test
    public void pressInAConfiguredBlockGivesTheBlocksTexts() throws Exception {
        Host host = new Host(new File("example/input"));
        for (String line : new String[]{"list lists/chunk/EvveVelChunkViewWhiteList.json", "app com.example.news/.MainActivity",
                "answer nodes/article.json", "grab 12 appName=com.vivo.contentcatcher pointX=50 pointY=150"}) {
            host.run(line);
        }
        // Only the last line is a grab, so one settle after the loop is enough before reading
        // result 0.
        Host.settle();
        Bundle result = host.results.get(0);
        assertEquals("First paragraph Second paragraph ", result.getString("content"));
        assertEquals("[\"First paragraph\",\"Second paragraph\"]", result.getString("chunk_content"));
        // a block holding a node that matches an escape rule, even as its last node, is not merged
        host.run("app com.example.escape/.MainActivity");
        host.run("grab 12 appName=com.vivo.contentcatcher pointX=50 pointY=150");
        Host.settle();
        assertEquals("First paragraph", host.results.get(1).getString("content"));
        assertNull(host.results.get(1).getString("chunk_content"));
    }
}
