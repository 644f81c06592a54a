/*
 * Holds a secret key together with a bit length supplied by the caller; the key itself is never
 * checked against that length.
 */
package com.intel.context.service.keystore;

import javax.crypto.SecretKey;

public class KeySpecification {

    private int keyLength;
    private SecretKey key;

    public KeySpecification(int keyLength, SecretKey key) {
        this.keyLength = keyLength;
        this.key = key;
    }

    public int getLength() {
        return this.keyLength;
    }

    public SecretKey getKey() {
        return this.key;
    }
}
