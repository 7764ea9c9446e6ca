/*
 * Provisions a directory account in the configured SSO application instance after a user is
 * created, when connector-based SSO integration is on. isApplicable turns the handler on or off,
 * and both execute methods then take the same path. They load the user, add the organization name
 * and a generated common name if one is missing, and copy and trim the orchestration parameters.
 * They then decrypt the password onto the user, add the container DN and RDN settings, map user
 * attributes to account form fields in convertUserDataToAccountData, provision the account and
 * check its status. On success the LDAP GUID and DN go back onto the user. The single execute
 * records the outcome in inter-event data, while the bulk execute collects failures per entity and
 * fails the whole event only when every entity failed.
 */
package oracle.iam.ssointg.impl.handlers.account;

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
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.context.NoContextException;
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
import oracle.iam.platform.kernel.vo.PostProcessOnlyOrchestration;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.AccountData;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.ssointg.api.SSOIntegrationConstants;
import oracle.iam.ssointg.impl.handlers.account.commonname.CommonNameUtil;
import oracle.iam.ssointg.util.SSOIntegrationUtil;

/**
 * Implementing ConditionalEventHandler adds isApplicable, which decides whether the execute
 * methods are used for a given orchestration.
 */
public class CreateLDAPAccountPostProcessHandler implements
		PostProcessHandler, ConditionalEventHandler {

	/**
	 * Context key whose value names the reconciliation profile that raised the event.
	 */
	final String PROFILENAME = "profileName";
	/**
	 * Substring looked for anywhere in the profile name, not an exact profile name.
	 */
	final String SSOTRUSTEDAPP = "SSOTrusted";
	
    @Override    
	public boolean isApplicable(AbstractGenericOrchestration orchestration) 
	{      
        // The reconciliation profile checks below apply only in a RECON context; in any other
        // context the result depends only on the integration flag.
        ContextManager.ContextTypes ctxType = ContextManager.getContextType();
        
        boolean isConnectorBasedOAMIntegrationEnabled = SSOIntegrationUtil.isConnectorBasedOAMIntegration();
        
        __.LOGGER.fine("CreateLDAPAccountPostProcessHandler.isApplicable.isConnectorBasedIntegration? = " + isConnectorBasedOAMIntegrationEnabled );
        
        boolean isSSOIntegrationRecon = false;
        
        if (ContextManager.ContextTypes.RECON.equals(ctxType))
        {
            String profileName = (String)ContextManager.getValue(PROFILENAME);
            
            String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();
      
        	__.LOGGER.fine( "CreateLDAPAccountPostProcessHandler.isApplicable found profileName = " + profileName );
      
        	// Profile names are matched case-insensitively against two fixed names and the SSO
        	// application name, or by containing SSOTrusted; for example a profile named "Corp
        	// SSOTrusted Feed" sets isSSOIntegrationRecon, so the handler does not run for users
        	// coming from that source.
        	if ( profileName.equalsIgnoreCase("AD Authoritative") || profileName.equalsIgnoreCase("OID Trusted App") || (profileName.indexOf(SSOTRUSTEDAPP) > -1) || profileName.equalsIgnoreCase(appInstanceName))
        	{
                isSSOIntegrationRecon = true;
            }
        }    
        
        // Applicable only when connector-based integration is on and the event is not
        // reconciliation from one of those matched profiles.
        boolean isEligible = isConnectorBasedOAMIntegrationEnabled && !isSSOIntegrationRecon;
        
        return isEligible; 
    }

    /**
     * Provisions one user's SSO account; any exception is logged and rethrown as an event-failed
     * exception carrying the entity id, and in every case the finally block records the outcome
     * for later handlers.
     */
    public EventResult execute(long processId, long eventId,
                               Orchestration orchestration) {
        final String METHOD_NAME = "execute (bulk)";
        __.LOGGER.entering(this.getClass().getName(), METHOD_NAME);
        __.LOGGER.fine("Entering " + this.getClass().getName());
        boolean isEventSuccess = true;
        
        String entityId = "";

        EventResult eventResult = new EventResult();
	
        String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();

        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "Application Instance Name = " + appInstanceName);
	
        ApplicationInstanceService applicationInstanceService = Platform.getService(ApplicationInstanceService.class);
        ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
        
        UserManager userMgr = Platform.getService(UserManager.class);
        OrganizationManager orgMgr = Platform.getService(OrganizationManager.class);
        
        // Sentinel meaning provision never returned an account key; the finally block reads it to
        // detect a failure before provisioning.
        long oiuKey=-1;
        
        try
        {
            OrchestrationTarget target = orchestration.getTarget();
            HashMap<String, Serializable> orchParams = orchestration.getParameters();
            String entityType = target.getType();
            String operation = orchestration.getOperation();
            entityId = target.getEntityId();          
			
			// retrieving org name through API
			User user = userMgr.getDetails(entityId, new HashSet<String>(), false);
			// The organization name is looked up through the user's organization key and stored in
			// the orchestration parameters so that getUserContainerDN, which reads a copy of them,
			// can see it.
			Set<String> orgAttrs = new HashSet<String>();
			orgAttrs.add("Organization Name");
			Organization org = orgMgr.getDetails(user.getOrganizationKey(), orgAttrs, false);
			orchParams.put("Organization Name", (String)org.getAttribute("Organization Name"));

            // A common name is generated only when the event did not supply one;
            // generateCommonName writes it into orchParams, where it is read back on the next
            // lines.
            if (orchParams.get(UserManagerConstants.AttributeName.COMMONNAME.getId()) == null)
            {
                generateCommonName(entityId, orchestration, orchParams);
                
                /*
                 * The params map built below does not carry the generated CN value,
                 * so it is set on the user object instead.
                 */
                user.setAttribute(UserManagerConstants.AttributeName.COMMONNAME.getId(), (String) orchParams.get(UserManagerConstants.AttributeName.COMMONNAME.getId()));
            }

            // Copy of the parameters with ContextAware values unwrapped and strings trimmed; here
            // it is used only to read the password.
            Map<String, Serializable> params = new HashMap<String, Serializable>();
            
            if (orchParams != null) 
            {
                for (String name : orchParams.keySet()) {
                    Serializable value = orchParams.get(name);
                    
                    // unwrap context-aware values

                    if (value instanceof ContextAware) {
                        // ContextAware wrappers are replaced by the object they carry, so the
                        // checks below see the real value type.
                        value = (Serializable) ((ContextAware)value).getObjectValue();
                    }
                    
                    if (value instanceof String)
                    {
                        // For example "  jdoe " becomes "jdoe".
                        value = ((String)value).trim();
                    }
                    
                    if (value instanceof Map)
                    {
                        // String entries of a map value are trimmed inside that same map object
                        // rather than in a new map, so the change is visible wherever that map is
                        // referenced.
                        Map myVal = (Map) value;
                        for (Object key : myVal.keySet())
                        {
                            Object mlsVal = myVal.get(key);
                            if (mlsVal != null && mlsVal instanceof String)
                            {
                                myVal.put(key, ((String)mlsVal).trim());
                            }
                        }
                    }
                    
                    params.put(name, value);
                    
                }
            }
            
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entity type = " + entityType);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entityId = " + entityId);
            
            // Look up the application instance
            ApplicationInstance appInstance = applicationInstanceService.findApplicationInstanceByName(appInstanceName);
            
            // Find provisioning user form 
            
            long sdkKey = appInstance.getAccountForm().getFormKey();  
            
            // Untrimmed copy typed as Object values, including the organization name added above,
            // as getUserContainerDN expects.
            HashMap<String, Object> userOrchParams = new HashMap<String, Object>();
            orchParams.forEach(userOrchParams::put);
                 
            // The password in the parameters is decrypted with the named key before being set on
            // the user, so the account data built from the user carries the decrypted value.
            String encPassword = params.get(UserManagerConstants.AttributeName.PASSWORD.getId()).toString();
            
            user.setAttribute(UserManagerConstants.AttributeName.PASSWORD.getId(), oracle.iam.platform.utils.crypto.CryptoUtil.decrypt(encPassword,"DBSecretKey"));
            
            // Container DN and RDN settings are set on the user only so that
            // convertUserDataToAccountData picks them up when the schema maps these identity
            // attributes.
            String userContainerDN = SSOIntegrationUtil.getUserContainerDN(userOrchParams);
            user.setAttribute("Container DN", userContainerDN);
            user.setAttribute("rdn", SSOIntegrationUtil.getRDNAttribute());
            user.setAttribute("rdn_name", SSOIntegrationUtil.getRDNAttributeMapping());

            HashMap<String, Object> accountData = convertUserDataToAccountData(appInstance, user);
            
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "AccountData: " + accountData);  
            
            // The account data is tied to the application instance's account form through the form
            // key, passed as a string.
            AccountData acctData = new AccountData(String.valueOf(sdkKey), null, accountData);
            
            Account account = new Account(appInstance, acctData);

            // provision returns the account key, and the account is then read again because only
            // the stored account carries the resulting status.
            oiuKey = provisioningService.provision(entityId, account);
            
            account = provisioningService.getAccountDetails(oiuKey);
            
            String accountStatus = account.getAccountStatus();

            // Any status other than PROVISIONED, compared case-insensitively, counts as failure;
            // no exception is thrown then, but the finally block records Failure.
            isEventSuccess = accountStatus.equalsIgnoreCase(ProvisioningConstants.ObjectStatus.PROVISIONED.toString());
            
            __.LOGGER.logp(Level.INFO, this.getClass().toString(), METHOD_NAME, "User: {"+entityId+":"+orchParams.get(UserManagerConstants.AttributeName.USER_LOGIN.getId())+"}:: SSO Account provisioning status: "+accountStatus);
            
            // GUID and DN write-back happens only for a provisioned account.
            if (isEventSuccess) 
            {
                // update the user with guid and dn attributes
                
                SSOIntegrationUtil.updateLDAPAttrsForUserInOIM(user, account);
            }
        } 
        catch (Exception e) 
        {
            // Set before rethrowing so the finally block records Failure.
            isEventSuccess = false;
            __.LOGGER.logp(Level.SEVERE, this.getClass().toString(), METHOD_NAME, e.toString(), e);
            Object params[] = {entityId};
            throw SSOIntegrationUtil.createEventFailedException("IAM-70700001", null, this.getClass().getName(), e, params);
        } 
        finally 
        {
            // The finally block runs on both the normal and the exception path; Failure is
            // recorded if the status check failed or oiuKey is still -1 because provisioning never
            // returned.
            String accountCreationStatus = "Success";
            HashMap<String, Serializable> ieData = orchestration.getInterEventData();
            if (!isEventSuccess || oiuKey==-1){
                accountCreationStatus = "Failure";
            }
            ieData.put("LDAP_AccountCreationStatus", accountCreationStatus);
            orchestration.setInterEventData(ieData);
        }
        // The returned EventResult carries no data; the outcome travels through the inter-event
        // data and the exception.
        return eventResult;
    }


    /**
     * Bulk variant: each entity is processed in its own try block so one failure does not stop the
     * rest, and failures are gathered rather than thrown one by one.
     */
    public BulkEventResult execute(long prcId, long evtId, BulkOrchestration orch) {
        
        final String METHOD_NAME = "execute (bulk)";
        __.LOGGER.entering(this.getClass().getName(), METHOD_NAME);
        __.LOGGER.fine("Entering " + this.getClass().getName());
        String entityId = "";

        BulkEventResult eventResult = new BulkEventResult();
        // Create an array List to store the indexes of all failed events
        List<Integer> failureIdsList = new ArrayList<Integer>();
            
        // Create a map which will store the failed event and the corresponding event result
        HashMap<AbstractGenericOrchestration, EventResult> resultMap = new HashMap<AbstractGenericOrchestration, EventResult>();
        
        // Every entity id attempted is added here, whether it succeeds or fails.
        ArrayList<String> eIDs = new ArrayList<String>();
        
        //get orchestation target
        OrchestrationTarget target = orch.getTarget();
        //get bulk orchestration parameters
        HashMap<String, Serializable>[] orchParamArray = orch.getBulkParameters();
        //get all entity Ids
        String[] entityIds = orch.getTarget().getAllEntityId();
  
    	String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();

        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "Application Instance Name = " + appInstanceName);

        ApplicationInstanceService applicationInstanceService = Platform.getService(ApplicationInstanceService.class);
        ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
        
        UserManager userMgr = Platform.getService(UserManager.class);
        
        long oiuKey = -1;
        ApplicationInstance appInstance = null;
        long sdkKey = -1;
        try {
            // The application instance and form key are resolved once for all entities; a failure
            // here aborts the whole bulk event before any entity is processed.
            appInstance = applicationInstanceService.findApplicationInstanceByName(appInstanceName);      
            
            sdkKey = appInstance.getAccountForm().getFormKey();
        }
        catch (Exception e) {
            throw SSOIntegrationUtil.createEventFailedException("IAM-707000001", null, this.getClass().getName(), e, null);
        }
        
        String entityType = target.getType();
        String operation = orch.getOperation();
        //loop through all entity Ids
        for (int i = 0; i < entityIds.length; i++) 
        {
        // Per-entity try: an exception is turned into a failure entry for index i, and the loop
        // moves on to the next id.
        try
            {              
                boolean isEventSuccess = true;
                entityId = entityIds[i];
                eIDs.add(entityId);
                
                User user = userMgr.getDetails(entityId, new HashSet<String>(), false);

                // orchParamArray is index-aligned with entityIds, so entry i holds the parameters
                // of entityIds[i], and the generated common name is written into that entry.
                if (orchParamArray[i].get(UserManagerConstants.AttributeName.COMMONNAME.getId()) == null)
                {
                    generateCommonName(entityId, orch, orchParamArray[i]);
                    
                    /*
                     * The params map built below does not carry the generated CN value,
                     * so it is set on the user object instead.
                     */
                    user.setAttribute(UserManagerConstants.AttributeName.COMMONNAME.getId(), (String) orchParamArray[i].get(UserManagerConstants.AttributeName.COMMONNAME.getId()));
                }

                Map<String, Serializable> params = new HashMap<String, Serializable>();
                  
                 if (orchParamArray[i] != null)
                 {
                    for (String name : orchParamArray[i].keySet()) {
                        Serializable value = orchParamArray[i].get(name);
                      
                        // unwrap context-aware values
                        
                        if (value instanceof ContextAware) {
                            value = (Serializable) ((ContextAware)value).getObjectValue();
                        }
  
                        if (value instanceof String)
                        {
                            value = ((String)value).trim();
                        }
                      
                        if (value instanceof Map)
                        {
                            Map myVal = (Map) value;
                            for (Object key : myVal.keySet())
                            {
                                Object mlsVal = myVal.get(key);
                                if (mlsVal != null && mlsVal instanceof String)
                                {
                                    myVal.put(key, ((String)mlsVal).trim());
                                }
                            }
                        }
                      
                        params.put(name, value);
                    }
                 }
                 
                 RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entity type = " + entityType);
                 RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
                 RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entityId = " + entityId);
                 HashMap<String, Object> userOrchParams = new HashMap<String, Object>();
                 orchParamArray[i].forEach(userOrchParams::put);
               
                 // Same password handling as the single execute: the value is read from the
                 // trimmed copy and decrypted onto the user.
                 String encPassword = params.get(UserManagerConstants.AttributeName.PASSWORD.getId()).toString();
                 user.setAttribute(UserManagerConstants.AttributeName.PASSWORD.getId(), CryptoUtil.decrypt(encPassword,"DBSecretKey"));
               
                 String userContainerDN = SSOIntegrationUtil.getUserContainerDN(userOrchParams);
                 user.setAttribute("Container DN", userContainerDN);
                 user.setAttribute("rdn", SSOIntegrationUtil.getRDNAttribute());
                 user.setAttribute("rdn_name", SSOIntegrationUtil.getRDNAttributeMapping());  
                 
                 HashMap<String, Object> accountData = convertUserDataToAccountData(appInstance, user);
               
                 RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "AccountData: " + accountData);
                 
                 AccountData acctData = new AccountData(String.valueOf(sdkKey), null, accountData);
                 
                 Account account = new Account(appInstance, acctData);
                 //provision account
                 oiuKey = provisioningService.provision(entityId, account);
                 account = provisioningService.getAccountDetails(oiuKey);
                 //get account status
                 String accountStatus = account.getAccountStatus();
                 isEventSuccess = accountStatus.equalsIgnoreCase(ProvisioningConstants.ObjectStatus.PROVISIONED.toString());
                
                 // Success needs both the PROVISIONED status and a real account key before the
                 // LDAP attributes are written back.
                 if (isEventSuccess && (oiuKey != -1)) 
                 {
                    // successfully provisioned. So now update the LDAP Attributes in OIM.
                    SSOIntegrationUtil.updateLDAPAttrsForUserInOIM(user, account);
                 }
                 else
                 {
                    // A non-provisioned status becomes a warning rather than a failure reason, but
                    // index i is still counted as failed.
                    EventResult eResult = new EventResult();
                    String warning = "Provisioning incomplete for account " +  user.getLogin() + " during batch processing while reconciling from a trusted source. Provisioning status = " + accountStatus;
                    eResult.addWarning(warning);
                    failureIdsList.add(i);
                    //create an orchestration of type PostProcessOnly
                    PostProcessOnlyOrchestration failurePPOO =
                    SSOIntegrationUtil.createPostProcessOrchestration(orch, i, entityId);
                    // Results are keyed by a PostProcessOnly orchestration built for the failed
                    // entity, not by the bulk orchestration.
                    resultMap.put(failurePPOO,eResult);
                    __.LOGGER.severe( warning );                        
                 }
            }
            catch (Exception e) 
            {
                // An exception becomes the failure reason of this entity's result, and it is
                // recorded the same way as a status failure.
                EventResult eResult = new EventResult();
                eResult.setFailureReason(e);
                failureIdsList.add(i);
                //create an orchestration of type PostProcessOnly
                PostProcessOnlyOrchestration failurePPOO = SSOIntegrationUtil.createPostProcessOrchestration(orch, i, entityId);
                resultMap.put(failurePPOO,eResult);
                
                __.LOGGER.severe( e.toString() );    
            }
        }
        // Set the target's all entity ids attribute with the IDs of the processed events
        orch.getTarget().setAllEntityId(eIDs.toArray(new String[0]));
    
        // Example: with 5 entities where indexes 1 and 3 fail, the failures are filtered out and
        // the event goes on with the other 3; only when all 5 fail is an event-failed exception
        // thrown.
        if (!failureIdsList.isEmpty()) 
        {
            //filter failures from orchestration
            SSOIntegrationUtil.filterFailuresFromOrchestration(orch, entityIds, failureIdsList, eIDs.size());
            if (failureIdsList.size() == entityIds.length) 
            {
                // All the events failed
                throw SSOIntegrationUtil.createEventFailedException("IAM-70700001", null, this.getClass().getName(), null, null);
            }
        }
        
        // The result map holds entries only for failed entities.
        eventResult.setResultMap(resultMap);
        
        return eventResult;        
    
    }

    /**
     * Returns false and does no cancellation work.
     */
    public boolean cancel(long prcId, long evtId,
                          AbstractGenericOrchestration orch) {
        return false;
    }

    
    /**
     * Configuration parameters are ignored.
     */
    public void initialize(HashMap<String, String> parameters) {
    }
    
    /**
     * No compensation is performed.
     */
    public void compensate(long processId, long eventId, 
                            AbstractGenericOrchestration orch){
    
    }

    // ******************************************************************************************
    // Utility methods
    // ******************************************************************************************
    
    private HashMap<String, Object> convertUserDataToAccountData(ApplicationInstance appInstance, User user) throws Exception {
        // Builds the account form data from the user by way of the application schema, keyed by
        // schema display names, and has SSOIntegrationUtil.createAccountData convert the result.
        final String METHOD_NAME = "convertUserDataToAccountData";
        String ALT_MANAGER_NAME = "Manager";
        List<SchemaAttribute> schemaAttributes = SSOIntegrationUtil.getSchema(appInstance.getApplicationInstanceName());
        // Each schema attribute whose identity attribute the user holds stores the user's value
        // under its trimmed display name; for example, display name "Given Name " with a value on
        // the user gives the key "Given Name".
        Map<String,Object> schemaParams = new HashMap<>();
        // getting all attributes which we need
        schemaAttributes.stream()
                .filter(attr -> user.getAttributes().containsKey(attr.getIdentityAttribute()))
                .forEach(attr -> schemaParams.put(attr.getDisplayName().trim(),
                        user.getAttribute(attr.getIdentityAttribute())));
        // putting displayname base user attributes
        schemaAttributes.stream()
                .filter(s -> s.getIdentityAttribute() != null &&
                        s.getIdentityAttribute().equals(UserManagerConstants.AttributeName.DISPLAYNAME.getId()))
                .findFirst()
                .ifPresent(s -> {
                    // Only the first schema attribute bound to the display name attribute is
                    // checked; if its value is a Map of localized values, it is replaced by the
                    // entry under "base".
                    Object displayNameValue = schemaParams.get(s.getDisplayName().trim());
                    if (displayNameValue instanceof Map) {
                        schemaParams.put(s.getDisplayName().trim(), ((Map) displayNameValue).get("base"));
                    }
                });
        // fetching manager key
        String managerKey = user.getAttribute("usr_manager_key") == null
                ? null : String.valueOf(user.getAttribute("usr_manager_key"));         
        RoleManagerUtils.debug (this.getClass().getName(), METHOD_NAME, "manager key = " + managerKey);
        // A manager key is resolved to the manager's LDAP DN through EntityManager, and that DN is
        // stored under the first schema attribute named "Manager Name" or "Manager", matched
        // case-insensitively.
        if (managerKey != null && !managerKey.isEmpty())
        {
            Set<String> retAttr = new HashSet<String>();
            retAttr.add("LDAP DN");
            EntityManager userMgr = Platform.getService(EntityManager.class);
            Entity userEntity = userMgr.findEntity("User", managerKey, retAttr);
            if (userEntity != null)
            {
                String managerDN = (String) userEntity.getAttribute("LDAP DN");
                RoleManagerUtils.debug (this.getClass().getName(), METHOD_NAME, "manager dn = " + managerDN);
                if (managerDN != null && !managerDN.isEmpty()) {
                    schemaAttributes.stream()
                            .filter(s -> s.getDisplayName() != null &&
                                    (s.getDisplayName().equalsIgnoreCase("Manager Name") || s.getDisplayName().equalsIgnoreCase(ALT_MANAGER_NAME)))
                            .findFirst()
                            .ifPresent(s1-> schemaParams.put(s1.getDisplayName().trim(), managerDN));
                }
                else
                {
                    // When the DN cannot be found, only a warning is logged, and any manager value
                    // mapped in the first pass stays in place.
                    __.LOGGER.warning("DN value not found for manager with key:" + managerKey);
                }
            }
            else
            {
                __.LOGGER.warning("Manager with key " + managerKey + " not found");
            }
        }
        // populating values for special attributes
        schemaParams.putAll(SSOIntegrationUtil.handleSpecialAttributes(SSOIntegrationConstants.AttributesForOperation.CREATE, user, schemaAttributes));
        boolean processEnableFlag = false;

        Date startDate = null;
        Date endDate = null;
        
        // Start and End Date decide through computeEnableFlag whether enable or disable status
        // values for the directory type are added; because they are added last, they override any
        // earlier values under the same keys, as the special attributes added just above do.
        startDate = user.getAttribute("Start Date") == null ? null :(Date)user.getAttribute("Start Date");
        endDate = user.getAttribute("End Date") == null ? null :(Date)user.getAttribute("End Date");
        
        if (SSOIntegrationUtil.computeEnableFlag (startDate, endDate).equals (SSOIntegrationConstants.ENABLED)) {
            schemaParams.putAll(AccountStatusUtil.getAccountStatusValues(AccountStatusUtil.Operation.ENABLE_PROV, SSOIntegrationUtil.getDirectoryType()));
        } else {
            schemaParams.putAll(AccountStatusUtil.getAccountStatusValues(AccountStatusUtil.Operation.DISABLE_PROV, SSOIntegrationUtil.getDirectoryType()));
        }
        
        return SSOIntegrationUtil.createAccountData (appInstance, schemaParams);
     }
     

    /**
     * Reads the new account's GUID and DN from the provisioned form data, using field names made
     * from the form name: for a form named F these are F_ORCLGUID and F_NAME, or F_UNIQUE_ID and
     * F_USER_FULL_DN when the directory type is AD. It then writes them to the user's LDAP GUID
     * and LDAP DN.
     */
    private void updateLDAPAttrsForUser( User user, Account account ) 
    {
        final String METHOD_NAME = "updateLDAPAttrsForUser";

        Map<String,Object> provAcctData = account.getAccountData().getData();
        String acctFormName = CommonUtil.getFormName( account.getAccountData().getFormKey() );
        
        String guidFieldName = acctFormName+"_ORCLGUID";
        String dnFieldName = acctFormName+"_NAME";
        
        String directoryType = EntityUtil.getDirectoryType();
        if ( directoryType.equals( SSOIntegrationConstants.DirectoryType.AD.getValue() ) ) 
        {
            guidFieldName = acctFormName + "_UNIQUE_ID";
            dnFieldName   = acctFormName + "_USER_FULL_DN";
        }

        String guidVal = (String) provAcctData.get( guidFieldName );
        String dnVal = (String) provAcctData.get( dnFieldName );
        
        RoleManagerUtils.debug (this.getClass().getName(), METHOD_NAME, "orclguid for user = " + guidVal );
        
        // An ADMIN context named by the GUID is pushed before the modify, and it is popped in the
        // finally block so the context stack is restored even when the modify throws.
        ContextManager.pushContext(guidVal, ContextManager.ContextTypes.ADMIN, null);
        
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put( "LDAP GUID", guidVal );
            params.put( "LDAP DN", dnVal );
            UserManagerInternal userManager = Platform.getService(UserManagerInternal.class);
            // The User holds only these two attributes, so the modify changes only LDAP GUID and
            // LDAP DN.
            User modifiedUserVo = new User(user.getEntityId(), params);
            userManager.modify(modifiedUserVo);
        }
        catch  (Exception e) {
            __.LOGGER.severe(e.toString());
            Object params[] = {user.getEntityId(), e};
            throw SSOIntegrationUtil.createEventFailedException ( "IAM-70700011" , null, this.getClass().getName(), e, params );
        }
        finally
        {
            try {
                ContextManager.popContext();
            }
            catch (NoContextException e) {
                // A missing context at pop time is logged at fine level and does not replace any
                // exception already thrown.
                __.LOGGER.fine(e.toString()); 
            }
        }
    }
    
    /**
     * Both execute methods pass the parameter map they read back afterwards, and CommonNameUtil is
     * expected to put the generated common name into that map.
     */
    private void generateCommonName(String entityId, AbstractGenericOrchestration orchestration, Map<String, Serializable> contextParams) {
        CommonNameUtil.generateAndValidateRDN ( entityId, orchestration, contextParams );
    }
}
