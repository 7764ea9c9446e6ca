// Stand-in for oracle.rules.sdk2.dictionary.RuleDictionary, from the business rules API (no registry serves it).
package oracle.rules.sdk2.dictionary;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import oracle.rules.sdk2.exception.SDKException;
import oracle.rules.sdk2.exception.SDKWarning;

/**
 * A rule dictionary, as the text it was read from; the finder given resolves the dictionaries it
 * links to.
 */
public class RuleDictionary {

    private final String text;

    private final DictionaryFinder finder;

    RuleDictionary(String text, DictionaryFinder finder) {
        this.text = text;
        this.finder = finder;
    }

    public static RuleDictionary readDictionary(Reader reader, DictionaryFinder finder) throws SDKException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        try {
            for (int n; (n = reader.read(buffer)) > 0;) {
                text.append(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new SDKException(e.getMessage());
        }
        return new RuleDictionary(text.toString(), finder);
    }

    /** Brings the dictionary up to date with those it links to; problems go into the list. */
    public void update(List<SDKWarning> warnings) {
        if (text.trim().length() == 0) {
            warnings.add(new SDKWarning("The dictionary is empty"));
        }
    }
}
