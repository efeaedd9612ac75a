/*
 * Tests the message format and the error counter, which only rises while
 * InitializeException.countingEnabled is on; both statics are reset after each test.
 */
package com.fendetra.exception;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class USToolkitExceptionTest {
    @After
    public void resetCounting() {
        InitializeException.countingEnabled = false;
        USToolkitException.errorCount = 0;
    }

    @Test
    public void messageCarriesCodeAndCountsWhenEnabled() {
        String message = new USToolkitException(3601, "no certificate").getMessage();
        assertTrue(message.startsWith("[3601"));
        assertTrue(message.endsWith("no certificate"));
        assertEquals(0, USToolkitException.errorCount);
        InitializeException.countingEnabled = true;
        new USToolkitException(3601, "no certificate");
        assertEquals(1, USToolkitException.errorCount);
        // InitializeException and NoSuchAlgorithmException build the same message from the same
        // code and text.
        assertEquals(message, new InitializeException(3601, "no certificate").getMessage());
        assertEquals(message, new NoSuchAlgorithmException(3601, "no certificate").getMessage());
    }
}
