// STAND-IN for the LVL class com.android.vending.licensing.AESObfuscator. This is not the real
// library and it is NOT a cipher; it is a stand-in written only from how MainMenuActivity uses it.
package com.android.vending.licensing;

/**
 * Stand-in obfuscator for a licence check that can never succeed. {@link #obfuscate(String)} does
 * not encode its input: it returns a fixed marker that carries nothing of the value. {@link
 * #unobfuscate(String)} accepts no record at all, so no stored value (the marker included) can
 * ever decode to a licence.
 */
public class AESObfuscator implements Obfuscator {

    /** What {@link #obfuscate(String)} returns instead of an encoded record. */
    private static final String MARKER = "[licensing stand-in: nothing was obfuscated]";

    /** The salt, package name and device id are not used: there is no key to derive. */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }

    public String obfuscate(String original) {
        return MARKER;
    }

    public String unobfuscate(String obfuscated) throws ValidationException {
        // Always throws, unlike the LVL class, which decrypts the record with its derived key and
        // throws only when it fails to decode.
        throw new ValidationException(
                "licensing stand-in: no stored record is accepted (the licence server cannot be reached)");
    }
}
