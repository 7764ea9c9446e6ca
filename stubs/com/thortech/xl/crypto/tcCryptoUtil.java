// Stand-in for com.thortech.xl.crypto.tcCryptoUtil, from the legacy operations API (no registry serves it).
package com.thortech.xl.crypto;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Encrypts and decrypts values with a named key (such as "DBSecretKey"), AES, Base64 text. The
 * stand-in has no key store: each named key is made on first use and kept while the program runs.
 */
public class tcCryptoUtil {

    private static final Map<String, SecretKey> KEYS = new HashMap<String, SecretKey>();

    private static synchronized SecretKey key(String name) throws GeneralSecurityException {
        SecretKey key = KEYS.get(name);
        if (key == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            key = generator.generateKey();
            KEYS.put(name, key);
        }
        return key;
    }

    public static String encrypt(String value, String keyName) throws tcCryptoException {
        return encrypt(value, keyName, StandardCharsets.UTF_8.name());
    }

    public static String encrypt(String value, String keyName, String encoding) throws tcCryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key(keyName));
            return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(Charset.forName(encoding))));
        } catch (GeneralSecurityException e) {
            throw new tcCryptoException(e.getMessage());
        }
    }

    public static String decrypt(String value, String keyName) throws tcCryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key(keyName));
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new tcCryptoException(e.getMessage());
        }
    }
}
