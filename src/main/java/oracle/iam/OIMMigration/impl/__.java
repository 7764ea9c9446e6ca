/*
 * Package-private holder of a shared logger and a constant debug flag for this package.
 */
package oracle.iam.OIMMigration.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class __ {
	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = true;
}
