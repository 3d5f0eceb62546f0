package com.quanerio.edugen.server.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.quanerio.edugen.test.EdugenServer.utf;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.test.EdugenServer;
import com.quanerio.edugen.test.EdugenServer.Response;

/**
 * Tracking in the demo course through the real server, with HTTP as the pages and the test applets
 * send it: pages read, the knowledge map, custom tests, the test kinds of tests.xml and the
 * tracking preferences.
 */
public class TrackingTest {
    /**
     * One server serves every test of the class; each test works as its own user.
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

    /** The test string the test applets read (4019). */
    static String test(String nick) throws IOException {
        return utf(server.msg(nick, 4019, ""));
    }

    /** A click on the tree item at path (content tree): the page it opens. */
    static String click(String nick, String path) throws IOException {
        return server.msg(nick, 7009, "&path=" + path + "&treeid=content").header("Location");
    }

    static String page(String nick, String file) {
        return "edugen?sid=" + nick + "&msg=3&file=" + file + "&course=demo";
    }

    /** Answers the questions of the running test (true = right), as the quiz applet stores them, and finishes it: its report opens. */
    static void answer(EdugenServer s, String nick, boolean... right) throws IOException {
        s.msg(nick, 4051, "");
        for (int i = 0; i < right.length; i++)
            s.msg(nick, 4050, "&strtime=100&strquiz=" + (right[i] ? "1;1;0;" : "0;0;1;") + "&active=" + i);
        // A finish that does not open the report fails the calling test here.
        assertEquals(page(nick, "/media/reporting/report.htm"), s.msg(nick, 4012, "&file=false").header("Location"));
    }

    /** The questions of a test string: the ids between the name and the picture set. */
    static List<String> questions(String test) {
        // Only the part before the first '|' holds the ids. String.split drops the trailing empty
        // string after the last ';', so the last two elements are the picture set and the type.
        // Example: "1;510;0;3;Cells_test;105;…;102;7;3;" gives 105…102.
        List<String> ids = new ArrayList<>(Arrays.asList(test.split("\\|")[0].split(";")));
        // subList is a view of the copied list; the first five entries are mode, seconds, page, 3
        // and the name.
        return ids.subList(5, ids.size() - 2);
    }

    /** Know/norm of each map cell. */
    static Map<Integer, String> cells(EdugenServer s, String nick) throws IOException {
        DataInputStream in = s.stored(nick, "demo", "KnMap");
        Map<Integer, String> cells = new TreeMap<>();
        for (int n = in.readInt(); n > 0; n--) {
            int cell = in.readInt();
            // Java evaluates operands left to right, so the first float read is know and the
            // second is norm.
            cells.put(cell, in.readFloat() + "/" + in.readFloat());
            // Skips the question count, which cells() does not report.
            in.readInt();
        }
        return cells;
    }

    @Test
    public void goingOnMarksPagesReadAndTheHomePageShowsTheShare() throws Exception {
        server.register("ada", "pw");
        server.follow(server.login("ada", "pw"));
        server.msg("ada", 1105, "&course=demo");
        server.follow(server.msg("ada", 10, "&course=demo"));
        // each page's own link, p11 to p32; after a chapter's last page its test opens, and the tree the next page
        String[] read = {"p11", "p12", "p13", "p21", "p22", "p31", "p32"};
        String[] next = {"/pages/p12.htm", "/pages/p13.htm", "/media/tracking/welcome.htm", "/pages/p22.htm",
                "/media/tracking/welcome.htm", "/pages/p32.htm", "/media/tracking/welcome.htm"};
        String[] share = {"14%", "28%", "42%", "57%", "71%", "85%", "100%"};
        Response r = server.msg("ada", 7000, "&pageid=p11");
        for (int i = 0; i < read.length; i++) {
            String page = server.follow(r).text();
            // Only the last page (i = 6) lacks "; next page".
            assertTrue(page, page.contains("<a href=\"edugen?sid=ada&msg=2032\">Read" + (i < 6 ? "; next page" : "")));
            // The raw link of the page is requested, as a browser would follow it.
            r = server.get("/edugen?sid=ada&msg=2032");
            assertEquals(page("ada", next[i]), r.header("Location"));
            // The share is truncated, not rounded: 2/7 shows 28%, and 6/7 shows 85%.
            assertTrue(server.follow(server.msg("ada", 6010, "")).text().contains("pages read: " + share[i] + "</td>"));
            // After a chapter's last page the test's welcome page opens, so the next chapter's
            // first page is opened explicitly.
            if (i < 6 && next[i].startsWith("/media")) r = server.msg("ada", 7000, "&pageid=" + read[i + 1]);
        }
        // Logging out stores PagesRead: a count, then the page ids in reading order.
        server.msg("ada", 5, "");
        DataInputStream in = server.stored("ada", "demo", "PagesRead");
        assertEquals(7, in.readInt());
        for (String id : read) assertEquals(id, in.readUTF());
    }

    /**
     * With [tracking] HaveReadToDone=1, read pages pass to done and move to the Done folder of the
     * study plan (kept by the planning component); clearing the knowledge takes them out.
     */
    @Test
    public void readPagesPassToDoneAndClearingTheKnowledgeTakesThemOut() throws Exception {
        server.openCourse("hal", "demo");
        server.makePlan("hal");
        server.msg("hal", 7000, "&pageid=p11");
        server.msg("hal", 2032, "");
        // The two 2032 messages mark p11 and p12 read.
        server.msg("hal", 2032, "");
        // a timed Energy test: Respiration right; its report accepted
        server.msg("hal", 7000, "&pageid=ch2t");
        server.msg("hal", 3006, "&tmode=0");
        // The first question (Respiration, 202) is right and Photosynthesis is wrong.
        answer(server, "hal", true, false);
        server.msg("hal", 9023, "");
        server.msg("hal", 5, "");
        // the two read pages with the Cells test after them, Respiration with the Energy test
        assertEquals(new TreeSet<>(Arrays.asList("ch1t", "ch2t", "p11", "p12", "p22")), server.doneFolder("hal"));
        Map<String, String> items = server.items("hal");
        // A page only read passes to done with know and norm still 0.
        assertEquals("0.0/0.0 done", items.get("p11"));
        assertEquals("1.0/1.0 done", items.get("p22"));

        // The session ended with 5, so a fresh log-in and course open are needed before the
        // preferences page.
        server.follow(server.login("hal", "pw"));
        server.follow(server.msg("hal", 10, "&course=demo"));
        String prefs = server.msg("hal", 3, "&course=demo&file=/prefs.htm").text();
        assertTrue(prefs, prefs.contains("<a href=\"edugen?sid=hal&msg=12&msg1=3004&msg2=2063\" target=\"_top\">Clear knowledge</a>"));
        assertEquals("edugen?sid=hal&msg=3&file=/frames.htm&course=demo",
                server.msg("hal", 12, "&msg1=3004&msg2=2063").header("Location"));
        server.msg("hal", 5, "");
        assertEquals(new TreeSet<>(Arrays.asList("ch1t", "ch2t")), server.doneFolder("hal"));
        // After clearing, every item and every map cell is 0/0, not only the ones the tests
        // touched.
        for (String value : server.items("hal").values()) assertEquals("0.0/0.0", value);
        for (String value : cells(server, "hal").values()) assertEquals("0.0/0.0", value);
    }

    @Test
    public void finishedTestChangesTheKnowledgeOfCellsAndItemsAndItIsKept() throws Exception {
        server.openCourse("bea", "demo");
        assertEquals(page("bea", "/media/tracking/welcome.htm"), click("bea", "0/0/3"));
        server.msg("bea", 3006, "&tmode=0");
        assertEquals(Arrays.asList("105", "106", "107", "103", "104", "101", "102"), questions(test("bea")));
        // Nucleus all wrong, Cell membrane half, What a cell is all right
        answer(server, "bea", false, false, false, true, false, true, true);
        server.msg("bea", 5, "");
        Map<Integer, String> cells = cells(server, "bea");
        assertEquals("2.0/2.0", cells.get(0));
        assertEquals("1.0/2.0", cells.get(1));
        assertEquals("0.0/3.0", cells.get(2));
        Map<String, String> items = server.items("bea");
        assertEquals("2.0/2.0 done", items.get("p11"));
        assertEquals("1.0/2.0 done", items.get("p12"));
        // p13 scored 0, so it does not pass to done; p11 and p12 did.
        assertEquals("0.0/3.0", items.get("p13"));

        // read back at the next log-in: the Energy test adds to what is kept
        server.follow(server.login("bea", "pw"));
        server.follow(server.msg("bea", 10, "&course=demo"));
        click("bea", "0/1/2");
        server.msg("bea", 3006, "&tmode=0");
        // Respiration (202) right and Photosynthesis (201) wrong give p22 1/1 done and p21 0/1.
        // The chapter 1 values stay as they were.
        answer(server, "bea", true, false);
        server.msg("bea", 5, "");
        items = server.items("bea");
        assertEquals("2.0/2.0 done", items.get("p11"));
        assertEquals("1.0/2.0 done", items.get("p12"));
        assertEquals("0.0/3.0", items.get("p13"));
        assertEquals("1.0/1.0 done", items.get("p22"));
        assertEquals("0.0/1.0", items.get("p21"));
        assertEquals("2.0/2.0", cells(server, "bea").get(0));
    }

    /** Next (6009) past the course's last item, the Energy test in To be done (the Reports folders are empty), opens the first page. */
    @Test
    public void nextPastTheLastItemOpensTheFirstPage() throws Exception {
        server.openCourse("ike", "demo");
        assertEquals(page("ike", "/media/tracking/welcome.htm"), click("ike", "1/9/1"));
        assertEquals(page("ike", "/pages/p11.htm"), server.msg("ike", 6009, "").header("Location"));
    }

    @Test
    public void customTestIsCreatedFromSectionsAndRuns() throws Exception {
        server.openCourse("cid", "demo");
        // "Create test" in the tree
        assertEquals(page("cid", "/media/tracking/custom.htm"), click("cid", "1/5"));
        String form = server.get("/" + page("cid", "/media/tracking/custom.htm")).text();
        assertTrue(form, form.contains("var ItemName = new Array(\"Chapter 1: Cells\",\"What a cell is\",\"Cell membrane\",\"Nucleus\","
                + "\"Chapter 2: Energy\",\"Photosynthesis\",\"Respiration\",\"Chapter 3: Genetics\",\"Genes\",\"Inheritance\"); "
                + "var ItemLevel = new Array(0,1,1,1,0,1,1,0,1,1); var ItemType = new Array(1,2,2,2,1,2,2,1,2,2);"));
        assertTrue(form.contains("name=\"testName\" value=\"Untitled Custom Test 1\""));

        // Sections are flags in ItemName order; all zeros are refused with a message and no test
        // is made.
        String none = server.follow(server.msg("cid", 3020, "&sections=0,0,0,0,0,0,0,0,0,0&testName=Empty")).text();
        assertTrue(none, none.contains("Choose at least one section."));
        server.get("/" + page("cid", "/media/tracking/custom.htm"));
        // What a cell is and Nucleus
        Response alert = server.follow(server.msg("cid", 3020, "&sections=0,1,0,1,0,0,0,0,0,0&testName=Untitled+Custom+Test+1"));
        assertTrue(alert.text(), alert.text().contains("The test \"Untitled Custom Test 1\" is in the Custom tests folder."));
        assertTrue(alert.text().contains("href=\"edugen?sid=cid&msg=3100\">Yes</a>"));
        // first in the Custom tests folder of the tree
        assertEquals(page("cid", "/media/tracking/welcome.htm"), click("cid", "1/8/0"));
        assertEquals(page("cid", "/media/tracking/welcome.htm"), server.msg("cid", 3100, "").header("Location"));
        server.msg("cid", 3006, "&tmode=1");
        String test = test("cid");
        assertTrue(test, test.matches("1;\\d+;0;3;Untitled_Custom_Test_1;.*"));
        // The questions come in section order: 101 and 102, then 105–107.
        assertEquals(Arrays.asList("101", "102", "105", "106", "107"), questions(test));
        assertTrue(test.endsWith(";0;||||||"));
        answer(server, "cid", true, true, true, true, true);

        // the test stands in the Custom tests folder, also after the next log-in
        server.msg("cid", 5, "");
        server.follow(server.login("cid", "pw"));
        server.follow(server.msg("cid", 10, "&course=demo"));
        assertEquals(page("cid", "/media/tracking/welcome.htm"), click("cid", "1/8/0"));
        server.msg("cid", 3006, "&tmode=1");
        assertTrue(test("cid").matches("1;\\d+;0;3;Untitled_Custom_Test_1;101;102;105;106;107;.*"));
        // 4012 ends the rerun. The next default name then counts on to 2, since the name already
        // stands in the folder.
        server.msg("cid", 4012, "&file=false");
        assertTrue(server.get("/" + page("cid", "/media/tracking/custom.htm")).text()
                .contains("value=\"Untitled Custom Test 2\""));
    }

    @Test
    public void examRandomAndCaseStudyTakeTheirQuestionsFromTheirLists() throws Exception {
        server.openCourse("dot", "demo");
        // exam: 4 of the 5 questions of exams.xml, timed, type 8
        assertEquals(page("dot", "/media/tracking/welcome.htm"), click("dot", "1/0"));
        server.msg("dot", 3006, "&tmode=0");
        String test = test("dot");
        // An exam ends with type 8; the five '|' follow its four questions.
        assertTrue(test, test.startsWith("0;") && test.contains(";Exam;") && test.endsWith(";8;|||||"));
        List<String> exam = questions(test);
        assertEquals(4, exam.size());
        assertTrue(exam.toString(), Arrays.asList("101", "103", "105", "201", "202").containsAll(exam));
        answer(server, "dot", true, true, true, true);
        // The page is 3, the last active index of the four answers.
        assertTrue(test("dot").startsWith("2;100;3;3;Exam_1;"));

        // random: 3 different questions of the Cells chapter, type 3
        click("dot", "1/1");
        server.msg("dot", 3006, "&tmode=1");
        test = test("dot");
        assertTrue(test, test.contains(";Random_test;") && test.endsWith(";3;||||"));
        List<String> random = questions(test);
        assertEquals(3, random.size());
        assertEquals(3, random.stream().distinct().count());
        assertTrue(random.toString(), Arrays.asList("101", "102", "103", "104", "105", "106", "107").containsAll(random));
        answer(server, "dot", false, false, false);
        assertTrue(test("dot").startsWith("2;100;2;3;Random_test_1;"));
        // its report gives its section once, with the result over the section's cells
        String sections = server.msg("dot", 3, "&course=demo&file=/media/reporting/report.htm").text();
        // The count of "Chapter 1: Cells" is the number of split parts minus one, so the section
        // must appear exactly once.
        assertEquals(sections, 1, sections.split("Chapter 1: Cells").length - 1);
        assertTrue(sections, sections.contains("Chapter 1: Cells</a></td><td>revise"));
        server.msg("dot", 5, "");
        // the finished random test put its answers on the map cells of its questions, cleared before
        float know = 0, norm = 0;
        for (String v : cells(server, "dot").values()) {
            know += Float.parseFloat(v.split("/")[0]);
            norm += Float.parseFloat(v.split("/")[1]);
        }
        assertEquals(0, know, 0);
        assertEquals(3, norm, 0);

        server.follow(server.login("dot", "pw"));
        server.follow(server.msg("dot", 10, "&course=demo"));
        // the exam and the random test, started again, draw their whole number of questions each time
        for (int round = 0; round < 10; round++) {
            click("dot", "1/0");
            server.msg("dot", 3006, "&tmode=1");
            assertEquals(4, questions(test("dot")).size());
            server.msg("dot", 4012, "&file=false");
            click("dot", "1/1");
            server.msg("dot", 3006, "&tmode=1");
            assertEquals(3, questions(test("dot")).stream().distinct().count());
            server.msg("dot", 4012, "&file=false");
        }

        // case study: the questions of CaseStudy.xml, type 4, practice
        assertEquals(page("dot", "/media/tracking/casestudy.htm"), click("dot", "1/4"));
        assertTrue(server.follow(server.msg("dot", 3, "&course=demo&file=/media/tracking/casestudy.htm")).text()
                .contains("href=\"edugen?sid=dot&msg=3006\">Start the case study"));
        // The case study starts without a tmode, and the string shows practice mode 1.
        server.msg("dot", 3006, "");
        assertTrue(test("dot"), test("dot").matches("1;\\d+;0;3;Case_study;201;202;[5-9];4;\\|\\|\\|"));
        // it finishes with its report
        server.msg("dot", 4051, "");
        // Only the first of the two questions is answered, so the score is 1 of 2, or 50%.
        server.msg("dot", 4050, "&strtime=100&strquiz=1;1;0;&active=0");
        Response report = server.follow(server.msg("dot", 4012, "&file=false"));
        assertTrue(report.text(), report.text().contains("<td>Questions:</td><td>2</td>") && report.text().contains("Photosynthesis</a></td><td>correct</td>"));
        assertTrue(report.text(), report.text().contains("<td>Score:</td><td>50%</td>"));
    }

    @Test
    public void objectiveAreaTestTakesQuestionsOfTheChosenCells() throws Exception {
        server.openCourse("eli", "demo");
        assertEquals(page("eli", "/media/tracking/objective.htm"), click("eli", "1/2"));
        // What a cell is and Nucleus, one question each
        server.msg("eli", 3006, "&tmode=1&sections=1,0,1,0,0&quizPerOA=1&testName=My+areas");
        String test = test("eli");
        assertTrue(test, test.startsWith("1;") && test.contains(";My_areas;") && test.endsWith(";6;|||"));
        List<String> q = questions(test);
        assertEquals(2, q.size());
        assertTrue(q.toString(), Arrays.asList("101", "102").contains(q.get(0)));
        assertTrue(q.toString(), Arrays.asList("105", "106", "107").contains(q.get(1)));
        answer(server, "eli", true, false);
        assertTrue(test("eli").startsWith("2;100;1;3;My_areas_1;"));
        server.msg("eli", 5, "");
        Map<Integer, String> cells = cells(server, "eli");
        assertEquals("1.0/1.0", cells.get(0));
        assertEquals("0.0/1.0", cells.get(2));
        // Cell 1 was not chosen, so it stays at 0/0.
        assertEquals("0.0/0.0", cells.get(1));
    }

    @Test
    public void adaptiveTestChoosesTheNextQuestionByTheAnswer() throws Exception {
        server.openCourse("fox", "demo");
        assertEquals(page("fox", "/media/tracking/adaptive.htm"), click("fox", "1/3"));
        // the masked cells Genes and Inheritance: the first question from the second of four levels
        assertEquals(page("fox", "/media/testing/q500.htm"), server.msg("fox", 3006, "").header("Location"));
        assertTrue(test("fox").matches("0;200;0;3;Adaptive_test;302;[5-9];5;\\|\\|"));
        server.msg("fox", 4051, "");
        // right: a harder question is added (3027)
        Response r = server.msg("fox", 4065, "&strtime=190&strquiz=1;1;0;&active=0");
        assertEquals(page("fox", "/media/testing/q500n.htm"), r.header("Location"));
        assertTrue(test("fox").matches("0;190;1;3;Adaptive_test;302;303;[5-9];5;\\|1;1;0;\\|\\|"));
        // wrong: the easier level has no question left, so the test ends with its report and is kept as completed
        assertEquals(page("fox", "/media/reporting/report.htm"), server.msg("fox", 4065, "&strtime=180&strquiz=0;0;1;&active=1").header("Location"));
        assertTrue(test("fox").startsWith("2;180;1;3;Adaptive_test_1;302;303;"));
        // Once the adaptive test ends, the course is free again.
        assertEquals(page("fox", "/pages/p11.htm"), server.msg("fox", 7000, "&pageid=p11").header("Location"));
        server.msg("fox", 5, "");
        Map<Integer, String> cells = cells(server, "fox");
        assertEquals("1.0/0.4", cells.get(5));
        assertEquals("0.0/0.7", cells.get(6));
    }

    @Test
    public void sectionCountPreferenceIsKeptAndShown() throws Exception {
        server.openCourse("gil", "demo");
        String prefs = "&course=demo&file=/prefs.htm";
        assertTrue(server.msg("gil", 3, prefs).text().contains("name=\"seccount\" value=\"1\""));
        // 1500 stores the section count; it is read back after a new log-in below.
        server.follow(server.msg("gil", 1500, "&seccount=4"));
        assertTrue(server.msg("gil", 3, prefs).text().contains("name=\"seccount\" value=\"4\""));
        server.msg("gil", 5, "");
        server.follow(server.login("gil", "pw"));
        server.follow(server.msg("gil", 10, "&course=demo"));
        assertTrue(server.msg("gil", 3, prefs).text().contains("name=\"seccount\" value=\"4\""));
    }

    @Test(timeout = 60000)
    public void courseOpensWithATruncatedQuizCoupler() throws Exception {
        Path dir = EdugenServer.copyWork();
        // Only the private work copy gets the truncated coupler; the course must still open with
        // its title.
        Files.write(dir.resolve("demo/media/tracking/qcoupler.xml"), "<QUIZZES>\n<QUIZDATA>".getBytes("ISO-8859-1"));
        try (EdugenServer own = EdugenServer.start(dir)) {
            Response r = own.openCourse("qc1", "demo");
            assertEquals(200, r.status);
            assertTrue(r.text(), r.text().contains("<h1>Demo course</h1>"));
        }
    }
}
