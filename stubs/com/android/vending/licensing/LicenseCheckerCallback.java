// STAND-IN for the Android License Verification Library (LVL) callback interface
// com.android.vending.licensing.LicenseCheckerCallback. This is not the real library; it is a
// stand-in written only from how MainMenuActivity uses it.
package com.android.vending.licensing;

/**
 * Receives the verdict of a {@link LicenseChecker}. The stand-in checker only ever calls
 * {@link #dontAllow()}.
 */
public interface LicenseCheckerCallback {

    /** The licence was granted. */
    public void allow();

    /** The licence was refused. */
    public void dontAllow();

    /** The check could not be made. */
    public void applicationError(ApplicationErrorCode errorCode);

    /**
     * Why a check could not be made. The app only passes this type through (it formats it into a
     * message), and the stand-in checker never reports an error, so no constants are declared.
     */
    public enum ApplicationErrorCode {
    }
}
