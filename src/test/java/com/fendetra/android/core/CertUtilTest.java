/*
 * Tests CertUtil's DN parsing, text lookups, expiry and date helpers, password refusal and file
 * round trip, several of them with Cert.fullScan both off and on. The flag is static, so resetFlag
 * clears it after every test and no case's setting leaks into the next.
 */
package com.fendetra.android.core;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CertUtilTest {
    private static final String DN = "cn=Hong,ou=A,ou=B,o=org,c=kr";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void resetFlag() {
        Cert.fullScan = false;
    }

    @Test
    public void parseDNGivesFirstMatchOrLastWithFullScan() {
        // With the flag off the first match wins, so ou gives A, and an absent key such as l gives
        // an empty string.
        assertEquals("A", CertUtil.parseDN(DN, "ou"));
        assertEquals("", CertUtil.parseDN(DN, "l"));
        Cert.fullScan = true;
        // With fullScan on the scan continues past the first match, so the later ou=B replaces A;
        // a DN that is only a comma still gives an empty string.
        assertEquals("B", CertUtil.parseDN(DN, "ou"));
        assertEquals("", CertUtil.parseDN(",", "ou"));
    }

    @Test
    public void textsForUnknownEntries() {
        assertTrue(CertUtil.getErrorMsg(1234).contains("1234"));
        assertNotNull(CertUtil.getCertPolicyString("1.2.3.4"));
        assertEquals("digitalSignature", CertUtil.getKeyUsageString("digitalSignature"));
    }

    @Test
    public void expiryAndDates() {
        assertEquals(CertUtil.EXPIRED_NOT, CertUtil.getExpiredType("20200101", "20300101"));
        assertTrue(CertUtil.compareWithCurrent(System.currentTimeMillis()));
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MONTH, -7);
        // The current time compares true while a time seven months back compares false.
        assertFalse(CertUtil.compareWithCurrent(past.getTimeInMillis()));
        assertEquals("2026-12-15", CertUtil.getDate("2026-12-15 10:20:30"));
    }

    @Test
    public void verifyPassRefusesWithAndWithoutFullScan() {
        assertNotNull(CertUtil.verifyPass(""));
        assertNotNull(CertUtil.verifyPass("abcd123456"));
        Cert.fullScan = true;
        assertNotNull(CertUtil.verifyPass(""));
        assertNotNull(CertUtil.verifyPass("abcd123456"));
    }

    @Test
    public void writtenFileReadsBack() throws Exception {
        File file = folder.newFile("signCert.der");
        byte[] data = {1, 2, 3, 4, 5};
        CertUtil.writeFile(file, data);
        assertArrayEquals(data, CertUtil.readFileToByteArray(file));
    }
}
