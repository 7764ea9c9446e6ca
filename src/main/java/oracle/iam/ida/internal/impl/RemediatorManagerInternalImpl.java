/*
 * Stores and looks up Remediator records, each tying a policy violation id to a remediator user
 * key or role key, by passing create, modify, delete, get and search calls to
 * EntityTypeManagerHelper. assignRemediator finds the record for a violation through getRemediator
 * and search, fills in the user or role key, and then calls modify if a record was found or create
 * if not. isActiveRemediator reads the first record for a violation and matches a user key against
 * its user key, its role (through a role grant check) or its proxy user key. The user and role
 * manager services are fetched from Platform on first use and cached in static fields that all
 * instances share.
 */
package oracle.iam.ida.internal.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.iam.ida.internal.api.RemediatorManagerInternal;
import oracle.iam.ida.vo.Remediator;
import oracle.iam.ida.vo.RemediatorManagerResult;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.exception.EntityCreateException;
import oracle.iam.platform.entitymgr.exception.EntityDeleteException;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntityModifyException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

public class RemediatorManagerInternalImpl implements RemediatorManagerInternal {
    private static final Logger logger = SuperLogger.getLogger();
    private static final String CLASSNAME = RemediatorManagerInternalImpl.class.getName();

    /**
     * Attribute names used with the user and role managers: USR_KEY and ROLE_KEY are requested
     * attributes, and ROLE_NAME is the field matched when a group remediator is looked up by name.
     */
    private static final String USR_KEY = "usr_key";
    private static final String ROLE_KEY = "Role Key";
    private static final String ROLE_NAME = "Role Name";

    /**
     * Static caches that stay null until the matching getter first runs; after that, every
     * instance reuses the same service object.
     */
    private static UserManagerInternal userManagerInternal;
    private static RoleManagerInternal roleManagerInternal;

    public static UserManagerInternal getUserManagerInternal() {
        // Lazy lookup: the first call fetches the service from Platform and stores it, and later
        // calls return the stored reference without asking Platform again.
        if (userManagerInternal == null) {
            userManagerInternal =
                Platform.getService(UserManagerInternal.class);
        }
        return userManagerInternal;
    }

    public static RoleManagerInternal getRoleManagerInternal() {
        if (roleManagerInternal == null) {
            roleManagerInternal =
                Platform.getService(RoleManagerInternal.class);
        }
        return roleManagerInternal;
    }

    public RemediatorManagerInternalImpl() {
        super();
    }

    @Override
    public RemediatorManagerResult create(Remediator entity) throws ValidationFailedException,
                                                                    EntityAlreadyExistsException,
                                                                    EntityCreateException {
        final String METHODNAME = "create";
        logger.entering(CLASSNAME, METHODNAME);

        // The empty Remediator built here is replaced at once by the entity that createEntity
        // returns, so the result's id is the one assigned at creation, paired with the status
        // string "COMPLETED".
        Remediator remediator = new Remediator();
        remediator = (Remediator)EntityTypeManagerHelper.createEntity(entity);
        RemediatorManagerResult result =
            new RemediatorManagerResult(remediator.getEntityId(), "COMPLETED");
        logger.exiting(CLASSNAME, METHODNAME);
        return result;
    }

    @Override
    public Remediator modify(Remediator entity) throws ValidationFailedException,
                                                       EntityModifyException,
                                                       NoSuchEntityException,
                                                       EntityLockedException {
        final String METHODNAME = "modify";
        logger.entering(CLASSNAME, METHODNAME);
        // Returns the entity exactly as the helper hands it back after the update; no status
        // wrapper is built, unlike create.
        Remediator retEntity = (Remediator)EntityTypeManagerHelper.modifyEntity(entity);
        logger.exiting(CLASSNAME, METHODNAME);
        return retEntity;
    }

    @Override
    public RemediatorManagerResult delete(String entityId) throws EntityLockedException,
                                                                  EntityDeleteException,
                                                                  NoSuchEntityException,
                                                                  AccessDeniedException,
                                                                  ValidationFailedException {
        final String METHODNAME = "delete";
        logger.entering(CLASSNAME, METHODNAME);
        // The entity type comes from a throwaway Remediator instance; callers get null back rather
        // than a result object, so they must not read the return value.
        EntityTypeManagerHelper.deleteEntity(new Remediator().getEntityType(), entityId);
        logger.exiting(CLASSNAME, METHODNAME);
        return null;
    }

    @Override
    public Remediator getDetails(String entityId,
                                 Set<String> retAttrs) throws NoSuchEntityException,
                                                              EntitySearchException,
                                                              ValidationFailedException,
                                                              AccessDeniedException {
        final String METHODNAME = "getDetails";
        logger.entering(CLASSNAME, METHODNAME);
        // A null or empty request is replaced by a new set holding only
        // "includeForeignAttributes"; the caller's own set is never changed, because the parameter
        // is simply pointed at the new set.
        if (retAttrs == null || retAttrs.size() == 0) {
            retAttrs = new HashSet<String>();
            retAttrs.add("includeForeignAttributes");
        }
        Remediator entity =
            (Remediator)EntityTypeManagerHelper.getEntity(new Remediator().getEntityType(),
                                                          entityId, retAttrs);
        logger.exiting(CLASSNAME, METHODNAME);
        return entity;
    }

    @Override
    public RemediatorManagerResult lock(String entityId) {
        return null;
    }

    @Override
    public RemediatorManagerResult unlock(String entityId) {
        return null;
    }

    @Override
    public List<Remediator> search(SearchCriteria sc, Set<String> retAttrs,
                                   Map<String, Object> config) throws EntitySearchException,
                                                                      NoSuchEntityException,
                                                                      ValidationFailedException,
                                                                      AccessDeniedException {
        final String METHODNAME = "search";
        logger.entering(CLASSNAME, METHODNAME);
        // Same default as getDetails, so internal callers such as getRemediator and
        // isActiveRemediator, which pass null, get the foreign-attribute fetch.
        if (retAttrs == null || retAttrs.size() == 0) {
            retAttrs = new HashSet<String>();
            retAttrs.add("includeForeignAttributes");
        }
        // The config map goes to the helper unchanged and may be null, as isActiveRemediator
        // passes it.
        List<Remediator> remediators =
            EntityTypeManagerHelper.getEntities(new Remediator().getEntityType(), sc, retAttrs,
                                                config);
        logger.exiting(CLASSNAME, METHODNAME);
        return remediators;
    }

    @Override
    public void assignRemediator(String remediatorId, String remediatorType,
                                 String policyViolationId) throws Exception {
        // Decides at the end whether the record is saved with modify (found) or create (not
        // found).
        boolean alreadyExists = true;
        // A failed search inside getRemediator also comes back as null here, so that case too ends
        // in create.
        Remediator remediator = getRemediator(policyViolationId);
        if (remediator == null) {
            remediator = new Remediator();
            alreadyExists = false;
        }
        Long remediatorKey = null;
        String attributeName = null;
        // remediatorType is matched case-sensitively against "User" and "Group"; any other value
        // sets neither key, yet the record is still marked active and saved.
        if ("User".equals(remediatorType)) {
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add(USR_KEY);
            // With a null remediatorId the user key is set to null. Otherwise the user's id string
            // must parse as a long, or Long.parseLong throws NumberFormatException before anything
            // is saved.
            if (remediatorId != null) {
                User user =
                    getUserManagerInternal().getDetails(remediatorId, retAttrs, true);
                remediatorKey = Long.parseLong(user.getId());
            }
            // Only the user key is written on this path; a role key already on a reused record
            // stays, but isActiveRemediator checks the user key first, so the user key wins.
            remediator.setRemediatorUserKey(remediatorKey);

            attributeName =
                    Remediator.Attribute.REMEDIATOR_USER_KEY.attributeName;
        } else if ("Group".equals(remediatorType)) {
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add(ROLE_KEY);
            // The group is found by exact role-name match on remediatorId; if several roles match,
            // only the first one's entity id is used.
            SearchCriteria sc =
                new SearchCriteria(ROLE_NAME, remediatorId, SearchCriteria.Operator.EQUAL);
            List<Role> roles = getRoleManagerInternal().search(sc, retAttrs, null);
            // If no role matches, neither key is changed, so a new record is saved with no keys
            // and an existing record keeps its previous keys.
            if (roles != null && roles.size() > 0) {
                remediatorKey = Long.parseLong(roles.get(0).getEntityId());
                remediator.setRemediatorRoleKey(remediatorKey);
                // Clearing the user key is needed because isActiveRemediator only looks at the
                // role key when the user key is null.
                remediator.setRemediatorUserKey(null);
            }
            attributeName =
                    Remediator.Attribute.REMEDIATOR_ROLE_KEY.attributeName;
        }
        // The violation id and active flag are set on every path, including unrecognised types,
        // before the save.
        remediator.setPolicyViolationId(policyViolationId);
        remediator.setIsActive(true);
        if (alreadyExists) {
            this.modify(remediator);
        } else {
            this.create(remediator);
        }
    }

    /**
     * Returns the first Remediator whose policy violation id equals pvId, or null when none exists
     * or the search throws. Exceptions are printed and swallowed here, not passed to
     * assignRemediator.
     */
    private Remediator getRemediator(String pvId) {
        List<Remediator> listOfRemediators = null;
        SearchCriteria pvCriteria = null;
        pvCriteria =
                new SearchCriteria(Remediator.Attribute.POLICY_VIOLATION_ID.attributeName,
                                   pvId, SearchCriteria.Operator.EQUAL);
        Map<String, Object> configParams = new HashMap<String, Object>();
        configParams.put("STARTROW", new Long(-1));
        configParams.put("ENDROW", new Long(-1));
        // Left null so that search substitutes its default attribute set.
        Set<String> retAttrs = null;
        try {
            listOfRemediators = this.search(pvCriteria, retAttrs, configParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (listOfRemediators == null || listOfRemediators.size() == 0) {
            return null;
        }
        return listOfRemediators.get(0);
    }
    
    /**
     * The user is an active remediator of the policy violation if the remediator
     * configured for that violation in the Remediator table matches the user:
     * 1. the remediator user key equals userKey, OR the user is a member of the remediator role
     * OR
     * 2. the proxy user key equals userKey
     * @param userKey
     * @param policyViolationId
     * @throws oracle.iam.platform.entitymgr.exception.AccessDeniedException
     * @throws oracle.iam.platform.entitymgr.NoSuchEntityException
     * @throws oracle.iam.platform.entitymgr.exception.EntitySearchException
     * @throws oracle.iam.platform.entitymgr.exception.ValidationFailedException
     * @throws oracle.iam.identity.exception.UserMembershipException
     */
    @Override
    public boolean isActiveRemediator(String userKey, String policyViolationId) throws EntitySearchException,
                                                                     NoSuchEntityException,
                                                                     ValidationFailedException,
                                                                     AccessDeniedException,
                                                                     UserMembershipException {
        final String METHODNAME = "isActiveRemediator";
        logger.entering(CLASSNAME, "isActiveRemediator");

        // Both arguments are required; a null value fails with ValidationFailedException before
        // any search is made.
        if (userKey == null || policyViolationId == null) {
            ValidationFailedException vfe =
                new ValidationFailedException("Invalid parameters to determine active remediator.");
            logger.throwing(CLASSNAME, "isActiveRemediator", vfe);
            throw vfe;
        }
        logger.fine(" userKey: " + userKey + " | policyViolationId: " +
                    policyViolationId);
        logger.fine("-> Checking remediator table for verifying remediator access..");
        boolean activeRemediator = false;

        SearchCriteria pvCriteria =
            new SearchCriteria(Remediator.Attribute.POLICY_VIOLATION_ID.attributeName,
                               policyViolationId, SearchCriteria.Operator.EQUAL);
        // Null attributes and config give the default foreign-attribute fetch and pass no paging
        // settings.
        List<Remediator> remediatorsForViolation = search(pvCriteria, null, null);
        if (remediatorsForViolation == null || remediatorsForViolation.isEmpty()) {
            logger.fine("Could not find remediator for policy violation id: " +
                        policyViolationId);
            return false;
        } else {
            // Only the first record is considered, even if several exist for the same violation.
            Remediator remediator = remediatorsForViolation.get(0);
            // A non-null user key stops the role check even when it does not match. For example,
            // with user key 5, role key 7 and userKey 9, membership in role 7 is never tested, and
            // only the proxy check below can still return true.
            if (remediator.getRemediatorUserKey() != null) {
                if (remediator.getRemediatorUserKey().equals(userKey)) {
                    activeRemediator = true;
                    logger.fine("---> Matched remediator user");
                }
            } else if (remediator.getRemediatorRoleKey() != null) {
                if (isUserMemberOfRole(userKey,
                                       remediator.getRemediatorRoleKey())) {
                    activeRemediator = true;
                    logger.fine("---> Matched remediator role membership");
                }
            }
            // The proxy user key is a fallback, checked whichever branch ran above, and only when
            // that branch did not already match.
            if (!activeRemediator) {
                if (remediator.getProxyUserKey() != null) {
                    if (remediator.getProxyUserKey().equals(userKey)) {
                        activeRemediator = true;
                        logger.fine("---> Matched proxy user");
                    
                    }
                }
            }
        }
        logger.fine("Returning value: " + activeRemediator);
        logger.exiting(CLASSNAME, "isActiveRemediator");
        return activeRemediator;
    }

    /**
     * Delegates the membership test to the role manager's isRoleGranted, passing the role key
     * first and the user key second; a failure surfaces as UserMembershipException to
     * isActiveRemediator's caller.
     */
    private boolean isUserMemberOfRole(String userKey, String roleKey) throws UserMembershipException {
        return getRoleManagerInternal().isRoleGranted(roleKey, userKey, true);
    }
}
