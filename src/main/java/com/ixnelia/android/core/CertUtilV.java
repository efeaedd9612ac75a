/*
 * Static helpers for certificate handling: they look up display text for policy identifiers and
 * error codes, rewrite key-usage text, pull a field out of a distinguished name, sort a validity
 * window into not expired, nearly expired or expired, check password length, and read or write
 * whole files. The display strings and the date pattern come from encodedStrings and the two maps.
 * Static initializers build these by passing each literal through xorToChars and then xorToString.
 * Java runs the initializers in textual order, so encodedStrings is filled before the block that
 * creates dateFormat from it. getExpiredType and parseDN read shared static state: the three
 * Calendar fields, dateFormat and parseDNFlag.
 */
package com.ixnelia.android.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class CertUtilV
{
    /**
     * Maps a policy identifier to its display name; getCertPolicyString reads it. The static block
     * below replaces the instance created here.
     */
    private static HashMap<String, String> policyMessages = new HashMap<String, String>();

    private static HashMap<Integer, String> errorMessages = new HashMap<Integer, String>();

    /**
     * Return codes of getExpiredType; the three values are distinct, so callers can compare with
     * ==.
     */
    public static final int EXPIRED_NOT = 1;

    public static final int EXPIRED_NEARLY = 2;

    public static final int EXPIRED_ALREADY = 3;

    private static final SimpleDateFormat dateFormat;

    /**
     * The three Calendars are reused by every getExpiredType call, and each call overwrites their
     * times.
     */
    private static final Calendar expiryCheckCalendar = Calendar.getInstance();

    private static final Calendar expiryCalendar = Calendar.getInstance();

    private static final Calendar nowCalendar = Calendar.getInstance();

    /**
     * Read once at the start of each parseDN call; when true, parseDN returns the last matching
     * field instead of the first.
     */
    public static boolean parseDNFlag = false;

    /**
     * Holds ten entries: [0] error-message prefix, [1] fallback policy name, [2] to [7] key-usage
     * replacement pairs, [8] password message, [9] date pattern.
     */
    private final static String[] encodedStrings = {
        xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
        xorToString(xorToChars(""))
    };

    static
    {
        // This must come after encodedStrings, because static initializers run top to bottom and
        // index 9 has to be filled already.
        dateFormat = new SimpleDateFormat(encodedStrings[9]);
    }

    static
    {
        // 인증정책 관련
        policyMessages = new HashMap<String, String>();
        policyMessages.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
        policyMessages.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
        policyMessages.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
        policyMessages.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
        policyMessages.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
        policyMessages.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
        policyMessages.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
        policyMessages.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
        policyMessages.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
        policyMessages.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
        policyMessages.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
        policyMessages.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
    }

    static
    {
        // 에러코드

        errorMessages = new HashMap<Integer, String>();

        errorMessages.put(3601, xorToString(xorToChars("")));
        errorMessages.put(3603, xorToString(xorToChars("")));
        errorMessages.put(3602, xorToString(xorToChars("")));
        errorMessages.put(3005, xorToString(xorToChars("")));

        errorMessages.put(3900, xorToString(xorToChars("")));
        errorMessages.put(3901, xorToString(xorToChars("")));
        errorMessages.put(3902, xorToString(xorToChars("")));
        errorMessages.put(3903, xorToString(xorToChars("")));
        errorMessages.put(3904, xorToString(xorToChars("")));
        errorMessages.put(3905, xorToString(xorToChars("")));
        errorMessages.put(3906, xorToString(xorToChars("")));
        errorMessages.put(3907, xorToString(xorToChars("")));
        errorMessages.put(3908, xorToString(xorToChars("")));
        errorMessages.put(3909, xorToString(xorToChars("")));

        errorMessages.put(3702, xorToString(xorToChars("")));

        errorMessages.put(3704, xorToString(xorToChars("")));
        errorMessages.put(3705, xorToString(xorToChars("")));
        errorMessages.put(3707, xorToString(xorToChars("")));
        errorMessages.put(3708, xorToString(xorToChars("")));
        errorMessages.put(3714, xorToString(xorToChars("")));
        errorMessages.put(3101, xorToString(xorToChars("")));
        errorMessages.put(3062, xorToString(xorToChars("")));
        errorMessages.put(3063, xorToString(xorToChars("")));
    }

    /**
     * 정책 OID로 정책 이름을 조회한다.
     *
     * @param policyOID
     * @return
     */
    public static String getCertPolicyString(String policyOID)
    {
        String policyMSG = policyMessages.get(policyOID);
        // An identifier that is missing, or maps to an empty string, gets the fallback name from
        // encodedStrings[1].
        if (null == policyMSG || "".equals(policyMSG)) return encodedStrings[1];
        else return policyMSG;
    }

    public static String getErrorMsg(int errorCode)
    {
        String errorMSG = errorMessages.get(errorCode);
        // An unknown code falls back to the encodedStrings[0] prefix followed by the number, so
        // code 1234 yields the prefix then "1234".
        if (null == errorMSG || "".equals(errorMSG)) return new StringBuilder(encodedStrings[0]).append(errorCode).append("").toString();
        else return errorMSG;
    }

    /**
     * 키용도 문자열을 쉽게 알아볼수 있도록 치환한다.
     *
     * @param keyUsage
     * @return
     */
    public static String getKeyUsageString(String keyUsage)
    {
        // The three replacements run in sequence, so each later one also sees the text produced by
        // the earlier ones. A null keyUsage throws NullPointerException.
        keyUsage = keyUsage.replace(encodedStrings[3], encodedStrings[4]);
        keyUsage = keyUsage.replace(encodedStrings[2], encodedStrings[5]);
        keyUsage = keyUsage.replace(encodedStrings[7], encodedStrings[6]);
        return keyUsage;
    }

    /**
     * DN을 나누어 지정한 항목 뒤의 값을 추출한다.
     * 플래그가 켜져 있으면 마지막으로 일치한 값을, 아니면 처음 일치한 값을 돌려준다.
     *
     * @param dn
     * @param arg
     * @return
     */
    public static String parseDN(String dn, String arg)
    {
        boolean flag = parseDNFlag;
        String parsedValue = "";
        String prefix = arg + "=";
        // Each piece is searched with indexOf, so the prefix can match anywhere in it. For
        // example, with dn "CN=a,OU=b,CN=c" and arg "CN", the result is "a", or "c" when the flag
        // is set. With no match the result is "".
        String[] arrDNPieces = dn.split(",");

        for (String s : arrDNPieces)
        {
            if (s != null && !"".equals(s))
            {
                int index = s.indexOf(prefix);
                if (index >= 0)
                {
                    parsedValue = s.substring(index + prefix.length());
                    if (!flag)
                    {
                        break;
                    }
                }
            }
        }

        return parsedValue;
    }

    /**
     * 인증서 만료여부를 확인한다.
     *
     * @param notBefore
     * @param notAfter
     * @return 만료되지 않음 : EXPIRED_NOT(1), 만료예정 : EXPIRED_NEARLY(2), 만료됨 : EXPIRED_ALREADY(3)
     */
    public static int getExpiredType(final String notBefore, final String notAfter)
    {
        try
        {
            // Both dates are parsed with the shared dateFormat pattern. A string that does not
            // parse lands in the catch and counts as expired.
            expiryCheckCalendar.setTimeInMillis(dateFormat.parse(notBefore).getTime());
            expiryCalendar.setTimeInMillis(dateFormat.parse(notAfter).getTime());
            nowCalendar.setTimeInMillis(System.currentTimeMillis());
            // A current time before notBefore or after notAfter counts as expired.
            if (nowCalendar.before(expiryCheckCalendar) || nowCalendar.after(expiryCalendar)) return EXPIRED_ALREADY;

            expiryCheckCalendar.setTimeInMillis(dateFormat.parse(notAfter).getTime());
            // The warning threshold is 30 days before notAfter. For example, with notAfter of
            // March 31 the threshold is March 1, so a current time of March 15 returns
            // EXPIRED_NEARLY.
            expiryCheckCalendar.add(Calendar.DATE, -30);
            if (nowCalendar.after(expiryCheckCalendar) && nowCalendar.before(expiryCalendar)) return EXPIRED_NEARLY;

            return EXPIRED_NOT;
        }
        catch (ParseException ex)
        {
            return EXPIRED_ALREADY;
        }
    }

    public static String getDate(final String date)
    {
        // Keeps the first 10 characters; a shorter string throws StringIndexOutOfBoundsException.
        return date.substring(0, 10);
    }

    public static void writeFile(File destFile, byte[] bytes) throws IOException
    {
        // FileOutputStream truncates an existing file, and try-with-resources closes the stream
        // even when write throws.
        try (FileOutputStream fileOutputStream = new FileOutputStream(destFile))
        {
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
        }
    }

    public static byte[] readFileToByteArray(File file) throws Exception
    {
        // The buffer is sized from the file length cast to int, and the stream is closed before
        // the array is returned.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream fis = new FileInputStream(file))
        {
            fis.read(bytes);
        }
        return bytes;
    }

    /**
     * 비밀번호 유효성 검증
     *
     * @param pass
     * @return passValidResult
     */
    public static String verifyPass(String pass)
    {
        // Returns null when the password is acceptable and the encodedStrings[8] message
        // otherwise. For example, "abcd" gives null and "abc" gives the message. A null pass
        // throws NullPointerException.
        String passValidResult = null;
        if (isLongEnough(pass))
        {
            return passValidResult;
        }
        else
        {
            passValidResult = encodedStrings[8];
            return passValidResult;
        }
    }

    /**
     * 글자수 제한
     *
     * @param pass
     * @return true:false
     */
    private static boolean isLongEnough(String pass)
    {
        int length = pass.length();
        // Four characters is the minimum accepted length.
        if (length < 4)
        {
            return false;
        }
        else return true;
    }

    /**
     * 난독화된 문자열 상수를 복원하는 첫 단계.
     * 한 글자짜리 문자열만 첫 글자를 변환하고, 빈 문자열은 그대로 돌려준다.
     *
     * @return
     */
    private static char[] xorToChars(final String src)
    {
        char[] chars = src.toCharArray();
        int max;

        do
        {
            max = chars.length;
            // Empty input and input of two or more characters come back unchanged, so the loop
            // body runs once; only a single character is altered below.
            if (max >= 2 || max == 0)
            {
                return chars;
            }
        }
        while (max == 0);

        // The lone character is XORed with 0x6f.
        chars[0] = (char) (chars[0] ^ 0x6f);
        return chars;
    }

    /**
     * 난독화된 문자열 상수를 복원하는 두번째 단계. 각 글자를 위치에 따른 키로 변환한다.
     */
    private static String xorToString(final char[] src)
    {
        final int max = src.length;

        int i = 0;
        int key;
        while (i < max)
        {
            // The key repeats every five positions: 0x7f, 0x0d, 0x59, 0x66, then 0x6f from the
            // default case at position 4. For example, index 7 gives 7 % 5 = 2 and so key 0x59.
            switch (i % 5)
            {
                case 1:
                    key = 0x0d;
                    break;
                case 2:
                    key = 0x59;
                    break;
                case 3:
                    key = 0x66;
                    break;
                case 0:
                    key = 0x7f;
                    break;
                default:
                    key = 0x6f;
                    break;
            }

            // The array is modified in place, and the caller's array is changed as well.
            src[i] = (char) (src[i] ^ key);
            i++;
        }
        // intern returns the canonical pooled instance of the resulting text.
        return new String(src).intern();
    }
}
