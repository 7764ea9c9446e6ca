package oracle.iam.passwordmgmt.domain.generator;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The characters a generated password may hold (by default the letters, digits and special
 * characters of ASCII) and the random draws from them, of all or of one category.
 */
public class PasswordCharSet {

    /** The kinds of characters that password rules count. */
    public enum CharacterCategory {
        ALPHABET, UPPERCASE, LOWERCASE, NUMERIC, SPECIAL;

        boolean contains(char c) {
            switch (this) {
            case ALPHABET:
                return Character.isLetter(c);
            case UPPERCASE:
                return Character.isUpperCase(c);
            case LOWERCASE:
                return Character.isLowerCase(c);
            case NUMERIC:
                return Character.isDigit(c);
            default:
                // SPECIAL is every character that is neither a letter nor a digit.
                return !Character.isLetterOrDigit(c);
            }
        }
    }

    /**
     * SecureRandom is used so that the draws can't be predicted from earlier ones.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * The LinkedHashSet keeps each character only once and keeps the order in which they were
     * added.
     */
    private Set<Character> characters = new LinkedHashSet<Character>();

    public PasswordCharSet() {
        // This adds the ASCII characters 33 to 126 ('!' to '~'), which is 94 characters with no
        // space.
        for (char c = '!'; c <= '~'; c++)
            characters.add(c);
    }

    /**
     * This returns the live set, so a change made through it affects every later draw.
     */
    public Set<Character> getCharacters() {
        return characters;
    }

    public void setAllowedCharacters(Set<Character> allowedCharacters) {
        // The set given is copied, so later changes to the caller's set have no effect here.
        characters = new LinkedHashSet<Character>(allowedCharacters);
    }

    public void remove(Set<Character> disallowedCharacters) {
        characters.removeAll(disallowedCharacters);
    }

    public Character getRandomCharacter() {
        // Each call copies the set into a list for indexed access. On an empty set, nextInt(0)
        // throws IllegalArgumentException.
        return draw(new ArrayList<Character>(characters));
    }

    /** numChars random characters of the category, or none where the set holds none of it. */
    public List<Character> getRandomChars(CharacterCategory category, int numChars) {
        List<Character> ofCategory = new ArrayList<Character>();
        for (Character c : characters) {
            if (category.contains(c))
                ofCategory.add(c);
        }
        List<Character> chars = new ArrayList<Character>();
        // Draws are made with replacement, so repeats are possible. A category with no characters
        // in the set gives an empty list, not numChars.
        for (int i = 0; i < numChars && !ofCategory.isEmpty(); i++)
            chars.add(draw(ofCategory));
        return chars;
    }

    private Character draw(List<Character> from) {
        return from.get(random.nextInt(from.size()));
    }
}
