package oracle.iam.ssointg.impl.handlers.account;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.AccountData;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.FormField;
import oracle.iam.provisioning.vo.FormInfo;
import oracle.iam.ssointg.api.SSOIntegrationConstants;
import oracle.iam.ssointg.util.SSOIntegrationUtil;

/**
 * Post-process handler that clears the lock state on the user's LDAP account in the SSO
 * application instance by writing reset values to the provisioned account. It runs only outside
 * reconciliation and when connector-based OAM integration is on.
 */
public class UnlockLDAPAccountPostProcessHandler implements PostProcessHandler, ConditionalEventHandler{

    @Override
    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        final String METHOD_NAME = "execute";
        HandlerLog.LOGGER.entering(getClass().getName(), METHOD_NAME);
        boolean isEventSuccess = true;
        EventResult eventResult = new EventResult();
        try {
            // get the name of the SSO app instance
            String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();
            HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "appInstanceName: "+appInstanceName);

            // get the necessary OIM services
            ApplicationInstanceService applicationInstanceService = Platform.getService(ApplicationInstanceService.class);
            ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
            UserManager userMgr = Platform.getService(UserManager.class);
            // get the application instance
            ApplicationInstance appInstance = applicationInstanceService.findApplicationInstanceByName(appInstanceName);
            // The account form key becomes the form key of the AccountData below. If the instance
            // or its form is missing, the exception is caught, logged and fails the event like any
            // other failure.
            long sdkKey = appInstance.getAccountForm().getFormKey();
            HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "sdkKey: "+sdkKey);
            // get the userid
            String userId = orchestration.getTarget().getEntityId();
            // get the request parameters
            HashMap<String, Serializable> orchParams = orchestration.getParameters();
            // log the orchestration parameters
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Serializable> entry: orchParams.entrySet()) {
                // keep password values out of the log
                Object value = entry.getKey() != null && entry.getKey().toLowerCase().contains("password") ? "****" : entry.getValue();
                sb.append("    key: "+entry.getKey()+" value: "+value+"\n");
            }
            HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "orchParams:\n"+sb.toString());
            // copy the parameters so they can be set on the user object
            HashMap<String, Object> userOrchParams = new HashMap();
            // The copy widens the values to Object, which is the map type getUserContainerDN
            // takes.
            orchParams.forEach(userOrchParams::put);
            // load only the manually locked attribute
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
            // Only the manual-lock attribute is fetched, and the other attributes set on the user
            // come from the orchestration parameters. The false argument means the user is looked
            // up by key, not by login.
            User user = userMgr.getDetails(userId, retAttrs, false);
            String manuallyLocked = user.getManuallyLocked();
            // If password operation, check the manual lock flag. skip operation if user is manually locked.
            if((orchestration.getOperation().equals(UserManagerConstants.Operations.CHANGE_PASSWORD.toString()) ||
                    orchestration.getOperation().equals(UserManagerConstants.Operations.RESET_PASSWORD.toString())) &&
                    manuallyLocked != null && manuallyLocked.equals("1")){
                HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "User "+userId+" manually locked in OIM. Skipping unlock");
                return eventResult;
            }
            // set the attributes from the input parameters on the user
            for (String attributeName : userOrchParams.keySet()) {
                // Values are read from the original map, so they are the same objects as in the
                // copy.
                user.setAttribute(attributeName, orchParams.get(attributeName));
            }
            // The container DN, RDN attribute and RDN mapping go on the user under fixed names
            // before conversion.
            String userContainerDN = SSOIntegrationUtil.getUserContainerDN(userOrchParams);
            user.setAttribute("Container DN", userContainerDN);
            user.setAttribute("rdn", SSOIntegrationUtil.getRDNAttribute());
            user.setAttribute("rdn_name", SSOIntegrationUtil.getRDNAttributeMapping());
            // convert the data to convertUserDataToAccountData and set in AccountData
            HashMap<String, Object> accountData = convertUserDataToAccountData(appInstance, user);
            // set in AccountData
            AccountData acctData = new AccountData(String.valueOf(sdkKey), null, accountData);
            HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "accountData: "+acctData.getData());
            // get the provisioned account for the user
            Account existingAccount = SSOIntegrationUtil.getTargetLDAPAccountProvisionedToUser(userId);
            // set the accountData on the account
            existingAccount.setAccountData(acctData);
            // update the account
            provisioningService.modify(existingAccount);
            HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "User "+userId+" unlocked successfully");
        } catch (Exception ex) {
            HandlerLog.LOGGER.log(Level.SEVERE, "UnlockLDAPAccountPostProcessHandler.execute: exception: "+ex.getMessage());
            Writer sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            HandlerLog.LOGGER.log(Level.SEVERE, sw.toString());
            if (ex.getCause() != null) {
                sw = new StringWriter();
                pw = new PrintWriter(sw);
                ex.getCause().printStackTrace(pw);
                HandlerLog.LOGGER.log(Level.SEVERE, sw.toString());
            }
            isEventSuccess = false;
            Object[] params = { orchestration.getTarget().getEntityId() };
            throw SSOIntegrationUtil.createEventFailedException("IAM-70700001", null, this.getClass().getName(),
                    ex, params);
        }
        HandlerLog.LOGGER.exiting(getClass().getName(), METHOD_NAME);
        return eventResult;
    }

    @Override
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        final String METHOD_NAME = "execute(bulk)";
        boolean isEventSuccess = true;
        BulkEventResult result = new BulkEventResult();
        try {
            // get the name of the SSO app instance
            String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();
            HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, ": appInstanceName: "+appInstanceName);

            // get the necessary OIM services
            ApplicationInstanceService applicationInstanceService = Platform.getService(ApplicationInstanceService.class);
            ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
            UserManager userMgr = Platform.getService(UserManager.class);
            // get the application instance
            ApplicationInstance appInstance = applicationInstanceService.findApplicationInstanceByName(appInstanceName);
            long sdkKey = appInstance.getAccountForm().getFormKey();
            HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "sdkKey: "+sdkKey);
            // get bulk parameters
            HashMap<String, Serializable>[] bulkOrchParams = orchestration.getBulkParameters();
            // get the userids
            String[] userIds = orchestration.getTarget().getAllEntityId();
            // iterate each user and unlock the account on target
            for (int orchIndex = 0; orchIndex < userIds.length; orchIndex++) {
                String userId = userIds[orchIndex];
                HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "userId: "+userId);
                try {
                // get the user from OIM
                Set<String> retAttrs = new HashSet<String>();
                retAttrs.add(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
                User user = userMgr.getDetails(userId, retAttrs, false);
                String manuallyLocked = user.getManuallyLocked();
                // If password operation, check the manual lock flag. skip operation if user is manually locked.
                if((orchestration.getOperation().equals(UserManagerConstants.Operations.CHANGE_PASSWORD.toString()) ||
                        orchestration.getOperation().equals(UserManagerConstants.Operations.RESET_PASSWORD.toString())) &&
                        manuallyLocked != null && manuallyLocked.equals("1")){
                    HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "User "+userId+" manually locked in OIM. Skipping unlock");
                    // Skips just this user, and the remaining users are still processed.
                    continue;
                }
                // The parameter array is indexed by the same position as the user ID, so both
                // arrays must be in the same order and at least as long as userIds.
                HashMap<String, Serializable> orchParams = bulkOrchParams[orchIndex];
                // log the orchestration parameters
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Serializable> entry: orchParams.entrySet()) {
                    // keep password values out of the log
                    Object value = entry.getKey() != null && entry.getKey().toLowerCase().contains("password") ? "****" : entry.getValue();
                    sb.append("    key: "+entry.getKey()+" value: "+value+"\n");
                }
                HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "orchParams:\n"+sb.toString());
                // copy the parameters so they can be set on the user object
                HashMap<String, Object> userOrchParams = new HashMap();
                orchParams.forEach(userOrchParams::put);
                // set the attributes from the input parameters on the user
                for (String attributeName : userOrchParams.keySet()) {
                    user.setAttribute(attributeName, orchParams.get(attributeName));
                }
                String userContainerDN = SSOIntegrationUtil.getUserContainerDN(userOrchParams);
                user.setAttribute("Container DN", userContainerDN);
                user.setAttribute("rdn", SSOIntegrationUtil.getRDNAttribute());
                user.setAttribute("rdn_name", SSOIntegrationUtil.getRDNAttributeMapping());
                // convert the data to convertUserDataToAccountData and set in AccountData
                HashMap<String, Object> accountData = convertUserDataToAccountData(appInstance, user);
                // set in AccountData
                AccountData acctData = new AccountData(String.valueOf(sdkKey), null, accountData);
                HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, " accountData: "+acctData.getData());
                // get the provisioned account for the user
                Account existingAccount = SSOIntegrationUtil.getTargetLDAPAccountProvisionedToUser(userId);
                // set the accountData on the account
                existingAccount.setAccountData(acctData);
                // update the account
                provisioningService.modify(existingAccount);
                HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "User "+userId+" unlocked successfully");
                } catch (Exception ex) {
                    HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "Unlock failed for user "+userId, ex);
                    isEventSuccess = false;
                }
            }
        } catch (Exception ex) {
            Writer sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, sw.toString());
            if (ex.getCause() != null) {
                sw = new StringWriter();
                pw = new PrintWriter(sw);
                ex.getCause().printStackTrace(pw);
                HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, sw.toString());
            }
            isEventSuccess = false;
            throw SSOIntegrationUtil.createEventFailedException("IAM-70700001", null, this.getClass().getName(),
                    ex, null);
        }
        HandlerLog.LOGGER.exiting(getClass().getName(), METHOD_NAME);
        return result;
    }


    @Override
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    @Override
    public void initialize(HashMap<String, String> parameters) {

    }

    @Override
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

    }
    
    @Override
    public boolean isApplicable(AbstractGenericOrchestration orchestration) {
        final String METHOD_NAME = "isApplicable";
        // Returns false during reconciliation, so reconciled changes never trigger a write back to
        // the target.
        ContextManager.ContextTypes ctxType = ContextManager.getContextType();
        // Return false if recon context else return true
        boolean isApplicable = SSOIntegrationUtil.isConnectorBasedOAMIntegration() && 
                                            !(ContextManager.ContextTypes.RECON.equals(ctxType));
        HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "isApplicable = "+isApplicable);
        return isApplicable;
    }

    /**
     * Convert the ID Store User data to Target Account Data to be able to be passed to OIM API for provisioning Account 
     * 
     * @param appInstance
     * @param user
     * @return
     * @throws Exception 
     */
    private HashMap<String, Object> convertUserDataToAccountData(ApplicationInstance appInstance, 
                                                                 User user) throws Exception{
        // Builds the account form data from three lock-reset values, matched by form field label
        // and stored under the field name. A field labelled with the OB_LOCKED_ON display name
        // gets "", the login try count field gets "0", and the locked-out field gets "0". The user
        // argument is not read here.
        final String METHOD_NAME = "convertUserDataToAccountData";
        // get the schema attributes associated with the target app template
        List<SchemaAttribute> schemaAttributes = SSOIntegrationUtil.getSchema(appInstance.getApplicationInstanceName());
        HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "schemaAttributes: "+schemaAttributes);
        // lock attributes to reset on the target account
        Map<String, Object> schemaParams = new HashMap();
        // An empty string clears the lock timestamp on the target.
        schemaParams.put(SSOIntegrationConstants.OAMAttributes.OB_LOCKED_ON.getDisplayName(), "");
        schemaParams.put(SSOIntegrationConstants.OAMAttributes.OB_LOGIN_TRY_COUNT.getDisplayName(), "0");
        // reset the account locked-out flag
        schemaParams.put(SSOIntegrationConstants.ACCOUNT_IS_LOCKED_OUT, "0");
        HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "schemaParams: "+schemaParams);
        FormInfo objFormInfo = appInstance.getAccountForm();
        long formKey = objFormInfo.getFormKey();
        // get the form fields of the SDK form in target application instance
        List<FormField> formFields = objFormInfo.getFormFields();
        HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "formFields: "+formFields);
        HashMap<String, Object> accountData = new HashMap();
        // Set the attributes
        formFields.stream().forEach(formField -> {
            // get the target attribute name from formField label
            String label = formField.getLabel();
            HandlerLog.LOGGER.logp(Level.FINE, getClass().getName(), METHOD_NAME, "checking formField label: "+label);

            // Fields whose labels are not among the three reset keys are left out of the map, so
            // the modify leaves their target values alone.
            if (schemaParams.containsKey(label)) {
                // get the value using the target attribute name
                Object value = schemaParams.get(label);
                if (value instanceof Date) {
                    // Convert the Date to LDAP format
                    value = SSOIntegrationUtil.formatDateToLDAPFormat((Date) value, "yyyyMMddHHmmss");
                }
                HandlerLog.LOGGER.logp(Level.FINE, getClass().getName(), METHOD_NAME, "adding formField name: "+formField.getName()+" value: "+value);
                // now set the field value in target account
                accountData.put(formField.getName(), value);
            } else {
                HandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "schemaParams does NOT contain formField label: "+label);
            }
        });
        // Get the name of IT Resource field from Process form
        String itResourceFieldName = ProvisioningUtil.getITResourceFieldFromProcesssForm(formKey);
        // set the IT Resource value in the accountData HashMap
        if (itResourceFieldName != null && !itResourceFieldName.isEmpty()) {
            accountData.put(itResourceFieldName, String.valueOf(appInstance.getItResourceKey()));
        }
        return accountData;
    }
}
