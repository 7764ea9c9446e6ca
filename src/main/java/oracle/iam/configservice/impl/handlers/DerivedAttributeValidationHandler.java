/*
 * Checks ADD_DERIVED_ATTRIBUTES requests before they run. Each derived attribute must exist on the
 * entity and must not list itself among its own attributes. validate unwraps the same
 * ContextAwareHashMap parameter the action step reads and stops at the first failing attribute.
 * initialize and the bulk validate do nothing.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AttributeCannotDependOnItselfException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.platform.context.ContextAwareHashMap;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class DerivedAttributeValidationHandler implements ValidationHandler {
    public void validate(long processid, long eventid, Orchestration orchestration) 
                         throws ValidationException, ValidationFailedException {
        String operation = orchestration.getOperation();
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        String configEntityType = (String)contextParams.get("entity_type");
        // The map is read and unwrapped before the operation is checked, so the parameter has to
        // be present whatever the operation is.
        ContextAwareHashMap map = (ContextAwareHashMap)contextParams.get("derived_attributes");
        Map<String, List<String>> derivedAttributesMap = (Map<String, List<String>>)map.getObjectValue();
        if(operation.equals("ADD_DERIVED_ATTRIBUTES")) {
            // Attributes are checked in the map's iteration order, which decides which failure is
            // reported when several are invalid.
            for(String attrName : derivedAttributesMap.keySet()) {
                try {
                    // Fails if the attribute does not exist on the entity.
                    EntityUtil.getInstance().getAttribute(Constants.Entity.valueOf(configEntityType), attrName);
                } catch(ConfigManagerException e) {
                    // A lookup failure becomes a validation failure with the original exception
                    // attached.
                    throw new ValidationFailedException(e);
                }
                List<String> attrs = derivedAttributesMap.get(attrName);
                // For example, the entry fullName -> [firstName, fullName] fails with IAM-3022036
                // and data [fullName]. Only a direct self-reference is checked here.
                if(attrs.contains(attrName)) {
                    throw new AttributeCannotDependOnItselfException("IAM-3022036", new String[]{attrName});
                }
            }
        }
    }
  
    public void initialize(HashMap<String, String> args) {
    }
 
    public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException {
    }
}
