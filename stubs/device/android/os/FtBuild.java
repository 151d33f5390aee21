/*
 * Stand-in for the device's OS build information.
 */
package android.os;

public class FtBuild {
    public static String getOsName() {
        return "Funtouch";
    }

    public static boolean isOverSeas() {
        return false;
    }

    public static float getRomVersion() {
        return 14.0f;
    }
}
