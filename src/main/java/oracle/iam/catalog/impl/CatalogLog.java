/*
 * Holds the package's shared SuperLogger logger and a debug flag set to true.
 */
package oracle.iam.catalog.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class CatalogLog {

    static final Logger LOGGER   = SuperLogger.getLogger();
    static final boolean DEBUG = true;
}
