/*
 * Stand-in for the device framework's view-analyzer factory: only the constants the plug-in reads.
 * versionCode 0 means the framework offers the requestContent* calls, not analyzeActivity.
 */
package vivo.contentcatcher;

public class ViewAnalyzerFactory {
    public static int versionCode = 0;
    public static final int CONTENT_CATCHER_ID = 1;
}
