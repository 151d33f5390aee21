package bridge;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeProviderTest {
    @Test
    public void pointScriptComesThroughThePipe() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BridgeProvider provider = new BridgeProvider(context);
        provider.setContext(context);
        provider.onCreate();
        ParcelFileDescriptor fd = provider.openFile(Uri.parse("content://vivo.content.catcher.traffic.bus/pointJs"), "r");
        InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("elementFromPoint"));
    }
}
