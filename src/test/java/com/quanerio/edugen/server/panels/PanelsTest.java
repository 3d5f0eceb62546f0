/*
 * Exercises the demo course's panel messages over HTTP on one server shared by all tests, each
 * test with its own user. Binary answers are read with DataInputStream: list decodes UTF strings
 * until the end of the stream, and utf decodes a single one. The tests check the history, notes
 * and bookmarks, including what survives logout and login through relogin. They also check the
 * panel layouts as the client reads them, the element store through XSL and page templates, and
 * client data held in memory and in files. A separate server on an edited copy checks layouts.xml
 * with whitespace around panel data.
 */
package com.quanerio.edugen.server.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.quanerio.edugen.test.EdugenServer.utf;

import java.io.DataInputStream;
import java.io.EOFException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.test.EdugenServer;
import com.quanerio.edugen.test.EdugenServer.Response;

/** The panels component of the demo course: history, notes, bookmarks, layouts, element store, client data. */
public class PanelsTest {
    /**
     * Shared by all tests. Files that tests write into its dir, such as t.htm and saved.txt, stay
     * there for later tests.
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

    /** A LIST answer: UTF strings until the end. */
    static List<String> list(Response r) throws Exception {
        // An empty answer gives an empty list. readUTF throws EOFException at the end of the
        // stream, which ends the loop and returns what has been read.
        List<String> l = new ArrayList<>();
        DataInputStream in = r.data();
        try {
            for (;;) l.add(in.readUTF());
        } catch (EOFException e) {
            return l;
        }
    }

    /**
     * Fetches a file of the open course through msg 3.
     */
    static String page(String nick, String file) throws Exception {
        return server.msg(nick, 3, "&file=" + file).text();
    }

    /**
     * Logs out with msg 5, logs in again with pw and reopens demo, so later answers have to come
     * from what the server kept beyond the session.
     */
    static void relogin(String nick) throws Exception {
        server.msg(nick, 5, "");
        server.follow(server.login(nick, "pw"));
        server.follow(server.msg(nick, 10, "&course=demo"));
    }

    @Test
    public void historyListOpenDeleteAndIndex() throws Exception {
        server.openCourse("hank", "demo");
        // Visiting three pages through msg 7000 fills the history in visit order. Each entry is
        // labelled by chapter and title.
        for (String p : new String[] {"p12", "p21", "p32"}) server.msg("hank", 7000, "&pageid=" + p);
        assertEquals(Arrays.asList("ch1: Cell membrane", "ch2: Photosynthesis", "ch3: Inheritance"),
                list(server.msg("hank", 13000, "")));
        // A bare 13007 reads the selected index, which is -1 before any selection. With index=, it
        // sets the selection.
        assertEquals("-1", utf(server.msg("hank", 13007, "")));
        server.msg("hank", 13007, "&index=1");
        assertEquals("1", utf(server.msg("hank", 13007, "")));
        // A bare 13001 opens the selected entry, here index 1, which is p21 in the demo course.
        assertEquals("edugen?sid=hank&msg=3&file=/pages/p21.htm&course=demo",
                server.msg("hank", 13001, "").header("Location"));
        assertTrue(server.msg("hank", 13001, "&index=2").header("Location").contains("/pages/p32.htm"));
        // the panel's delete sends the selected indexes, each followed by a comma
        server.msg("hank", 13000, "&delete=0,2,");
        // Deleting 0 and 2 leaves only the former entry 1, and the selection follows it from 1 to
        // 0.
        assertEquals(Arrays.asList("ch2: Photosynthesis"), list(server.msg("hank", 13000, "")));
        assertEquals("0", utf(server.msg("hank", 13007, "")));
    }

    @Test
    public void notesKeptAfterLogoutAndLogin() throws Exception {
        server.openCourse("nora", "demo");
        // Each bare 11009 appends a note titled Undefined, makes it current, and answers its
        // index: 0 here, then 1 and 2 below.
        assertEquals("0", utf(server.msg("nora", 11009, "")));
        assertEquals("Undefined", utf(server.msg("nora", 11010, "")));
        server.msg("nora", 11010, "&notetitle=Shopping");
        server.msg("nora", 11004, "&notetext=Milk%20and%20bread");
        assertEquals("1", utf(server.msg("nora", 11009, "")));
        server.msg("nora", 11010, "&index=1&notetitle=Work");
        server.msg("nora", 11009, "");
        assertEquals(Arrays.asList("Shopping", "Work", "Undefined"), list(server.msg("nora", 11005, "")));
        assertEquals("2", utf(server.msg("nora", 11011, "")));
        // 11011 with index= selects a note, whose text then reads back through a bare 11004.
        server.msg("nora", 11011, "&index=0");
        assertEquals("Milk and bread", utf(server.msg("nora", 11004, "")));
        server.msg("nora", 11011, "&index=2");
        // With note 2 current, deleting notes 1 and 2 leaves only Shopping and no current note,
        // hence -1.
        server.msg("nora", 11005, "&delete=1,2,");
        assertEquals("-1", utf(server.msg("nora", 11011, "")));
        relogin("nora");
        assertEquals(Arrays.asList("Shopping"), list(server.msg("nora", 11005, "")));
        // After relogin, the title and text are read by index from what the server kept.
        assertEquals("Shopping", utf(server.msg("nora", 11010, "&index=0")));
        assertEquals("Milk and bread", utf(server.msg("nora", 11004, "&index=0")));
        // with no current note a save adds a note and makes it current
        server.msg("nora", 11004, "&notetext=Call%20home");
        // The new note lands at index 1, after Shopping, and its title is empty rather than
        // Undefined.
        assertEquals("1", utf(server.msg("nora", 11011, "")));
        assertEquals("", utf(server.msg("nora", 11010, "")));
    }

    /** After the current note is deleted, the note editor shows an empty title. */
    @Test
    public void noteEditorAfterTheCurrentNoteIsDeleted() throws Exception {
        server.openCourse("nell", "demo");
        // A note is added, titled, and then deleted while it is current, so no note is current
        // when the editor opens.
        server.msg("nell", 11009, "");
        server.msg("nell", 11010, "&notetitle=Shopping");
        server.msg("nell", 11005, "&delete=0,");
        assertEquals("", utf(server.msg("nell", 11010, "")));
        String editor = page("nell", "/panels/noteeditor.htm");
        assertFalse(editor, editor.contains("Wrong id"));
    }

    @Test
    public void bookmarksPerUserAndCourse() throws Exception {
        server.openCourse("bea", "demo");
        server.openCourse("ben", "demo");
        server.msg("bea", 7000, "&pageid=p11");
        // A bare 10000 reports whether the current page, p11, is bookmarked. The bookmark panel
        // shows no list link while it is not.
        assertEquals("false", utf(server.msg("bea", 10000, "")));
        assertFalse(page("bea", "/panels/bookmark.htm").contains("javascript:callBmkList"));
        assertEquals("false", utf(server.msg("bea", 10001, "")));
        assertEquals("true", utf(server.msg("bea", 10000, "")));
        // 10001 only adds: the answer is the state before
        assertEquals("true", utf(server.msg("bea", 10001, "")));
        assertTrue(page("bea", "/panels/bookmark.htm").contains("<a href=\"javascript:callBmkList();\"><img src=\"edugen?"
                + "sid=bea&msg=3&file=media/content/main/graphics/owner/bmk.gif\" border=\"0\"></a> Bookmarked: true"));
        server.msg("bea", 7000, "&pageid=p22");
        // 10007 reads the selected bookmark, which is -1 before any selection. 10006 toggles the
        // current page's bookmark and answers its prior state: false adds p22 at index 1 and
        // selects it, and the following true removes it again.
        assertEquals("-1", utf(server.msg("bea", 10007, "")));
        assertEquals("false", utf(server.msg("bea", 10006, "")));
        assertEquals("1", utf(server.msg("bea", 10007, "")));
        assertEquals(Arrays.asList("ch1: What a cell is", "ch2: Respiration"), list(server.msg("bea", 10004, "")));
        assertEquals("true", utf(server.msg("bea", 10006, "")));
        assertEquals(Arrays.asList("ch1: What a cell is"), list(server.msg("bea", 10004, "")));
        // Bookmarks are per user: ben, in the same course, has none.
        assertEquals(Arrays.asList(), list(server.msg("ben", 10004, "")));
        // 10005 opens the bookmark at the given index and selects it.
        assertTrue(server.msg("bea", 10005, "&index=0").header("Location").contains("/pages/p11.htm"));
        assertEquals("0", utf(server.msg("bea", 10007, "")));
        relogin("bea");
        // After relogin the per-course user file exists, and the bookmark list is the same as
        // before.
        assertTrue(Files.exists(server.dir.resolve("users/bea/demo.edugen")));
        assertEquals(Arrays.asList("ch1: What a cell is"), list(server.msg("bea", 10004, "")));
        server.msg("bea", 7000, "&pageid=p11");
        // deleting the current page's bookmark is reported, also for ids read back from the user file
        assertEquals("true", utf(server.msg("bea", 10004, "&delete=0,")));
        assertTrue(page("bea", "/panels/bookmark.htm").contains("Bookmarked: false, current bookmark deleted: true"));
        assertEquals(Arrays.asList(), list(server.msg("bea", 10004, "")));
    }

    @Test
    public void layoutsInTheClientsForm() throws Exception {
        server.openCourse("lena", "demo");
        // 12000 answers a layout as UTF strings: the panel class, an empty string, 5, and then
        // each component's class, a number and its bounds, followed by that component's own
        // fields.
        DataInputStream in = server.msg("lena", 12000, "&id=history").data();
        assertEquals("com.quanerio.edugen.client.history.HistoryListPanel", in.readUTF());
        assertEquals("", in.readUTF());
        assertEquals("5", in.readUTF());
        assertEquals("com.quanerio.edugen.client.panels.EdugenLabel", in.readUTF());
        assertEquals("0", in.readUTF());
        assertEquals("10,5,280,20", in.readUTF());
        assertEquals("Visited pages", in.readUTF());
        assertEquals("com.quanerio.edugen.client.panels.EdugenScrollList", in.readUTF());
        assertEquals("10", in.readUTF());
        assertEquals("10,30,280,130", in.readUTF());
        assertEquals("13000", in.readUTF());
        assertEquals("Dialog,plain,12", in.readUTF());
        assertEquals("com.quanerio.edugen.client.iconbar.IcnPushButton", in.readUTF());
        assertEquals("1", in.readUTF());
        assertEquals("10,170", in.readUTF());
        assertEquals("&msg=3&file=/panels/button.gif", in.readUTF());
        assertEquals("_content", in.readUTF());
        assertEquals("&msg=13001", in.readUTF());
        // The twelve skipped strings are two more buttons of six fields each, like the one above,
        // which makes five components. The panel data 13007 comes last.
        for (int i = 0; i < 2 * 6; i++) in.readUTF();
        assertEquals("13007", in.readUTF());
        assertEquals(-1, in.read());

        in = server.msg("lena", 12001, "&id=noteframe").data();
        // The noteframe entry is exactly these six strings.
        for (String s : new String[] {"300", "140", "Note", "#FFFFFF", "Note is loading ...", "noteeditor"})
            assertEquals(s, in.readUTF());
        assertEquals(-1, in.read());

        in = server.msg("lena", 12002, "").data();
        // 12002 starts with an int, 2, followed by strings. Only the first entry and the start of
        // the second are checked.
        assertEquals(2, in.readInt());
        for (String s : new String[] {"Push", "6008", "content", "&msg=6008", "2,2,30,30,Img,0,0,30,30", "Push", "6009"})
            assertEquals(s, in.readUTF());

        // an id the course does not name answers an empty string
        assertEquals("", utf(server.msg("lena", 12000, "&id=shows")));
    }

    /** Whitespace text around a panel's data (PANDATA) in layouts.xml: the layouts load all the same. */
    @Test
    public void layoutsWithWhitespaceAroundPanelData() throws Exception {
        // The edited copy gets its own server, so the shared one keeps the original layouts.xml.
        // try-with-resources closes it.
        Path dir = EdugenServer.edit(EdugenServer.copyWork(), "demo/panels/layouts.xml",
                "<PANDATA><MSG>13007</MSG></PANDATA>", "<PANDATA> <MSG>13007</MSG> </PANDATA>");
        try (EdugenServer own = EdugenServer.start(dir)) {
            own.openCourse("lena", "demo");
            // Only the first string, the panel class, is compared.
            assertEquals("com.quanerio.edugen.client.notes.NotesListPanel", utf(own.msg("lena", 12000, "&id=notes")));
        }
    }

    @Test
    public void elementStoreThroughXslAndTemplates() throws Exception {
        server.openCourse("eve", "demo");
        // Each store message below renders the notebook through store.xsl, selected by
        // getids=notebook.
        String x = "&getids=notebook&xsl=panels/store.xsl";
        String html = server.msg("eve", 12003, x).text();
        assertTrue(html, html.contains("<h3>My notebook</h3>"));
        // 12004 adds an item. The name/select pair gives the stylesheet a parameter named mark,
        // whose value shows before the item text. Item ids are integers and may be negative.
        html = server.msg("eve", 12004, "&tid=item&id=notebook&item=Buy%20milk&color=blue" + x + "&name=mark&select='NEW:'").text();
        assertTrue(html, html.matches("(?s).*<li id=\"-?\\d+\">blue: NEW:Buy milk</li>.*"));
        // 12007 runs several messages in one request. Each messageN holds one query with '$' in
        // place of '&', run here as an add followed by a rename.
        html = server.msg("eve", 12007, "&message0=msg=12004$tid=item$id=notebook$item=Two$color=red"
                + "&message1=msg=12006$id=notebook$title=Renamed" + x).text();
        assertTrue(html, html.contains("<h3>Renamed</h3>") && html.contains("red: *Two</li>"));
        // Cuts the red item's id out of the HTML for the steps that follow.
        String two = html.replaceAll("(?s).*<li id=\"(-?\\d+)\">red: .*", "$1");
        // 12008 finds the elements under root whose value is Two, and only the red item matches.
        html = server.msg("eve", 12008, "&root=notebook&value=Two&xsl=panels/store.xsl").text();
        assertTrue(html, html.contains("<p id=\"" + two + "\">red: Two</p>") && !html.contains("Buy milk"));
        // 12005 deletes the elements with the listed ids, leaving Buy milk.
        html = server.msg("eve", 12005, "&ids=" + two + x).text();
        assertTrue(html, html.contains("Buy milk") && !html.contains("Two"));
        html = server.msg("eve", 12006, "&id=notebook&title=Shop" + x).text();
        assertTrue(html, html.contains("<h3>Shop</h3>"));

        // the template forms of the same messages, on a page
        Files.write(server.dir.resolve("demo/panels/t.htm"), ("[<?12004 tid=item&id=notebook&item=Tea&color=green?>]"
                + "[<?12010 id=notebook&get=title?>][<?12008 root=notebook&avalue=green?>][<?12005 all=notebook?>]"
                + "[<?12008 root=notebook&tid=item?>]").getBytes(StandardCharsets.ISO_8859_1));
        // The brackets hold, in order: the new Tea item's id, the title, a JavaScript array of the
        // green items, true for deleting everything, and an empty result because no items remain.
        String t = page("eve", "/panels/t.htm");
        // The first bracket's number is taken as Tea's id and reused in the expected string.
        String tea = t.replaceAll("^\\[(-?\\d+)\\].*", "$1");
        assertEquals("[" + tea + "][Shop][new Array(\"" + tea + "\");][true][]", t);

        // data XML replaces the notebook
        html = server.msg("eve", 12009, "&xml=panels/data.xml&replace=true" + x).text();
        // 12009 loads data.xml and, with replace=true, replaces the notebook with Reading list and
        // its two items.
        assertTrue(html, html.matches("(?s).*<h3>Reading list</h3>\\s*<ul>\\s*<li id=\"-?\\d+\">green: Cells</li>"
                + "\\s*<li id=\"-?\\d+\">red: Genes</li>\\s*</ul>.*"));
        relogin("eve");
        // After relogin, store.htm still shows the replaced notebook.
        assertTrue(page("eve", "/panels/store.htm").matches("(?s).*Title: Reading list.*Items: new Array\\(\"-?\\d+\",\"-?\\d+\"\\);.*"));
    }

    @Test
    public void clientData() throws Exception {
        server.openCourse("cleo", "demo");
        // 12050 echoes the data back with its own content type.
        Response r = server.msg("cleo", 12050, "&data=abc%20def");
        assertEquals("examplevendor/client-data", r.header("Content-Type"));
        assertEquals("abc def", r.text());
        // 12060 keeps the data and redirects to the page for pageid. The clientdata.htm template
        // then shows the kept data.
        r = server.msg("cleo", 12060, "&data=state1&pageid=p13");
        assertTrue(r.header("Location").contains("/pages/p13.htm"));
        assertTrue(page("cleo", "/panels/clientdata.htm").contains("Client data: state1</p>"));
        Files.write(server.dir.resolve("saved.txt"), "from file".getBytes(StandardCharsets.ISO_8859_1));
        // 12051 reads the data from a file in the working directory before rendering the given
        // page.
        r = server.msg("cleo", 12051, "&datafile=saved.txt&file=/panels/clientdata.htm");
        assertTrue(r.text().contains("Client data: from file</p>"));
        // Each 12070 appends to the data, which 12071 reads back and which also goes to
        // tmpclient.data in the working directory. 12072 empties it.
        server.msg("cleo", 12070, "&data=line1;");
        server.msg("cleo", 12070, "&data=line2;");
        assertEquals("line1;line2;", server.msg("cleo", 12071, "").text());
        assertEquals("line1;line2;", new String(Files.readAllBytes(server.dir.resolve("tmpclient.data")), StandardCharsets.ISO_8859_1));
        server.msg("cleo", 12072, "");
        assertEquals("", server.msg("cleo", 12071, "").text());
        // a data file outside the working directory is not read
        assertEquals("", server.msg("cleo", 12071, "&datafile=../saved.txt").text());
    }
}
