/*
 * Applies an updated attribute definition through the data access layer as the action step of an
 * attribute-modify orchestration. execute reads the entity type and the AttributeDefinition from
 * the orchestration parameters. It returns the definition untouched unless the database data
 * provider is in use or the entity is an organization. Otherwise it updates the attribute and
 * requests a recompile of the "update-api" packages. compensate only logs a warning, and the bulk
 * execute returns null.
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
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.OIMEnv;

public class ModifyAttributeActionHandler implements ActionHandler {
    @Override
    public AttributeDefinition execute(long processId, 
                                       long eventId,
                                       Orchestration orchestration) {
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        String entityType = (String)contextParams.get("entity_type");     
        AttributeDefinition ad = 
            (AttributeDefinition)contextParams.get("attribute_definition");
        // Skipping needs both a non-database provider and a non-organization entity. For example,
        // an ORGANIZATION attribute is still updated in the database when the provider is not the
        // database.
        if (! OIMEnv.isDBDataProvider() &&
            ! Constants.Entity.ORGANIZATION.toString().equals(entityType))  {
            return ad;
        }
        try {
            DataSource dao = DAOFactory.getFactory().createDAO();
            // An entity type string that matches no Constants.Entity name makes valueOf throw, and
            // the generic catch turns that into IAM-3023002.
            dao.updateAttribute(Constants.Entity.valueOf(entityType), ad);
        } catch(ValidationFailedException e) {
            // Validation failures keep their own code: they are logged, then rethrown as they are.
            HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getStackTrace()[0].getMethodName(), 
                                    e.getMessage(), e);
            throw e;
        } catch(Exception e) {
            // Other failures use code IAM-3023002 with the attribute name as data. ad.getName() is
            // read on this path, so it relies on a non-null definition.
            String code = "IAM-3023002";
            String msg = LRB.DEFAULT.getString(code, new Object[] {ad.getName()});
            HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getStackTrace()[0].getMethodName(), 
                                     msg, e);
            throw new EventFailedException(code, new String[] {ad.getName()}, e);
        } finally {
            // Requested on success and on every exception path, but not after the early return
            // above.
            RecompilePackages.recompilePackages("update-api");
        }
        return ad;
    }
    
    public void compensate(long processId, long eventId, 
                           AbstractGenericOrchestration orchestration) {
        // The database change is not reverted here; only a warning with the process and event ids,
        // such as "12.34", is logged.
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
