package com.quanerio.edugen.server.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.test.EdugenServer;
import com.quanerio.edugen.test.EdugenServer.Response;

/**
 * Reports in the demo course through the real server: a finished test opens its report, the report
 * goes to the reports folder of the tree and is shown again from there, the report buttons close it
 * and update tracking, summaries on course open, customising, the report preferences, and reports
 * kept per user and course.
 */
public class ReportingTest {
    static EdugenServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = EdugenServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /** A right and a wrong answer state of a question, as the quiz applet saves them (4050). */
    static final String RIGHT = "1;0;0;1;1;0;", WRONG = "0;1;0;1;0;";

    /**
     * Takes the test of a tree item as the test applets do: starts it (tmode 0 timed, 1 practice),
     * answers its first questions with these states, then finishes it (4012) at the time given by
     * when ("&day=..&hour=.."); returns the answer to 4012.
     */
    static Response finish(String nick, String item, int tmode, String when, String... answers) throws IOException {
        return finish(server, nick, item, tmode, when, answers);
    }

    /** The same on server s. */
    static Response finish(EdugenServer s, String nick, String item, int tmode, String when, String... answers) throws IOException {
        s.msg(nick, 7000, "&pageid=" + item);
        s.msg(nick, 3006, "&tmode=" + tmode);
        s.msg(nick, 4051, "");
        for (int i = 0; i < answers.length; i++)
            s.msg(nick, 4050, "&strtime=4&strquiz=" + answers[i] + "&active=" + i);
        return s.msg(nick, 4012, "&file=false" + when);
    }

    /** The page a redirect leads to, with the &amp; of the report links as plain &. */
    static String page(Response r) throws IOException {
        return server.follow(r).text().replace("&amp;", "&");
    }

    /** The reports listed in a reports folder of the tree (path 2/0 timed, 2/1 practice), in tree order. */
    static List<String> folder(String nick, String path) throws IOException {
        return folder(nick, path, path.endsWith("0") ? "Timed Test Reports" : "Practice Test Reports");
    }

    /** The reports listed in the reports folder of this name at path in the tree, in tree order. */
    static List<String> folder(String nick, String path, String name) throws IOException {
        server.msg(nick, 2014, "&path=2&treeid=content&state=true");
        server.msg(nick, 2014, "&path=" + path + "&treeid=content&state=true");
        String tree = server.msg(nick, 2007, "&treeid=content").text();
        String in = tree.substring(tree.indexOf(name));
        in = in.substring(0, in.indexOf('}'));
        List<String> names = new ArrayList<>();
        for (Matcher m = Pattern.compile("[\\w ]+: \\d+").matcher(in); m.find(); ) names.add(m.group());
        return names;
    }

    /** The areas of a report with their scores. */
    static List<String> areas(String report) {
        List<String> areas = new ArrayList<>();
        for (Matcher m = Pattern.compile("<p>([\\w ]+: \\d+%)</p>").matcher(report); m.find(); ) areas.add(m.group(1));
        return areas;
    }

    /** The exam's and the objective-area test's reports give each area its score, and are listed in their folders, newest first. */
    @Test
    public void examAndObjectiveAreaReportsShowEachAreaInTheirFolders() throws Exception {
        server.openCourse("kim", "demo");
        // two timed exams of 4 questions, each on an area of its own: the first answer wrong
        for (int hour : new int[] {9, 10}) {
            List<String> areas = areas(page(finish("kim", "examt", 0, "&day=1&month=0&year=2026&minutes=0&hour=" + hour, WRONG, RIGHT, RIGHT, RIGHT)));
            assertEquals(areas.toString(), 4, areas.size());
            assertEquals(areas.toString(), 1, areas.stream().filter(a -> a.endsWith(": 0%")).count());
            assertEquals("edugen?sid=kim&msg=3&file=/frames.htm&course=demo", server.msg("kim", 9023, "").header("Location"));
        }
        assertEquals("[Exam: 2, Exam: 1]", folder("kim", "2/2", "Exam Reports").toString());

        // an objective-area test (practice) of What a cell is and Nucleus, one question each
        server.msg("kim", 7000, "&pageid=areat");
        server.msg("kim", 3006, "&tmode=1&sections=1,0,1,0,0&quizPerOA=1&testName=My+areas");
        server.msg("kim", 4051, "");
        server.msg("kim", 4050, "&strtime=4&strquiz=" + RIGHT + "&active=0");
        server.msg("kim", 4050, "&strtime=4&strquiz=" + WRONG + "&active=1");
        String report = page(server.msg("kim", 4012, "&file=false"));
        assertEquals(report, "[What a cell is: 100%, Nucleus: 0%]", areas(report).toString());
        server.msg("kim", 9023, "");
        assertEquals("[My areas: 1]", folder("kim", "2/4", "Objective Area Reports").toString());
    }

    @Test
    public void finishingATestOpensItsReport() throws Exception {
        server.openCourse("ann", "demo");
        Response r = finish("ann", "ch2t", 0, "&day=3&month=4&year=2026&hour=10&minutes=5", RIGHT, WRONG);
        assertEquals("edugen?sid=ann&msg=3&file=/media/reporting/report.htm&course=demo", r.header("Location"));
        String report = page(r);
        assertTrue(report, report.contains("<h2>Report: Demo course</h2>"));
        assertTrue(report.contains("<td>Student:</td><td>First Last</td>"));
        assertTrue(report.contains("<td>Date:</td><td>3 May 2026 10:05</td>"));
        assertTrue(report.contains("<td>Test:</td><td>Timed</td>"));
        assertTrue(report.contains("<td>Questions:</td><td>2</td>"));
        assertTrue(report.contains("<td>Answered:</td><td>2</td>"));
        assertTrue(report.contains("<td>Correct:</td><td>1</td>"));
        assertTrue(report.contains("<td>Score:</td><td>50%</td>"));
        assertTrue(report, report.contains("<td>Time:</td><td> 0 min 06 sec of  0 min 10 sec</td>"));
        // the sections of the test lead to their pages, the questions to the finished test
        assertTrue(report.contains("<a href=\"edugen?sid=ann&msg=7000&pageid=p22\">Respiration</a>"));
        assertTrue(report.contains("<a href=\"edugen?sid=ann&msg=7000&pageid=p21\">Photosynthesis</a>"));
        assertTrue(report.contains("<a href=\"edugen?sid=ann&msg=4073&PRM_ACTIVE_QUESTION=1\">Respiration</a></td><td>correct</td>"));
        assertTrue(report.contains("<a href=\"edugen?sid=ann&msg=4073&PRM_ACTIVE_QUESTION=2\">Photosynthesis</a></td><td>wrong</td>"));
        assertTrue(report.contains("<a href=\"edugen?sid=ann&msg=9024\">All sections to Done</a>"));

        assertEquals("edugen?sid=ann&msg=3&file=/media/testing/q500cn.htm&course=demo",
                server.msg("ann", 4073, "&PRM_ACTIVE_QUESTION=2").header("Location"));
        assertTrue(page(server.msg("ann", 7000, "&pageid=p22")).contains("<h2>Respiration</h2>"));
    }

    @Test
    public void reportsFolderListsTheNewestAndShowsThemAgain() throws Exception {
        server.openCourse("bea", "demo");
        // three practice tests, taken at 11:00, 9:00 and 10:00, each accepted into the folder
        for (int hour : new int[] {11, 9, 10}) {
            finish("bea", "ch1t", 1, "&day=1&month=0&year=2026&minutes=0&hour=" + hour, RIGHT);
            assertEquals("edugen?sid=bea&msg=3&file=/frames.htm&course=demo", server.msg("bea", 9023, "").header("Location"));
        }
        assertEquals("[Cells test: 1, Cells test: 3, Cells test: 2]", folder("bea", "2/1").toString());
        server.msg("bea", 1500, "&tprcount=2");
        assertEquals("[Cells test: 1, Cells test: 3]", folder("bea", "2/1").toString());
        assertEquals("[]", folder("bea", "2/0").toString());

        // from the tree (9005): the report of test 3 with links to its questions in the tree
        String report = page(server.msg("bea", 7000, "&gid=rep_1@ch1t@3@6"));
        assertTrue(report, report.contains("<td>Date:</td><td>1 Jan 2026 10:00</td>"));
        assertTrue(report.contains("<td>Test:</td><td>Practice</td>"));
        assertTrue(report.contains("<a href=\"edugen?sid=bea&msg=7000&gid=1@ch1t@3@0\">"));
        assertFalse(report.contains("msg=9024"));
        // by id (9066), also one the folder no longer lists
        assertTrue(page(server.msg("bea", 9066, "&rid=1@ch1t@2@6")).contains("<td>Date:</td><td>1 Jan 2026 9:00</td>"));
        // the last one (4057), reached from a question of the last test (4056, 4055)
        String question = server.follow(server.msg("bea", 4073, "&PRM_ACTIVE_QUESTION=1")).text();
        assertTrue(question, question.contains("<a href=edugen?sid=bea&msg=4055>Back to report</a>"));
        report = page(server.msg("bea", 4055, ""));
        assertTrue(report, report.contains("<td>Date:</td><td>1 Jan 2026 10:00</td>"));
        assertTrue(report.contains("msg=9024"));
        // a completed test's question links to its report
        String review = page(server.msg("bea", 7000, "&gid=1@ch1t@3@2"));
        assertTrue(review, review.contains("msg=7000&gid=rep_1@ch1t@3@6&rnd="));
    }

    @Test
    public void reportButtonsCloseTheReportAndUpdateTracking() throws Exception {
        server.openCourse("cid", "demo");
        finish("cid", "ch2t", 0, "", RIGHT, WRONG);
        Response r = server.msg("cid", 9024, "");
        assertEquals("edugen?sid=cid&msg=3&file=/frames.htm&course=demo", r.header("Location"));
        assertEquals("[Energy test: 1]", folder("cid", "2/0").toString());
        server.msg("cid", 5, "");
        assertTrue(server.items("cid").get("p21").endsWith(" done"));
        assertTrue(server.items("cid").get("p22").endsWith(" done"));

        server.openCourse("cid", "demo");
        finish("cid", "ch2t", 0, "", RIGHT, RIGHT);
        assertEquals("edugen?sid=cid&msg=3&file=/frames.htm&course=demo", server.msg("cid", 9025, "").header("Location"));
        server.msg("cid", 5, "");
        assertFalse(server.items("cid").get("p21").endsWith(" done"));
        assertFalse(server.items("cid").get("p22").endsWith(" done"));
    }

    /** With a study plan, the buttons move the sections of the test and the test to the plan's Done folder and back (2019). */
    @Test
    public void reportButtonsMoveTheSectionsToTheDoneFolderOfThePlan() throws Exception {
        server.openCourse("jon", "demo");
        server.makePlan("jon");
        // the sections of the plan that the test asks about
        String report = page(finish("jon", "ch2t", 0, "", RIGHT, WRONG));
        assertTrue(report, report.contains("pageid=p22\">Respiration</a></td><td>known</td>"));
        assertTrue(report, report.contains("pageid=p21\">Photosynthesis</a></td><td>revise</td>"));
        assertEquals("edugen?sid=jon&msg=3&file=/frames.htm&course=demo", server.msg("jon", 9024, "").header("Location"));
        server.msg("jon", 5, "");
        assertEquals(new TreeSet<>(Arrays.asList("ch2t", "p21", "p22")), server.doneFolder("jon"));

        server.follow(server.login("jon", "pw"));
        server.follow(server.msg("jon", 10, "&course=demo"));
        finish("jon", "ch2t", 0, "", RIGHT, RIGHT);
        server.msg("jon", 9025, "");
        server.msg("jon", 5, "");
        assertEquals(new TreeSet<>(), server.doneFolder("jon"));
    }

    @Test
    public void summariesOnCourseOpen() throws Exception {
        server.openCourse("dan", "demo");
        finish("dan", "ch1t", 1, "&day=1&month=0&year=2026&hour=10&minutes=0", RIGHT, WRONG, RIGHT);
        server.msg("dan", 9023, "");
        finish("dan", "ch2t", 0, "&day=1&month=0&year=2026&hour=11&minutes=0", RIGHT, WRONG);
        server.msg("dan", 9023, "");
        server.msg("dan", 7000, "&pageid=p12");
        server.msg("dan", 5, "");

        // report=1: the whole summary (9022)
        server.follow(server.login("dan", "pw"));
        assertEquals("edugen?sid=dan&msg=3&file=/frames.htm&course=demo", server.msg("dan", 10, "&course=demo&report=1").header("Location"));
        String summary = page(server.msg("dan", 3, "&course=demo&file=/media/reporting/template.htm"));
        assertTrue(summary, summary.contains("<td>Timed</td><td>1</td><td>2</td><td>2</td><td>1</td><td>50%</td>"));
        assertTrue(summary.contains("<td>Practice</td><td>1</td><td>7</td><td>3</td><td>2</td><td>28%</td>"));
        // the tests in the order of their newest report, each with the links to its reports
        assertTrue(summary.indexOf("<h4>Energy test</h4>") < summary.indexOf("<h4>Cells test</h4>"));
        assertTrue(summary.contains("<a href=\"edugen?sid=dan&msg=9066&rid=0@ch2t@1@1\">1</a>"));
        assertTrue(summary.contains("<h3>Pages read</h3>"));
        server.msg("dan", 5, "");

        // report=2: pages read (9007); report=3: tests (9006)
        server.follow(server.login("dan", "pw"));
        server.msg("dan", 10, "&course=demo&report=2");
        summary = page(server.msg("dan", 3, "&course=demo&file=/media/reporting/template.htm"));
        assertTrue(summary, summary.contains("<h3>Pages read</h3>") && !summary.contains("<h3>Tests</h3>"));
        server.msg("dan", 5, "");
        server.follow(server.login("dan", "pw"));
        server.msg("dan", 10, "&course=demo&report=3");
        summary = page(server.msg("dan", 3, "&course=demo&file=/media/reporting/template.htm"));
        assertTrue(summary, summary.contains("<h3>Tests</h3>") && !summary.contains("<h3>Pages read</h3>"));
        // a page link (9067) to a page the report does not hold gives the pages read (9007)
        server.msg("dan", 9067, "&pid=0");
        summary = page(server.msg("dan", 3, "&course=demo&file=/media/reporting/template.htm"));
        assertTrue(summary, summary.contains("<h3>Pages read</h3>") && !summary.contains("<h3>Tests</h3>"));
    }

    @Test
    public void customisingAndReportPreferences() throws Exception {
        server.openCourse("eve", "demo");
        finish("eve", "ch2t", 0, "&day=1&month=0&year=2026&hour=9&minutes=0", WRONG, RIGHT);
        String custom = page(server.msg("eve", 9061, ""));
        assertTrue(custom, custom.contains("<input value=\"9062\" name=\"msg\" type=\"hidden\">"));
        assertTrue(custom.contains("<input value=\"p22\" name=\"s\" type=\"checkbox\""));
        assertTrue(custom.contains("<input value=\"p21\" name=\"s\" type=\"checkbox\""));
        // the sections checked go to Done, the others to revise
        assertEquals("edugen?sid=eve&msg=3&file=/frames.htm&course=demo", server.msg("eve", 9062, "&custom=p22").header("Location"));
        server.msg("eve", 5, "");
        assertTrue(server.items("eve").get("p22").endsWith(" done"));
        assertFalse(server.items("eve").get("p21").endsWith(" done"));

        server.openCourse("eve", "demo");
        finish("eve", "ch2t", 0, "&day=1&month=0&year=2026&hour=10&minutes=0", RIGHT, RIGHT);
        server.msg("eve", 9061, "");
        assertEquals("edugen?sid=eve&msg=3&file=/frames.htm&course=demo", server.msg("eve", 9069, "").header("Location"));
        assertEquals("[Energy test: 2, Energy test: 1]", folder("eve", "2/0").toString());
        // preferences: the amounts of the report folders
        server.msg("eve", 1500, "&ttrcount=1&tprcount=3&vircount=2&catcount=4&rancount=6&objcount=7");
        assertEquals("[Energy test: 2]", folder("eve", "2/0").toString());
        server.msg("eve", 5, "");
        assertFalse(server.items("eve").get("p22").endsWith(" done"));

        server.openCourse("eve", "demo");
        String prefs = server.msg("eve", 3, "&course=demo&file=/prefs.htm").text();
        assertTrue(prefs, prefs.contains("Reports in the tree (now 1 timed, 3 practice)"));
        // 9071 answers the amount of the folder that QUERY names; the kernel takes a request's answer for a file to show
        server.msg("eve", 9071, "&QUERY=r_tst_time");
        server.msg("eve", 9071, "&QUERY=r_tst_prct");
        assertTrue(server.output().contains("msg=9071&QUERY=r_tst_time\nERROR: File not found ! -> 1\n"));
        assertTrue(server.output().contains("msg=9071&QUERY=r_tst_prct\nERROR: File not found ! -> 3\n"));
        for (String field : new String[] {"ttrcount\" value=\"1", "tprcount\" value=\"3", "vircount\" value=\"2",
                "catcount\" value=\"4", "rancount\" value=\"6", "objcount\" value=\"7"})
            assertTrue(field, prefs.contains("name=\"" + field + "\""));
        assertEquals("[Energy test: 2]", folder("eve", "2/0").toString());
    }

    @Test
    public void reportsAreKeptPerUserAndCourse() throws Exception {
        server.openCourse("gus", "demo");
        finish("gus", "ch2t", 0, "", RIGHT, WRONG);
        server.msg("gus", 9024, "");
        server.msg("gus", 5, "");

        // the summary written on closing the course (9064) shows on the home page after log-in
        String home = server.follow(server.login("gus", "pw")).text();
        assertTrue(home, home.contains("Tests: 50% timed, 0% practice"));
        server.follow(server.msg("gus", 10, "&course=demo"));
        assertEquals("[Energy test: 1]", folder("gus", "2/0").toString());
        assertTrue(page(server.msg("gus", 9066, "&rid=0@ch2t@1@1")).contains("<td>Correct:</td><td>1</td>"));

        server.openCourse("hal", "demo");
        assertEquals("[]", folder("hal", "2/0").toString());
    }

    @Test
    public void reportNumberHasAllItsDigits() throws Exception {
        server.openCourse("ida", "demo");
        for (int i = 0; i < 12; i++) {
            finish("ida", "ch2t", 1, "&day=1&month=0&year=2026&hour=" + i + "&minutes=0", RIGHT);
            server.msg("ida", 9023, "");
        }
        assertEquals("[Energy test: 12, Energy test: 11, Energy test: 10, Energy test: 9, Energy test: 8]",
                folder("ida", "2/1").toString());
    }

    @Test
    public void reportShowsAStudentNameWithAnAmpersand() throws Exception {
        server.msg("global", 1, "&T_NICK=tom&T_PASS1=pw&T_PASS2=pw&T_FIRST=Tom%20%26%20Jerry&T_LAST=Last"
                + "&T_EMAIL=t@example.org&T_PEMAIL=p@example.org&B_REG=Register");
        server.follow(server.login("tom", "pw"));
        server.follow(server.msg("tom", 10, "&course=demo"));
        String report = page(finish("tom", "ch2t", 0, "", RIGHT, WRONG));
        assertTrue(report, report.contains("<h2>Report: Demo course</h2>"));
        assertTrue(report, report.contains("<td>Student:</td><td>Tom & Jerry Last</td>"));
    }

    @Test
    public void testTypeWithoutAReportFormatStillAnswers() throws Exception {
        Path dir = EdugenServer.copyWork();
        Path xml = dir.resolve("demo/media/reporting/reports.xml");
        String text = new String(Files.readAllBytes(xml), StandardCharsets.ISO_8859_1);
        Files.write(xml, text.replaceFirst("<REPORT><TYPE>3</TYPE>(?s:.*?)</REPORT>\n", "").getBytes(StandardCharsets.ISO_8859_1));
        try (EdugenServer own = EdugenServer.start(dir)) {
            own.openCourse("lea", "demo");
            Response r = finish(own, "lea", "ch2t", 0, "", RIGHT, WRONG);
            assertEquals(302, r.status);
            assertEquals("edugen?sid=lea&msg=3&file=/frames.htm&course=demo", r.header("Location"));
        }
    }

    /** A folder that filters on a value the report lacks (no level chosen, no default level) leaves the report out. */
    @Test
    public void folderFilterOnAValueTheReportLacks() throws Exception {
        Path dir = EdugenServer.edit(EdugenServer.copyWork(), "demo/media/reporting/strings.xml", "<default_level>not selected</default_level>", "");
        EdugenServer.edit(dir, "demo/media/reporting/reports.xml", "<select IDENT=\"r_tst_prct\" AMOUNT=\"5\">", "<select IDENT=\"r_tst_prct\" AMOUNT=\"5\"><PROPERTY NAME=\"level\" VALUE=\"Higher\"/>");
        try (EdugenServer own = EdugenServer.start(dir)) {
            own.openCourse("max", "demo");
            finish(own, "max", "ch1t", 1, "", RIGHT);
            assertEquals("edugen?sid=max&msg=3&file=/frames.htm&course=demo", own.msg("max", 9023, "").header("Location"));
        }
    }
}
