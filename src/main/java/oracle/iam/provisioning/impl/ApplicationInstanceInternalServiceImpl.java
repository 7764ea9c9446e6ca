/*
 * Answers read-only questions about forms and application instances. The three form methods follow
 * the same order: first they check VIEW_SEARCH on application instances for the logged-in user,
 * rethrowing AccessDeniedException as is and wrapping any other failure. Two of them then confirm
 * that the object or form exists through a legacy API client opened by beginLegacyAuth and always
 * closed by endLegacyAuth. Each form method finally reads the form information through CommonUtil.
 * getAppInstanceForEntitlement searches for instances that match an entitlement's object and IT
 * resource keys and returns one only when exactly one matches.
 */
package oracle.iam.provisioning.impl;

import Thor.API.Operations.tcFormDefinitionOperationsIntf;
import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.tcResultSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.api.ApplicationInstanceInternalService;
import oracle.iam.provisioning.exception.FormNotFoundException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.GenericEntitlementServiceException;
import oracle.iam.provisioning.exception.GenericProvisioningConfigException;
import oracle.iam.provisioning.exception.ObjectNotFoundException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.util.ApplicationInstanceUtil;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.util.EntitlementUtil;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.FormInfo;

public class ApplicationInstanceInternalServiceImpl implements
	ApplicationInstanceInternalService {

    @Override
    public FormInfo findParentFormDetailsForObject(String objName)
	    throws ObjectNotFoundException, AccessDeniedException,
	    GenericAppInstanceServiceException {

	final String METHOD_NAME = "findParentFormDetailsForObject";
	FormInfo parentForm = null;
	tcResultSet objResultSet = null;
	OIMInternalClient oimClient = null;
	// Captured before beginLegacyAuth and passed to endLegacyAuth in the finally block below.
	String loggedInUser = ContextManager.getOIMUser();
	String usrKey = null;

	try {
	    usrKey = (String) ContextManager
		    .getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
	    // This two-argument form checks the action without naming a specific application instance.
	    boolean hasAccess = CommonUtil
		    .hasAccessForAppInstance(
			    usrKey,
			    PolicyConstants.ApplicationInstanceActions.VIEW_SEARCH);
	    if (!hasAccess) {
		final Serializable param[] = {
			usrKey,
			PolicyConstants.ApplicationInstanceActions.VIEW_SEARCH
				.getId(),
			PolicyConstants.Resources.APPLICATION_INSTANCE
				.getId() };
		ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
			METHOD_NAME, "IAM-4067010", param);
		throw new AccessDeniedException("IAM-4067010",
			LRB.DEFAULT.getString("IAM-4067010", param), param,
			null);
	    }
	} catch (final AccessDeniedException exp) {
	    // Denial is rethrown unchanged so callers can tell it apart, while any other exception
	    // raised during the check is logged and wrapped in GenericAppInstanceServiceException.
	    throw exp;
	} catch (final Exception exp) {
	    final Object param[] = { this.getClass().getName() + "/"
		    + METHOD_NAME, exp.getMessage() };
	    ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
		    METHOD_NAME, "IAM-4067027", param);
	    throw new GenericAppInstanceServiceException(exp);
	}
	try {
	    oimClient = CommonUtil.beginLegacyAuth();
	    // The legacy object service is used only to confirm that an object with this exact name
	    // exists; the row content is not read.
	    tcObjectOperationsIntf objObjectOperationsIntf = oimClient
		    .getService(tcObjectOperationsIntf.class);

	    Map<String, String> objMap = new HashMap<String, String>();
	    objMap.put("Objects.Name", objName);
	    objResultSet = objObjectOperationsIntf.findObjects(objMap);

	    // Zero rows means no such object, and the method throws ObjectNotFoundException, which the
	    // next catch rethrows so that it is not re-wrapped as a generic failure.
	    if (objResultSet.getTotalRowCount() == 0) {
		Serializable inputParams[] = { this.getClass().getName(),
			objName };
		ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
			METHOD_NAME, "IAM-40700023", inputParams);
		String errorMessage = LRB.DEFAULT.getString("IAM-40700023",
			inputParams);
		throw new ObjectNotFoundException("IAM-40700023",
			errorMessage, inputParams);
	    }
	} catch (ObjectNotFoundException e) {
	    throw e;
	} catch (Exception e) {
	    Serializable inputParams[] = { this.getClass().getName() + "/"
		    + METHOD_NAME, objName, e.getMessage() };
	    ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
		    METHOD_NAME, "IAM-40700024", inputParams);
	    String errorMessage = LRB.DEFAULT.getString("IAM-40700024",
		    inputParams);
	    throw new GenericAppInstanceServiceException("IAM-40700024",
		    errorMessage, inputParams, e);
	} finally {
	    // Runs on success and on every failure path, so the legacy session is ended even when the
	    // object is missing.
	    CommonUtil.endLegacyAuth(oimClient, loggedInUser);
	}
	try {
	    // The parent form is read after the legacy session has ended, by object name through
	    // CommonUtil.
	    parentForm = CommonUtil.getParentFormInfo(objName);
	} catch (GenericProvisioningConfigException e) {
	    Serializable inputParams[] = { this.getClass().getName() + "/"
		    + METHOD_NAME, objName, e.getMessage() };
	    ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
		    METHOD_NAME, "IAM-40400025", inputParams);
	    String errorMessage = LRB.DEFAULT.getString("IAM-40400025",
		    inputParams);
	    throw new GenericAppInstanceServiceException("IAM-40700025",
		    errorMessage, inputParams, e);
	}
	return parentForm;
    }

    @Override
    public ArrayList<FormInfo> findChildForms(String parentFormKey)
	    throws FormNotFoundException, AccessDeniedException,
	    GenericAppInstanceServiceException {
	// Same sequence as findParentFormDetailsForObject: the access check, then a form existence
	// check through the legacy API, then the CommonUtil lookup.
	final String METHOD_NAME = "findChildForms";
	ArrayList<FormInfo> childFormList = null;
	tcResultSet objResultSet = null;
	OIMInternalClient oimClient = null;
	String usrKey = null;
	String loggedInUser = ContextManager.getOIMUser();
	try {
	    usrKey = (String) ContextManager
		    .getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
	    boolean hasAccess = CommonUtil
		    .hasAccessForAppInstance(
			    usrKey,
			    PolicyConstants.ApplicationInstanceActions.VIEW_SEARCH);
	    if (!hasAccess) {
		final Serializable param[] = {
			usrKey,
			PolicyConstants.ApplicationInstanceActions.VIEW_SEARCH
				.getId(),
			PolicyConstants.Resources.APPLICATION_INSTANCE
				.getId() };
		ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
			METHOD_NAME, "IAM-4067010", param);
		throw new AccessDeniedException("IAM-4067010",
			LRB.DEFAULT.getString("IAM-4067010", param), param,
			null);
	    }
	} catch (final AccessDeniedException exp) {
	    throw exp;
	} catch (final Exception exp) {
	    final Object param[] = { this.getClass().getName() + "/"
		    + METHOD_NAME, exp.getMessage() };
	    ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
		    METHOD_NAME, "IAM-4067027", param);
	    throw new GenericAppInstanceServiceException(exp);
	}
	try {
	    oimClient = CommonUtil.beginLegacyAuth();
	    tcFormDefinitionOperationsIntf objFormDefinitionOperationsIntf = oimClient
		    .getService(tcFormDefinitionOperationsIntf.class);
	    Map<String, String> objMap = new HashMap<String, String>();
	    // The lookup filters forms by their key, so a key with no form yields zero rows and
	    // FormNotFoundException.
	    objMap.put("Structure Utility.Key", parentFormKey);
	    objResultSet = objFormDefinitionOperationsIntf.findForms(objMap);
	    if (objResultSet.getTotalRowCount() == 0) {
		Serializable inputParams[] = { this.getClass().getName(),
			parentFormKey };
		ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
			METHOD_NAME, "IAM-40700028", inputParams);
		String errorMessage = LRB.DEFAULT.getString("IAM-40700028",
			inputParams);
		throw new FormNotFoundException("IAM-40700028", errorMessage,
			inputParams);
	    }
	} catch (FormNotFoundException e) {
	    // FormNotFoundException passes through as is; any other exception from the legacy call
	    // becomes GenericAppInstanceServiceException.
	    throw e;
	} catch (Exception e) {
	    Serializable inputParams[] = { this.getClass().getName(),
		    parentFormKey, e.getMessage() };
	    ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
		    METHOD_NAME, "IAM-40700029", inputParams);
	    String errorMessage = LRB.DEFAULT.getString("IAM-40700029",
		    inputParams);
	    throw new GenericAppInstanceServiceException("IAM-40700029",
		    errorMessage, inputParams, e);
	} finally {
	    CommonUtil.endLegacyAuth(oimClient, loggedInUser);
	}
	try {
	    // Only GenericProvisioningConfigException is caught here, so a NumberFormatException from
	    // parsing a non-numeric key propagates unwrapped.
	    childFormList = CommonUtil.getChildFormInfo(Long
		    .parseLong(parentFormKey));
	} catch (GenericProvisioningConfigException e) {
	    Serializable inputParams[] = { this.getClass().getName(),
		    parentFormKey, e.getMessage() };
	    ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
		    METHOD_NAME, "IAM-40700030", inputParams);
	    String errorMessage = LRB.DEFAULT.getString("IAM-40700030",
		    inputParams);
	    throw new GenericAppInstanceServiceException("IAM-40700030",
		    errorMessage, inputParams, e);
	}
	return childFormList;
    }

    @Override
    public FormInfo getFormInfo(String childFormKey, String childFormVersion)
	    throws FormNotFoundException, AccessDeniedException,
	    GenericAppInstanceServiceException {
	// Unlike the two methods above, this one makes no legacy existence check and goes straight
	// from the access check to the CommonUtil lookup.
	final String METHOD_NAME = "getFormInfo(String childFormKey, String childFormVersion)";
	FormInfo childFormInfo = null;
	String usrKey = null;
	try {
	    usrKey = (String) ContextManager
		    .getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
	    boolean hasAccess = CommonUtil
		    .hasAccessForAppInstance(
			    usrKey,
			    PolicyConstants.ApplicationInstanceActions.VIEW_SEARCH);
	    if (!hasAccess) {
		final Serializable param[] = {
			usrKey,
			PolicyConstants.ApplicationInstanceActions.VIEW_SEARCH
				.getId(),
			PolicyConstants.Resources.APPLICATION_INSTANCE
				.getId() };
		ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
			METHOD_NAME, "IAM-4067010", param);
		throw new AccessDeniedException("IAM-4067010",
			LRB.DEFAULT.getString("IAM-4067010", param), param,
			null);
	    }
	} catch (final AccessDeniedException exp) {
	    throw exp;
	} catch (final Exception exp) {
	    final Serializable param[] = { this.getClass().getName() + "/"
		    + METHOD_NAME, exp.getMessage() };
	    ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
		    METHOD_NAME, "IAM-4067027", param);
	    throw new GenericAppInstanceServiceException(exp);
	}
	try {
	    // Both strings are parsed, for example "12" and "3" become form key 12 and version 3;
	    // parse errors are not caught by this handler.
	    childFormInfo = CommonUtil.getChildFormInfo(
		    Long.parseLong(childFormKey),
		    Integer.parseInt(childFormVersion));
	} catch (GenericProvisioningConfigException e) {
	    Serializable param[] = { this.getClass().getName() + "/"
		    + METHOD_NAME, childFormKey, childFormVersion,
		    e.getMessage() };
	    ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
		    METHOD_NAME, "IAM-40700034", param);
	    String errorMessage = LRB.DEFAULT.getString("IAM-40700034", param);
	    throw new GenericAppInstanceServiceException("IAM-40700034",
		    errorMessage, param, e);
	}

	return childFormInfo;
    }

    @Override
    public ApplicationInstance getAppInstanceForEntitlement(long entKey)
	    throws GenericAppInstanceServiceException,
	    GenericEntitlementServiceException {

	// The entitlement supplies both filter values, its object key and its IT resource key.
	Entitlement ent = EntitlementUtil.getEntitlement(entKey);

	/* Filter on object key and IT resource key */
	final SearchCriteria crit1 = new SearchCriteria("APP_INSTANCE.OBJECT_KEY", ent.getObjectKey(),
		SearchCriteria.Operator.EQUAL);

	final SearchCriteria crit2 = new SearchCriteria("itResourceKey", ent.getItResourceKey(),
		SearchCriteria.Operator.EQUAL);
	// AND requires an instance to match both the object key and the IT resource key.
	final SearchCriteria crit = new SearchCriteria(crit1, crit2, SearchCriteria.Operator.AND);
	final List<ApplicationInstance> appInstances = ApplicationInstanceUtil.findAppInstances(crit, new HashMap<>());
	ApplicationInstance appInstance = null;
	// Returns null both when nothing matches and when more than one instance matches; for example,
	// two instances sharing the same object and IT resource give null.
	if(appInstances != null && appInstances.size() == 1){
	    appInstance = appInstances.get(0);
	}
	return appInstance;
    }
}
