/*
 * Checks that messages 9600, 9610 and 9611 each answer with an empty HTML page while a program is
 * started, which the tests see only through lines appearing in opened.txt in the server's
 * directory. All tests share one server with the demo course open for one session.
 */
package com.quanerio.kieso.server.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.test.EdugenServer;
import com.quanerio.edugen.test.EdugenServer.Response;

/** The demo course's OpenDocument component: messages 9600, 9610 and 9611 start outside programs. */
public class OpenDocumentTest {
    static final String BLANK = "<html><head></head><body></body></html>";
    static EdugenServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = EdugenServer.start();
        server.openCourse("dora", "demo");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /** Waits for the stand-in programs to record a line that starts with prefix; returns the line. */
    static String opened(String prefix) throws Exception {
        Path log = server.dir.resolve("opened.txt");
        // Up to 100 reads 100 ms apart give a line about ten seconds to appear; the sleep is in
        // the update clause, so a continue on a missing file still waits.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            if (!Files.exists(log)) continue;
            // The whole file is reread each round; ISO-8859-1 maps every byte to a character, so
            // no content makes the read fail.
            for (String line : Files.readAllLines(log, StandardCharsets.ISO_8859_1)) {
                if (line.startsWith(prefix)) return line;
            }
        }
        throw new AssertionError("no program recorded " + prefix);
    }

    @Test
    public void documentOpensFromTemporaryCopy() throws Exception {
        Response r = server.msg("dora", 9600, "&file=docs/cells.txt");
        assertEquals("text/html", r.header("Content-Type"));
        assertEquals(BLANK, r.text());
        // The editor line carries the copy's path after its prefix; the copy must equal the course
        // file byte for byte and is deleted even when that check fails.
        Path copy = Paths.get(opened("editor ").substring("editor ".length()));
        try {
            assertArrayEquals(Files.readAllBytes(server.dir.resolve("demo/docs/cells.txt")), Files.readAllBytes(copy));
        } finally {
            Files.deleteIfExists(copy);
        }
    }

    @Test
    public void rasmolAndTutorStart() throws Exception {
        assertEquals(BLANK, server.msg("dora", 9610, "&file=docs/water.pdb").text());
        opened("rasmol " + server.dir.toRealPath().resolve("demo/docs/water.pdb"));
        assertEquals(BLANK, server.msg("dora", 9611, "").text());
        opened("Ir_tutor.exe");
    }

    @Test
    public void parentPathsAreRefused() throws Exception {
        assertEquals(BLANK, server.msg("dora", 9610, "&file=docs/../course.ini").text());
        // %5C is a backslash, so this is the same parent path with backslash separators, which the
        // output check below expects in the log.
        assertEquals(BLANK, server.msg("dora", 9610, "&file=docs%5C..%5Ccourse.ini").text());
        // A permitted request whose line is waited for, so the refused ones have had as long to
        // show up before course.ini is checked absent.
        server.msg("dora", 9610, "&file=docs/cells.txt");
        opened("rasmol " + server.dir.toRealPath().resolve("demo/docs/cells.txt"));
        assertFalse(new String(Files.readAllBytes(server.dir.resolve("opened.txt")), StandardCharsets.ISO_8859_1)
                .contains("course.ini"));
        assertTrue(server.output().contains("Document path not opened: docs\\..\\course.ini"));
    }
}
