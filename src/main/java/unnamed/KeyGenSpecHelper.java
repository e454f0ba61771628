/*
 * Creates a KeyGenParameterSpec.Builder for the given key alias and purpose flags, and returns it
 * without building it.
 */
package unnamed;

import android.security.keystore.KeyGenParameterSpec;

public abstract class KeyGenSpecHelper {
    public static KeyGenParameterSpec.Builder newKeyGenBuilder(String alias, int purposes) {
        return new KeyGenParameterSpec.Builder(alias, purposes);
    }
}
