/*
 * Drives the course's icon bar applet in an applet host against a live server. One server starts
 * before all tests and closes after them, and each test logs in its own user and opens the demo
 * course. Each test clicks bar buttons by id, then checks which buttons are enabled and what the
 * content frame shows. The tests cover page stepping, history back and forward, the history and
 * contents trees, and the help, find, preferences, home and log-out buttons.
 */
package com.quanerio.edugen.client.iconbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.client.treectrl.CourseTreeTest;
import com.quanerio.edugen.client.treectrl.NetGetTreeView;
import com.quanerio.edugen.test.AppletHostRunner;
import com.quanerio.edugen.test.EdugenServer;

/** The icon bar applet in the demo course frames, in the applet host, against the real server. */
public class IconBarTest {
    /**
     * Shared by every test; each test uses its own nick, so sessions and histories stay apart.
     */
    static EdugenServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = EdugenServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /**
     * Registers the nick with password pw and follows the login response, then opens the demo
     * course frameset using the nick as session id.
     */
    static AppletHostRunner open(String nick) throws Exception {
        server.register(nick, "pw");
        server.follow(server.login(nick, "pw"));
        return AppletHostRunner.open(server, "/edugen?sid=" + nick + "&msg=10&course=demo");
    }

    static boolean enabled(NetGetIconBar bar, int id) {
        return ((IconBar) bar.m_iconBar).findCtrlByID(id).getEnable();
    }

    /** A user's click on the button (the buttons stand in a row, 24 pixels apart, in the order of iconbar.htm). */
    static void click(AppletHostRunner host, NetGetIconBar bar, int id) throws Exception {
        // Hits the middle of a 24-pixel button: its top-left corner plus 12 on each axis.
        MButton b = (MButton) ((IconBar) bar.m_iconBar).findCtrlByID(id);
        host.click((IconBar) bar.m_iconBar, b.m_left + 12, b.m_top + 12);
    }

    static String content(AppletHostRunner host) throws Exception {
        return host.frame("content").getText();
    }

    @Test
    public void previousAndNextPage() throws Exception {
        try (AppletHostRunner host = open("nina")) {
            NetGetIconBar bar = host.applet(NetGetIconBar.class);
            // On the first page 6008 is disabled and 6009 enabled; 6009 then shows Cell membrane
            // and enables 6008, and 6008 returns to What a cell is and disables itself.
            assertFalse(enabled(bar, 6008));
            assertTrue(enabled(bar, 6009));
            click(host, bar, 6009);
            assertTrue(content(host).contains("<h2>Cell membrane</h2>"));
            assertTrue(enabled(bar, 6008));
            click(host, bar, 6008);
            assertTrue(content(host).contains("<h2>What a cell is</h2>"));
            assertFalse(enabled(bar, 6008));
        }
    }

    /** Pages opened from the tree refresh the bar (each page's CommandApplet calls its updatePrevNext). */
    @Test
    public void backAndPreviousAfterPagesOpenedFromTheTree() throws Exception {
        try (AppletHostRunner host = open("tom")) {
            NetGetIconBar bar = host.applet(NetGetIconBar.class);
            NetGetTreeView tree = CourseTreeTest.tree(host);
            // After 0/0/1 and 0/0/2 are opened from the tree, 13003 turns on after a delay, hence
            // until; clicking it goes back one visit to Cell membrane.
            assertFalse(enabled(bar, 13003));
            CourseTreeTest.click(host, tree, "0/0/1");
            CourseTreeTest.click(host, tree, "0/0/2");
            host.until(() -> enabled(bar, 13003));
            click(host, bar, 13003);
            assertTrue(content(host).contains("<h2>Cell membrane</h2>"));
            // After 0/0/0 then 0/0/2, 6008 shows Cell membrane, not the last visited page, so it
            // follows course order rather than history.
            CourseTreeTest.click(host, tree, "0/0/0");
            host.until(() -> !enabled(bar, 6008));
            CourseTreeTest.click(host, tree, "0/0/2");
            host.until(() -> enabled(bar, 6008));
            click(host, bar, 6008);
            assertTrue(content(host).contains("<h2>Cell membrane</h2>"));
        }
    }

    @Test
    public void historyBackForwardHistoryTreeAndContentsTree() throws Exception {
        try (AppletHostRunner host = open("hugo")) {
            NetGetIconBar bar = host.applet(NetGetIconBar.class);
            // With no visit yet 13003 is off; after one step it is on and 13004 off, and going
            // back swaps them.
            assertFalse(enabled(bar, 13003));
            click(host, bar, 6009);
            assertTrue(enabled(bar, 13003));
            assertFalse(enabled(bar, 13004));
            click(host, bar, 13003);
            assertTrue(content(host).contains("<h2>What a cell is</h2>"));
            assertFalse(enabled(bar, 13003));
            assertTrue(enabled(bar, 13004));
            click(host, bar, 13004);
            assertTrue(content(host).contains("<h2>Cell membrane</h2>"));

            // mark comes before each click, so the awaited showDocument and tree lines come from
            // that click.
            host.mark();
            click(host, bar, 6005);
            host.waitFor("showDocument target=frameset url=.*msg=6005&flag=true status=200");
            host.waitFor("started tree");
            NetGetTreeView history = host.applet(NetGetTreeView.class);
            assertEquals("history", history.getParameter("TreeID"));
            // After back then forward the current page is the second visit, selected as item 1;
            // 6009 is off in this view.
            host.until(() -> "1".equals(history.getSelectedItemPath()));
            assertFalse(enabled(bar, 6009));

            host.mark();
            click(host, bar, 6000);
            host.waitFor("showDocument target=frameset url=.*msg=6000&flag=true status=200");
            host.waitFor("started tree");
            assertEquals("content", host.applet(NetGetTreeView.class).getParameter("TreeID"));
            // Switching to the contents tree unchecks 6005 and turns 6009 on again.
            assertFalse(bar.isControlCheck(6005));
            assertTrue(enabled(bar, 6009));
        }
    }

    @Test
    public void helpPreferencesFindHomeAndLogOut() throws Exception {
        try (AppletHostRunner host = open("olga")) {
            NetGetIconBar bar = host.applet(NetGetIconBar.class);
            click(host, bar, 6002);
            assertTrue(content(host).contains("<title>Find</title>"));
            assertEquals("SearchApplet", host.applet("search").getClass().getName());
            click(host, bar, 6004);
            assertTrue(host.frame("Help").getText().contains("<h1>Help</h1>"));
            click(host, bar, 6007);
            assertTrue(content(host).contains("<title>Preferences</title>"));
            click(host, bar, 6010);
            assertTrue(content(host).contains("<h1>Home of olga</h1>"));
            // Button 5 ends the session: the top frame shows the login form again.
            click(host, bar, 5);
            assertTrue(host.frame("_top").getText().contains("name=\"B_LOGIN\""));
        }
    }
}
