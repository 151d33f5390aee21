/*
 * Fixed path on external storage for the grabbed image file, built by appending the file name to
 * its directory.
 */
package evvevel.config;

public class EvveVelConfig {
    public static final String GRAB_IMAGE_PATH = "/sdcard/Android/data/com.vivo.evvevel/grabimage/".concat("grabbed.image");
}
