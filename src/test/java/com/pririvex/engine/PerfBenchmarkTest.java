/*
 * Checks PerfBenchmark's per-tag timing. Start and end calls bracket an interval, getPerf gives a
 * tag's average, logPerf writes the totals to perf.txt under the log path, and release clears one
 * tag or all of them. Time moves only through ShadowSystemClock, so each interval is exact.
 * reset() restores the shared static state after each test.
 */
package com.pririvex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PerfBenchmarkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void reset() {
        // Enabling comes first because release does nothing while disabled, as the second test
        // shows.
        PerfBenchmark.enableBenchmark(true);
        PerfBenchmark.release();
        PerfBenchmark.setLogPath(null);
    }

    private static void interval(String tag, long ms) {
        PerfBenchmark.startBenchmark(tag);
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        PerfBenchmark.endBenchmark(tag);
    }

    @Test
    public void averagesPerTagAndWritesPerfFile() throws Exception {
        interval("A", 10);
        interval("A", 20);
        interval("A", 15);
        interval("B", 8);
        // an end without a start, or a second end, counts nothing
        PerfBenchmark.endBenchmark("A");
        PerfBenchmark.endBenchmark("C");
        // (10 + 20 + 15) / 3 = 15, unchanged by the unmatched ends.
        assertEquals(15f, PerfBenchmark.getPerf("A"), 0f);
        assertEquals(8f, PerfBenchmark.getPerf("B"), 0f);
        assertEquals(0f, PerfBenchmark.getPerf("C"), 0f);

        // The log path ends with a separator, and the file appears as perf.txt in that directory.
        PerfBenchmark.setLogPath(tmp.getRoot().getPath() + File.separator);
        PerfBenchmark.logPerf(null);
        String perf = new String(Files.readAllBytes(new File(tmp.getRoot(), "perf.txt").toPath()));
        // The time cost of 45 is 10 + 20 + 15.
        assertTrue(perf, perf.contains("Tag[A], count=3, time cost:45, average=15.000000 ms"));
        assertTrue(perf, perf.contains("Tag[B], count=1"));

        PerfBenchmark.release("A");
        assertEquals(0f, PerfBenchmark.getPerf("A"), 0f);
        assertEquals(8f, PerfBenchmark.getPerf("B"), 0f);
        PerfBenchmark.release();
        assertEquals(0f, PerfBenchmark.getPerf("B"), 0f);
    }

    @Test
    public void disabledBenchmarkMeasuresAndReleasesNothing() {
        interval("D", 10);
        PerfBenchmark.enableBenchmark(false);
        interval("D", 50);
        assertEquals(0f, PerfBenchmark.getPerf("D"), 0f);
        PerfBenchmark.release();
        PerfBenchmark.enableBenchmark(true);
        // The 50 ms interval and the release both fell in the disabled span, so the first 10 ms is
        // all that remains.
        assertEquals(10f, PerfBenchmark.getPerf("D"), 0f);
    }
}
