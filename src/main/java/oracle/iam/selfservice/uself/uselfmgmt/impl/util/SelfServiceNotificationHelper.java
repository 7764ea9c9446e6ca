/*
 * Chooses which user-creation email to send after a user orchestration and sends it through the
 * notification service. runProcesses reads flags and the login from the orchestration parameters
 * and resolves the user's Identity from inter-event data or a UserManager lookup. It converts that
 * Identity into a UserInfo with manager details, decrypts the supplied password, and, for CREATE
 * only, picks a template from the creator, the LDAP integration mode and the account creation
 * status. sendNotificationToUsr builds the recipients and template parameters and calls notify.
 * Lookup and decryption failures become event-failed exceptions; delivery errors are only logged.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.configservice.api.LocaleUtil;
import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.exception.NotificationException;
import oracle.iam.notification.exception.TemplateNotFoundException;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.passwordmgmt.exception.UserNotFoundException;
import oracle.iam.passwordmgmt.vo.Constants;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.selfservice.self.resources.LRB;

public class SelfServiceNotificationHelper {
    /**
     * Template names chosen by runProcesses. The two failed-account templates are used only when
     * connector-based integration is on and the creation status is not Success.
     */
    private static final String GENERATEDPASSWORD_NOTIFICATION_TEMPLATE = "GeneratedPasswordNotification";
    private static final String CREATE_USER_SELF_SERVICE_NOTIFICATION_TEMPLATE   
    											=   "CreateUserSelfServiceNotification";
    private static final String FAILED_ACCOUNT_CREATION_NOTIFICATION_TEMPLATE 
    											=   "FailedAccountCreationNotification";
    private static final String FAILED_ACCOUNT_CREATION_SELF_NOTIFICATION_TEMPLATE 
    											=   "FailedAccountCreationSelfNotification";
    /**
     * Compared case-insensitively with the createuserinitiator context value; a missing value
     * counts as Admin.
     */
    private static final String USER_CREATED_BY_ADMIN                           =   "Admin";
    private static final String USER_CREATED_BY_SELF                            =   "Self";

    /**
     * Splits the SendNotificationTo parameter, so "a,b" becomes [a, b]. Parts are not trimmed, so
     * "a, b" yields " b".
     */
    private static final String SEPARATOR                                       =   ",";
    private static final String CLASS_NAME                                      =   "SelfServiceNotificationHelper";
    private static final long                        serialVersionUID           =   1L;
    private String                                   operation                  =   null;
    private long                                     processId;
    private long 								     eventId;
    private Orchestration                            orchestration;

    /**
     * Stores the task data on an instance. The static runProcesses takes the same values as
     * arguments and reads none of these fields.
     */
    public SelfServiceNotificationHelper(long taskId, long eventId, Orchestration inputData) {
        orchestration = inputData;
        processId = taskId;
        this.eventId = eventId;
    }

    @SuppressWarnings({ "unchecked" })
    public static void runProcesses(long processId, long eventId,
                                    Orchestration orchestration) {
        final String METHOD_NAME = "runProcesses";

        String operation = orchestration.getOperation();
        HashMap<String, Serializable> parameters = orchestration.getParameters();
        Object uname = parameters.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        Object sendNotificationObj = parameters.get("SendNotification");
        Object sendNotificationToObj = parameters.get("SendNotificationTo");
        boolean sendNotification = true;
        List<String> sendNotificationTo = null;
        // SendNotification and SendNotificationTo must arrive as char arrays, or the casts throw.
        // A missing SendNotification means true, and any value other than "true", in any case,
        // means false.
        if(sendNotificationObj != null)
            sendNotification = Boolean.parseBoolean(new String((char[])sendNotificationObj));
        if(sendNotificationToObj != null)
            sendNotificationTo = Arrays.asList(new String((char[])sendNotificationToObj).split(SEPARATOR));
        String userLoginId = null;
        if(uname != null) {
            userLoginId = uname.toString();
        }
        
        UserManagerInternal usrMgr = Platform.getService(UserManagerInternal.class);
        // Prefers the new user state that an earlier handler put in inter-event data, which avoids
        // a lookup; otherwise the user is fetched by login id.
        Identity identity = (Identity)orchestration.getInterEventData().get("NEW_USER_STATE");
        if(identity==null)
        	identity = getIdentity(usrMgr,userLoginId);
        // convertToUserInfo returns null when identity is null, and that null UserInfo is what
        // later reaches sendNotificationToUsr.
        UserInfo usrInfo = convertToUserInfo(usrMgr, identity);
        
        String accountCreationStatus = "Success";
        
        // A missing or empty LDAP status keeps the default Success, so only an explicit other
        // value selects the failed-creation templates.
        String tempStatus = (String) orchestration.getInterEventData().get("LDAP_AccountCreationStatus");
        if(tempStatus != null && !tempStatus.equals(""))
        {
        	accountCreationStatus = tempStatus;   
        }
        
        boolean isPwdAutoGen = false;
        char[] password = null;
        try {
        	// The password flag and decryption run only when an identity was found; otherwise
        	// password stays null and isPwdAutoGen stays false.
        	if(identity!=null)
        	{
	            String passwdGen =(String) identity.getAttribute(UserManagerConstants.AttributeName.PASSWORD_GENERATED.getId());
	            if (passwdGen != null && passwdGen.equalsIgnoreCase("1")) {
	                isPwdAutoGen = true;
	            }
	            String encryptedpwd = (String)parameters.get(UserManagerConstants.AttributeName.PASSWORD.getId());
	        	// The PASSWORD parameter holds the encrypted password. The decrypted char array is
	        	// later placed in the template data under "password".
	        	password = CryptoUtil.getDecryptedPassword(encryptedpwd, null);
        	}
        } catch (Exception e) {
            LoggerHolder.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "IAM-3040020", e);
            // Unwraps one level of cause so that the event failure carries the underlying error
            // rather than a wrapper.
            throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(),
                                                              METHOD_NAME, "IAM-3040020", LRB.DEFAULT);
        }

        // Only CREATE sends mail; every other operation ends here after the lookups and decryption
        // above.
        if(operation.equalsIgnoreCase("CREATE"))
        {
        	String userCreatedBy = (String)ContextManager.getValue("createuserinitiator");
        	if(userCreatedBy == null)
        	{
        		userCreatedBy = USER_CREATED_BY_ADMIN;
        	}
        	boolean isLDAPIntegrationEnabled = EntityUtil.isConnectorBasedOAMIntegration();
        	if(!isLDAPIntegrationEnabled)
        	{
        		//not ldap based
	        	if(userCreatedBy.equalsIgnoreCase(USER_CREATED_BY_SELF))
	        	{
	        		sendNotificationToUsr(usrInfo, password, sendNotification, sendNotificationTo, 
	        				CREATE_USER_SELF_SERVICE_NOTIFICATION_TEMPLATE);
	        	}
	        	else
	        	{
					/* send email notification only if a password was given */
					if (!isPwdAutoGen  && password != null) 
			        {
			        	// admin created user
			        	sendNotificationToUsr(usrInfo, password, sendNotification, sendNotificationTo, 
			        			GENERATEDPASSWORD_NOTIFICATION_TEMPLATE);
			        }  
	        	}
	        	
        	}
        	else
        	{
	        	if(!accountCreationStatus.equalsIgnoreCase("Success"))
	        	{
	        		// The self-created and admin-created failures use different templates, and
	        		// both are sent even when no password is available.
	        		if(userCreatedBy.equalsIgnoreCase(USER_CREATED_BY_SELF))
		        	{
	        			sendNotificationToUsr(usrInfo, password, sendNotification, sendNotificationTo, 
	        					FAILED_ACCOUNT_CREATION_SELF_NOTIFICATION_TEMPLATE);
		        	}
		        	else
		        	{
		        		sendNotificationToUsr(usrInfo, password, sendNotification, sendNotificationTo, 
		        				FAILED_ACCOUNT_CREATION_NOTIFICATION_TEMPLATE);
		        	}	        		
	        	}
	        	else
	        	{
		        	if(userCreatedBy.equalsIgnoreCase(USER_CREATED_BY_SELF))
		        	{
		        		sendNotificationToUsr(usrInfo, password, sendNotification, sendNotificationTo, 
		        				CREATE_USER_SELF_SERVICE_NOTIFICATION_TEMPLATE);
		        	}
		        	else
		        	{
		        		/* send email notification only if a password was given */
		        		if (!isPwdAutoGen && password != null)
			            {
			      	    	sendNotificationToUsr(usrInfo, password, sendNotification, sendNotificationTo, 
			      	    			GENERATEDPASSWORD_NOTIFICATION_TEMPLATE);
			            }  
		        	}
	        	}
        	}        	
        }
    }

    /**
     * Convenience form that always sends and passes no explicit SendNotificationTo list.
     */
    private static void sendNotificationToUsr(UserInfo usrInfo, char[] password, String templateName) {
        sendNotificationToUsr(usrInfo, password, true, null, templateName); //by default send to everyone
    }
    private static void sendNotificationToUsr(UserInfo usrInfo, char[] password, boolean sendNotification, 
    										  List sendTo, String templateName) {
    	// When SendNotification is false, nothing else runs, including the configuration lookups.
    	if(!sendNotification) return;
        final String METHOD_NAME = "sendNotificationToUsr";
        NotificationService notificationService =
            Platform.getService(NotificationService.class);
        NotificationEvent event = new NotificationEvent();
        event.setTemplateName(templateName);
        event.setSender(null);
        String userEmailID = usrInfo.getUserEmailID();
        String userID = usrInfo.getLoginID();
        String userKey = usrInfo.getUserKey();
        String managerEmailID = usrInfo.getManagerEmailID();
        String managerID = usrInfo.getManagerLoginID();
        String managerKey = usrInfo.getManagerKey();
        boolean notifyToOther = false;
        // XL.NotifyUserCreateToOther decides whether the manager is also a recipient. Only "true",
        // in any case, enables it, and a null value disables it.
        try {
            SystemConfigurationService sysConfig =
                Platform.getService(SystemConfigurationService.class);
            SystemProperty property =
                sysConfig.getSystemProperty("XL.NotifyUserCreateToOther");
            notifyToOther =
                    property.getPtyValue() == null ? false : property.getPtyValue().equalsIgnoreCase("true");
        } catch (SystemConfigurationServiceException ex) {
            // When the configuration service cannot read that property,
            // XL.NotifyPasswordGenerationToOther is read instead. If that read also fails, the
            // flag stays false.
            LoggerHolder.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, "IAM-3040029", ex);

            // Lookup XL.NotifyPasswordGenerationToOther as fallback here.
            try {
                SystemConfigurationService sysConfig =
                    Platform.getService(SystemConfigurationService.class);
                SystemProperty property2 =
                    sysConfig.getSystemProperty("XL.NotifyPasswordGenerationToOther");
                notifyToOther =
                        property2.getPtyValue() == null ? false : property2.getPtyValue().equalsIgnoreCase("true");
            } catch (Exception e) {
                LoggerHolder.LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "IAM-3040028", e);
            }
        } catch (Exception ex) {
            // Any other failure, such as a null property object, leaves notifyToOther false and
            // only logs a warning.
            LoggerHolder.LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "IAM-3040030", ex);
        }

        // The user is a recipient only when they have an email, and their key is added only when
        // it is present.
        if (null != userEmailID && !userEmailID.isEmpty()) {
            event.setUserIds(new String[] { userID });
            if (null != userKey && !userKey.isEmpty())
                event.setUserKeys(new String[] { userKey });
        }
        // The manager is added when the flag is on and the manager has an email. If both emails
        // exist, the ids become [user, manager], and keys are set as a pair only when both keys
        // exist; otherwise the single user key set above remains. With no user email, the manager
        // is the sole recipient.
        if (notifyToOther && null != managerEmailID && !managerEmailID.isEmpty()) {
            if (null != userEmailID && !userEmailID.isEmpty()) {
                event.setUserIds(new String[] { userID, managerID });
                if (null != userKey && !userKey.isEmpty() && null != managerKey &&
                    !managerKey.isEmpty())
                    event.setUserKeys(new String[] { userKey, managerKey });
            } else {
                event.setUserIds(new String[] { managerID });
                if (null != managerKey && !managerKey.isEmpty())
                    event.setUserKeys(new String[] { managerKey });
            }
        }
        // Template parameters. The password is passed as the char array, which is null when no
        // identity was found.
        HashMap<String, Object> notificationData = new HashMap<String, Object>();
        notificationData.put("firstName", usrInfo.getFirstName());
        notificationData.put("lastName", usrInfo.getLastName());
        notificationData.put("userLoginId", usrInfo.getLoginID());
        notificationData.put("user", usrInfo.getUserKey());
        notificationData.put("userManagerLoginId", usrInfo.getManagerLoginID());
        notificationData.put("password", password);
        notificationData.put("userEmail", userEmailID);
        notificationData.put("userManagerEmail", managerEmailID);
        notificationData.put("SendNotificationTo", sendTo);
        notificationData.put("displayName", usrInfo.getDisplayName());
        // Multitenant mode adds the non-MT login and tenant name, matching the extra attributes
        // fetched in getIdentity.
        if (Utils.isMTFriendly()) {
            notificationData.put("Non MT User Login", usrInfo.getNonMTUserLoginID());
            notificationData.put(Constants.TENANT_NAME, usrInfo.getTenantName());
        }
        
        notificationData.put("displayName", usrInfo.getDisplayName());
        event.setParams(notificationData);

        try {
            // Sends only when an explicit SendNotificationTo list is non-empty or at least one
            // user id was set. For example, no list and neither user nor manager having an email
            // means nothing is sent.
            if((sendTo != null && !sendTo.isEmpty()) || (event.getUserIds()!= null && event.getUserIds().length > 0))
            {
            	notificationService.notify(event);
            	LoggerHolder.LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Email was sent successfully : " +
                    event);
            }
	    else {
            	LoggerHolder.LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "No Email was sent as sendTo is null or userId is null.");           
	    }            
        } catch (NotificationException ne) {
            LoggerHolder.LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, ne.getMessage());
        }catch (TemplateNotFoundException te) {
            LoggerHolder.LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, te.getMessage());
        }
        catch (Exception e) {
            LoggerHolder.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "IAM-3040021", e);
            throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(),
                                                              METHOD_NAME, "IAM-3040021", LRB.DEFAULT);
        }
    }

    /**
     * Fetches by login id every attribute that convertToUserInfo reads, plus the multitenant ones
     * when that mode is enabled. The true flag selects lookup by login, while setManagerInfo
     * passes false with a manager key.
     */
    private static Identity getIdentity(UserManager usrMgr, String userLoginID) {
        final String METHOD_NAME = "getIdentity";
        HashSet<String> attrs = new HashSet<String>();
        attrs.add(UserManagerConstants.AttributeName.FIRSTNAME.getId());
        attrs.add(UserManagerConstants.AttributeName.LASTNAME.getId());
        attrs.add(UserManagerConstants.AttributeName.EMAIL.getId());
        attrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
        attrs.add(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
        attrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        attrs.add(UserManagerConstants.AttributeName.PASSWORD_GENERATED.getId());
        attrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        attrs.add(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
        if (Utils.isMTFriendly()) {
            attrs.add(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId());
            attrs.add(UserManagerConstants.AttributeName.TENANT_NAME.getId());
        }
        Identity ident = null;
        try {
            ident = usrMgr.getDetails(userLoginID, attrs, true);
        } catch (Exception e) {
            LoggerHolder.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "IAM-3040020", e);
            throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(),
                                                              METHOD_NAME, "IAM-3040020", LRB.DEFAULT);
        }
        return ident;
    }

    /**
     * Returns null for a null identity. USER_KEY must be present, and so must NON_MT_USER_LOGIN
     * and TENANT_NAME under multitenancy, because they are converted with toString. A missing
     * first name becomes an empty string.
     */
    private static UserInfo convertToUserInfo(UserManager usrMgr, Identity ident) {
        UserInfo usrInfo = null;

        if (ident != null) {
            usrInfo = new UserInfo();
            usrInfo.setLoginID((String)ident.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
            String fName = (String)ident.getAttribute(UserManagerConstants.AttributeName.FIRSTNAME.getId());
            usrInfo.setFirstName(fName == null ? new String("") : fName);
            usrInfo.setLastName((String)ident.getAttribute(UserManagerConstants.AttributeName.LASTNAME.getId()));
            usrInfo.setUserEmailID((String)ident.getAttribute(UserManagerConstants.AttributeName.EMAIL.getId()));
            usrInfo.setUserKey(ident.getAttribute(UserManagerConstants.AttributeName.USER_KEY.getId()).toString());
            usrInfo.setDisplayName(LocaleUtil.getStringValue(ident.getAttribute(UserManagerConstants.AttributeName.DISPLAYNAME.getId())));
            usrInfo.setDisplayName(LocaleUtil.getStringValue(ident.getAttribute(UserManagerConstants.AttributeName.DISPLAYNAME.getId())));
            if (Utils.isMTFriendly()) {
                usrInfo.setNonMTUserLoginID(ident.getAttribute(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId()).toString());
                usrInfo.setTenantName(ident.getAttribute(UserManagerConstants.AttributeName.TENANT_NAME.getId()).toString());
            }
            // Manager details are fetched only when a manager key exists. Otherwise the manager
            // login and email stay unset, so no manager recipient is added.
            Object managerKey = ident.getAttribute(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
            if (managerKey != null) {
                usrInfo.setManagerKey(ident.getAttribute(UserManagerConstants.AttributeName.MANAGER_KEY.getId()).toString());
                setManagerInfo(usrMgr, usrInfo);
            }
        }
        return usrInfo;

    }

    /**
     * Reads only the manager's login and email, by key.
     */
    private static void setManagerInfo(UserManager usrMgr, UserInfo usrInfo) {
        final String METHOD_NAME = "setManagerInfo";
        HashSet<String> attrs = new HashSet<String>();
        attrs.add(UserManagerConstants.AttributeName.EMAIL.getId());
        attrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        Identity ident = null;
        try {
            // A lookup error becomes an event-failed exception, and a null result throws
            // UserNotFoundException with code IAM-3040005. Either way the exception propagates out
            // of runProcesses, so a manager key that matches no user stops the whole notification
            // run.
            ident = usrMgr.getDetails(usrInfo.getManagerKey(), attrs, false);
        } catch (Exception e) {
            LoggerHolder.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "IAM-3040020", e);
            throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(),
                                                              METHOD_NAME, "IAM-3040020", LRB.DEFAULT);
        }
        if (ident != null) {
            usrInfo.setManagerLoginID((String)ident.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
            usrInfo.setManagerEmailID((String)ident.getAttribute(UserManagerConstants.AttributeName.EMAIL.getId()));
        } else {
            UserNotFoundException unfe = new UserNotFoundException();
            unfe.setErrorCode("IAM-3040005");
            throw unfe;
        }
    }

}
