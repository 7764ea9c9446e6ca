/*
 * Exposes create, modify, delete, lookup, search and browse of role categories behind access
 * checks, logging and error translation. Writes do not touch storage directly: each builds an
 * Orchestration, submits it to the orchestration engine, turns platform validation errors or a
 * FAILED process status into role-category exceptions, and converts the outcome into a
 * RoleManagerResult. Reads go through the entity manager for a lookup by key, or through
 * RoleManagerSearch for searches, and copy each Entity into a RoleCategory limited to the
 * requested attributes. Lookups, modifies and deletes by attribute value first resolve a single
 * category key through the lazily obtained internal service, then reuse the key-based methods.
 */
package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.NoSuchRoleCategoryException;
import oracle.iam.identity.exception.RoleCategoryAlreadyExistsException;
import oracle.iam.identity.exception.RoleCategoryBrowseException;
import oracle.iam.identity.exception.RoleCategoryCreateException;
import oracle.iam.identity.exception.RoleCategoryDeleteException;
import oracle.iam.identity.exception.RoleCategoryLookupException;
import oracle.iam.identity.exception.RoleCategoryModifyException;
import oracle.iam.identity.exception.RoleCategorySearchException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleCategoryManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleCategoryManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.RoleCategory;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;

/**
 * A class implementing methods defined in the RoleCategoryManager interface
 *
 */
public class RoleCategoryManagerImpl extends RoleManagerCommon implements RoleCategoryManager, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Runtime class name used as the logging source by every method; it is set per instance in the
     * constructor, so a subclass logs under its own name.
     */
    protected String CLASS_NAME;
    
    /**
     * Default constructor. sets all the handles for the services being used 
     * in the role manager
     */
    public RoleCategoryManagerImpl() {
        // Functional logging
        final String METHOD_NAME = "RoleCategoryManagerImpl";
        // Set before loggerBegin, because every logging call in this class passes CLASS_NAME.
        CLASS_NAME = getClass().getName();
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        // The entity manager and orchestration engine are fields inherited from RoleManagerCommon.
        // They are resolved eagerly here because every read and write path depends on one of them.
        m_entityManager =
            Platform.getService(EntityManager.class);
        m_orchEngine =
            Platform.getService(OrchestrationEngine.class);
        // Left null on purpose so that getRoleCategoryManagerInternal resolves the internal
        // service on first use rather than during construction.
        m_roleCategoryManagerInternal = null;
        RoleManagerUtils.flushCache();
        // Functional logging
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME);
    }
    
    /**
     *  Method to obtain handle to the internal role category service
     *
     * @return RoleCategoryManagerInternal - a instance implementing RoleCategoryManagerInternal
     */
    protected RoleCategoryManagerInternal getRoleCategoryManagerInternal() {
        // Lazy initialisation: the platform lookup runs only while the field is still null, and
        // later calls reuse the cached handle.
        if (m_roleCategoryManagerInternal == null) {
            m_roleCategoryManagerInternal =
                    Platform.getService(RoleCategoryManagerInternal.class);
        }
        return m_roleCategoryManagerInternal;
    }
    
    @Override
    public RoleManagerResult create(RoleCategory category)
      throws ValidationFailedException,
        AccessDeniedException,
        RoleCategoryAlreadyExistsException,
        RoleCategoryCreateException {
        // Functional logging
        final String METHOD_NAME = "create";
        
        // Setup tracing
        final String OPERATION = "CREATE";
        // Entity type name that selects the orchestration handlers and the entity metadata for
        // role categories.
        final String ENTITY = "RoleCategory";
        // The attribute map of the value object becomes the orchestration payload, so whatever the
        // caller put in the category is what gets validated and stored.
        Map<String, Object> args = category.getAttributes();
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        // Make sure caller has access to the API
        hasAccess(PolicyConstants.Resources.ROLE_CATEGORY,
                  PolicyConstants.RoleCategoryActions.CREATE);
        // Build Orchestration object
        Orchestration orch =
            RoleManagerUtils.getOrchestration(ENTITY, OPERATION, args,
                                              true);
        // Used only for logging. String.valueOf turns a missing name into the text "null" rather
        // than failing.
        String name =
            String.valueOf(args.get(RoleManagerConstants.ROLE_CATEGORY_NAME));
        RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
                                RoleManagerConstants.ErrorCodes.CREATE_PARAMS.getId(),
                                args);
        // Both stay null until orchestrate returns. Every exception path leaves the method, so
        // code after the try block only runs with orchResult set.
        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;
        try {
            // Submit creation request for processing through the orchestration
            // engine
            RoleManagerUtils.logger(Level.FINER, CLASS_NAME, METHOD_NAME,
                                    RoleManagerConstants.ErrorCodes.SUBMITTED_ORCH_REQUEST.getId(),
                                    new Object[] { OPERATION, ENTITY, name });
            // Runs the creation through the engine's handlers. Validation problems come back as
            // the platform ValidationFailedException, which the next catch handles separately.
            orchResult = m_orchEngine.orchestrate(orch);
            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
                                    RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(),
                                    new Object[] { OPERATION,
                                                   orchResult.getResult() });
        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            // This catch must come before the generic Exception catch, because that broader catch
            // would otherwise absorb validation failures and hide their error codes.
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                                    RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(),
                                    e);
            // look at the error code, if it is a specific error code, throw
            // specific Exception
            // else throw generic ValidationFailedException
            if (e.getErrorCode().equals(RoleManagerConstants.ErrorCodes.ROLE_CATEGORY_WITH_NAME_EXISTS.getId()))
                throw new RoleCategoryAlreadyExistsException(e.getMessage(),
                                                             e);
            // For any other validation code, the identity-level exception keeps the original
            // message, cause and error code. It also receives the platform error data as string
            // parameters, so callers can still build the localized message.
            ValidationFailedException exception =
                new ValidationFailedException(e.getMessage(), e,
                                              e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;
        } catch (Exception e) {
            // Any non-validation failure, including runtime ones, is wrapped as a
            // RoleCategoryCreateException with the original as its cause.
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
                                    e);
            throw new RoleCategoryCreateException(e.getMessage(), e);
        }
        // orchestrate can return normally while the process itself failed. This check catches that
        // case by reading the process status.
        if (OrchestrationEngine.ProcessStatus.FAILED ==
            orchResult.getProcessStatus()) {
            // The failure reason is looked up by process id. Its cause, not the reason itself,
            // becomes the cause of the thrown exception.
            Throwable e = m_orchEngine.getFailureReason(orchResult.getProcessId());
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
                                    e);
            throw new RoleCategoryCreateException(e.getMessage(), e.getCause());
        }
        // Only a non-failed orchestration reaches this point; the inherited helper converts the
        // engine result into the API result type.
        result = getRoleManagerResult(orchResult);
        // Functional logging
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
        return result;
    }
    
    @Override
    public RoleManagerResult modify(RoleCategory category)
      throws ValidationFailedException,
       AccessDeniedException,
       RoleCategoryModifyException,
       NoSuchRoleCategoryException {
        // Functional logging
        final String METHOD_NAME = "modify";
        
        // Setup tracing
        final String OPERATION = "MODIFY";
        final String ENTITY = "RoleCategory";
        // The entity id of the value object identifies the category to change; the attributes hold
        // only the new values.
        String roleCategoryKey = category.getEntityId();
        Map<String, Object> args = category.getAttributes();
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        // Make sure caller has access to the API
        hasAccess(PolicyConstants.Resources.ROLE_CATEGORY,
                  PolicyConstants.RoleCategoryActions.MODIFY);
        // Build Orchestration object
        Orchestration orch =
            RoleManagerUtils.getOrchestration(roleCategoryKey, ENTITY,
                                              OPERATION, args, true);
        // Logs the requested changes at INFO before submission, so the attempted change is
        // recorded even if orchestration fails.
        RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
                                RoleManagerConstants.ErrorCodes.MODIFY_PARAMS.getId(),
                                args);
        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;
        try {
            // Submits the modify orchestration. Error handling follows create, except that the
            // not-found validation code maps to NoSuchRoleCategoryException.
            orchResult = m_orchEngine.orchestrate(orch);
            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
                                    RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(),
                                    new Object[] { OPERATION,
                                                   orchResult.getResult() });
        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                                    RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(),
                                    e);
            // look at the error code, if it is a specific error code, throw
            // specific Exception
            // else throw generic ValidationFailedException
            if (e.getErrorCode().equals(RoleManagerConstants.ErrorCodes.CANNOT_FIND_ROLE_CATEGORY.getId()))
                throw new NoSuchRoleCategoryException(e.getMessage(), e);
            // Any validation code other than not-found is rethrown as a generic
            // ValidationFailedException, with the error data copied as parameters.
            ValidationFailedException exception =
                new ValidationFailedException(e.getMessage(), e,
                                              e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;
        } catch (Exception e) {
            // Non-validation exceptions here are wrapped as NoSuchRoleCategoryException, not
            // RoleCategoryModifyException.
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
                                    e);
            throw new NoSuchRoleCategoryException(e.getMessage(), e);
        }

        // Same FAILED-status check as create. Here the failure reason's cause is reported as a
        // NoSuchRoleCategoryException.
        if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
            Throwable e =
                m_orchEngine.getFailureReason(orchResult.getProcessId());
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
                                    e);
            throw new NoSuchRoleCategoryException(e.getMessage(), e.getCause());
        }
        // Converts the successful orchestration into the result returned to the caller and to
        // modify by attribute.
        result = getRoleManagerResult(orchResult);
        // Functional logging
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
        return result;
    }

    @Override
    public RoleManagerResult delete(String roleCategoryKey)
      throws ValidationFailedException,
       AccessDeniedException,
       RoleCategoryDeleteException,
       NoSuchRoleCategoryException {
       // Functional logging
        final String METHOD_NAME = "delete";
        
        // Setup tracing
        final String OPERATION = "DELETE";
       // DELETE carries no attribute payload, so the orchestration is built from the key alone.
       final String ENTITY = "RoleCategory";
       RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
       // Make sure caller has access to the API
       hasAccess(PolicyConstants.Resources.ROLE_CATEGORY,
                 PolicyConstants.RoleCategoryActions.DELETE);
       // Build Orchestration object
       Orchestration orch =
           RoleManagerUtils.getOrchestration(roleCategoryKey, ENTITY,
                                             OPERATION, true);
       RoleManagerResult result = null;
       OrchestrationResult orchResult = null;
       // The exception mapping matches modify: the not-found validation code gives
       // NoSuchRoleCategoryException, and other codes give ValidationFailedException.
       try {
           orchResult = m_orchEngine.orchestrate(orch);
           RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
                                   RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(),
                                   new Object[] { OPERATION,
                                                  orchResult.getResult() });
       } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
           RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                                   RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(),
                                   e);
           // look at the error code, if it is a specific error code, throw
           // specific Exception
           // else throw generic ValidationFailedException
           if (e.getErrorCode().equals(RoleManagerConstants.ErrorCodes.CANNOT_FIND_ROLE_CATEGORY.getId()))
               throw new NoSuchRoleCategoryException(e.getMessage(), e);
           ValidationFailedException exception =
               new ValidationFailedException(e.getMessage(), e,
                                             e.getErrorCode());
           exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
           throw exception;
       } catch (Exception e) {
           // A non-validation exception thrown by orchestrate is reported as
           // NoSuchRoleCategoryException.
           RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                                   RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
                                   e);
           throw new NoSuchRoleCategoryException(e.getMessage(), e);
       }
       // A process that failed after submission is reported as RoleCategoryDeleteException, unlike
       // the catch path above.
       if (OrchestrationEngine.ProcessStatus.FAILED ==
           orchResult.getProcessStatus()) {
           Throwable e =
               m_orchEngine.getFailureReason(orchResult.getProcessId());
           RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                                   RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
                                   e);
           throw new RoleCategoryDeleteException(e.getMessage(), e.getCause());
       }
       // Reached only when the delete process did not fail.
       result = getRoleManagerResult(orchResult);
       // Functional logging
       RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
       return result;
    }
    
    @Override
    public RoleCategory getDetails(String roleCategoryKey, Set<String> retAttrs)
      throws AccessDeniedException, NoSuchRoleCategoryException,
        RoleCategoryLookupException {
        // Functional logging
        final String METHOD_NAME = "getDetails";
        // Entity type used both for the default attribute lookup and for findEntity.
        final String ENTITY = "RoleCategory";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, roleCategoryKey);
        // A null or empty attribute set means the caller wants the entity's default attributes.
        // This fallback runs before the access check, so missing metadata produces a lookup
        // exception even before access is tested.
        if (retAttrs == null || retAttrs.size() == 0) {
            // Fall back to the default attributes of the entity
            retAttrs =
                    RoleManagerUtils.getEntityAttributes(ENTITY);
            // Without any attribute list the category cannot be built, so the method fails with
            // the generic operation-failed message.
            if (retAttrs == null) {
                String message =
                    LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                throw new
                        RoleCategoryLookupException(message);
            }
        }
        // Make sure caller has access to the API
        hasAccess(PolicyConstants.Resources.ROLE_CATEGORY,
                PolicyConstants.RoleCategoryActions.VIEW_SEARCH);

        RoleCategory roleCategory = null;
        try {
            // Reads the stored entity by key and copies only the retAttrs attributes into a new
            // RoleCategory that carries the same key.
            Entity entity =
                m_entityManager.findEntity(ENTITY, roleCategoryKey);
            roleCategory =
                    RoleManagerUtils.getRoleCategory(roleCategoryKey, entity,
                                                     retAttrs);
        } catch (Exception e) {
            // Any failure of the read or the copy, including a key that does not exist, is logged
            // at WARNING and surfaced as NoSuchRoleCategoryException.
            RoleManagerUtils.logger(Level.WARNING, CLASS_NAME, METHOD_NAME,
                                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
                                    e);
            throw new NoSuchRoleCategoryException(e);
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roleCategory);
        return roleCategory;
    }
    
    @Override
    public List<RoleCategory> search(SearchCriteria criteria,
                                     Set<String> retAttrs,
                                     Map<String, Object> configParams)
        throws AccessDeniedException,
               RoleCategorySearchException {
        // Functional logging
        final String METHOD_NAME = "search";
        final String ENTITY = "RoleCategory";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME,
                                     new Object[] { criteria, retAttrs,
                                                    configParams });
        // Make sure caller has access to the API
        hasAccess(PolicyConstants.Resources.ROLE_CATEGORY,
                  PolicyConstants.RoleCategoryActions.VIEW_SEARCH);

        // Both lists start empty, so a search with no matches still returns an empty list rather
        // than null.
        List<Entity> matchedRoleCategories = new ArrayList<Entity>();
        List<RoleCategory> searchRoleCategories = new ArrayList<RoleCategory>();
        try {
            /*
               Set default return attributes if required
               */
            if (retAttrs == null || retAttrs.size() == 0) {
                // Same default-attribute fallback as getDetails by key, but it runs inside the try
                // block.
                retAttrs =
                        RoleManagerUtils.getEntityAttributes(ENTITY);
                
                if (retAttrs == null) {
                    String message =
                        LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                    // Because this throw is inside the try block, the outer catch logs it and
                    // wraps it in a second RoleCategorySearchException.
                    throw new RoleCategorySearchException(message);
                }
                RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME,
                                       " - retAttrs = " + retAttrs);
            }
            // The key attribute is removed from the set the caller passed in, and the key is taken
            // from entity.getID() in the loop below instead.
            retAttrs.remove(RoleManagerConstants.ROLE_CATEGORY_KEY);
            
            // Search for role categories matching the criteria
            RoleManagerSearch searcher = new RoleManagerSearch();
            // RoleManagerSearch does the actual query; the criteria and configParams are passed
            // through unchanged.
            matchedRoleCategories =
                    searcher.searchRoleCategory(criteria, retAttrs,
                                                configParams);
            // A null result is treated as no matches, and the empty list is returned directly,
            // which skips the end-of-method logging.
            if (matchedRoleCategories == null) {
                return searchRoleCategories;
            }

            // The attribute set used to build every returned category is the same one sent to the
            // search.
            Set<String> authorizedAttrs = retAttrs;
            // For each matched role, get the details and add to the searchRoleCategories list
            for (Entity entity : matchedRoleCategories) {
                // The entity id becomes the key of each RoleCategory, so the result keeps one
                // category per matched entity, in search order.
                String roleCategoryKey = entity.getID();
                RoleCategory roleCategory =
                    RoleManagerUtils.getRoleCategory(roleCategoryKey, entity,
                                                     authorizedAttrs);
                searchRoleCategories.add(roleCategory);
            }
        } catch (Exception e) {
            // Any exception from the defaulting, the search or the conversion ends the call with
            // RoleCategorySearchException, and no partial list is returned.
            RoleManagerUtils.logger(Level.WARNING, CLASS_NAME, METHOD_NAME,
                                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
                                    e);
            throw new RoleCategorySearchException(e);
        }
        // Logs the number of matched entities, which equals the size of the returned list.
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME,
                                   matchedRoleCategories.size());
        return searchRoleCategories;
    }
    
    @Override
    public List<RoleCategory> browse(Set<String> retAttrs,
                                     Map<String, Object> configParams)
        throws AccessDeniedException,
        RoleCategoryBrowseException {
        // Builds a not-equal condition on the category key against the fixed value "-1" and hands
        // it to search.
        SearchCriteria criteria =
        new SearchCriteria(RoleManagerConstants.ROLE_CATEGORY_KEY,
                           "-1", SearchCriteria.Operator.NOT_EQUAL);
        List<RoleCategory> roleCategories;
        try {
            // Access checks, attribute defaulting and conversion all happen inside search. Every
            // exception from it, including AccessDeniedException, is wrapped in
            // RoleCategoryBrowseException.
            roleCategories = search(criteria, retAttrs, configParams);
        } catch (Exception e) {
            throw new RoleCategoryBrowseException(e);
        }
        return roleCategories;
    }
    
    @Override
    public RoleCategory getDetails(String attributeName,
                           Object attributeValue, Set<String> retAttrs)
      throws SearchKeyNotUniqueException, AccessDeniedException,
        NoSuchRoleCategoryException, RoleCategoryLookupException {
    // Functional logging
     final String METHOD_NAME = "getDetails";
     // Resolves one category through an equality match on any attribute, so the match count
     // decides the outcome: none, exactly one, or several.
     RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME,
                                  new Object[] { attributeName,
                                                 attributeValue });
     // Make sure caller has access to the API
     hasAccess(PolicyConstants.Resources.ROLE_CATEGORY,
             PolicyConstants.RoleCategoryActions.VIEW_SEARCH);
     // The value is compared with EQUAL. A name attribute with value "Sales" only matches
     // categories whose name equals "Sales".
     SearchCriteria criteria =
         new SearchCriteria(attributeName, attributeValue,
                            SearchCriteria.Operator.EQUAL);
     // Replaced by the search result. If the internal search throws, the method exits through the
     // catch below.
     List<RoleCategory> roleCategory = new ArrayList<RoleCategory>();
     try {
         // Search RoleCategory using attributeName and atributeValue
         roleCategory = getRoleCategoryManagerInternal().search(criteria, retAttrs, null);
     } catch (RoleCategorySearchException e) {
         // Only RoleCategorySearchException is translated, into RoleCategoryLookupException; other
         // exceptions from the internal search propagate as they are.
         RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                                 RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
                                 e);
         throw new RoleCategoryLookupException(e);
     }
     // Two or more matches make the key ambiguous. For example, three categories sharing one value
     // give a size of 3 and a SearchKeyNotUniqueException instead of an arbitrary pick.
     if (roleCategory.size() > 1) {
         String errCode = "IAM-3056144";
         // The attribute name and the value's string form fill the message. A null value stays
         // null in the data rather than becoming the text "null".
         Serializable[] errData =
         { attributeName, attributeValue == null ? null :
         attributeValue.toString() };
         String error = LRB.DEFAULT.getString(errCode, errData);
         RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                                 error);
         SearchKeyNotUniqueException sknue =
         new SearchKeyNotUniqueException(error);
         // set the error code and error data
         sknue.setErrorCode(errCode);
         sknue.setErrorData(errData);
         throw sknue;
     }
     // No match at all produces NoSuchRoleCategoryException, with the same name and value error
     // data.
     if (roleCategory.size() == 0) {
         String errCode = "IAM-3056143";
         Serializable[] errData =
         { attributeName, attributeValue == null ? null :
         attributeValue.toString() };
         String error = LRB.DEFAULT.getString(errCode, errData);
         RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                                 error);
         NoSuchRoleCategoryException nsrce =
         new NoSuchRoleCategoryException(error);
         nsrce.setErrorCode(errCode);
         nsrce.setErrorData(errData);
         throw nsrce;
     }
     RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME);
     // Only a size of exactly 1 reaches this point, so index 0 is the single matching category.
     return roleCategory.get(0);
    }
    
    @Override
    public RoleManagerResult modify(String attributeName, Object attributeValue, RoleCategory category)
      throws ValidationFailedException,
       AccessDeniedException,
       RoleCategoryModifyException,
       NoSuchRoleCategoryException, SearchKeyNotUniqueException {
       final String METHOD_NAME = "modify";
       RoleManagerResult result = null;
       // The caller's category supplies only the new attribute values; its own entity id is not
       // used.
       HashMap<String, Object> args = category.getAttributes();
       try {
           // Resolves the target through the internal lookup with null return attributes.
           // NoSuchRoleCategoryException and SearchKeyNotUniqueException from this lookup pass
           // through unchanged.
           RoleCategory roleCategory =
           getRoleCategoryManagerInternal().getDetails(attributeName, attributeValue, null);
           String roleCategoryKey = roleCategory.getEntityId();
           // Pairs the resolved key with the caller's attribute map, so the key-based modify runs
           // its own access check and orchestration against the right category.
           RoleCategory categoryVO =
           new RoleCategory(roleCategoryKey, args);
           result = modify(categoryVO);
           return result;
       } catch (RoleCategoryLookupException e) {
           // Only a lookup failure is translated here, into RoleCategoryModifyException.
           // Exceptions from the key-based modify pass through as they are.
           RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                                   RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
                                   e);
           throw new RoleCategoryModifyException(e);
       }
    }
    
    @Override
    public RoleManagerResult delete(String attributeName, Object attributeValue)
      throws SearchKeyNotUniqueException,
       ValidationFailedException,
       AccessDeniedException,
       RoleCategoryDeleteException,
       NoSuchRoleCategoryException {
     // Deletes by attribute value: it resolves the category with the same single-match lookup,
     // then calls delete by key.
     final String METHOD_NAME = "delete";
     RoleManagerResult result = null;
     try {
         RoleCategory roleCategory =
              getRoleCategoryManagerInternal().getDetails(attributeName, attributeValue, null);
         // Only the key of the resolved category is needed. The delete by key does the access
         // check and the orchestration.
         String roleCategoryKey = roleCategory.getEntityId();
         result = delete(roleCategoryKey);
         return result;
     } catch (RoleCategoryLookupException e) {
         // Lookup failures become RoleCategoryDeleteException. The not-found and not-unique
         // exceptions from the lookup, and any exception from delete by key, propagate unchanged.
         RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                                 RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
                                 e);
         throw new RoleCategoryDeleteException(e);
     }
    }
}
