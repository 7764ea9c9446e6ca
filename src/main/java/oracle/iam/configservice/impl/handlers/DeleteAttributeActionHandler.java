/*
 * Removes an attribute through the data access layer as the action step of an attribute-delete
 * orchestration. execute reads the entity type and attribute name from the orchestration
 * parameters. It skips the database work unless the database data provider is in use or the entity
 * is an organization. Otherwise it deletes the attribute and requests a recompile of the
 * "delete-api" packages. compensate only logs a warning, and the bulk execute returns null.
 */
package oracle.iam.configservice.impl.handlers;

import com.oracle.iam.platform.utils.dbschema.RecompilePackages;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.api.DataSource;
import oracle.iam.configservice.impl.DAOFactory;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.OIMEnv;

public class DeleteAttributeActionHandler implements ActionHandler {
    @Override
    public String execute(long processId, long eventId, Orchestration orchestration) {
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        String entityType = (String)contextParams.get("entity_type");     
        String attrName = (String)contextParams.get("attribute_name");
        // Both conditions must hold to skip, so with a non-database provider only organization
        // attributes still go through the DAO. The attribute name is returned on either path.
        if (! OIMEnv.isDBDataProvider() &&
            ! Constants.Entity.ORGANIZATION.toString().equals(entityType))  {
            return attrName;
        }
        
        try {
            DataSource dao = DAOFactory.getFactory().createDAO();
            // valueOf requires the entity type string to match a Constants.Entity name; an
            // unmatched or null value throws and lands in the generic catch below.
            dao.deleteAttribute(Constants.Entity.valueOf(entityType), attrName);
        } catch(ValidationFailedException e) {
            // Validation failures are logged and rethrown unchanged so the caller keeps their
            // original code. The logged method name is taken from the exception's top stack frame.
            HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getStackTrace()[0].getMethodName(), 
                                    e.getMessage(), e);
            throw e;
        } catch(Exception e) {
            // Any other failure is logged with the localized IAM-3023003 message, then thrown as
            // an EventFailedException carrying that code and the attribute name as data.
            String code = "IAM-3023003";
            String msg = LRB.DEFAULT.getString(code, new Object[] {attrName});
            HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getStackTrace()[0].getMethodName(), 
                                     msg, e);
            throw new EventFailedException(code, new String[] {attrName}, e);
        } finally {
            // Runs on success and on each exception path alike. The early return above bypasses
            // it, so no recompile is requested when the delete is skipped.
            RecompilePackages.recompilePackages("delete-api");
        }
        return attrName;
    }
    
    public void compensate(long processId, long eventId, 
                           AbstractGenericOrchestration orchestration) {
        // The deleted attribute is not restored here; the warning only names the class and the
        // ids, for example "...DeleteAttributeActionHandler: compensate - 12.34".
        HandlerLog.LOGGER.log(Level.WARNING, getClass().getName() + 
                                ": compensate - " + processId + "." + eventId);
    }

    public void initialize(HashMap<String, String> parameters) {
    }

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        return null;
    }
}
