// Stand-in for oracle.rules.sdk2.decisionpoint.DecisionPointDictionaryFinder, from the business rules API (no registry serves it).
package oracle.rules.sdk2.decisionpoint;

import oracle.rules.sdk2.dictionary.DictionaryFinder;
import oracle.rules.sdk2.dictionary.RuleDictionary;
import oracle.rules.sdk2.repository.DictionaryFQN;

/** Finds dictionaries for decision points; it knows none itself and asks the finder it was given. */
public class DecisionPointDictionaryFinder implements DictionaryFinder {

    private final DictionaryFinder parent;

    public DecisionPointDictionaryFinder() {
        this(null);
    }

    public DecisionPointDictionaryFinder(DictionaryFinder parent) {
        this.parent = parent;
    }

    public RuleDictionary findDictionary(DictionaryFQN name) {
        return parent == null ? null : parent.findDictionary(name);
    }
}
