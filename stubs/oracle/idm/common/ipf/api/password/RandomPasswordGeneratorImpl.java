// Stand-in for oracle.idm.common.ipf.api.password.RandomPasswordGeneratorImpl, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.password;

import java.security.SecureRandom;
import java.util.Map;

import oracle.idm.common.ipf.api.vo.PasswordPolicy;

/**
 * Makes random passwords of 12 characters with upper-case and lower-case letters and digits,
 * each kind at least once.
 */
public class RandomPasswordGeneratorImpl implements RandomPasswordGenerator {

    private static final String[] KINDS = { "ABCDEFGHJKLMNPQRSTUVWXYZ", "abcdefghijkmnopqrstuvwxyz", "23456789" };

    private final SecureRandom random = new SecureRandom();

    public char[] generatePassword(PasswordPolicy policy, Map appContext) {
        char[] password = new char[12];
        for (int i = 0; i < password.length; i++) {
            String kind = KINDS[i < KINDS.length ? i : random.nextInt(KINDS.length)];
            password[i] = kind.charAt(random.nextInt(kind.length()));
        }
        for (int i = password.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            char c = password[i];
            password[i] = password[j];
            password[j] = c;
        }
        return password;
    }
}
