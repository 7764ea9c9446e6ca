// Stand-in for oracle.rules.sdk2.repository.RuleRepository, from the business rules API (no registry serves it).
package oracle.rules.sdk2.repository;

import oracle.rules.sdk2.dictionary.RuleDictionary;
import oracle.rules.sdk2.exception.RepositoryException;
import oracle.rules.sdk2.exception.SDKException;

/** A store of rule dictionaries. */
public interface RuleRepository {

    void init(RepositoryContext context) throws RepositoryException;

    RuleDictionary load(DictionaryFQN name) throws RepositoryException, SDKException;

    /** Whether the stored dictionary changed since it was loaded. */
    boolean isStale(DictionaryFQN name) throws RepositoryException, SDKException;
}
