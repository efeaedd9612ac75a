/*
 * Initialization-failure subtype of USToolkitException whose constructors forward unchanged; its
 * static countingEnabled flag controls whether coded constructions raise errorCount.
 */
package com.fendetra.exception;

public class InitializeException extends USToolkitException {
 
    private static final long serialVersionUID = -496725380195636942L;
	public static boolean countingEnabled;
 
    public InitializeException() {
        super();
    }

    public InitializeException(String message) {
        super(message);
    }

    public InitializeException(int errorCode, String message) {
        super(errorCode, message);
    }
 
}
