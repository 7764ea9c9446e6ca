package oracle.iam.grc.sod.infrastructure;

import oracle.iam.grc.sod.exception.SILSecurityException;

/**
 * Encrypts and decrypts the secrets that the SoD integration layer keeps.
 */
public interface CryptoOperations {

    /**
     * Takes a value that encrypt produced.
     */
    String decrypt(String value) throws SILSecurityException;

    String encrypt(String value) throws SILSecurityException;
}
