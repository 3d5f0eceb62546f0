/*
 * Drives a running server end to end through numbered messages and checks its answers for shows,
 * the browse and presentation trees, page notes with mail and print, search, glossary and test
 * reports. One server is started for the whole class and shared by every test except the last,
 * which starts its own. Each test logs in under its own user name, so state left by one test does
 * not reach another. The static helpers decode the binary answers: `list` reads strings until the
 * stream ends, `treeNames` skips each tree record's other fields, and `hits` reads a counted list
 * of search results. `location` reads a redirect target.
 */
package com.quanerio.wiley.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.quanerio.edugen.test.EdugenServer.utf;

import java.io.DataInputStream;
import java.io.EOFException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.test.EdugenServer;
import com.quanerio.edugen.test.EdugenServer.Response;

/**
 * The Wiley course geo from the server side: shows (ShowsController), the browse and presentation
 * trees (WileyGeologyContent), page notes (GeoNotesController), Wiley search and glossary.
 */
public class GeoCourseTest {
    /**
     * Stays open across all tests in the class, so anything a test saves stays on the server until
     * `stop` runs.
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

    /** The UTF strings of a LIST answer (until the end). */
    static List<String> list(Response r) throws Exception {
        List<String> l = new ArrayList<>();
        DataInputStream in = r.data();
        // `EOFException` is the normal end of the answer, not an error, so an empty body gives an
        // empty list.
        try {
            while (true) l.add(in.readUTF());
        } catch (EOFException e) {
            return l;
        }
    }

    /** The names in a binary tree answer (2007), in stream order. */
    static List<String> treeNames(Response r) throws Exception {
        List<String> names = new ArrayList<>();
        DataInputStream in = r.data();
        // Each record starts with a char. `}` closes a level and carries nothing more. `{` opens a
        // level and carries an extra boolean before the common fields. Any other char is a plain
        // node. Only the UTF name of each record is kept.
        while (in.available() > 0) {
            char c = in.readChar();
            if (c == '}') continue;
            if (c == '{') in.readBoolean();
            in.readByte();
            names.add(in.readUTF());
            in.readByte();
            in.readInt();
            in.readInt();
        }
        return names;
    }

    static String location(Response r) {
        // Redirect answers carry their target here; tests compare only its end, since its start
        // depends on the server and session.
        return r.header("Location");
    }

    @Test
    public void showIsMadeEditedSavedAndDeleted() throws Exception {
        server.openCourse("sam", "geo");
        // A fresh course has no saved show yet, only the unnamed one being edited.
        assertEquals("0", utf(server.msg("sam", 20100, "")));
        assertEquals(Arrays.asList("Undefined"), list(server.msg("sam", 20101, "")));
        assertEquals("Undefined", utf(server.msg("sam", 20104, "")));
        // the editor panel's tree asks for the presentation tree first
        server.msg("sam", 2007, "&treeid=present");
        // 20103 adds the node at that tree path to the show and answers its title.
        assertEquals("What a mineral is", utf(server.msg("sam", 20103, "&itempath=0/0")));
        server.msg("sam", 20103, "&itempath=1/1");
        server.msg("sam", 20103, "&itempath=2/0");
        assertEquals(Arrays.asList("What a mineral is", "Sedimentary rocks", "Plates"), list(server.msg("sam", 20105, "")));
        // 20112 moves the item at index 2 up one, giving [What a mineral is, Plates, Sedimentary
        // rocks]; 20113 then moves index 0 down one, giving the order checked next.
        server.msg("sam", 20112, "&indexes=2");
        server.msg("sam", 20113, "&indexes=0");
        assertEquals(Arrays.asList("Plates", "What a mineral is", "Sedimentary rocks"), list(server.msg("sam", 20105, "")));
        // 20111 removes index 1, the item "What a mineral is".
        server.msg("sam", 20111, "&indexes=1");
        assertEquals(Arrays.asList("Plates", "Sedimentary rocks"), list(server.msg("sam", 20105, "")));
        // Naming the show with 20107 saves it; the 20100 after it starts a new unnamed show, which
        // appears after the saved one.
        server.msg("sam", 20107, "&showtitle=Rocks%20and%20plates");
        server.msg("sam", 20100, "");
        assertEquals(Arrays.asList("Rocks and plates", "Undefined"), list(server.msg("sam", 20101, "")));
        // With no index given, 20102 answers the current show's index: the new show is at index 1.
        assertEquals("1", utf(server.msg("sam", 20102, "")));
        server.msg("sam", 20102, "&index=0");
        assertEquals("Rocks and plates", utf(server.msg("sam", 20104, "")));
        assertEquals(Arrays.asList("Plates", "Sedimentary rocks"), list(server.msg("sam", 20105, "")));
        // Removes index 1, the unnamed show, from the comma-separated list.
        server.msg("sam", 20106, "&delete=1,");
        assertEquals(Arrays.asList("Rocks and plates"), list(server.msg("sam", 20101, "")));
        // the saved show outlives the session
        server.msg("sam", 5, "");
        server.openCourse("sam", "geo");
        assertEquals(Arrays.asList("Rocks and plates"), list(server.msg("sam", 20101, "")));
        server.msg("sam", 20102, "&index=0");
        // As at the first opening, the presentation tree is asked for before the items are read.
        server.msg("sam", 2007, "&treeid=present");
        assertEquals(Arrays.asList("Plates", "Sedimentary rocks"), list(server.msg("sam", 20105, "")));
    }

    @Test
    public void showPlaysFrameByFrame() throws Exception {
        server.openCourse("pia", "geo");
        server.msg("pia", 20100, "");
        server.msg("pia", 2007, "&treeid=present");
        for (String p : new String[] {"1/0", "1/1", "1/2"}) server.msg("pia", 20103, "&itempath=" + p);
        server.msg("pia", 20107, "&showtitle=Rocks");
        // 20108 starts playing at the first frame; the three tree paths 1/0, 1/1 and 1/2 map to
        // pages p21, p22 and p23.
        assertTrue(location(server.msg("pia", 20108, "")).endsWith("&file=/pages/p21.htm&course=geo"));
        // At the first of the three frames 20114 answers 0 and 20115 answers 1; at the last frame,
        // after two 20109 steps, the two answers swap.
        assertEquals("0", utf(server.msg("pia", 20114, "")));
        assertEquals("1", utf(server.msg("pia", 20115, "")));
        assertTrue(location(server.msg("pia", 20109, "")).endsWith("/pages/p22.htm&course=geo"));
        assertTrue(location(server.msg("pia", 20109, "")).endsWith("/pages/p23.htm&course=geo"));
        assertEquals("1", utf(server.msg("pia", 20114, "")));
        assertEquals("0", utf(server.msg("pia", 20115, "")));
        // 20110 steps back one frame.
        assertTrue(location(server.msg("pia", 20110, "")).endsWith("/pages/p22.htm&course=geo"));
        assertTrue(location(server.msg("pia", 20109, "")).endsWith("/pages/p23.htm&course=geo"));
        // Stepping on from the last frame wraps round to the first page.
        assertTrue(location(server.msg("pia", 20109, "")).endsWith("/pages/p21.htm&course=geo"));
    }

    @Test
    public void browseAndPresentationTreesOpenPages() throws Exception {
        server.openCourse("bea", "geo");
        // Without `static=1`, only the closed top folders come back; with it, every node comes
        // back, depth first.
        assertEquals(Arrays.asList("Earth materials", "Earth processes"), treeNames(server.msg("bea", 2007, "&treeid=browse")));
        assertEquals(Arrays.asList("Earth materials", "What a mineral is", "Igneous rocks", "Sedimentary rocks", "Earth processes",
                "Metamorphic rocks", "Plates", "Earthquakes"), treeNames(server.msg("bea", 2007, "&treeid=browse&static=1")));
        // Paths index each level from 0: 1/1 is the second child of "Earth processes", which the
        // static list shows as Plates.
        assertTrue(location(server.msg("bea", 7009, "&treeid=browse&path=1/1")).endsWith("&file=/pages/p31.htm&course=geo"));
        // the presentation tree holds the folders and the pages but the glossary; its first folder is open
        assertEquals(Arrays.asList("Minerals", "What a mineral is", "Crystals", "Rocks", "Plate tectonics", "Tests", "Reports"),
                treeNames(server.msg("bea", 2007, "&treeid=present")));
        List<String> all = treeNames(server.msg("bea", 2007, "&treeid=present&static=1"));
        // Entries 7 to 10 of the full presentation tree, in stream order.
        assertEquals(Arrays.asList("Plate tectonics", "Plates", "Earthquakes", "Tests"), all.subList(7, 11));
        assertFalse(all.contains("Glossary"));
        assertTrue(treeNames(server.msg("bea", 2007, "&treeid=content")).contains("Glossary"));
        assertTrue(location(server.msg("bea", 7009, "&treeid=present&path=2/1")).endsWith("&file=/pages/p32.htm&course=geo"));
    }

    @Test
    public void pageNotesWithMailAndPrint() throws Exception {
        server.openCourse("nia", "geo");
        // No page has been opened yet in this session, so the answer is the string "null".
        assertEquals("null", utf(server.msg("nia", 11001, "")));
        server.msg("nia", 7009, "&treeid=content&path=0/1");
        assertEquals("false", utf(server.msg("nia", 11008, "")));
        assertFalse(server.msg("nia", 3, "&file=/pages/p12.htm").text().contains("callNoteEditor('"));
        // Two 11001 calls in a row answer false and then true; after them, 11008 reports a note
        // and the page gains the note-editor link.
        assertEquals("false", utf(server.msg("nia", 11001, "")));
        assertEquals("true", utf(server.msg("nia", 11001, "")));
        assertEquals("true", utf(server.msg("nia", 11008, "")));
        assertTrue(server.msg("nia", 3, "&file=/pages/p12.htm").text()
                .contains("<a href=\"javascript:callNoteEditor('0')\"><img src=\"edugen?sid=nia&msg=3&file=media/content/main/graphics/owner/note.gif\""));
        // With `notetext`, 11004 stores the text; without it, 11004 answers the stored text.
        // `%0D%0A` arrives as a CRLF line break.
        server.msg("nia", 11004, "&notetext=Quartz%20is%20hard.%0D%0AIt%20scratches%20glass.");
        assertEquals("Quartz is hard.\r\nIt scratches glass.", utf(server.msg("nia", 11004, "")));
        assertTrue(server.msg("nia", 3, "&file=note.htm").text().contains("<h3>Note: Crystals</h3>"));
        // mail and print as the note page's forms send them
        String mail = server.msg("nia", 11012, "&file=mail.htm&browser=netscape&subject=Crystals"
                + "&body=Quartz%20is%20hard.%0D%0AIt%20scratches%20glass.").text();
        // The mailto link encodes the body again, with lowercase hex for the CRLF.
        assertTrue(mail, mail.contains("href=\"mailto:prof@example.org?subject=Crystals&body=Quartz%20is%20hard.%0d%0aIt%20scratches%20glass.\""));
        String print = server.msg("nia", 11013, "&file=print.htm&notetitle=Crystals%20%3C1%3E&notetext=a%20%26%20b%0D%0Ac").text();
        // The print page escapes `<`, `>` and `&` as HTML entities and turns each line break into
        // `<br>` plus a newline.
        assertTrue(print, print.contains("<h3>Crystals &lt;1&gt;</h3>\n<p>a &amp; b<br>\nc</p>"));
        // 1009 answers the same address the mailto link used.
        assertEquals("prof@example.org", utf(server.msg("nia", 1009, "")));
        // list, open and delete
        server.msg("nia", 7009, "&treeid=content&path=2/0");
        server.msg("nia", 11001, "");
        // Each listed note is shown as "chapter: title", Crystals first.
        assertEquals(Arrays.asList("ch1: Crystals", "ch3: Plates"), list(server.msg("nia", 11005, "")));
        // Opening note 0 with 11006 redirects to the page the note belongs to.
        assertTrue(location(server.msg("nia", 11006, "&index=0")).endsWith("&file=/pages/p12.htm&course=geo"));
        // The answer to a delete is "true" here.
        assertEquals("true", utf(server.msg("nia", 11005, "&delete=0")));
        assertEquals(Arrays.asList("ch3: Plates"), list(server.msg("nia", 11005, "")));
        assertEquals("false", utf(server.msg("nia", 11008, "")));
        // after a new log-in the page ids come from the user file: deleting the open page's note is still told
        server.msg("nia", 5, "");
        server.openCourse("nia", "geo");
        server.msg("nia", 7009, "&treeid=content&path=2/0");
        assertEquals("true", utf(server.msg("nia", 11008, "")));
        assertEquals("true", utf(server.msg("nia", 11005, "&delete=0")));
    }

    @Test
    public void selectedShowItemsMoveDownAsABlock() throws Exception {
        server.openCourse("moe", "geo");
        server.msg("moe", 20100, "");
        server.msg("moe", 2007, "&treeid=present");
        for (String p : new String[] {"0/0", "0/1", "1/1", "2/0"}) server.msg("moe", 20103, "&itempath=" + p);
        assertEquals(Arrays.asList("What a mineral is", "Crystals", "Sedimentary rocks", "Plates"), list(server.msg("moe", 20105, "")));
        // The selected items 0 and 1 move down together past "Sedimentary rocks", keeping their
        // order: [Sedimentary rocks, What a mineral is, Crystals, Plates].
        server.msg("moe", 20113, "&indexes=0,1");
        assertEquals(Arrays.asList("Sedimentary rocks", "What a mineral is", "Crystals", "Plates"), list(server.msg("moe", 20105, "")));
    }

    @Test
    public void mailLinkOfANoteWithAccentedLetters() throws Exception {
        server.openCourse("ned", "geo");
        server.msg("ned", 7009, "&treeid=content&path=0/1");
        // The body is percent-encoded UTF-8.
        String mail = server.msg("ned", 11012, "&file=mail.htm&browser=netscape&subject=Crystals&body=Caf%C3%A9%20cr%C3%A8me").text();
        // the whole body, its space escaped (the accented letters' bytes are not checked here)
        assertTrue(mail, mail.matches("(?s).*href=\"mailto:prof@example.org\\?subject=Crystals&body=Caf[^ \"]+%20cr[^ \"]+me\".*"));
    }

    /** 8010 answer: int n, then per hit UTF path, UTF title, UTF "0". */
    static List<String> hits(Response r) throws Exception {
        DataInputStream in = r.data();
        List<String> l = new ArrayList<>();
        // The count comes first; each hit then holds a path, a title and a third string that is
        // read but not kept.
        for (int n = in.readInt(); n > 0; n--) {
            l.add(in.readUTF() + "=" + in.readUTF());
            in.readUTF();
        }
        return l;
    }

    @Test
    public void fullIndexSearchAndGlossary() throws Exception {
        server.openCourse("gus", "geo");
        // The keyword "Rock" finds the three pages whose titles say "rocks".
        assertEquals(Arrays.asList("1/0=Igneous rocks", "1/1=Sedimentary rocks", "1/2=Metamorphic rocks"),
                hits(server.msg("gus", 8010, "&keyword=Rock")));
        // A glossary hit follows the page hits and has the path "glossary".
        assertEquals(Arrays.asList("1/0=Igneous rocks", "glossary=Glossary: granite"), hits(server.msg("gus", 8010, "&keyword=granite")));
        // `%26` is `&`: only pages holding both words match.
        assertEquals(Arrays.asList("1/0=Igneous rocks"), hits(server.msg("gus", 8010, "&keyword=rock%20%26%20magma")));
        // `|` matches either word; the plate hits come before the crystal hit.
        assertEquals(Arrays.asList("2/0=Plates", "2/1=Earthquakes", "0/1=Crystals"),
                hits(server.msg("gus", 8010, "&keyword=plate%20|%20crystal")));
        assertEquals(0, hits(server.msg("gus", 8010, "&keyword=gneiss%20%26%20rock")).size());
        // The 8011 answer is a count, then a term and its definition for each entry; only the
        // first two entries are read here.
        DataInputStream in = server.msg("gus", 8011, "&keyword=rock").data();
        assertEquals(3, in.readInt());
        assertEquals("basalt", in.readUTF());
        assertEquals("A fine dark igneous rock from lava.", in.readUTF());
        assertEquals("granite", in.readUTF());
        assertEquals(0, server.msg("gus", 8011, "&keyword=quartz").data().readInt());
        assertTrue(server.msg("gus", 3, "&file=glossary.htm").text().contains("Letter a, entry a001, anchor 1"));
        assertTrue(server.msg("gus", 8015, "&id=g002").text().contains("Letter g, entry g002, anchor 1"));
        server.msg("gus", 7009, "&treeid=content&path=0/0");
        // Once a content page is open, the glossary page carries anchor 0 instead of anchor 1.
        assertTrue(server.msg("gus", 3, "&file=glossary.htm").text().contains("anchor 0"));
    }

    @Test
    public void finishedTestGivesItsGeoReport() throws Exception {
        server.openCourse("rex", "geo");
        // Content path 4/0 is a test, whose entry redirects to the tracking welcome page.
        assertTrue(location(server.msg("rex", 7009, "&treeid=content&path=4/0")).endsWith("/media/tracking/welcome.htm&course=geo"));
        assertTrue(location(server.msg("rex", 3006, "&tmode=1")).endsWith("/media/testing/q500.htm&course=geo"));
        // as the quiz applet stores the answers: two right, one wrong
        server.msg("rex", 4051, "");
        // One answer string per question, each stored against that question's `active` index.
        String[] states = {"1;1;0;", "1;1;0;", "0;0;1;"};
        for (int i = 0; i < states.length; i++) server.msg("rex", 4050, "&strtime=100&strquiz=" + states[i] + "&active=" + i);
        Response r = server.msg("rex", 4012, "&file=false");
        assertEquals("edugen?sid=rex&msg=3&file=/media/reporting/report.htm&course=geo", location(r));
        String report = server.follow(r).text();
        // Two of three right gives 2/3, shown as 66% rather than 67%.
        assertTrue(report, report.contains("<td>Score:</td><td>66%</td>"));
        // the random test's section (its exam's pageid) opens at its first page, with the section's score
        assertTrue(report, report.contains("Section: <a href=\"edugen?sid=rex&msg=7000&pageid=p21\">Rocks</a> 66%"));
    }

    @Test
    public void glossaryOfKeywordIdsAndAnchors() throws Exception {
        // Starts from a fresh copy of the work directory and rewrites `course.ini` in it, so the
        // shared server's course stays as it was.
        Path dir = EdugenServer.edit(EdugenServer.copyWork(), "geo/course.ini", "glossary=0", "glossary=1");
        EdugenServer.edit(dir, "geo/course.ini", "media/search/glossary.dat", "media/search/glossary1.dat");
        // A separate server on the edited copy; try-with-resources closes it even when an
        // assertion fails.
        try (EdugenServer s = EdugenServer.start(dir)) {
            s.openCourse("ida", "geo");
            // 8017 maps a keyword to its glossary entry id.
            assertEquals("b001", utf(s.msg("ida", 8017, "&keyword=basalt")));
            assertTrue(s.msg("ida", 3, "&file=glossary.htm").text().contains("anchor 2"));
            // A keyword with no entry gives an empty body rather than an empty string.
            assertEquals(0, s.msg("ida", 8017, "&keyword=gneiss").body.length);
            s.msg("ida", 8020, "");
            assertTrue(s.msg("ida", 3, "&file=glossary.htm").text().contains("anchor 0"));
        }
    }
}
