package com.quanerio.edugen.client.planning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.io.DataInputStream;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanerio.edugen.client.planning.dateschooser.DatesPanelChange;
import com.quanerio.edugen.client.planning.dateschooser.DatesPanelNew;
import com.quanerio.edugen.test.AppletHostRunner;
import com.quanerio.edugen.test.EdugenServer;
import com.quanerio.util.zUtil;

/**
 * The dates and calendar applets of the plan wizard (time.htm, calendar.htm of the demo course)
 * in the applet host, against the real server.
 */
public class PlanningAppletsTest {
    static EdugenServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = EdugenServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /**
     * Depth-first in layout order, with a matching container put before its children; the
     * index-based lookups below rely on this order.
     */
    static <T> List<T> all(Container c, Class<T> t) {
        List<T> r = new ArrayList<>();
        for (Component x : c.getComponents()) {
            if (t.isInstance(x)) r.add(t.cast(x));
            if (x instanceof Container) r.addAll(all((Container) x, t));
        }
        return r;
    }

    /** A new timed plan of all the course (4.5 hours) up to its time page. */
    static void toTimePage(String nick) throws Exception {
        server.openCourse(nick, "demo");
        server.msg(nick, 6003, "");
        server.msg(nick, 5101, "&PlanName=" + nick);
        server.msg(nick, 5102, "&Level=1&ExamBoard=-1");
        server.msg(nick, 5103, "&StudyPlan=Sequential");
        server.msg(nick, 5104, "&Timing=Yes");
    }

    /** The dates of the plan as the server keeps them (5022 with no date): hours a day, start and exam date. */
    static String serverDates(String nick) throws Exception {
        // The reply holds two doubles that are skipped, then the hours a day, then six ints: year,
        // month (0-based) and day of the start, then the same for the exam. String.format's
        // arguments are evaluated left to right, so the reads keep the stream order.
        DataInputStream in = server.msg(nick, 5022, "").data();
        in.readDouble();
        in.readDouble();
        double perDay = in.readDouble();
        // The result reads like "1.5 y/m/d-y/m/d", the same shape as shown() and ymd().
        return String.format("%s %d/%d/%d-%d/%d/%d", perDay, in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    /** The text of the label after the caption. */
    static String value(Applet a, String caption) {
        List<Label> labels = all(a, Label.class);
        // Returns null when no label has the caption; a caption on the last label throws.
        for (int i = 0; i < labels.size(); i++) if (labels.get(i).getText().equals(caption)) return labels.get(i + 1).getText();
        return null;
    }

    /** The date shown by the day, month and year choices from index i (month 0-based, as the server's). */
    static String shown(List<Choice> c, int i) {
        // The choices from i are day, month and year. The month is taken as the selected index so
        // that it is 0-based like the server's.
        return c.get(i + 2).getSelectedItem() + "/" + c.get(i + 1).getSelectedIndex() + "/" + c.get(i).getSelectedItem();
    }

    /** A user's choice of a date in the day, month and year choices from index i: the day is chosen last. */
    static void choose(List<Choice> c, int i, Calendar date) throws Exception {
        // Choice.select fires no ItemEvent, so year and month change silently and only the day's
        // dispatched event makes the applet act on the whole date.
        EventQueue.invokeAndWait(() -> {
            c.get(i + 2).select(String.valueOf(date.get(Calendar.YEAR)));
            c.get(i + 1).select(date.get(Calendar.MONTH));
            Choice day = c.get(i);
            day.select(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
            day.dispatchEvent(new ItemEvent(day, ItemEvent.ITEM_STATE_CHANGED, day.getSelectedItem(), ItemEvent.SELECTED));
        });
    }

    /** A day from days on with a day of month that every month has. */
    static Calendar dayFrom(int days) {
        Calendar c = new GregorianCalendar();
        c.add(Calendar.DAY_OF_MONTH, days);
        while (c.get(Calendar.DAY_OF_MONTH) > 28) c.add(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    static String ymd(Calendar c) {
        return c.get(Calendar.YEAR) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void datesAppletShowsTheHoursAndDatesAndChangesThem() throws Exception {
        toTimePage("mia");
        try (AppletHostRunner host = AppletHostRunner.open(server, "/edugen?sid=mia&msg=3&course=demo&file=/media/planning/time.htm")) {
            Applet dates = host.applet("dates");
            assertEquals(1, all(dates, DatesPanelNew.class).size());
            assertEquals("4.50", value(dates, "Whole course time according to the author:"));
            // This array shadows the static server inside the block, so server.msg cannot be
            // called here.
            String[] server = serverDates("mia").split(" ");
            assertEquals(zUtil.formatDouble(Double.parseDouble(server[0]), 2), value(dates, "Average hours per day:"));
            List<Choice> c = all(dates, Choice.class);
            String[] ymd = server[1].split("-");
            assertEquals(ymd[0], shown(c, 0));
            // The start date's choices are at 0..2 and the exam date's at 3..5.
            assertEquals(ymd[1], shown(c, 3));

            // a later exam date, then a later start: fewer hours a day, then more
            Calendar exam = dayFrom(30);
            choose(c, 3, exam);
            String later = serverDates("mia");
            assertTrue(later, later.endsWith("-" + ymd(exam)));
            assertEquals(zUtil.formatDouble(Double.parseDouble(later.split(" ")[0]), 2), value(dates, "Average hours per day:"));
            // The course time stays fixed, so spreading it over more days lowers the hours a day.
            assertTrue(Double.parseDouble(later.split(" ")[0]) < Double.parseDouble(server[0]));
            Calendar begin = dayFrom(1);
            choose(c, 0, begin);
            String shorter = serverDates("mia");
            assertTrue(shorter, shorter.contains(" " + ymd(begin) + "-"));
            assertEquals(zUtil.formatDouble(Double.parseDouble(shorter.split(" ")[0]), 2), value(dates, "Average hours per day:"));
        }
        // changing the plan: the start date is shown only
        server.msg("mia", 5151, "");
        server.msg("mia", 5555, "&step=5");
        try (AppletHostRunner host = AppletHostRunner.open(server, "/edugen?sid=mia&msg=3&course=demo&file=/media/planning/time.htm")) {
            Applet dates = host.applet("dates");
            assertEquals(1, all(dates, DatesPanelChange.class).size());
            assertEquals(3, all(dates, Choice.class).size());
            List<TextField> start = all(dates, TextField.class);
            // dayFrom(1) is recomputed here, so it matches the start chosen above only if the run
            // stays within one day.
            assertEquals(String.valueOf(dayFrom(1).get(Calendar.DAY_OF_MONTH)), start.get(0).getText());
            assertTrue(!start.get(0).isEnabled());
        }
    }

    @Test
    public void calendarAppletShowsTheMonthsAndSwitchesDays() throws Exception {
        toTimePage("ned");
        Calendar exam = new GregorianCalendar();
        exam.add(Calendar.DAY_OF_MONTH, 40);
        // The month is sent 0-based, as Calendar gives it.
        server.msg("ned", 5023, "&year=" + exam.get(Calendar.YEAR) + "&month=" + exam.get(Calendar.MONTH) + "&day=" + exam.get(Calendar.DAY_OF_MONTH));
        // Taken before the calendar is opened, to compare against after the cancel.
        String before = serverDates("ned");
        server.msg("ned", 5115, "");
        try (AppletHostRunner host = AppletHostRunner.open(server, "/edugen?sid=ned&msg=3&course=demo&file=/media/planning/calendar.htm")) {
            Applet calendar = host.applet("calendar");
            String[] names = new DateFormatSymbols().getMonths();
            Calendar now = new GregorianCalendar();
            List<String> months = new ArrayList<>();
            // Starting from day 1 includes the exam's month even when its day of month is below
            // today's.
            for (Calendar m = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1); !m.after(exam); m.add(Calendar.MONTH, 1))
                months.add(names[m.get(Calendar.MONTH)] + ", " + m.get(Calendar.YEAR));
            Choice month = all(calendar, Choice.class).get(0);
            List<String> items = new ArrayList<>();
            for (int i = 0; i < month.getItemCount(); i++) items.add(month.getItem(i));
            assertEquals(months, items);

            // the next month; one of its working days becomes a rest day: more hours on the others
            EventQueue.invokeAndWait(() -> {
                // Index 1 is the month after the current one; select alone fires no ItemEvent.
                month.select(1);
                month.dispatchEvent(new ItemEvent(month, ItemEvent.ITEM_STATE_CHANGED, month.getSelectedItem(), ItemEvent.SELECTED));
            });
            DayPanel day = null;
            // The last day panel with work hours wins.
            for (DayPanel d : all(calendar, DayPanel.class)) if (d.m_day != null && d.m_day.m_workHours > 0) day = d;
            // The % 12 wraps December to 0.
            assertEquals((now.get(Calendar.MONTH) + 1) % 12, day.m_day.m_monthOfYear);
            host.click(day, 5, 5);
            assertEquals(DayPanel.s_colorRestDay, day.getBackground());
            assertTrue(Double.parseDouble(serverDates("ned").split(" ")[0]) > Double.parseDouble(before.split(" ")[0]));
            // a weekday column: every one of its days
            DayOfWeekPanel column = null;
            for (DayOfWeekPanel d : all(calendar, DayOfWeekPanel.class)) if (d.m_days.size() > 0 && d.m_worked) column = d;
            host.click(column, 5, 5);
            for (Object d : column.m_days) assertEquals(DayPanel.s_colorRestDay, ((DayPanel) d).getBackground());
        }
        // the server keeps the last working day
        int last = 0;
        // d runs 0..40, covering today up to the exam 40 days out; only the reply for the last day
        // is kept.
        for (int d = 0; d <= 40; d++) last = server.msg("ned", 5301, "&work=0&day=" + d).data().readByte();
        assertEquals(1, last);
        // cancel leaves the calendar as it was
        String page = server.follow(server.msg("ned", 5111, "&Calendar=1")).text();
        assertTrue(page, page.contains("AppletDates"));
        assertEquals(before, serverDates("ned"));
    }
}
