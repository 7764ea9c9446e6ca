/*
 * Builds the request dataset name for an entitlement request. It first finds the entitlement: by
 * entitlement key for "Provision Entitlement" requests, otherwise through the entitlement instance
 * key. It then finds the application instance that matches the entitlement's object key and IT
 * resource key, and joins that instance's dataset name to the entitlement's form name. Missing
 * arguments throw RequestServiceException before any lookup, and lookup failures are logged as
 * SEVERE and wrapped under a separate message key for each exception kind.
 */
package oracle.iam.provisioning.plugins;

import static oracle.iam.provisioning.plugins.__.LOGGER;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.spi.DOBProvisioningUtil;
import oracle.iam.provisioning.util.ApplicationInstanceUtil;
import oracle.iam.provisioning.util.EntitlementUtil;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.plugins.RequestDatasetNameProvider;

public class EntitlementDatasetPlugin implements RequestDatasetNameProvider {
	
	/**
	 * Request type that marks entitykey as an entitlement key rather than an entitlement instance
	 * key.
	 */
	private static final String PROVISION_ENTITLEMENT_TYPE = "Provision Entitlement";

	/**
	 * Returns "<instance dataset>.<form name>"; for example, dataset "DS1" with form "F" gives
	 * "DS1.F". Returns "" when the instance has no dataset name.
	 */
	public String getRequestDatasetName(String requestType,
			String entitySubType, String entitykey)
			throws RequestServiceException {

		String METHOD_NAME = "getRequestDatasetName";
		LOGGER.entering(getClass().getName(), METHOD_NAME);

		String dataSetName = "";
		Serializable[] params = null;
		
		// entitySubType is checked before requestType, so when both are missing the error is
		// IAM-4064000. Beyond this check, entitySubType only appears in error parameters.
		if(entitySubType==null || entitySubType.isEmpty()){
			params = new Serializable[] { this.getClass().getName() };
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4064000", params);
			String errorMessage = LRB.DEFAULT.getString("IAM-4064000", params);		
			throw new RequestServiceException("IAM-4064000", errorMessage, params);
		}
		
		if(requestType==null || requestType.isEmpty()){
			params = new Serializable[] { this.getClass().getName() };
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4064001", params);
			String errorMessage = LRB.DEFAULT.getString("IAM-4064001", params);		
			throw new RequestServiceException("IAM-4064001", errorMessage, params);
		}
		
		try {
			
			Entitlement entitlement = null;
               if(requestType.equals(PROVISION_ENTITLEMENT_TYPE)){
                   
                   // new Long throws NumberFormatException for a non-numeric key, and the general
                   // catch reports it as IAM-4064004.
                   SearchCriteria criteria = new SearchCriteria("entitlementKey",
                           new Long(entitykey), SearchCriteria.Operator.EQUAL);
                   List<Entitlement> entList = EntitlementUtil.findEntitlements(criteria, new HashMap<String, String>());
                   // Only an exact single match is taken. Zero or several matches leave
                   // entitlement null, and the getObjectKey call below then ends in the general
                   // catch.
                   if (entList != null && entList.size() == 1) {
                       entitlement = entList.get(0);
                   }
               }else{
			
    			// Any other request type treats entitykey as an entitlement instance key and takes
    			// that instance's entitlement.
    			EntitlementInstance entitlementInstance = DOBProvisioningUtil.getEntitlementInstance(Long.parseLong(entitykey));
    			entitlement = entitlementInstance.getEntitlement();
    			
               }
			
			ApplicationInstanceService appInstanceService = Platform.getService(ApplicationInstanceService.class);
			
			
			SearchCriteria crit2 = new SearchCriteria(
					"APP_INSTANCE.OBJECT_KEY", 
					entitlement.getObjectKey(), 
					SearchCriteria.Operator.EQUAL);
			
			SearchCriteria crit3 = new SearchCriteria(
					"itResourceKey", 
					entitlement.getItResourceKey(), 
					SearchCriteria.Operator.EQUAL);
			
			// The instance must match both the object key and the IT resource key, combined with
			// AND.
			SearchCriteria crit  = new  SearchCriteria(crit2, crit3, SearchCriteria.Operator.AND);
			
			List<ApplicationInstance> appInstances = ApplicationInstanceUtil.findAppInstances(crit,new HashMap<String,String>());
					
			// Uses the first matching instance. An empty result throws IndexOutOfBoundsException,
			// which is reported as IAM-4064004.
			dataSetName = ApplicationInstanceUtil.getApplicationInstanceDataSetName(appInstances.get(0).getApplicationInstanceName());
			// A blank dataset name becomes "" rather than producing a name that starts with the
			// dot.
			if(dataSetName != null && !"".equals(dataSetName.trim()))
			dataSetName = dataSetName+"."+entitlement.getFormName();
			else
				 dataSetName = "";
		} catch (ApplicationInstanceNotFoundException exp) {
			params = new Serializable[] { this.getClass().getName(), entitySubType, exp.getMessage()};
			LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, "IAM-4064002", params);
			String errorMessage = LRB.DEFAULT.getString("IAM-4064002", params);
			throw new RequestServiceException("IAM-4064002", errorMessage, params, exp);
		} catch (GenericAppInstanceServiceException exp) {
			params = new Serializable[] { this.getClass().getName(), entitySubType, exp.getMessage() };
			LOGGER.logp(Level.SEVERE, this.getClass().getName(),METHOD_NAME, "IAM-4064003", params);
			String errorMessage = LRB.DEFAULT.getString("IAM-4064003", params);
			throw new RequestServiceException("IAM-4064003", errorMessage, params, exp);
		} catch (Exception exp) {
			params = new Serializable[] { this.getClass().getName(), entitySubType, exp.getMessage() };
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4064004", params);
			String errorMessage = LRB.DEFAULT.getString("IAM-4064004", params);		
			throw new RequestServiceException("IAM-4064004", errorMessage, params, exp);
		}
		LOGGER.exiting(getClass().getName(), METHOD_NAME);
		return dataSetName;
	}
}
