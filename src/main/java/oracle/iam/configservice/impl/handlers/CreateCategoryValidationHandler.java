/*
 * Rejects a category-creation request whose name already exists for the given entity type. The
 * single-orchestration validate reads the operation, the entity type string and the
 * CategoryDefinition from the orchestration parameters. It looks the name up through a data source
 * obtained from the DAO factory and throws when a match is found. The bulk validate and initialize
 * do nothing.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.api.DataSource;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.DuplicateCategoryException;
import oracle.iam.configservice.impl.DAOFactory;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class CreateCategoryValidationHandler implements ValidationHandler {
    public void validate(long processid, long eventid, Orchestration orchestration) 
                         throws ValidationException, ValidationFailedException {
        String operation = orchestration.getOperation();
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        String configEntityType = (String)contextParams.get("entity_type");
        CategoryDefinition cd = 
            (CategoryDefinition)contextParams.get("category_definition");
        // Only the CREATE_CATEGORY operation is checked; any other operation passes without a
        // lookup, and the comparison is exact and case-sensitive.
        if (operation.equals("CREATE_CATEGORY")) {
            try {
                DAOFactory factory = DAOFactory.getFactory();
                DataSource ds = factory.createDAO();
                // A non-null result means a category with this name already exists for the entity.
                // The entity type string must match a Constants.Entity constant name exactly, or
                // valueOf throws an IllegalArgumentException that this method does not catch.
                if (ds.getCategory(Constants.Entity.valueOf(configEntityType), cd.getName())!= null) {
                    String code = "IAM-3020019";
                    String[] data = new String[] {cd.getName()};
                    // The message is localized from the code with the category name as its
                    // argument. The same code and name are set as error code and data so callers
                    // can read them without parsing the message.
                    DuplicateCategoryException dce = 
                        new DuplicateCategoryException(LRB.DEFAULT.getString(code, new Object[] {cd.getName()}));
                    dce.setErrorCode(code);
                    dce.setErrorData(data);
                    throw dce;
                }
            } catch(ConfigManagerException e) {
                // A ConfigManagerException raised in the try block is wrapped as a validation
                // failure, so a failed lookup stops the orchestration rather than counting as no
                // duplicate.
                throw new ValidationFailedException(e);
            } 
        }
    }
  
    public void initialize(HashMap<String, String> args) {
    }
 
    public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException {
    }
}
