/*
 * Runs pluginhost.PluginHost in a child JVM on a fresh copy of the work directory for each test,
 * and parses the response it prints for each URL on its command line. connect builds the command
 * and reads all output until the process ends. It then requires exit code 0 and cuts one response
 * per URL out of the output, in URL order. The first test covers registration, login, course
 * pages, a binary file, redirects and errors. The second test edits edugen.ini so that large
 * course files redirect to an outside HTTP server.
 */
package com.quanerio.edugen.server.kernel.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.quanerio.edugen.test.EdugenServer;

/**
 * EdugenPlugin driven as the native plug-in drives it (the PluginHost stand-in, in its own JVM,
 * since the servlet keeps static singletons): main(-workdir ...), then connection(url).
 */
public class EdugenPluginTest {
    /**
     * The copy of work/ for the current test, made before it and deleted after it.
     */
    Path dir;

    @Before
    public void copyWork() throws Exception {
        dir = EdugenServer.copyWork();
    }

    @After
    public void deleteWork() throws Exception {
        // Files.walk lists each directory before its contents. Reverse order deletes files before
        // the directories that hold them, since a directory can only be deleted once it is empty.
        try (Stream<Path> s = Files.walk(dir)) {
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** Runs the host on a copy of work/ with these URLs; returns the bytes of each connection. */
    List<String> connect(String... urls) throws Exception {
        // Uses the same java binary and class path as the test JVM, with target/native on
        // java.library.path. The workdir argument ends with '/'.
        List<String> cmd = new ArrayList<>(Arrays.asList(EdugenServer.javaBin(), "-cp", System.getProperty("java.class.path"),
                "-Djava.library.path=" + java.nio.file.Paths.get("target", "native").toAbsolutePath(),
                "pluginhost.PluginHost", "-workdir", dir + "/"));
        cmd.addAll(Arrays.asList(urls));
        // Runs inside the copied directory, with stderr merged into stdout so only one stream has
        // to be drained.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child never blocks on a full pipe.
        byte[] all = readAll(p);
        assertEquals(0, p.waitFor());
        // ISO-8859-1 maps each byte to one char, so the string offsets below are byte counts, and
        // binary bodies survive the round trip.
        String out = new String(all, StandardCharsets.ISO_8859_1);
        List<String> results = new ArrayList<>();
        int from = 0;
        for (String url : urls) {
            // Each response is framed as "--- <url> (<n> ..." on one line, followed by exactly n
            // body bytes. With the mark found at 100 and a mark 20 chars long, open is 120. n is
            // read up to the next space, the body starts after that line ends, and from moves past
            // the body.
            String mark = "--- " + url + " (";
            // Searching from the end of the previous body keeps the responses in URL order, so
            // text inside a body is never taken for a later mark.
            int at = out.indexOf(mark, from);
            assertTrue(out, at >= 0);
            int open = at + mark.length();
            int n = Integer.parseInt(out.substring(open, out.indexOf(' ', open)));
            int body = out.indexOf('\n', open) + 1;
            results.add(out.substring(body, body + n));
            from = body + n;
        }
        return results;
    }

    static byte[] readAll(Process p) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // For a non-empty buffer, read returns at least one byte or -1, so the loop ends only at
        // the end of the stream.
        for (int n; (n = p.getInputStream().read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    @Test
    public void loginHomeCourseAndFilesThroughThePlugin() throws Exception {
        // The URLs are either relative or absolute, and their parameters are separated by a plain
        // &, by &amp; or by &#38;. All of them must reach the server as the same parameters, as
        // the 200 answers for entries 1 and 4 show.
        List<String> r = connect(
                "edugen?sid=global&msg=1&T_NICK=ann&T_PASS1=pw&T_PASS2=pw&T_FIRST=First&T_LAST=Last&T_EMAIL=a@example.org&B_REG=1",
                "http://127.0.0.1/edugen?sid=global&amp;msg=2&amp;T_NICK=ann&amp;T_PASS=pw&amp;B_LOGIN=1",
                "edugen?sid=ann&msg=10&course=demo",
                "edugen?sid=ann&msg=3&course=demo&file=/prefs.htm",
                "edugen?sid=global&#38;msg=300&#38;file=media/graphics/pixel.gif",
                "edugen?sid=global&msg=1&T_NICK=ann&T_PASS1=x&T_PASS2=x&B_REG=1",
                "edugen?sid=global&msg=2&T_NICK=ann&T_PASS=wrong&B_LOGIN=1",
                "edugen?sid=ann&msg=5");
        // Registration writes ann's global user file under users/ann in the copied directory.
        assertTrue(Files.exists(dir.resolve("users/ann/global.edugen")));
        // the redirects to static pages come back as they are
        assertTrue(r.get(0), r.get(0).startsWith("HTTP/1.1 302\r\n") && r.get(0).contains("Location: /start.htm\r\n"));
        // A second registration of ann and a wrong password redirect to the error pages, and msg 5
        // redirects to start.htm.
        assertTrue(r.get(5), r.get(5).startsWith("HTTP/1.1 302\r\n") && r.get(5).contains("Location: /errors/reg_err1.htm\r\n"));
        assertTrue(r.get(6), r.get(6).startsWith("HTTP/1.1 302\r\n") && r.get(6).contains("Location: /errors/login_err2.htm\r\n"));
        assertTrue(r.get(7), r.get(7).startsWith("HTTP/1.1 302\r\n") && r.get(7).contains("Location: /start.htm\r\n"));
        assertTrue(r.get(1), r.get(1).startsWith("HTTP/1.1 200\r\n") && r.get(1).contains("<h1>Home of ann</h1>"));
        assertTrue(r.get(2), r.get(2).startsWith("HTTP/1.1 200\r\n") && r.get(2).contains("<h1>Demo course</h1>\n<p>Welcome, ann.</p>"));
        assertTrue(r.get(3), r.get(3).contains("Content-Type: text/html\r\n") && r.get(3).contains("font 2, First"));
        String gif = r.get(4);
        assertTrue(gif, gif.startsWith("HTTP/1.1 200\r\n") && gif.contains("Content-Type: image/gif\r\n"));
        // The body after the first blank line must equal pixel.gif byte for byte.
        assertArrayEquals(Files.readAllBytes(dir.resolve("media/graphics/pixel.gif")),
                gif.substring(gif.indexOf("\r\n\r\n") + 4).getBytes(StandardCharsets.ISO_8859_1));
    }

    /** [kernel] http_data and http_redir: large course files are sent from [<course>] http instead, except not_redirected ones. */
    @Test
    public void largeFilesRedirectToTheHttpServer() throws Exception {
        Path ini = dir.resolve("edugen.ini");
        // Inserts the settings right after the [kernel] and [demo] headers. The replace calls
        // match only if the file uses \n line endings.
        String text = new String(Files.readAllBytes(ini), StandardCharsets.ISO_8859_1)
                .replace("[kernel]\n", "[kernel]\nhttp_data=1\nhttp_redir=1\nnot_redirected=keep\n")
                .replace("[demo]\n", "[demo]\nhttp=http://media.example.org/demo\n");
        Files.write(ini, text.getBytes(StandardCharsets.ISO_8859_1));
        // big.gif is answered with a 301 to the course's http URL. keep.gif, named by
        // not_redirected, is sent inline despite having the same size. small.gif is sent inline
        // with Content-Length 1000.
        Files.write(dir.resolve("demo/big.gif"), new byte[2000]);
        Files.write(dir.resolve("demo/keep.gif"), new byte[2000]);
        Files.write(dir.resolve("demo/small.gif"), new byte[1000]);
        List<String> r = connect(
                "edugen?sid=global&msg=1&T_NICK=ann&T_PASS1=pw&T_PASS2=pw&B_REG=1",
                "edugen?sid=global&msg=2&T_NICK=ann&T_PASS=pw&B_LOGIN=1",
                "edugen?sid=ann&msg=10&course=demo",
                "edugen?sid=ann&msg=3&course=demo&file=/big.gif",
                "edugen?sid=ann&msg=3&course=demo&file=/keep.gif",
                "edugen?sid=ann&msg=3&course=demo&file=/small.gif");
        assertTrue(r.get(3), r.get(3).startsWith("HTTP/1.1 301\r\n")
                && r.get(3).contains("Location: http://media.example.org/demo/big.gif\r\n"));
        // keep.gif's 2000 zero bytes must be the whole body after the headers.
        assertTrue(r.get(4), r.get(4).startsWith("HTTP/1.1 200\r\n") && r.get(4).endsWith("\r\n\r\n" + new String(new byte[2000])));
        assertTrue(r.get(5), r.get(5).startsWith("HTTP/1.1 200\r\n") && r.get(5).contains("Content-Length: 1000\r\n"));
    }
}
