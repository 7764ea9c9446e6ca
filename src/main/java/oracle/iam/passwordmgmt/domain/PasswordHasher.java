package oracle.iam.passwordmgmt.domain;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Hashes passwords for the password history: SHA-256 of the salt and the password, in Base64.
 */
public class PasswordHasher {

    public String hash(String password, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Salt bytes go in before the password's, both as UTF-8; a null salt hashes the
            // password alone.
            if (salt != null)
                digest.update(salt.getBytes(StandardCharsets.UTF_8));
            // The same salt and password always give the same text; a null password throws
            // NullPointerException.
            return Base64.getEncoder().encodeToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required of every Java platform, so this should not occur.
            throw new IllegalStateException(e);
        }
    }
}
