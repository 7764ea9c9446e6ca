// Stand-in for oracle.rules.sdk2.dictionary.DictionaryFinder, from the business rules API (no registry serves it).
package oracle.rules.sdk2.dictionary;

import oracle.rules.sdk2.repository.DictionaryFQN;

/** Finds the rule dictionaries that other dictionaries link to. */
public interface DictionaryFinder {

    RuleDictionary findDictionary(DictionaryFQN name);
}
