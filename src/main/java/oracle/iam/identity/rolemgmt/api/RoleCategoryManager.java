/*
 * Declares the role category service. Create, modify and delete return a RoleManagerResult, while
 * getDetails, search and browse return RoleCategory objects. Lookups and changes name a category
 * either by key or, in the later overloads, by attribute name and value. Only those attribute
 * forms declare SearchKeyNotUniqueException. Every method declares AccessDeniedException.
 */
package oracle.iam.identity.rolemgmt.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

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
import oracle.iam.identity.rolemgmt.vo.RoleCategory;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The role category service: creates, modifies, deletes, reads and searches role categories.
 */
public interface RoleCategoryManager {

    /**
     * Only create declares RoleCategoryAlreadyExistsException. It and the other writes declare the
     * identity package's ValidationFailedException, not the kernel one used in
     * OrganizationManagerBulkResult.
     */
    RoleManagerResult create(RoleCategory category)
            throws ValidationFailedException, AccessDeniedException, RoleCategoryAlreadyExistsException, RoleCategoryCreateException;

    RoleManagerResult modify(RoleCategory category)
            throws ValidationFailedException, AccessDeniedException, RoleCategoryModifyException, NoSuchRoleCategoryException;

    RoleManagerResult delete(String roleCategoryKey)
            throws ValidationFailedException, AccessDeniedException, RoleCategoryDeleteException, NoSuchRoleCategoryException;

    RoleCategory getDetails(String roleCategoryKey, Set<String> retAttrs)
            throws AccessDeniedException, NoSuchRoleCategoryException, RoleCategoryLookupException;

    List<RoleCategory> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleCategorySearchException;

    /**
     * Unlike search, browse takes no SearchCriteria, only the returned attributes and a Map of
     * parameters.
     */
    List<RoleCategory> browse(Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleCategoryBrowseException;

    RoleCategory getDetails(String attributeName, Object attributeValue, Set<String> retAttrs)
            throws SearchKeyNotUniqueException, AccessDeniedException, NoSuchRoleCategoryException, RoleCategoryLookupException;

    /**
     * Finds the category by attribute name and value; the RoleCategory argument carries the
     * changes.
     */
    RoleManagerResult modify(String attributeName, Object attributeValue, RoleCategory category)
            throws ValidationFailedException, AccessDeniedException, RoleCategoryModifyException, NoSuchRoleCategoryException, SearchKeyNotUniqueException;

    RoleManagerResult delete(String attributeName, Object attributeValue)
            throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleCategoryDeleteException, NoSuchRoleCategoryException;
}
