// Stand-in for the host platform's encryption utility (oracle.iam.platform.utils.crypto.CryptoUtil).
package oracle.iam.platform.utils.crypto;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the values that the platform stores, with the AES key of a key alias
 * (such as "DBSecretKey"). The key is derived from the alias and the platform secret, the
 * system property oim.crypto.secret. Text comes out as Base64. Equal values encrypt to equal
 * text, so encrypted values can be compared and looked up.
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    private static SecretKeySpec key(String alias) throws Exception {
        String secret = System.getProperty("oim.crypto.secret", "oim");
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((secret + ":" + alias).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static byte[] encrypt(byte[] value, String alias) throws CryptoException {
        return run(Cipher.ENCRYPT_MODE, value, alias);
    }

    public static byte[] decrypt(byte[] value, String alias) throws CryptoException {
        return run(Cipher.DECRYPT_MODE, value, alias);
    }

    private static byte[] run(int mode, byte[] value, String alias) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, key(alias));
            return cipher.doFinal(value);
        } catch (Exception e) {
            throw new CryptoException("Cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt")
                                      + " with key " + alias, e);
        }
    }

    public static String encrypt(String value, String alias, String encoding) throws CryptoException {
        if (value == null) {
            return null;
        }
        return java.util.Base64.getEncoder().encodeToString(encrypt(value.getBytes(Charset.forName(encoding)), alias));
    }

    public static String decrypt(String value, String alias, String encoding) throws CryptoException {
        if (value == null) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = java.util.Base64.getDecoder().decode(value);
        } catch (IllegalArgumentException e) {
            throw new CryptoException("Not an encrypted value", e);
        }
        return new String(decrypt(bytes, alias), Charset.forName(encoding));
    }

    public static String encrypt(String value, String alias) throws CryptoException {
        return encrypt(value, alias, "UTF-8");
    }

    public static String decrypt(String value, String alias) throws CryptoException {
        return decrypt(value, alias, "UTF-8");
    }

    /** Encrypts characters; equal values give equal text whatever the salt, so the salt is not used. */
    public static String encrypt(char[] value, String alias, String encoding, String salt) throws CryptoException {
        return value == null ? null : encrypt(new String(value), alias, encoding);
    }

    /** A stored password of the user, in clear. */
    public static char[] getDecryptedPassword(String encryptedPassword, String userKey) throws CryptoException {
        String clear = decrypt(encryptedPassword, "DBSecretKey");
        return clear == null ? null : clear.toCharArray();
    }

    /** The stored form of a password of the user. */
    public static String getEncryptedPassword(char[] password, String userKey) throws CryptoException {
        return password == null ? null : encrypt(new String(password), "DBSecretKey");
    }
}
