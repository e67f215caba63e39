// STAND-IN for the LVL class com.android.vending.licensing.ServerManagedPolicy. This is not the
// real library; it is a stand-in written only from how MainMenuActivity constructs it.
package com.android.vending.licensing;

import android.content.Context;

/**
 * Policy that would cache the server's answers. The stand-in stores nothing: there is no server
 * answer to cache, because the stand-in {@link LicenseChecker} always refuses.
 */
public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
