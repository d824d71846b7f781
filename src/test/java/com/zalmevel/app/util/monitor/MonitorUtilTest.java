package com.zalmevel.app.util.monitor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A shell command run through exec gives its whole output, however long, and whatever it writes to stderr. */
public class MonitorUtilTest {

    @Test(timeout = 30000)
    public void longOutputOnStdoutAndStderrIsReadWhole() {
        String output = MonitorUtil.exec("seq 1 50000; seq 1 50000 >&2; echo end");
        assertTrue(output.startsWith("1\n2\n3\n"));
        assertTrue(output.endsWith("\n49999\n50000\nend\n"));
    }
}
