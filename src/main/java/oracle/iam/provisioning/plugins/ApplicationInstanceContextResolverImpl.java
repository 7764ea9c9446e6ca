/*
 * Resolves which application-instance operation context app role a subject holds for an entity by
 * delegating to ApplicationInstanceContextHelper, and logs entry, failure and the resolved role
 * id.
 */
package oracle.iam.provisioning.plugins;

import static oracle.iam.provisioning.plugins.__.LOGGER;

import java.util.logging.Level;

import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.spi.ApplicationInstanceContextResolver;
import oracle.iam.provisioning.util.ApplicationInstanceContextHelper;

public class ApplicationInstanceContextResolverImpl implements
        ApplicationInstanceContextResolver {

    private static final String CLASSNAME = ApplicationInstanceContextResolverImpl.class.getName();
    
    /**
     * 
     * @param subjectId
     * @param entityType
     * @param entityId
     * @return The OperationContextAppRoles for the given 
     *    user and entity.
     */
    public PolicyConstants.OperationContextAppRoles getAppInstanceContextAppRole(
            String subjectId, PolicyConstants.Resources entityType, String entityId) {
        final String METHODNAME = "getAppInstanceContextAppRole";
        
        LOGGER.entering(CLASSNAME, METHODNAME);
        // The helper's return value replaces this default. On failure the method rethrows, so
        // NO_ACCESS is never returned as a fallback.
        PolicyConstants.OperationContextAppRoles result = PolicyConstants.OperationContextAppRoles.NO_ACCESS;
        
        try {
            // A new helper is built on each call, so no state carries over between calls.
            result = new ApplicationInstanceContextHelper().getAppInstanceContextAppRole(
                    subjectId, entityType, entityId);
        } catch (Exception ex) {
            LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME,
                    "IAM-8050011", ex);
            // Rethrows the same exception after the WARNING log under IAM-8050011. This compiles
            // without a throws clause because only unchecked exceptions can reach this catch.
            throw ex;
        }
        // The exit log records the id of the resolved role.
        LOGGER.exiting(CLASSNAME, METHODNAME, result.getId());
        return result;
    }

}
