// Stand-in for oracle.idm.common.ipf.api.password.RandomPasswordGeneratorImpl, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.password;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.idm.common.ipf.api.vo.PasswordPolicy;

/**
 * Makes random passwords in the space of the policy given: the upper-case and lower-case letters,
 * letters, digits and special characters that its settings ask for (an upper-case and a
 * lower-case letter and a digit at least), then letters and digits up to its minimum length or 12
 * characters (no more than its maximum length), shuffled, with a letter first where it asks so.
 */
public class RandomPasswordGeneratorImpl implements RandomPasswordGenerator {

    private static final String UPPER = "ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final String LOWER = "abcdefghijkmnopqrstuvwxyz";
    private static final String DIGITS = "23456789";
    private static final String SPECIAL = "!#$%*+-=?@_";

    private final SecureRandom random = new SecureRandom();

    public char[] generatePassword(PasswordPolicy policy, Map appContext) {
        Map<String, Object> info = policy == null || policy.getPasswordPolicyInfo() == null
                ? new HashMap<String, Object>() : policy.getPasswordPolicyInfo();
        List<Character> password = new ArrayList<Character>();
        int upper = Math.max(1, setting(info, "minUppercase"));
        int lower = Math.max(1, setting(info, "minLowercase"));
        add(password, UPPER, upper);
        add(password, LOWER, lower);
        add(password, UPPER + LOWER, setting(info, "minAlphabets") - upper - lower);
        add(password, DIGITS, Math.max(1, setting(info, "minNumerals")));
        add(password, SPECIAL, setting(info, "minSpecialChars"));
        int max = setting(info, "maxLength");
        add(password, UPPER + LOWER + DIGITS,
                Math.max(setting(info, "minLength"), max > 0 ? Math.min(12, max) : 12) - password.size());
        Collections.shuffle(password, random);
        for (int i = 0; Boolean.TRUE.equals(info.get("startsWithAlphabet")) && !Character.isLetter(password.get(0)); i++) {
            if (Character.isLetter(password.get(i))) {
                Collections.swap(password, 0, i);
            }
        }
        char[] chars = new char[password.size()];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = password.get(i);
        }
        return chars;
    }

    private void add(List<Character> password, String kind, int count) {
        for (int i = 0; i < count; i++) {
            password.add(kind.charAt(random.nextInt(kind.length())));
        }
    }

    private static int setting(Map<String, Object> info, String name) {
        Object value = info.get(name);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
