/*
 * Base for notification providers: keeps the enabled flag, provider type and sender set through
 * its setters, and gives subclasses a helper that reads chosen parameters of a named IT resource.
 * The helper finds the resource instance by name through the platform's IT resource service, loads
 * all of its parameters, and copies only the requested names into a new map. Service lookup and
 * API failures are logged and rethrown unchecked, so callers get a RuntimeException rather than a
 * checked error.
 */
package oracle.iam.notification.provider;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcITResourceNotFoundException;
import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.tcResultSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.notification.exception.NotificationProviderException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.NoSuchServiceException;
import oracle.iam.platform.utils.ServiceInitializationException;

public abstract class NotificationProviderBase implements NotificationProvider {


	private boolean enabled;
	
	private String type;
	
	public String sender;

	
	public String getSender() {
		return sender;
	}


	public void setSender(String sender) {
		this.sender = sender;
	}


	@Override
	public boolean isEnabled() {
		
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	
	
	/**
	 * Get IT Resources value based on I/P Set by Name
	 * 
	 * @param itr_name - IT Resources Name
	 * @param itr_params - Set<String> Parameters Name whose value we need to fetch
	 * @return - MAP of Parameters values 
	 */
	protected Map<String, String> getITResourceValues(String itr_name, Set<String> itr_params) {
		
		// Read IT Resource Paramaters into the returned map
		Map<String, String> itr_params_map = new HashMap<String, String>();
		// Each checked failure below is logged at SEVERE and wrapped in a RuntimeException with
		// the original as its cause, so the caller never receives a partly filled map on error.
		try{
			tcITResourceInstanceOperationsIntf ITResInstanceIntf = Platform.getService(tcITResourceInstanceOperationsIntf.class);
			
			HashMap ItResNameMap = new HashMap();
			// The search filters on the IT resource name column, and the instance key is then read
			// from the result set's current row.
			ItResNameMap.put("IT Resources.Name", itr_name);
			
			tcResultSet ITResKeyResultSet =
					ITResInstanceIntf.findITResourceInstances(ItResNameMap);
			
			long ITResKey =
					ITResKeyResultSet.getLongValue("IT Resources.Key");
			
			tcResultSet ITResParametersResultSet = null;
			
			// Parameters are loaded only for a key above zero; otherwise the name is logged at
			// INFO and the empty map is returned.
			if (ITResKey > 0L) {
				ITResParametersResultSet = ITResInstanceIntf.getITResourceInstanceParameters(ITResKey);
				int ITResRowcount = ITResParametersResultSet.getRowCount();
	
				for (int ITResIndex = 0; ITResIndex < ITResRowcount; ++ITResIndex) {
					ITResParametersResultSet.goToRow(ITResIndex);
					String key = ITResParametersResultSet.getStringValue("IT Resources Type Parameter.Name");
					String value = ITResParametersResultSet.getStringValue("IT Resources Type Parameter Value.Value");
					// Rows whose parameter name is not in itr_params are dropped, so a requested
					// name the resource lacks is simply absent from the result, and a repeated
					// name keeps the later row's value. itr_params must be non-null once any row
					// exists.
					if(itr_params.contains(key))
						itr_params_map.put(key,value);
				}
			} else {
				__.LOGGER.log(Level.INFO, "IAM-1080037", itr_name);
			}
		}catch (NoSuchServiceException e) {
			__.LOGGER.log(Level.SEVERE,e.getMessage());
			throw new RuntimeException(e);
		} catch (ServiceInitializationException e) {
			__.LOGGER.log(Level.SEVERE,e.getMessage());
			throw new RuntimeException(e);
		} catch (tcITResourceNotFoundException e) {
			__.LOGGER.log(Level.SEVERE,e.getMessage());
			throw new RuntimeException(e);
		} catch (tcAPIException e) {
			__.LOGGER.log(Level.SEVERE,e.getMessage());
			throw new RuntimeException(e);
		} catch (tcColumnNotFoundException e) {
			__.LOGGER.log(Level.SEVERE,e.getMessage());
			throw new RuntimeException(e);
		}
		return itr_params_map;
	}


	@Override
	public HashMap<String, Object> getProviderConfigurations()
			throws NotificationProviderException {
		return null;
	}

	

}
