/*
 * Package-private static logger and debug flag shared by classes in this package.
 */
package oracle.iam.conf.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

public class ConfigurationLogger {
	
	final static Logger LOGGER = SuperLogger.getLogger();
	
	final static boolean DEBUG = true;
}
