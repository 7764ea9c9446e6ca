/*
 * Turns a notification identifier into the name-to-value parameter map of an IT resource instance.
 * getParameters parses the identifier as a numeric instance key and passes it to
 * getITResourceParameters. That method gets the platform's IT resource instance service and copies
 * each row of the returned result set into a map keyed by parameter name. Service failures are
 * logged at INFO with a message code and rethrown as ITResourceNotFoundException, with the
 * original exception kept as the cause.
 */
package oracle.iam.transUI.impl;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcITResourceNotFoundException;
import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.tcResultSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.notification.exception.ITResourceNotFoundException;
import oracle.iam.notification.impl.util.ITResourceParameterSupport;
import oracle.iam.platform.Platform;
import oracle.iam.transUI.resources.LRB;

public class ITResourceParameterSupportImpl implements ITResourceParameterSupport {

	public ITResourceParameterSupportImpl() {
	}

	public HashMap<String, String> getParameters(String notificationRealIdentifier)
			throws ITResourceNotFoundException {
		// Long.parseLong throws an unchecked NumberFormatException for a null or non-numeric
		// identifier, for example "abc". That exception is not caught here, so it reaches the
		// caller as is rather than as ITResourceNotFoundException. An identifier of "42" looks up
		// instance key 42.
		return getITResourceParameters(Long.parseLong(notificationRealIdentifier));
	
	}
	
	private Long getITResources(String searchIdentifier)
			throws ITResourceNotFoundException {
		HashMap<String, String> iTResources;
		tcITResourceInstanceOperationsIntf itResourceService = Platform
				.getService(tcITResourceInstanceOperationsIntf.class);

		long itrID = -1;
		try {
			iTResources = itResourceService.getITResourceInstances(searchIdentifier);
			
			if (iTResources != null && iTResources.size() != 0) {
				Set<Map.Entry<String, String>> iTResourcesSet = iTResources.entrySet();
				Iterator<Map.Entry<String, String>> iter = iTResourcesSet.iterator();
				String itrName = null;
				Map.Entry<String, String> entry;
				while (iter.hasNext()) {
					entry = iter.next();
					if (searchIdentifier != null
							&& searchIdentifier.equalsIgnoreCase(entry.getValue().toString())) {
						itrID = Long.parseLong(entry.getKey().toString());
						break;
					}
				}
			}
			
			if (itrID == -1) {
				__.LOGGER.log(Level.INFO, "IAM-4059000", searchIdentifier);
				throw new ITResourceNotFoundException(
				LRB.DEFAULT.getString("IAM-4059000")); //$NON-NLS-1$
			}

		} catch (tcAPIException e) {
			__.LOGGER.log(Level.INFO, "IAM-4059000", searchIdentifier);
			throw new ITResourceNotFoundException(
					LRB.DEFAULT.getString("IAM-4059000"), e); //$NON-NLS-1$
		} catch (Exception e) {
			__.LOGGER.log(Level.INFO, "IAM-4059001"); //$NON-NLS-1$
			throw new ITResourceNotFoundException(
					LRB.DEFAULT.getString("IAM-4059001"), e); //$NON-NLS-1$
		}
		return itrID;
	}

	

	private HashMap<String, String> getITResourceParameters(
			long plITResourceInstanceKey) throws ITResourceNotFoundException {
		try {
			tcITResourceInstanceOperationsIntf itResourceService = Platform
					.getService(tcITResourceInstanceOperationsIntf.class);
			tcResultSet tcresSet = itResourceService
					.getITResourceInstanceParameters(plITResourceInstanceKey);

			// A null result set gives the caller null, not an empty map, so callers must check for
			// null.
			if(tcresSet == null){
				return null;
			}
			
			// The map is presized to the row count. If two rows share a parameter name, put keeps
			// the value from the later row.
			HashMap<String, String> parameters = new HashMap<String, String>(
					tcresSet.getRowCount());
			for (int i = 0; i < tcresSet.getRowCount(); i++) {
				// getStringValue reads from the current row, so the cursor must move to row i
				// before both columns are read.
				tcresSet.goToRow(i);
				parameters.put(
						tcresSet.getStringValue("IT Resources Type Parameter.Name"), //$NON-NLS-1$
						tcresSet.getStringValue("IT Resources Type Parameter Value.Value")); //$NON-NLS-1$
			}
			return parameters;
		} catch (tcITResourceNotFoundException e) {
			__.LOGGER.log(Level.INFO,"IAM-4059000",plITResourceInstanceKey); //$NON-NLS-1$
			throw new ITResourceNotFoundException(
					LRB.DEFAULT.getString("IAM-4059000"), e); //$NON-NLS-1$
		} catch (tcAPIException e) {
			__.LOGGER.log(Level.INFO, "IAM-4059001"); //$NON-NLS-1$
			throw new ITResourceNotFoundException(
					LRB.DEFAULT.getString("IAM-4059001"), e); //$NON-NLS-1$
		} catch (tcColumnNotFoundException e) {
			__.LOGGER.log(Level.INFO, "IAM-4059001"); //$NON-NLS-1$
			throw new ITResourceNotFoundException(
					LRB.DEFAULT.getString("IAM-4059001"), e); //$NON-NLS-1$
		}	
	}

}
