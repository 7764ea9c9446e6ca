package oracle.iam.identity.usermgmt.api;

import java.util.Map;

/**
 * Service that maps the attributes of the User entity to the backend column names and to the
 * column codes of the user lookups.
 */
public interface UserEntityAttributeMapping {

    /**
     * Every method declares Exception, so callers must catch or rethrow a checked exception.
     */
    Map<String, String> getMappingEntityAttrAndColumnCode() throws Exception;

    Map<String, String> getMappedColumnCodeFromEntityAttr() throws Exception;

    Map<String, String> getBackEndNames() throws Exception;

    Map<String, String> getEntityAttrAndColumnCodeLookup() throws Exception;
}
