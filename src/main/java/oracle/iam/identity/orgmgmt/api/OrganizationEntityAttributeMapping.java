package oracle.iam.identity.orgmgmt.api;

import java.util.Map;

/**
 * Maps the organization entity attributes to the column codes of the organization form.
 */
public interface OrganizationEntityAttributeMapping {

    /**
     * Each method declares plain Exception, so callers must catch or rethrow Exception itself.
     */
    Map<String, String> getMappingEntityAttrAndColumnCode() throws Exception;

    Map<String, String> getMappedColumnCodeFromEntityAttr() throws Exception;

    Map<String, String> getBackEndNames() throws Exception;
}
