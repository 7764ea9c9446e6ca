/*
 * Validates enable requests by rejecting any organization whose current status is the deleted
 * status, with error code IAM-3051038. A single orchestration checks its target id. A bulk
 * orchestration is handed to the superclass only for the ENABLE operation and otherwise passes
 * with no check. Unexpected errors while reading the status become ValidationFailedException with
 * code IAM-3051037.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.enable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.exception.OrganizationValidationFailedException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.handlers.OrganizationValidationHandler;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class EnableOrganizationValidationHandler extends OrganizationValidationHandler {

    /**
     * Reads the target id and parameters, then runs the shared status check below.
     */
    public void validate(long processId, long eventId, Orchestration orchestration)
            throws ValidationException,
            ValidationFailedException {
        HashMap<String, Serializable> params = orchestration.getParameters();

        OrchestrationTarget target = orchestration.getTarget();
        String orgKey = target.getEntityId();

        validate(orgKey, params);
    }

    @Override
    public void validate(long processId, long eventId, BulkOrchestration orchestration)
            throws ValidationException,
            ValidationFailedException {
        String operation = orchestration.getOperation();

        // Any operation other than ENABLE returns silently, so those bulk requests are not
        // validated here.
        if (operation.equals(OrganizationManagerConstants.Operations.ENABLE.toString()))
            super.validate(processId, eventId, orchestration);
    }

    public void initialize(HashMap<String, String> args) {
    }

    /**
     * Uses the inherited getStatus lookup. A null status raises a NullPointerException in the
     * comparison, which the catch wraps as IAM-3051037.
     */
    @Override
    protected void validate(String orgKey, Map<String, Serializable> controlParams)
            throws ValidationFailedException {
        try {
            String status = getStatus(orgKey);

            // Only the deleted status is rejected. Organizations that are already active or
            // disabled pass.
            if (status.equals(OrganizationManagerConstants.AttributeValue.ORG_STATUS_DELETED.getId())) {
                Logs.LOGGER.logp(Level.SEVERE, getClass().getName(), "validate", "IAM-3051038");

                ValidationFailedException e = new ValidationFailedException();
                e.setErrorCode("IAM-3051038");
                throw e;
            }
        } catch (Exception e) {
            // An OrganizationValidationFailedException or ValidationFailedException, including the
            // IAM-3051038 one built above, is rethrown as it is. Any other exception is wrapped
            // with code IAM-3051037.
            if ((e instanceof OrganizationValidationFailedException)) {
                throw ((OrganizationValidationFailedException) e);
            }
            if (e instanceof ValidationFailedException) {
                throw (ValidationFailedException) e;
            }
            Logs.LOGGER.logp(Level.SEVERE, getClass().getName(), "validate", "IAM-3051037", e);
            ValidationFailedException valEx = new ValidationFailedException(e.getMessage(), e);
            valEx.setErrorCode("IAM-3051037");
            throw valEx;
        }
    }
}
