/*
 * Holds one static switch that callers set and tests reset afterward.
 */
package com.fendetra.android.core;

public class Cert {
    // 켜져 있으면 parseDN과 비밀번호 규칙이 첫 일치에서 멈추지 않고 끝까지 검사합니다.
    public static boolean fullScan;
}
