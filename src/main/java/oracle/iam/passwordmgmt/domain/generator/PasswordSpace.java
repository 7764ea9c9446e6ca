/*
 * Collects the rules for generating one password and the characters chosen for it so far. Allowed
 * characters live in a PasswordCharSet, length bounds in minLength and maxLength, and picked
 * characters in passwordBuffer. The add methods append to the buffer while checking that its size
 * stays within maxLength. The length setters reject a minimum above the maximum with
 * InconsistentPasswordRulesException, so call order matters: setting a maximum below a minimum
 * that is already set fails. The values 0 and Integer.MAX_VALUE mark the bounds as unset, and
 * getPasswordMinLength uses that to fall back to DEFAULT_PASSWORD_LENGTH.
 */
package oracle.iam.passwordmgmt.domain.generator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.passwordmgmt.exception.InconsistentPasswordRulesException;
import oracle.iam.passwordmgmt.resources.LRB;

public class PasswordSpace {
    /**
     * The field holds the default minimum password length to be enforced.
     */
    public static final int DEFAULT_PASSWORD_LENGTH = 8;

    /**
     * getPasswordBuffer hands out this list itself, so a caller that changes it changes the buffer
     * that the length checks read.
     */
    private List<Character> passwordBuffer = new ArrayList<Character>();

    private PasswordCharSet passwordCharSet = new PasswordCharSet();

    private int minLength = 0;

    private int maxLength = Integer.MAX_VALUE;

    /**
     * Only stored and returned by this class; it starts at 0.
     */
    private int maxRepeatedChars;

    private Map<PasswordCharSet.CharacterCategory, Integer> charCategoryMaxOccurences = new HashMap<PasswordCharSet.CharacterCategory, Integer>();

    /**
     * Gets the maximum password length.
     *
     * @return   the maximum password length in number of characters
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Gets the minimum password length.
     *
     * @return   the minimum  password length in number of characters
     */
    public int getMinLength() {
        return minLength;
    }

    public List<Character> getPasswordBuffer() {
        return passwordBuffer;
    }

    public Set<Character> getPasswordCharacters() {
        return passwordCharSet.getCharacters();
    }

    public void removeCharacters(Set<Character> disallowedCharacters) {
        passwordCharSet.remove(disallowedCharacters);
    }

    /**
     * Sets the maximum password length.
     */
    public void setMaxLength(int maxLength) {
        // Example: with minLength 8, setMaxLength(6) throws IAM-3053014 with error data {8, 6} and
        // leaves maxLength as it was.
        if (maxLength < minLength) {
            String message =
                LRB.DEFAULT.getString("IAM-3053014", new Object[] { minLength, maxLength });
            InconsistentPasswordRulesException exception =
                new InconsistentPasswordRulesException(message);
            exception.setErrorCode("IAM-3053014");
            exception.setErrorData(new Object[] { minLength, maxLength });
            throw exception;

        }
        // A new maximum is also refused when the buffer already holds more characters than it
        // allows.
        if (passwordBuffer.size() > maxLength) {
            throw new InconsistentPasswordRulesException("Other passwordSpace mandate that the length of the password is greater than the specified max length:" +
                                                                            maxLength);
        }
        this.maxLength = maxLength;
    }

    /**
     * Sets the minimum password length.
     */
    public void setMinLength(int minLength) {
        // Because maxLength starts at Integer.MAX_VALUE, any minimum is accepted until a maximum
        // is set.
        if (minLength > maxLength) {
            String message =
                LRB.DEFAULT.getString("IAM-3053014", new Object[] { minLength, maxLength });
            InconsistentPasswordRulesException exception =
                new InconsistentPasswordRulesException(message);
            exception.setErrorCode("IAM-3053014");
            exception.setErrorData(new Object[] { minLength, maxLength });
            throw exception;
        }
        this.minLength = minLength;
    }

    public void setPasswordCharacters(Set<Character> passwordCharacters) {
        passwordCharSet.setAllowedCharacters(passwordCharacters);
    }

    private void checkMaxLengthConstraint(int numCharsToAdd) {
        // Example: a buffer of 7 with maxLength 8 and numCharsToAdd 2 gives 9 > 8, so the call
        // throws before anything is appended.
        if ((passwordBuffer.size() + numCharsToAdd) > maxLength) {
            String message =
                LRB.DEFAULT.getString("IAM-3053074", new Object[] { numCharsToAdd });
            InconsistentPasswordRulesException exception =
                new InconsistentPasswordRulesException(message);
            exception.setErrorCode("IAM-3053074");
            exception.setErrorData(new Object[] { minLength, maxLength });
            throw exception;
        }
    }


    /**
     * Gets the minimum length of the password.
     *
     * @return  the minimum length of the password in number of characters
     */
    public int getPasswordMinLength() {
        // Examples: minLength 10 with no maximum returns 10; no minimum with maxLength 6 returns
        // min(8, 6) = 6; neither bound set returns 8. An explicit minimum of 0 counts as unset.
        if (isMinLengthSet()) {
            if (isMaxLengthSet()) {
                return Math.min(minLength, maxLength);
            } else {
                return minLength;
            }
        } else {
            if (isMaxLengthSet()) {
                return Math.min(DEFAULT_PASSWORD_LENGTH, maxLength);
            } else {
                return DEFAULT_PASSWORD_LENGTH;
            }
        }
    }

    private boolean isMinLengthSet() {
        return (minLength != 0);
    }

    private boolean isMaxLengthSet() {
        return (maxLength != Integer.MAX_VALUE);
    }

    public Character getRandomCharacter() {
        return passwordCharSet.getRandomCharacter();
    }


    /**
     * Draws each character from the whole allowed set, making one call per character.
     */
    public void addCharactersToBuffer(int numChars) {

        for (int i = 0; i < numChars; i++) {
            passwordBuffer.add(getRandomCharacter());
        }
    }

    public void addCharacterToBuffer(Character character) {
        checkMaxLengthConstraint(1);
        passwordBuffer.add(character);
    }

    public int getMaxRepeatedChars() {
        return maxRepeatedChars;
    }

    public void setMaxRepeatedChars(int maxRepeatedChars) {
        this.maxRepeatedChars = maxRepeatedChars;
    }

    public void addRandomCharsToPasswordBuffer(PasswordCharSet.CharacterCategory charCategory,
                                               int numChars) {
        // Room is checked before drawing, and the count check below comes before addAll, so on
        // either failure the buffer is left unchanged.
        checkMaxLengthConstraint(numChars);

        List<Character> randomChars = passwordCharSet.getRandomChars(charCategory, numChars);
        // Receiving fewer characters than requested means the category could not supply numChars,
        // and this is reported as IAM-3053073.
        if (randomChars.size() < numChars) {
            String message =
                LRB.DEFAULT.getString("IAM-3053073", new Object[] { numChars, charCategory });
            InconsistentPasswordRulesException exception =
                new InconsistentPasswordRulesException(message);
            exception.setErrorCode("IAM-3053073");
            exception.setErrorData(new Object[] { numChars, charCategory });
            throw exception;
        }
        passwordBuffer.addAll(randomChars);
    }


    public void setMaxOccurences(PasswordCharSet.CharacterCategory charCategory, int maxChars) {
        charCategoryMaxOccurences.put(charCategory, maxChars);
    }

    public int getMaxOccurences(PasswordCharSet.CharacterCategory charCategory) {
        // setMaxOccurences must have been called for this category first; otherwise get returns
        // null, and unboxing that null to int throws NullPointerException.
        return charCategoryMaxOccurences.get(charCategory);
    }
}
