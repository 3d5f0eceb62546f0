/*
 * Checks XML pages rendered through XSL, the XML home page, the content generator's template tags
 * and the alert pages over HTTP. One server, started on a copied work directory, serves the whole
 * class. Before the server starts, setup switches the home page setting to the XML variant and
 * writes a tags.htm made of four template tags. Each test signs in its own user through home or
 * openCourse, sends numbered messages through server.msg, and checks the returned text or status.
 */
package com.quanerio.edugen.server.kernel.contentgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.test.EdugenServer;
import com.quanerio.edugen.test.EdugenServer.Response;

/**
 * XML pages through XSL (msg 4 and 40), the XML home page, the template tags of the content
 * generator and the alert pages, on the sample work directory with the XML home page variant.
 */
public class XmlPagesTest {
    /**
     * Shared by all tests. Its dir is the copied work directory prepared in start.
     */
    static EdugenServer server;
    /**
     * Query suffix naming the glossary XML and its stylesheet for msg 4. Tests append further
     * parameters to it.
     */
    static final String GLOSSARY = "&xml=/media/xml/glossary.xml&xsl=/media/xml/glossary.xsl";

    @BeforeClass
    public static void start() throws Exception {
        // Copies the sample work directory and replaces the home_htm setting in edugen.ini with
        // the XML home page.
        Path dir = EdugenServer.edit(EdugenServer.copyWork(), "edugen.ini", "home_htm=/home.htm", "home_htm=/media/home/xmlhome.htm");
        // Four template tags separated by '|', written as ISO-8859-1.
        // tagsGiveRootCodebaseAndPrefixes expects them to expand to the root, the codebase and two
        // message prefixes, in that order.
        Files.write(dir.resolve("tags.htm"), "<?11?>|<?16?>|<?103?>|<?104?>".getBytes(StandardCharsets.ISO_8859_1));
        server = EdugenServer.start(dir);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /**
     * Percent-encodes an XPath or parameter value in ISO-8859-1, so quotes, brackets, '@' and '/'
     * survive the query string.
     */
    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "ISO-8859-1");
    }

    /**
     * Registers nick with password pw and follows the login redirect, returning the home page it
     * reaches.
     */
    static Response home(String nick) throws Exception {
        server.register(nick, "pw");
        return server.follow(server.login(nick, "pw"));
    }

    @Test
    public void xmlFileThroughXslWithParameters() throws Exception {
        home("xan");
        Response r = server.msg("xan", 4, GLOSSARY);
        assertEquals(200, r.status);
        assertTrue(r.text(), r.text().contains("Glossary for xan"));
        assertTrue(r.text().contains("<dt>Cell</dt>") && r.text().contains("<dt>Gene</dt>"));
        // The name/select pair passes an XPath to the stylesheet's selector parameter, which keeps
        // only the terms of topic ch2.
        String one = server.msg("xan", 4, GLOSSARY + "&name=selector&select=" + enc("glossary/term[@topic='ch2']")).text();
        assertTrue(one, one.contains("<dt>Chlorophyll</dt>"));
        assertFalse(one.contains("<dt>Cell</dt>"));
        // With select1=term, the whole answer is just the user's nick.
        assertEquals("xan", server.msg("xan", 4, GLOSSARY + "&select1=term").text());
    }

    @Test
    public void changedStylesheetIsUsedAtOnce() throws Exception {
        home("xia");
        assertTrue(server.msg("xia", 4, GLOSSARY).text().contains("Glossary for"));
        // Pushes the stylesheet's modification time five seconds ahead, so the edited file is
        // newer than the one the first request read, even where file times are coarse.
        EdugenServer.edit(server.dir, "media/xml/glossary.xsl", "Glossary for", "Terms for");
        server.dir.resolve("media/xml/glossary.xsl").toFile().setLastModified(System.currentTimeMillis() + 5000);
        String r = server.msg("xia", 4, GLOSSARY).text();
        assertTrue(r, r.contains("Terms for xia"));
    }

    @Test
    public void xmlHomeAndCourseListThroughXsl() throws Exception {
        String variant = home("xena").text();
        // The XML home variant holds a url= pointing at msg 4 with msgxml=1140 and home.xsl. The
        // next line fetches that URL directly.
        assertTrue(variant, variant.contains("url=edugen?sid=xena&msg=4&msgxml=1140&xsl=/media/home/home.xsl"));
        String page = server.get("/edugen?sid=xena&msg=4&msgxml=1140&xsl=/media/home/home.xsl").text();
        assertTrue(page, page.contains("<h1>Home of xena</h1>"));
        assertTrue(page.contains("<a href=\"edugen?sid=xena&msg=10&course=demo\">Demo course</a>"));
        assertTrue(page.contains("Plan: not selected"));
        // msgxml=1141 with courses.xsl gives the course list, with a remove link (msg 1106) for
        // each course.
        page = server.msg("xena", 4, "&msgxml=1141&xsl=/media/home/courses.xsl").text();
        assertTrue(page, page.contains("<td>Demo course</td>"));
        assertTrue(page.contains("edugen?sid=xena&msg=1106&course=demo\">remove</a>"));
    }

    @Test
    public void filteredStylesheetIsSavedAndLoaded() throws Exception {
        server.openCourse("xavier", "demo");
        // filter.xsl receives the filters 'ch1' and 'ch3'. save stores the result as myglossary,
        // and the response page links to loading it.
        String filter = "&xml=/media/xml/glossary.xml&xsl=/media/xml/filter.xsl&save=myglossary&filters="
                + enc("'ch1'_'ch3'") + "&response=/media/xml/saved.htm";
        String saved = server.msg("xavier", 4, filter).text();
        assertTrue(saved, saved.contains("edugen?sid=xavier&msg=4&xml=/media/xml/glossary.xml&load=myglossary"));
        // Loading myglossary applies the saved filter: ch1 and ch3 terms stay, and ch2's
        // Chlorophyll is gone.
        String mine = server.msg("xavier", 4, "&xml=/media/xml/glossary.xml&load=myglossary").text();
        assertTrue(mine, mine.contains("Glossary of ch1 ch3"));
        assertTrue(mine.contains("<dt>Cell</dt>") && mine.contains("<dt>Gene</dt>"));
        assertFalse(mine.contains("<dt>Chlorophyll</dt>"));
    }

    @Test
    public void oneElementSendsItsMessage() throws Exception {
        home("xaver");
        // msg 40 takes the single element selected from commands.xml and sends the message that
        // element names.
        String cmd = "&xml=/media/xml/commands.xml&xsl=/media/xml/command.xsl&name=selector&select=";
        Response r = server.msg("xaver", 40, cmd + enc("commands/command[@id='courses']"));
        assertTrue(r.text(), r.text().contains("<h1>Courses</h1>"));
        // The page command needs an open course, so the demo course is opened between the two
        // calls.
        server.msg("xaver", 10, "&course=demo");
        r = server.msg("xaver", 40, cmd + enc("commands/command[@id='page']"));
        assertTrue(r.text(), r.text().contains("A cell is the smallest unit of life."));
    }

    @Test
    public void tagsGiveRootCodebaseAndPrefixes() throws Exception {
        home("xeno");
        // The four tags of tags.htm expand in place, keeping the file's own '|' separators between
        // them.
        assertEquals("edugen|/servlet/|edugen?sid=xeno&msg=3|edugen?sid=xeno&msg=4",
                server.msg("xeno", 300, "&file=/tags.htm").text());
    }

    @Test
    public void alertPageShowsTextAndButtonsThatSendTheirMessage() throws Exception {
        home("xerxes");
        // A page asked for with no course open gives the alert page, whose OK button sends msg
        // 6010. That message leads back to the XML home (msgxml=1140).
        String page = server.msg("xerxes", 3, "&file=/none.htm").text();
        assertTrue(page, page.contains("<p>No course is open, xerxes: open a course first.</p>"));
        assertTrue(page.contains("<a href=\"edugen?sid=xerxes&msg=6010\">OK</a>"));
        assertTrue(server.msg("xerxes", 6010, "").text().contains("msgxml=1140"));

        server.msg("xerxes", 10, "&course=demo");
        // Removing the open course first asks for confirmation. Yes resends 1106 without a course,
        // and No sends 6011.
        page = server.follow(server.msg("xerxes", 1106, "&course=demo")).text();
        assertTrue(page, page.contains("<p>This course is open. Close and remove it?</p>"));
        assertTrue(page.contains("<a href=\"edugen?sid=xerxes&msg=1106\">Yes</a> <a href=\"edugen?sid=xerxes&msg=6011\">No</a>"));
        // Confirming closes and removes the course. The list then offers choose (msg 1105) for it
        // instead of remove.
        page = server.follow(server.msg("xerxes", 1106, "")).text();
        assertTrue(page, page.contains("<h1>Courses</h1>"));
        String list = server.msg("xerxes", 4, "&msgxml=1141&xsl=/media/home/courses.xsl").text();
        assertTrue(list, list.contains("msg=1105&course=demo\">choose</a>"));
    }
}
