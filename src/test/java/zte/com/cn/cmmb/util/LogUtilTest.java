/*
 * Checks, under Robolectric, that a started LogUtil thread appends each traced entry to log.txt as
 * one line ending in "^" and CRLF, and that the file drops its oldest entries once it grows past
 * 50 KiB. Before each test, the file is deleted and a new writer thread is started as a daemon.
 * The writing happens on that thread, so each test polls the file with Host.runUntil instead of
 * reading it straight away. Teardown stops the writer before closing and deleting the file.
 */
package zte.com.cn.cmmb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import zte.com.cn.cmmb.host.Host;

/** Job 10: LogUtil's file trace, written by its own thread. */
@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    /** Where LogUtil puts its file: the app's data directory. */
    private static final File LOG = new File("/data/data/zte.com.cn.cmmb/log.txt");

    private LogUtil writer;

    @Before
    public void startTheTrace() throws Exception {
        Host.startProcess();
        LOG.getParentFile().mkdirs(); // the phone made the app's data directory at install
        // Deleted so that lines from an earlier test or run cannot satisfy the polls or the line
        // counts below.
        LOG.delete();
        writer = new LogUtil();
        // A daemon thread cannot keep the JVM alive if it ignores the interrupt in teardown.
        writer.setDaemon(true);
        writer.start();
    }

    @After
    public void stopTheTrace() throws InterruptedException {
        writer.interrupt();
        // The join is bounded, so a writer that never ends costs at most 5 s instead of hanging
        // the run.
        writer.join(5000);
        LogUtil.closeFile();
        LOG.delete();
    }

    @Test
    public void aStartedLogUtilThreadWritesTracedLinesToItsFile() throws Exception {
        LogUtil.trace("StartActivity", 120, "init thread started");
        LogUtil.trace("StartActivity", 130, null);
        // Waits for the second entry, which was traced last; the asserts below then expect exactly
        // both lines in the file.
        assertTrue(Host.runUntil(() -> log().contains("java.lang.NullPointerException.^\r\n"), 5000));

        String[] lines = log().split("\r\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].endsWith("] init thread started^"));
        assertTrue(lines[0], lines[0].startsWith(" Tid["));
        assertEquals(LogUtil.LOGS.lastElement() + "^", lines[1]);
    }

    @Test
    public void aFileOverItsLimitLosesItsOldestEntries() {
        String block = new String(new char[2000]).replace('\0', 'x'); // 26 entries pass 50 KiB
        for (int i = 1; i <= 27; i++) {
            String entry = " entry " + i + " " + block;
            LogUtil.trace("Test", i, entry);
            // Each entry is awaited before the next is traced, so the entries reach the file one
            // by one and in order.
            assertTrue(Host.runUntil(() -> log().contains(entry + "^"), 5000));
        }
        String log = log();
        assertTrue(log.length() < 50 * 1024);
        for (int i = 1; i <= 15; i++) {
            // The " x" after the number keeps entry 1 from matching entries 16 to 19.
            assertFalse("entry " + i, log.contains(" entry " + i + " x"));
        }
        for (int i = 16; i <= 27; i++) {
            assertTrue("entry " + i, log.contains(" entry " + i + " x"));
        }
        assertTrue(log.endsWith(" entry 27 " + block + "^\r\n"));
    }

    private static String log() {
        try {
            return new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file reads as empty, so the polls keep waiting instead of
            // failing on the exception.
            return "";
        }
    }
}
