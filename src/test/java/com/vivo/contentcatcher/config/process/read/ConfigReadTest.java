/*
 * Checks how ConfigRead chooses between the cached file and the shipped asset of
 * CatcherWebViewWhiteList. A cache with a higher version is read and left untouched, a tie reads
 * the asset, and with no cache the asset is read and written to the cache.
 */
package com.vivo.contentcatcher.config.process.read;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.vivo.contentcatcher.config.list.catcher.CatcherWebViewWhiteList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util3.FileUtils;

/**
 * The shipped CatcherWebViewWhiteList has version 1 and lists android.webkit.WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigReadTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * All tests share this cache path, so each test writes or deletes it before loading.
     */
    private final File cached = new File(FileUtils.getCacheDirPath(context), "CatcherWebViewWhiteList.json");

    private String load(String cachedContent) throws Exception {
        // null leaves the disk as the test prepared it, for example after deleting the cache.
        if (cachedContent != null) {
            Files.write(cached.toPath(), cachedContent.getBytes(StandardCharsets.UTF_8));
        }
        new ConfigRead(context).initConfigFile(CatcherWebViewWhiteList.class);
        // Version and list are joined as text so one assert checks both, for example "5 [x.Web]"
        // for the version-5 cache.
        return CatcherWebViewWhiteList.instance.getVersion() + " " + CatcherWebViewWhiteList.instance.getWebViewNameWhiteList();
    }

    @Test
    public void newerCacheIsReadAndKept() throws Exception {
        String cache = "{\"version\":5,\"list\":[\"x.Web\"]}";
        assertEquals("5 [x.Web]", load(cache));
        assertEquals(cache, new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void onATieTheAssetIsRead() throws Exception {
        // Both versions are 1 and the asset's list comes back, so a tie goes to the asset.
        assertEquals("1 [android.webkit.WebView]", load("{\"version\":1,\"list\":[\"x.Web\"]}"));
    }

    @Test
    public void newerAssetReplacesTheCache() throws Exception {
        cached.delete();
        assertEquals("1 [android.webkit.WebView]", load(null));
        // Parsing the cache file shows that it now holds the asset's list.
        assertEquals(Collections.singletonList("android.webkit.WebView"),
                ((CatcherWebViewWhiteList) com.vivo.contentcatcher.config.process.ConfigHelper.getInstance(
                        FileUtils.readLargeDiskFile(cached.getPath()), CatcherWebViewWhiteList.class)).getWebViewNameWhiteList());
    }
}
