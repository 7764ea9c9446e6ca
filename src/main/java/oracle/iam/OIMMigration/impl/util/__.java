/*
 * Supplies the shared logger that OIMMigrationUtil writes its message codes to, plus a debug flag.
 */
package oracle.iam.OIMMigration.impl.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class __ {
	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = true;
}
