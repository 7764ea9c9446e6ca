/*
 * Declares the storage-side operations for the attribute definitions, category definitions and
 * search form attribute lists of each entity type in Constants.Entity. Category writes and search
 * form setters return a String, while attribute changes return nothing. No method declares
 * AccessDeniedException. getEntityKey, found only here, returns a String for an entity type.
 */
package oracle.iam.configservice.api;

import java.util.List;
import java.util.Map;

import oracle.iam.configservice.exception.AttributeAlreadyExistsException;
import oracle.iam.configservice.exception.AttributeCannotBeRequiredException;
import oracle.iam.configservice.exception.AttributeCreateException;
import oracle.iam.configservice.exception.AttributeValidationFailedException;
import oracle.iam.configservice.exception.CannotChangeToRequiredYetException;
import oracle.iam.configservice.exception.CannotModifyForSystemAttributeException;
import oracle.iam.configservice.exception.CategoryDoesNotExistException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.DeleteCategoryException;
import oracle.iam.configservice.exception.InvalidCharacterException;
import oracle.iam.configservice.exception.InvalidLookupException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.NoSuchCategoryException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.configservice.vo.CategoryDefinition;

/**
 * Where the configuration service keeps the attribute and category definitions of the entity types
 * and the search forms' attributes; a change gives back the entity type's new metadata as XML.
 */
public interface DataSource {

/**
 * Declares the same nine exceptions as ConfigManager.addAttribute.
 */
void addAttribute(Constants.Entity entityType, AttributeDefinition ad) throws NoSuchEntityException, InvalidCharacterException, AttributeAlreadyExistsException, CategoryDoesNotExistException, AttributeCannotBeRequiredException, AttributeValidationFailedException, ValidationFailedException, AttributeCreateException, ConfigManagerException;

    /**
     * Declares only NoSuchEntityException and ConfigManagerException.
     */
    void deleteAttribute(Constants.Entity entityType, String name) throws NoSuchEntityException, ConfigManagerException;

    /**
     * Declares NoSuchEntityException, which ConfigManager.updateAttribute doesn't, and five fewer
     * of that method's other exceptions.
     */
    void updateAttribute(Constants.Entity entityType, AttributeDefinition ad) throws NoSuchEntityException, CannotModifyForSystemAttributeException, CannotChangeToRequiredYetException, ConfigManagerException, AttributeValidationFailedException;

    /**
     * Declares NoSuchAttributeException and InvalidLookupException, which
     * ConfigManager.getAttribute doesn't.
     */
    AttributeDefinition getAttribute(Constants.Entity entityType, String name) throws NoSuchEntityException, NoSuchAttributeException, InvalidLookupException, ConfigManagerException;

    Map<String, AttributeDefinition> getAttributes(Constants.Entity entityType) throws NoSuchEntityException, InvalidLookupException, ConfigManagerException;

    /**
     * Same three-argument filter as ConfigManager.getAttributes, but declaring
     * InvalidLookupException in place of AccessDeniedException.
     */
    Map<String, AttributeDefinition> getAttributes(Constants.Entity entityType, Constants.Properties property, Object value) throws NoSuchEntityException, InvalidLookupException, ConfigManagerException;

    List<String> getAdminDefinedLOVCodes(Constants.Entity entityType, String value) throws NoSuchEntityException, ConfigManagerException;

    /**
     * Returns a String where ConfigManager.addCategory returns nothing; the same holds for
     * deleteCategory, updateCategory and the four search form setters here.
     */
    String addCategory(Constants.Entity entityType, CategoryDefinition cd) throws NoSuchEntityException, ConfigManagerException;

    String deleteCategory(Constants.Entity entityType, String categoryName) throws NoSuchEntityException, DeleteCategoryException, ConfigManagerException;

    String updateCategory(Constants.Entity entityType, CategoryDefinition cd) throws NoSuchEntityException, NoSuchCategoryException, ConfigManagerException;

    /**
     * Like getCategories and the simple, advanced and results table getters, it declares only
     * NoSuchEntityException.
     */
    CategoryDefinition getCategory(Constants.Entity entityType, String categoryName) throws NoSuchEntityException;

    Map<String, CategoryDefinition> getCategories(Constants.Entity entityType) throws NoSuchEntityException;

    List<String> getSearchableAttributes(Constants.Entity entityType) throws NoSuchEntityException, ConfigManagerException;

    /**
     * Sets the three form lists together but declares none of the five extra exceptions that
     * ConfigManager.setSearchAttributes declares.
     */
    String setSearchAttributes(Constants.Entity entityType, List<String> simpleAttrs, List<String> advancedAttrs, List<String> resultsTableAttrs) throws NoSuchEntityException, ConfigManagerException;

    List<String> getSimpleSearchAttributes(Constants.Entity entityType) throws NoSuchEntityException;

    String setSimpleSearchAttributes(Constants.Entity entityType, List<String> attrs) throws NoSuchEntityException, ConfigManagerException;

    Map<String, String> getAdvancedSearchAttributes(Constants.Entity entityType) throws NoSuchEntityException;

    String setAdvancedSearchAttributes(Constants.Entity entityType, List<String> attrs) throws NoSuchEntityException, ConfigManagerException;

    List<String> getSearchResultsTableAttributes(Constants.Entity entityType) throws NoSuchEntityException;

    String setSearchResultsTableAttributes(Constants.Entity entityType, List<String> attrs) throws NoSuchEntityException, ConfigManagerException;

    /**
     * Returns a String for the entity type; no method in ConfigManager has a counterpart.
     */
    String getEntityKey(Constants.Entity entityType) throws NoSuchEntityException;
}
