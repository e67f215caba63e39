// STAND-IN for the LVL type com.android.vending.licensing.Obfuscator. This is not the real library;
// it is a stand-in written only from how MainMenuActivity uses AESObfuscator.
package com.android.vending.licensing;

/** Turns a stored value into a record and back. */
public interface Obfuscator {

    public String obfuscate(String original);

    public String unobfuscate(String obfuscated) throws ValidationException;
}
