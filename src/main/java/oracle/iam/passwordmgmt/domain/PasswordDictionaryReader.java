package oracle.iam.passwordmgmt.domain;

import java.util.Set;

import oracle.iam.passwordmgmt.vo.PasswordDictionary;

/**
 * Reads the words of a password dictionary.
 */
public interface PasswordDictionaryReader {

    /**
     * A set, so each word appears once.
     */
    Set<String> getWords(PasswordDictionary dictionary);
}
