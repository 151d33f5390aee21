/*
 * Exercises BridgeProvider.openFile on the traffic-bus authority. Script names read back the
 * matching asset under js/, push paths take written bytes into a file, persistentConfig#name reads
 * a stored list, and unknown or path-like names give null. Each test gets a fresh provider on the
 * Robolectric application context.
 */
package bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class BridgeProviderTest {
    private static final String BUS = "content://vivo.content.catcher.traffic.bus/";
    private Context context;
    private BridgeProvider provider;

    @Before
    public void start() {
        context = RuntimeEnvironment.getApplication();
        provider = new BridgeProvider(context);
        // The provider gets its context and onCreate before any openFile call, as when the
        // framework starts it.
        provider.setContext(context);
        provider.onCreate();
    }

    @Test
    public void eachScriptComesThroughThePipe() throws Exception {
        // Each pair is a URI path and the file under js/ whose full text must come back through
        // the pipe.
        String[][] scripts = {{"pointJs", "get-point.js"}, {"titleJs", "get-obb.js"}, {"wholeJs", "get-whole.js"},
                {"ttsJs", "tts-process.js"}, {"jvInputJs", "get_jv_input.js"}, {"pointJsDouble", "get-point-double.js"}};
        for (String[] script : scripts) {
            ParcelFileDescriptor fd = provider.openFile(Uri.parse(BUS + script[0]), "r");
            String read = Host.readAll(new ParcelFileDescriptor.AutoCloseInputStream(fd));
            // The script name is the assert message, so a failure shows which script differed.
            assertEquals(script[0], Host.readAll(context.getAssets().open("js/" + script[1])), read);
        }
    }

    @Test
    public void pushedBytesEndUpInTheMatchingFile() throws Exception {
        for (String path : new String[]{"pushBitmap", "pushScreenShot", "pushTest"}) {
            ParcelFileDescriptor fd = provider.openFile(Uri.parse(BUS + path), "w");
            try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(fd)) {
                out.write(path.getBytes(StandardCharsets.UTF_8));
            }
            // The bytes reach the file only after the stream closes, so the test waits for
            // transfers before reading.
            Host.awaitTransfers();
            File file = Host.pushedFile(path);
            assertEquals(path, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            // Deleting the file keeps the next loop pass and later tests from seeing it.
            file.delete();
        }
    }

    @Test
    public void pushWhoseFileCannotBeOpenedGivesNothing() throws Exception {
        for (String path : new String[]{"pushBitmap", "pushScreenShot", "pushTest"}) {
            // a directory that is not empty stands where the file goes
            File blocked = Host.pushedFile(path);
            // A directory with a child in it cannot be opened as the push file, so openFile must
            // return null instead of a descriptor.
            new File(blocked, "inside").mkdirs();
            try {
                assertNull(path, provider.openFile(Uri.parse(BUS + path), "w"));
            } finally {
                // The child goes first because File.delete removes only an empty directory.
                new File(blocked, "inside").delete();
                blocked.delete();
            }
        }
    }

    @Test
    public void persistentConfigGivesTheStoredListFile() throws Exception {
        ParcelFileDescriptor fd = provider.openFile(Uri.parse(BUS + "persistentConfig#EvveVelMallWhiteList"), "r");
        // stored as read from the asset, its lines joined
        assertEquals(Host.readAll(context.getAssets().open("evvevel/EvveVelMallWhiteList.json")).replace("\n", ""),
                Host.readAll(new ParcelFileDescriptor.AutoCloseInputStream(fd)));
        assertNull(provider.openFile(Uri.parse(BUS + "persistentConfig#NoSuchList"), "r"));
    }

    @Test
    public void unknownPathAndPathLikeConfigNameGiveNothing() {
        assertNull(provider.openFile(Uri.parse(BUS + "otherJs"), "r"));
        // The name contains ../ yet still gives null, even though its last segment names a stored
        // list.
        assertNull(provider.openFile(Uri.parse(BUS + "persistentConfig#../EvveVelMallWhiteList"), "r"));
    }
}
