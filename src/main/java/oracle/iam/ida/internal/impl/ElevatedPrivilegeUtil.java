package oracle.iam.ida.internal.impl;

import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.tcResultSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.ida.exception.IDAEngineException;
import oracle.iam.ida.resources.LRB;
import oracle.iam.internal.api.OIMInternalService;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperException;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.api.ProvisioningServiceInternal;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;

/**
 * Each wrapper runs one service call as an administrator and then logs the caller back in under
 * their own identity.
 */
public class ElevatedPrivilegeUtil {


    /** The CLASSNAME attribute */
    private static final String CLASSNAME = ElevatedPrivilegeUtil.class.getName();

    /** The entitlementInstanceNotFoundErrorCode attribute */
    private static final String entitlementInstanceNotFoundErrorCode = "IAM-4067026";

    /** The logger attribute */
    public static final Logger logger = SuperLogger.getLogger();

    /**
     * Private constructor to prevent accidental construction of util class, and
     * override to prevent internal construction within class.
     */
    private ElevatedPrivilegeUtil() {
        super();
        throw new AssertionError();
    }

    /**
     * Wrap a call to search accounts of the ProvisioningService with elevated privileges
     * @param sc The search criteria
     * @param controls The controls map.
     * @return The returned map of account information.
     */
    static Map<String, List<Account>> provServiceSearchAccounts(final SearchCriteria sc, final Map<String, String> controls) {
        final String METHODNAME = "provServiceSearchAccounts";
        logger.entering(CLASSNAME, METHODNAME);
        // Stays empty when the search fails, since that failure is only logged.
        Map<String, List<Account>> accountMap = Collections.<String, List<Account>>emptyMap();

        // Captured before the admin login so the finally block can restore this identity.
        final String loggedInUser = ContextManager.getOIMUser();
        final OIMInternalClient oimClient = new OIMInternalClient();

        try {

            // Failures in login or service lookup reach the outer catch and are thrown as
            // IDAEngineException.
            oimClient.loginAsAdmin();
            final ProvisioningServiceInternal provServiceInt = oimClient.getService(ProvisioningServiceInternal.class);

            // a failed search is only logged; an empty map is returned
            try {
                accountMap = provServiceInt.searchAccounts(sc, controls);
            }
            catch (final Exception e) {
                IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            }

        }
        catch (final Exception e) {
            final IDAEngineException ie = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ie;
        }
        finally {
            try {
                // Restoring the caller runs even when the call failed; a restore failure is only
                // logged as a warning, and logout always runs afterwards.
                oimClient.signatureLogin(loggedInUser);
            }
            catch (final Exception e) {
                logger.warning(e.getMessage());
            }
            finally {
                oimClient.logout();
            }
        }
        logger.exiting(CLASSNAME, METHODNAME);
        return accountMap;
    }

    /**
     * Wrap a call to getProcessesForObject of the ObjectOperationsService with elevated privileges
     * @param objKey The objectKey.
     * @return The returned tcResultSet.
     */
    static tcResultSet objOpsServiceGetProcessesForObject(final long objKey) {
        final String METHODNAME = "objOpsServiceGetProcessesForObject";
        logger.entering(CLASSNAME, METHODNAME);

        tcResultSet rsProcessForObject=null;

        final String loggedInUser = ContextManager.getOIMUser();
        final OIMInternalClient oimClient = new OIMInternalClient();

        try {
            oimClient.loginAsAdmin();

            final tcObjectOperationsIntf objectOperationsService = oimClient.getService(tcObjectOperationsIntf.class);

            // Any failure here is thrown, unlike the searches that only log.
            rsProcessForObject=objectOperationsService.getProcessesForObject(objKey);
        }
        catch (final Exception e) {
            final IDAEngineException ie = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ie;
        }
        finally {
            try {
                oimClient.signatureLogin(loggedInUser);
            }
            catch (final Exception e) {
                logger.warning(e.getMessage());
            }
            finally {
                oimClient.logout();
            }
        }
        logger.exiting(CLASSNAME, METHODNAME);
        return rsProcessForObject;
    }

    /**
     * Wrap a call to getEntitlementInstance of the ProvisioningService with elevated privileges
     * @param iamId The entitlement instance's IAM ID.
     * @return The returned entitlement instance or null if instance not found in OIM.
     */
    static EntitlementInstance provServiceGetEntitlementInst(final String iamId) {
        final String METHODNAME = "provServiceGetEntitlementInst";
        logger.entering(CLASSNAME, METHODNAME);

        EntitlementInstance entitlementInstance=null;

        final String loggedInUser = ContextManager.getOIMUser();
        final OIMInternalClient oimClient = new OIMInternalClient();

        try {
            oimClient.loginAsAdmin();
            final ProvisioningService provService = oimClient.getService(ProvisioningService.class);

            // Retrieve the entitlement instance from the application
            try {
                // A non-numeric iamId makes Long.valueOf throw NumberFormatException, which is
                // logged and leaves the result null.
                entitlementInstance=provService.getEntitlementInstance(Long.valueOf(iamId));
            }
            // In case entitlement instance is not found, report null to the caller.
            catch (final GenericProvisioningException gpe) {
                // log any error other than "not found"
                if (!gpe.getErrorCode().equals(entitlementInstanceNotFoundErrorCode)) {
                    IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, gpe);
                }
            }
            catch (final Exception e) {
                IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            }

        }
        catch (final Exception e) {
            final IDAEngineException ie = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ie;
        }
        finally {
            try {
                oimClient.signatureLogin(loggedInUser);
            }
            catch (final Exception e) {
                logger.warning(e.getMessage());
            }
            finally {
                oimClient.logout();
            }
        }
        logger.exiting(CLASSNAME, METHODNAME);
        return entitlementInstance;
    }

    /**
     * Wrap a call to getCatalogItemDetails of the CatalogService with elevated privileges
     * @param catalogID The CatalogID.
     * @param entityKey The entity key.
     * @param entityType The entity type.
     * @return The returned the catalog entity to the caller if found.
     */
    static Catalog catServiceCatalogItemDetails(final Long catalogID, final String entityKey, final OIMType entityType) {
        final String METHODNAME = "catServiceCatalogItemDetails";
        logger.entering(CLASSNAME, METHODNAME);

        Catalog catalogEntity=null;

        final String loggedInUser = ContextManager.getOIMUser();
        final OIMInternalClient oimClient = new OIMInternalClient();

        try {
            oimClient.loginAsAdmin();
            // Needs an entity type and at least a catalog id or entity key; otherwise no call is
            // made and null is returned.
            if ((catalogID != null || entityKey != null) && (entityType != null)) {
                try {
                    final CatalogService catalogService = oimClient.getService(CatalogService.class);
                    catalogEntity = catalogService.getCatalogItemDetails(catalogID, entityKey, entityType, null);
                }
                catch (final CatalogException ce)
                {
                    // A CatalogException is only logged and gives null; other exceptions are
                    // thrown.
                    IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, ce);
                }
            }
        }
        catch (final Exception e) {
            final IDAEngineException ie = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ie;
        }
        finally {
            try {
                oimClient.signatureLogin(loggedInUser);
            }
            catch (final Exception e) {
                logger.warning(e.getMessage());
            }
            finally {
                oimClient.logout();
            }
        }
        logger.exiting(CLASSNAME, METHODNAME);
        return catalogEntity;
    }

    /**
     * Wrap a call to doOperationOnBehalfOf of the OIMInternalService with elevated privileges
     * @param requestor The requestor.
     * @param requestData The request data.
     * @return The returned requestID.
     */
    static String proessViolationRevokeRequests(final String requestor, final RequestData requestData) {
        // Submits the request as the given requestor; returns null if the operation gives no
        // result.
        final String METHODNAME = "proessViolationRevokeRequests";
        logger.entering(CLASSNAME, METHODNAME);
        final String loggedInUser = ContextManager.getOIMUser();
        final OIMInternalClient oimClient = new OIMInternalClient();
        String requestId = null;

        try {
            oimClient.loginAsAdmin();
            final OIMInternalService oimInternalService = oimClient.getService(OIMInternalService.class);
            final OperationResult operationResult = oimInternalService.doOperationOnBehalfOf(requestor, requestData);
            if (operationResult != null)
            {
                requestId = operationResult.getRequestID();
            }
        }
        catch (final Exception e)
        {
            final IDAEngineException ie = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ie;
        }
        finally
        {
            try
            {
                oimClient.signatureLogin(loggedInUser);
            }
            catch (final Exception e)
            {
               logger.warning(e.getMessage());
            }
            finally
            {
                oimClient.logout();
            }
        }
        logger.exiting(CLASSNAME, METHODNAME);
        return requestId;
    }

    /**
     * Wrap a call to findApplicationInstance of the ApplicationInstanceService with elevated privileges
     * @param searchCriteria The search criteria.
     * @param configParams The configuration parameters.
     * @return The matching application instances.
     */
    static List<ApplicationInstance> applicationInstanceServiceFindApplicationInstance(final SearchCriteria searchCriteria, final HashMap<String, Object> configParams) {
        final String METHODNAME = "applicationInstanceServiceFindApplicationInstance";

        // Uses the shared privileged runner, so any failure is thrown as IDAEngineException.
        final List<ApplicationInstance> appInsts = ElevatedPrivilegeUtil.doServiceAsPrivileged(new ServiceContinuation<List<ApplicationInstance>, ApplicationInstanceService>() {

            public List<ApplicationInstance> invoke(final ApplicationInstanceService applicationInstanceService) throws GenericAppInstanceServiceException {
                return applicationInstanceService.findApplicationInstance(searchCriteria, configParams);
            }

            public String getMethodName() {
                return METHODNAME;
            }
        }, ApplicationInstanceService.class);

        return appInsts;
    }

    /**
     * Wrap a call to getCatalogDetailsAsMetadata of the CatalogService with elevated privileges
     * @param catalogID The catalogID.
     * @param entityKey The entity key.
     * @param entityType The entity type.
     * @param opContext The operation context.
     * @return The returned metadata.
     */
    static List<MetaData> catalogServiceGetCatalogDetailsAsMetadata(final Long catalogID, final String entityKey, final OIMType entityType, final OperationContext opContext) {
        final String METHODNAME = "catalogServiceGetCatalogDetailsAsMetadata";

        final List<MetaData> metadata = ElevatedPrivilegeUtil.doServiceAsPrivileged(new ServiceContinuation<List<MetaData>, CatalogService>() {

            public List<MetaData> invoke(final CatalogService catalogService) throws CatalogException {
                return catalogService.getCatalogDetailsAsMetadata(catalogID, entityKey, entityType, opContext);
            }

            public String getMethodName() {
                return METHODNAME;
            }
        }, CatalogService.class);

        return metadata;
    }


    /**
     * Performs the requested service call with elevated privileges
     * @param cont - provides access to the method and service to be invoked
     * @param svcClazz - the service class to look up
     * @return the result of the service call
     * @throws IDAEngineException if unable to invoke the service
     */
    @SuppressWarnings("unchecked")
    private static <T, U> T doServiceAsPrivileged(final ServiceContinuation<T, U> cont, final Class<U> svcClazz) throws IDAEngineException {

        final String loggedInUser = ContextManager.getOIMUser();
        final OIMInternalClient oimClient = new OIMInternalClient();

        T result;
        boolean success = false;

        try {
            oimClient.loginAsOIMInternal();
            final U service = (U) oimClient.getService(svcClazz);
            // success is set only after invoke returns, so the finally block knows whether a
            // service error is already in flight.
            result = cont.invoke(service);
            success = true;
        }
        catch (final Exception e) {
            final IDAEngineException exceptionToThrow = IDAUtil.logAndConstructServerException(CLASSNAME, cont.getMethodName(), e);
            logger.throwing(CLASSNAME, cont.getMethodName(), exceptionToThrow);
            throw exceptionToThrow;
        }
        finally {
            try {
                oimClient.logout();
                oimClient.signatureLogin(loggedInUser);
            }
            catch (final Exception e) {
                // if the service call succeeded, the failure to restore the session is thrown
                if (success) {
                    final IDAEngineException exceptionToThrow = IDAUtil.logAndConstructServerException(CLASSNAME, cont.getMethodName(), e);
                    logger.throwing(CLASSNAME, cont.getMethodName(), exceptionToThrow);
                    throw exceptionToThrow;
                }
                else {
                    // don't propagate this exception as it would mask the one thrown by the service call.
                    final String errorMessage = LRB.getLocalizedStringByServerLocale("IAM-8130003", null);
                    logger.logp(Level.WARNING, CLASSNAME, cont.getMethodName(), errorMessage, e);
                }
            }
        }

        // Reached only when invoke returned, so result is always assigned here.
        return result;
    }

    /**
     * A service call to be run by doServiceAsPrivileged.
     */
    interface ServiceContinuation<T, U> {

        /**
         * The thrown types allowed here bound the checked exceptions an invoke implementation may
         * declare.
         */
        T invoke(U svc) throws SuperException, GenericAppInstanceServiceException, CatalogException;

        String getMethodName();
    }
}
