/*
 * Holds the logger shared by the repository classes in this package.
 */
package oracle.iam.ldapsync.impl.repository;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class __ {
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;
  }
