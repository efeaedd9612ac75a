/*
 * Base checked exception that can prefix a numeric error code onto its message. The coded
 * constructor joins a bracket, the code, messageSeparator and the text. It raises the shared
 * static errorCount only when InitializeException.countingEnabled is set, and
 * FileUtil.isEnoughCapacity reads that counter.
 */
package com.fendetra.exception;

public class USToolkitException extends Exception {
	private static final long serialVersionUID = -3437866264068660526L;
    private static final String messageSeparator = unmask(""); 
 
    /**
     * Counts coded constructions made while counting is enabled.
     */
    static public int errorCount = 0;
    
    /**
     * 5개 값의 키로 XOR 마스킹된 문자열을 복원합니다.
     */
    private static String unmask(String masked) {
        // Uses the same XOR-by-position step as FileUtil with its own five values, and runs at
        // class initialization to produce messageSeparator.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 84;
                break;
            case 1:
                key = 113;
                break;
            case 2:
                key = 110;
                break;
            case 3:
                key = 69;
                break;
            default:
                key = 62;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public USToolkitException() {
        super();
        
    }

    public USToolkitException(String message) {
        super(message);
    }
 
    public USToolkitException(int errorCode, String message) {
        // Code 12 with message "fail" gives "[12", then messageSeparator, then "fail".
        super(new StringBuffer(100)
        		.append("[")
        		.append(errorCode)
        		.append(messageSeparator)
        		.append(message).toString());
	/*
	 * 카운트가 활성화된 경우 에러 카운트 하나 증가
	 */
        if (InitializeException.countingEnabled) {
        	errorCount++;
        }
    }
    
}
