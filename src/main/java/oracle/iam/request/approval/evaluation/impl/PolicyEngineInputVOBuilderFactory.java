/*
 * Chooses a builder that adds one kind of data to a policy-engine input object, based on one
 * allowed input path element of a policy. The element's entity type is matched, ignoring case,
 * against user, role, appType, catalog and Request, in that order. Only when none of these matches
 * is the attribute name checked against the identity-audit flag. Anything else is logged and
 * rejected with IllegalStateException.
 */
package oracle.iam.request.approval.evaluation.impl;

import java.io.Serializable;
import java.util.logging.Level;

import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.policyengine.vo.PathElement;
import oracle.iam.request.approval.evaluation.PolicyEngineInputVOBuilder;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.resources.LRB;

public class PolicyEngineInputVOBuilderFactory {
    
    /**
     * Compared with the element's attribute name, not its entity type.
     */
    private static final String AUDITOR_MODE_ALLOWED_ATTR = "identityAuditEnabled";

    public static PolicyEngineInputVOBuilder getInputVOBuilder(PathElement allowedInputElement, String policyType) {
	
	String elemEntityType = allowedInputElement.getEntityType();
	String elemAttributeName = allowedInputElement.getName();
	RequestLogger.LOGGER.fine("PolicyEngineInputVOBuilderFactory: Allowed input attribute name: "+elemAttributeName+" & enitty-type: "+elemEntityType);

	// Case is ignored on both sides. The attribute name is passed on to the user, role and account
	// builders, but not to the catalog or request builders.
	if (OIMType.User.getValue().equalsIgnoreCase(elemEntityType)) {
	    RequestLogger.LOGGER.fine("PolicyEngineInputVOBuilderFactory: Returning UserInputVOBuilder");
	    return new UserInputVOBuilder(elemAttributeName);
	} else if (OIMType.Role.getValue().equalsIgnoreCase(elemEntityType)) {
	    RequestLogger.LOGGER.fine("PolicyEngineInputVOBuilderFactory: Returning RoleInputVOBuilder");
	    return new RoleInputVOBuilder(elemAttributeName);
	} else if ("appType".equalsIgnoreCase(elemEntityType)) {
	    RequestLogger.LOGGER.fine("PolicyEngineInputVOBuilderFactory: Returning AccountInputVOBuilder");
	    return new AccountDataInputVOBuilder(elemAttributeName);
	} else if("catalog".equalsIgnoreCase(elemEntityType)) {
	    RequestLogger.LOGGER.fine("PolicyEngineInputVOBuilderFactory: Returning CatalogInputVOBuilder");
	    return new CatalogInputVOBuilder();
	} else if("Request".equalsIgnoreCase(elemEntityType)) {
	    RequestLogger.LOGGER.fine("PolicyEngineInputVOBuilderFactory: Returning RequestDataInputVOBuilder");
	    return new RequestDataInputVOBuilder();
	} else if(AUDITOR_MODE_ALLOWED_ATTR.equalsIgnoreCase(elemAttributeName)) {
	    RequestLogger.LOGGER.fine("PolicyEngineInputVOBuilderFactory: Returning SystemPropertyInputVOBuilder");
	    // This is the only builder chosen by attribute name. It receives that name together with a
	    // fixed property key.
	    return new SystemPropertyInputVOBuilder(elemAttributeName, "OIG.IsIdentityAuditorEnabled");
	} else {
	    // policyType is used only in this IAM-2053025 message.
	    Serializable[] params = new Serializable[] { elemAttributeName, policyType };
	    RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2053025", params));
	    throw new IllegalStateException(LRB.DEFAULT.getString("IAM-2053025", params));
	}
    }
}
