package com.quanerio.edugen.client.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.quanerio.edugen.test.AppletHostRunner.field;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.client.testing.gfxquizzlib.AnswerTD;
import com.quanerio.edugen.client.testing.gfxquizzlib.GfxQuizz;
import com.quanerio.edugen.client.testing.gfxquizzlib.ViewerLink;
import com.quanerio.edugen.test.AppletHostRunner;
import com.quanerio.edugen.test.EdugenServer;

/**
 * The test applets (TestingView and QuizzApplet with Head, Quizz and the question classes) on the
 * test pages of the real server, in the applet host, driven by mouse and key events as a user.
 */
public class QuizzAppletTest {
    static EdugenServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = EdugenServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /** Logs nick in, opens the test item and starts the test in the host (the welcome page's link). */
    static AppletHostRunner startTest(String nick, String item, int tmode) throws Exception {
        server.openCourse(nick, "demo");
        server.msg(nick, 7000, "&pageid=" + item);
        return AppletHostRunner.open(server, "/edugen?sid=" + nick + "&msg=3006&tmode=" + tmode);
    }

    /** Loads path in the top window (as the tree or a link does) and waits for the new quiz. */
    static QuizzApplet show(AppletHostRunner host, String path) throws Exception {
        host.mark();
        host.host.showDocument(new URL("http://127.0.0.1:" + server.port + path), "_top");
        host.waitFor("started QuizzApplet");
        return loaded(host);
    }

    /** Waits until the quiz of the QuizzApplet on the page is built and its pictures are loaded. */
    static QuizzApplet loaded(AppletHostRunner host) throws Exception {
        QuizzApplet q = host.applet(QuizzApplet.class);
        host.until(() -> q.m_Quizz != null && q.m_Quizz.m_IsLoading && q.m_Quizz.m_Answer != null
                && !q.m_Quizz.m_Answer.mLoad && !(Boolean) field(q.m_Quizz.m_Answer, "mCalCoord"));
        return q;
    }

    /** Question page of the running test of nick, as a click on it in the tree. */
    static QuizzApplet question(AppletHostRunner host, String nick, int page) throws Exception {
        return show(host, "/edugen?sid=" + nick + "&msg=7009&treeid=content&path=0/0/3/" + page);
    }

    static void mouse(Component c, int id, int x, int y) throws Exception {
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    /** A click at x,y of the answer area of the quiz. */
    static void clickAnswer(Quizz quizz, int x, int y) throws Exception {
        int top = quizz.mGfxQuizz.yAnswer;
        mouse(quizz, MouseEvent.MOUSE_PRESSED, x, y + top);
        mouse(quizz, MouseEvent.MOUSE_RELEASED, x, y + top);
    }

    /** A drag from x1,y1 to x2,y2 of the answer area of the quiz. */
    static void dragAnswer(Quizz quizz, int x1, int y1, int x2, int y2) throws Exception {
        int top = quizz.mGfxQuizz.yAnswer;
        mouse(quizz, MouseEvent.MOUSE_PRESSED, x1, y1 + top);
        mouse(quizz, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2 + top);
        mouse(quizz, MouseEvent.MOUSE_DRAGGED, x2, y2 + top);
        mouse(quizz, MouseEvent.MOUSE_RELEASED, x2, y2 + top);
    }

    /** Key presses on the quiz, as the AWT delivers them to its keyDown (the focus is not needed). */
    static void type(Quizz quizz, String text) throws Exception {
        for (char ch : text.toCharArray())
            EventQueue.invokeAndWait(() -> quizz.postEvent(new Event(quizz, System.currentTimeMillis(), Event.KEY_PRESS, 0, 0, ch, 0)));
    }

    static void press(AppletHostRunner host, Component button) throws Exception {
        host.click(button, 10, 10);
    }

    /** The visible feedback window ("Response") of the quiz, or null. */
    static ViewerLink feedback(Quizz quizz) throws Exception {
        ViewerLink f = quizz.m_Link == null ? null : (ViewerLink) field(quizz.m_Link, "m_Map");
        return f != null && f.isShowing() ? f : null;
    }

    static Viewer zoom() {
        for (Frame f : Frame.getFrames())
            if (f instanceof Viewer && f.isShowing()) return (Viewer) f;
        return null;
    }

    /** Gives the right answer to the question shown, by its type. */
    static void answer(Quizz quizz) throws Exception {
        GfxQuizz g = quizz.mGfxQuizz;
        String type = g.getClass().getSimpleName();
        if (type.equals("MULTY_CHOICE")) {
            Rectangle[] boxes = (Rectangle[]) field(quizz.m_Answer, "pCB");
            for (int i = 0; i < g.CountAns; i++)
                if (g.RightAns[i]) clickAnswer(quizz, boxes[i].x + 5, boxes[i].y + boxes[i].height / 2);
        } else if (type.equals("DRAG_DROP")) {
            // the mask of q103: red and green starts on the left, blue and yellow stops on the right
            dragAnswer(quizz, 30, 35, 280, 35);
            dragAnswer(quizz, 30, 105, 280, 105);
        } else if (type.equals("HOT_SPOT")) {
            // the mask of q104: the green area (answer 2) is at 120..180, 30..90 of the picture
            int dx = (Integer) field(quizz.m_Answer, "m_dx"), dy = (Integer) field(quizz.m_Answer, "m_dy");
            clickAnswer(quizz, dx + 150, dy + 60);
        } else if (type.equals("HOT_TEXT")) {
            Rectangle r = (Rectangle) g.m_vRectEdit.elementAt(0);
            clickAnswer(quizz, r.x + r.width / 2, r.y + r.height / 2);
        } else if (type.equals("TEXT_ENTRY")) {
            Rectangle r = (Rectangle) g.m_vRectEdit.elementAt(0);
            clickAnswer(quizz, r.x + 3, r.y + r.height / 2);
            type(quizz, "Nucleus");
        } else if (type.equals("TEXT_DROP")) {
            AnswerTD td = (AnswerTD) quizz.m_Answer;
            for (int i = 0; i < 2; i++) {
                Rectangle from = (Rectangle) td.m_vRectDrag.elementAt(i), to = (Rectangle) g.m_vRectEdit.elementAt(i);
                dragAnswer(quizz, from.x + 5, from.y + from.height / 2, to.x + to.width / 2, to.y + to.height / 2);
            }
        } else {
            throw new AssertionError(type);
        }
    }

    @Test
    public void everyQuestionTypeIsAnsweredCheckedResetAndShown() throws Exception {
        try (AppletHostRunner host = startTest("anna", "ch1t", 1)) {
            QuizzApplet q = loaded(host);
            // header: the test's name, no clock in a practice test, Finish Assessment; the first question
            assertEquals("Cells test", q.m_Head.mNameTest);
            assertEquals(1, q.m_Head.mType);
            assertEquals("HOT_TEXT", q.m_Quizz.mGfxQuizz.getClass().getSimpleName());
            assertEquals(0, q.m_Quizz.mActivePage);

            String[] types = {"HOT_TEXT", "TEXT_ENTRY", "TEXT_DROP", "DRAG_DROP", "HOT_SPOT", "MULTY_CHOICE", "MULTY_CHOICE"};
            for (int page = 0; page < types.length; page++) {
                Quizz quizz = question(host, "anna", page).m_Quizz;
                assertEquals(types[page], quizz.mGfxQuizz.getClass().getSimpleName());
                assertFalse(quizz.butCheck.isEnabled());
                answer(quizz);
                host.until(() -> quizz.butCheck.isEnabled());
                press(host, quizz.butCheck);
                assertEquals(types[page], 1, quizz.m_USER_OK);
                host.until(() -> feedback(quizz) != null);
                // the checked answer went to the server
                String test = server.msg("anna", 4019, "").data().readUTF();
                assertTrue(test, test.split("\\|")[page + 1].startsWith("1;"));

                press(host, quizz.butReset);
                host.until(() -> feedback(quizz) == null);
                assertFalse(types[page], quizz.m_ShowRightAns);
                press(host, quizz.butShow);
                // (drag and drop and text drop move the pieces into place first)
                host.until(() -> quizz.m_ShowRightAns && feedback(quizz) != null);
                assertEquals("CORRECT ANSWER IS SHOWN", quizz.m_Link.m_Str_ShowAnswer);
            }

            // Finish Assessment ends the test: the server keeps it as completed
            host.mark();
            press(host, host.applet(QuizzApplet.class).m_Head.getComponent(0));
            host.waitFor("showDocument target=_top url=.*msg=4012&file=false");
            assertTrue(server.msg("anna", 4019, "").data().readUTF().startsWith("2;"));
        }
    }

    @Test
    public void answersStayAfterReloadFeedbackPlaceIsSavedPictureZooms() throws Exception {
        try (AppletHostRunner host = startTest("bert", "ch1t", 1)) {
            loaded(host);
            // the cell question has a picture larger than its place: the zoom button shows it whole
            Quizz quizz = question(host, "bert", 5).m_Quizz;
            assertTrue(quizz.mGfxQuizz.m_Zoom);
            press(host, quizz.butZoom);
            host.until(() -> zoom() != null && zoom().getWidth() >= 400 && zoom().getHeight() >= 300);
            Viewer viewer = zoom();
            EventQueue.invokeAndWait(() -> viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING)));
            host.until(() -> zoom() == null && quizz.m_Question.Map == null);

            answer(quizz);
            press(host, quizz.butCheck);
            host.until(() -> feedback(quizz) != null);
            // moving the feedback window is kept by the server (4052) for the next windows
            ViewerLink link = feedback(quizz);
            // the window is shown, then put in its place (the middle of the screen): the user moves it from there
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            int x = (screen.width - quizz.m_Link.mWidth) / 2, y = (screen.height - quizz.m_Link.mHeight) / 2;
            host.until(() -> link.getX() == x && link.getY() == y);
            EventQueue.invokeAndWait(() -> link.setLocation(x + 150, y));
            // as after a user's move, the window system reports it once the window stands there
            host.until(() -> link.getLocationOnScreen().x == x + 150);
            EventQueue.invokeAndWait(() -> link.dispatchEvent(new ComponentEvent(link, ComponentEvent.COMPONENT_MOVED)));
            host.until(() -> server.msg("bert", 4051, "").data().readUTF().startsWith("150;0;"));

            // the hot text question answered wrong ("membrane"), and both reloaded: answers and results are back
            Quizz hot = question(host, "bert", 0).m_Quizz;
            Rectangle r = (Rectangle) hot.mGfxQuizz.m_vRectEdit.elementAt(1);
            clickAnswer(hot, r.x + r.width / 2, r.y + r.height / 2);
            press(host, hot.butCheck);
            assertEquals(0, hot.m_USER_OK);
            assertEquals(1, hot.m_ShowLink);
            hot = question(host, "bert", 0).m_Quizz;
            assertEquals(0, hot.m_USER_OK);
            assertEquals(0, hot.m_Answer.iStart[0]);
            assertEquals(1, hot.m_Answer.iStart[1]);
            Quizz again = question(host, "bert", 5).m_Quizz;
            assertEquals(1, again.m_USER_OK);
            assertEquals(1, again.m_Answer.iStart[0]);
            assertEquals(0, again.m_Answer.iStart[1]);
            // its feedback window opens again
            host.until(() -> feedback(again) != null);
        }
        // the page changes of an answered test reach the server as 4020
        assertTrue(server.output().contains("edugen?sid=bert&msg=4020&active="));
    }

    @Test
    public void wordTypedAfterAClickIntoTheTextBoxIsTheAnswer() throws Exception {
        try (AppletHostRunner host = startTest("tia", "ch1t", 1)) {
            loaded(host);
            Quizz quizz = question(host, "tia", 1).m_Quizz;
            host.until(quizz::isShowing);
            // the user's click and keys through the display, to the window and component that have the focus
            Rectangle r = (Rectangle) quizz.mGfxQuizz.m_vRectEdit.elementAt(0);
            Point p = quizz.getLocationOnScreen();
            Robot robot = new Robot();
            robot.setAutoDelay(20);
            robot.mouseMove(p.x + r.x + 3, p.y + quizz.mGfxQuizz.yAnswer + r.y + r.height / 2);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            robot.waitForIdle();
            for (char ch : "nucleus".toCharArray()) {
                robot.keyPress(KeyEvent.getExtendedKeyCodeForChar(ch));
                robot.keyRelease(KeyEvent.getExtendedKeyCodeForChar(ch));
            }
            robot.keyPress(KeyEvent.VK_ENTER);
            robot.keyRelease(KeyEvent.VK_ENTER);
            host.until(() -> quizz.butCheck.isEnabled());
            press(host, quizz.butCheck);
            String test = server.msg("tia", 4019, "").data().readUTF();
            assertTrue(test, test.split("\\|")[2].startsWith("1;") && test.split("\\|")[2].contains("nucleus"));
        }
    }

    @Test
    public void typingAfterTheShownAnswerGoesOnAtItsEnd() throws Exception {
        try (AppletHostRunner host = startTest("tom", "ch1t", 1)) {
            loaded(host);
            Quizz quizz = question(host, "tom", 1).m_Quizz;
            Rectangle r = (Rectangle) quizz.mGfxQuizz.m_vRectEdit.elementAt(0);
            clickAnswer(quizz, r.x + 3, r.y + r.height / 2);
            type(quizz, "mitochondrion");
            host.until(() -> quizz.butCheck.isEnabled());
            press(host, quizz.butCheck);
            // a wrong answer checked: Show gives the right one
            host.until(() -> quizz.butShow.isEnabled());
            press(host, quizz.butShow);
            host.until(() -> quizz.m_ShowRightAns);
            assertEquals("nucleus", quizz.mGfxQuizz.m_vStrEdit.elementAt(0));
            // a press into the box again, and a key before the next paint shows the answer again
            // (each paint does): the text goes on after the shown word
            String[] text = new String[1];
            EventQueue.invokeAndWait(() -> {
                quizz.dispatchEvent(new MouseEvent(quizz, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
                        r.x + 3, r.y + r.height / 2 + quizz.mGfxQuizz.yAnswer, 1, false, MouseEvent.BUTTON1));
                quizz.postEvent(new Event(quizz, System.currentTimeMillis(), Event.KEY_PRESS, 0, 0, 's', 0));
                text[0] = (String) quizz.mGfxQuizz.m_vStrEdit.elementAt(0);
            });
            assertEquals("nucleuss", text[0]);
        }
    }

    @Test
    public void timedTestCountsDownFinishesByItselfAndIsReviewed() throws Exception {
        try (AppletHostRunner host = startTest("cleo", "ch2t", 0)) {
            QuizzApplet q = loaded(host);
            host.mark();
            // the clock starts from the test's 10 s and runs down
            assertEquals(0, q.m_Head.mType);
            host.until(() -> q.m_Head.m_TimeSec < 10 && q.m_Head.strTime.startsWith("00 : 0"));
            answer(q.m_Quizz);
            press(host, q.m_Quizz.butCheck);
            // no feedback in a timed test: the next question comes
            host.until(() -> q.m_Quizz.mActivePage == 1 && q.m_Quizz.m_IsLoading);
            assertNull(feedback(q.m_Quizz));
            // at 0 the test finishes itself (4012), scored and kept by the server, and the course is free again
            host.waitFor("showDocument target=_top url=.*msg=4012&file=false");
            String done = server.msg("cleo", 4019, "").data().readUTF();
            assertTrue(done, done.startsWith("2;") && done.split("\\|")[1].startsWith("1;"));
            assertEquals(302, server.msg("cleo", 7000, "&pageid=p11").status);
        }
        // the completed test from the tree: its answers, and nothing more to finish
        try (AppletHostRunner host = AppletHostRunner.open(server, "/edugen?sid=cleo&msg=7000&gid=0@ch2t@1@0")) {
            QuizzApplet q = loaded(host);
            assertEquals(2, q.m_Head.mType);
            assertFalse(q.m_Head.getComponent(0).isEnabled());
            assertEquals(1, q.m_Quizz.m_USER_OK);
        }
    }
}
