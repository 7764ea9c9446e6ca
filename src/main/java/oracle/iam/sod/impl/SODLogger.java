/*
 * Provides the shared logger used by the SoD check service's log calls.
 */
package oracle.iam.sod.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

public class SODLogger {
	
	public static final Logger LOGGER = SuperLogger.getLogger();
	public static final boolean DEBUG = true;
}
