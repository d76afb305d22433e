/*
 * Checks two helpers only through their results: JSONUtil.getValue, which reads a reply field
 * converted to the type of the given default, and DateUtil, which parses, formats, compares and
 * words the age of "yyyy-MM-dd HH:mm:ss" times. The tests share no state and may run in any order.
 */
package com.belretra.zqy.things.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply field reading (JSONUtil) and the date rules the base-data update and the talk list use (DateUtil). */
@RunWith(RobolectricTestRunner.class)
public class DateJsonUtilTest {

    @Test
    public void jsonValuesFallBackToTheDefaultWhenAbsentNullOrOfAnotherType() throws Exception {
        // Each field holds a type other than the one asked for, or null, or text that cannot be
        // read as a number, so every call below shows whether the value is converted or the
        // default comes back.
        JSONObject json = new JSONObject("{\"n\":\"5\",\"s\":7,\"z\":null,\"w\":\"abc\",\"b\":\"true\"}");
        assertEquals(5, JSONUtil.getValue(json, "n", 0));
        assertEquals("7", JSONUtil.getValue(json, "s", ""));
        assertEquals(5L, JSONUtil.getValue(json, "n", 0L));
        assertTrue(JSONUtil.getValue(json, "b", false));
        assertEquals("d", JSONUtil.getValue(json, "z", "d"));
        assertEquals("d", JSONUtil.getValue(json, "missing", "d"));
        // "abc" cannot become an int, so the default is expected rather than an exception.
        assertEquals(-1, JSONUtil.getValue(json, "w", -1));
        assertEquals(-1, JSONUtil.getValue(json, "z", -1));
    }

    @Test
    public void baseDataTimesCompareAndAnUnsetTimeIsOldest() {
        // An empty time reads as 0, so base data that was never stamped counts as older than any
        // real time.
        assertEquals(0, DateUtil.getTime1970(""));
        assertTrue(DateUtil.getTime1970("") < DateUtil.getTime1970("2024-03-01 09:00:00"));
        assertTrue(DateUtil.getTime1970("2024-03-01 09:00:00") < DateUtil.getTime1970("2024-03-01 09:00:01"));
        assertTrue(DateUtil.getTime1970("2024-02-29 11:59:59") < DateUtil.getTime1970("2024-03-01 08:00:00"));
    }

    @Test
    public void timesAreWrittenAndReadOnTheTwentyFourHourClock() {
        long noon = DateUtil.getDateByString("2024-03-01 12:30:00").getTime();
        // Read with a 12-hour pattern, 12:30 would turn into 00:30 and sort before 09:00, so this
        // order shows the hour is read on the 24-hour clock.
        assertTrue(DateUtil.getTime1970("2024-03-01 09:00:00") < DateUtil.getTime1970("2024-03-01 12:30:00"));
        assertEquals(noon, DateUtil.getTime1970(DateUtil.millSecond2String(noon)));
        assertEquals(noon, DateUtil.getTime("2024-03-01 12:30:00", ""));
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 1, 17, 5, 9);
        assertEquals("2024-03-01 17:05:09", DateUtil.getTime(c));
        // Midnight must print as 00; a 12-hour pattern would give 12 here.
        c.set(Calendar.HOUR_OF_DAY, 0);
        assertEquals("2024-03-01 00:05:09", DateUtil.getTime(c));
    }

    @Test
    public void shortTimeNamesTheLargestUnitPassed() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        assertNull(DateUtil.getShortTime(null));
        assertNull(DateUtil.getShortTime("yesterday"));
        assertEquals("1秒前", DateUtil.getShortTime(format.format(new Date(now + 60000))));
        // 5 minutes 10 seconds ago must read as 5 minutes, not 6; the extra 10 seconds keeps the
        // gap above 5 whole minutes while the test runs.
        assertEquals("5分前", DateUtil.getShortTime(format.format(new Date(now - 5 * 60000 - 10000))));
        assertEquals("3小时前", DateUtil.getShortTime(format.format(new Date(now - 3 * 3600000 - 10000))));
        assertEquals("2天前", DateUtil.getShortTime(format.format(new Date(now - 2 * 86400000L - 10000))));
        // The long literal matters: 400 × 86,400,000 is 34,560,000,000, past the int range.
        assertEquals("1年前", DateUtil.getShortTime(format.format(new Date(now - 400 * 86400000L))));
    }
}
