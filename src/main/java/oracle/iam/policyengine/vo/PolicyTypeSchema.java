/*
 * Declares how a policy type's schema answers path questions. It gives the top-level elements a
 * condition or return value may start with, the elements allowed after a given path, and the
 * values allowed there under search criteria, and it parses a path string into elements. Every
 * lookup takes the PolicyType it answers for. Several lookups pair a base method with a
 * post-process method that receives both the path and a list of base elements. getAllAttributes
 * alone takes no policy type and declares no exception.
 */
package oracle.iam.policyengine.vo;

import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.policyengine.exception.PolicyTypeManagerException;

/**
 * Schema of a policy type: what its policies, rules and conditions may hold.
 */
public interface PolicyTypeSchema {

    List<PathElement> getAllowedTopPathElements(PolicyType pt) throws PolicyTypeManagerException;

    List<PathElement> getAllowedReturnPathElements(PolicyType pt) throws PolicyTypeManagerException;

    List<PathElement> getAllowedPathElements(List<PathElement> pathElements, Map<String, Object> controls, PolicyType pt) throws PolicyTypeManagerException;

    List<PathElement> getAllowedReturnPathElements(List<PathElement> pathElements, Map<String, Object> controls, PolicyType pt) throws PolicyTypeManagerException;

    List<PathElement> getAllowedPathElementValues(List<PathElement> pathElements, SearchCriteria searchCriteria, Map<String, Object> controls, PolicyType pt) throws PolicyTypeManagerException;

    List<PathElement> postProcessAllowedPathElementValues(List<PathElement> pathElements, List<PathElement> baseElements, SearchCriteria searchCriteria, Map<String, Object> controls, PolicyType pt) throws PolicyTypeManagerException;

    List<PathElement> getAllowedReturnPathElementValues(List<PathElement> pathElements, SearchCriteria searchCriteria, Map<String, Object> controls, PolicyType pt) throws PolicyTypeManagerException;

    List<PathElement> postProcessAllowedReturnPathElementValues(List<PathElement> pathElements, List<PathElement> baseElements, SearchCriteria searchCriteria, Map<String, Object> controls, PolicyType pt) throws PolicyTypeManagerException;

    List<PathElement> getPathElements(PolicyType pt, String path) throws PolicyTypeManagerException;

    List<PathElement> getReturnPathElements(PolicyType pt, String path) throws PolicyTypeManagerException;

    /**
     * Adds an entity type string to the path, controls and policy type.
     */
    List<PathElement> getBasePathElements(String entityType, List<PathElement> pathElements, Map<String, Object> controls, PolicyType pt) throws PolicyTypeManagerException;

    /**
     * The argument order differs from the value post-process methods: here baseElements comes
     * before pathElements, there it comes after.
     */
    List<PathElement> postProcessPathElements(String entityType, List<PathElement> baseElements, List<PathElement> pathElements, Map<String, Object> controls, PolicyType pt) throws PolicyTypeManagerException;

    Set<String> getAllAttributes();
}
