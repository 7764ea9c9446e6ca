// Stand-in for the host platform's ApplicationInstanceContextResolver: a plug-in that resolves the role a user plays on an application instance.
package oracle.iam.platform.authopss.spi;

import oracle.iam.platform.authopss.api.PolicyConstants;

/**
 * A plug-in that resolves the role a user plays on an application instance.
 */
public interface ApplicationInstanceContextResolver {

    PolicyConstants.OperationContextAppRoles getAppInstanceContextAppRole(String subjectId,
            PolicyConstants.Resources entityType, String entityId);
}
