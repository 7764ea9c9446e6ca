/*
 * Holds the single logger shared by the membership LDAP handlers, plus a debug flag fixed at
 * false.
 */
package oracle.iam.ldapsync.impl.eventhandlers.membership;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class MembershipLogger 
{
  final static Logger LOGGER = SuperLogger.getLogger();
  final static boolean DEBUG = false;
}
