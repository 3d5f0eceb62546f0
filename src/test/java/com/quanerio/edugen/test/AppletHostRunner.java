package com.quanerio.edugen.test;

import java.applet.Applet;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import com.quanerio.host.AppletHost;

/**
 * Runs the applet host stand-in (stubs: com.quanerio.host.AppletHost) in the test JVM on a page
 * of a running {@link EdugenServer}; the test JVM runs with --limit-modules java.se (pom.xml), so
 * the stubs' JSObject is the one loaded. Needs a display (xvfb-run).
 * <ul>
 * <li>{@code open(server, "/edugen?sid=ann&msg=10&course=demo")} (ann registered and logged in):
 * opens that page (a path of the server, or a full URL) as the top window, redirects and
 * meta refreshes followed; frames are followed and applets created and started. The demo course
 * ends in frames "iconbar" (applet "iconbar"), "frameset" with "tree" (applet "tree") and
 * "content", and "bridge".</li>
 * <li>{@code applet("name")} / {@code applet(NetGetTreeView.class)}: waits (20 s) until an applet
 * of that name (the tag's name attribute) or class is started, and returns it.</li>
 * <li>{@code lines()}: every line the host printed so far: "page frame=F url=U status=S",
 * "applet name=N code=C frame=F", "started N", "showDocument target=T url=U status=S",
 * "status TEXT", "audio play U", "error ...". {@code showDocuments()}: the showDocument lines.</li>
 * <li>{@code mark()} then {@code waitFor(regex)}: waits (20 s) for a line printed after the last
 * mark that matches regex (find), and returns it. {@code until(condition)} waits for any
 * condition.</li>
 * <li>{@code frame("content")}: the window or frame of that name, once the browser thread is
 * idle: {@code getURL()}, {@code getText()}.</li>
 * <li>{@code click(component, x, y)}: mouse enter, move, press, release and click at x,y on the
 * AWT thread, as a user's click; it returns when the applet has handled it (a showDocument it
 * asked for has been sent and answered; {@code frame(...)} waits until the answer is shown).</li>
 * <li>{@code link("edugen?sid=ann&msg=7000&pageid=p22", "content")}: a user's click on a link of
 * a page: the href, relative to the page first opened, is shown in that frame (showDocument).</li>
 * <li>{@code close()}: stops and destroys the applets, closes the windows.</li>
 * <li>{@code host}: the AppletHost itself, the applets' AppletContext (getApplet, getApplets,
 * showDocument(url, target)), with getWindow(name) and waitIdle().</li>
 * </ul>
 */
public class AppletHostRunner implements AutoCloseable {
    /**
     * Timeout in milliseconds for waitFor, until and both applet lookups. Each polls every 50 ms,
     * so one wait checks about 400 times before it fails.
     */
    public static final long WAIT = 20000;
    public final AppletHost host;
    private final URL page;
    private final List<String> lines = new ArrayList<>();
    /**
     * Index into lines from which waitFor looks. Only mark() sets it, so until the first mark
     * every line printed counts.
     */
    private int mark;

    /** The value of the field name of o (also a static one), declared in its class or a superclass. */
    public static Object field(Object o, String name) throws Exception {
        // Walks from the runtime class up to Object, so private fields of superclasses are found
        // too. The first class declaring the name wins, so a subclass field hides a superclass
        // field of the same name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                // Needed for private fields. For a static field, get ignores o.
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // in a superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    public static AppletHostRunner open(EdugenServer server, String page) throws Exception {
        // A page not starting with "http" is taken as a path on the server's loopback port, so it
        // must begin with "/".
        return new AppletHostRunner(new URL(page.startsWith("http") ? page : "http://127.0.0.1:" + server.port + page));
    }

    public AppletHostRunner(URL page) throws Exception {
        this.page = page;
        // Autoflush hands each println to LineSink at once. ISO-8859-1 gives one byte per char,
        // matching how LineSink decodes the bytes.
        host = new AppletHost(new PrintStream(new LineSink(), true, "ISO-8859-1"));
        // Blocks until the future from open completes; a failure of the first page load is thrown
        // from the constructor.
        host.open(page).get();
    }

    public List<String> lines() {
        synchronized (lines) {
            // A copy taken under the lock that LineSink adds under, so callers can iterate while
            // the host keeps printing.
            return new ArrayList<>(lines);
        }
    }

    public List<String> showDocuments() {
        List<String> r = new ArrayList<>();
        for (String l : lines()) if (l.startsWith("showDocument ")) r.add(l);
        return r;
    }

    public int mark() {
        synchronized (lines) {
            // Later waitFor calls skip every line printed before this point.
            return mark = lines.size();
        }
    }

    public String waitFor(String regex) throws Exception {
        Pattern p = Pattern.compile(regex);
        long end = System.currentTimeMillis() + WAIT;
        while (true) {
            List<String> all = lines();
            // find, not matches, so the regex may match any part of a line. The first match after
            // mark is returned, and it is returned again until mark moves.
            for (int i = mark; i < all.size(); i++) if (p.matcher(all.get(i)).find()) return all.get(i);
            // Checked only after a scan, so a line already printed is still found when the wait
            // has run out.
            if (System.currentTimeMillis() > end) throw new AssertionError("no line /" + regex + "/ in:\n" + String.join("\n", all));
            Thread.sleep(50);
        }
    }

    public void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT;
        // A null or false result keeps waiting. An exception from the condition ends the wait at
        // once.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met; host printed:\n" + String.join("\n", lines()));
            Thread.sleep(50);
        }
    }

    public Applet applet(String name) throws Exception {
        waitStarted(name);
        return host.getApplet(name);
    }

    public <T> T applet(Class<T> type) throws Exception {
        Object[] found = new Object[1];
        until(() -> {
            for (Enumeration<Applet> e = host.getApplets(); e.hasMoreElements(); ) {
                Applet a = e.nextElement();
                // If several active applets have the type, the last one in enumeration order is
                // kept.
                if (type.isInstance(a) && a.isActive()) found[0] = a;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private void waitStarted(String name) throws Exception {
        until(() -> host.getApplet(name) != null && host.getApplet(name).isActive());
    }

    public AppletHost.Window frame(String name) throws Exception {
        // waitIdle first, so a showDocument still being handled has been shown before the window
        // is read.
        host.waitIdle();
        return host.getWindow(name);
    }

    public void link(String href, String target) throws Exception {
        // The href is resolved against the page first opened, not against the frame's current
        // page.
        host.showDocument(new URL(page, href), target);
        host.waitIdle();
    }

    public void click(Component c, int x, int y) throws Exception {
        // invokeAndWait returns only after all five events have been dispatched on the AWT thread.
        // All five share one timestamp.
        EventQueue.invokeAndWait(() -> {
            long t = System.currentTimeMillis();
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_ENTERED, t, 0, x, y, 0, false));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, t, 0, x, y, 0, false));
            // Only the press carries BUTTON1_DOWN_MASK; release and click carry no modifiers, as
            // after the button goes up.
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
    }

    @Override
    public void close() throws Exception {
        host.close();
    }

    /** Keeps each printed line and echoes it to the test's output. */
    private class LineSink extends OutputStream {
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        @Override
        public synchronized void write(int b) {
            // Bytes collect until '\n'. A last line without '\n' is never added.
            if (b != '\n') {
                line.write(b);
                return;
            }
            // "\r" is dropped so that CRLF and LF output give the same lines.
            String s = new String(line.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1).replace("\r", "");
            line.reset();
            System.out.println("host: " + s);
            // lines is the lock that lines() and mark() share. The sink's own lock only keeps the
            // bytes of concurrent writes in order.
            synchronized (lines) {
                lines.add(s);
            }
        }
    }
}
