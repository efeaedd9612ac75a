/*
 * Subtype of USToolkitException whose three constructors forward unchanged, so coded messages get
 * the same prefix format.
 */
package com.fendetra.exception;

public class NoSuchAlgorithmException  extends USToolkitException {

    public NoSuchAlgorithmException() {
        super();
    }
 
    public NoSuchAlgorithmException(String message) {
        super(message);
    }
 
    public NoSuchAlgorithmException(int errorCode, String message) {
        super(errorCode, message);
    }

}
