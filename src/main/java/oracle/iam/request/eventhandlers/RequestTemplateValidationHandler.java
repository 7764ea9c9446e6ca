/*
 * Validates a request template before it is stored. validate first checks that the templateName
 * parameter is present and not yet used, by querying RequestTemplate through the TopLink session,
 * and then that modelName is present and matches exactly one request model through RequestService.
 * Each failure throws ValidationFailedException carrying a message code and error data. The
 * helpers store the names they read in instance fields that validate then uses in its messages, so
 * every call on one instance shares those fields.
 */
package oracle.iam.request.eventhandlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.vo.RequestTemplate;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

public class RequestTemplateValidationHandler implements ValidationHandler {
	/**
	 * Set by isModelValid and isDuplicateTemplate; null until those run and holding the last names
	 * read afterwards.
	 */
	String modelName = null;
	String templateName = null;

	public RequestTemplateValidationHandler() {
	}

	@Override
	public void validate(long processId, long eventId,
			Orchestration orchestration) throws ValidationException,
			ValidationFailedException {

		Object[] params = new Object[] { this.templateName, this.modelName };

		// A false result, whether the name is taken or missing, raises IAM-2050718.
		if (!isDuplicateTemplate(orchestration.getParameters())) {
			Serializable[] errorData = new Serializable[] { this.templateName };
			ValidationFailedException vf = new ValidationFailedException(
					LRB.DEFAULT.getString(
							"IAM-2050718",
							errorData));
			vf.setErrorCode("IAM-2050718");
			vf.setErrorData(errorData);
			throw vf;
		}

		// The catch handles RequestServiceException from the model lookup in isModelValid.
		try {
			if (!isModelValid(orchestration.getParameters())) {
				Serializable[] errorData = new Serializable[] {
						this.templateName, this.modelName };
				ValidationFailedException vf = new ValidationFailedException(
						LRB.DEFAULT
								.getString(
										"IAM-2050717",
										errorData));
				vf.setErrorCode("IAM-2050717");
				vf.setErrorData(errorData);
				throw vf;
			}
		} catch (RequestServiceException e) {
			// Logs the failure at SEVERE and then rethrows it as a validation failure that keeps
			// the original exception as its cause.
			RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString(
					"IAM-2050719",
					new Object[] { this.modelName }), e);
			Serializable[] errorData = new Serializable[] { this.templateName,
					this.modelName };
			ValidationFailedException vf = new ValidationFailedException(
					LRB.DEFAULT
							.getString(
									"IAM-2050719",
									errorData), e);
			vf.setErrorCode("IAM-2050719");
			vf.setErrorData(errorData);
			throw vf;
		}

	}

	/**
	 * True only when modelName is present and getModelNames returns exactly one name; a lookup
	 * giving [] or two names fails.
	 */
	private boolean isModelValid(Map<String, Serializable> orchTemplatedata)
			throws RequestServiceException {

		if (orchTemplatedata.get("modelName") != null) {
			// The parameter must be a ContextAwareString, or the cast throws ClassCastException.
			this.modelName = ((ContextAwareString) orchTemplatedata
					.get("modelName")).getObjectValue().toString();
			RequestService reqService = Platform
					.getService(RequestService.class);
			List<String> requestModels = reqService.getModelNames(this.modelName);
			// Together these tests mean a size of exactly 1.
			if ((requestModels != null) && (requestModels.size() != 0)
					&& (requestModels.size() <= 1)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	// returns true when no template with the given name exists yet
	private boolean isDuplicateTemplate(
			Map<String, Serializable> orchTemplatedata) {

		// A missing templateName returns false, so validate treats it like a taken name.
		if (orchTemplatedata.get("templateName") != null) {
			this.templateName = ((ContextAwareString) orchTemplatedata
					.get("templateName")).getObjectValue().toString();
			Session session = Platform.getToplinkSession();
			ReadAllQuery templateNameQuery = new ReadAllQuery(
					RequestTemplate.class);
			Expression expr = new ExpressionBuilder().get("templateName").equal(
					this.templateName);
			// Reads only the templateName attribute and keeps the results out of the session
			// cache, since only the match count is needed.
			templateNameQuery.addPartialAttribute("templateName");
			templateNameQuery.setSelectionCriteria(expr);
			templateNameQuery.dontMaintainCache();
			Vector<RequestTemplate> templates = (Vector<RequestTemplate>) session
					.executeQuery(templateNameQuery);
			// Any stored template with this name means the name is already in use.
			if (templates.size() != 0) {
				return false;
			} else {
				return true;
			}

		} else {
			return false;
		}
	}

	/**
	 * Bulk orchestrations are accepted without any check.
	 */
	@Override
	public void validate(long processId, long eventId, BulkOrchestration orchestration)
			throws ValidationException, ValidationFailedException {

	}

	/**
	 * Takes no configuration; the parameters are ignored.
	 */
	@Override
	public void initialize(HashMap<String, String> parameters) {
		
	}
}
