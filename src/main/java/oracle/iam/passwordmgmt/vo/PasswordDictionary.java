package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;

/**
 * A dictionary of words that passwords may not be: the file it is kept in and the character that
 * separates its words.
 */
public class PasswordDictionary implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String passwordDictionaryLocation;

    /**
     * The location and delimiter are kept as given; nothing here checks that the file exists.
     */
    private final char delimiter;

    public PasswordDictionary(String passwordDictionaryLocation, char delimiter) {
        this.passwordDictionaryLocation = passwordDictionaryLocation;
        this.delimiter = delimiter;
    }

    public String getPasswordDictionaryLocation() {
        return passwordDictionaryLocation;
    }

    public char getDelimiter() {
        return delimiter;
    }
}
