/*
 * Resolves the rule dictionary named EventListenerBase by reading EventListenerBase.rules from a
 * directory set through setDictionaryLocation. It keeps the first successfully loaded dictionary
 * on the instance. The location must be set before the first lookup of that name, because the file
 * path is built from it at that moment. Later lookups reuse the cached dictionary without reading
 * the file again.
 */
package oracle.iam.certification.impl;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.rules.sdk2.decisionpoint.DecisionPointDictionaryFinder;
import oracle.rules.sdk2.dictionary.AbstractDictionaryFinder;
import oracle.rules.sdk2.dictionary.DictionaryFinder;
import oracle.rules.sdk2.dictionary.RuleDictionary;
import oracle.rules.sdk2.exception.SDKWarning;
import oracle.rules.sdk2.repository.DictionaryFQN;

public class BaseLocalRuleDictionaryFinder extends AbstractDictionaryFinder {

	private Logger logger = SuperLogger.getLogger();

	private String dictionaryLocation = null;
	private RuleDictionary cachedDictionary = null;

	public BaseLocalRuleDictionaryFinder(DictionaryFinder parent) {
		super(parent);
	}

	@Override
	public RuleDictionary findDictionaryWithThisFinder(DictionaryFQN dictionaryName) {

		// Once a dictionary is cached, this returns it for any requested name. Before that, names
		// other than EventListenerBase get null.
		if (cachedDictionary == null && dictionaryName.getName().equals("EventListenerBase")) {
			Reader reader = null;
			try {
				reader = new FileReader(new File(dictionaryLocation + File.separator + "EventListenerBase.rules"));
				cachedDictionary = RuleDictionary.readDictionary(reader, new DecisionPointDictionaryFinder());
				List<SDKWarning> warnings = new ArrayList<SDKWarning>();
				cachedDictionary.update(warnings);
			} catch (Exception e) {
				// Clearing the cache keeps a failed or half-read load from being returned, and the
				// next lookup tries the file again.
				cachedDictionary = null;
				logger.severe("Error while loading " + dictionaryName.getName() + " dictionary");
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
