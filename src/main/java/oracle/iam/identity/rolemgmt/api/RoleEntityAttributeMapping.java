package oracle.iam.identity.rolemgmt.api;

import java.util.Map;

/**
 * Maps the role entity attributes to the column codes of the role form.
 */
public interface RoleEntityAttributeMapping {

    /**
     * The two maps run in opposite directions: column code to entity name, and entity name to
     * column code.
     */
    Map<String, String> map_columnCode_to_entityName() throws Exception;

    Map<String, String> map_entityName_to_columnCode() throws Exception;
}
