package oracle.iam.identity.usermgmt.impl.handlers.ldap.modify;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.impl.handlers.base.ProxyValidationHandler;
import oracle.iam.identity.usermgmt.utils.BPELUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Validates a proxy update against the stored proxy: the original user stays fixed, an active
 * proxy keeps its start date and proxy user, and the new dates must not overlap or recurse with
 * other proxies.
 */
public class UpdateProxyValidationHandler extends ProxyValidationHandler {

	@Override
	public void validate(long processid, long eventid,
			Orchestration orchestration) throws ValidationException,
			ValidationFailedException {
				
		HashMap<String, Serializable> contextParams = orchestration
				.getParameters();
		// Must run first; it fills the originalUserLogin, proxyId and newProxy* fields that every
		// later check reads.
		setup(contextParams);
		String oldOriginalUserLogin = null;
		String oldProxyUserLogin = null;
		Date oldProxyStartDate = null;
		Date oldProxyEndDate = null;
		
		// Fetch the old proxy details
		Map<String, Object> oldProxyAttributes = fetchOldProxyDetails(originalUserLogin, proxyId);
		// When no old proxy is found, all old values stay null and the in-progress checks below
		// treat the proxy as not active.
		if (oldProxyAttributes != null) {
			oldOriginalUserLogin = (String) oldProxyAttributes
					.get("pxyOrigUserLogin");
			oldProxyUserLogin = (String) oldProxyAttributes
					.get("pxyProxyUserLogin");
			oldProxyStartDate = (Date) oldProxyAttributes
					.get("proxystartdate");
			oldProxyEndDate = (Date) oldProxyAttributes
					.get("proxyenddate");

			/*
			 * Adding old proxy attributes in inter event data of orchestration.
			 */
			if (orchestration.getInterEventData() != null) {
				// Stores the old proxy state so later events in the same orchestration can read
				// what the proxy was before the update.
				orchestration.getInterEventData().put("oldProxyState",
						(Serializable) oldProxyAttributes);
			} else {
				// No inter event data exists yet, so a fresh map is created to carry the old
				// state.
				HashMap<String, Serializable> ied = new HashMap<String, Serializable>();
				ied.put("oldProxyState", (Serializable) oldProxyAttributes);
				orchestration.setInterEventData(ied);
			}
		}
		/*
		 * original user login can't be updated.
		 */
		validateOriginalUser(oldOriginalUserLogin, originalUserLogin, proxyId);
		/*
		 * if the old proxy is in progress/active, neither the start date nor
		 * the proxy user may be changed.
		 */
		validateInProgressProxy(oldProxyStartDate, oldProxyEndDate, newProxyStartDate, newProxyUserLogin, oldProxyUserLogin);
		/*
		 * This is to check if the user statuses are valid or not
		 */
		validateUsers(originalUserEntityId, newProxyUserEntityId,
				originalUserLogin, newProxyUserLogin, originalUserStatus,
				newProxyUserStatus);

		// A proxy counts as in progress only when today is strictly after its start and strictly
		// before its end; a start equal to now is not in progress.
		Date today = Calendar.getInstance().getTime();
		// If the old proxy is currently in progress, validate the dates in
		// in-progress mode
		if (oldProxyStartDate != null && oldProxyStartDate.before(today)
				&& oldProxyEndDate != null && oldProxyEndDate.after(today)) {
			// An in-progress proxy is checked in in-progress mode, selected by the trailing true
			// argument.
			validateDates(newProxyStartDate, newProxyEndDate,
					newProxyUserStartDate, newProxyUserEndDate, newProxyUserLogin, true);
		} else {
			validateDates(newProxyStartDate, newProxyEndDate,
					newProxyUserStartDate, newProxyUserEndDate, newProxyUserLogin);
		}
		/*
		 * 
		 * a user can not be assigned more than one proxy for the same user at
		 * the same time
		 */
		validateMultipleProxyCondition(newProxyStartDate, newProxyEndDate,
				originalUserLogin, newProxyUserLogin, proxyId);
		
		/*
		 * A user can not proxy for a proxy user already in case of recursive proxies
		 */
		validateRecursiveProxyCondition(newProxyStartDate, newProxyEndDate,
				originalUserLogin, newProxyUserLogin);

	}

	/**
	 * This will fetch old proxy details for the given proxy
	 * 
	 * @param originalUserLogin login of the original user
	 * @param proxyId id of the proxy
	 * @return the old proxy attributes
	 * @throws ValidationFailedException
	 */
	private Map<String, Object> fetchOldProxyDetails(String originalUserLogin,
			String proxyId) throws ValidationFailedException {
		// Any failure while reading the old proxy becomes a ValidationFailedException carrying the
		// root cause when one exists, so the update stops before any check runs.
		BPELUtils bpelUtility = null;
		Map<String, Object> oldProxyAttributes = null;
		try {
			bpelUtility = new BPELUtils(originalUserLogin);
			oldProxyAttributes = bpelUtility.getProxyDetails(proxyId);
		} catch (Exception e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"updateProxyForUser", "IAM-3057002");
			throw UserManagerUtils.createValidationFailedException(
					e.getCause() == null ? e : e.getCause(), "IAM-3057002");
		}
		return oldProxyAttributes;

	}
	/**
	 * This will check that an in-progress old proxy keeps its start date and
	 * proxy user.
	 * 
	 * @param oldProxyStartDate
	 * @param oldProxyEndDate
	 * @param newProxyStartDate
	 * @throws ValidationFailedException
	 */
	private void validateInProgressProxy(Date oldProxyStartDate, Date oldProxyEndDate,
			Date newProxyStartDate, String newProxyUserLogin, String oldProxyUserLogin)
			throws ValidationFailedException {
		// The clock is read again here, so it can differ slightly from the time used later in
		// validate.
		Date today = Calendar.getInstance().getTime();
		// if the old proxy is in progress, the start date and the proxy user
		// must stay the same
		if (oldProxyStartDate != null && oldProxyStartDate.before(today)
				&& oldProxyEndDate != null && oldProxyEndDate.after(today)
				&& !(newProxyStartDate.compareTo(oldProxyStartDate) == 0 && newProxyUserLogin
						.equals(oldProxyUserLogin))) {
			String message = LRB.DEFAULT
					.getString("IAM-3050173");
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"updateProxyForUser", message);
			throw UserManagerUtils.createValidationFailedException("IAM-3050173");
		}

	}
}
