/*
 * Adds an attribute definition from an orchestration to a config entity's data store. The work
 * happens only when the database is the data provider or the entity is ORGANIZATION; otherwise the
 * attribute name is returned with nothing stored. Validation failures are logged and rethrown as
 * they are, and any other failure becomes EventFailedException with code IAM-3023001. The
 * "add-api" packages are recompiled afterwards whether or not the add succeeded. Bulk execute
 * returns null, and compensate only logs a warning.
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

public class CreateAttributeActionHandler implements ActionHandler {

	@Override
	public BulkResult execute(long pid, long eventId, BulkOrchestration bulkorchestration) {
		return null;
	}

	@Override
	public String execute(long pid, long eventId, Orchestration orchestration) {

		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		String entityType  = (String)contextParams.get("entity_type");
		AttributeDefinition ad = (AttributeDefinition)contextParams.get("attribute_definition");

		// Example: with a provider other than the database and an entity type other than
		// ORGANIZATION, the negated test is true, so the method returns early and nothing is
		// stored.
		if(!(OIMEnv.isDBDataProvider() ||
				Constants.Entity.ORGANIZATION.toString().equals(entityType))) {
			return ad.getName();
		}

		try {
			DAOFactory factory = DAOFactory.getFactory();
			DataSource ds = factory.createDAO();
			ds.addAttribute(Constants.Entity.valueOf(entityType), ad);
		} catch(ValidationFailedException e){
			// The logged method name comes from the top frame of the exception's stack trace, that
			// is, where it was thrown, not this method.
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getStackTrace()[0].getMethodName(), e.getMessage(),e);
			throw e;
		} catch (Exception e) {
			String code = "IAM-3023001";
			String msg = LRB.DEFAULT.getString(code, new Object[] {ad.getName()});
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getStackTrace()[0].getMethodName(), msg,e);
			// The attribute name is passed both into the localized log message and as the
			// exception's message argument.
			throw new EventFailedException(code, new Object[] {ad.getName()}, e);
		} finally {
			// Because this runs in finally, the recompile follows the success path and both
			// failure paths alike.
			RecompilePackages.recompilePackages("add-api");
		}

		// Both the skip path and the success path return the attribute name.
		return ad.getName();
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		HandlerLog.LOGGER.log(Level.WARNING, getClass().getName() + ": compensate - " + processId + "." + eventId);
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {}

	@Override
	public boolean cancel(long pid, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}
}
