/*
 * Runs the same kinds of checks against CertUtilV, whose DN behavior hangs on its own static
 * parseDNFlag; resetFlag clears that flag and USToolkitException.errorCount after every test.
 */
package com.ixnelia.android.core;

import static org.junit.Assert.*;

import java.io.File;

import com.fendetra.exception.USToolkitException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CertUtilVTest {
    private static final String DN = "cn=Hong,ou=A,ou=B,o=org,c=kr";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void resetFlag() {
        CertUtilV.parseDNFlag = false;
        USToolkitException.errorCount = 0;
    }

    @Test
    public void parseDNGivesFirstMatchOrLastWithFlag() {
        // With the flag off the first ou value, A, is returned.
        assertEquals("A", CertUtilV.parseDN(DN, "ou"));
        assertEquals("", CertUtilV.parseDN(DN, "l"));
        CertUtilV.parseDNFlag = true;
        assertEquals("B", CertUtilV.parseDN(DN, "ou"));
        // A nonzero errorCount doesn't change the result: with the flag on, repeated calls still
        // return the last ou value, B.
        USToolkitException.errorCount = 1;
        assertEquals("B", CertUtilV.parseDN(DN, "ou"));
        assertEquals("B", CertUtilV.parseDN(DN, "ou"));
    }

    @Test
    public void textsForUnknownEntries() {
        assertTrue(CertUtilV.getErrorMsg(1234).contains("1234"));
        assertNotNull(CertUtilV.getCertPolicyString("1.2.3.4"));
        assertEquals("digitalSignature", CertUtilV.getKeyUsageString("digitalSignature"));
    }

    @Test
    public void expiryAndDates() {
        // For the same pair of dates where CertUtil answers EXPIRED_NOT, CertUtilV reports
        // EXPIRED_ALREADY.
        assertEquals(CertUtilV.EXPIRED_ALREADY, CertUtilV.getExpiredType("20200101", "20300101"));
        assertEquals("2026-12-15", CertUtilV.getDate("2026-12-15 10:20:30"));
    }

    @Test
    public void verifyPassNeedsFourCharacters() {
        // A null result means accepted: four characters pass and three are refused.
        assertNull(CertUtilV.verifyPass("abcd"));
        assertNotNull(CertUtilV.verifyPass("abc"));
    }

    @Test
    public void writtenFileReadsBack() throws Exception {
        File file = folder.newFile("signCert.der");
        byte[] data = {1, 2, 3, 4, 5};
        CertUtilV.writeFile(file, data);
        assertArrayEquals(data, CertUtilV.readFileToByteArray(file));
    }
}
