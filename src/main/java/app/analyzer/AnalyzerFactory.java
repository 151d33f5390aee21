/*
 * Maps an analyzer type string to a new NodeAnalyzer bound to the given host.
 */
package app.analyzer;

import com.vivo.contentcatcher.process.process.BaseProcess;

public class AnalyzerFactory {
    public static NodeAnalyzer create(String type, BaseProcess host) {
        // Null becomes "tts" here because switching on a null string throws; unrecognised types
        // also get a TtsAnalyzer through the default.
        if (type == null) {
            type = "tts";
        }
        switch (type) {
            case "tts":
                return new TtsAnalyzer(host);
            case "jv_input_webview":
                return new JoViInputLookupAnalyzer(host);
            case "favorite_title":
                return new FavoriteTitleAnalyzer(host);
            default:
                return new TtsAnalyzer(host);
        }
    }
}
