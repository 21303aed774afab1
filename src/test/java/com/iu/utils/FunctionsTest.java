/*
 * Checks three Functions formatters against fixed inputs: short counts, clock-style durations and
 * relative times.
 */
package com.iu.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class FunctionsTest {

    @Test
    public void formatsCounts() {
        assertEquals("0", Functions.FormatNumber(0));
        assertEquals("999", Functions.FormatNumber(999));
        assertEquals("1K", Functions.FormatNumber(1000));
        assertEquals("1.2K", Functions.FormatNumber(1200));
        // 1200 gives 1.2K and 1500000 gives 1.5M, so one decimal is kept, while 1000 gives 1K with
        // no .0.
        assertEquals("1.5M", Functions.FormatNumber(1500000));
    }

    @Test
    public void formatsDurations() {
        assertEquals("0:05", Functions.VideoDuration(5));
        assertEquals("1:05", Functions.VideoDuration(65));
        // Hours appear only from 3600 seconds on: 3725 is 1 h, 2 min, 5 s.
        assertEquals("1:02:05", Functions.VideoDuration(3725));
    }

    @Test
    public void formatsTimeAgo() {
        assertEquals("just now", Functions.TimeAgo(before(0)));
        assertEquals("5 minutes ago", Functions.TimeAgo(before(5 * 60)));
        assertEquals("1 hour ago", Functions.TimeAgo(before(3600)));
        assertEquals("3 days ago", Functions.TimeAgo(before(3 * 86400)));
        // Text that does not parse as a date comes back unchanged.
        assertEquals("not a date", Functions.TimeAgo("not a date"));
    }

    /**
     * Formats in the JVM default time zone, which TimeAgo must share for these gaps to come out
     * right.
     */
    private static String before(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - seconds * 1000));
    }
}
