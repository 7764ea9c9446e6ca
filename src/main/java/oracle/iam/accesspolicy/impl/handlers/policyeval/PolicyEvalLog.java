/*
 * Holds the one logger that the policy-evaluation handlers in this package share.
 */
package oracle.iam.accesspolicy.impl.handlers.policyeval;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class PolicyEvalLog {
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = true;
}
