/*
 * Tests the course index search end to end against a running server, with one shared server
 * started before all tests and closed after, and each test opening the demo course under its own
 * session nick. `search` builds a message-8000 request and follows its redirect, `section` cuts a
 * result page into its headed parts, and `all`, `box` and `shownList` walk the applet's AWT
 * component tree. The applet tests drive the find page through AppletHostRunner on the event
 * queue, while the rest assert on the server's HTML text. The last test checks that a second
 * server loading the course from binary data answers exactly like the shared one.
 */
package com.quanerio.edugen.server.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.awt.zImageButton;
import com.quanerio.edugen.test.AppletHostRunner;
import com.quanerio.edugen.test.EdugenServer;
import com.quanerio.edugen.test.EdugenServer.Response;

/**
 * The course index search of the demo course: SearchApplet on the find page (in the applet host),
 * 8000 searches as the applet sends them, the binary data form, 6002.
 */
public class SearchTest {
    /**
     * Shared by every test. It is started once in start and closed in stop, and it is static
     * because JUnit's class-level hooks must be static.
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

    /** A search as the applet sends it (request + "keyword=..&what=..&where=.."), then the page it is sent to. */
    static Response search(EdugenServer s, String nick, String keyword, String what, String where) throws Exception {
        // The parameters are concatenated without encoding, so callers pass the keyword already
        // encoded the way the applet encodes it. The 8000 reply is a redirect, and follow returns
        // the page it points to.
        return s.follow(s.msg(nick, 8000, "&keyword=" + keyword + "&what=" + what + "&where=" + where));
    }

    /** The part of a result page after a heading (up to the next heading or the end). */
    static String section(String page, String heading) {
        int from = page.indexOf(heading);
        // A missing heading gives null, so a caller's contains call then fails with an exception
        // rather than a false assertion.
        if (from < 0) return null;
        // The search starts past the heading so the heading's own line is not matched. The next
        // "summaryB1" is the CSS class of the following heading, so the section stops just before
        // that heading's class name.
        int to = page.indexOf("summaryB1", from + heading.length());
        // The last section has no later heading and runs to the end of the page.
        return page.substring(from, to < 0 ? page.length() : to);
    }

    /** The components of type t in c, in the applet's order. */
    static <T> List<T> all(Container c, Class<T> t) {
        List<T> r = new ArrayList<>();
        for (Component x : c.getComponents()) {
            // The check is a pre-order walk: a matching container is added before the components
            // nested in it, which gives the order that get(0) relies on below.
            if (t.isInstance(x)) r.add(t.cast(x));
            // Recurses into every nested Container, so components inside panels are found as well.
            if (x instanceof Container) r.addAll(all((Container) x, t));
        }
        return r;
    }

    static Checkbox box(Applet a, String label) {
        // The label must match exactly. The first match wins, and null comes back when no box has
        // that label.
        for (Checkbox c : all(a, Checkbox.class)) if (label.equals(c.getLabel())) return c;
        return null;
    }

    static java.awt.List shownList(Applet a) {
        // Only the first visible List is returned. The test looks it up again after the Key Terms
        // switch, because the shown items change from the full key list to the terms.
        for (java.awt.List l : all(a, java.awt.List.class)) if (l.isVisible()) return l;
        return null;
    }

    @Test
    public void appletLoadsKeysFollowsTextAndSearches() throws Exception {
        server.openCourse("gus", "demo");
        // The find page is loaded through the applet host, with msg=3 serving the file for the
        // course.
        try (AppletHostRunner host = AppletHostRunner.open(server, "/edugen?sid=gus&msg=3&file=/media/find/find.htm&course=demo")) {
            Applet applet = host.applet("search");
            java.awt.List list = shownList(applet);
            // The full key list of the demo course, in sorted order.
            assertEquals(Arrays.asList("cell", "dna", "energy", "gene", "inheritance", "membrane", "nucleus",
                    "photosynthesis", "respiration", "sugar"), Arrays.asList(list.getItems()));
            TextField text = all(applet, TextField.class).get(0);
            zImageButton button = all(applet, zImageButton.class).get(0);
            assertFalse(button.isEnabled());
            assertFalse("no plan: Study Plan is off", box(applet, "Study Plan").isEnabled());

            // Components are changed on the AWT event thread. Typing the prefix "nu" should select
            // "nucleus", and host.until polls because that happens asynchronously.
            EventQueue.invokeAndWait(() -> text.setText("nu"));
            host.until(() -> "nucleus".equals(list.getSelectedItem()) && button.isEnabled());

            // Key Terms: the list of the terms
            Checkbox terms = box(applet, "Key Terms");
            // In AWT, setState alone fires no ItemEvent, so the event is dispatched by hand in the
            // same task to make the applet react as it would to a click.
            EventQueue.invokeAndWait(() -> {
                terms.setState(true);
                terms.dispatchEvent(new ItemEvent(terms, ItemEvent.ITEM_STATE_CHANGED, terms, ItemEvent.SELECTED));
            });
            // With Key Terms on, keys that are topics only (inheritance, photosynthesis,
            // respiration) drop out of the list.
            assertEquals(Arrays.asList("cell", "dna", "energy", "gene", "membrane", "nucleus", "sugar"),
                    Arrays.asList(shownList(applet).getItems()));
            host.until(() -> "nucleus".equals(shownList(applet).getSelectedItem()));

            host.mark();
            host.click(button, 5, 5);
            // The applet sends what=V2 (Key Terms, as in the server-side test below) and where=V1
            // (whole content). The page loads into _self with status 200.
            host.waitFor("showDocument target=_self url=.*&msg=8000&keyword=nucleus&what=V2&where=V1 status=200");
            String page = host.frame("_top").getText();
            assertTrue(page, section(page, "Key Terms:").contains("pageid=p13&topfolder=content target=\"_self\">Nucleus</a>"));
            // the new find page shows the search made
            Applet again = host.applet("search");
            assertEquals("nucleus", all(again, TextField.class).get(0).getText());
            assertTrue(box(again, "Key Terms").getState());
        }
    }

    /** Dark (text) pixels on the screen inside the list's border and left of its scroll bar. */
    static int drawnText(java.awt.List list) throws Exception {
        java.awt.Point p = list.getLocationOnScreen();
        // Insets the capture by 4 px on each side and leaves out about 20 px on the right for the
        // scroll bar. A 200×100 list, for example, gives a 176×92 region starting 4 px in.
        java.awt.image.BufferedImage img = new java.awt.Robot().createScreenCapture(
                new java.awt.Rectangle(p.x + 4, p.y + 4, list.getWidth() - 24, list.getHeight() - 8));
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++) if ((img.getRGB(x, y) & 0xff) < 100) n++;
        return n;
    }

    @Test
    public void eachFindPageAfterASearchShowsItsKeyList() throws Exception {
        server.openCourse("sid", "demo");
        try (AppletHostRunner host = AppletHostRunner.open(server, "/edugen?sid=sid&msg=3&file=/media/find/find.htm&course=demo")) {
            // The second pass runs on the find page that the first search produced, so both the
            // first page and a page reached by a search must paint their list.
            for (int i = 0; i < 2; i++) {
                Applet applet = host.applet("search");
                zImageButton button = all(applet, zImageButton.class).get(0);
                EventQueue.invokeAndWait(() -> all(applet, TextField.class).get(0).setText("nu"));
                host.until(button::isEnabled);
                host.mark();
                host.click(button, 5, 5);
                host.waitFor("started search");
                java.awt.List list = shownList(host.applet("search"));
                // More than 100 dark pixels means the items were actually painted, not just that
                // the list component exists.
                host.until(() -> list.isShowing() && drawnText(list) > 100);
            }
        }
    }

    @Test
    public void searchesOverTheWholeContent() throws Exception {
        server.openCourse("ann", "demo");
        // V1/V1 searches every kind of result over the whole content.
        Response r = search(server, "ann", "cell", "V1", "V1");
        String page = r.text();
        assertTrue(page, page.contains("<param name=\"keyword\" value=\"cell\">"));
        assertTrue(page.contains("Items found:"));
        String terms = section(page, "Key Terms:");
        // Each term link is followed by CRLF and its description span.
        assertTrue(terms, terms.contains("pageid=p11&topfolder=content target=\"_self\">What a cell is</a>\r\n<br><SPAN CLASS=\"text\">Definition."));
        assertTrue(terms.contains("pageid=p12&topfolder=content target=\"_self\">Cell membrane</a>\r\n<br><SPAN CLASS=\"text\">Meaning."));
        assertTrue(terms.contains("pageid=p22&topfolder=content target=\"_self\">Respiration</a>\r\n<br><SPAN CLASS=\"text\">Concept."));
        assertTrue(section(page, "Topics:").contains("pageid=p11&"));
        String links = section(page, "Index links:");
        for (String p : new String[] {"p11", "p12", "p13", "p22"})
            assertTrue(links, links.contains("msg=7000&type=xml&msgid=105&framesetid=0&fileid=ch") && links.contains("pageid=" + p + "&"));
        // p21 has no index link for "cell", though it shows up for other keys below.
        assertFalse(links.contains("pageid=p21&"));

        // a result link opens its page
        Response opened = server.msg("ann", 7000, "&type=xml&msgid=105&framesetid=0&fileid=ch1&pageid=p12&topfolder=content");
        assertEquals("edugen?sid=ann&msg=3&file=/pages/p12.htm&course=demo", opened.header("Location"));

        // key terms only: the terms, no topics, no index links
        page = search(server, "ann", "gene", "V2", "V1").text();
        assertTrue(page, page.contains("<param name=\"what\" value=\"V2\">"));
        assertTrue(section(page, "Key Terms:").contains("pageid=p31&"));
        assertFalse(page.contains("Topics:"));
        assertFalse(page.contains("Index links:"));

        // topics only
        page = search(server, "ann", "photosynthesis", "V3", "V1").text();
        assertTrue(page, section(page, "Topics:").contains("pageid=p21&topfolder=content target=\"_self\">Photosynthesis</a>"));
        assertFalse(page.contains("Key Terms:"));

        // a word that is not a key
        page = search(server, "ann", "protein", "V1", "V1").text();
        assertTrue(page, page.contains("<P CLASS=\"summaryB1\">No match !</P>"));
        assertFalse(page.contains("msg=7000"));
    }

    @Test
    public void keywordArrivesAsTheAppletEncodesIt() throws Exception {
        server.openCourse("bea", "demo");
        // URLEncoder.encode("Cell wall") = "Cell+wall"; %XX escapes are decoded by the server
        String page = search(server, "bea", "Cell+wall", "V1", "V1").text();
        assertTrue(page, page.contains("<param name=\"keyword\" value=\"Cell wall\">"));
        assertTrue(page.contains("No match !"));
        // The %65 escape decodes to "e", so this is the key "nucleus".
        page = search(server, "bea", "nucl%65us", "V1", "V1").text();
        assertTrue(page, section(page, "Key Terms:").contains("pageid=p13&"));
    }

    @Test
    public void searchRulesForTermsTopicsAndResults() throws Exception {
        server.openCourse("cid", "demo");
        // a key with topics only is no key term
        assertTrue(search(server, "cid", "inheritance", "V2", "V1").text().contains("No match !"));
        // a key with terms only has no topics
        String page = search(server, "cid", "membrane", "V3", "V1").text();
        assertTrue(page, page.contains("No match !"));

        // within the results: only the links the previous search found too
        search(server, "cid", "cell", "V1", "V1");
        page = search(server, "cid", "energy", "V1", "V3").text();
        assertTrue(page, page.contains("<param name=\"where\" value=\"V3\">"));
        String links = section(page, "Index links:");
        assertTrue(links, links.contains("pageid=p22&"));
        assertFalse(links.contains("pageid=p21&"));
        // energy's topic (p22) is not among cell's topics (p11)
        assertTrue(section(page, "Topics:").contains("No items found"));
        // the same word over the whole content finds both pages
        links = section(search(server, "cid", "energy", "V1", "V1").text(), "Index links:");
        // Over the whole content the same key finds p21 as well, which shows that the V3 search
        // above was narrowed by the earlier results.
        assertTrue(links.contains("pageid=p21&") && links.contains("pageid=p22&"));
        // within the study plan, with no plan made: every link is left out
        page = search(server, "cid", "energy", "V1", "V2").text();
        assertTrue(page, section(page, "Index links:").contains("No items found"));
        assertFalse(page.contains("pageid="));
    }

    @Test
    public void findButtonOpensTheEmptyFindPage() throws Exception {
        server.openCourse("dan", "demo");
        // The find button message takes no parameters. The double slash in the file path below is
        // asserted as the server sends it.
        Response r = server.msg("dan", 6002, "");
        assertEquals("edugen?sid=dan&msg=3&file=//media/find/find.htm&course=demo", r.header("Location"));
        String page = server.follow(r).text();
        assertTrue(page, page.contains("<applet code=\"SearchApplet\""));
        // The applet fetches its key list from message 8003, which is the list compared between
        // the servers in the last test.
        assertTrue(page.contains("<param name=\"keylist\" value=\"edugen?sid=dan&msg=8003\">"));
        assertTrue(page.contains("<param name=\"haveplan\" value=\"0\">"));
        assertFalse(page.contains("Items found"));
    }

    @Test
    public void searchWithinTheStudyPlan() throws Exception {
        // a plan of the demo course's Foundation level (p11, p12, p21, p31)
        server.openCourse("hal", "demo");
        assertTrue(server.follow(server.msg("hal", 6002, "")).text().contains("<param name=\"haveplan\" value=\"0\">"));
        // These two messages make the plan described above. After them the search page reports
        // haveplan 1.
        server.msg("hal", 5555, "&step=0");
        server.msg("hal", 5151, "");
        String page = search(server, "hal", "cell", "V1", "V2").text();
        assertTrue(page, page.contains("<param name=\"haveplan\" value=\"1\">"));
        String links = section(page, "Index links:");
        // Links inside the plan carry topfolder=plan instead of content.
        assertTrue(links, links.contains("pageid=p11&topfolder=plan ") && links.contains("pageid=p12&topfolder=plan "));
        assertFalse(links.contains("pageid=p13&") || links.contains("pageid=p22&"));
    }

    @Test
    public void binaryDataGivesTheSameResults() throws Exception {
        // A copy of the work directory with loadfromdata switched to 1 in course.ini, served by a
        // separate server.
        Path dir = EdugenServer.edit(EdugenServer.copyWork(), "demo/course.ini", "loadfromdata=0", "loadfromdata=1");
        try (EdugenServer own = EdugenServer.start(dir)) {
            own.openCourse("fay", "demo");
            // The same nick is opened on both servers, since each server keeps its own sessions.
            server.openCourse("fay", "demo");
            assertEquals(server.msg("fay", 8003, "").text(), own.msg("fay", 8003, "").text());
            String expected = search(server, "fay", "cell", "V1", "V1").text();
            // Guards that the compared pages hold results, so the equality below is not between
            // two empty no-match pages.
            assertTrue(expected, expected.contains("pageid=p"));
            assertEquals(expected, search(own, "fay", "cell", "V1", "V1").text());
        }
    }
}
