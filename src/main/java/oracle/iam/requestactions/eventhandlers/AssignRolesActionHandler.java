/*
 * Grants group membership to every beneficiary of an approved request. The handler reads the
 * request key from the "requestData" context values, loads the request, and pushes an admin
 * context named after that key. For each beneficiary and each of its target entities, it parses
 * both keys as numbers and adds the user to the group, then pops the context. Any failure ends the
 * event with an EventFailedException, and on success the request key is returned as a string.
 */
package oracle.iam.requestactions.eventhandlers;

import Thor.API.Operations.tcGroupOperationsIntf;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;

public class AssignRolesActionHandler implements ActionHandler {

	public AssignRolesActionHandler() {

	}

	@Override
	public void initialize(HashMap<String, String> parameters) {

	}

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {

		// Cancel is not supported; returning false reports that nothing was cancelled.
		return false;
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

	}

	@Override
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
		long reqKey = 0L;
		try {

			OrchestrationTarget target = orchestration.getTarget();
			target.getType();
			orchestration.getOperation();
			target.getEntityId();
			Request request = null;

			HashMap<String, String> requestParams = new HashMap<String, String>();
			// The context holds ContextAware wrappers keyed by name; when it is absent the
			// parameter map stays empty and the parse below fails.
			HashMap<String, ContextAware> requestContext = (HashMap) ContextManager.getValue("requestData");
			if (requestContext != null) {
				for (String name : requestContext.keySet()) {
					// Each wrapped value is cast to String, so a non-String value throws
					// ClassCastException and fails the event.
					requestParams.put(name, (String) requestContext.get(name).getObjectValue());
				}
			}
			// A missing "requestKey" entry makes Long.parseLong(null) throw NumberFormatException,
			// which ends in EventFailedException.
			reqKey = Long.parseLong(requestParams.get("requestKey"));
			RequestRepository reqRepository = RequestRepository.getInstance();
			try {
				request = reqRepository.getRequest(reqKey);
				tcGroupOperationsIntf groupOperationsIntf = Platform
						.getService(tcGroupOperationsIntf.class);
				// The admin context is pushed before any membership change, so every addMemberUser
				// call runs under it; the finally block below pops it even when a call fails.
				ContextManager.pushContext("" + reqKey, ContextManager.ContextTypes.ADMIN,
						"AssignRolesActionHandler");
				try {
					for (int i = 0; i < request.getBeneficiaries().size(); i++) {
						Beneficiary beneficiary = request.getBeneficiaries().get(i);
						String beneficiaryID = beneficiary.getBeneficiaryKey();
						// The beneficiary key must be numeric; for example "42" becomes user key
						// 42, and "abc" aborts the whole request.
						long userKey = Long.parseLong(beneficiaryID);
						List<RequestBeneficiaryEntity> entityData = beneficiary.getTargetEntities();
						for (RequestBeneficiaryEntity entity : entityData) {
							// Each target entity key is used as a group key, so a beneficiary with
							// entities "7" and "9" is added to groups 7 and 9.
							long groupKey = Long.parseLong(entity.getEntityKey());
							groupOperationsIntf.addMemberUser(groupKey, userKey);
						}
					}
				} finally {
					// always leave the admin context, also when a membership fails
					ContextManager.popContext();
				}
			} catch (Exception e) {
				// The inner EventFailedException is caught by the outer catch as well, which logs
				// its message and rethrows it with the same text.
				throw new EventFailedException(e.getMessage());
			}
		} catch (Exception e) {
			__.LOGGER.log(Level.INFO, e.getMessage());
			throw new EventFailedException(e.getMessage());
		}
		// Only reached on success; for request key 1234 the result is the string "1234".
		return new ContextAwareString("" + reqKey);
	}

	@Override
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}
}
