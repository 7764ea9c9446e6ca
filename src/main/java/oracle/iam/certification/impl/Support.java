/*
 * Shared static logger, a debug flag fixed at true, and a resource bundle instance for this
 * package, all created once when the class loads.
 */
package oracle.iam.certification.impl;

import java.util.logging.Logger;

import oracle.iam.certification.resources.LRB;
import oracle.iam.platform.utils.logging.SuperLogger;

class Support {

	static final Logger LOGGER;
	static final boolean DEBUG;
	static final LRB LRB;

	static {
		LOGGER = SuperLogger.getLogger();
		DEBUG = true;
		LRB = new LRB();
	}
}
