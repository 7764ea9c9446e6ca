package oracle.iam.passwordmgmt.domain.determination;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.passwordmgmt.domain.repository.PasswordPolicyDAOFactory;
import oracle.iam.passwordmgmt.domain.repository.PasswordPolicyRepository;
import oracle.iam.passwordmgmt.utils.Utils;
import oracle.iam.passwordmgmt.vo.OimPasswordPolicy;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Finds the password policy that applies: a user's is the one of the user's organization; an
 * organization's is its own or, when it names none, the nearest of its parents'; the system
 * default is the one of the organization "Top". Where none is found, the policy has no rules.
 */
public class PasswordPolicyDeterminer {

    /**
     * This one entity type name serves both the search for "Top" and the walk up the organization
     * chain.
     */
    private static final String ORGANIZATION = "Organization";

    /**
     * The repository is made once for each determiner and reused for every lookup.
     */
    private final PasswordPolicyRepository repository = PasswordPolicyDAOFactory.getPasswordPolicyDAO();

    public OimPasswordPolicy determine(Map<String, Object> userAttributes) {
        // A null map and a user with no organization both get the system default policy.
        Object orgKey = userAttributes == null ? null
                : userAttributes.get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
        if (orgKey == null)
            return determineSystemDefaultPolicy();
        try {
            // The checked organization exception is wrapped, so callers of determine don't have to
            // declare it.
            return evaluateOrgBasedPolicy(orgKey.toString());
        } catch (OrganizationManagerException e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The policy for a user's account on a resource object. The policies of resource objects
     * belong to the legacy engine, so the user's own policy applies.
     */
    public OimPasswordPolicy determine(String objectName, Map<String, Object> userAttributes) {
        return determine(userAttributes);
    }

    public OimPasswordPolicy determineSystemDefaultPolicy() {
        // With several organizations named "Top", the first one found is used. With none, the
        // policy has no rules.
        List<Entity> tops = Platform.getService(EntityManager.class).findEntities(ORGANIZATION,
                new SearchCriteria(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(), "Top",
                        SearchCriteria.Operator.EQUAL), null, 0, -1, null, null);
        return policy(tops.isEmpty() ? null
                : tops.get(0).getAttribute(OrganizationManagerConstants.AttributeName.ORG_PASSWORD_POLICY_KEY.getId()));
    }

    public OimPasswordPolicy evaluateOrgBasedPolicy(String orgKey) throws OrganizationManagerException {
        EntityManager entityManager = Platform.getService(EntityManager.class);
        // The seen set ends the walk when an organization comes round again in a parent cycle. In
        // that case the system default applies.
        Set<String> seen = new HashSet<String>();
        for (String key = orgKey; key != null && seen.add(key);) {
            Entity org;
            try {
                // A missing organization in the chain is an error. A missing "Top" is not.
                org = entityManager.findEntity(ORGANIZATION, key);
            } catch (NoSuchEntityException e) {
                throw new NoSuchOrganizationException(e.getMessage(), e);
            }
            Object policyKey = org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PASSWORD_POLICY_KEY.getId());
            // An empty policy key counts as none, so the walk goes on to the parent.
            if (policyKey != null && !policyKey.toString().isEmpty())
                return policy(policyKey);
            Object parent = org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
            key = parent == null ? null : parent.toString();
        }
        return determineSystemDefaultPolicy();
    }

    private OimPasswordPolicy policy(Object policyKey) {
        // An OimPasswordPolicy is always returned, even when the key is null or matches no stored
        // policy.
        PasswordPolicyInfo info = policyKey == null ? null : repository.getPolicy(policyKey.toString());
        return new OimPasswordPolicy(Utils.getIpfPasswordPolicyInfoVO(info));
    }
}
