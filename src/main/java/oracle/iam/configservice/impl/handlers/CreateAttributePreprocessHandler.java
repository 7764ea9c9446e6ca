/*
 * Preprocess step for creating an attribute. After the parent AttributePreprocessHandler's
 * execute, it defaults a missing category and adds the attribute to the entity configuration
 * through AttributeActionHelper. The returned entity XML is stored under entity_xml, and then the
 * inherited cache is invalidated. compensate reverses the addition by deleting the attribute by
 * name, and a failed delete is logged rather than thrown.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class CreateAttributePreprocessHandler extends AttributePreprocessHandler {

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		String entityType = (String)contextParams.get("entity_type");
		AttributeDefinition ad = (AttributeDefinition)contextParams.get("attribute_definition");

		// The parent's execute runs first, before the category default below is applied.
		super.execute(processId, eventId, orchestration);

		// An attribute with no category is placed in "Custom Attributes".
		if(ad.getCategory() == null) {
			ad.setCategory("Custom Attributes");
		}

		try {
			AttributeActionHelper helper = AttributeActionHelper.getInstance();
			String entityXml = helper.addAttribute(Constants.Entity.valueOf(entityType), ad);
			contextParams.put("entity_xml", entityXml); 
		} catch (NoSuchEntityException nse) {
		} catch (ConfigManagerException cme) {
			String code = "IAM-3023001";
			String msg = LRB.DEFAULT.getString(code, new Object[] {ad.getName()});
			// Both the log entry and the EventFailedException carry the cause of the
			// ConfigManagerException, not the exception itself.
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), cme.getStackTrace()[0].getMethodName(), msg, cme.getCause());
			throw new EventFailedException(code, new Object[] {ad.getName()}, cme.getCause());
		}

		// Reached only on success or after a NoSuchEntityException, since a ConfigManagerException
		// throws before this point.
		invalidateCache();
		return new EventResult();
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		HandlerLog.LOGGER.log(Level.WARNING, getClass().getName() + ": compensate - " + processId + "." + eventId);

		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		String entityType = (String)contextParams.get("entity_type");
		AttributeDefinition ad = (AttributeDefinition)contextParams.get("attribute_definition");

		try {
			AttributeActionHelper helper = AttributeActionHelper.getInstance();
			// The delete goes by attribute name alone, taken from the same attribute_definition
			// parameter that execute added.
			helper.deleteAttribute(Constants.Entity.valueOf(entityType), ad.getName());
		} catch(Exception e) {
			HandlerLog.LOGGER.log(Level.SEVERE, "An error occurred during compensation, Operation = "+
					orchestration.getOperation()+", Attribute name = "+ad.getName(), e);
		}
	}
}
