package oracle.iam.configservice.api;

import java.util.Map;

import oracle.iam.configservice.exception.AccessDeniedException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.InvalidLookupException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.vo.AttributeDefinition;

/**
 * Service for the attribute definitions of entity types.
 */
public interface ConfigManager {

    AttributeDefinition getAttribute(Constants.Entity entityType, String name) throws AccessDeniedException, NoSuchEntityException, ConfigManagerException;

    Map<String, AttributeDefinition> getAttributes(Constants.Entity entityType) throws AccessDeniedException, InvalidLookupException, NoSuchEntityException, ConfigManagerException;

    /** The attribute definitions of the entity type whose property has the given value. */
    Map<String, AttributeDefinition> getAttributes(Constants.Entity entityType, Constants.Properties property, Object value) throws NoSuchEntityException, ConfigManagerException, AccessDeniedException;
}
