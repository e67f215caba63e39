// STAND-IN for the LVL type com.android.vending.licensing.Policy. This is not the real library; it
// is a stand-in that exists only so the LicenseChecker constructor has a parameter type.
package com.android.vending.licensing;

/** Licence policy handed to a {@link LicenseChecker}. The stand-in checker consults none. */
public interface Policy {
}
