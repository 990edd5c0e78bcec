/*
 * Declares a single method that creates an object and lets security exceptions propagate.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface CipherSupplier {
    Object generate() throws GeneralSecurityException;
}
