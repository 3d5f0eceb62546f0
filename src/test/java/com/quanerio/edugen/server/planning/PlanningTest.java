/*
 * Drives revision planning in the demo course end to end against one server that all tests share:
 * each test sends numbered messages as a given nick and checks the HTML, redirects or binary
 * answers that come back. Every test uses a nick of its own, so plans saved by one test never meet
 * another's. The helpers work together: makePlan runs the whole wizard with the exam 30 days
 * ahead, and agePlan later finds exactly those dates in the saved plan file and shifts them back
 * to fake the passing of weeks. The tree and quizzes helpers decode the binary answers that the
 * applets would read. Dates are computed from today, so expected strings and the saved plan must
 * be built on the same day.
 */
package com.quanerio.edugen.server.planning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.test.EdugenServer;
import com.quanerio.edugen.test.EdugenServer.Response;

/**
 * Revision planning in the demo course over HTTP: the plan wizard (5101-5115, 5151), back and
 * cancel, changing and deleting the plan, the weekly rebuild on course open, the tests the plan
 * starts, and the plan kept per user.
 */
public class PlanningTest {
    /**
     * Set once before any test and shared by all of them; state left by one test stays on the
     * server for the next.
     */
    static EdugenServer server;

    /**
     * One server for the whole class keeps the tests fast, which is why each test picks a fresh
     * nick.
     */
    @BeforeClass
    public static void start() throws Exception {
        server = EdugenServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /** The page a message leads to (redirects followed). */
    static String page(String nick, int msg, String rest) throws Exception {
        // Follows any redirect chain of the message's answer and returns the text of the page it
        // ends on.
        return server.follow(server.msg(nick, msg, rest)).text();
    }

    /** The date (in the server's d/m/y form) days from today. */
    static String date(int days) {
        // Calendar.add rolls over month and year ends; the month is shifted from Calendar's
        // zero-based form, and day and month are not zero-padded, so a single-digit day stays one
        // digit.
        Calendar c = new GregorianCalendar();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    /** The exam date days from today, as the dates applet sends it (5023). */
    static void examIn(String nick, int days) throws Exception {
        Calendar c = new GregorianCalendar();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Unlike date(), the month goes out zero-based, just as Calendar holds it, which is the
        // form the server takes from the applet.
        server.msg(nick, 5023, "&year=" + c.get(Calendar.YEAR) + "&month=" + c.get(Calendar.MONTH) + "&day=" + c.get(Calendar.DAY_OF_MONTH));
    }

    /** A timed sequential plan of the Foundation level and board A (p11, p12, p21), exam in 30 days. */
    static void makePlan(String nick, String name) throws Exception {
        server.openCourse(nick, "demo");
        // The wizard messages below go in step order; each one is taken as the answer to the page
        // the previous one led to.
        server.msg(nick, 6003, "");
        server.msg(nick, 5101, "&PlanName=" + name);
        // Level 0 is Foundation and board index 0 is Board A, following the option order the
        // wizard test checks (Board B is 1, and -1 is the "-" choice).
        server.msg(nick, 5102, "&Level=0&ExamBoard=0");
        server.msg(nick, 5103, "&StudyPlan=Sequential");
        server.msg(nick, 5104, "&Timing=Yes");
        // Thirty days keeps the daily load low; an exam today makes 5105 ask whether to keep more
        // than 4 hours a day.
        examIn(nick, 30);
        server.msg(nick, 5105, "");
        server.msg(nick, 5151, "");
    }

    /**
     * Sends message 5, then logs in afresh with the shared password; the course is reopened by
     * callers with message 10.
     */
    static void logInAgain(String nick) throws Exception {
        server.msg(nick, 5, "");
        server.follow(server.login(nick, "pw"));
    }

    @Test
    public void wizardTakesEachStepAndFinishes() throws Exception {
        server.openCourse("ada", "demo");
        String page = page("ada", 6003, "");
        assertTrue(page, page.contains("<h2>Create my study plan</h2>"));
        assertTrue(page.contains("href=\"edugen?sid=ada&msg=3&course=demo&file=/media/planning/name.htm\">Next</a>"));
        // Fetches the Next link as a plain GET to see the name page's default value.
        page = server.get("/edugen?sid=ada&msg=3&course=demo&file=/media/planning/name.htm").text();
        assertTrue(page, page.contains("name=\"PlanName\" value=\"My Revision Plan\""));

        page = page("ada", 5101, "&PlanName=Exams");
        assertTrue(page, page.contains("<select name=\"L\"><option selected>Foundation</option><option>Higher</option></select>"));
        assertTrue(page.contains("<select name=\"E\"><option selected>-</option><option>Board A</option><option>Board B</option></select>"));
        page = page("ada", 5102, "&Level=1&ExamBoard=1");
        assertTrue(page, page.contains("name=\"StudyPlan\" value=\"WeakAreas\""));
        page = page("ada", 5103, "&StudyPlan=Sequential");
        assertTrue(page, page.contains("name=\"Timing\" value=\"No\""));
        page = page("ada", 5104, "&Timing=Yes");
        assertTrue(page, page.contains("code=\"com.quanerio.edugen.client.planning.AppletDates\""));
        page = page("ada", 5105, "");
        // A timed plan starts today, so the start date row must read date(0).
        for (String row : new String[] {"Name:</td><td>Exams<", "Kind:</td><td>Sequential<", "Level:</td><td>Higher<",
                "Examination board:</td><td>Board B<", "Timed:</td><td>Yes<", "Start date:</td><td>" + date(0) + "<"})
            assertTrue(page, page.contains(row));

        Response r = server.msg("ada", 5151, "");
        // Finishing answers a redirect to the course frames; after that 6003 shows the plan
        // instead of the wizard heading.
        assertEquals("edugen?sid=ada&msg=3&file=/frames.htm&course=demo", r.header("Location"));
        page = page("ada", 6003, "");
        assertTrue(page, page.contains("<h2>Exams</h2>") && page.contains("Level:</td><td>Higher<"));
    }

    @Test
    public void backGoesToTheStepBeforeAndCancelLeavesNoPlan() throws Exception {
        server.openCourse("ben", "demo");
        server.msg("ben", 6003, "");
        server.msg("ben", 5101, "&PlanName=B");
        // Going back rewinds the wizard, so each step is sent again afterwards to move forward
        // once more.
        assertTrue(page("ben", 5112, "&step=2").contains("name=\"PlanName\" value=\"B\""));
        server.msg("ben", 5101, "&PlanName=B");
        server.msg("ben", 5102, "&Level=1&ExamBoard=-1");
        assertTrue(page("ben", 5112, "&step=3").contains("<option selected>Higher</option>"));
        server.msg("ben", 5102, "&Level=1&ExamBoard=-1");
        server.msg("ben", 5103, "&StudyPlan=Sequential");
        assertTrue(page("ben", 5112, "&step=4").contains("name=\"StudyPlan\""));
        server.msg("ben", 5103, "&StudyPlan=Custom");
        server.msg("ben", 5107, "&sections=0,2");
        // back from timing to the sections of a custom plan; from finish to timing when untimed
        assertTrue(page("ben", 5112, "&step=4").contains("NAME='s2' CHECKED"));
        server.msg("ben", 5107, "&sections=0,2");
        server.msg("ben", 5104, "&Timing=No");
        // Untimed, the step before finishing is the timing page; timed, it is the dates applet,
        // and one step further back is timing.
        assertTrue(page("ben", 5112, "&step=6").contains("name=\"Timing\""));
        server.msg("ben", 5104, "&Timing=Yes");
        assertTrue(page("ben", 5112, "&step=6").contains("AppletDates"));
        assertTrue(page("ben", 5112, "&step=5").contains("name=\"Timing\""));

        // Cancelling redirects to the frames and leaves no plan, so 6003 offers the wizard again.
        Response r = server.msg("ben", 5111, "");
        assertEquals("edugen?sid=ben&msg=3&file=/frames.htm&course=demo", r.header("Location"));
        assertTrue(page("ben", 6003, "").contains("<h2>Create my study plan</h2>"));
    }

    @Test
    public void customPlanOfChosenSectionsWithoutTiming() throws Exception {
        server.openCourse("cleo", "demo");
        server.msg("cleo", 6003, "");
        server.msg("cleo", 5101, "&PlanName=Energy");
        server.msg("cleo", 5102, "&Level=0&ExamBoard=0");
        String page = page("cleo", 5103, "&StudyPlan=Custom");
        // the sections of the Foundation level and board A: the pages p11, p12 and p21
        assertTrue(page, page.contains("NAME='s0' CHECKED VALUE='0'") && page.contains(">What a cell is<"));
        assertTrue(page.contains("NAME='s2' CHECKED VALUE='2'") && page.contains(">Photosynthesis<"));
        assertFalse(page.contains("Nucleus"));
        // An empty section list is refused, with an OK link that leads back to the sections step.
        page = page("cleo", 5107, "&sections=");
        assertTrue(page, page.contains("<p>Choose at least one section for the plan.</p>"));
        assertTrue(page.contains("href=\"edugen?sid=cleo&msg=5112&step=4\">OK</a>"));
        page = page("cleo", 5107, "&sections=2");
        assertTrue(page, page.contains("name=\"Timing\""));
        page = page("cleo", 5104, "&Timing=No");
        assertTrue(page, page.contains("Kind:</td><td>Custom<") && page.contains("Timed:</td><td>No<"));
        server.msg("cleo", 5151, "");

        // the plan holds Photosynthesis only
        String plan = page("cleo", 8000, "&keyword=cell&what=V1&where=V2");
        // Searching for cell finds no page of the plan, since p11 and p12 were left out.
        assertFalse(plan, plan.contains("pageid="));
        plan = page("cleo", 8000, "&keyword=energy&what=V1&where=V2");
        assertTrue(plan, plan.contains("pageid=p21&topfolder=plan "));
    }

    @Test
    public void moreThanFourHoursADayAsksToKeepThem() throws Exception {
        server.openCourse("dan", "demo");
        server.msg("dan", 6003, "");
        server.msg("dan", 5101, "&PlanName=Rush");
        server.msg("dan", 5102, "&Level=1&ExamBoard=-1");
        server.msg("dan", 5103, "&StudyPlan=Sequential");
        server.msg("dan", 5104, "&Timing=Yes");
        // An exam today squeezes the whole plan into one day, which is what triggers the question.
        examIn("dan", 0);
        String page = page("dan", 5105, "");
        assertTrue(page, page.contains("<p>The plan needs more than 4 hours a day. Keep it?</p>"));
        assertTrue(page.contains("<a href=\"edugen?sid=dan&msg=3&course=demo&file=/media/planning/finish.htm\">Yes</a>"));
        // Going back from the question returns to the dates applet, where a later exam can be
        // sent.
        page = page("dan", 5112, "&step=6");
        assertTrue(page, page.contains("AppletDates"));
        examIn("dan", 6);
        page = page("dan", 5105, "");
        assertTrue(page, page.contains("Examination date:</td><td>" + date(6) + "<"));
    }

    @Test
    public void planIsChangedAndDeleted() throws Exception {
        makePlan("eve", "First");
        // Changing the plan starts at the name step, filled with the current name.
        String page = page("eve", 5555, "&step=1");
        assertTrue(page, page.contains("name=\"PlanName\" value=\"First\""));
        server.msg("eve", 5101, "&PlanName=Second");
        page = page("eve", 5555, "&step=5");
        assertTrue("the change starts again from the plan", page.contains("AppletDates"));
        // The change is restarted from step 1 and finished; the exam date from makePlan is kept,
        // hence date(30).
        server.msg("eve", 5555, "&step=1");
        server.msg("eve", 5101, "&PlanName=Second");
        server.msg("eve", 5151, "");
        page = page("eve", 6003, "");
        assertTrue(page, page.contains("<h2>Second</h2>") && page.contains("Examination date:</td><td>" + date(30) + "<"));

        page = page("eve", 5666, "");
        assertTrue(page, page.contains("<p>Your study plan has been deleted.</p>"));
        assertTrue(page("eve", 6003, "").contains("<h2>Create my study plan</h2>"));
        // After a new log-in and course open, the deleted plan stays gone.
        logInAgain("eve");
        server.follow(server.msg("eve", 10, "&course=demo"));
        assertTrue(page("eve", 6003, "").contains("<h2>Create my study plan</h2>"));
    }

    @Test
    public void planIsKeptPerUserAndRestoredAfterLogIn() throws Exception {
        // The plus is a form-encoded space, so the plan is stored and shown as Fays plan.
        makePlan("fay", "Fays+plan");
        logInAgain("fay");
        server.follow(server.msg("fay", 10, "&course=demo"));
        String page = page("fay", 6003, "");
        assertTrue(page, page.contains("<h2>Fays plan</h2>") && page.contains("Examination date:</td><td>" + date(30) + "<"));
        // The saved per-user file is read as ISO-8859-1 bytes to check that the name is written in
        // it.
        assertTrue(new String(Files.readAllBytes(server.dir.resolve("users/fay/demo.edugen")), "ISO-8859-1").contains("Fays plan"));
        server.openCourse("gil", "demo");
        assertTrue(page("gil", 6003, "").contains("<h2>Create my study plan</h2>"));
    }

    /**
     * Moves the saved plan of nick (users/nick/demo.edugen, logged out) days back in time: its
     * start, exam and last rebuild dates (the calendar's six ints, then after the hours of its days
     * the three ints of the last rebuild).
     */
    static void agePlan(String nick, int days) throws Exception {
        // Only works on a plan that makePlan saved today, because the bytes searched for are today
        // and today plus 30 days.
        Path file = server.dir.resolve("users/" + nick + "/demo.edugen");
        byte[] b = Files.readAllBytes(file);
        Calendar start = new GregorianCalendar(), end = new GregorianCalendar();
        end.add(Calendar.DAY_OF_MONTH, 30);
        // The search key is 24 bytes: start then exam, each as year, zero-based month and day in
        // big-endian ints.
        byte[] dates = ints(start, end);
        int at = indexOf(b, dates);
        assertTrue("calendar dates in " + file, at > 0);
        ByteBuffer buf = ByteBuffer.wrap(b);
        // After the 24 date bytes comes an int count n of day entries of 8 bytes each, then the
        // last rebuild date; with n = 30 the rebuild starts at at + 24 + 4 + 240 = at + 268.
        // ByteBuffer reads big-endian, as DataOutputStream wrote.
        int rebuild = at + 24 + 4 + 8 * buf.getInt(at + 24);
        start.add(Calendar.DAY_OF_MONTH, -days);
        end.add(Calendar.DAY_OF_MONTH, -days);
        // Start and exam move back together, keeping the plan 30 days long, and the last rebuild
        // becomes the new start.
        System.arraycopy(ints(start, end), 0, b, at, 24);
        System.arraycopy(ints(start), 0, b, rebuild, 12);
        Files.write(file, b);
    }

    /**
     * Writes three big-endian ints per calendar, 12 bytes each, in the layout the plan file uses.
     */
    static byte[] ints(Calendar... cs) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Calendar c : cs) {
            out.writeInt(c.get(Calendar.YEAR));
            out.writeInt(c.get(Calendar.MONTH));
            out.writeInt(c.get(Calendar.DAY_OF_MONTH));
        }
        return bytes.toByteArray();
    }

    static int indexOf(byte[] b, byte[] part) {
        // The bound stops before part could run past the end; the first match wins, -1 means none,
        // and an empty part matches at 0.
        outer:
        for (int i = 0; i + part.length <= b.length; i++) {
            for (int j = 0; j < part.length; j++) if (b[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    @Test
    public void weeklyRebuildOnCourseOpen() throws Exception {
        // a week later, nothing done: the plan is rebuilt over fewer days
        makePlan("hal", "H");
        logInAgain("hal");
        // The plan now started a week ago and was last rebuilt then, so opening the course sees a
        // new week.
        agePlan("hal", 7);
        String page = server.follow(server.msg("hal", 10, "&course=demo")).text();
        assertTrue(page, page.contains("<p>A new week has begun. You are behind your plan: it now needs"));
        assertTrue(page.contains("href=\"edugen?sid=hal&msg=2044\">OK</a>"));
        assertTrue(page("hal", 6003, "").contains("Start date:</td><td>" + date(-7) + "<"));

        // past the exam date
        makePlan("jan", "J");
        logInAgain("jan");
        // Forty days back puts the exam ten days in the past, which asks to change the plan
        // instead of rebuilding.
        agePlan("jan", 40);
        page = server.follow(server.msg("jan", 10, "&course=demo")).text();
        assertTrue(page, page.contains("<p>The examination date of your plan has passed. It is now " + date(0) + "; change the plan?</p>"));
    }

    /** The content tree as the tree applet reads it (2007): the names, a folder's items in brackets. */
    static String tree(String nick) throws Exception {
        // Reads records until the stream is empty; each starts with a char that is '{' for a
        // folder, '}' for a folder's end, or any other char for an item.
        java.io.DataInputStream in = server.msg(nick, 2007, "&treeid=content&course=demo&static=1").data();
        StringBuilder s = new StringBuilder();
        while (in.available() > 0) {
            char c = in.readChar();
            if (c == '}') { s.append(']'); continue; }
            // Only folder records carry the extra boolean before the common byte, name and
            // trailing byte and two ints.
            if (c == '{') in.readBoolean();
            in.readByte();
            // A folder name is followed by '[', an item by '|', so a folder with two pages reads
            // Done[What a cell is|Cell membrane|].
            s.append(in.readUTF()).append(c == '{' ? "[" : "|");
            in.readByte(); in.readInt(); in.readInt();
        }
        return s.toString();
    }

    @Test
    public void readPagesStayInTheDoneFolderAfterLogInAndTheWeeklyRebuild() throws Exception {
        makePlan("ivy", "I");
        server.msg("ivy", 7000, "&pageid=p11");
        server.msg("ivy", 2032, "");
        server.msg("ivy", 2032, "");
        String done = "Done[What a cell is|Cell membrane|]";
        // Reading p11 and the two 2032 messages leave two pages in the plan's Done folder.
        assertTrue(tree("ivy"), tree("ivy").contains(done));
        logInAgain("ivy");
        server.follow(server.msg("ivy", 10, "&course=demo"));
        assertTrue(tree("ivy"), tree("ivy").contains(done));

        // a week later, something done: first the revision test is offered, or the rebuild
        logInAgain("ivy");
        // With pages done, the new week first offers the revision test; 5002 then rebuilds without
        // it.
        agePlan("ivy", 7);
        String page = server.follow(server.msg("ivy", 10, "&course=demo")).text();
        assertTrue(page, page.contains("<p>A new week has begun. Take the revision test to adjust your plan?</p>"));
        assertTrue(page.contains("<a href=\"edugen?sid=ivy&msg=5408\">Yes</a> <a href=\"edugen?sid=ivy&msg=5002\">No</a>"));
        // the rebuild counts only Photosynthesis, the page not done
        page = page("ivy", 5002, "");
        assertTrue(page, page.contains("A new week has begun. You are ahead of your plan"));
        assertTrue(tree("ivy"), tree("ivy").contains(done));
    }

    /** The quiz ids of the test the server made (the 4019 test string "mode;time;page;3;name;ids..;set;type;|..."). */
    static String quizzes(String nick) throws Exception {
        // Only the part before the first '|' is used; splitting on ';' drops the trailing empty
        // field, so the last two fields are set and type, field 4 is the name and the rest are
        // quiz ids, e.g. "m;t;p;3;Revision_Test;101;102;s;x;|" gives "Revision_Test:101,102".
        String test = server.msg(nick, 4019, "").data().readUTF();
        String[] f = test.substring(0, test.indexOf('|')).split(";");
        return f[4] + ":" + String.join(",", java.util.Arrays.copyOfRange(f, 5, f.length - 2));
    }

    @Test
    public void revisionTestOfThePlan() throws Exception {
        makePlan("kit", "K");
        String page = page("kit", 5408, "");
        assertTrue(page, page.contains("msg=3006&tmode=1\">Practice test</a>"));
        // Practice mode, as the 5408 page links it; the test is built from the plan's pages.
        server.msg("kit", 3006, "&tmode=1");
        // the questions of the plan's pages p11, p12 and p21
        assertEquals("Revision_Test:101,102,103,104,201", quizzes("kit"));
    }

    @Test
    public void weakAreasPlanStartsWithAPreliminaryTest() throws Exception {
        server.openCourse("lea", "demo");
        server.msg("lea", 6003, "");
        server.msg("lea", 5101, "&PlanName=Weak");
        server.msg("lea", 5102, "&Level=1&ExamBoard=1");
        // Choosing weak areas leads to a preliminary test instead of the timing step.
        String page = page("lea", 5103, "&StudyPlan=WeakAreas");
        assertTrue(page, page.contains("href=\"edugen?sid=lea&msg=3006\">Start the test</a>"));
        server.msg("lea", 3006, "");
        // the questions of the level's and board's pages (5404): all seven pages
        assertEquals("Preliminary_Test:101,102,103,104,105,106,107,201,202,301,302,303,304", quizzes("lea"));
        // chapter 1 known, the others not
        server.msg("lea", 4051, "");
        // The first seven answers, quizzes 101 to 107 of chapter 1, are right and the other six
        // wrong, so the report counts 7 correct.
        for (int i = 0; i < 13; i++) server.msg("lea", 4050, "&strtime=100&strquiz=" + (i < 7 ? "1;1;" : "0;1;") + "&active=" + i);
        page = page("lea", 4012, "&file=false");
        assertTrue(page, page.contains("<td>Correct:</td><td>7</td>"));
        // the preliminary report has no customising (OUPPreliminaryReport has none)
        assertFalse(page, page.contains("msg=9061"));

        // the report's close (9053) ends the test (5407): on to timing; back from there loses the result
        Response r = server.msg("lea", 9023, "");
        assertEquals("edugen?sid=lea&msg=3&file=/media/planning/timing.htm&course=demo", r.header("Location"));
        page = page("lea", 5112, "&step=4");
        assertTrue(page, page.contains("Going back loses the result of the preliminary test."));
        page = page("lea", 5104, "&Timing=No");
        assertTrue(page, page.contains("Kind:</td><td>Weak areas<"));
        // the plan holds the weak areas only
        server.msg("lea", 5151, "");
        String found = page("lea", 8000, "&keyword=cell&what=V1&where=V2");
        // Only pages not known from the test go into the plan, so p22 is found and p11 is not.
        assertTrue(found, found.contains("pageid=p22&topfolder=plan ") && !found.contains("pageid=p11&"));
    }
}
