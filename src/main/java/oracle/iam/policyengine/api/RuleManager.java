/*
 * Declares the life cycle of policy-engine rules: create, modify, delete, lookup by ID or search,
 * the policies a rule is assigned to, enable and disable, lock and unlock, and editing the return
 * values a rule holds. Life-cycle calls return a RuleManagerResult with an entity ID and a status.
 * Return-value edits return nothing and report failure only by exception. Modify, delete, enable,
 * disable and every return-value edit except replaceReturnValues declare EntityLockedException, so
 * callers must handle that exception on each of them.
 */
package oracle.iam.policyengine.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.exception.EntityCreateException;
import oracle.iam.platform.entitymgr.exception.EntityDeleteException;
import oracle.iam.platform.entitymgr.exception.EntityLockException;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntityModifyException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.policyengine.exception.EntityDisableException;
import oracle.iam.policyengine.exception.RuleManagerException;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.ReturnValue;
import oracle.iam.policyengine.vo.Rule;
import oracle.iam.policyengine.vo.RuleManagerResult;

/**
 * Service for rules of the policy engine.
 */
public interface RuleManager {

    /**
     * Returns the result object, not the stored Rule, so read any ID from its getEntityId.
     */
    RuleManagerResult create(Rule entity) throws ValidationFailedException, EntityAlreadyExistsException, EntityCreateException, AccessDeniedException;

    RuleManagerResult modify(Rule entity) throws ValidationFailedException, EntityModifyException, NoSuchEntityException, AccessDeniedException, EntityLockedException;

    RuleManagerResult delete(String id) throws EntityDeleteException, NoSuchEntityException, AccessDeniedException, ValidationFailedException, EntityLockedException;

    Rule getDetails(String ruleId, Set<String> retAttrs) throws NoSuchEntityException, AccessDeniedException, EntitySearchException, ValidationFailedException;

    List<Rule> search(SearchCriteria sc, Set<String> retAttrs, Map<String, Object> config) throws EntitySearchException, AccessDeniedException, NoSuchEntityException, ValidationFailedException;

    /**
     * configParams is typed as HashMap, not Map, so a caller holding another Map implementation
     * must copy it into a HashMap first.
     */
    List<Policy> getAssignedPolicies(String ruleId, Set<String> retAttrs, HashMap<String, Object> configParams) throws RuleManagerException, EntitySearchException, AccessDeniedException, NoSuchEntityException, ValidationFailedException;

    RuleManagerResult enable(String ruleId) throws ValidationFailedException, EntityDisableException, NoSuchEntityException, AccessDeniedException, EntitySearchException, EntityModifyException, EntityLockedException;

    RuleManagerResult disable(String ruleId) throws ValidationFailedException, EntityDisableException, NoSuchEntityException, AccessDeniedException, EntitySearchException, EntityModifyException, EntityLockedException;

    /**
     * Lock and unlock failures come as EntityLockException, a different type from the
     * EntityLockedException that the edit methods declare.
     */
    RuleManagerResult lock(String ruleId) throws ValidationFailedException, NoSuchEntityException, AccessDeniedException, EntityLockException;

    RuleManagerResult unlock(String ruleId) throws ValidationFailedException, NoSuchEntityException, AccessDeniedException, EntityLockException;

    /**
     * Unlike the rule lookups, the return-value reads declare no AccessDeniedException.
     */
    ReturnValue getReturnValue(String ruleId, String returnValueId, Set<String> retAttrs) throws NoSuchEntityException, EntitySearchException, ValidationFailedException;

    List<ReturnValue> getReturnValues(String ruleId, SearchCriteria sc, Set<String> retAttrs, HashMap<String, Object> configParams) throws NoSuchEntityException, EntitySearchException, ValidationFailedException;

    void addReturnValue(String ruleId, ReturnValue rv) throws NoSuchEntityException, EntityModifyException, ValidationFailedException, EntityLockedException;

    void addReturnValues(String ruleId, Set<ReturnValue> rvs) throws NoSuchEntityException, EntityModifyException, ValidationFailedException, EntityLockedException;

    /**
     * Addresses the return value by its own ID alone, while modifyReturnValues takes the rule ID
     * and a set.
     */
    void modifyReturnValue(String returnValueId, ReturnValue rv) throws NoSuchEntityException, ValidationFailedException, EntityModifyException, EntityLockedException;

    void modifyReturnValues(String ruleId, Set<ReturnValue> rvs) throws NoSuchEntityException, ValidationFailedException, EntityModifyException, EntityLockedException;

    /**
     * Removal declares neither ValidationFailedException nor AccessDeniedException, only
     * missing-entity, modify and lock failures.
     */
    void removeReturnValue(String ruleId, String returnValueId) throws NoSuchEntityException, EntityModifyException, EntityLockedException;

    void removeReturnValues(String ruleId, List<String> returnValueIds) throws NoSuchEntityException, EntityModifyException, EntityLockedException;

    /**
     * Takes a List where the add and modify batches take a Set, and it declares only
     * RuleManagerException.
     */
    void replaceReturnValues(String ruleId, List<ReturnValue> rvs) throws RuleManagerException;
}
