/*
 * Drives the course tree applet of the demo course in an applet host against a running server,
 * acting as a user through clicks on the tree's paint view and links in the content frame. One
 * server serves all tests and is started once before them and closed after them. Each test logs in
 * its own nick, except the one that needs edited course content and starts a server of its own.
 * Helpers find an item by path, count its row from the first visible item and turn that row into a
 * click position, so each click depends on the item height and on which folders are open. The
 * checks read the tree's state, the HTML of the frames and the server's output for the messages
 * the tree sends.
 */
package com.quanerio.edugen.client.treectrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.test.AppletHostRunner;
import com.quanerio.edugen.test.EdugenServer;

/** The course tree applet in the demo course frames, in the applet host, against the real server. */
public class CourseTreeTest {
    static EdugenServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = EdugenServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /** Registers and logs in nick, opens the demo course in the host. */
    static AppletHostRunner open(String nick) throws Exception {
        server.register(nick, "pw");
        server.follow(server.login(nick, "pw"));
        return AppletHostRunner.open(server, "/edugen?sid=" + nick + "&msg=10&course=demo");
    }

    /** The tree applet, once it has loaded its tree. */
    public static NetGetTreeView tree(AppletHostRunner host) throws Exception {
        NetGetTreeView tree = host.applet(NetGetTreeView.class);
        // Both must hold: the control is built and the init thread has been cleared, so the tree
        // has finished loading.
        host.until(() -> tree.m_treeCtrl != null && tree.m_initThread == null);
        return tree;
    }

    static TreeItem item(NetGetTreeView tree, String path) {
        // Searches from the root each time; the tests rely on a null result for a path not yet in
        // the tree.
        return tree.m_treeCtrl.findItemByPath(path, tree.m_treeCtrl.getRoot());
    }

    /** The row of the item at path (shown in the tree), counted from the first visible item. */
    static int row(NetGetTreeView tree, String path) {
        TreeCtrl ctrl = (TreeCtrl) tree.m_treeCtrl;
        int row = 0;
        // Walks the visible items by identity until it meets the item, so with 0, 0/0 and 0/0/0
        // visible from the top, the row of 0/0/0 is 2.
        for (TreeItem t = ctrl.getFirstVisibleItem(); t != item(tree, path); t = ctrl.getNextVisibleItem(t)) row++;
        return row;
    }

    /** A user's click on the name of the item at path (shown in the tree). */
    public static void click(AppletHostRunner host, NetGetTreeView tree, String path) throws Exception {
        TreeCtrl ctrl = (TreeCtrl) tree.m_treeCtrl;
        TreeItem item = item(tree, path);
        TreeItemAssistant look = (TreeItemAssistant) ctrl.getItemAssistant();
        // Clicks two pixels inside the right end of the item's name, at the middle of its row;
        // with an item height of 16 and row 3 the click lands at y = 56 of the paint view.
        host.click(ctrl.m_paintView, look.getItemLeftEdge(item) + look.getItemWidth(item) - 2,
                row(tree, path) * look.getItemHeight() + look.getItemHeight() / 2);
    }

    @Test
    public void treeShowsOpensAndClosesFoldersAndOpensPages() throws Exception {
        try (AppletHostRunner host = open("tina")) {
            NetGetTreeView tree = tree(host);
            assertEquals("Demo course", item(tree, "0").getName());
            TreeFolder energy = (TreeFolder) item(tree, "0/1");
            assertEquals("Chapter 2: Energy", energy.getName());
            assertFalse(energy.getOpen());
            click(host, tree, "0/1");
            // Opening a folder brings in its children, so the test waits for both the open flag
            // and the child item.
            host.until(() -> energy.getOpen() && item(tree, "0/1/1") != null);
            assertEquals("Respiration", item(tree, "0/1/1").getName());
            // The new open state reaches the server as msg 2014 with state=true; closing it below
            // sends state=false.
            assertTrue(server.output().contains("msg=2014&path=0/1&treeid=content&state=true"));
            host.mark();
            click(host, tree, "0/1/1");
            // The click on a page item loads it into the content frame through msg 7009 with its
            // path.
            host.waitFor("showDocument target=content url=.*msg=7009&path=0/1/1&treeid=content&course=demo status=200");
            assertTrue(host.frame("content").getText().contains("<h2>Respiration</h2>"));
            click(host, tree, "0/1");
            host.until(() -> !energy.getOpen());
            assertTrue(server.output().contains("msg=2014&path=0/1&treeid=content&state=false"));
        }
    }

    /** Values of content.xml on their own line (an icon id, a title) load as on one line. */
    @Test
    public void contentValuesOnTheirOwnLine() throws Exception {
        // Puts the PAGE value and a title onto lines of their own with spaces around them; the
        // tree must still show the bare title and msg 7009 must still lead to p12.htm.
        Path dir = EdugenServer.edit(EdugenServer.copyWork(), "demo/content.xml", "<PAGE>1</PAGE>", "<PAGE>\n  1\n</PAGE>");
        EdugenServer.edit(dir, "demo/content.xml", "<TIT>Cell membrane</TIT>", "<TIT>\n  Cell membrane\n</TIT>");
        // A server of its own, so the edited content never reaches the shared server.
        try (EdugenServer own = EdugenServer.start(dir)) {
            own.register("nils", "pw");
            own.follow(own.login("nils", "pw"));
            try (AppletHostRunner host = AppletHostRunner.open(own, "/edugen?sid=nils&msg=10&course=demo")) {
                assertEquals("Cell membrane", item(tree(host), "0/0/1").getName());
            }
            assertTrue(own.msg("nils", 7009, "&path=0/0/1&treeid=content").header("Location").contains("/pages/p12.htm"));
        }
    }

    @Test
    public void linkToAPageById() throws Exception {
        try (AppletHostRunner host = open("lisa")) {
            tree(host);
            String link = "edugen?sid=lisa&msg=7000&pageid=p22";
            assertTrue(host.frame("content").getText().contains("href=\"" + link + "\""));
            host.link(link, "content");
            assertTrue(host.frame("content").getText().contains("<h2>Respiration</h2>"));
        }
    }

    @Test
    public void firstPageOnOpenLastVisitedOnReopenAndVisitedMarks() throws Exception {
        try (AppletHostRunner host = open("vera")) {
            NetGetTreeView tree = tree(host);
            // A first open shows the course's first page and selects 0/0/0.
            assertTrue(host.frame("content").getText().contains("<h2>What a cell is</h2>"));
            assertEquals("0/0/0", tree.getSelectedItemPath());
            assertTrue(host.frame("content").getText().contains("href=\"edugen?sid=vera&msg=2032\""));
            host.link("edugen?sid=vera&msg=2032", "content");
            assertTrue(host.frame("content").getText().contains("<h2>Cell membrane</h2>"));
            // Sent before the host closes; the second open must then start at the last visited
            // page, 0/0/1, with both visited pages marked and 0/0/2 not.
            server.msg("vera", 5, "");
        }
        try (AppletHostRunner host = open("vera")) {
            NetGetTreeView tree = tree(host);
            assertTrue(host.frame("content").getText().contains("<h2>Cell membrane</h2>"));
            assertEquals("0/0/1", tree.getSelectedItemPath());
            assertTrue(item(tree, "0/0/0").isVisited());
            assertTrue(item(tree, "0/0/1").isVisited());
            assertFalse(item(tree, "0/0/2").isVisited());
        }
    }

    /** A visited page (not the selected one) is drawn in the visited colour of tree.htm (VTextColor #800080), an unvisited one is not. */
    @Test
    public void visitedPageInTheVisitedColour() throws Exception {
        try (AppletHostRunner host = open("vic")) {
            NetGetTreeView tree = tree(host);
            click(host, tree, "0/0/1");
            assertTrue(item(tree, "0/0/0").isVisited());
            assertFalse(item(tree, "0/0/2").isVisited());
            PaintView view = ((TreeCtrl) tree.m_treeCtrl).m_paintView;
            int h = ((TreeCtrl) tree.m_treeCtrl).getItemAssistant().getItemHeight();
            BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
            // Paints again on each try until the colours match, since the visited mark can be
            // drawn after the click; a row's band starts at row times item height.
            host.until(() -> {
                EventQueue.invokeAndWait(() -> view.paint(image.getGraphics()));
                return visitedColour(image, row(tree, "0/0/0") * h, h) && !visitedColour(image, row(tree, "0/0/2") * h, h);
            });
        }
    }

    static boolean visitedColour(BufferedImage image, int top, int height) {
        // Masks off alpha and looks for one pixel of exactly 0x800080 in the band; for row 2 with
        // height 16 it scans y 32 to 47.
        for (int y = top; y < top + height; y++)
            for (int x = 0; x < image.getWidth(); x++)
                if ((image.getRGB(x, y) & 0xFFFFFF) == 0x800080) return true;
        return false;
    }

    @Test
    public void treePollsAndAppliesQueuedChanges() throws Exception {
        try (AppletHostRunner host = open("paul")) {
            NetGetTreeView tree = tree(host);
            assertFalse(((TreeFolder) item(tree, "0/1")).getOpen());
            // The link, not the tree, opens p22: the tree has to find out through its poll, select
            // 0/1/1 and open its closed folder.
            host.link("edugen?sid=paul&msg=7000&pageid=p22", "content");
            host.until(() -> "0/1/1".equals(tree.getSelectedItemPath()));
            assertTrue(((TreeFolder) item(tree, "0/1")).getOpen());

            host.mark();
            // Replaces the frameset, so a new tree applet starts; its items are different, with
            // "1" selected at first and a new "2" after p31 is visited.
            host.link("edugen?sid=paul&msg=6005&flag=true", "frameset");
            host.waitFor("started tree");
            NetGetTreeView history = tree(host);
            assertEquals("1", history.getSelectedItemPath());
            host.link("edugen?sid=paul&msg=7000&pageid=p31", "content");
            host.until(() -> "2".equals(history.getSelectedItemPath()));
            assertEquals("ch3: Genes", item(history, "2").getName());
        }
    }

    /** A finished test: the tree gets the server's update of the Completed Practice folder through its poll. */
    @Test
    public void finishedTestAppearsInItsFolderThroughThePoll() throws Exception {
        try (AppletHostRunner host = open("tess")) {
            NetGetTreeView tree = tree(host);
            // Before the test is finished the Completed Practice folder has no item at 1/6/0.
            assertEquals(null, item(tree, "1/6/0"));
            // Opens the test, starts it in practice mode, saves one answered question with the
            // time and finishes it through 4012, all without the tree, which must then see the new
            // item through its poll.
            server.msg("tess", 7000, "&pageid=ch2t");
            server.msg("tess", 3006, "&tmode=1");
            server.msg("tess", 4051, "");
            server.msg("tess", 4050, "&strtime=5&strquiz=1;0;0;1;1;0;&active=0");
            server.msg("tess", 4012, "&file=false");
            host.until(() -> item(tree, "1/6/0") != null);
            assertEquals("Energy test 1", item(tree, "1/6/0").getName());
        }
    }
}
