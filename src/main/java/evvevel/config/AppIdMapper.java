/*
 * Maps a package or process name to a fixed app ID string. Several names, including two with an
 * ":amservice" suffix, share "205", and any unlisted name gives "999".
 */
package evvevel.config;

public class AppIdMapper {
    public static String getAppId(String packageName) {
        // A null packageName throws NullPointerException, because a switch on a String does.
        switch (packageName) {
            case "com.vivo.aiengine":
                return "203";
            case "com.vivo.ai.ime":
            case "com.vivo.ai.ime.nex":
                return "204";
            case "com.vivo.evvevel":
                return "201";
            case "com.vivo.base.agent":
            case "com.vivo.agent":
            case "com.vivo.agent:amservice":
            case "com.vivo.base.agent:amservice":
                return "205";
            case "com.vivo.translator":
                return "207";
            case "com.vivo.favorite":
                return "202";
            default:
                return "999";
        }
    }
}
