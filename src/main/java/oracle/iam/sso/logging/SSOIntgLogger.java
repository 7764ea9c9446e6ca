package oracle.iam.sso.logging;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Wrapper for the fields shared by the classes of this package: the package logger and the debug flag.
 */
public class SSOIntgLogger {
	// A local logger for any logging that needs to be done by this package
	public static final Logger LOGGER = SuperLogger.getLogger();
	// Controls whether the classes using this class log in DEBUG; always disabled
	public static final boolean DEBUG = false;
}
