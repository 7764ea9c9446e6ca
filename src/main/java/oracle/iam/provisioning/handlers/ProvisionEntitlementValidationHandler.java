/*
 * Checks a single-entitlement provisioning request before it runs, reading the beneficiary,
 * entitlement, application instance and account from the orchestration parameters. The handler
 * refuses the grant when the account status is not in the allowed list, when the account sits on
 * another application instance or belongs to another user, when the entitlement is already
 * provisioned on that account, or when the entitlement's configuration is not valid. initialize
 * must run before validate, because it fills the status list that the account check reads. Each
 * failed check ends in a ValidationFailedException that carries its own message key and
 * parameters.
 */
package oracle.iam.provisioning.handlers;

import com.thortech.xl.dataobj.APIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.api.ProvisioningServiceInternal;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.spi.__;
import oracle.iam.provisioning.util.ApplicationInstanceUtil;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.provisioning.vo.FormInfo;

/**
 * The validation handler, performs below checks
 * - An entitlement can be assigned only to an account in an allowed status.
 * - An entitlement can not be assigned if it is already assigned.
 * - An entitlement can not be assigned if the entitlement is not configured. 
 */
public class ProvisionEntitlementValidationHandler implements ValidationHandler{
   
    /**
     * Account statuses that may receive an entitlement, compared case-sensitively against the
     * account status; it stays null until initialize runs.
     */
    List<String> status;
    
    public ProvisionEntitlementValidationHandler() {
        super();
    }

    @Override
    public void initialize(HashMap<String, String> parameters) {
        // The list is rebuilt on every initialize call, so parameters are ignored and repeated
        // calls do not add duplicate entries.
        status = new ArrayList<String> ();
        status.add("Provisioned");
        status.add("Enabled");
        status.add("Disabled");     
        status.add("Waiting For Entitlement");     
    }

    /**
     * Validation on Provision triggered Entitlement Operation :
     * 
     *         1. An entitlement can be assigned only to an account in an
     *         allowed status. 2. An entitlement can not be
     *         assigned if it is already assigned. 3. An entitlement can not be
     *         assigned if the entitlement / child form is not configured.
     * 
     * @param processId
     * @param eventId
     * @param orchestration
     * @throws ValidationFailedException
     */
    @Override
    public void validate(long processId, long eventId, Orchestration orchestration) throws ValidationException,
                                                                                               ValidationFailedException {
        // Sets the encrypted user key in the context for the service calls, then runs every check
        // in checkConfiguration. ValidationFailedExceptions pass through unchanged, so callers see
        // the specific rule's message key, and any other exception is logged and wrapped under
        // IAM-4060049. The finally block clears the key on both paths.
        final String METHOD_NAME =
            "validate";
        Serializable[] params = null;
        __.LOGGER.entering(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId, orchestration });
        try {
            APIUtils.setEncryptedUserKeyInContext();
            checkConfiguration(processId, eventId, orchestration);
        } catch (ValidationFailedException e) {
            throw e;
        } catch (Exception e) {
            params = new Serializable[] { this.getClass().getName(), processId, eventId, e.getMessage() };
            __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4060049", params);
            throw ProvisioningUtil.createValidationFailedException("IAM-4060049", null, processId, e, params);
        } finally {
            APIUtils.clearEncryptedUserKeyFromContext();
        }
        __.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId, orchestration });
    }

    @Override
    public void validate(long processId,
                         long eventId,
                         BulkOrchestration orchestration) throws ValidationException, ValidationFailedException {
    }

    /**
     * Runs four stages in order: parameter read, application instance lookup, account rules, then
     * configuration. Each stage has its own catch and message key, so a failure's key shows which
     * stage failed. The configuration stage needs objEntitlement and objAppInstance from the first
     * two stages.
     */
    private void checkConfiguration(long processId, long eventId, Orchestration orchestration) {    
        final String METHOD_NAME =
            "checkConfiguration";
        __.LOGGER.entering(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId, orchestration });        
        Serializable[] params = null;
        String entitlementId = "";
        String userId = "";
        String childFormName = "";
        ApplicationInstance objAppInstance = null;      
        ApplicationInstanceService appInstanceService = Platform.getService(ApplicationInstanceService.class);
        ProvisioningServiceInternal provisioningServiceInt = Platform.getService(ProvisioningServiceInternal.class);
        ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
        Entitlement objEntitlement = null;
        String accountId = null;
        HashMap orchParameters = orchestration.getParameters();
        String appInstanceKey;

        try {
            // The casts throw ClassCastException if a parameter has another type, and the catch
            // below turns that into IAM-4060005. A missing key simply yields null here.
            userId = (String) orchParameters.get("BeneficiaryKey");
            entitlementId = (String) orchParameters.get("EntitlementKey");
            __.LOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME, "entitlementId: " + entitlementId);
            objEntitlement = (Entitlement) orchParameters.get("Entitlement");
            __.LOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME, "Entitlement: " + objEntitlement);
            appInstanceKey = (String) orchParameters.get("AppInstanceKey");
            __.LOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME, "AppInstanceKey: " + appInstanceKey);
            accountId = (String) orchParameters.get("AccountKey");
            __.LOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME, "AccountKey: " + accountId);   
        } catch (Exception e) {
            params = new Serializable[] { this.getClass().getName(), entitlementId, e.getMessage() };
            __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4060005", params);
            throw ProvisioningUtil.createValidationFailedException("IAM-4060005", null, processId, e, params);
        }

        try {
            // The lookup is an exact match on the key. The first match is taken, and an empty or
            // null result is raised as ApplicationInstanceNotFoundException so that it falls into
            // the same IAM-4065008 path as a lookup error.
            SearchCriteria crit = new SearchCriteria("appInstanceKey", appInstanceKey, SearchCriteria.Operator.EQUAL);
            HashMap<String, Object> configParams = new HashMap<String, Object>();
            configParams.put("appInstanceKey", String.valueOf(appInstanceKey));
            
            List<ApplicationInstance> objApplicationInstanceList = ApplicationInstanceUtil.findAppInstances(crit, null);
            if (objApplicationInstanceList == null || objApplicationInstanceList.size() == 0)
                throw new ApplicationInstanceNotFoundException();

            objAppInstance = objApplicationInstanceList.get(0);
            __.LOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME, "appInstanceKey: " + appInstanceKey);
        } catch (Exception e) {
            // String.valueOf keeps a null key printable as "null" in the message parameters.
            params = new Serializable[] { this.getClass().getName(), String.valueOf(appInstanceKey), e.getMessage() };
            __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4065008", params);
            throw ProvisioningUtil.createValidationFailedException("IAM-4065008", null, processId, e, params);
        }

        // Account rules run only when AccountKey is non-null and non-empty. Without an account,
        // the request goes straight to the configuration checks.
        if (accountId != null && !accountId.equals("")) {
            // Start : Perform account and user related checks
            try {
                __.LOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME, "Validating account with key " + accountId);
                // A non-numeric AccountKey makes parseLong throw NumberFormatException, which the
                // generic catch reports as IAM-4060029.
                Account account = provisioningServiceInt.findProvisionedAccount(Long.parseLong(accountId));
                String accountStatus = account.getAccountStatus();
                String beneficiaryUserKey = account.getUserKey();
                // The account's application instance key is turned into a String so it can be
                // compared with the String parameter appInstanceKey. For example, a long 42
                // becomes "42" and matches the parameter "42".
                String accountAppInstKey = String.valueOf(account.getAppInstance().getApplicationInstanceKey());
                
                // RULE 1. An entitlement can be assigned only to an account in an allowed status.
                if(!status.contains(accountStatus)) {
                    String errorCode = "IAM-4060023";
                    params = new Serializable[] { objEntitlement.getDisplayName(), accountStatus };
                    __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
                    throw ProvisioningUtil.createValidationFailedException(errorCode, null, processId, null, params);
                }
                
                // RULE 2. Entitlement instance can be granted only if account is on same application instance as entitlement.
                if (!appInstanceKey.equals(accountAppInstKey)) {
                    String errorCode = "IAM-4060030";
                    params = new Serializable[] { accountId, accountAppInstKey, appInstanceKey };
                    __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
                    throw ProvisioningUtil.createValidationFailedException(errorCode, null, processId, null, params);
                }
                
                // RULE 3. Entitlement instance can be granted only to user to whom account belong.
                if (!userId.equals(beneficiaryUserKey)) {
                    String errorCode = "IAM-4060031";
                    params = new Serializable[] { accountId, beneficiaryUserKey, userId };
                    __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
                    throw ProvisioningUtil.createValidationFailedException(errorCode, null, processId, null, params);
                }

                // The duplicate check is skipped when no EntitlementKey was supplied, so an empty
                // key never reaches parseLong.
                if (entitlementId != null && !entitlementId.equals("")) {
                    // Start : Perform checks for duplicate entitlements
                    // RULE 4. An entitlement can not be assigned if it is already assigned : Duplicate check
                    EntitlementInstance entInst = null;
                    try {
                        // Any lookup failure is read as "no existing grant": entInst stays null
                        // and the check passes instead of failing the request.
                        entInst = provisioningService.getEntitlementInstance(Long.parseLong(accountId), Long.parseLong(entitlementId));
                    } catch (Exception e) {
                        // no entitlement exist.
                    }
                    // Only an existing instance whose status equals "Provisioned", ignoring case,
                    // blocks the grant. An instance in any other status lets the request continue.
                    if (entInst != null && entInst.getStatus().equalsIgnoreCase("Provisioned")) {
                        String errorCode = "IAM-4060020";
                        params = new Serializable[] { entInst.getEntitlement().getDisplayName(), ProvisioningUtil.getUserLoginFromUserKey(userId) };
                        __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
                        throw ProvisioningUtil.createValidationFailedException(errorCode, null, processId, null, params);
                    }
                    // End : Perform checks for duplicate entitlements
                }
            } catch (ValidationFailedException e) {
                throw e;
            } catch (Exception e) {
                String errorCode = "IAM-4060029";
                params = new Serializable[] { accountId, objEntitlement.getDisplayName() };
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
                throw ProvisioningUtil.createValidationFailedException(errorCode, null, processId, e, params);
            }
            // End : Perform account and user related checks
        }

        // Start : Perform configuration related checks
        HashMap<String, Object> configCheckMap = new HashMap<String, Object>();
        // The validity check is given the entitlement key, its form key and the application
        // instance type.
        configCheckMap.put("ENTITLEMENT_KEY", objEntitlement.getEntitlementKey());
        configCheckMap.put("FORM_KEY", objEntitlement.getFormKey());
        configCheckMap.put("APPINST_TYPE", objAppInstance.getType());
        try {
            if (!ProvisioningUtil.isConfigurationValid(configCheckMap)) {
                // Finds the display name of the child form whose key matches the entitlement's
                // form key, for use in the error message. If none matches, childFormName keeps its
                // initial empty string.
                List<FormInfo> childFormInfo = objAppInstance.getChildForms();
                for (FormInfo childForm:childFormInfo) {
                    if (childForm.getFormKey() == objEntitlement.getFormKey()) {
                        childFormName = childForm.getName();
                        break;
                    }
                }
                                    
                params = new Serializable[] { childFormName };
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4062080", params);
                throw ProvisioningUtil.createValidationFailedException("IAM-4062080", null, processId, null, params);
            }
        } catch (ValidationFailedException e) {
            throw e;
        } catch (Exception e) {
            String errorCode = "IAM-4060021";
            params = new Serializable[] { entitlementId, userId, e.getMessage() };
            __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
            throw ProvisioningUtil.createValidationFailedException(errorCode, null, processId, e, params);
        }
        // End : Perform configuration related checks
        __.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId, orchestration });        
    }
}
