/*
 * Drives the geo course's applets in the applet host against one server started for the class;
 * each test registers its own user through open, so tests share no session. Helpers reach private
 * fields and findCtrlByID by reflection, click components through the host, and synchronize on the
 * host's log lines, started <applet> and showDocument lines, with mark before an action and
 * waitFor or until after it. The tests build, play and delete shows, step through the bars' page
 * and history buttons, follow the trees, answer and review a practice test, and handle a note.
 */
package com.quanerio.wiley.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.quanerio.edugen.test.AppletHostRunner.field;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.DataInputStream;
import java.io.EOFException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.client.EdugenApplet;
import com.quanerio.edugen.client.iEdugenControl;
import com.quanerio.edugen.client.iconbar.MButton;
import com.quanerio.edugen.client.panels.CustomPanel;
import com.quanerio.edugen.client.panels.EdugenScrollList;
import com.quanerio.edugen.client.panels.EdugenTextField;
import com.quanerio.edugen.client.panels.PanelApplet;
import com.quanerio.edugen.client.testing.Quizz;
import com.quanerio.edugen.client.testing.QuizzApplet;
import com.quanerio.edugen.client.treectrl.NetGetTreeView;
import com.quanerio.edugen.client.treectrl.TreeFolder;
import com.quanerio.edugen.client.treectrl.iTreeCtrl;
import com.quanerio.edugen.test.AppletHostRunner;
import com.quanerio.edugen.test.EdugenServer;

/**
 * The geo course's applets in the applet host: the shows list and editor panels, a show played
 * with the show bar, the Wiley icon bars with the content and browse trees.
 */
public class GeoAppletsTest {
    /**
     * A regular expression fragment for waitFor, hence the escaped brackets; it matches the URL
     * that loads the shows selector into the bridge frame.
     */
    static final String SELECTOR = "msg=4&xml=/cmd/command.xml&xsl=/cmd/command.xsl&name=selector&select=commands/command\\[@id='shows'\\]";
    static EdugenServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = EdugenServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /** Registers and logs in nick, then opens the course in the host, or opens it on the first page and shows page in the host. */
    static AppletHostRunner open(String nick, String page) throws Exception {
        server.register(nick, "pw");
        server.follow(server.login(nick, "pw"));
        // With no page the host starts from message 10, which opens the course with its frames;
        // otherwise the course is opened by message, 2064 is sent and the host loads the page
        // through message 3.
        if (page == null) return AppletHostRunner.open(server, "/edugen?sid=" + nick + "&msg=10&course=geo");
        server.msg(nick, 10, "&course=geo");
        server.msg(nick, 2064, "");
        return AppletHostRunner.open(server, "/edugen?sid=" + nick + "&msg=3&course=geo&file=" + page);
    }

    /** The panel of a started panel applet, once its controls are made. */
    static CustomPanel panel(AppletHostRunner host, String name) throws Exception {
        PanelApplet applet = (PanelApplet) host.applet(name);
        // Both the panel field and the end of the loading thread are awaited, since the controls
        // exist only once the panel is made.
        host.until(() -> applet.getLoadingThread() == null && field(applet, "m_panel") != null);
        return (CustomPanel) field(applet, "m_panel");
    }

    @SuppressWarnings("unchecked")
    static <T> T ctrl(Container panel, int id) {
        // Only the panel's direct children are searched and the first matching id wins; the
        // unchecked cast makes a wrong expected type fail at the caller's assignment.
        for (Component c : panel.getComponents())
            if (c instanceof iEdugenControl && ((iEdugenControl) c).getId() == id) return (T) c;
        throw new AssertionError("no control " + id);
    }

    static List<String> items(EdugenScrollList list) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.countItems(); i++) l.add(list.getItem(i));
        return l;
    }

    /** A user's click on a panel's button. */
    static void press(AppletHostRunner host, CustomPanel panel, int id) throws Exception {
        host.click(ctrl(panel, id), 5, 5);
    }

    /** The icon bar's button with that id. */
    static MButton button(EdugenApplet bar, int id) throws Exception {
        Object iconBar = field(bar, "m_iconBar");
        Method find = iconBar.getClass().getDeclaredMethod("findCtrlByID", int.class);
        find.setAccessible(true);
        return (MButton) find.invoke(iconBar, id);
    }

    static boolean enabled(EdugenApplet bar, int id) throws Exception {
        return button(bar, id).getEnable();
    }

    /** A user's click on an icon bar button. */
    static void click(AppletHostRunner host, EdugenApplet bar, int id) throws Exception {
        MButton b = button(bar, id);
        // The click lands inside the icon bar component at the button's own m_left and m_top plus
        // 5 pixels, so no positions are hard-coded.
        host.click((Component) field(bar, "m_iconBar"), (Integer) field(b, "m_left") + 5, (Integer) field(b, "m_top") + 5);
    }

    static String text(AppletHostRunner host, String frame) throws Exception {
        return host.frame(frame).getText();
    }

    static List<String> list(String nick, int msg) throws Exception {
        List<String> l = new ArrayList<>();
        // The reply carries no count: UTF strings are read until the stream ends, so an empty
        // reply gives an empty list.
        DataInputStream in = server.msg(nick, msg, "").data();
        try {
            while (true) l.add(in.readUTF());
        } catch (EOFException e) {
            return l;
        }
    }

    static NetGetTreeView tree(AppletHostRunner host, String name) throws Exception {
        NetGetTreeView tree = (NetGetTreeView) host.applet(name);
        host.until(() -> field(tree, "m_treeCtrl") != null && field(tree, "m_initThread") == null);
        return tree;
    }

    @Test
    public void showIsMadeInTheListAndEditorPanels() throws Exception {
        try (AppletHostRunner host = open("sara", null)) {
            CustomPanel list = panel(host, "showslist");
            host.mark();
            // Button 2 of the shows list starts a new show in the editor panel, titled Undefined.
            press(host, list, 2);
            host.waitFor("started showeditor");
            CustomPanel editor = panel(host, "showeditor");
            EdugenTextField title = ctrl(editor, 1);
            EdugenScrollList shown = ctrl(editor, 7);
            assertEquals("Undefined", title.getText());
            iTreeCtrl tree = (iTreeCtrl) field(ctrl(editor, 2), "m_treeCtrl");
            assertEquals("Minerals", tree.findItemByPath("0", tree.getRoot()).getName());
            // Button 3 adds the focused item of the editor's tree (control 2): 0/1 Crystals, 1/0
            // Igneous rocks, 2/1 Earthquakes, in that order.
            for (String path : new String[] {"0/1", "1/0", "2/1"}) {
                tree.setFocusedItem(path);
                press(host, editor, 3);
            }
            assertEquals(Arrays.asList("Crystals", "Igneous rocks", "Earthquakes"), items(shown));
            // Button 5 moves the selected third item up one place, giving Crystals, Earthquakes,
            // Igneous rocks.
            shown.select(2);
            press(host, editor, 5);
            assertEquals(Arrays.asList("Crystals", "Earthquakes", "Igneous rocks"), items(shown));
            // Index 1 is deselected before each new choice so one item is selected; button 6 moves
            // Crystals down, giving Earthquakes, Crystals, Igneous rocks, and button 4 removes the
            // third.
            shown.deselect(1);
            shown.select(0);
            press(host, editor, 6);
            shown.deselect(1);
            shown.select(2);
            press(host, editor, 4);
            assertEquals(Arrays.asList("Earthquakes", "Crystals"), items(shown));
            // The server's list for the show (20105) already matches the editor before the show is
            // saved.
            assertEquals(items(shown), list("sara", 20105));
            title.setText("Quakes and crystals");
            host.mark();
            // Button 9 saves the show under the typed title and brings back the shows list,
            // control 10.
            press(host, editor, 9);
            host.waitFor("started showslist");
            EdugenScrollList shows = ctrl(panel(host, "showslist"), 10);
            assertEquals(Arrays.asList("Quakes and crystals"), items(shows));
            // chosen again, the show comes back into the editor
            shows.select(0);
            host.mark();
            press(host, panel(host, "showslist"), 3);
            host.waitFor("started showeditor");
            editor = panel(host, "showeditor");
            assertEquals("Quakes and crystals", ((EdugenTextField) ctrl(editor, 1)).getText());
            assertEquals(Arrays.asList("Earthquakes", "Crystals"), items(ctrl(editor, 7)));
            host.mark();
            // Button 8 returns to the list, where button 4 deletes the selected show, emptying
            // both the panel list and the server's list (20101).
            press(host, editor, 8);
            host.waitFor("started showslist");
            shows = ctrl(panel(host, "showslist"), 10);
            shows.select(0);
            press(host, panel(host, "showslist"), 4);
            assertTrue(shows.isEmpty());
            assertEquals(Arrays.asList(), list("sara", 20101));
        }
    }

    @Test
    public void showPlaysWithTheShowBarAndClosingItReopensTheShows() throws Exception {
        try (AppletHostRunner host = open("pete", null)) {
            EdugenApplet bar = (EdugenApplet) host.applet("iconbar");
            panel(host, "showslist");
            // The show is made by messages alone: 20100 starts it, 2007 loads the present tree,
            // 20103 adds the three items of folder 1 and 20107 saves it as Rocks.
            server.msg("pete", 20100, "");
            server.msg("pete", 2007, "&treeid=present");
            for (String p : new String[] {"1/0", "1/1", "1/2"}) server.msg("pete", 20103, "&itempath=" + p);
            server.msg("pete", 20107, "&showtitle=Rocks");
            host.mark();
            click(host, bar, 20101);
            host.waitFor("started showslist");
            CustomPanel list = panel(host, "showslist");
            ((EdugenScrollList) ctrl(list, 10)).select(0);
            host.mark();
            // Button 1 plays the selected show, starting the show bar in its own frame.
            press(host, list, 1);
            host.waitFor("started showiconbar");
            EdugenApplet show = (EdugenApplet) host.applet("showiconbar");
            assertTrue(text(host, "showcontent").contains("<h2>Igneous rocks</h2>"));
            // 20109 steps forward and 20110 back through the three pages; each is off at its end.
            assertFalse(enabled(show, 20110));
            assertTrue(enabled(show, 20109));
            click(host, show, 20109);
            assertTrue(text(host, "showcontent").contains("<h2>Sedimentary rocks</h2>"));
            assertTrue(enabled(show, 20110));
            click(host, show, 20109);
            assertTrue(text(host, "showcontent").contains("<h2>Metamorphic rocks</h2>"));
            assertFalse(enabled(show, 20109));
            click(host, show, 20110);
            assertTrue(text(host, "showcontent").contains("<h2>Sedimentary rocks</h2>"));
            // a page in the content frame closes the show; the shows come back into the bridge frame
            int from = host.mark();
            host.link("edugen?sid=pete&msg=7009&treeid=content&path=2/0", "content");
            host.waitFor("showDocument target=bridge url=.*" + SELECTOR + " status=200");
            host.waitFor("started showslist");
            assertEquals(Arrays.asList("Rocks"), items(ctrl(panel(host, "showslist"), 10)));
            // once: the bar's stop no longer destroys it as well
            List<String> lines = host.lines();
            assertEquals(1, lines.subList(from, lines.size()).stream().filter(l -> l.startsWith("showDocument target=bridge")).count());
        }
    }

    @Test
    public void geoIconBarStepsGoesBackAndForwardAndRefreshesTheTrees() throws Exception {
        try (AppletHostRunner host = open("gina", null)) {
            EdugenApplet bar = (EdugenApplet) host.applet("iconbar");
            NetGetTreeView content = tree(host, "content");
            NetGetTreeView browse = tree(host, "browse");
            // The course starts on 0/0 with previous (6008) off, next (6009) on, and back (13003)
            // off with no history yet.
            assertEquals("0/0", content.getSelectedItemPath());
            assertFalse(enabled(bar, 6008));
            assertTrue(enabled(bar, 6009));
            assertFalse(enabled(bar, 13003));
            click(host, bar, 6009);
            assertTrue(text(host, "content").contains("<h2>Crystals</h2>"));
            assertTrue(enabled(bar, 6008));
            assertTrue(enabled(bar, 13003));
            assertFalse(enabled(bar, 13004));
            assertEquals("0/1", content.getSelectedItemPath());
            // Back returns to 0/0 and turns forward (13004) on, which then leads to 0/1 again.
            click(host, bar, 13003);
            assertTrue(text(host, "content").contains("<h2>What a mineral is</h2>"));
            assertTrue(enabled(bar, 13004));
            assertEquals("0/0", content.getSelectedItemPath());
            click(host, bar, 13004);
            assertTrue(text(host, "content").contains("<h2>Crystals</h2>"));
            // the browse tree opens the pages it points to
            assertEquals("Earth processes", ((iTreeCtrl) field(browse, "m_treeCtrl")).findItemByPath("1", ((iTreeCtrl) field(browse, "m_treeCtrl")).getRoot()).getName());
            host.mark();
            // The item click is made on the event thread; the page must then open with
            // treeid=browse.
            EventQueue.invokeAndWait(() -> browse.onItemClick("Plates", "content", "1/1"));
            host.waitFor("showDocument target=content url=.*msg=7009&path=1/1&treeid=browse&course=geo status=200");
            assertTrue(text(host, "content").contains("<h2>Plates</h2>"));
        }
    }

    /** A user's click on the item at path of a tree. */
    static void clickItem(AppletHostRunner host, NetGetTreeView tree, String path) throws Exception {
        iTreeCtrl ctrl = (iTreeCtrl) field(tree, "m_treeCtrl");
        host.mark();
        // The item's name is looked up from the tree so onItemClick gets it together with its
        // path.
        EventQueue.invokeAndWait(() -> tree.onItemClick(ctrl.findItemByPath(path, ctrl.getRoot()).getName(), "content", path));
        // The & after the path keeps 1/1 from matching a longer path such as 1/10.
        host.waitFor("showDocument target=content url=.*msg=7009&path=" + path + "&");
    }

    /** The quiz shown in the content frame, once built and its loading thread has ended (after it stored its page, 4020). */
    static Quizz quiz(AppletHostRunner host) throws Exception {
        host.waitFor("started QuizzApplet");
        QuizzApplet q = host.applet(QuizzApplet.class);
        // Ready means built, m_IsLoading set, the answer loaded (mLoad false) and the m_work
        // thread ended.
        host.until(() -> q.m_Quizz != null && q.m_Quizz.m_IsLoading && q.m_Quizz.m_Answer != null && !q.m_Quizz.m_Answer.mLoad
                && !((Thread) field(q, "m_work")).isAlive());
        return q.m_Quizz;
    }

    @Test
    public void practiceTestIsAnsweredFromTheTreeFinishedAndReviewed() throws Exception {
        try (AppletHostRunner host = open("tom", null)) {
            NetGetTreeView content = tree(host, "content");
            iTreeCtrl ctrl = (iTreeCtrl) field(content, "m_treeCtrl");
            clickItem(host, content, "4/0");
            // tmode=1 starts the practice test chosen at 4/0 in the content frame.
            host.link("edugen?sid=tom&msg=3006&tmode=1", "content");
            // the tree hears of the test's questions through its poll; looked at without findItemByPath,
            // which fetches a folder it finds empty (as the poll's update leaves it for a moment) with
            // the tree's one loader, while the poll reads with it too
            TreeFolder tests = (TreeFolder) ctrl.getRoot().getItem(4);
            host.until(() -> {
                Object test = tests.getItem(0);
                return test instanceof TreeFolder && ((TreeFolder) test).getItem(2) != null;
            });
            for (int i = 0; i < 3; i++) {
                clickItem(host, content, "4/0/" + i);
                Quizz quiz = quiz(host);
                assertEquals(i, quiz.mActivePage);
                java.awt.Rectangle[] boxes = (java.awt.Rectangle[]) field(quiz.m_Answer, "pCB");
                // The first choice is clicked 5 pixels in at half its height; the box's y is
                // within the answer area, so yAnswer is added.
                host.click(quiz, boxes[0].x + 5, quiz.mGfxQuizz.yAnswer + boxes[0].y + boxes[0].height / 2);
                host.click(quiz.butCheck, 10, 10);
                assertTrue(quiz.m_USER_OK >= 0);
            }
            host.mark();
            // The head's first component finishes the test, loading the report through 4012 into
            // the top frame.
            host.click(host.applet(QuizzApplet.class).m_Head.getComponent(0), 10, 10);
            host.waitFor("showDocument target=_top url=.*msg=4012&file=false");
            assertTrue(text(host, "_top").contains("<td>Questions:</td><td>3</td>"));
            // accepted, the report gives way to the course: a question of the completed test is reviewed from the tree
            host.mark();
            // Message 9023 accepts the report; the course returns with a quiz page, and the
            // completed test appears in a new tree at 4/1/0.
            host.link("edugen?sid=tom&msg=9023", "_top");
            quiz(host);
            NetGetTreeView tree = tree(host, "content");
            iTreeCtrl again = (iTreeCtrl) field(tree, "m_treeCtrl");
            assertEquals("Rocks test 1", again.findItemByPath("4/1/0", again.getRoot()).getName());
            clickItem(host, tree, "4/1/0/1");
            Quizz review = quiz(host);
            assertEquals(1, review.mActivePage);
            assertEquals(2, host.applet(QuizzApplet.class).m_Head.mType);
        }
    }

    @Test
    public void noteIsStartedFromTheBarSavedShownOnThePageMailedAndPrinted() throws Exception {
        try (AppletHostRunner host = open("nora", null)) {
            EdugenApplet bar = (EdugenApplet) host.applet("iconbar");
            assertFalse(text(host, "content").contains("callNoteEditor('"));
            // Button 11001 opens the note for the current page in the note frame.
            click(host, bar, 11001);
            assertTrue(text(host, "note").contains("<h3>Note: What a mineral is</h3>"));
            // the note page's forms: save, then mail and print
            host.link("edugen?sid=nora&msg=11004&file=note.htm&notetext=Quartz%20is%20hard.", "note");
            assertTrue(text(host, "note").contains(">Quartz is hard.</textarea>"));
            clickItem(host, tree(host, "content"), "0/0");
            // Once saved, page 0/0 links its note through callNoteEditor('0'), which it lacked
            // before.
            assertTrue(text(host, "content").contains("<a href=\"javascript:callNoteEditor('0')\">"));
            // 11012 builds a mailto link from subject and body; 11013 a print page from title and
            // text.
            host.link("edugen?sid=nora&msg=11012&file=mail.htm&browser=netscape&subject=What%20a%20mineral%20is&body=Quartz%20is%20hard.", "note");
            assertTrue(text(host, "note").contains("href=\"mailto:prof@example.org?subject=What a mineral is&body=Quartz%20is%20hard.\""));
            host.link("edugen?sid=nora&msg=11013&file=print.htm&notetitle=What%20a%20mineral%20is&notetext=Quartz%20is%20hard.", "note");
            assertTrue(text(host, "note").contains("<h3>What a mineral is</h3>\n<p>Quartz is hard.</p>"));
        }
    }

    /** The pages refresh the bar (their CommandApplet), also after the tree and the history buttons. */
    @Test
    public void historyBackToTheFirstPageDisablesPrevious() throws Exception {
        try (AppletHostRunner host = open("hugo", null)) {
            EdugenApplet bar = (EdugenApplet) host.applet("iconbar");
            clickItem(host, tree(host, "content"), "1/1");
            host.waitFor("started command");
            assertTrue(enabled(bar, 6008));
            host.mark();
            // Back returns to the first page, whose command applet turns previous off.
            click(host, bar, 13003);
            host.waitFor("started command");
            assertTrue(text(host, "content").contains("<h2>What a mineral is</h2>"));
            assertFalse(enabled(bar, 6008));
        }
    }

    @Test
    public void bioIconBarStepsAndRefreshesTheTree() throws Exception {
        // /bio.htm holds a different icon bar applet under the same name.
        try (AppletHostRunner host = open("bill", "/bio.htm")) {
            Applet bar = host.applet("iconbar");
            assertEquals("WileyBioIconBarApplet", bar.getClass().getSimpleName());
            NetGetTreeView content = tree(host, "content");
            assertFalse(enabled((EdugenApplet) bar, 6008));
            click(host, (EdugenApplet) bar, 6009);
            assertTrue(text(host, "content").contains("<h2>Crystals</h2>"));
            assertTrue(enabled((EdugenApplet) bar, 6008));
            assertEquals("0/1", content.getSelectedItemPath());
        }
    }
}
