/*
 * Checks the panel pages of the demo course in an applet host against one live server shared by
 * all tests: history, notes with the note editor, and bookmarks. A further test loads an
 * EdugenScrollList on its own. Each test first sets user state through direct server messages,
 * then opens a page, finds controls by type and id in the built panel and clicks them as a user
 * would. It checks the outcome both in the frames and by asking the server again. Most checks poll
 * with until, because panels are built and frames reload after the triggering call returns.
 */
package com.quanerio.edugen.client.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.client.iDataManager;
import com.quanerio.edugen.client.iconbar.IcnPushButton;
import com.quanerio.edugen.test.AppletHostRunner;
import com.quanerio.edugen.test.EdugenServer;

/** The panel pages of the demo course in the applet host: PanelApplet, its panels and controls, CommandApplet. */
public class PanelAppletTest {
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
     * Opens one panel file through message 3 with the nick as session id; each test that calls
     * this first opens the course for that nick with openCourse.
     */
    static AppletHostRunner open(String nick, String page) throws Exception {
        return AppletHostRunner.open(server, "/edugen?sid=" + nick + "&msg=3&file=/panels/" + page);
    }

    /** The first control of that type (and id, if not -1) of the applet's panel, once the panel is built. */
    static <T extends Component> T control(AppletHostRunner host, PanelApplet a, Class<T> type, int id) throws Exception {
        List<T> found = new ArrayList<>();
        // The search restarts from an empty list on every poll, so a partly built panel cannot
        // leave stale matches; it only runs once the controller has a panel for this applet's id.
        host.until(() -> { found.clear(); if (a.getPanelController().getPanel(a.getAppletId()) != null) find(a, type, id, found); return !found.isEmpty(); });
        return found.get(0);
    }

    /**
     * Depth-first walk over the component tree; a match is not searched inside, and id -1 matches
     * any id. With a real id, the matching control must implement iEdugenControl for the cast to
     * hold.
     */
    static <T extends Component> void find(Container in, Class<T> type, int id, List<T> found) {
        for (Component c : in.getComponents()) {
            if (type.isInstance(c) && (id == -1 || ((com.quanerio.edugen.client.iEdugenControl) c).getId() == id)) found.add(type.cast(c));
            else if (c instanceof Container) find((Container) c, type, id, found);
        }
    }

    static List<String> items(EdugenScrollList l) {
        List<String> r = new ArrayList<>();
        // When isEmpty is true, no rows are read, so an empty list compares equal to an empty
        // List.
        if (!l.isEmpty()) for (int i = 0; i < l.countItems(); i++) r.add(l.getItem(i));
        return r;
    }

    static IcnPushButton button(AppletHostRunner host, PanelApplet in, int id) throws Exception {
        IcnPushButton b = control(host, in, IcnPushButton.class, id);
        // Waits until the button has been laid out with a width, since before that a click at 5,5
        // would fall outside it.
        host.until(() -> b.getSize().width > 0);
        return b;
    }

    /** A user's click on the panel button. */
    static void click(AppletHostRunner host, PanelApplet in, int id) throws Exception {
        host.click(button(host, in, id), 5, 5);
    }

    static String url(String nick, String file) {
        // Absolute URL for showDocument on the test server's port, with the nick as session id.
        return "http://127.0.0.1:" + server.port + "/edugen?sid=" + nick + "&msg=3&file=" + file;
    }

    @Test
    public void historyPanelListsOpensAndDeletes() throws Exception {
        server.openCourse("hal", "demo");
        // Visits three pages by id, then sets the history index to 2 through 13007; the list shows
        // the three in visit order with row 2 selected.
        for (String p : new String[] {"p12", "p21", "p32"}) server.msg("hal", 7000, "&pageid=" + p);
        server.msg("hal", 13007, "&index=2");
        try (AppletHostRunner host = open("hal", "history.htm")) {
            PanelApplet a = (PanelApplet) host.applet("history");
            assertEquals("Visited pages", control(host, a, EdugenLabel.class, 0).getText());
            EdugenScrollList list = control(host, a, EdugenScrollList.class, 10);
            host.until(() -> list.countItems() == 3);
            assertEquals(Arrays.asList("ch1: Cell membrane", "ch2: Photosynthesis", "ch3: Inheritance"), items(list));
            host.until(() -> list.getSelectedIndex() == 2);

            // Row 1 with button 1 opens Photosynthesis in the content frame, and asking 13007
            // afterwards returns index 1.
            list.select(1);
            host.mark();
            click(host, a, 1);
            host.waitFor("showDocument target=content url=.*&msg=13001 status=200");
            assertTrue(host.frame("content").getText().contains("<h2>Photosynthesis</h2>"));
            assertEquals("1", server.msg("hal", 13007, "").data().readUTF());

            // Button 2 deletes the selected row 0: the list drops to two rows and the server's
            // 13000 text no longer has Cell membrane.
            list.select(0);
            click(host, a, 2);
            host.until(() -> list.countItems() == 2);
            host.until(() -> server.msg("hal", 13000, "").text().indexOf("Cell membrane") < 0);

            host.mark();
            // Button 3 loads the index page into the top frame.
            click(host, a, 3);
            host.waitFor("showDocument target=_top url=.*&msg=3&file=/index.htm status=200");
        }
    }

    @Test
    public void notesPanelAndNoteEditor() throws Exception {
        server.openCourse("nat", "demo");
        // These three messages leave one note on the server, titled Groceries with the text Eggs,
        // before the page opens.
        server.msg("nat", 11009, "");
        server.msg("nat", 11010, "&notetitle=Groceries");
        server.msg("nat", 11004, "&notetext=Eggs");
        try (AppletHostRunner host = open("nat", "notesframes.htm")) {
            PanelApplet notes = (PanelApplet) host.applet("notes");
            EdugenScrollList list = control(host, notes, EdugenScrollList.class, 10);
            host.until(() -> items(list).equals(Arrays.asList("Groceries")));
            PanelApplet editor = (PanelApplet) host.applet("noteeditor");
            EdugenTextField title = control(host, editor, EdugenTextField.class, 10);
            EdugenTextField text = control(host, editor, EdugenTextField.class, 11);
            host.until(() -> "Eggs".equals(text.getText()));
            assertEquals("Groceries", title.getText());
            assertEquals("Title", control(host, editor, EdugenLabel.class, 0).getText());

            // new: the list shows it, the editor frame shows the new note; its page's CommandApplet reloads the list
            host.mark();
            // Button 2 adds a note named Undefined and reloads the editor frame. The new
            // noteeditor applet must differ from the old one and not be null while the frame is
            // being replaced.
            click(host, notes, 2);
            host.waitFor("started command");
            host.until(() -> items(list).equals(Arrays.asList("Groceries", "Undefined")));
            host.until(() -> host.host.getApplet("noteeditor") != editor && host.host.getApplet("noteeditor") != null);
            PanelApplet editor2 = (PanelApplet) host.applet("noteeditor");
            EdugenTextField title2 = control(host, editor2, EdugenTextField.class, 10);
            host.until(() -> "Undefined".equals(title2.getText()));
            assertEquals("", control(host, editor2, EdugenTextField.class, 11).getText());

            // view/edit of the first note
            list.select(0);
            // Button 1 on row 0 opens that note in a fresh editor holding Eggs, and 11011 then
            // reports index 0.
            host.mark();
            click(host, notes, 1);
            host.waitFor("started command");
            host.until(() -> host.host.getApplet("noteeditor") != editor2 && host.host.getApplet("noteeditor") != null);
            PanelApplet editor3 = (PanelApplet) host.applet("noteeditor");
            EdugenTextField text3 = control(host, editor3, EdugenTextField.class, 11);
            host.until(() -> "Eggs".equals(text3.getText()));
            assertEquals("0", server.msg("nat", 11011, "").data().readUTF());

            // delete the second
            list.select(1);
            // Button 3 removes the selected row 1, and the server's 11005 text no longer lists
            // Undefined.
            click(host, notes, 3);
            host.until(() -> items(list).equals(Arrays.asList("Groceries")));
            host.until(() -> server.msg("nat", 11005, "").text().indexOf("Undefined") < 0);

            host.mark();
            // Button 4 loads the index page into the top frame.
            click(host, notes, 4);
            host.waitFor("showDocument target=_top url=.*&msg=3&file=/index.htm status=200");
        }
    }

    @Test
    public void newNoteIsWrittenAndSavedOnTheNoteEditorPage() throws Exception {
        server.openCourse("wes", "demo");
        try (AppletHostRunner host = open("wes", "notesframes.htm")) {
            PanelApplet notes = (PanelApplet) host.applet("notes");
            EdugenScrollList list = control(host, notes, EdugenScrollList.class, 10);
            click(host, notes, 2);
            host.until(() -> items(list).equals(Arrays.asList("Undefined")));
            // The editor page's HTML form has to show the new title before the form is sent in its
            // place.
            host.until(() -> host.frame("editor").getText().contains("name=\"notetitle\" value=\"Undefined\""));
            // the editor page's form as the browser sends it, with the typed title and text
            host.mark();
            // The form fields go URL-encoded as a browser sends them: %2F is a slash and + a
            // space, so the title is Trip and the text Pack the tent.
            host.link("edugen?sid=wes&msg=11004&file=%2Fpanels%2Fnoteeditor.htm&notetitle=Trip&notetext=Pack+the+tent", "editor");
            host.waitFor("started command");
            host.until(() -> items(list).equals(Arrays.asList("Trip")));
        }
        // Message 5 logs out; logging in and reopening the course means the second host sees only
        // what the server kept.
        server.msg("wes", 5, "");
        server.follow(server.login("wes", "pw"));
        server.follow(server.msg("wes", 10, "&course=demo"));
        try (AppletHostRunner host = open("wes", "notesframes.htm")) {
            PanelApplet notes = (PanelApplet) host.applet("notes");
            EdugenScrollList list = control(host, notes, EdugenScrollList.class, 10);
            host.until(() -> items(list).equals(Arrays.asList("Trip")));
            list.select(0);
            click(host, notes, 1);
            // The editor page's textarea carries the saved text before the applet's text field is
            // checked.
            host.until(() -> host.frame("editor").getText().contains(">Pack the tent</textarea>"));
            PanelApplet editor = (PanelApplet) host.applet("noteeditor");
            EdugenTextField text = control(host, editor, EdugenTextField.class, 11);
            host.until(() -> "Pack the tent".equals(text.getText()));
        }
    }

    @Test
    public void bookmarksAreAddedListedOpenedAndDeleted() throws Exception {
        server.openCourse("bo", "demo");
        // Opens the whole course frameset rather than one panel, and asks for the tree applet
        // before following any link.
        try (AppletHostRunner host = AppletHostRunner.open(server, "/edugen?sid=bo&msg=10&course=demo")) {
            host.applet("tree");
            // Each page is opened in the content frame and then bmkadd.htm in the bookmarks frame
            // adds it; p11 and p22 give the two names checked below.
            for (String p : new String[] {"p11", "p22"}) {
                host.link("edugen?sid=bo&msg=7000&pageid=" + p, "content");
                host.link("edugen?sid=bo&msg=3&file=/panels/bmkadd.htm", "bookmarks");
            }
            String list = host.frame("bookmarks").getText();
            assertTrue(list, list.contains("var names = new Array(\"ch1: What a cell is\",\"ch2: Respiration\");"));
            assertTrue(list, list.contains("<a href=\"edugen?sid=bo&msg=10005&index=' + i + '\" target=\"content\">"));
            // the page's bookmark icon calls the script function that opens this list
            host.link("edugen?sid=bo&msg=3&file=/panels/bookmark.htm", "bookmarks");
            String page = host.frame("bookmarks").getText();
            assertTrue(page, page.contains("javascript:callBmkList();") && page.contains("function callBmkList() { open(\"edugen?sid=bo&msg=3&file=/panels/bookmarks.htm\", \"bookmarks\")"));
            // The bookmark icon is served as an image whose bytes begin with the GIF signature.
            assertTrue(server.msg("bo", 3, "&file=media/content/main/graphics/owner/bmk.gif").text().startsWith("GIF"));
            host.link("edugen?sid=bo&msg=10005&index=0", "content");
            assertTrue(host.frame("content").getText().contains("<h2>What a cell is</h2>"));
            // Deleting index 1 leaves only the first bookmark in the page's script array.
            host.link("edugen?sid=bo&msg=10004&delete=1,&file=/panels/bookmarks.htm", "bookmarks");
            assertTrue(host.frame("bookmarks").getText().contains("var names = new Array(\"ch1: What a cell is\");"));
        }
    }

    /** An empty list loaded again (as a CommandApplet's reinit does) stays empty: its blank row is no item. */
    @Test
    public void emptyListLoadedAgainStaysEmpty() throws Exception {
        EdugenScrollList list = new EdugenScrollList();
        // Answers every message with an empty stream and every image with null, so each load reads
        // no items.
        iDataManager none = new iDataManager() {
            public DataInputStream getData(String msg) { return new DataInputStream(new ByteArrayInputStream(new byte[0])); }
            public Image getImage(String name) { return null; }
        };
        list.initMedia(none);
        // The second load stands for a reinit over a list that is already empty.
        list.initMedia(none);
        assertTrue(list.isEmpty());
    }

    @Test
    public void commandAppletAndNoteEditorRefreshTheNotesList() throws Exception {
        server.openCourse("cody", "demo");
        try (AppletHostRunner host = open("cody", "notesframes.htm")) {
            PanelApplet notes = (PanelApplet) host.applet("notes");
            EdugenScrollList list = control(host, notes, EdugenScrollList.class, 10);
            // The list starts empty, and the wait for the editor's text field makes sure the
            // editor panel is built before its frame is replaced.
            host.until(() -> list.isEmpty());
            control(host, (PanelApplet) host.applet("noteeditor"), EdugenTextField.class, 11);

            // the note editor leaves its frame: its Friend, the notes list, reinits
            server.msg("cody", 11009, "");
            host.host.showDocument(new URL(url("cody", "/panels/store.htm")), "editor");
            host.until(() -> items(list).equals(Arrays.asList("Undefined")));

            // the note editor page comes back: its CommandApplet calls reinit on the notes applet
            server.msg("cody", 11010, "&index=0&notetitle=Plan");
            host.mark();
            host.host.showDocument(new URL(url("cody", "/panels/noteeditor.htm")), "editor");
            host.waitFor("started command");
            host.until(() -> items(list).equals(Arrays.asList("Plan")));
        }
    }
}
