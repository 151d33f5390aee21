/*
 * Loads every list file under example/input/lists/persistent into the host, then asks the parsers'
 * static queries through host.query. The setup also makes news the foreground app, installs a game
 * labelled SpaceGame and installs the assistant package with the long-touch shield flag. ask runs
 * one query per argument string and joins the answers with spaces, so each expected string lists
 * answers in argument order. Most assertions pair a page or package the lists cover with one they
 * don't.
 */
package com.vivo.contentcatcher.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vivo.contentcatcher.common.bridge.BridgeFavorite;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

/**
 * The persistent lists' static queries as the host makes them, each on a listed and an unlisted
 * page, with the lists of example/input/lists/persistent given.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistentListsTest {
    private final Host host = new Host(new File("example/input"));

    @Before
    public void giveLists() throws Exception {
        // listFiles gives no set order, so lists are loaded in whatever order it returns, and all
        // of them before any query; if the folder is missing, listFiles returns null and the loop
        // throws.
        for (File list : new File("example/input/lists/persistent").listFiles()) {
            host.run("list lists/persistent/" + list.getName());
        }
        host.run("app com.example.news/.MainActivity");
        host.run("install com.example.game 1 label=SpaceGame");
        host.run("install com.vivo.evvevel 1 vivo.evvevel.long_touch.shield=true");
    }

    /** The answers of a query for each argument list, joined by spaces. */
    private String ask(String query, String... args) throws Exception {
        StringBuilder answers = new StringBuilder();
        for (String arg : args) {
            // Each argument string is split on spaces into the query's argument array, and an
            // empty string becomes an empty array for queries with no arguments. Answers go
            // through StringBuilder.append(Object), so an empty answer leaves only the separator,
            // as in the T100 case.
            answers.append(answers.length() == 0 ? "" : " ").append(host.query(query, arg.isEmpty() ? new String[0] : arg.split(" ")));
        }
        return answers.toString();
    }

    @Test
    public void gestureGatingAnswersFromTheLists() throws Exception {
        String game = "com.example.game/.MainActivity";
        String news = "com.example.news/.MainActivity";
        // The black-list query refuses the game page and allows the news page; the white-list
        // query answers the other way round for its listed and unlisted pages.
        assertEquals("false true", ask("EvveVelComponentBlackListParser.isAllowPage", game, news));
        assertEquals("true false", ask("EvveVelComponentWhiteListParser.isAllowPage", news, "com.example.news/.OtherActivity"));
        assertEquals("false true", ask("CombineComponentBlackListParser.isAllowPage", game, news));
        assertEquals("true false", ask("EvveVelGameKeyWordWhiteListParser.isAllowPage", "com.example.game/.MenuActivity", game));
        // The app-name check answers true for the game package installed with the SpaceGame label
        // and false for news.
        assertEquals("true false", ask("EvveVelGameAppNameBlackListParser.isGameAppByAppName", "com.example.game", "com.example.news"));
        // The component check answers true for com.example.other's UnityPlayerActivity and false
        // for the news page.
        assertEquals("true false", ask("EvveVelGameComponentBlackListParser.isGameComponent",
                "com.example.other/.UnityPlayerActivity", news));
        assertEquals("true false true", ask("EvveVelSystemAppWhiteListParser.checkSystemAppWhiteListV2",
                "com.vivo.notes/.EditorActivity", "com.vivo.notes/.ListActivity", news));
    }

    @Test
    public void delayTimesAreConfiguredOrDefault() throws Exception {
        // Listed pages get 500 and 350; the unlisted page gets 300.
        assertEquals("500 350 300", ask("EvveVelDelayTimeWhiteListParser.getEvveVelDelayTime",
                "com.example.news/.MainActivity", "com.example.video/.PlayActivity", "com.example.other/.Main"));
        // The press time is the second argument: 1000 becomes 1050 for the video page and stays
        // 1000 for the news page.
        assertEquals("1050 1000", ask("EvveVelDelayTimeWhiteListParser.getEvveVelStartTimeTime",
                "com.example.video/.PlayActivity 1000", "com.example.news/.MainActivity 1000"));
    }

    @Test
    public void clipboardAnswersFromItsList() throws Exception {
        String chat = "com.example.chat/.ChatActivity";
        assertEquals("true false", ask("EvveVelClipBoardWhiteListParser.canRegisterClipChangedListener", chat,
                "com.example.news/.MainActivity"));
        // On the chat page, a call: string gives a JSON array holding phone, and plain text gives
        // an empty array.
        assertEquals("[\"phone\"] []", ask("EvveVelClipBoardWhiteListParser.getClipboardTypes", chat + " call:13800138000",
                chat + " hello"));
        assertEquals("com.example.action.CLIP", ask("EvveVelClipBoardWhiteListParser.getsClipboardAction", ""));
    }

    @Test
    public void favoriteListsAnswerFromTheirLists() throws Exception {
        String article = "com.example.news/.ArticleActivity";
        String home = "com.example.news/.MainActivity";
        // These queries take package and class as two separate arguments, split from one string.
        assertEquals("true false", ask("FavoriteActivityBlackListParser.isInBlackActivityParseList",
                "com.example.news com.example.news.VideoActivity", "com.example.news com.example.news.MainActivity"));
        // Two no-argument queries are joined into one string: single delay 200, double delay 400.
        assertEquals("200 400", ask("FavoriteActivityBlackListParser.getUpdateSingleDelayTime", "")
                + " " + ask("FavoriteActivityBlackListParser.getUpdateDoubleDelayTime", ""));
        assertEquals("true false", ask("FavoriteActivityChangeWhiteListParser.isInFavoriteActivityChangeWhiteList", article, home));
        assertEquals("true false", ask("FavoriteTouchWhiteListParser.isInFavoriteTouchWhiteList", article, home));
        // This query answers with a BridgeFavorite for a listed page and null for an unlisted one,
        // so it is called directly rather than through ask.
        BridgeFavorite favorite = (BridgeFavorite) host.query(
                "FavoriteActivityMonitorWhiteListParser.isInFavoriteActivityMonitorWhiteList", new String[]{article});
        assertEquals("article Save [article body]", favorite.getType() + " " + favorite.getViewText() + " " + favorite.getContentDescription());
        assertNull(host.query("FavoriteActivityMonitorWhiteListParser.isInFavoriteActivityMonitorWhiteList", new String[]{home}));
    }

    @Test
    public void tipsListAnswersByCallType() throws Exception {
        String article = "com.example.news/.ArticleActivity";
        // The leading number is the call type: for the same article page, 1 gives true and 2 gives
        // false.
        assertEquals("true false", ask("TipsActivityChangeWhiteListParser.isInTipsActivityChangeWhiteList",
                "1 " + article, "2 " + article));
        // The news main page has no mapped code, so its empty answer leaves a trailing space after
        // T100.
        assertEquals("T100 ", ask("TipsActivityChangeWhiteListParser.getTipsMappedCode", article,
                "com.example.news/.MainActivity"));
    }
}
