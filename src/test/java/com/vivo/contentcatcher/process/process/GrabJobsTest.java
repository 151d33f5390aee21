/*
 * Sends grab commands through the host and checks both sides of each grab. One side is the request
 * Bundles recorded by ShadowActivityManagerDelegate, the other the result Bundles the requester's
 * listener puts in host.results. run clears both lists, runs every line, then settles once, so
 * they cover only that call. lastRequest reads the newest recorded request and requests.get(0) the
 * oldest. Tests set the foreground app and the node or script answers first, and answer-also lines
 * come before the grab they shape.
 */
package com.vivo.contentcatcher.process.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.vivo.vcode.Tracker;

import example.Host;
import host.ShadowActivityManagerDelegate;
import vivo.app.epm.ExceptionPolicyManager;

/**
 * Each grab type as the host asks for it (IGrab.doGrab through ProcessManager), answered by the
 * device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabJobsTest {
    private final Host host = new Host(new File("example/input"));

    /** Runs the lines and returns what the requester's listener received. */
    private List<Bundle> run(String... lines) throws Exception {
        // requests is static, so clearing it here keeps requests from earlier calls and tests out
        // of this one.
        ShadowActivityManagerDelegate.requests.clear();
        host.results.clear();
        for (String line : lines) {
            host.run(line);
        }
        // Settled once, after the last line, so results are read only when every line has run.
        Host.settle();
        return host.results;
    }

    private Bundle lastRequest() {
        // Throws IndexOutOfBoundsException when no request was recorded, so it is used only after
        // a grab that sends one.
        return ShadowActivityManagerDelegate.requests.get(ShadowActivityManagerDelegate.requests.size() - 1);
    }

    @Test
    public void wholePageTextHoldsBothTextsInOrder() throws Exception {
        Bundle result = run("app com.example.news/.MainActivity", "answer nodes/page.json", "grab 7 appName=r").get(0);
        assertTrue(result.getBoolean("succeed"));
        // Type 7 joins the page's texts in node order, each followed by two spaces.
        assertEquals("First paragraph  Second paragraph  ", result.getString("content"));
    }

    @Test
    public void readAloudGivesNativeTextThenWebText() throws Exception {
        // With tts=0 the content is the plain joined text of the native nodes.
        run("list lists/tts/TTSJavaScriptWhiteList.json", "app com.example.news/.MainActivity", "answer nodes/page.json",
                "grab 11 appName=r tts=0");
        assertEquals("First paragraph  Second paragraph  ", host.results.get(0).getString("content"));
        // paragraphs: the body bounds are those of the texts
        JSONObject body = new JSONObject(run("grab 11 appName=r tts=2").get(0).getString("content")).getJSONObject("body");
        // tts=2 returns JSON whose body top and height, 100 and 200, are taken from the texts'
        // bounds.
        assertEquals("100 200", body.getInt("top") + " " + body.getInt("height"));
        // With a web page answer and a script answer of One_|_Two, the content is One  Two with
        // hasWebView set, and the request asks for web view type 5.
        Bundle result = run("answer nodes/webpage.json", "answer-js content=One_|_Two", "grab 11 appName=r tts=0").get(0);
        assertEquals(5, lastRequest().getInt("grabWebViewType"));
        assertEquals("One  Two", result.getString("content"));
        assertTrue(result.getBoolean("hasWebView"));
        // the page's script gets the same bad-case attributes, with the publish title, each time
        for (int time = 0; time < 2; time++) {
            run("grab 11 appName=r tts=0 supportV3=true");
            // With supportV3 the request carries a jsMaps map; its prefix-tts-process script is
            // checked on two grabs in a row, so a repeat grab must not change the badCaseAttr
            // line.
            String script = ((Map<?, ?>) lastRequest().getSerializable("jsMaps")).get("prefix-tts-process").toString();
            assertTrue(script, script.contains("var badCaseAttr = [\"ad\",\"title\"];"));
        }
    }

    @Test
    public void webViewContentMhtAndOffset() throws Exception {
        run("app com.example.news/.MainActivity", "answer nodes/webpage.json", "answer-js title=Web");
        // Type 14 returns the script's title; type 15 passes filePath on as mhtPath and reports
        // webViewSaved.
        assertEquals("Web", run("grab 14 appName=r").get(0).getString("title"));
        assertTrue(run("grab 15 appName=r filePath=/sdcard/p.mht").get(0).getBoolean("webViewSaved"));
        // requests.get(0) is the first request of that run, and it carries processing type 15.
        assertEquals(15, ShadowActivityManagerDelegate.requests.get(0).getInt("grabProcessType"));
        assertEquals("/sdcard/p.mht", lastRequest().getString("mhtPath"));
        assertTrue(run("grab 16 appName=r").get(0).getBoolean("hasWebView"));
        // Type 16 asks for web view type 6.
        assertEquals(6, lastRequest().getInt("grabWebViewType"));
    }

    @Test
    public void findPageViewBySourceTypeAndAgainWhenTheClientDies() throws Exception {
        run("app com.example.news/.MainActivity", "answer nodes/webpage.json", "answer-js title=Web");
        // Type 9 picks its view by sourceType: favorite_title with findViewIds gives the title
        // text, tts with a WebView class name succeeds, and jv_input_webview returns the web
        // title.
        assertEquals("Page title", run("grab 9 appName=r sourceType=favorite_title findViewIds=title").get(0).getString("text"));
        assertTrue(run("grab 9 appName=r sourceType=tts findView=android.webkit.WebView").get(0).getBoolean("succeed"));
        assertEquals("Web", run("grab 9 appName=com.vivo.ai.ime.nex sourceType=jv_input_webview deadAction=2000")
                .get(0).getString("title"));
        // After die, the first recorded request carries the earlier deadAction 2000 as its action
        // and processing type 9, so the type-9 grab is sent again.
        run("die");
        assertEquals(2000, ShadowActivityManagerDelegate.requests.get(0).getInt("action"));
        assertEquals(9, ShadowActivityManagerDelegate.requests.get(0).getInt("grabProcessType"));
    }

    @Test
    public void allViewsAndMemoryDumpsCarryTheirParameters() throws Exception {
        run("app com.example.news/.MainActivity", "answer nodes/page.json");
        // Type 10 needs only the node answer; type 1 forwards dumpFilePath unchanged.
        assertTrue(run("grab 10 appName=r").get(0).getBoolean("succeed"));
        assertTrue(run("grab 1 appName=r dumpFilePath=/sdcard/d.hprof").get(0).getBoolean("succeed"));
        assertEquals("/sdcard/d.hprof", lastRequest().getString("dumpFilePath"));
        // index=[a,b] arrives as the string list [a, b] under memoryIndex, and reflect_root passes
        // through under the same key.
        run("grab 2 appName=r index=[a,b] reflect_root=mRoot");
        assertEquals("[a, b]", String.valueOf(lastRequest().getStringArrayList("memoryIndex")));
        assertEquals("mRoot", lastRequest().getString("reflect_root"));
    }

    @Test
    public void screenshotIsCopiedToTheSavePath() throws Exception {
        // The save path lies in the app's files directory and is passed as bitmapSavePath.
        File saved = new File(host.context.getFilesDir(), "shot.jpg");
        run("app com.example.news/.MainActivity", "answer nodes/page.json",
                "open content://vivo.content.catcher.traffic.bus/pushScreenShot shot", "grab 5 appName=r bitmapSavePath=" + saved);
        // open puts shot at the pushScreenShot provider path, and the grab leaves that same
        // content at the save path.
        assertTrue(host.results.get(0).getBoolean("succeed"));
        assertEquals("shot", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Deletes the pushed file so it doesn't carry into later tests.
        Host.pushedFile("pushScreenShot").delete();
    }

    @Test
    public void shortVideoGrabsOnlyOnTheirApps() throws Exception {
        run("app com.ss.android.ugc.aweme/.main.MainActivity", "answer nodes/page.json");
        // With aweme in front, types 8 and 17 succeed; once news is in front, type 8 answers code
        // 1021, and so does type 17 with aweme's package name and no type.
        assertTrue(run("grab 8 appName=r").get(0).getBoolean("succeed"));
        assertTrue(run("grab 17 appName=r pN=com.ss.android.ugc.aweme type=dy").get(0).getBoolean("succeed"));
        assertEquals(1021, run("app com.example.news/.MainActivity", "grab 8 appName=r").get(0).getInt("code"));
        assertEquals(1021, run("grab 17 appName=r pN=com.ss.android.ugc.aweme").get(0).getInt("code"));
    }

    @Test
    public void shortVideoFailureReasonsOfADayAreReportedTogetherTheNextDay() throws Exception {
        run("app com.ss.android.ugc.aweme/.main.MainActivity", "answer nodes/page.json");
        for (String reason : new String[]{"a", "b", "c"}) {
            // Each grab is answered with -1 and one error message, giving three failures with
            // reasons a, b and c on the same day.
            run("answer-also -1 dy_error_message=" + reason, "grab 8 appName=r");
        }
        // the next day: the stored counts and reasons become yesterday's
        SharedPreferences data = host.context.getSharedPreferences("v_code_data", 0);
        SharedPreferences.Editor editor = data.edit();
        // Every stored value has its first ten characters replaced by a fixed earlier date, so the
        // stored day reads as past; a value shorter than ten characters would make substring
        // throw.
        data.getAll().forEach((key, value) -> editor.putString(key, "2000-01-01" + value.toString().substring(10)));
        editor.commit();
        Tracker.takeEvents();
        run("answer-also -1 dy_error_message=d", "grab 8 appName=r");
        // The next failing grab brings the earlier day's reasons out as one tracker event with
        // a|b|c as rec_fail_reason.
        assertTrue(Tracker.takeEvents().stream().anyMatch(event -> "a|b|c".equals(event.params.get("rec_fail_reason"))));
    }

    @Test
    public void refusedGrabAndEmptyTreeAnswerWithFailures() throws Exception {
        // answer - gives an empty node tree, reported as node_tree_empty.
        Bundle empty = run("app com.example.news/.MainActivity", "answer -", "grab 7 appName=r").get(0);
        assertEquals("node_tree_empty", empty.getString("failure_message"));
        // With the launcher set in front the grab is refused, and no request is recorded.
        Bundle refused = run("launcher com.example.launcher/.Home", "grab 7 appName=r").get(0);
        assertEquals("process_refused", refused.getString("failure_message"));
        assertTrue(ShadowActivityManagerDelegate.requests.isEmpty());
    }

    @Test
    public void appEventsAndErrorsAreReportedAndEachResultDelivered() throws Exception {
        run("app com.ss.android.ugc.aweme/.main.MainActivity", "answer nodes/page.json");
        Tracker.takeEvents();
        ExceptionPolicyManager.getInstance().takeEvents();
        // An answer with code 2 carrying a vcode type, then a result with code 0, both reach the
        // listener, so one grab returns two bundles.
        assertEquals(2, run("answer-also 2 remote_vcode_type=1102 step=rec", "answer-also 0 first=result",
                "grab 8 appName=r").size());
        // The code-2 answer is also sent to the tracker as event 146|1102 with its step param.
        assertTrue(Tracker.takeEvents().stream().anyMatch(event -> event.eventId.equals("146|1102")
                && "rec".equals(event.params.get("step"))));
        // Four error codes on a type 12 grab and one on a type 17 grab each become one failure
        // event, and the joined reasons keep their order.
        run("answer-also 1 code=600 message=m", "answer-also 1 code=902 message=m", "answer-also 1 code=802 message=m",
                "answer-also 1 code=1000 message=m", "grab 12 appName=r pointX=50 pointY=150");
        run("answer-also 1 code=701 message=m", "grab 17 appName=r pN=com.ss.android.ugc.aweme type=dy");
        StringBuilder reasons = new StringBuilder();
        for (ExceptionPolicyManager.Event event : ExceptionPolicyManager.getInstance().takeEvents()) {
            reasons.append(event.values.getAsString("reason")).append(' ');
        }
        assertEquals("10107_2_6 10107_4_3 10107_3_2 10107_5_1 10107_21_4 ", reasons.toString());
    }
}
