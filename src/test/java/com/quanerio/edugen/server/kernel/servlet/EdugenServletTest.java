/*
 * Runs EdugenServlet as a separate jetty-runner process and checks it over HTTP. start copies
 * work/ into a temporary folder and hands that folder and a free port to the EdugenServer
 * constructor through Jetty, whose command puts the test classpath and the work webapp on the
 * jetty-runner command line. The single jetty field is shared by every test, so each test
 * registers users under names of its own. stop closes it after all tests have run.
 */
package com.quanerio.edugen.server.kernel.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.test.EdugenServer;
import com.quanerio.edugen.test.EdugenServer.Response;

/** EdugenServlet in Jetty 9.4 (jetty-runner), deployed as the README says: work/ with its WEB-INF/web.xml. */
public class EdugenServletTest {
    /**
     * Set once in start; users registered by one test stay in place for the later ones.
     */
    static EdugenServer jetty;

    /** Jetty started in a folder that holds a copy of work/, as the README starts it in the project root. */
    static class Jetty extends EdugenServer {
        Jetty(Path top) throws Exception {
            super(top, freePort());
        }

        @Override
        protected ProcessBuilder command(String... flags) {
            // Paths are made absolute because the process runs in the temporary folder, where
            // relative target paths would not resolve.
            List<String> cmd = new ArrayList<>(Arrays.asList(javaBin(),
                    "-Djava.library.path=" + Paths.get("target", "native").toAbsolutePath(), "-jar",
                    Paths.get("target/jetty-runner.jar").toAbsolutePath().toString(),
                    "--host", "127.0.0.1", "--port", String.valueOf(port)));
            // Each entry of this JVM's classpath is passed on, directories as --classes and
            // archives as --jar, so the webapp loads the same classes as the test.
            for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
                cmd.addAll(Arrays.asList(new File(e).isDirectory() ? "--classes" : "--jar", e));
            // Resolved against the process directory, so this is the copy that start moved there.
            cmd.add("work");
            return new ProcessBuilder(cmd).directory(dir.toFile());
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        Path top = Files.createTempDirectory("edugen-jetty");
        Files.move(EdugenServer.copyWork(), top.resolve("work"));
        jetty = new Jetty(top);
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.close();
    }

    @Test
    public void loginHomeCourseFilesAndTemplates() throws Exception {
        assertTrue(jetty.get("/").text().contains("name=\"B_LOGIN\""));
        jetty.register("ann", "pw");
        Response r = jetty.login("ann", "pw");
        assertEquals(302, r.status);
        assertEquals("edugen?sid=ann&msg=1111", r.header("Location"));
        assertTrue(jetty.follow(r).text().contains("<h1>Home of ann</h1>"));
        Response page = jetty.follow(jetty.msg("ann", 10, "&course=demo"));
        assertTrue(page.text(), page.text().contains("<h1>Demo course</h1>\n<p>Welcome, ann.</p>"));
        assertTrue(jetty.msg("ann", 3, "&course=demo&file=/pages/p11.htm").text().contains("<h2>What a cell is</h2>"));
        assertTrue(jetty.msg("ann", 3, "&course=demo&file=/prefs.htm").text().contains("font 2, First"));
        r = jetty.msg("global", 300, "&file=media/graphics/pixel.gif");
        assertEquals("image/gif", r.header("Content-Type"));
        // The expected bytes come from the project's own work/ folder, which the served copy was
        // taken from.
        assertArrayEquals(Files.readAllBytes(Paths.get("work/media/graphics/pixel.gif")), r.body);
    }

    @Test
    public void cookieKeepsTheSessionOfEachUser() throws Exception {
        jetty.register("ben", "pw");
        jetty.register("cat", "pw");
        // Logs in with a plain GET instead of jetty.login so the Set-Cookie of each answer can be
        // read.
        String ben = edugenID(jetty.get("/edugen?sid=global&msg=2&T_NICK=ben&T_PASS=pw&B_LOGIN=1"));
        String cat = edugenID(jetty.get("/edugen?sid=global&msg=2&T_NICK=cat&T_PASS=pw&B_LOGIN=1"));
        assertNotEquals(ben, cat);
        Response r = jetty.request("GET", "/edugen?sid=ben&msg=1111", "Cookie: " + ben);
        assertEquals(ben, edugenID(r));
        assertTrue(r.text().contains("<h1>Home of ben</h1>"));
        r = jetty.request("GET", "/edugen?sid=cat&msg=1111", "Cookie: " + cat);
        assertEquals(cat, edugenID(r));
        assertTrue(r.text().contains("<h1>Home of cat</h1>"));
        // Both nicks appearing in the global session list shows that the two cookies kept separate
        // sessions.
        String sessions = jetty.msg("global", 25, "").text();
        assertTrue(sessions, sessions.contains("Session for user: ben") && sessions.contains("Session for user: cat"));
    }

    /** "EdugenID=..." from the Set-Cookie header. */
    static String edugenID(Response r) {
        String c = r.header("Set-Cookie");
        assertTrue(r.head, c != null && c.startsWith("EdugenID=0."));
        // Keeps only the name=value pair: "EdugenID=0.5; Path=/" gives "EdugenID=0.5", ready to
        // send back as a Cookie header.
        return c.split(";")[0];
    }
}
