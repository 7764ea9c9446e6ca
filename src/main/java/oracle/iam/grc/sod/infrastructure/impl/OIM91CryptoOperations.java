/*
 * Implements CryptoOperations by passing values to tcCryptoUtil under one fixed key alias,
 * "DBSecretKey". Each public method calls a private overload that takes an alias. It converts a
 * tcCryptoException into a SILSecurityException with the cause, while runtime exceptions pass
 * through unwrapped. Each public call writes the entry debug line twice, once in the public method
 * and once in the overload.
 */
package oracle.iam.grc.sod.infrastructure.impl;

import com.thortech.util.logging.Logger;
import com.thortech.xl.crypto.tcCryptoException;
import com.thortech.xl.crypto.tcCryptoUtil;
import com.thortech.xl.util.logging.LoggerMessages;

import oracle.iam.grc.sod.exception.SILSecurityException;
import oracle.iam.grc.sod.infrastructure.CryptoOperations;

/**
 * Class which handles operations related to encryption and decryption.
 * In this implementation class we used to the functionalities available
 * in com.thortech.xl.crypto.tcCryptoUtil.
 *
 */
public class OIM91CryptoOperations implements CryptoOperations {
    private static Logger logger = Logger.getLogger("Xellerate.JavaClient");

    /**
     * Decrypts with the fixed alias and returns tcCryptoUtil's result unchanged.
     */
    @Override
    public String decrypt(String value) throws SILSecurityException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                                               "OIM91CryptoOperations/decrypt"));
        String decryptValue = null;
        try {
            // The alias is fixed here, so callers of the interface cannot choose a key.
            decryptValue = decrypt(value, "DBSecretKey");
        } catch (tcCryptoException e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                                   "OIM91CryptoOperations/decrypt",
                                                   e.getMessage()), e);
            throw new SILSecurityException(e.getMessage(), e);
        }
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug",
                                               "OIM91CryptoOperations/decrypt"));
        return decryptValue;
    }

    /**
     * Lets tcCryptoException propagate so the public method can log it and wrap it once.
     */
    private String decrypt(String value, String alias) throws
        tcCryptoException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                                               "OIM91CryptoOperations/decrypt"));
        String decryptValue = null;
        decryptValue = tcCryptoUtil.decrypt(value, alias);
        return decryptValue;
    }

    /**
     * Encrypts with the same fixed alias as decrypt, so output from this method can be read back
     * by decrypt.
     */
    @Override
    public String encrypt(String value) throws SILSecurityException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                                               "OIM91CryptoOperations/encrypt"));
        String encryptedValue = null;
        try {
            encryptedValue = encrypt(value, "DBSecretKey");
        } catch (tcCryptoException e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                                   "OIM91CryptoOperations/encrypt",
                                                   e.getMessage()), e);
            throw new SILSecurityException(e.getMessage(), e);
        }
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug",
                                               "OIM91CryptoOperations/encrypt"));
        return encryptedValue;
    }

    /**
     * This mirrors the private decrypt overload and leaves exception wrapping to the caller.
     */
    private String encrypt(String value, String alias) throws
        tcCryptoException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                                               "OIM91CryptoOperations/encrypt"));
        String encryptedValue = null;
        encryptedValue = tcCryptoUtil.encrypt(value, alias);
        return encryptedValue;
    }
}
