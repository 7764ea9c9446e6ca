// Stand-in for oracle.security.am.common.dap.util.DAPTokenUtil, from the access manager client API (no registry serves it).
package oracle.security.am.common.dap.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.util.Base64;

import javax.crypto.Cipher;

import oracle.security.am.common.dap.DAPToken;
import oracle.security.am.common.dap.exceptions.CryptoException;
import oracle.security.am.common.dap.exceptions.TokenValidationException;

/** Makes the client token that a web gate accepts: the token's data encrypted with the partner key. */
public class DAPTokenUtil {

    public static String createOAMClientToken(DAPToken token, Key key, String version)
        throws CryptoException, TokenValidationException, InvalidKeyException {
        if (key == null) {
            throw new TokenValidationException("A token needs a partner key");
        }
        try {
            Cipher cipher = Cipher.getInstance(key.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return version + ":" + Base64.getEncoder().encodeToString(
                cipher.doFinal(token.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.getMessage());
        }
    }
}
