/*
 * Declares the operations on the attribute, category, derived attribute and search form
 * definitions of the entity types in Constants.Entity, each taking the entity type first. Every
 * method names its failures as checked exceptions, so callers must handle or declare them. All but
 * addAttribute and addDerivedAttributes declare AccessDeniedException, which DataSource, with
 * matching shapes for most calls, never declares. Where DataSource's category writes and search
 * setters give back a String, these give back nothing, and only this interface has derived
 * attribute and directory attribute list operations.
 */
package oracle.iam.configservice.api;

import java.util.List;
import java.util.Map;

import oracle.iam.configservice.exception.AccessDeniedException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.InvalidLookupException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.exception.AttributeAlreadyExistsException;
import oracle.iam.configservice.exception.AttributeCannotBeRequiredException;
import oracle.iam.configservice.exception.AttributeCreateException;
import oracle.iam.configservice.exception.AttributeValidationFailedException;
import oracle.iam.configservice.exception.CannotChangeToRequiredYetException;
import oracle.iam.configservice.exception.CannotHideMandatoryWithoutDefaultException;
import oracle.iam.configservice.exception.CannotModifyAttributePropertyException;
import oracle.iam.configservice.exception.CannotModifyForSystemAttributeException;
import oracle.iam.configservice.exception.CategoryDoesNotExistException;
import oracle.iam.configservice.exception.DeleteCategoryException;
import oracle.iam.configservice.exception.DeleteSystemAttributeException;
import oracle.iam.configservice.exception.DuplicateCategoryException;
import oracle.iam.configservice.exception.EmptyAdvancedSearchAttributesException;
import oracle.iam.configservice.exception.EmptySearchResultsException;
import oracle.iam.configservice.exception.EmptySimpleSearchAttributesException;
import oracle.iam.configservice.exception.EncryptedAttributeCannotBeSearchableException;
import oracle.iam.configservice.exception.IncompatibleDataTypesException;
import oracle.iam.configservice.exception.InvalidCharacterException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.NoSuchCategoryException;
import oracle.iam.configservice.exception.SearchResultsNotSubsetException;
import oracle.iam.configservice.exception.SimpleSearchNotSubsetException;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.kernel.ValidationFailedException;

/**
 * Service for the attribute definitions of entity types.
 */
public interface ConfigManager {

    /**
     * Declares neither NoSuchAttributeException nor InvalidLookupException, both of which
     * DataSource.getAttribute declares.
     */
    AttributeDefinition getAttribute(Constants.Entity entityType, String name) throws AccessDeniedException, NoSuchEntityException, ConfigManagerException;

    /**
     * The only method here that declares InvalidLookupException.
     */
    Map<String, AttributeDefinition> getAttributes(Constants.Entity entityType) throws AccessDeniedException, InvalidLookupException, NoSuchEntityException, ConfigManagerException;

    /** The attribute definitions of the entity type whose property has the given value. */
    Map<String, AttributeDefinition> getAttributes(Constants.Entity entityType, Constants.Properties property, Object value) throws NoSuchEntityException, ConfigManagerException, AccessDeniedException;

    /**
     * Takes the whole definition and declares nine exceptions, including the platform's
     * ValidationFailedException, but not AccessDeniedException; DataSource.addAttribute declares
     * the same nine.
     */
    void addAttribute(Constants.Entity entityType, AttributeDefinition ad) throws NoSuchEntityException, InvalidCharacterException, AttributeAlreadyExistsException, CategoryDoesNotExistException, AttributeCannotBeRequiredException, AttributeValidationFailedException, ValidationFailedException, AttributeCreateException, ConfigManagerException;

    /**
     * The only method here that doesn't declare NoSuchEntityException; of its nine exceptions,
     * only ConfigManagerException, CannotModifyForSystemAttributeException,
     * CannotChangeToRequiredYetException and AttributeValidationFailedException also appear on
     * DataSource.updateAttribute.
     */
    void updateAttribute(Constants.Entity entityType, AttributeDefinition ad) throws AccessDeniedException, CannotModifyForSystemAttributeException, CannotModifyAttributePropertyException, CannotHideMandatoryWithoutDefaultException, CannotChangeToRequiredYetException, EncryptedAttributeCannotBeSearchableException, IncompatibleDataTypesException, ConfigManagerException, AttributeValidationFailedException;

    /**
     * Takes the attribute's name rather than its definition, and declares NoSuchAttributeException
     * and DeleteSystemAttributeException, which DataSource.deleteAttribute doesn't.
     */
    void deleteAttribute(Constants.Entity entityType, String attributeName) throws NoSuchEntityException, AccessDeniedException, NoSuchAttributeException, DeleteSystemAttributeException, ConfigManagerException;

    /**
     * Same parameters and return type as DataSource.getAdminDefinedLOVCodes, with
     * AccessDeniedException added.
     */
    List<String> getAdminDefinedLOVCodes(Constants.Entity entityType, String value) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException;

    /**
     * Returns nothing, while DataSource.addCategory returns a String.
     */
    void addCategory(Constants.Entity entityType, CategoryDefinition cd) throws NoSuchEntityException, AccessDeniedException, DuplicateCategoryException, ConfigManagerException;

    /**
     * Removes by category name; it shares DeleteCategoryException with DataSource.deleteCategory.
     */
    void deleteCategory(Constants.Entity entityType, String categoryName) throws NoSuchEntityException, DeleteCategoryException, AccessDeniedException, ConfigManagerException;

    /**
     * The category is named by the definition passed, not by a separate name argument; it declares
     * NoSuchCategoryException.
     */
    void updateCategory(Constants.Entity entityType, CategoryDefinition cd) throws NoSuchEntityException, AccessDeniedException, NoSuchCategoryException, ConfigManagerException;

    /**
     * Declares no ConfigManagerException, nor do getCategories or the simple, advanced and results
     * table getters.
     */
    CategoryDefinition getCategory(Constants.Entity entityType, String categoryName) throws NoSuchEntityException, AccessDeniedException;

    Map<String, CategoryDefinition> getCategories(Constants.Entity entityType) throws NoSuchEntityException, AccessDeniedException;

    /**
     * Returns one list for the given derived attribute name; getDerivedAttributes below returns
     * the map form.
     */
    List<String> getDerivedAttribute(Constants.Entity entityType, String derivedAttrName) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException;

    Map<String, List<String>> getDerivedAttributes(Constants.Entity entityType) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException;

    /**
     * Takes the same map shape that getDerivedAttributes returns.
     */
    void addDerivedAttributes(Constants.Entity entityType, Map<String, List<String>> derivedAttributesMap) throws NoSuchEntityException, ConfigManagerException;

    List<String> getSearchableAttributes(Constants.Entity entityType) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException;

    /**
     * Sets all three form lists in one call, where the single-list setters below set them one at a
     * time; it declares five exceptions that those setters don't.
     */
    void setSearchAttributes(Constants.Entity entityType, List<String> simpleAttrs, List<String> advancedAttrs, List<String> resultsTableAttrs) throws NoSuchEntityException, AccessDeniedException, EmptyAdvancedSearchAttributesException, EmptySimpleSearchAttributesException, EmptySearchResultsException, SearchResultsNotSubsetException, SimpleSearchNotSubsetException, ConfigManagerException;

    List<String> getSimpleSearchAttributes(Constants.Entity entityType) throws NoSuchEntityException, AccessDeniedException;

    void setSimpleSearchAttributes(Constants.Entity entityType, List<String> attrs) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException;

    /**
     * Returns a String-to-String map, where the simple and results table getters return lists.
     */
    Map<String, String> getAdvancedSearchAttributes(Constants.Entity entityType) throws NoSuchEntityException, AccessDeniedException;

    void setAdvancedSearchAttributes(Constants.Entity entityType, List<String> attrs) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException;

    List<String> getSearchResultsTableAttributes(Constants.Entity entityType) throws NoSuchEntityException, AccessDeniedException;

    void setSearchResultsTableAttributes(Constants.Entity entityType, List<String> attributes) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException;

    /**
     * The three overloads take the entity type as a String, not Constants.Entity; the widest one
     * also takes a Constants.FrontEndDataType.
     */
    List<String> getLDAPAttributeList(String entityType) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException;

    List<String> getLDAPAttributeList(String entityType, boolean allAttributes) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException;

    List<String> getLDAPAttributeList(String entityType, Constants.FrontEndDataType dataType, boolean allAttribute) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException;
}
