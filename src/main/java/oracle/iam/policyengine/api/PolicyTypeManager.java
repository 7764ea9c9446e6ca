/*
 * Declares read access to policy types and to the path vocabulary that their conditions and return
 * values may use. A policy type is fetched by ID or by search criteria. The path lookups take a
 * policy type ID and list one of three things: the allowed top-level elements, the elements
 * allowed after a given path, or the values there narrowed by search criteria. The path methods
 * come in pairs with matching parameters, one for condition paths and one for return paths, and
 * they report failure only through PolicyTypeManagerException.
 */
package oracle.iam.policyengine.api;

import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.policyengine.exception.PolicyTypeManagerException;
import oracle.iam.policyengine.vo.PathElement;
import oracle.iam.policyengine.vo.PolicyType;

/**
 * Service for policy types of the policy engine.
 */
public interface PolicyTypeManager {

    PolicyType getDetails(String entityId, Set<String> retAttrs) throws ValidationFailedException, NoSuchEntityException, AccessDeniedException, EntitySearchException;

    List<PolicyType> search(SearchCriteria sc, Set<String> retAttrs, Map<String, Object> config) throws EntitySearchException, AccessDeniedException, NoSuchEntityException, ValidationFailedException;

    List<PathElement> getAllowedAttributePathElements(String policyTypeId) throws PolicyTypeManagerException;

    List<PathElement> getAllowedReturnAttributePathElements(String policyTypeId) throws PolicyTypeManagerException;

    /**
     * pathElements is the path walked so far, and controls is an open string-keyed map of options.
     */
    List<PathElement> getAllowedAttributePathElements(String policyTypeId, List<PathElement> pathElements, Map<String, Object> controls) throws PolicyTypeManagerException;

    List<PathElement> getAllowedReturnAttributePathElements(String policyTypeId, List<PathElement> pathElements, Map<String, Object> controls) throws PolicyTypeManagerException;

    List<PathElement> getAllowedAttributeValuePathElements(String policyTypeId, List<PathElement> pathElements, SearchCriteria searchCriteria, Map<String, Object> controls) throws PolicyTypeManagerException;

    List<PathElement> getAllowedReturnAttributeValuePathElements(String policyTypeId, List<PathElement> pathElements, SearchCriteria searchCriteria, Map<String, Object> controls) throws PolicyTypeManagerException;

    /**
     * Takes the path as a single string to resolve against the policy type, rather than as a list
     * of parsed elements.
     */
    List<PathElement> getPathElements(String policyTypeId, String path) throws PolicyTypeManagerException;

    List<PathElement> getReturnPathElements(String policyTypeId, String path) throws PolicyTypeManagerException;
}
