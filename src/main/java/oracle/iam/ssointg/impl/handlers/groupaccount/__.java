/*
 * Holds a shared logger obtained from SuperLogger and a debug flag fixed at true.
 */
package oracle.iam.ssointg.impl.handlers.groupaccount;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

public class __ {
	
	public static final Logger LOGGER =
		SuperLogger.getLogger();
	
	public static final boolean DEBUG = true;

}
