package com.quanerio.edugen.client.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.test.AppletHostRunner;
import com.quanerio.edugen.test.EdugenServer;

/** The panel pages of the demo course in the applet host: PanelApplet, its panels and controls, CommandApplet. */
public class PanelAppletTest {
    static EdugenServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = EdugenServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    static AppletHostRunner open(String nick, String page) throws Exception {
        return AppletHostRunner.open(server, "/edugen?sid=" + nick + "&msg=3&file=/panels/" + page);
    }

    /** The first control of that type (and id, if not -1) in the applet, once its panel is built. */
    static <T extends Component> T control(AppletHostRunner host, Container in, Class<T> type, int id) throws Exception {
        List<T> found = new ArrayList<>();
        host.until(() -> {
            find(in, type, id, found);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    static <T extends Component> void find(Container in, Class<T> type, int id, List<T> found) {
        for (Component c : in.getComponents()) {
            if (type.isInstance(c) && (id == -1 || ((com.quanerio.edugen.client.iEdugenControl) c).getId() == id)) found.add(type.cast(c));
            else if (c instanceof Container) find((Container) c, type, id, found);
        }
    }

    static List<String> items(EdugenScrollList l) {
        List<String> r = new ArrayList<>();
        if (!l.isEmpty()) for (int i = 0; i < l.countItems(); i++) r.add(l.getItem(i));
        return r;
    }

    @Test
    public void noteEditorShowsTheCurrentNote() throws Exception {
        server.openCourse("tina", "demo");
        server.msg("tina", 11009, "");
        server.msg("tina", 11010, "&notetitle=Groceries");
        server.msg("tina", 11004, "&notetext=Eggs");
        try (AppletHostRunner host = open("tina", "noteeditor.htm")) {
            PanelApplet a = (PanelApplet) host.applet("noteeditor");
            EdugenTextField title = control(host, a, EdugenTextField.class, 10);
            EdugenTextField text = control(host, a, EdugenTextField.class, 11);
            host.until(() -> "Eggs".equals(text.getText()));
            assertEquals("Groceries", title.getText());
            assertEquals("Title", control(host, a, EdugenLabel.class, 0).getText());
        }
    }
}
