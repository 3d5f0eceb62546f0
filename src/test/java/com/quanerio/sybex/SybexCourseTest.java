/*
 * Exercises the Sybex course through one shared server: the binary tree stream, the redirects of
 * navigation message 7009, blocking by a timed test, scored test reports, the search applet and
 * search message 8000 under each sybex_format, the glossary messages and the icon bar in the
 * applet host. The course is opened for one session before all tests; tests that take a test,
 * reopen or reload the course, or need a registered user, use sessions of their own, and the test
 * that edits course.ini restores it in finally.
 */
package com.quanerio.sybex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.quanerio.edugen.test.AppletHostRunner.field;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.TextField;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.client.treectrl.CourseTreeTest;
import com.quanerio.edugen.client.treectrl.NetGetTreeView;
import com.quanerio.edugen.test.AppletHostRunner;
import com.quanerio.edugen.test.EdugenServer;
import com.quanerio.edugen.test.EdugenServer.Response;
import com.quanerio.sybex.client.iconbar.SybexIconBar;

/** The Sybex course: its tree, navigation, search with glossary, icon bar (server in work/, user ann). */
public class SybexCourseTest {
    static EdugenServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = EdugenServer.start();
        server.openCourse("ann", "sybex");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /** The server's tree stream (2007, static=1): per item icon and name, folders with their children. */
    static String tree(DataInputStream in) throws IOException {
        StringBuilder s = new StringBuilder();
        // Entries are read until this level's closing '}'; '{' starts a folder, whose extra
        // boolean is skipped, and any other char a plain item.
        for (char c = in.readChar(); c != '}'; c = in.readChar()) {
            if (c == '{') in.readBoolean();
            s.append(in.readByte()).append(' ').append(in.readUTF());
            // The byte after the name and the two ints are read only to stay aligned with the
            // stream.
            in.readByte();
            in.readInt();
            in.readInt();
            // A folder's children follow its own fields directly, so recursion reads them up to
            // their '}' and brackets them: a folder f holding one page p gives "0 f [1 p; ]; ".
            if (c == '{') s.append(" [").append(tree(in)).append(']');
            s.append("; ");
        }
        return s.toString();
    }

    @Test
    public void treeAndItemsOpenedThroughSybexNavigation() throws Exception {
        // Folders carry icon 0, pages 1, and the practice test and case study 2; report folders
        // without children show as empty brackets.
        assertEquals("0 Chapter 1: Networks [1 The OSI model; 1 Cabling; 2 Practice test 1; ]; "
                + "0 Chapter 2: Routing [1 Routers; 1 Subnets; 2 Case study: a branch office; ]; "
                + "0 Reports [1 Summary; 0 Timed Test Reports []; 0 Practice Test Reports []; ]; ",
                tree(server.msg("ann", 2007, "&treeid=content&static=1").data()));

        // Paths count from 0 per level, so 0/0 is The OSI model in Chapter 1, answered by a
        // redirect to page p11 through message 3.
        Response r = server.msg("ann", 7009, "&path=0/0&treeid=content");
        assertEquals("edugen?sid=ann&msg=3&file=/pages/p11.htm&course=sybex", r.header("Location"));
        assertTrue(server.follow(r).text().contains("seven layers"));

        // a test item and the case study: the content's TestController takes them (3011), the test's start page
        String start = "edugen?sid=ann&msg=3&file=/media/tracking/welcome.htm&course=sybex";
        // 0/2 is Practice test 1 and 1/2 the case study; both redirect to the same test start
        // page.
        assertEquals(start, server.msg("ann", 7009, "&path=0/2&treeid=content").header("Location"));
        assertEquals(start, server.msg("ann", 7009, "&path=1/2&treeid=content").header("Location"));

        // a timed test blocks the session: SybexNavigation's alert refuses to switch the tree view
        server.openCourse("eva", "sybex");
        // A separate session takes the timed test (tmode=0) so the shared session is not blocked
        // for the other tests.
        server.msg("eva", 7009, "&path=0/2&treeid=content");
        server.msg("eva", 3006, "&tmode=0");
        // Message 6000 with state=true asks to switch the tree view; its redirect leads to the
        // alert page, whose link goes to message 7017.
        String alert = server.follow(server.msg("eva", 6000, "&state=true")).text();
        assertTrue(alert, alert.contains("not possible until the timed test is finished"));
        assertTrue(alert.contains("href=\"edugen?sid=eva&msg=7017\""));
    }

    @Test
    public void reopenedCourseKeepsItsSybexItems() throws Exception {
        // the second opening copies the tree of the first (multi-user server); the copies are Sybex items
        server.openCourse("bea", "sybex");
        assertEquals("edugen?sid=bea&msg=3&file=/media/tracking/welcome.htm&course=sybex",
                server.msg("bea", 7009, "&path=1/2&treeid=content").header("Location"));
        assertEquals("edugen?sid=bea&msg=3&file=/pages/p21.htm&course=sybex",
                server.msg("bea", 7009, "&path=1/0&treeid=content").header("Location"));
    }

    @Test
    public void finishedTestGivesItsSybexTestReport() throws Exception {
        server.openCourse("rex", "sybex");
        // With tmode=1 the practice test goes straight to its first question page q500 instead of
        // the start page.
        server.msg("rex", 7009, "&path=0/2&treeid=content");
        assertEquals("edugen?sid=rex&msg=3&file=/media/testing/q500.htm&course=sybex",
                server.msg("rex", 3006, "&tmode=1").header("Location"));
        // as the quiz applet stores the answers: both Network basics questions right, one of the two Routing ones
        server.msg("rex", 4051, "");
        // One state per question, sent with its index as active: questions 0, 1 and 3 share one
        // state and 2 has another, so 3 of 4 right gives 75%, and with Network basics as questions
        // 0 and 1 and Routing as 2 and 3 the areas score 100% and 50%.
        String[] states = {"1;1;0;", "1;1;0;", "0;0;1;", "1;1;0;"};
        for (int i = 0; i < states.length; i++) server.msg("rex", 4050, "&strtime=100&strquiz=" + states[i] + "&active=" + i);
        // file=false finishes the test and redirects to the report page.
        Response r = server.msg("rex", 4012, "&file=false");
        assertEquals("edugen?sid=rex&msg=3&file=/media/reporting/report.htm&course=sybex", r.header("Location"));
        String report = server.follow(r).text();
        assertTrue(report, report.contains("<td>Score:</td><td>75%</td>"));
        // one percentage per objective area (map cell), names and results paired by position
        assertTrue(report, report.contains("<p>Network basics: 100%</p><p>Routing: 50%</p>"));
    }

    @Test
    public void searchAppletWithFiguresAndExercises() throws Exception {
        try (AppletHostRunner host = AppletHostRunner.open(server, "/edugen?sid=ann&msg=6002")) {
            Applet search = host.applet("search");
            assertEquals(Arrays.asList("osi model", "router"), field(search, "m_keyListFigures"));
            assertEquals(Arrays.asList("router", "subnet"), field(search, "m_keyListExercises"));

            Checkbox figures = (Checkbox) field(search, "radioButtonFigures");
            TextField text = (TextField) field(search, "textFieldKey");
            Component button = (Component) field(search, "buttonSearch");
            // AWT components are changed on the event thread; action receives the checkbox as the
            // event target before the keyword is typed.
            EventQueue.invokeAndWait(() -> {
                figures.setState(true);
                search.action(new Event(figures, Event.ACTION_EVENT, null), null);
                text.setText("router");
            });
            host.until(button::isEnabled);
            host.mark();
            host.click(button, 5, 5);
            // The search is sent through showDocument with what=V4, figures only, and its result
            // replaces the top frame.
            host.waitFor("showDocument target=_self url=.*msg=8000&keyword=router&what=V4&where=V1 status=200");
            String page = host.frame("_top").getText();
            assertTrue(page, page.contains("<P CLASS=\"summaryB1\">Figures:</p>"));
            assertTrue(page.contains("<a href=\"edugen?sid=ann&msg=7000&pageid=p21&sync=1&topfolder=content\">Figure 2.1: A routing table</a>"));
            assertFalse(page.contains("Key Terms:"));
            assertFalse(page.contains("Exercises:"));
        }
    }

    /**
     * Runs a router search of kind what in scope V1 and returns the result page's section headings
     * joined by spaces.
     */
    String find(String sid, String what) throws Exception {
        Response r = server.msg(sid, 8000, "&keyword=router&what=" + what + "&where=V1");
        assertEquals("edugen?sid=" + sid + "&msg=3&file=//media/find/find.htm&course=sybex", r.header("Location"));
        String page = server.follow(r).text();
        StringBuilder s = new StringBuilder();
        // Headings are lines starting with the 21-character prefix <P CLASS="summaryB1">; the text
        // up to the next '<' is kept, so <P CLASS="summaryB1">Figures:</p> adds "Figures: ".
        for (String l : page.split("\n"))
            if (l.startsWith("<P CLASS=\"summaryB1\">")) s.append(l, 21, l.indexOf('<', 21)).append(' ');
        return s.toString().trim();
    }

    @Test
    public void searchOfEachKindInTheThreeFormats() throws Exception {
        server.openCourse("cid", "sybex");
        // V1 gives all five headings; V2, V3 and V5 each give one kind.
        assertEquals("Key Terms: Topics: Figures: Exercises: Index links:", find("cid", "V1"));
        assertEquals("Key Terms:", find("cid", "V2"));
        assertEquals("Topics:", find("cid", "V3"));
        assertEquals("Exercises:", find("cid", "V5"));
        // a result link opens its page through SybexNavigation
        String page = server.follow(server.get("/edugen?sid=cid&msg=7000&pageid=p22&sync=1&topfolder=content")).text();
        assertTrue(page.contains("A subnet mask splits"));

        Path ini = server.dir.resolve("sybex/course.ini");
        // ISO-8859-1 turns each byte into one char and back, so writing the text back in finally
        // leaves the file unchanged for the other tests.
        String text = new String(Files.readAllBytes(ini), StandardCharsets.ISO_8859_1);
        try {
            Files.write(ini, text.replace("sybex_format=1", "sybex_format=2").getBytes(StandardCharsets.ISO_8859_1));
            // Message 10 with force=1 reopens the course so the edited sybex_format is read;
            // format 2 drops the Exercises section.
            server.msg("cid", 10, "&course=sybex&force=1");
            assertEquals("Key Terms: Topics: Figures: Index links:", find("cid", "V1"));
            Files.write(ini, text.replace("sybex_format=1", "sybex_format=0").getBytes(StandardCharsets.ISO_8859_1));
            server.msg("cid", 10, "&course=sybex&force=1");
            // Format 0 drops Figures too, so a figures search (V4) finds nothing and yields the No
            // match ! heading.
            assertEquals("Key Terms: Topics: Index links:", find("cid", "V1"));
            assertEquals("No match !", find("cid", "V4"));
        } finally {
            Files.write(ini, text.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    @Test
    public void glossary() throws Exception {
        DataInputStream in = server.msg("ann", 8014, "").data();
        // Message 8014 sends a count and then that many UTF keys, a space in a key sent as '+', as
        // in subnet+mask.
        assertEquals(3, in.readInt());
        assertEquals(Arrays.asList("osi model", "router", "subnet+mask"), Arrays.asList(in.readUTF(), in.readUTF(), in.readUTF()));
        assertEquals("The bits of an address that name its network.", server.msg("ann", 8013, "&keyword=subnet+mask").data().readUTF());
        // A keyword without an entry gets an empty definition.
        assertEquals("", server.msg("ann", 8013, "&keyword=switch").data().readUTF());
        Response r = server.msg("ann", 8012, "");
        assertEquals("edugen?sid=ann&msg=3&file=//media/find/find1.htm&course=sybex", r.header("Location"));
        assertTrue(server.follow(r).text().contains("<h2>Glossary</h2>"));
    }

    static Object button(SybexIconBar bar, int id) throws Exception {
        // The icon bar field and findCtrlByID are private, so reflection reaches them; the result
        // is null when no control has the id, as checked for 6003 below.
        Object iconBar = field(bar, "m_iconBar");
        Method find = iconBar.getClass().getDeclaredMethod("findCtrlByID", int.class);
        find.setAccessible(true);
        return find.invoke(iconBar, id);
    }

    static boolean enabled(SybexIconBar bar, int id) throws Exception {
        Object b = button(bar, id);
        return (Boolean) b.getClass().getMethod("getEnable").invoke(b);
    }

    static int state(SybexIconBar bar, int id) throws Exception {
        Object b = button(bar, id);
        return (Integer) field(b, "m_state");
    }

    @Test
    public void courseInTheAppletHost() throws Exception {
        server.register("dan", "pw");
        server.follow(server.login("dan", "pw"));
        // A registered, logged-in user opens the course through message 10, and the host runs its
        // frames and applets.
        try (AppletHostRunner host = AppletHostRunner.open(server, "/edugen?sid=dan&msg=10&course=sybex")) {
            SybexIconBar bar = host.applet(SybexIconBar.class);
            for (int id : new int[] {6010, 6001, 6002, 6006, 6007, 6004, 6008, 6009})
                assertTrue("button " + id, button(bar, id) != null);
            assertTrue(button(bar, 6003) == null);
            // the start page went on to the first page: no previous one (2053), a next one (2054)
            assertFalse(enabled(bar, 6008));
            assertTrue(enabled(bar, 6009));

            // the tree is drawn at its size, and a click on an item opens its page
            NetGetTreeView tree = CourseTreeTest.tree(host);
            // The tree's first component must have a height before an item is clicked.
            assertTrue(tree.getComponent(0).getHeight() > 0);
            host.mark();
            CourseTreeTest.click(host, tree, "0/1");
            host.waitFor("showDocument target=content url=.*msg=7009&path=0/1&treeid=content&course=sybex status=200");
            assertTrue(host.frame("content").getText().contains("<h2>Cabling</h2>"));
            // Previous turns on only after the clicked page has loaded, so this waits rather than
            // asserting at once.
            host.until(() -> enabled(bar, 6008));

            // next and previous go on from the clicked page
            host.mark();
            // Clicks land 5 pixels inside a button's left edge on the bar's first component; by
            // the messages they send, 168 is next (6009), 144 previous (6008) and 120 help (6004).
            host.click(bar.getComponent(0), 168 + 5, 5);
            host.waitFor("showDocument target=content url=.*sid=dan&msg=6009 status=200");
            assertTrue(host.frame("content").getText().contains("Choose how to take the test"));
            assertTrue(enabled(bar, 6008));
            host.click(bar.getComponent(0), 144 + 5, 5);
            host.waitFor("showDocument target=content url=.*sid=dan&msg=6008 status=200");
            assertTrue(host.frame("content").getText().contains("<h2>Cabling</h2>"));

            host.mark();
            host.click(bar.getComponent(0), 120 + 5, 5);
            host.waitFor("showDocument target=Help url=.*sid=dan&msg=6004 status=200");
            assertTrue(host.frame("Help").getText().contains("<h2>Help</h2>"));

            // the test button blinks: selected and normal in turn, once a second
            host.until(() -> state(bar, 6006) == 2);
            host.until(() -> state(bar, 6006) == 1);
        }
    }

    @Test
    public void barOpensReportsAndPreferences() throws Exception {
        server.register("fay", "pw");
        server.follow(server.login("fay", "pw"));
        try (AppletHostRunner host = AppletHostRunner.open(server, "/edugen?sid=fay&msg=10&course=sybex")) {
            SybexIconBar bar = host.applet(SybexIconBar.class);
            host.mark();
            // By the messages sent, 24 is the summary button (6001) and 96 the preferences button
            // (6007).
            host.click(bar.getComponent(0), 24 + 5, 5);
            host.waitFor("showDocument target=content url=.*sid=fay&msg=6001 status=200");
            assertTrue(host.frame("content").getText().contains("<h2>Summary: Sybex course</h2>"));
            host.click(bar.getComponent(0), 96 + 5, 5);
            host.waitFor("showDocument target=content url=.*sid=fay&msg=6007 status=200");
            String prefs = host.frame("content").getText();
            assertTrue(prefs, prefs.contains("(now 5 timed, 5 practice)"));
        }
    }

    @Test
    public void timedCaseStudyGivesItsReportThenPagesOpenAgain() throws Exception {
        server.openCourse("gil", "sybex");
        // 1/2 is the case study of Chapter 2, taken in timed mode with one answer state for
        // question 0.
        server.msg("gil", 7009, "&path=1/2&treeid=content");
        server.msg("gil", 3006, "&tmode=0");
        server.msg("gil", 4051, "");
        server.msg("gil", 4050, "&strtime=100&strquiz=1;1;0;&active=0");
        Response r = server.msg("gil", 4012, "&file=false");
        assertEquals("edugen?sid=gil&msg=3&file=/media/reporting/report.htm&course=sybex", r.header("Location"));
        String report = server.follow(r).text();
        // The score need only be some percentage; (?s) lets . match across the page's newlines.
        assertTrue(report, report.contains("<td>Questions:</td><td>2</td>") && report.matches("(?s).*<td>Score:</td><td>\\d+%</td>.*"));
        // After the report a chapter page redirects normally again, so the finished timed test no
        // longer blocks the session.
        assertEquals("edugen?sid=gil&msg=3&file=/pages/p21.htm&course=sybex",
                server.msg("gil", 7009, "&path=1/0&treeid=content").header("Location"));
    }
}
