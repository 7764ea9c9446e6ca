/*
 * Declares the handling of policy-engine policies. A policy can be created, modified, deleted,
 * read by id, searched, enabled, disabled, locked and unlocked. The rules attached to a policy can
 * be assigned, unassigned, listed, reordered and replaced. Changes return a PolicyManagerResult,
 * and each method lists the checked exceptions its caller must handle.
 */
package oracle.iam.policyengine.api;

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
import oracle.iam.policyengine.exception.PolicyManagerException;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.PolicyManagerResult;
import oracle.iam.policyengine.vo.Rule;

/**
 * Service for policies of the policy engine.
 */
public interface PolicyManager {

    /**
     * create and modify take a whole Policy, while the other changes take a policy id as a String.
     */
    PolicyManagerResult create(Policy entity) throws ValidationFailedException, EntityAlreadyExistsException, EntityCreateException, AccessDeniedException;

    /**
     * modify, delete, enable, disable, assign, unassign and reorder declare EntityLockedException.
     * lock and unlock declare EntityLockException instead.
     */
    PolicyManagerResult modify(Policy entity) throws ValidationFailedException, EntityModifyException, NoSuchEntityException, AccessDeniedException, EntityLockedException;

    PolicyManagerResult delete(String entityId) throws EntityDeleteException, NoSuchEntityException, AccessDeniedException, ValidationFailedException, EntityLockedException;

    /**
     * getDetails and search both take a Set<String> named retAttrs. search also takes
     * SearchCriteria and a config map.
     */
    Policy getDetails(String entityId, Set<String> retAttrs) throws ValidationFailedException, NoSuchEntityException, AccessDeniedException, EntitySearchException;

    List<Policy> search(SearchCriteria sc, Set<String> retAttrs, Map<String, Object> config) throws EntitySearchException, AccessDeniedException, NoSuchEntityException, ValidationFailedException;

    PolicyManagerResult enable(String policyId) throws ValidationFailedException, EntityDisableException, NoSuchEntityException, AccessDeniedException, EntitySearchException, EntityModifyException, EntityLockedException;

    PolicyManagerResult disable(String policyId) throws ValidationFailedException, EntityDisableException, NoSuchEntityException, AccessDeniedException, EntitySearchException, EntityModifyException, EntityLockedException;

    PolicyManagerResult lock(String policyId) throws ValidationFailedException, NoSuchEntityException, AccessDeniedException, EntityLockException;

    PolicyManagerResult unlock(String policyId) throws ValidationFailedException, NoSuchEntityException, AccessDeniedException, EntityLockException;

    PolicyManagerResult unAssignRuleFromPolicy(String policyId, String ruleId) throws NoSuchEntityException, PolicyManagerException, AccessDeniedException, EntityModifyException, ValidationFailedException, EntitySearchException, EntityLockedException;

    /**
     * This is the only rule method that returns the rules themselves rather than a
     * PolicyManagerResult.
     */
    List<Rule> getRulesAssignedToPolicy(String policyId) throws NoSuchEntityException, PolicyManagerException, AccessDeniedException, EntitySearchException, ValidationFailedException;

    /**
     * The rule goes in at the given Long index. reorderPolicyRules takes a map of String to Long,
     * which matches this index's Long type.
     */
    PolicyManagerResult assignRuleToPolicy(String policyId, String ruleId, Long index) throws AccessDeniedException, PolicyManagerException, ValidationFailedException, EntityModifyException, NoSuchEntityException, EntitySearchException, EntityLockedException;

    PolicyManagerResult reorderPolicyRules(String policyId, Map<String, Long> orderedPolicyRules) throws NoSuchEntityException, EntityLockedException, ValidationFailedException, AccessDeniedException, EntityModifyException;

    /**
     * Takes a list of Strings and declares only PolicyManagerException, unlike the other rule
     * methods.
     */
    PolicyManagerResult replacePolicyRules(String policyId, List<String> ruleEids) throws PolicyManagerException;
}
