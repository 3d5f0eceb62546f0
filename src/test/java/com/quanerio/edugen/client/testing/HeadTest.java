package com.quanerio.edugen.client.testing;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** The clock of a timed test (Head.timerAction) and when it hands the test state on. */
public class HeadTest {
    @Test
    public void timedStateIsSavedEveryTenSecondsAndEveryFourInTheFirstTwentyFive() {
        QuizzApplet applet = new QuizzApplet();
        // Element 1 starts as "100" but is compared only after a tick, so it matches only once a
        // save has rewritten it.
        applet.vTEST = new Vector<Object>(Arrays.asList("0", "100", "0"));
        Head head = new Head();
        head.m_parentApplet = applet;
        head.m_TimeSec = head.m_TimeSecInit = 100;
        head.setClock(true);

        // CreateStrTest writes the seconds left into the test string: record when it runs
        List<Integer> saved = new ArrayList<>();
        for (int tick = 0; tick < 40; tick++) {
            head.timerAction(null);
            if (applet.vTEST.elementAt(1).equals(String.valueOf(head.m_TimeSec))) saved.add(head.m_TimeSec);
        }
        // These are saves at elapsed seconds 4, 8, 12, 16, 20 and 24, plus every 10; 20 falls in
        // both and is recorded once.
        assertEquals(Arrays.asList(96, 92, 90, 88, 84, 80, 76, 70, 60), saved);
        // After 40 ticks, 100 - 40 = 60 seconds are left.
        assertEquals("01 : 00", head.strTime);
    }
}
