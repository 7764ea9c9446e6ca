/*
 * Holds one logger shared by the reconciliation classes in this package.
 */
package oracle.iam.reconciliation.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class ReconLogger {
	static final Logger LOGGER = SuperLogger.getLogger();
}
