/*
 * Static helpers for certificate display and checks. They map policy identifiers and numeric error
 * codes to text, pull one attribute value out of a comma-separated DN, classify a validity window
 * against the current clock, run a password through an ordered series of rules, and read or write
 * whole files as bytes. Every text constant is built at class load by passing a literal through
 * toXorChars and then fromXorChars. The date methods share one SimpleDateFormat and three Calendar
 * objects, which each call overwrites. Several loops read Cert.fullScan to decide whether to stop
 * at the first decisive position or to visit every position; only parseDN returns a different
 * value because of it.
 */
package com.fendetra.android.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CertUtil {
    /**
     * Filled once in the static block and only read afterwards; getCertPolicyString looks up its
     * values by policy identifier.
     */
    private static HashMap<String, String> policyStrings;
    /**
     * Keyed by numeric code; getErrorMsg builds a fallback text for any code that has no entry
     * here.
     */
    private static HashMap<Integer, String> errorMessages;
    /**
     * The three EXPIRED_* values are the only results getExpiredType can return.
     */
    public static final int EXPIRED_ALREADY = 3;
    public static final int EXPIRED_NEARLY = 2;
    public static final int EXPIRED_NOT = 1;
    /**
     * The password checks treat a character as special when it occurs in this string, and
     * hasNoStraightRun also uses each character's position in it.
     */
    public static final String SPECIAL_CHARS;
    /**
     * Text constants indexed by position: verifyPass returns entries 1 to 5 as messages,
     * getErrorMsg uses entry 6, getKeyUsageString uses entries 7 to 12, and entry 13 is the date
     * pattern.
     */
    private static final String[] strings;
    /**
     * The pattern comes from strings[13], so getExpiredType parses and getDateString formats with
     * the same layout.
     */
    private static final SimpleDateFormat dateFormat;
    /**
     * These three calendars are static scratch objects; getExpiredType and compareWithCurrent both
     * overwrite them, so their values only hold within a single call.
     */
    private static final Calendar baseCalendar;
    private static final Calendar expiryCalendar;
    private static final Calendar nowCalendar;

    static {
        SPECIAL_CHARS = fromXorChars(toXorChars(""));
        strings = new String[14];
        strings[0] = fromXorChars(toXorChars(""));
        strings[1] = fromXorChars(toXorChars(""));
        strings[2] = fromXorChars(toXorChars(""));
        strings[3] = fromXorChars(toXorChars(""));
        strings[4] = fromXorChars(toXorChars(""));
        strings[5] = fromXorChars(toXorChars(""));
        strings[6] = fromXorChars(toXorChars(""));
        strings[7] = fromXorChars(toXorChars(""));
        strings[8] = fromXorChars(toXorChars(""));
        strings[9] = fromXorChars(toXorChars(""));
        strings[10] = fromXorChars(toXorChars(""));
        strings[11] = fromXorChars(toXorChars(""));
        strings[12] = fromXorChars(toXorChars(""));
        strings[13] = fromXorChars(toXorChars(""));
        policyStrings = new HashMap<>();
        errorMessages = new HashMap<>();
        // The array has to be filled before this line, because the date format is built from
        // strings[13].
        dateFormat = new SimpleDateFormat(strings[13]);
        baseCalendar = Calendar.getInstance();
        expiryCalendar = Calendar.getInstance();
        nowCalendar = Calendar.getInstance();
        policyStrings = new HashMap<>();
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        policyStrings.put(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        errorMessages = new HashMap<>();
        errorMessages.put(3601, fromXorChars(toXorChars("")));
        errorMessages.put(3603, fromXorChars(toXorChars("")));
        errorMessages.put(3602, fromXorChars(toXorChars("")));
        errorMessages.put(3005, fromXorChars(toXorChars("")));
        errorMessages.put(3900, fromXorChars(toXorChars("")));
        errorMessages.put(3901, fromXorChars(toXorChars("")));
        errorMessages.put(3902, fromXorChars(toXorChars("")));
        errorMessages.put(3903, fromXorChars(toXorChars("")));
        errorMessages.put(3904, fromXorChars(toXorChars("")));
        errorMessages.put(3905, fromXorChars(toXorChars("")));
        errorMessages.put(3906, fromXorChars(toXorChars("")));
        errorMessages.put(3907, fromXorChars(toXorChars("")));
        errorMessages.put(3908, fromXorChars(toXorChars("")));
        errorMessages.put(3909, fromXorChars(toXorChars("")));
        errorMessages.put(3702, fromXorChars(toXorChars("")));
        errorMessages.put(3704, fromXorChars(toXorChars("")));
        errorMessages.put(3705, fromXorChars(toXorChars("")));
        errorMessages.put(3707, fromXorChars(toXorChars("")));
        errorMessages.put(3708, fromXorChars(toXorChars("")));
        errorMessages.put(3714, fromXorChars(toXorChars("")));
        errorMessages.put(3101, fromXorChars(toXorChars("")));
        errorMessages.put(3062, fromXorChars(toXorChars("")));
        errorMessages.put(3063, fromXorChars(toXorChars("")));
    }

    /**
     * Returns strings[0] when the identifier has no entry or its entry is empty, so callers never
     * receive null.
     */
    public static String getCertPolicyString(String policyId) {
        String policy = policyStrings.get(policyId);
        if (policy == null || "".equals(policy)) {
            policy = strings[0];
        }
        return policy;
    }

    /**
     * For a code with no text, for example 4000, the result is strings[6] followed by the digits
     * "4000".
     */
    public static String getErrorMsg(int code) {
        String message = errorMessages.get(code);
        if (message == null || "".equals(message)) {
            message = new StringBuilder(strings[6]).append(code).append("").toString();
        }
        return message;
    }

    /**
     * The three replacements run in sequence, so text inserted by an earlier replacement can still
     * be rewritten by a later one; changing the order changes the output.
     */
    public static String getKeyUsageString(String keyUsage) {
        return keyUsage.replace(strings[12], strings[9]).replace(strings[10], strings[7]).replace(strings[8], strings[11]);
    }

    /**
     * Example: for dn "CN=Root,O=Org" and attribute "O", the prefix is "O=", the part "CN=Root"
     * has no match, and "O=Org" gives the text after the prefix, "Org". Returns the empty value
     * when no part matches.
     */
    public static String parseDN(String dn, String attribute) {
        // when the flag is set, scanning goes on past the first match and the last one is returned
        boolean scanAll = Cert.fullScan;
        String value = "";
        String prefix = attribute + "=";
        String[] parts = dn.split(",");
        int length = parts.length;
        int i = 0;
        if (i < length) {
            do {
                String part = parts[i];
                if (part != null && !"".equals(part)) {
                    int index = part.indexOf(prefix);
                    if (index >= 0) {
                        // indexOf finds the prefix anywhere in the part, so any leading space
                        // after a comma is skipped together with the prefix, while the rest of the
                        // part is kept as it is.
                        value = part.substring(prefix.length() + index);
                        if (!scanAll) {
                            return value;
                        }
                    }
                }
                i++;
            } while (i < length);
        }
        return value;
    }

    /**
     * Both strings are parsed with dateFormat. A ParseException gives EXPIRED_NOT rather than an
     * error, so an unreadable date is reported as not expiring.
     */
    public static int getExpiredType(String notBefore, String notAfter) {
        try {
            baseCalendar.setTimeInMillis(dateFormat.parse(notBefore).getTime());
            expiryCalendar.setTimeInMillis(dateFormat.parse(notAfter).getTime());
            nowCalendar.setTimeInMillis(System.currentTimeMillis());
            // A time before the start of the window also counts as EXPIRED_ALREADY, not only a
            // time after its end.
            if (nowCalendar.before(baseCalendar) || nowCalendar.after(expiryCalendar)) {
                return EXPIRED_ALREADY;
            }
            // baseCalendar is reused: it now holds the end of the window minus 30 days, the point
            // where the "nearly expired" range begins.
            baseCalendar.setTimeInMillis(dateFormat.parse(notAfter).getTime());
            baseCalendar.add(Calendar.DATE, -30);
            // Example: with the window ending on day 100, the threshold is day 70. Day 80 lies
            // strictly between 70 and 100, so it gives EXPIRED_NEARLY; day 60 gives EXPIRED_NOT. A
            // time exactly equal to the end passes the first check and then fails before(), so it
            // gives EXPIRED_NOT.
            if (!nowCalendar.after(baseCalendar) || !nowCalendar.before(expiryCalendar)) {
                return EXPIRED_NOT;
            }
            return EXPIRED_NEARLY;
        } catch (ParseException e) {
            return EXPIRED_NOT;
        }
    }

    public static String getDateString(long millis) {
        return dateFormat.format(new Date(millis));
    }

    /**
     * Returns true while the current time is earlier than millis plus six calendar months; for a
     * value from three months ago it returns true.
     */
    public static boolean compareWithCurrent(long millis) {
        baseCalendar.setTimeInMillis(millis);
        baseCalendar.add(Calendar.MONTH, 6);
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        return nowCalendar.before(baseCalendar);
    }

    public static String getDate(String dateTime) {
        // Keeps the first ten characters and throws StringIndexOutOfBoundsException when the input
        // is shorter.
        return dateTime.substring(0, 10);
    }

    public static void writeFile(File file, byte[] data) throws IOException {
        // FileOutputStream creates the file or truncates an existing one, and try-with-resources
        // closes the stream even when write throws.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(data);
            fileOutputStream.flush();
        }
    }

    public static byte[] readFileToByteArray(File file) throws Exception {
        // The buffer is sized from the file's length cast to int, and it is filled by a single
        // read call before the stream is closed.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            fileInputStream.read(data);
        }
        return data;
    }

    /**
     * Returns null when the password passes every rule; otherwise it returns the message for the
     * first rule that fails, so the order of the checks decides which message the caller sees.
     */
    public static String verifyPass(String password) {
        if (!hasRequiredCharClasses(password)) {
            return strings[3];
        }
        if (!isLengthValid(password)) {
            return strings[4];
        }
        // hasRequiredCharClasses has already required at least 10 characters by this point, so the
        // charAt(0) inside hasVariedChars always has a character to read here.
        if (!hasVariedChars(password)) {
            return strings[5];
        }
        if (!hasNoStraightRun(password)) {
            return strings[1];
        }
        if (!hasNoRepeatedPair(password)) {
            return strings[2];
        }
        return null;
    }

    /**
     * Returns false when any two-character substring occurs more than once. Example: in "abcab1"
     * the pair "ab" is found at 0 and again at 3. Overlaps count as well: in "aaa" the pair "aa"
     * is found at 0 and at 1.
     */
    private static boolean hasNoRepeatedPair(String password) {
        boolean scanAll = Cert.fullScan;
        int i = 2;
        boolean result = true;
        if (i < password.length()) {
            do {
                // The loop never takes the final pair as a starting pair, but it is still
                // compared, because indexOf and lastIndexOf search the whole string.
                String pair = password.substring(i - 2, i);
                if (password.indexOf(pair) != password.lastIndexOf(pair)) {
                    result = false;
                    if (!scanAll) {
                        return result;
                    }
                }
                i++;
            } while (i < password.length());
        }
        return result;
    }

    /**
     * Slides a four-character window over the password, starting with the window that ends at
     * index 3, and rejects any window that forms a run by character code or by position in
     * SPECIAL_CHARS.
     */
    private static boolean hasNoStraightRun(String password) {
        boolean scanAll = Cert.fullScan;
        int i = 3;
        boolean result = true;
        if (i < password.length()) {
            do {
                char first = password.charAt(i - 3);
                char second = password.charAt(i - 2);
                char third = password.charAt(i - 1);
                char fourth = password.charAt(i);
                if (!isNotStraightRun(first, second, third, fourth)) {
                    result = false;
                    if (!scanAll) {
                        return result;
                    }
                }
                // runs along the order of the special characters count as well
                if (!isNotStraightRun(SPECIAL_CHARS.indexOf(String.valueOf(first)), SPECIAL_CHARS.indexOf(String.valueOf(second)),
                        SPECIAL_CHARS.indexOf(String.valueOf(third)), SPECIAL_CHARS.indexOf(String.valueOf(fourth)))) {
                    result = false;
                    if (!scanAll) {
                        return result;
                    }
                }
                i++;
            } while (i < password.length());
        }
        return result;
    }

    /**
     * Four values form a run when each one is exactly one step above or below the one before it.
     * Example: 'a','b','c','d' gives differences from the fourth of 3, 2 and 1, so the result is
     * false. Four equal values give differences of 0 and pass.
     */
    private static boolean isNotStraightRun(int first, int second, int third, int fourth) {
        if (fourth - first == 3 && fourth - second == 2 && fourth - third == 1) {
            return false;
        }
        if (fourth - first == -3 && fourth - second == -2 && fourth - third == -1) {
            return false;
        }
        return true;
    }

    /**
     * Returns true as soon as some character differs from the first one, so a string made of one
     * repeated character, such as "aaaaaaaaaa", gives false.
     */
    private static boolean hasVariedChars(String password) {
        boolean scanAll = Cert.fullScan;
        char first = password.charAt(0);
        boolean result = false;
        char[] chars = password.toCharArray();
        int length = chars.length;
        int i = 0;
        if (i < length) {
            do {
                if (first != chars[i]) {
                    result = true;
                    if (!scanAll) {
                        return result;
                    }
                }
                i++;
            } while (i < length);
        }
        return result;
    }

    private static boolean isLengthValid(String password) {
        if (password.length() <= 40) {
            return true;
        }
        return false;
    }

    /**
     * Records each character class once, as a 0/1 flag, and succeeds only when letters, digits and
     * SPECIAL_CHARS members are all present and the whole password has 10 to 40 characters.
     * Example: a 12-character password made only of letters and digits returns false.
     */
    private static boolean hasRequiredCharClasses(String password) {
        boolean scanAll = Cert.fullScan;
        boolean result = false;
        int length = password.length();
        int hasLetter = 0;
        int hasDigit = 0;
        int hasSpecial = 0;
        if (length > 40) {
            return false;
        }
        int i = 0;
        if (i < length) {
            do {
                char ch = password.charAt(i);
                if (hasLetter == 0 && ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'))) {
                    hasLetter = 1;
                }
                if (hasDigit == 0 && ch >= '0' && ch <= '9') {
                    hasDigit = 1;
                }
                if (hasSpecial == 0 && SPECIAL_CHARS.indexOf(String.valueOf(ch)) > -1) {
                    hasSpecial = 1;
                }
                // The length test uses the whole password, not the characters scanned so far, so
                // the check succeeds at the first character that completes the third class.
                if (hasLetter + hasDigit + hasSpecial == 3 && password.length() >= 10) {
                    result = true;
                    if (!scanAll) {
                        return result;
                    }
                }
                i++;
            } while (i < length);
        }
        return result;
    }

    // single-character strings carry an extra key on their only character
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        int length;
        // The loop body runs once: a length of 0 returns inside it, so its condition never holds
        // when it is checked.
        do {
            length = chars.length;
            if (length >= 2 || length == 0) {
                return chars;
            }
        } while (length == 0);
        chars[0] = (char) (chars[0] ^ 100);
        return chars;
    }

    // undoes the string obfuscation with a rotating five-value key
    private static String fromXorChars(char[] chars) {
        // The array is changed in place and then copied into the new String.
        int i = 0;
        while (i < chars.length) {
            int key;
            // The key depends only on the position modulo 5; for example, index 7 takes the case-2
            // key.
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // intern() returns the canonical instance, so equal decoded constants share one String
        // object.
        return new String(chars).intern();
    }
}
