// STAND-IN for the LVL class com.android.vending.licensing.ValidationException. This is not the real
// library; it is a stand-in written only from how MainMenuActivity catches it.
package com.android.vending.licensing;

/** Thrown when a stored record cannot be decoded or is not accepted. */
public class ValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ValidationException() {
        super();
    }

    public ValidationException(String message) {
        super(message);
    }
}
