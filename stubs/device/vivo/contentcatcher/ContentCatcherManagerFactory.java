/*
 * Stand-in for the device framework's content-catcher manager factory: only its version.
 */
package vivo.contentcatcher;

public class ContentCatcherManagerFactory {
    public static int versionCode = 0;
}
