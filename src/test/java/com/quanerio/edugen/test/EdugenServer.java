package com.quanerio.edugen.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Starts the real server (kernel.Server, in its own JVM) in a copy of the
 * sample work directory, on a free port, and talks HTTP to it.
 */
public class EdugenServer implements AutoCloseable {
    public final Path dir;
    public final int port;
    private Process process;
    private final File log;

    /** Starts the server in a fresh copy of work/ with these extra flags. */
    public static EdugenServer start(String... flags) throws Exception {
        return start(copyWork(), flags);
    }

    /** Starts the server in dir (a copy of work/, maybe changed by the test). */
    public static EdugenServer start(Path dir, String... flags) throws Exception {
        return new EdugenServer(dir, freePort(), flags);
    }

    public static Path copyWork() throws IOException {
        // Relative to the working directory, so tests must run where work/ lies.
        Path src = Paths.get("work").toAbsolutePath();
        Path dst = Files.createTempDirectory("edugen-work");
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path rel = src.relativize(p);
                // Skipping users and gcache also skips everything under them, so each server
                // starts with no saved users.
                if (rel.startsWith("users") || rel.startsWith("gcache")) continue;
                Path t = dst.resolve(rel.toString());
                // Files.walk yields a directory before its contents, so parents exist before their
                // files are copied. The root, with an empty rel, maps to dst itself.
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return dst;
    }

    /** dir (a copy of work/) with text replaced in one of its files, which must hold it. */
    public static Path edit(Path dir, String file, String from, String to) throws IOException {
        Path f = dir.resolve(file);
        // ISO-8859-1 maps each byte to one char and back, so any bytes outside the replaced text
        // survive unchanged.
        String text = new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1);
        // Fails the test if the text is absent, so a replace that would change nothing is caught.
        // Every occurrence is replaced.
        org.junit.Assert.assertTrue(file + " has " + from, text.contains(from));
        Files.write(f, text.replace(from, to).getBytes(StandardCharsets.ISO_8859_1));
        return dir;
    }

    public static int freePort() throws IOException {
        // Port 0 lets the OS pick a free port. The socket is closed before the server binds that
        // port, so another process could take it in between.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public EdugenServer(Path dir, int port, String... flags) throws Exception {
        this.dir = dir;
        this.port = port;
        // The log lies in dir, so close() deletes it with the copy.
        this.log = dir.resolve("server-out.txt").toFile();
        launch(flags);
    }

    /** Starts (or starts again) the server process. */
    public void launch(String... flags) throws Exception {
        // stderr is merged into stdout. appendTo keeps the output of earlier runs when launch is
        // called again.
        process = command(flags).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
        // Up to 30 s for the port to accept. A successful connect is the only sign that the server
        // is ready.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                // A process that has exited ends the wait at once and reports its output, instead
                // of waiting the full 30 s.
                if (!process.isAlive()) throw new IllegalStateException("server ended: " + output());
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("server did not start: " + output());
    }

    /** The command that starts the server in dir; a subclass may start another container. */
    protected ProcessBuilder command(String... flags) {
        // Same Java binary and classpath as the test JVM; native libraries come from
        // target/native.
        List<String> cmd = new ArrayList<>(Arrays.asList(javaBin(), "-cp", System.getProperty("java.class.path"),
                "-Djava.library.path=" + Paths.get("target", "native").toAbsolutePath(),
                "com.quanerio.edugen.server.kernel.Server", "-port", String.valueOf(port)));
        cmd.addAll(Arrays.asList(flags));
        // The server runs in dir, so its relative paths resolve inside the copy.
        return new ProcessBuilder(cmd).directory(dir.toFile());
    }

    public static String javaBin() {
        return Paths.get(System.getProperty("java.home"), "bin", "java").toString();
    }

    /** What the server printed so far. */
    public String output() throws IOException {
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1);
    }

    public boolean isAlive() {
        return process.isAlive();
    }

    public void stop() throws InterruptedException {
        process.destroy();
        // Waits for the process to end, so close deletes the directory only after the server has
        // stopped.
        process.waitFor();
    }

    @Override
    public void close() throws Exception {
        stop();
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes files before the directories that hold them. Failed deletes
            // are ignored.
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** Sends a raw request ("GET /x HTTP/1.0") with these extra header lines, returns the whole answer. */
    public Response request(String method, String target, String... headers) throws IOException {
        try (Socket s = new Socket("127.0.0.1", port)) {
            // 30 s read timeout; a stalled answer throws SocketTimeoutException.
            s.setSoTimeout(30000);
            OutputStream out = s.getOutputStream();
            // HTTP/1.0, so the server closes the connection after answering, and reading to end of
            // stream gets the whole answer.
            StringBuilder head = new StringBuilder(method + " " + target + " HTTP/1.0\r\nHost: 127.0.0.1\r\nUser-Agent: test\r\n");
            for (String h : headers) head.append(h).append("\r\n");
            out.write((head + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = s.getInputStream();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) all.write(buf, 0, n);
            return new Response(all.toByteArray());
        }
    }

    /** GET of a path such as "/start.htm" or "/edugen?sid=global&msg=2&..." */
    public Response get(String target) throws IOException {
        return request("GET", target);
    }

    /** GET of a server message: "/edugen?sid=" + sid + "&msg=" + msg + rest. */
    public Response msg(String sid, int msg, String rest) throws IOException {
        return get("/edugen?sid=" + sid + "&msg=" + msg + rest);
    }

    /** Follows redirects (relative to the server root) up to 10 times. */
    public Response follow(Response r) throws IOException {
        // At most 10 extra requests. The last response is returned even if it is still a 302.
        for (int i = 0; i < 10 && r.status == 302; i++) {
            String loc = r.header("Location");
            // A Location without a leading "/" gets one, as in "edugen?sid=..." becoming
            // "/edugen?sid=...".
            r = get(loc.startsWith("/") ? loc : "/" + loc);
        }
        return r;
    }

    public Response register(String nick, String pass) throws IOException {
        return msg("global", 1, "&T_NICK=" + nick + "&T_PASS1=" + pass + "&T_PASS2=" + pass
                + "&T_FIRST=First&T_LAST=Last&T_EMAIL=" + nick + "@example.org&T_PEMAIL=prof@example.org&B_REG=Register");
    }

    public Response login(String nick, String pass) throws IOException {
        return msg("global", 2, "&T_NICK=" + nick + "&T_PASS=" + pass + "&B_LOGIN=Login");
    }

    /** Registers and logs in nick (password "pw"), then opens course; returns the course start page. */
    public Response openCourse(String nick, String course) throws IOException {
        register(nick, "pw");
        follow(login(nick, "pw"));
        // Later messages use nick as the sid.
        return follow(msg(nick, 10, "&course=" + course));
    }

    /** Makes nick's study plan in the open course through the wizard: sequential, untimed, every level and board. */
    public void makePlan(String nick) throws IOException {
        msg(nick, 6003, "");
        msg(nick, 5101, "&PlanName=Plan");
        msg(nick, 5102, "&Level=1&ExamBoard=-1");
        msg(nick, 5103, "&StudyPlan=Sequential");
        msg(nick, 5104, "&Timing=No");
        msg(nick, 5151, "");
    }

    /**
     * The value of key in the data of course saved for nick (users/nick/course.edugen, written at
     * log-out), after its type id, data id and data version.
     */
    public java.io.DataInputStream stored(String nick, String course, String key) throws IOException {
        byte[] data = Files.readAllBytes(dir.resolve("users/" + nick + "/" + course + ".edugen"));
        byte[] k = key.getBytes(StandardCharsets.ISO_8859_1);
        // Searches for the key written as a modified-UTF string: a zero byte, a length byte, then
        // the bytes. Only keys of up to 127 bytes can match, and the first occurrence wins.
        for (int i = 0; i + 2 + k.length <= data.length; i++) {
            boolean same = data[i] == 0 && data[i + 1] == k.length;
            for (int j = 0; j < k.length && same; j++) same = data[i + 2 + j] == k[j];
            if (!same) continue;
            java.io.DataInputStream in = new java.io.DataInputStream(
                    new java.io.ByteArrayInputStream(data, i + 2 + k.length, data.length));
            // Skips the type id, data id and data version named above, leaving the stream at the
            // value.
            in.readInt();
            in.readUTF();
            in.readUTF();
            return in;
        }
        throw new AssertionError("no " + key);
    }

    /** The ids in the Done folder of the study plan (planning's doneTable) of the demo course saved for nick. */
    public java.util.TreeSet<String> doneFolder(String nick) throws IOException {
        java.io.DataInputStream in = stored(nick, "demo", "doneTable");
        java.util.TreeSet<String> ids = new java.util.TreeSet<>();
        // The count comes first; zero or a negative count gives an empty set.
        for (int n = in.readInt(); n > 0; n--) ids.add(in.readUTF());
        return ids;
    }

    /** Know/norm of each content item of the demo course saved for nick (tracking), with " done" for the items passed to done. */
    public java.util.Map<String, String> items(String nick) throws IOException {
        java.io.DataInputStream in = stored(nick, "demo", "ContentCoupler");
        java.util.Map<String, String> items = new java.util.TreeMap<>();
        for (int n = in.readInt(); n > 0; n--) {
            String id = in.readUTF();
            // Know first, then norm, as in "0.5/1.0".
            String value = in.readFloat() + "/" + in.readFloat();
            // The int and the two later booleans are read only to reach the next item.
            in.readInt();
            if (in.readBoolean()) value += " done";
            in.readBoolean();
            in.readBoolean();
            items.put(id, value);
        }
        return items;
    }

    /** The UTF string a message answers. */
    public static String utf(Response r) throws IOException {
        return r.data().readUTF();
    }

    /** An HTTP answer: status, header lines and body bytes. */
    public static class Response {
        public final int status;
        public final String head;
        public final byte[] body;

        Response(byte[] all) {
            String s = new String(all, StandardCharsets.ISO_8859_1);
            // The head ends at the first blank line. Without one, the whole answer is the head and
            // the body is empty.
            int end = s.indexOf("\r\n\r\n");
            head = end < 0 ? s : s.substring(0, end);
            int from = end < 0 ? all.length : end + 4;
            body = Arrays.copyOfRange(all, from, all.length);
            String[] first = head.split(" ");
            // Second word of the status line; "HTTP/1.0 302 Found" gives 302. Gives 0 when there
            // is no second word, and throws when the word is not a number.
            status = first.length > 1 ? Integer.parseInt(first[1].trim()) : 0;
        }

        public String header(String name) {
            for (String line : head.split("\r\n")) {
                int c = line.indexOf(':');
                // Names match ignoring case. The first matching line wins; null when there is
                // none.
                if (c > 0 && line.substring(0, c).equalsIgnoreCase(name)) return line.substring(c + 1).trim();
            }
            return null;
        }

        public String text() {
            return new String(body, StandardCharsets.ISO_8859_1);
        }

        /** The body as a DataInputStream, for the binary answers the applets read. */
        public java.io.DataInputStream data() {
            return new java.io.DataInputStream(new java.io.ByteArrayInputStream(body));
        }

        @Override
        public String toString() {
            return head + "\r\n\r\n" + text();
        }
    }
}
