/*
 * Maps application instance keys to the sets of entitlement keys that belong to them, for an
 * authorization provider whose dependent entity type is IT resource entitlements. Both public
 * lookups call one private helper. The helper parses the key as a long, loads the instance through
 * the platform ApplicationInstanceService, and collects its entitlement keys through CommonUtil
 * into a HashSet. A missing instance or any other failure is rethrown as an unchecked
 * SuperRuntimeException, and the batch lookup stops at the first failing id.
 */
package oracle.iam.provisioning.plugins;

import static oracle.iam.provisioning.plugins.__.LOGGER;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.IDependentDataProvider;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.vo.ApplicationInstance;

public class AppInstanceDependentDataProvider implements
		IDependentDataProvider {
	/**
	 *@param List<String> appInstanceIds
	 *@return Map<String, Set<String>>
	 * */
	public Map<String, Set<String>> getDependentData(List<String> appInstanceIds) {
		String METHOD_NAME = "getDependentData(List<String> appInstanceIds)";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		
		Object [] params = null;
		Map<String, Set<String>> dependentData = new HashMap<String, Set<String>>();
		
		if(appInstanceIds==null || appInstanceIds.size()==0)
			return dependentData;
		
		Set<String> entitlementKeySet = null;
		String currentlyProcessingAppInstance = null;
		
		try {
			for(String appInstanceId : appInstanceIds) {
				// Kept outside the loop so the not-found message can name the id that failed.
				currentlyProcessingAppInstance = appInstanceId;
				entitlementKeySet = getEntitlementKeySetForAppInstance(appInstanceId);
				// Null and empty sets are skipped, so the map never holds an empty value.
				if(entitlementKeySet!=null && entitlementKeySet.size()!=0)
					dependentData.put(appInstanceId, entitlementKeySet);				
			}
		}
		catch(ApplicationInstanceNotFoundException ainfe) {
			String errorMessage = this.getClass().getName()+" :: Application Instance not found for app-instance-id :"+currentlyProcessingAppInstance;
			throw new SuperRuntimeException(errorMessage, ainfe);
		}
		catch (Exception exp) {
			params = new Object[] { this.getClass().getName(), exp.getMessage() };
			LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, "IAM-4064008", params);
			String errorMessage = LRB.DEFAULT.getString("IAM-4064008", params);
			throw new SuperRuntimeException(errorMessage, exp);
		}
		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return dependentData;
	}
	
	/**
	 *@param String appInstanceId
	 *@return Set<String>
	 * */
	public Set<String> getDependentData(String appInstanceId) {
		String METHOD_NAME = "getDependentData(String appInstanceId)";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		Object[] params=null;
		Set<String> entitlementKeySet = null;
		
		try {
			entitlementKeySet = getEntitlementKeySetForAppInstance(appInstanceId);
		} catch (ApplicationInstanceNotFoundException ainfe) {
			String errorMessage = this.getClass().getName()+" :: Application Instance not found for app-instance-id :"+appInstanceId;
			throw new SuperRuntimeException(errorMessage, ainfe);
		} catch (Exception exp) {
			// Same handling as the batch method, but under message key IAM-4064009.
			params = new Object[] {this.getClass().getName(), exp.getMessage() };
			LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, "IAM-4064009", params);
			String errorMessage = LRB.DEFAULT.getString("IAM-4064009", params);
			throw new SuperRuntimeException(errorMessage, exp);
		}
		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return entitlementKeySet;
	}

	/**
	 *@return PolicyConstants.Resources
	 * */
	public PolicyConstants.Resources getDependentEntityType() {
		return PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT;
	}

	/**
	 *@param String appInstanceId
	 *@return Set<String>
	 * */
	private Set<String> getEntitlementKeySetForAppInstance(
			String appInstanceId) throws NumberFormatException, ApplicationInstanceNotFoundException, GenericAppInstanceServiceException{
		String METHOD_NAME = "getEntitlementKeySetForAppInstance(String appInstanceId)";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		
		Set<String> entitlementKeySet = null;
		if (appInstanceId == null || appInstanceId.trim().equals(""))
				return entitlementKeySet;
		List<String> entitlementKeyList = new ArrayList<String>();
		ApplicationInstance appInstance = null;
		ApplicationInstanceService appInstanceService = Platform
					.getService(ApplicationInstanceService.class);
		appInstance = appInstanceService
				.findApplicationInstanceByKey(Long.parseLong(appInstanceId));
		entitlementKeyList = CommonUtil
				.getEntitlementKeyListForAppInstance(appInstance);
		// convert entitlement list to entitlement set.
		if(entitlementKeyList!=null && entitlementKeyList.size()!=0)
			entitlementKeySet = new HashSet<String>(entitlementKeyList);
		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return entitlementKeySet;

	}
}
