/*
 * Drives the course frames' applets in an applet host against a server started once for the class,
 * and checks the study plan entries of the icon bar and the course tree. The first test reaches
 * the plan wizard's start page from the plan button and then from the plan tree item. The second
 * test sends the wizard's steps as server messages, opens the finished plan, and checks its week
 * folders. It then checks that a page that has been read moves into the Done folder. Each test
 * uses its own user, so users are the only state the tests share on the server.
 */
package com.quanerio.edugen.client.treectrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.client.iconbar.IconBar;
import com.quanerio.edugen.client.iconbar.NetGetIconBar;
import com.quanerio.edugen.test.AppletHostRunner;
import com.quanerio.edugen.test.EdugenServer;

/** The study plan in the demo course frames (icon bar, tree), in the applet host, against the real server. */
public class PlanTreeTest {
    /**
     * All tests share this server. It starts before the first test and closes after the last, so
     * any user registered here stays on it for the rest of the class.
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
     * Returns the text of the frame named content, where the wizard and course pages load.
     */
    static String content(AppletHostRunner host) throws Exception {
        return host.frame("content").getText();
    }

    @Test
    public void planButtonAndTreeItemStartTheWizard() throws Exception {
        server.register("nora", "pw");
        server.follow(server.login("nora", "pw"));
        try (AppletHostRunner host = AppletHostRunner.open(server, "/edugen?sid=nora&msg=10&course=demo")) {
            CourseTreeTest.tree(host);
            NetGetIconBar bar = host.applet(NetGetIconBar.class);
            // The icon bar applet's first child must be the IconBar itself, because the click
            // below hits its buttons by pixel coordinates.
            Component buttons = bar.getComponent(0);
            assertTrue(buttons instanceof IconBar);
            // the plan button, the eleventh of the bar
            host.click(buttons, 10 * 24 + 12, 12);
            assertTrue(content(host).contains("<h2>Create my study plan</h2>"));

            // Each link whose outcome waitFor later awaits is preceded by mark. Here the link
            // reloads the frameset with flag=true, and the started tree is awaited.
            host.mark();
            host.link("edugen?sid=nora&msg=6013&flag=true", "frameset");
            host.waitFor("started tree");
            // The tree is fetched again after the frameset reload. Its item at path "0" is now the
            // plan entry.
            NetGetTreeView plan = CourseTreeTest.tree(host);
            assertEquals("Create my study plan", CourseTreeTest.item(plan, "0").getName());
            host.mark();
            // Blanks the content frame first, so the assertion after the tree click can pass only
            // on the page that the click loads.
            host.link("edugen?sid=nora&msg=3&course=demo&file=/blank.htm", "content");
            CourseTreeTest.click(host, plan, "0");
            // The argument is a regular expression, so ".*" stands for whatever precedes
            // media/planning/start.htm in the URL.
            host.waitFor("page frame=content url=.*media/planning/start.htm");
            assertTrue(content(host).contains("<h2>Create my study plan</h2>"));
        }
    }

    /** The names of the folders in folder, in the tree's order ("" while the tree is rebuilt without it). */
    static String names(TreeItem folder) {
        // Appends each child's name followed by '|'. A folder holding Done and This week gives
        // "Done|This week|", and a folder with no children gives "".
        StringBuilder s = new StringBuilder();
        // A null folder, seen while the tree is rebuilt, gives an empty string instead of failing
        // the cast below.
        if (folder == null) return "";
        // Walks the children through getFirstItem and getNextItem until null. The argument must be
        // a TreeFolder, or the cast throws.
        for (TreeItem t = ((TreeFolder) folder).getFirstItem(); t != null; t = t.getNextItem()) s.append(t.getName()).append('|');
        return s.toString();
    }

    @Test
    public void finishedPlanShowsItsWeeksAndMovesWhatIsDoneToDone() throws Exception {
        server.openCourse("otto", "demo");
        // The default locale is France only while the wizard's start page is open, and finally
        // restores the old one for the tests that follow in this JVM.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try (AppletHostRunner host = AppletHostRunner.open(server, "/edugen?sid=otto&msg=6003")) {
            // the wizard's start page sends the browser's locale: the weeks are named in French
            host.applet("locale");
            // Waits until the top frame loads a URL ending in start.htm.
            host.waitFor("page frame=_top url=.*start.htm");
        } finally {
            Locale.setDefault(locale);
        }
        // Sends the wizard's steps straight to the server, in order: plan name, level with exam
        // board -1, a sequential plan, timing on, the exam date and the closing message. Each step
        // carries its form fields as query parameters.
        server.msg("otto", 5101, "&PlanName=Otto");
        server.msg("otto", 5102, "&Level=1&ExamBoard=-1");
        server.msg("otto", 5103, "&StudyPlan=Sequential");
        server.msg("otto", 5104, "&Timing=Yes");
        // The exam is thirty days from today. Calendar.MONTH is zero-based, so an exam on the 15th
        // of March is sent as month=2&day=15.
        Calendar exam = new GregorianCalendar();
        exam.add(Calendar.DAY_OF_MONTH, 30);
        server.msg("otto", 5023, "&year=" + exam.get(Calendar.YEAR) + "&month=" + exam.get(Calendar.MONTH) + "&day=" + exam.get(Calendar.DAY_OF_MONTH));
        server.msg("otto", 5105, "");
        // The final message answers with a redirect whose Location is the frameset URL, which is
        // opened below from the root.
        String frames = server.msg("otto", 5151, "").header("Location");

        try (AppletHostRunner host = AppletHostRunner.open(server, "/" + frames)) {
            NetGetTreeView tree = CourseTreeTest.tree(host);
            // Path "1" is the plan folder, named after PlanName=Otto.
            TreeItem plan = CourseTreeTest.item(tree, "1");
            assertEquals("Otto", plan.getName());
            // Because of the trailing '|' left by names, split drops the empty last element.
            String[] folders = names(plan).split("\\|");
            assertEquals("Done", folders[0]);
            assertEquals("This week", folders[1]);
            // (the server's French month names; the test JVM runs without the locale data)
            String months = "janvier|f\u00e9vrier|mars|avril|mai|juin|juillet|ao\u00fbt|septembre|octobre|novembre|d\u00e9cembre";
            // At least one folder must follow Done and This week. On failure, the message prints
            // the whole list.
            assertTrue(names(plan), folders.length > 2);
            // Each further folder is either "Week of", a French month name and a number, or a
            // month name followed by a four-digit year.
            for (int i = 2; i < folders.length; i++)
                assertTrue(folders[i], folders[i].matches("Week of (" + months + ") \\d+|(" + months + ") \\d{4}"));
            // Path "1/1" is This week, which must already be open.
            TreeFolder thisWeek = (TreeFolder) CourseTreeTest.item(tree, "1/1");
            assertTrue(thisWeek.getOpen());
            // the sections are the pages (planning_layer 2), as many as the week's hours take
            assertTrue(names(thisWeek), names(thisWeek).startsWith("What a cell is|"));

            // a page read (the next page asked for) is done: it moves to the Done folder, with the test after it
            host.link("edugen?sid=otto&msg=7000&pageid=p11", "content");
            host.link("edugen?sid=otto&msg=2032", "content");
            // The tree may be rebuilt meanwhile. The poll therefore fetches "1/1" again each time,
            // accepts null, and waits until This week no longer begins with the page just read.
            host.until(() -> {
                TreeItem week = CourseTreeTest.item(tree, "1/1");
                return week != null && "This week".equals(week.getName()) && !names(week).startsWith("What a cell is|");
            });
            TreeFolder done = (TreeFolder) CourseTreeTest.item(tree, "1/0");
            // Done starts closed. Clicking it opens it, and its listing is polled because the
            // folder is fetched from the tree again on each try.
            assertFalse(done.getOpen());
            CourseTreeTest.click(host, tree, "1/0");
            // The read page must come first, followed by its test, and nothing else.
            host.until(() -> "What a cell is|Cells test|".equals(names(CourseTreeTest.item(tree, "1/0"))));
        }
    }
}
