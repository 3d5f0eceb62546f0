package com.quanerio.edugen.server.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.quanerio.edugen.test.EdugenServer.utf;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.test.EdugenServer;
import com.quanerio.edugen.test.EdugenServer.Response;

/**
 * Tests of the demo course through the real server: a test item starts a test, the test applets'
 * messages keep its state, finishing scores and stores it and feeds tracking, a completed test is
 * reviewed, and a timed test blocks the course.
 */
public class TestingTest {
    /**
     * One server serves every test of the class; each test uses its own nick, so the sessions and
     * stored user data of the tests never meet.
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

    /** Opens the test item in the tree and starts the test in mode tmode (0 timed, 1 practice). */
    static Response startTest(String nick, String item, int tmode) throws IOException {
        Response r = server.msg(nick, 7000, "&pageid=" + item);
        // The tree item itself only redirects to the welcome page; the test starts with the 3006
        // sent after it.
        assertEquals("edugen?sid=" + nick + "&msg=3&file=/media/tracking/welcome.htm&course=demo", r.header("Location"));
        return server.msg(nick, 3006, "&tmode=" + tmode);
    }

    @Test
    public void testItemOpensWelcomePageThatStartsTheTest() throws Exception {
        server.openCourse("tina", "demo");
        Response welcome = server.follow(server.msg("tina", 7000, "&pageid=ch1t"));
        assertTrue(welcome.text(), welcome.text().contains("href=\"edugen?sid=tina&msg=3006&tmode=1\">Practice test"));
        assertTrue(welcome.text().contains("href=\"edugen?sid=tina&msg=3006&tmode=0\">Timed test"));

        Response r = server.msg("tina", 3006, "&tmode=1");
        assertEquals("edugen?sid=tina&msg=3&file=/media/testing/q500.htm&course=demo", r.header("Location"));
        String page = server.follow(r).text();
        assertTrue(page, page.contains("<applet code=\"TestingView\" name=\"TestingView\" width=\"600\" height=\"442\">"));
        assertTrue(page.contains("<applet code=\"com.quanerio.edugen.client.testing.QuizzApplet\""));
        assertTrue(page.contains("<param name=\"sid\" value=\"tina\">"));

        // practice mode, 510 s, page 0, the quizzes of the three pages before the test (newest first),
        // picture set, test type 3 (content test), and one empty state per question
        String test = utf(server.msg("tina", 4019, ""));
        // The header fields are ';'-separated: mode, seconds, page, 3, then the name and the seven
        // question ids. After them come the picture set ([5-9]) and the test type. The eight '|'
        // are followed by empty states.
        assertTrue(test, test.matches("1;510;0;3;Cells_test;105;106;107;103;104;101;102;[5-9];3;\\|{8}"));
        // the practice test leaves the course free
        assertEquals(302, server.msg("tina", 7000, "&pageid=p11").status);
    }

    @Test
    public void answerStateAndFeedbackPlaceAreKept() throws Exception {
        server.openCourse("uma", "demo");
        startTest("uma", "ch1t", 1);
        // before the page has asked for its link (4051) the state is not taken
        server.msg("uma", 4050, "&strtime=510&strquiz=1;0;0;1;0;0;&active=0");
        assertTrue(utf(server.msg("uma", 4019, "")).endsWith(";||||||||"));

        // Before any move, the feedback window sits at 0;0.
        assertEquals("0;0;&#160;", utf(server.msg("uma", 4051, "")));
        assertEquals("ok", utf(server.msg("uma", 4050, "&strtime=510&strquiz=1;0;0;1;0;0;&active=0")));
        assertEquals("ok", utf(server.msg("uma", 4050, "&strtime=500&strquiz=0;1;0;1;0;1;0;0;&active=1")));
        // 4020 moves the page to 3, and that shows as the third header field. The seconds come
        // from the last 4050 (500), not the first (510).
        assertEquals("ok", utf(server.msg("uma", 4020, "&active=3")));
        assertEquals("ok", utf(server.msg("uma", 4052, "&x=150&y=-40")));
        // the reloaded page gets the answers, the page and the feedback window's place
        String test = utf(server.msg("uma", 4019, ""));
        assertTrue(test, test.startsWith("1;500;3;3;Cells_test;"));
        assertTrue(test, test.endsWith(";|1;0;0;1;0;0;|0;1;0;1;0;1;0;0;||||||"));
        // Negative coordinates are kept as sent.
        assertEquals("150;-40;&#160;", utf(server.msg("uma", 4051, "")));

        // Logging out (5) and reopening proves the window's place is stored, not only held in the
        // session.
        server.msg("uma", 5, "");
        server.openCourse("uma", "demo");
        assertTrue(utf(server.msg("uma", 4051, "")).startsWith("150;-40;"));
    }

    @Test
    public void finishScoresStoresAndUpdatesTracking() throws Exception {
        server.openCourse("vic", "demo");
        startTest("vic", "ch2t", 0);
        // timed: 5 s per question, Respiration (202) then Photosynthesis (201)
        assertTrue(utf(server.msg("vic", 4019, "")).startsWith("0;10;0;3;Energy_test;202;201;"));
        // Without this 4051, the two 4050 states below would be ignored, as in
        // answerStateAndFeedbackPlaceAreKept.
        server.msg("vic", 4051, "");
        server.msg("vic", 4050, "&strtime=5&strquiz=1;0;0;1;1;0;&active=0");
        server.msg("vic", 4050, "&strtime=4&strquiz=0;1;0;1;0;&active=1");
        // finishing opens the test's report
        assertEquals("edugen?sid=vic&msg=3&file=/media/reporting/report.htm&course=demo",
                server.msg("vic", 4012, "&file=false").header("Location"));

        // the finished test is kept as completed (mode 2) under its numbered name
        String done = utf(server.msg("vic", 4019, ""));
        // Mode 0 becomes 2 and the name gains "_1". The seconds are the last strtime sent (4), and
        // the page is the last active (1).
        assertTrue(done, done.startsWith("2;4;1;3;Energy_test_1;202;201;"));
        server.msg("vic", 5, "");

        byte[] data = Files.readAllBytes(server.dir.resolve("users/vic/demo.edugen"));
        // ISO-8859-1 maps each byte to one char, so any file content decodes and the regex can run
        // over it.
        String text = new String(data, StandardCharsets.ISO_8859_1);
        // (?s) lets ".*" cross the line breaks of the stored file.
        assertTrue(text, text.matches("(?s).*2;4;1;3;Energy_test_1;202;201;[5-9];3;\\|1;0;0;1;1;0;\\|0;1;0;1;0;\\|.*"));
        assertTrue(text.contains("Energy test 1"));
        // knowledge map cells: 4 (Respiration) answered right, 3 (Photosynthesis) wrong, the rest untouched
        DataInputStream in = server.stored("vic", "demo", "KnMap");
        // Record layout: an int count, then per cell an int id, two floats (know, norm) and an int
        // question count.
        int n = in.readInt();
        assertEquals(7, n);
        for (int i = 0; i < n; i++) {
            int cell = in.readInt();
            float know = in.readFloat(), norm = in.readFloat();
            int cur = in.readInt();
            // Question 202 was right, so cell 4 gets know 1, norm 1 and one question. Question 201
            // was wrong, so cell 3 gets 0/1 and one question.
            float[] expected = cell == 4 ? new float[] {1, 1, 1} : cell == 3 ? new float[] {0, 1, 1} : new float[] {0, 0, 0};
            assertEquals("know of cell " + cell, expected[0], know, 0);
            assertEquals("norm of cell " + cell, expected[1], norm, 0);
            assertEquals("questions of cell " + cell, (int) expected[2], cur);
        }
    }

    @Test
    public void completedTestIsReviewedFromTheTree() throws Exception {
        server.openCourse("walt", "demo");
        startTest("walt", "ch1t", 1);
        server.msg("walt", 4051, "");
        server.msg("walt", 4050, "&strtime=510&strquiz=1;0;0;1;0;0;&active=0");
        server.msg("walt", 4012, "&file=false");
        // the last report of the session (4055, 4057)
        String report = server.follow(server.msg("walt", 4055, "")).text();
        assertTrue(report, report.contains("<h2>Report: Demo course</h2>") && report.contains("<td>Correct:</td><td>1</td>"));
        server.msg("walt", 5, "");
        server.openCourse("walt", "demo");

        // third question of the first completed practice test of ch1t
        Response r = server.msg("walt", 7000, "&gid=1@ch1t@1@2");
        assertEquals("edugen?sid=walt&msg=3&file=/media/testing/q500n.htm&course=demo", r.header("Location"));
        assertTrue(server.follow(r).text().contains("code=\"TestingView\""));
        assertEquals("2;510;2;3;Cells_test_1;105;106;107;103;104;101;102;",
                utf(server.msg("walt", 4019, "")).substring(0, 51));

        // from the report: question 1 of the last test, with the way back to the report
        r = server.msg("walt", 4073, "&PRM_ACTIVE_QUESTION=1");
        assertEquals("edugen?sid=walt&msg=3&file=/media/testing/q500cn.htm&course=demo", r.header("Location"));
        assertTrue(utf(server.msg("walt", 4019, "")).startsWith("2;510;0;"));
        // Here the feedback text carries the link back to the report (4055) in place of the &#160;
        // of a normal run.
        assertEquals("0;0;<P CLASS=\"text1\"><a href=edugen?sid=walt&msg=4055>Back to report</a></p>",
                utf(server.msg("walt", 4051, "")));
    }

    @Test
    public void timedTestBlocksTheCourseUntilFinished() throws Exception {
        server.openCourse("xena", "demo");
        startTest("xena", "ch2t", 0);
        Response r = server.msg("xena", 7000, "&pageid=p11");
        // Status 200 rather than a redirect: the alert page is served in place of p11.
        assertEquals(200, r.status);
        assertTrue(r.text(), r.text().contains("A timed test is running"));
        assertTrue(r.text().contains("href=\"edugen?sid=xena&msg=7017\">Back to the test"));
        // Starting another test (3006) and 6010 are refused the same way while the timed test
        // runs.
        assertTrue(server.msg("xena", 3006, "&tmode=1").text().contains("A timed test is running"));
        assertTrue(server.msg("xena", 6010, "").text().contains("A timed test is running"));
        // a page chosen in the tree is refused by the test controller, with the way back to the test
        String alert = server.follow(server.msg("xena", 7009, "&treeid=content&path=0/0/0")).text();
        assertTrue(alert, alert.contains("<p>A timed test is running: finish it first.</p>"));
        assertTrue(alert.contains("href=\"edugen?sid=xena&msg=7017\">OK"));
        // the test's own messages and the way back still pass
        assertTrue(utf(server.msg("xena", 4019, "")).startsWith("0;10;0;"));
        // 7017 is the way back; it reopens the course frames.
        assertEquals("edugen?sid=xena&msg=3&file=/frames.htm&course=demo", server.msg("xena", 7017, "").header("Location"));

        // Finishing with 4012 lifts the block, so p11 redirects to its page again.
        server.msg("xena", 4012, "&file=false");
        r = server.msg("xena", 7000, "&pageid=p11");
        assertEquals("edugen?sid=xena&msg=3&file=/pages/p11.htm&course=demo", r.header("Location"));
    }

    @Test
    public void anotherTestWaitsUntilThePracticeTestIsLeft() throws Exception {
        server.openCourse("yuri", "demo");
        startTest("yuri", "ch1t", 1);
        // the Energy test (third item of chapter 2) chosen in the tree while the practice test runs
        String alert = server.follow(server.msg("yuri", 7009, "&treeid=content&path=0/1/2")).text();
        assertTrue(alert, alert.contains("<p>The practice test is not finished. Leave it?</p>"));
        assertTrue(alert.contains("href=\"edugen?sid=yuri&msg=2057\">Yes</a> <a href=\"edugen?sid=yuri&msg=7017\">No"));
        // "Yes" opens the waiting item: the course frames come back with its welcome page
        assertEquals("edugen?sid=yuri&msg=3&file=/frames.htm&course=demo", server.msg("yuri", 2057, "").header("Location"));
        String frames = server.msg("yuri", 3, "&file=treeframes.htm&course=demo").text();
        assertTrue(frames, frames.contains("<frame name=\"content\" src=\"edugen?sid=yuri&msg=3&file=media/tracking/welcome.htm&course=demo\">"));
    }

    /**
     * The timeout makes a hung start fail the test instead of stalling the run.
     */
    @Test(timeout = 60000)
    public void courseOpensWithoutItsQuizBank() throws Exception {
        // The work copy is private to this server, so deleting the bank leaves the shared server
        // untouched.
        Path dir = EdugenServer.copyWork();
        Files.delete(dir.resolve("demo/media/testing/bank/quizbank.tst"));
        try (EdugenServer own = EdugenServer.start(dir)) {
            assertEquals(200, own.openCourse("qb1", "demo").status);
            // The test item still redirects even though the quiz bank is gone.
            assertEquals(302, own.msg("qb1", 7000, "&pageid=ch1t").status);
        }
    }
}
