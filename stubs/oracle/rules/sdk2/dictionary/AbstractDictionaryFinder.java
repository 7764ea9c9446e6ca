// Stand-in for oracle.rules.sdk2.dictionary.AbstractDictionaryFinder, from the business rules API (no registry serves it).
package oracle.rules.sdk2.dictionary;

import oracle.rules.sdk2.repository.DictionaryFQN;

/** A finder that looks first itself, then asks the finder it was given. */
public abstract class AbstractDictionaryFinder implements DictionaryFinder {

    private final DictionaryFinder parent;

    protected AbstractDictionaryFinder(DictionaryFinder parent) {
        this.parent = parent;
    }

    public abstract RuleDictionary findDictionaryWithThisFinder(DictionaryFQN name);

    public RuleDictionary findDictionary(DictionaryFQN name) {
        RuleDictionary dictionary = findDictionaryWithThisFinder(name);
        return dictionary != null || parent == null ? dictionary : parent.findDictionary(name);
    }
}
