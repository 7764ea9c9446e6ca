/*
 * Ends or removes the proxies of the user whose login is passed in the orchestration parameter
 * "pxyOrigUserLogin". The current proxy list is fetched through BPELUtils and stored in
 * inter-event data as "oldProxiesState" before any rule is touched. Each proxy is then classified
 * by its start and end dates: past ones stay, in-progress ones get today as their end date, and
 * all others are removed.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.delete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.identity.usermgmt.impl.handlers.base.ProxyActionHandler;
import oracle.iam.identity.usermgmt.utils.BPELUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * This Action handler removes the future proxies of the specified Identity
 * and ends the ones in progress.
 */
public class RemoveAllProxyActionHandler extends ProxyActionHandler {
	/**
	 * Default constructor.
	 */
	public RemoveAllProxyActionHandler() {
		super();
	}

	@Override
	public ContextAware execute(
			long processId, 
			long eventId,
			Orchestration orchestration) {
		final String METHOD_NAME = "execute";

		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		String userLogin = (String)contextParams.get("pxyOrigUserLogin");
		List<Proxy> proxies = new ArrayList<Proxy>();
		try {
			BPELUtils bpelUtility = new BPELUtils(userLogin); 
			proxies = bpelUtility.getProxyList(userLogin);
			
		     // Store the current proxies in the inter-event data before changing the rules.
	        if (orchestration.getInterEventData() != null) {
	             // The stored list is the same list the loop below walks, captured before any rule
	             // changes.
	             orchestration.getInterEventData().put("oldProxiesState", (Serializable) proxies);
	        }
	        else {
	             HashMap<String, Serializable> ied = new HashMap<String, Serializable>();
	             ied.put("oldProxiesState", (Serializable) proxies);
	             orchestration.setInterEventData(ied);
	        }
			
			Date today = getTodaysDate();
			
			for (Proxy proxy : proxies) {

				Date startDate = (Date) proxy.getAttribute("pxd_start_date");
				Date endDate = (Date) proxy.getAttribute("pxd_end_date");
				String proxyUserLogin = (String) proxy.getAttribute("usr_login");
				String proxyId = (String) proxy.getAttribute("pxd_key");

				// Checks run in order past, then in progress; any proxy matching neither falls to
				// the removal branch.
				if (isPastProxy(startDate, endDate)) {
					// Do nothing. Not deleting the past proxies. 
					
				} else if (isInProgressProxy(startDate, endDate)) {
					// Updating the endDate to current date
					Map<String, Object> newProxyAttributes = new HashMap<String, Object>();

					newProxyAttributes.put("pxyProxyUserLogin", proxyUserLogin);
					// The start date is kept and only the end date changes, to today.
					newProxyAttributes.put("proxystartdate", getDateInCalendarFromDate(startDate));
					newProxyAttributes.put("proxyenddate", getDateInCalendarFromDate(today));
					bpelUtility.updateVacationRule(proxyId, newProxyAttributes);
				} else {
					// Future proxies, delete them
					bpelUtility.removeRule(proxyId);
				}
			}
		} catch (Exception e) {
			// Any failure, including one partway through the loop, is wrapped with its cause;
			// rules already changed by earlier iterations are not rolled back here.
			throw UserManagerUtils.createEventFailedException(
					e.getCause() == null ? e : e.getCause(), METHOD_NAME,
					"IAM-3050160");
		}
		return new ContextAwareString("");
	}
}
