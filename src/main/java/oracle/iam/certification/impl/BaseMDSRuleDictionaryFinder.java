/*
 * Resolves the rule dictionary named EventListenerBase by loading it from the rule repository
 * registered under the MDS store type. The first loaded dictionary is cached on the instance and
 * returned on later calls without going back to the repository.
 */
package oracle.iam.certification.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.rules.sdk2.dictionary.AbstractDictionaryFinder;
import oracle.rules.sdk2.dictionary.DictionaryFinder;
import oracle.rules.sdk2.dictionary.RuleDictionary;
import oracle.rules.sdk2.exception.RepositoryException;
import oracle.rules.sdk2.exception.SDKException;
import oracle.rules.sdk2.repository.DictionaryFQN;
import oracle.rules.sdk2.repository.RepositoryContext;
import oracle.rules.sdk2.repository.RepositoryManager;
import oracle.rules.sdk2.repository.RuleRepository;

public class BaseMDSRuleDictionaryFinder extends AbstractDictionaryFinder {

	private Logger logger = SuperLogger.getLogger();

	private String dictionaryLocation = null;
	private RuleDictionary cachedDictionary = null;

	public BaseMDSRuleDictionaryFinder(DictionaryFinder parent) {
		super(parent);
	}

	@Override
	public RuleDictionary findDictionaryWithThisFinder(DictionaryFQN dictionaryName) {

		// After a successful load, the cached dictionary is returned for every requested name.
		// Until then, other names yield null.
		if (cachedDictionary == null && dictionaryName.getName().equals("EventListenerBase")) {
			try {
				// A fresh repository is created and initialised with a new empty context on each
				// load attempt, so a failed attempt leaves nothing behind for the next one.
				RuleRepository repo = RepositoryManager.createRuleRepositoryInstance(RepositoryManager.getRegisteredRepositoryType("oracle.rules.sdk2.store.mds"));
				repo.init(new RepositoryContext());
				cachedDictionary = repo.load(dictionaryName);
			} catch (RepositoryException e) {
				// Failures are only recorded through Logger.throwing, which logs at FINER level.
				// The cache stays null, so the caller gets null and the next lookup retries.
				logger.throwing(this.getClass().getName(), "findDictionaryWithThisFinder", e);
			} catch (SDKException e) {
				logger.throwing(this.getClass().getName(), "findDictionaryWithThisFinder", e);
			}
		}
		return cachedDictionary;
	}

	public void setDictionaryLocation(String dictionaryLocation) {
		this.dictionaryLocation = dictionaryLocation;
	}

	public String getDictionaryLocation() {
		return dictionaryLocation;
	}

}
