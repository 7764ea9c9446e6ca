/*
 * Reacts after a user modification finishes by reporting each changed user's new and previous
 * attribute values to the certification administration service. The handler is applied only when
 * the system property OIG.IsIdentityAuditorEnabled reads true. Single and bulk orchestrations both
 * read the user states from inter-event data under NEW_USER_STATE and CURRENT_USER, strip them to
 * non-MLS identities, and hand each pair to processModifiedUser. Any exception on the way is
 * wrapped in an EventFailedException with a localised message and rethrown, so the event fails
 * instead of returning a result.
 */
package oracle.iam.certification.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.ModifiedUser;
import oracle.iam.certification.vo.UserAttributeValues;
import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * PostProcess handler to monitor user attribute modifications performed in OIM.
 * The new and previous user attribute values are passed on to the certification
 * administration service.
 */
public class UserModificationHandler implements PostProcessHandler, ConditionalEventHandler {


	private static final String CLASSNAME = UserModificationHandler.class.getName();

	/**
	 * Used only as the value reported when logging method exit.
	 */
	private String eventName = "User Modification PostProcessing";
	private CertificationAdministrationServiceInternal certificationAdministrationServiceInternal;

	private static final String IDENTITYAUDITOR_ENABLED = "OIG.IsIdentityAuditorEnabled";
	private static final String TRUE = "TRUE";
	private static final String FALSE = "FALSE";

	/**
	 * The ConditionalEventHandler interface method to determine if handler is
	 * applicable.
	 */
	public boolean isApplicable(AbstractGenericOrchestration orch) {
		// The system property is read again on every call, so applicability follows its value at
		// the time of each event.
		return isCertificationEnabled();
	}

	/**
	 * @return TRUE - if IDC is enabled through system property
	 */
	private boolean isCertificationEnabled() {

		SystemConfigurationService scs = null;
		String stringVal = "";
		SystemProperty prop = null;
		// When the service or property is missing, or reading it fails, stringVal keeps its
		// initial value, which matches neither TRUE nor FALSE, so the handler reports false.
		try {
			scs = Platform.getService(SystemConfigurationService.class);
			if (scs != null) {
				prop = scs.getSystemProperty(IDENTITYAUDITOR_ENABLED);
			}
			if (prop != null) {
				stringVal = prop.getPtyValue();
			}
		} catch (SystemConfigurationServiceException e1) {

			Support.LOGGER.warning("Failed to read system property " + IDENTITYAUDITOR_ENABLED);
		}

		// The value is trimmed and compared without regard to case. For example, " True " enables
		// the handler, while "yes", "false" or a null value disable it.
		if (stringVal == null) {
			return false;
		} else if (stringVal.trim().equalsIgnoreCase(FALSE)) {
			return false;
		} else if (stringVal.trim().equalsIgnoreCase(TRUE)) {
			return true;
		}
		return false;
	}

	/**
	 * The single-orchestration execute approach for a conditional event handler.
	 */
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		final String METHODNAME = "execute(Orchestration)";
		Support.LOGGER.entering(CLASSNAME, METHODNAME, new Object[] { processId, eventId });
		try {
			// Nothing to process when the orchestration carries no parameters
			Map<String, Serializable> modifications = orchestration.getParameters();
			// With no parameters the handler skips reporting but still returns a successful
			// result.
			if (modifications != null && modifications.size() > 0) {
				// Get the context data
				HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
				if (interEventData != null) {
					// Get the modified user and current user data
					Object newUserState = interEventData.get("NEW_USER_STATE");
					// A NEW_USER_STATE value that is not an Identity raises ClassCastException,
					// which the catch below turns into a failed event.
					Identity newIdentity = Utils.getNonMLSIdentity((Identity) newUserState);

					Object currentUserState = interEventData.get("CURRENT_USER");
					Identity currentIdentity = Utils.getNonMLSIdentity((Identity) currentUserState);

					processModifiedUser(newIdentity, currentIdentity);
				}
			}

		} catch (Exception ex) {
			// Every exception, including runtime ones, is reported as IAM-8040001, with the
			// process and event IDs as message arguments.
			EventFailedException efe = createEventFailedException(ex, METHODNAME, "IAM-8040001", new Object[] { processId, eventId });
			Support.LOGGER.throwing(CLASSNAME, METHODNAME, efe);
			throw efe;
		}

		// Return successful event result
		EventResult result = new EventResult();

		Support.LOGGER.exiting(CLASSNAME, METHODNAME, eventName);
		return result;
	}

	/**
	 * Passes the new and previous user values to the certification
	 * administration service internal.
	 */
	private void processModifiedUser(Identity newIdentity, Identity currentIdentity) throws CertificationServiceException {

		UserAttributeValues newUserValues = new UserAttributeValues(newIdentity.getAttributes());
		UserAttributeValues currentUserValues = new UserAttributeValues(currentIdentity.getAttributes());

		ModifiedUser modUser = new ModifiedUser();
		// The state after the change is stored as the current value, and the state before the
		// change as the previous value.
		modUser.setCurrentValue(newUserValues);
		modUser.setPreviousValue(currentUserValues);

		getCertificationAdministrationServiceInternal().processModifiedUser(modUser);
	}

	private EventFailedException createEventFailedException(Throwable ex, String eventName, String errCode, Object[] errData) {

		String message;
		if (errData != null) {
			// The message text is looked up by error code in the LRB bundle and formatted with
			// errData when it is given.
			message = LRB.DEFAULT.getString(errCode, errData);
		} else {
			message = LRB.DEFAULT.getString(errCode);
		}
		String adlMessage = null;
		if (ex != null) {
			adlMessage = ex.getMessage();
		}
		// The eventName parameter receives the calling method's name here, not the handler's
		// eventName field. The cause's own message is passed on as the additional message.
		EventFailedException efe = new EventFailedException(errCode, message, adlMessage, eventName, ex);
		if (errData != null) {
			efe.setErrorData(errData);
		}
		return efe;
	}

	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		final String METHODNAME = "execute(BulkOrchestration)";
		Support.LOGGER.entering(CLASSNAME, METHODNAME, new Object[] { processId, eventId });
		try {
			// Target IDs only set the loop count. Users are matched to states by array position,
			// so both state arrays must hold at least as many entries as there are IDs, in the
			// same order.
			String[] entityIds = orchestration.getTarget().getAllEntityId();
			// Get the context data
			HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
			if (interEventData != null) {
				// Get the modified user and current user data
				Object newUserStatesObj = interEventData.get("NEW_USER_STATE");
				Identity[] newUserStates = (Identity[]) newUserStatesObj;

				Object currentUserStatesObj = interEventData.get("CURRENT_USER");
				Identity[] currentUserStates = (Identity[]) currentUserStatesObj;

				// Users are reported one at a time, so a failure partway through leaves earlier
				// users already passed to the service and the rest unreported.
				for (int i = 0; i < entityIds.length; i++) {

					Identity newIdentity = Utils.getNonMLSIdentity(newUserStates[i]);
					Identity currentIdentity = Utils.getNonMLSIdentity(currentUserStates[i]);

					processModifiedUser(newIdentity, currentIdentity);
				}
			}

		} catch (Exception ex) {
			// Unlike the single-event path, no parameter check is made. Every failure, including a
			// state array shorter than the ID list, surfaces as IAM-8040002.
			EventFailedException efe = createEventFailedException(ex, METHODNAME, "IAM-8040002", new Object[] { processId, eventId });
			Support.LOGGER.throwing(CLASSNAME, METHODNAME, efe);
			throw efe;
		}

		// Return success event result
		BulkEventResult result = new BulkEventResult();

		Support.LOGGER.exiting(CLASSNAME, METHODNAME, eventName);
		return result;
	}

	/**
	 * Compensation, cancellation and initialisation do no work here, and cancel reports false.
	 */
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

	}

	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	public void initialize(HashMap<String, String> parameters) {
	}

	/**
	 * @param certificationAdministrationServiceInternal
	 *            the certificationAdministrationServiceInternal to set
	 */
	public void setCertificationAdministrationServiceInternal(CertificationAdministrationServiceInternal certificationAdministrationServiceInternal) {
		this.certificationAdministrationServiceInternal = certificationAdministrationServiceInternal;
	}

	/**
	 * @return the certificationAdministrationServiceInternal
	 */
	public CertificationAdministrationServiceInternal getCertificationAdministrationServiceInternal() {

		// The certification administration service bean is fetched from the platform on first use,
		// unless one was already set through the setter.
		if (certificationAdministrationServiceInternal == null) {
			certificationAdministrationServiceInternal = Platform.getBean(CertificationAdministrationServiceInternal.class);
		}

		return certificationAdministrationServiceInternal;
	}

}
