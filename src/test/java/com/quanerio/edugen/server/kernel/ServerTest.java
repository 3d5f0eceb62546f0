/*
 * Tests the Edugen server over real HTTP through the EdugenServer helper, from static files and
 * registration to log-in, preferences and course handling. One server is started before the first
 * test and closed after the last, so the tests that share it use different nicks. Tests that must
 * stop, restart, edit edugen.ini or pass start flags launch their own server in
 * try-with-resources, which closes it even when an assertion fails. Responses are checked by
 * status, Location header or page text.
 */
package com.quanerio.edugen.server.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.test.EdugenServer;
import com.quanerio.edugen.test.EdugenServer.Response;

/** The server from its start: static files, registration, log-in, home page, course opening. */
public class ServerTest {
    /**
     * Shared by every test in this class; set in start and closed in stop.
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

    @Test
    public void staticFilesAndErrors() throws Exception {
        // The root only redirects; the start page itself carries the B_LOGIN form.
        Response r = server.get("/");
        assertEquals(302, r.status);
        assertEquals("/start.htm", r.header("Location"));
        r = server.get("/start.htm");
        assertEquals(200, r.status);
        assertTrue(r.text().contains("name=\"B_LOGIN\""));
        // A path that climbs out of /errors with .. answers 404.
        assertEquals(404, server.get("/errors/../edugen.ini").status);
        // Only the text of the error page is checked for a DELETE, not its status.
        r = server.request("DELETE", "/start.htm");
        assertTrue(r.text().contains("HttpConnection error"));
    }

    /** A request that ends before its blank line: the server closes the connection. */
    @Test
    public void requestCutShortIsClosed() throws Exception {
        try (Socket s = new Socket("127.0.0.1", server.port)) {
            // The request line is sent without the blank line that ends the headers, and
            // shutdownOutput then gives the server end of stream.
            s.getOutputStream().write("GET /start.htm HTTP/1.0\r\n".getBytes(StandardCharsets.ISO_8859_1));
            s.shutdownOutput();
            // A read of -1 means the server closed without sending a byte; the 5 s timeout turns a
            // server that waits forever into a failure instead of a hang.
            s.setSoTimeout(5000);
            assertEquals(-1, s.getInputStream().read());
        }
    }

    @Test
    public void registrationAndItsRefusals() throws Exception {
        Response r = server.register("newuser1", "secret");
        assertEquals("/start.htm", r.header("Location"));
        // Registration writes the user's global.edugen under users/<nick>.
        assertTrue(Files.exists(server.dir.resolve("users/newuser1/global.edugen")));
        // A nick that differs only in case counts as taken; each other refusal has its own page:
        // empty nick 5, a hyphen 3, 31 characters 4.
        assertEquals("/errors/reg_err1.htm", server.register("NewUser1", "x").header("Location"));
        assertEquals("/errors/reg_err5.htm", server.register("", "x").header("Location"));
        assertEquals("/errors/reg_err3.htm", server.register("bad-nick", "x").header("Location"));
        assertEquals("/errors/reg_err4.htm", server.register("a234567890123456789012345678901", "x").header("Location"));
        // Message 1 is sent straight to the global session so that the two passwords can differ,
        // which gives reg_err2.
        r = server.msg("global", 1, "&T_NICK=other&T_PASS1=a&T_PASS2=b&B_REG=1");
        assertEquals("/errors/reg_err2.htm", r.header("Location"));
    }

    @Test
    public void loginLogoutAndProfile() throws Exception {
        server.register("bob", "pw");
        assertEquals("/errors/login_err2.htm", server.login("bob", "wrong").header("Location"));
        assertEquals("/errors/login_err1.htm", server.login("nobody", "pw").header("Location"));
        // Logging in as "Bob" gives the lowercase sid bob.
        Response r = server.login("Bob", "pw");
        assertEquals("edugen?sid=bob&msg=1111", r.header("Location"));
        Response home = server.follow(r);
        assertTrue(home.text(), home.text().contains("Home of bob"));
        // the images of the three courses load
        Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(home.text());
        int images = 0;
        // Counts the img tags of the home page and fetches each one; the source is the assertion
        // message, so a failure names the image.
        for (; img.find(); images++) assertEquals(img.group(1), 200, server.get("/" + img.group(1)).status);
        assertEquals(3, images);
        assertTrue(home.text().contains("First Last, bob@example.org"));
        assertTrue(home.text().contains("msg=10&course=demo\">Demo course</a>"));
        // Message 5 logs out; the old sid then leads back to the start page.
        r = server.msg("bob", 5, "");
        assertEquals("/start.htm", r.header("Location"));
        assertEquals("/start.htm", server.msg("bob", 1111, "").header("Location"));
    }

    @Test
    public void courseOpensAndPreferencesChange() throws Exception {
        Response page = server.openCourse("carol", "demo");
        assertTrue(page.text(), page.text().contains("<h1>Demo course</h1>"));
        assertTrue(page.text().contains("Welcome, carol."));
        // the form of prefs.htm as it comes, with the first name and the font changed
        String form = "";
        // Rebuilds the prefs form as a query string from every name and value pair; substring(1)
        // drops the leading ampersand.
        Matcher m = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(server.msg("carol", 3, "&course=demo&file=/prefs.htm").text());
        while (m.find()) form += "&" + m.group(1) + "=" + m.group(2);
        form = "/edugen?" + form.substring(1).replace("T_FIRST=First", "T_FIRST=Caroline").replace("font=2", "font=3");
        // Gives the two password fields different values and changes the first name, so the save
        // must be refused.
        String mismatch = form.replace("T_FIRST=Caroline", "T_FIRST=Other").replace("T_PASS1=", "T_PASS1=a").replace("T_PASS2=", "T_PASS2=b");
        assertTrue(server.follow(server.get(mismatch)).text().contains("the password and confirmed password do not match"));
        page = server.msg("carol", 3, "&course=demo&file=/prefs.htm");
        // After the refusal the page still shows the old first name and an empty password, so
        // nothing was stored.
        assertTrue(page.text(), page.text().contains("name=\"T_FIRST\" value=\"First\"") && page.text().contains("name=\"T_PASS1\" value=\"\""));
        assertTrue(server.follow(server.get(form)).text().contains("Your 'User Info' has been changed."));
        page = server.msg("carol", 3, "&course=demo&file=/prefs.htm");
        assertTrue(page.text(), page.text().contains("font 3, Caroline"));
        server.msg("carol", 5, "");
        // Saving with empty password fields keeps the old password pw.
        assertEquals("edugen?sid=carol&msg=1111", server.login("carol", "pw").header("Location"));
    }

    @Test
    public void courseRemovedAndAddedAgainStartsEmpty() throws Exception {
        server.openCourse("fred", "demo");
        // Visiting a page makes demo.edugen exist after log-out.
        server.msg("fred", 7000, "&pageid=p12");
        server.msg("fred", 5, "");
        Path data = server.dir.resolve("users/fred/demo.edugen");
        assertTrue(Files.exists(data));
        server.login("fred", "pw");
        // Message 1106 takes demo out of the chosen courses and 1105 adds it back.
        String chosen = server.follow(server.msg("fred", 1106, "&course=demo")).text();
        assertFalse(chosen.substring(chosen.indexOf("<h2>Chosen</h2>")).contains("alt=\"Demo course\""));
        Response r = server.follow(server.msg("fred", 1105, "&course=demo"));
        assertTrue(r.text().contains("alt=\"Demo course\"></a><BR>\r\n\n<p>"));
        // The course's data file is gone once it is added again, so it starts without the earlier
        // progress.
        assertFalse(Files.exists(data));
    }

    @Test
    public void profileSurvivesRestart() throws Exception {
        try (EdugenServer own = EdugenServer.start()) {
            own.register("dave", "pw");
            own.login("dave", "pw");
            own.msg("dave", 1111, "");
            own.msg("dave", 5, "");
            // The server is stopped before edugen.ini is edited; launch reuses the same directory
            // and user files.
            own.stop();
            // one course fewer installed: the home page gives way to the course selection
            EdugenServer.edit(own.dir, "edugen.ini", "installed=demo,geo,sybex", "installed=demo,geo");
            own.launch();
            assertEquals("edugen?sid=dave&msg=1111", own.login("dave", "pw").header("Location"));
            // Log-in still works, but the home page now redirects to 6011.
            assertEquals("edugen?sid=dave&msg=6011", own.msg("dave", 1111, "").header("Location"));
        }
    }

    @Test
    public void redirectAndSessionViewer() throws Exception {
        // Message 30 redirects to the URL-encoded address; a target that cannot be reached gives
        // redirect_err.htm.
        String self = "http%3A%2F%2F127.0.0.1%3A" + server.port + "%2Fstart.htm";
        assertEquals("http://127.0.0.1:" + server.port + "/start.htm",
                server.msg("global", 30, "&url=" + self).header("Location"));
        assertEquals("/errors/redirect_err.htm",
                server.msg("global", 30, "&url=http%3A%2F%2F127.0.0.1%3A1%2Fnone").header("Location"));
        server.register("erin", "pw");
        server.login("erin", "pw");
        assertTrue(server.msg("global", 25, "").text().contains("Session for user: erin"));
        // Message 25 lists the sessions and 24 ends the one named by sidforkill.
        server.msg("global", 24, "&sidforkill=erin");
        assertFalse(server.msg("global", 25, "").text().contains("Session for user: erin"));
    }

    @Test
    public void singleUserServerStops() throws Exception {
        // A fresh copy of the work directory is switched to single-user mode with student as the
        // default user, who logs in with an empty password.
        Path dir = EdugenServer.edit(EdugenServer.copyWork(), "edugen.ini", "SingleUserVersion=0", "SingleUserVersion=1\ndefault_user=student");
        try (EdugenServer own = EdugenServer.start(dir, "-socktimeout")) {
            assertEquals("edugen?sid=student&msg=1111", own.login("student", "").header("Location"));
            // Message 0 shuts the server down; the loop waits up to 100 times 100 ms, 10 s, for
            // the process to end.
            assertTrue(own.msg("global", 0, "").text().contains("server has shut down"));
            for (int i = 0; i < 100 && own.isAlive(); i++) Thread.sleep(100);
            assertFalse(own.isAlive());
        }
    }

    @Test
    public void logFlags() throws Exception {
        // -log writes log.txt in the directory, and with -nostdout the query lines stay out of the
        // output.
        try (EdugenServer own = EdugenServer.start("-log", "-nostdout")) {
            own.get("/start.htm");
            assertTrue(Files.exists(own.dir.resolve("log.txt")));
            assertFalse(own.output().contains("Client-side query"));
        }
        // -logkey k1 names the log file log_k1.txt, and the output still has no query lines.
        try (EdugenServer own = EdugenServer.start("-logkey", "k1")) {
            own.get("/start.htm");
            assertTrue(Files.exists(own.dir.resolve("log_k1.txt")));
            assertFalse(own.output().contains("Client-side query"));
        }
    }
}
