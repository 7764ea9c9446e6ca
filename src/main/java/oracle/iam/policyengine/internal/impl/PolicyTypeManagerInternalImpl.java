/*
 * Manages policy types without authorization checks. New types are persisted through the entity
 * type helper, and loadPolicyTypesCache fills the inherited ptCache with the types returned by a
 * search on name.
 */
package oracle.iam.policyengine.internal.impl;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.policyengine.impl.PolicyTypeManagerImpl;
import oracle.iam.policyengine.internal.api.PolicyTypeManagerInternal;
import oracle.iam.policyengine.vo.PolicyType;

/*
*   NOTE: This class uses a cache to store the policy types.
* */

public class PolicyTypeManagerInternalImpl extends PolicyTypeManagerImpl implements PolicyTypeManagerInternal {

    private static String CLASSNAME = PolicyTypeManagerImpl.class.getName();
    private static Logger logger = Logger.getLogger(CLASSNAME);

    /**
     *  Authorization checks are deliberately not done in this class.
     */
    protected final boolean isAuthorizationCheckRequired() {
        return false;
    }


    @Override
    public String create(PolicyType pt) throws Exception {
        // Returns the entity id of the object the helper created, not an id read from the
        // passed-in type.
        PolicyType newPt = (PolicyType) EntityTypeManagerHelper.createEntity(pt);
        return newPt.getEntityId();
    }


    @Override
    public void loadPolicyTypesCache() throws ValidationFailedException, EntitySearchException, NoSuchEntityException, AccessDeniedException {
        SearchCriteria sc = new SearchCriteria("name", "*", SearchCriteria.Operator.EQUAL);
        List<PolicyType> polList = getPolicyTypeManagerInternal().search(sc, Collections.<String>emptySet(), Collections.<String, Object>emptyMap());
        // Each type found is stored in ptCache under its entity id and replaces any entry with the
        // same id. Entries already present are not cleared, and a null or empty result leaves the
        // cache unchanged.
        if (polList != null && polList.size() > 0){
           for (PolicyType p: polList)
               ptCache.put(p.getEntityId(), p);
        }
    }

}
