/*
 * Pushes changes from an orchestration onto the LDAP account that the SSO application instance
 * holds for each target entity. Both execute variants find the account in three steps: the
 * "Account" parameter, then an "AccountKey" lookup, then a search for the LDAP account provisioned
 * to the entity. They wrap the orchestration parameters as "ParentData" with an empty "ChildData"
 * and hand them to updateExistingAccount. That method builds new form data, adds the manager DN
 * from getManagerDNfromKey, and applies the service-account flag and start/end dates before
 * ProvisioningService.modify is called. Every failure is rethrown as an event-failed exception
 * with code IAM-70700007.
 */
package oracle.iam.ssointg.impl.handlers.account;

import com.thortech.xl.dataobj.APIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.exception.UserNotFoundException;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.AccountData;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.ChildTableRecord;
import oracle.iam.ssointg.api.SSOIntegrationConstants;
import oracle.iam.ssointg.util.SSOIntegrationUtil;

/**
 * This is Java Event PostProcess Handler JAVA class for Modify of LDAP account.
 * it checks whether this plugin is applicable or not. If applicable then
 * attributes of account of end user are modified from data in orchestration.
 */
public class ModifyLDAPAccountPostProcessHandler
        implements PostProcessHandler, ConditionalEventHandler {

    /**
     * Handles a single-entity orchestration: resolves the account, rebuilds its data from the
     * orchestration parameters and modifies it, returning an empty EventResult on success and
     * throwing on any failure.
     */
    @Override
    public EventResult execute(long processId, long eventId,
            Orchestration orchestration) {
        final String METHOD_NAME = "execute";
        __.LOGGER.entering(this.getClass().getName(), METHOD_NAME);
        boolean isEventSuccess = true;
        String entityId = "";
        EventResult eventResult = new EventResult();
        Account existingAccount = null;
        long oiuKey = 0L;
        String userId = "";

        // The SSO application instance name is read per call, and the instance is fetched by that
        // name further down; an unknown name raises ApplicationInstanceNotFoundException, which
        // the first outer catch handles.
        final String appInstanceName =
                SSOIntegrationUtil.getSSOApplicationName();

        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                "Application Instance Name = " + appInstanceName);

        ApplicationInstanceService applicationInstanceService =
                Platform
                        .getService(ApplicationInstanceService.class);
        ProvisioningService provisioningService =
                Platform.getService(ProvisioningService.class);
        try {
            OrchestrationTarget target = orchestration.getTarget();
            String entityType = target.getType();

            String operation = orchestration.getOperation();

            entityId = target.getEntityId();

            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                    "entity type = " + entityType);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                    "operation = " + operation);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                    "entityId = " + entityId);
            APIUtils.setEncryptedUserKeyInContext();

            HashMap orchParameters = orchestration.getParameters();
            ApplicationInstance appInstance =
                    applicationInstanceService.findApplicationInstanceByName(
                            appInstanceName);

            // The key is only used in the error parameters logged when the account cannot be
            // resolved.
            long appInstanceKey = appInstance.getApplicationInstanceKey();

            List<SchemaAttribute> schemaAttributes = SSOIntegrationUtil
                    .getSchema(appInstance.getApplicationInstanceName());
            // Fetch account
            try {
                // An "Account" object already in the parameters wins, and a non-empty "AccountKey"
                // comes next; the empty check keeps Long.valueOf from receiving "". A non-String
                // "AccountKey" fails the cast and lands in the catch below.
                existingAccount = (Account) orchParameters.get("Account");
                if (null == existingAccount) {
                    String accountId =
                            (String) orchParameters.get("AccountKey");
                    if (null != accountId && !accountId.isEmpty()) {
                        existingAccount = provisioningService
                                .getAccountDetails(Long.valueOf(accountId));
                    }
                }
                // If this last lookup also gives null, the getAccountID call below throws, and the
                // catch turns that into an event failure.
                if (null == existingAccount) {
                    existingAccount =
                            SSOIntegrationUtil.getTargetLDAPAccountProvisionedToUser(
                                    entityId);
                }

                // The account ID must parse as a long, or NumberFormatException is raised and
                // handled by the catch below; oiuKey and userId are only logged.
                oiuKey = Long.parseLong(existingAccount.getAccountID());
                userId = existingAccount.getUserKey();
                __.LOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME,
                        "userId: " + userId + " oiuKey: " + oiuKey);

            } catch (Exception e) {
                // The same array fills message IAM-4060001 in the provisioning logger and is
                // passed as the arguments of the thrown exception.
                Object[] params = new Object[] { this.getClass().getName(),
                        appInstanceKey, e.getMessage() };
                oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE,
                        this.getClass().getName(), METHOD_NAME, "IAM-4060001",
                        params);

                throw SSOIntegrationUtil.createEventFailedException(
                        "IAM-70700007", null,
                        this.getClass().getName(), e, params);
            }

            // updateExistingAccount reads this map's "ChildData" and "ParentData" entries and
            // hands the whole map to the form-data converter and the service-account reader.
            // "ChildData" is empty here, so no child-table records are sent with the modify.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("BeneficiaryKey", entityId);
            params.put("AccountKey",
                    existingAccount.getAccountID());
            params.put("Account", existingAccount);
            params.put("ChildData",
                    new HashMap<String, ArrayList<ChildTableRecord>>());

            // A copy of the orchestration parameters goes in as "ParentData", so the
            // orchestration's own map is not handed to the update.
            HashMap<String, Object> prData = new HashMap<String, Object>();
            prData.putAll(orchParameters);
            params.put("ParentData", prData);
            Account modifiedAccount = updateExistingAccount(existingAccount,
                    params, schemaAttributes);
            // Errors from modify, such as GenericProvisioningException, leave through the first
            // catch below and skip the request-status update.
            provisioningService.modify(modifiedAccount);
            __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
                    "entity - " + entityId + "modified successfully in target");
            // This runs only after the account was modified without an exception.
            APIUtils.updateOrchestrationParamForRequestStatus(processId,
                    orchestration);
        } catch (ApplicationInstanceNotFoundException
                | GenericAppInstanceServiceException
                | GenericProvisioningException | UserNotFoundException e) {
            isEventSuccess = false;
            __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                    e.getMessage());
            e.printStackTrace();
            // Both catch blocks log, print the stack trace and throw with the entity ID as the
            // only argument, so a failed call never returns normally.
            Object[] params = new Object[] { entityId };
            throw SSOIntegrationUtil.createEventFailedException(
                    "IAM-70700007", null,
                    this.getClass().getName(), e, params);
        } catch (Exception e) {
            isEventSuccess = false;
            __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                    e.getMessage());
            e.printStackTrace();
            Object[] params = new Object[] { entityId };
            throw SSOIntegrationUtil.createEventFailedException(
                    "IAM-70700007", null,
                    this.getClass().getName(), e, params);
        }
        // Only reached on success; the result carries no data of its own.
        return eventResult;
    }

    /**
     * Bulk variant: applies the single-entity steps to each target entity in turn, pairing the
     * i-th entity ID with the i-th bulk parameter map, so the parameter array must be at least as
     * long as the ID array.
     */
    @Override
    public BulkEventResult execute(long processId, long eventId,
            BulkOrchestration orchestration) {

        final String METHOD_NAME = "execute (bulk)";
        __.LOGGER.entering(this.getClass().getName(), METHOD_NAME);
        boolean isEventSuccess = true;
        BulkEventResult eventResult = new BulkEventResult();
        String entityIds[] = null;
        String userId = null;
        try {
            String appInstanceName =
                    SSOIntegrationUtil.getSSOApplicationName();
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                    "Application Instance Name = " + appInstanceName);

            ApplicationInstanceService applicationInstanceService =
                    Platform
                            .getService(ApplicationInstanceService.class);

            ApplicationInstance appInstance =
                    applicationInstanceService.findApplicationInstanceByName(
                            appInstanceName);

            long appInstanceKey = appInstance.getApplicationInstanceKey();

            List<SchemaAttribute> schemaAttributes = SSOIntegrationUtil
                    .getSchema(appInstance.getApplicationInstanceName());
            // The application instance, schema and services are looked up once and shared by every
            // entity in the loop.
            ProvisioningService provisioningService =
                    Platform.getService(ProvisioningService.class);;

            UserManager userMgr = Platform.getService(UserManager.class);

            OrchestrationTarget target = orchestration.getTarget();
            String entityType = target.getType();
            String operation = orchestration.getOperation();
            HashMap<String, Serializable>[] bulkOrchParams =
                    orchestration.getBulkParameters();
            entityIds = orchestration.getTarget().getAllEntityId();
            APIUtils.setEncryptedUserKeyInContext();
            Account existingAccount;
            long oiuKey = 0L;
            // The first entity that fails throws out of the loop, so later entities are not
            // processed, while accounts already modified stay modified, since compensate does
            // nothing.
            for (int i = 0; i < entityIds.length; i++) {
                String entityId = entityIds[i];
                HashMap orchParameters = bulkOrchParams[i];
                try {
                    // Same three-step account lookup as the single-entity execute, done with this
                    // entity's own parameter map.
                    existingAccount = (Account) orchParameters.get("Account");
                    if (null == existingAccount) {
                        String accountId =
                                (String) orchParameters.get("AccountKey");
                        if (null != accountId && !accountId.isEmpty()) {
                            existingAccount = provisioningService
                                    .getAccountDetails(Long.valueOf(accountId));
                        }
                    }
                    if (null == existingAccount) {
                        existingAccount = SSOIntegrationUtil
                                .getTargetLDAPAccountProvisionedToUser(entityId);
                    }
                    oiuKey = Long.parseLong(existingAccount.getAccountID());

                    userId = existingAccount.getUserKey();
                    __.LOGGER.logp(Level.FINE, this.getClass().getName(),
                            METHOD_NAME,
                            "userId: " + userId + " oiuKey: " + oiuKey);

                } catch (Exception e) {
                    isEventSuccess = false;
                    Object[] params = new Object[] { this.getClass().getName(),
                            appInstanceKey, e.getMessage() };
                    oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE,
                            this.getClass().getName(), METHOD_NAME,
                            "IAM-4060001", params);

                    // Unlike the log entry, the thrown exception names only the entity that
                    // failed.
                    throw SSOIntegrationUtil.createEventFailedException(
                            "IAM-70700007", null,
                            this.getClass().getName(), e,
                            new Object[] { entityId });
                }

                // Built fresh for each entity, so no "ParentData" or "Account" from an earlier
                // entity reaches a later one.
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("BeneficiaryKey", entityId);
                params.put("AccountKey",
                        existingAccount.getAccountID());
                params.put("Account", existingAccount);
                params.put("ChildData",
                        new HashMap<String, ArrayList<ChildTableRecord>>());
                HashMap<String, Object> prData = new HashMap<String, Object>();
                prData.putAll(orchParameters);
                params.put("ParentData", prData);
                Account modifiedAccount = updateExistingAccount(
                        existingAccount, params, schemaAttributes);
                provisioningService.modify(modifiedAccount);
                __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
                        "entity - " + entityId
                                + "modified successfully in target");

            }
        } catch (ApplicationInstanceNotFoundException
                | GenericAppInstanceServiceException
                | GenericProvisioningException | UserNotFoundException e) {
            isEventSuccess = false;
            __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                    e.getMessage());
            e.printStackTrace();
            // The whole ID array goes in as one argument; it is still null if the failure happened
            // before the IDs were read.
            Object[] params = new Object[] { entityIds };
            throw SSOIntegrationUtil.createEventFailedException(
                    "IAM-70700007", null,
                    this.getClass().getName(), e, params);
        } catch (Exception e) {
            isEventSuccess = false;
            __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                    e.getMessage());
            e.printStackTrace();
            Object[] params = new Object[] { entityIds };
            throw SSOIntegrationUtil.createEventFailedException(
                    "IAM-70700007", null,
                    this.getClass().getName(), e, params);
        }

        // Returned empty; per-entity outcomes are not recorded in it.
        return eventResult;
    }

    /**
     * No configuration is read; the parameters are ignored.
     */
    @Override
    public void initialize(HashMap<String, String> parameters) {
    }

    /**
     * Does nothing, so an account already modified by execute is not restored.
     */
    @Override
    public void compensate(long processId, long eventId,
            AbstractGenericOrchestration orchestration) {
    }

    /**
     * Returning false reports that the event is not cancelled by this handler.
     */
    @Override
    public boolean cancel(long processId, long eventId,
            AbstractGenericOrchestration orchestration) {
        return false;
    }

    @Override
    public boolean isApplicable(AbstractGenericOrchestration orchestration) {

        // A null context type still counts as not reconciliation, because RECON.equals(null) is
        // false; changes that arrive through reconciliation are not written back to the target.
        ContextManager.ContextTypes ctxType = ContextManager.getContextType();
        /*
         * Check condition * When connector based OAM is integrated and *
         * Operation is not performed through Reconciliation flow
         */
        return SSOIntegrationUtil.isConnectorBasedOAMIntegration()
                && !ContextManager.ContextTypes.RECON.equals(ctxType);

    }

    /**
     * This method is used to update the attributes of the target account.
     * 
     * @param existingAccount
     *            is the target account for which attributes are to be modified
     * @param orchParameters
     *            contains attributes to be modified
     * @param schemaAttributes
     *            schema attributes of the application instance
     * @return account object with modified attributes
     * @throws Exception
     */
    private Account updateExistingAccount(Account existingAccount,
            @SuppressWarnings("rawtypes") HashMap orchParameters,
            List<SchemaAttribute> schemaAttributes) throws Exception {
        // Mutates and returns the same Account instance, replacing its account data,
        // password-encryption flag and, when given, its service flag and validity dates.
        final String METHOD_NAME = "updateExistingAccount";
        // Both callers pass an empty map here, so the child data comes only from what
        // updateChildTableRecordDataMap makes of an empty input.
        HashMap<String, ArrayList<ChildTableRecord>> orchChildData =
                (HashMap<String, ArrayList<ChildTableRecord>>) orchParameters
                        .get("ChildData");

        // The whole parameter map, not only "ParentData", is converted into process form values
        // for this application instance.
        HashMap<String, Object> processParentData = SSOIntegrationUtil
                .convertOrchDataToProcessParentData(
                        existingAccount.getAppInstance(), orchParameters);
        HashMap<String, Object> orchParentData = (HashMap<String, Object>) orchParameters
                .get("ParentData");

        // equalsIgnoreCase is called on the directory type, so getDirectoryType must not return
        // null here.
        String directoryType = EntityUtil.getDirectoryType();

        String fieldSuffix = "MANAGER";
        if (directoryType
                .equalsIgnoreCase(SSOIntegrationConstants.DirectoryType.AD.getValue())) {
            fieldSuffix = "MANAGER_NAME";
        }

        // Example: for an account whose form is named UD_X, an AD directory gives
        // UD_X_MANAGER_NAME and any other type gives UD_X_MANAGER.
        String managerFormName = CommonUtil
                .getFormName(existingAccount.getAccountData().getFormKey())
                + "_" + fieldSuffix;

        Map<String, Object> paramsToAdd = getManagerDNfromKey(orchParentData,
                schemaAttributes, managerFormName);

        // Added after conversion, so a manager entry from getManagerDNfromKey overrides whatever
        // the converter put in that field, including setting it to null.
        processParentData.putAll(paramsToAdd);
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                "processParentData: " + processParentData);

        // The form key comes from the application instance's account form, while the existing UD
        // table primary key is kept so the same process form row is updated.
        AccountData objAccountData = new AccountData(
                String.valueOf(existingAccount.getAppInstance().getAccountForm()
                        .getFormKey()),
                existingAccount.getAccountData().getUdTablePrimaryKey(),
                processParentData);

        orchChildData = ProvisioningUtil.updateChildTableRecordDataMap(
                existingAccount.getAppInstance(), orchChildData);

        // Account password is always marked as encrypted.
        existingAccount.setAccountPasswordEncrypted(true);
        // The child data must be set before the account data is attached, since the account then
        // holds this AccountData object.
        objAccountData.setChildData(orchChildData);
        existingAccount.setAccountData(objAccountData);

        // If Service account flag is passed in orchestration,
        // set on target account
        Boolean serviceAccount =
                ProvisioningUtil.getServiceAccountFromOrchParameters(
                        orchParameters);
        // A null flag means the parameters carried none, and the account keeps its current value;
        // it is set only when it differs.
        if (null != serviceAccount) {
            if (existingAccount
                    .isServiceAccount() != serviceAccount.booleanValue()) {
                existingAccount.setServiceAccount(serviceAccount);
            }
        }

        // The start date is applied only when "ParentData" holds the key, and its value is parsed
        // by the date helper. Absent keys leave the account's existing dates untouched, and the
        // end date below follows the same rule.
        if (orchParentData != null && orchParentData.containsKey("startDate")) {
            Date sunriseDate = CommonUtil.getDateParamFromOrchParameters(
                    orchParameters, "ParentData", "startDate");
            existingAccount.setValidFromDate(sunriseDate);
            __.LOGGER.logp(Level.FINE, this.getClass().getName(),
                    "sunrise date:", sunriseDate + " for account: "
                            + existingAccount.getAccountID());
        }

        if (orchParentData != null && orchParentData.containsKey("endDate")) {
            Date sunsetDate = CommonUtil.getDateParamFromOrchParameters(
                    orchParameters, "ParentData", "endDate");
            existingAccount.setValidToDate(sunsetDate);
            __.LOGGER.logp(Level.FINE, this.getClass().getName(),
                    "sunset date:", sunsetDate + " for account: "
                            + existingAccount.getAccountID());
        }

        return existingAccount;
    }

    /**
     * This method is used to set the LDAP DN value for the Manager.
     * 
     * @param orchParentData
     *            parent data from the orchestration
     * @param schemaAttributes
     *            schema attributes of the application instance
     * @param managerFormName
     *            form field name that receives the manager DN
     * @return map of the manager form field to its DN
     * @throws Exception
     */
    Map<String, Object> getManagerDNfromKey(
            HashMap<String, Object> orchParentData,
            List<SchemaAttribute> schemaAttributes, String managerFormName)
            throws Exception {

        // Example: a Long key 42 becomes "42", while a missing key or one mapped to null leaves
        // managerKey null. orchParentData itself must be non-null, which holds for both callers
        // because they always pass a HashMap copy.
        String managerKey = (orchParentData
                .get("usr_manager_key") == null) ? null
                        : String.valueOf(orchParentData
                                .get("usr_manager_key"));

        Map<String, Object> schemaParams = new HashMap<>();

        // A non-empty key makes the User entity be fetched with only "LDAP DN" requested. A found
        // DN gives a one-entry map of form field to DN, while a missing user or an empty DN gives
        // an empty map and a warning, so the converted field value is left as is.
        if (managerKey != null && !managerKey.isEmpty()) {

            Set<String> retAttr = new HashSet<>();
            retAttr.add("LDAP DN");
            EntityManager entityManager = Platform.getService(EntityManager.class);
            Entity userEntity = entityManager.findEntity("User", managerKey,
                    retAttr);

            if (userEntity != null) {
                String managerDN = (String) userEntity
                        .getAttribute("LDAP DN");

                if (managerDN != null && !managerDN.isEmpty()) {
                    schemaParams.put(managerFormName, managerDN);
                } else {
                    __.LOGGER.warning("DN value not found for manager with key:"
                            + managerKey);
                }

            } else {
                __.LOGGER.warning("Manager with key " + managerKey + " not found");
            }
        } else if(orchParentData.containsKey("usr_manager_key")) {
            schemaParams.put(managerFormName, null);
        }

        return schemaParams;
    }
}
