/*
 * Checks, before an UPDATE_CATEGORY orchestration goes ahead, that the category named in its
 * CategoryDefinition already exists for the configured entity type. It reads the same
 * "entity_type" and "category_definition" parameters as UpdateCategoryActionHandler, looks the
 * category up through a DataSource from DAOFactory, and rejects the request when that lookup
 * returns null. Other operations and bulk orchestrations pass with no checks.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.api.DataSource;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchCategoryException;
import oracle.iam.configservice.impl.DAOFactory;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class UpdateCategoryValidationHandler implements ValidationHandler {

    @Override
    public void validate(long processid, long eventid, Orchestration orchestration)
            throws ValidationException, ValidationFailedException {

        OrchestrationTarget target = null;
        String operation = null;

        target = orchestration.getTarget();
        operation = orchestration.getOperation();
        String entityType = target.getType();
        String entityId = target.getEntityId();

        HashMap<String, Serializable> contextParams = orchestration.getParameters();

        String configEntityType = (String) contextParams
                .get("entity_type");

        CategoryDefinition cd = (CategoryDefinition) contextParams
                .get("category_definition");

        // Comparing from the literal side means a null operation simply skips validation instead
        // of failing.
        if ("UPDATE_CATEGORY".equals(operation)) {
            try {
                // Check if a category with this name exists.
                DAOFactory factory = DAOFactory.getFactory();
                DataSource ds = factory.createDAO();

                // An unknown entity_type makes valueOf throw IllegalArgumentException, which is
                // not a ConfigManagerException, so it leaves this method without being wrapped.
                oracle.iam.configservice.api.Constants.Entity entity = Constants.Entity
                        .valueOf(configEntityType);

                // Existence is decided only by getCategory returning null; the message key
                // IAM-3020022 receives the category name both for the localized text and as the
                // stored argument.
                if (ds.getCategory(entity, cd.getName()) == null) {
                    throw new NoSuchCategoryException(LRB.DEFAULT.getString(
                            "IAM-3020022", new Object[] { cd.getName() }),
                            "IAM-3020022",
                            new Serializable[] { cd.getName() });
                }
            } catch (ConfigManagerException e) {
                // Lookup failures become ValidationFailedException with the original message and
                // cause kept.
                throw new ValidationFailedException(e.getMessage(), e);
            }
        }
    }

    @Override
    public void initialize(HashMap<String, String> args) {
    }

    @Override
    public void validate(long processId, long eventId,
            BulkOrchestration orchestration) throws ValidationException,
            ValidationFailedException {
    }
}
