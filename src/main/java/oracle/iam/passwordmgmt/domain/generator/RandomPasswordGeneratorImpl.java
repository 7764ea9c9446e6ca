/*
 * Builds a random password for a user from the policy that PasswordPolicyDeterminer finds for the
 * user's attributes. The policy's numbers configure a PasswordSpace, which collects the required
 * characters of each category in its buffer. The buffer is then filled to the minimum length,
 * shuffled and, where a letter must lead, rearranged before being copied out as a char array.
 */
package oracle.iam.passwordmgmt.domain.generator;

import java.util.Collections;
import java.util.List;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.domain.determination.PasswordPolicyDeterminer;
import oracle.iam.passwordmgmt.domain.generator.PasswordCharSet.CharacterCategory;
import oracle.iam.passwordmgmt.internal.api.RandomPasswordGenerator;
import oracle.iam.passwordmgmt.utils.Utils;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;

/**
 * Makes a password in the space of the user's password policy: first the characters that its
 * rules ask for (a complex policy: an upper-case and a lower-case letter and a digit), then random
 * ones up to the minimum length, shuffled, with a letter first where the policy says so.
 */
public class RandomPasswordGeneratorImpl implements RandomPasswordGenerator {

    public char[] generatePassword(User user) {
        PasswordPolicyInfo info = Utils.getOimPasswordPolicyInfoVO(
                new PasswordPolicyDeterminer().determine(user.getAttributes()).getPasswordPolicyInfo());
        PasswordSpace space = new PasswordSpace();
        space.setMinLength(value(info.getMinLength()));
        // An unset or zero maximum is not passed on, so the space keeps its own maximum.
        if (value(info.getMaxLength()) > 0)
            space.setMaxLength(info.getMaxLength());
        boolean complex = Boolean.TRUE.equals(info.isComplexPolicy());
        boolean letterFirst = Boolean.TRUE.equals(info.getStartsWithAlphabet());
        // A complex policy raises the upper- and lower-case counts to at least one each, and a
        // larger explicit minimum wins: minUppercase 3 gives 3.
        int upper = Math.max(value(info.getMinUppercase()), complex ? 1 : 0);
        int lower = Math.max(value(info.getMinLowercase()), complex ? 1 : 0);
        space.addRandomCharsToPasswordBuffer(CharacterCategory.UPPERCASE, upper);
        space.addRandomCharsToPasswordBuffer(CharacterCategory.LOWERCASE, lower);
        // Upper- and lower-case letters already count toward the minimum of letters, so only the
        // rest is asked for: minAlphabets 4 with one of each asks for 2. If a letter must come
        // first and no case is demanded, one letter is still asked for, so the swap below has a
        // letter to move.
        space.addRandomCharsToPasswordBuffer(CharacterCategory.ALPHABET,
                Math.max(value(info.getMinAlphabets()) - upper - lower, letterFirst && upper + lower == 0 ? 1 : 0));
        space.addRandomCharsToPasswordBuffer(CharacterCategory.NUMERIC,
                Math.max(value(info.getMinNumerals()), complex ? 1 : 0));
        space.addRandomCharsToPasswordBuffer(CharacterCategory.SPECIAL, value(info.getMinSpecialChars()));
        List<Character> buffer = space.getPasswordBuffer();
        // Tops up with characters from the whole set: a minimum length of 8 with 3 required
        // characters asks for 5 more.
        space.addCharactersToBuffer(space.getPasswordMinLength() - buffer.size());
        Collections.shuffle(buffer);
        // Scans from the front and swaps the first letter found into position 0; the loop stops as
        // soon as position 0 holds a letter.
        for (int i = 0; letterFirst && !Character.isLetter(buffer.get(0)); i++) {
            if (Character.isLetter(buffer.get(i)))
                Collections.swap(buffer, 0, i);
        }
        char[] password = new char[buffer.size()];
        for (int i = 0; i < password.length; i++)
            password[i] = buffer.get(i);
        return password;
    }

    private static int value(Integer setting) {
        return setting == null ? 0 : setting;
    }
}
