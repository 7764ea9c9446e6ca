// Stand-in for oracle.rules.sdk2.repository.RepositoryContext, from the business rules API (no registry serves it).
package oracle.rules.sdk2.repository;

import oracle.rules.sdk2.dictionary.DictionaryFinder;

/** The settings a rule repository opens with: the finder of linked dictionaries. */
public class RepositoryContext {

    private DictionaryFinder finder;

    public void setDictionaryFinder(DictionaryFinder finder) {
        this.finder = finder;
    }

    public DictionaryFinder getDictionaryFinder() {
        return finder;
    }
}
