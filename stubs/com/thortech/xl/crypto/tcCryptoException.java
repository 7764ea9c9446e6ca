// Stand-in for com.thortech.xl.crypto.tcCryptoException, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.crypto;

/** Stand-in exception, raised as the project expects it. */
public class tcCryptoException extends Exception {

    public tcCryptoException() {
        super();
    }

    public tcCryptoException(String message) {
        super(message);
    }
}
