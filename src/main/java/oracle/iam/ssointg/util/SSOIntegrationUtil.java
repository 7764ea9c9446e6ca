/*
 * Static helpers that connect the identity platform to the SSO target directory application
 * instance. The instance name and RDN attribute come from an MBean that the static initializer
 * resolves once. Most lookups start from getSSOApplicationName or getSSOTargetAppInstance, then
 * call platform services to find entitlements, accounts, schema attributes and IT resource keys.
 * User data flows through convertUserDataToAccountData, which maps identity attributes to schema
 * display names, adds the manager DN and formula-computed special attributes, and passes the
 * result to createAccountData, which keys it by form field name. Other helpers build the
 * tilde-joined keys used for containers and roles, format dates for LDAP, and record failures in
 * orchestration inter-event data or reconciliation events.
 */
package oracle.iam.ssointg.util;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.security.auth.login.LoginException;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.ldapsync.exception.LDAPContainerMappingException;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.context.NoContextException;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.PostProcessOnlyOrchestration;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.ldapconfig.util.Utils;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.EntitlementService;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.GenericEntitlementServiceException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.exception.UserNotFoundException;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.ChildTableRecord;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.FormField;
import oracle.iam.provisioning.vo.FormInfo;
import oracle.iam.reconciliation.dao.event.EventMgmtDao;
import oracle.iam.reconciliation.exception.EventManagementException;
import oracle.iam.ssointg.api.SSOIntegrationConstants;
import oracle.iam.ssointg.exception.EntitlementNotFoundException;
import oracle.iam.ssointg.exception.SSOAccountNotFoundException;
import oracle.iam.ssointg.exception.SSOGenericException;
import oracle.iam.ssointg.impl.handlers.account.__;
import oracle.iam.ssointg.resources.LRB;

public class SSOIntegrationUtil {

	private final static String CLASS_NAME = "oracle.iam.ssointg.util.SSOIntegrationUtil";
	/**
	 * Set once by the static initializer and read by getSSOApplicationName and getRDNAttribute;
	 * these fields stay null if initialization fails.
	 */
	private static PortableMBeanFactory mbeanFactory = null;
	private static MBeanServer mbeanServer = null;
	private static ObjectName ssoIntegrationMXBeanName = null;

	static {
		// A failure here is only logged, so the class still loads. The MBean getters then hit the
		// null server, catch the resulting exception and fall back to their defaults.
		try {
			mbeanFactory = new PortableMBeanFactory();
			mbeanServer = mbeanFactory.getPrivilegedMBeanServer();
			ssoIntegrationMXBeanName = new ObjectName(
					"oracle.iam:name=SSOIntegrationMXBean,type=IAMAppRuntimeMBean,Application=oim");
		} catch (Exception e) {
			__.LOGGER.logp(Level.SEVERE, SSOIntegrationUtil.class.toString(), "",
					"IAM-70700007", e);
		}
	}
	
	

	/**
	 * Reads TargetAppInstanceName from the SSO integration MBean on every call, with no caching.
	 * Any failure, including a null server after a failed static initializer, is logged and yields
	 * null, which callers pass on unchanged to name-based application instance lookups.
	 */
	public static String getSSOApplicationName() {
		String applicationName = null;
		try {
			applicationName = (String) mbeanServer.getAttribute(
					ssoIntegrationMXBeanName, "TargetAppInstanceName");
			__.LOGGER.fine("SSOIntegrationUtil.getSSOApplicationName():: applicationName = "
					+ applicationName);
		} catch (Exception e) {
			__.LOGGER.logp(Level.SEVERE, EntityUtil.class.toString(),
					"getSSOApplicationName", "IAM-3023004", new Object[] {
							"TargetAppInstanceName", e });
		}
		return applicationName;
	}



	/**
	 * Finds entitlements of the SSO application instance whose value equals '<instance
	 * name>~<roleName>', limited to that instance's object key and IT resource key. For instance
	 * 'SSOTarget' and role 'Admins' the value searched is 'SSOTarget~Admins'. Failures of the
	 * instance lookup or of the search are logged and rethrown as EntitlementNotFoundException; a
	 * search with no hits does not throw.
	 */
	public static List<Entitlement> getEntitlementForRole(String roleName)
			throws ApplicationInstanceNotFoundException,
			GenericAppInstanceServiceException,
			GenericProvisioningException, EntitlementNotFoundException {

		final String METHOD_NAME = "getEntitlementForRole";
		__.LOGGER.entering(CLASS_NAME, METHOD_NAME);
		String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();
		ApplicationInstanceService appInstanceSvc = Platform
				.getService(ApplicationInstanceService.class);
		ApplicationInstance appInstance = null;
		try {
			appInstance = appInstanceSvc
					.findApplicationInstanceByName(appInstanceName);
		} catch (ApplicationInstanceNotFoundException
				| GenericAppInstanceServiceException e) {
			Serializable[] params = { roleName, e.toString() };
			__.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					"IAM-70700000", params);
			throw new EntitlementNotFoundException("IAM-70700000",
					LRB.DEFAULT.getString("IAM-70700000", params), params, e);
		}

		long resourceKey = appInstance.getItResourceKey();
		long objectKey = appInstance.getObjectKey();
		String completeRoleName = new StringBuffer()
				.append(appInstance.getApplicationInstanceName()).append("~")
				.append(roleName).toString();

		SearchCriteria criteria1 = new SearchCriteria("objectKey", objectKey,
				SearchCriteria.Operator.EQUAL);
		SearchCriteria criteria2 = new SearchCriteria("itResourceKey",
				resourceKey, SearchCriteria.Operator.EQUAL);
		SearchCriteria criteria3 = new SearchCriteria("entitlementValue",
				completeRoleName, SearchCriteria.Operator.EQUAL);
		// The criteria nest as entitlementValue AND (objectKey AND itResourceKey), so all three
		// conditions must match.
		SearchCriteria criteria4 = new SearchCriteria(criteria1, criteria2,
				SearchCriteria.Operator.AND);
		SearchCriteria criteria = new SearchCriteria(criteria3, criteria4,
				SearchCriteria.Operator.AND);

		EntitlementService entitlementSvc = Platform
				.getService(EntitlementService.class);
		List<Entitlement> entitlements = new ArrayList<>();
		try {
			entitlements = entitlementSvc.findEntitlements(criteria, null);
		} catch (GenericEntitlementServiceException e) {
			Serializable[] params = { roleName, e.toString() };
			__.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					"IAM-70700000", params);
			throw new EntitlementNotFoundException("IAM-70700000",
					LRB.DEFAULT.getString("IAM-70700000", params), params, e);
		}
		__.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
		return entitlements;
	}

	/**
	 * Overload that passes no parameters for the additional message.
	 */
	public static EventFailedException createEventFailedException(
			String errCode, String adlMessage, String eventName,
			Throwable cause, Object[] errData) {
		return SSOIntegrationUtil.createEventFailedException(errCode,
				adlMessage, eventName, cause, errData, null);
	}

	/**
	 * The main message is always resolved from errCode, using errData as parameters when it is
	 * given. The additional message is resolved as a message key only when it starts with 'IAM-';
	 * other non-empty text is used as is.
	 */
	public static EventFailedException createEventFailedException(
			String errCode, String adlMessage, String eventName,
			Throwable cause, Object[] errData, Object[] adlErrData) {
		String message;
		if (errData != null) {
			message = LRB.DEFAULT.getString(errCode, errData);
		} else {
			message = LRB.DEFAULT.getString(errCode);
		}

		// Example: an additional message that is a key is resolved with adlErrData when given.
		// Text such as 'disk full' is kept unchanged. A null or empty additional message becomes
		// the cause's text, or stays as given when there is no cause.
		if (adlMessage != null && !adlMessage.equals("")) {
			if (adlMessage.startsWith("IAM-")) {
				if (adlErrData != null) {
					adlMessage = LRB.DEFAULT.getString(adlMessage, adlErrData);
				} else {
					adlMessage = LRB.DEFAULT.getString(adlMessage);
				}
			}
		} else if ((adlMessage == null || adlMessage.equals(""))
				&& (cause != null)) {
			adlMessage = cause.toString();
		}

		EventFailedException efe = new EventFailedException(errCode, message,
				adlMessage, eventName, cause);
		// Error data is attached only when present; callers passing null leave the exception
		// without it.
		if (errData != null) {
			efe.setErrorData(errData);
		}
		return efe;
	}



	/**
	 * Builds an LDAP user container from the attribute map and returns its base form as a DN
	 * string. Mapping or format errors are logged with a stack trace and wrapped in
	 * SSOGenericException, so the empty initial value is never returned on failure.
	 */
	public static String getUserContainerDN(HashMap<String, Object> attrs)
			throws SSOGenericException {
		String userContainerDN = "";
		try {
			LDAPContainer ldapContainer = new LDAPContainer(LDAPContainer.Type.USER, attrs);
			userContainerDN = (String) ldapContainer.toBaseDataType();
		} catch (LDAPContainerMappingException | InvalidDataFormatException e) {
			__.LOGGER.severe(e.toString());
			e.printStackTrace();
			throw new SSOGenericException(e);
		}
		return userContainerDN;
	}

	/**
	 * Joins the IT resource key and the container DN with '~'. For example, '12' and
	 * 'ou=People,dc=x' give '12~ou=People,dc=x'; getDNWithoutITResourceKey strips this prefix
	 * again.
	 */
	public static String getUserContainerCodeKey(String itResourceKey,
			String userContainerDN) {
		StringBuilder userContainerCodeKey = new StringBuilder();
		userContainerCodeKey.append(itResourceKey);
		userContainerCodeKey.append("~");
		userContainerCodeKey.append(userContainerDN);

		return userContainerCodeKey.toString();
	}

	/**
	 * Same conversion as getUserContainerDN, but for the role container type, with the same error
	 * wrapping.
	 */
	public static String getRoleContainerDN(HashMap<String, Object> attrs)
			throws SSOGenericException {
		String roleContainerDN = "";
		try {
			LDAPContainer ldapContainer = new LDAPContainer(LDAPContainer.Type.ROLE, attrs);
			roleContainerDN = (String) ldapContainer.toBaseDataType();
		} catch (LDAPContainerMappingException | InvalidDataFormatException e) {
			__.LOGGER.severe(e.toString());
			e.printStackTrace();
			throw new SSOGenericException(e);
		}
		return roleContainerDN;
	}

	/**
	 * Looks up the instance by key and delegates. A failed lookup is ignored and null is passed
	 * on, which the delegate does not read, so the result depends only on the group IT resource
	 * key and roleAttrs.
	 */
	public static String getRoleContainerCodeKey(long appInstanceKey,
			HashMap<String, Object> roleAttrs)
			throws ApplicationInstanceNotFoundException,
			GenericAppInstanceServiceException,
			GenericProvisioningException, SSOGenericException {

		ApplicationInstance appInstance = null;
		ApplicationInstanceService applicationInstanceService = Platform
				.getService(ApplicationInstanceService.class);
		try {
			appInstance = applicationInstanceService
					.findApplicationInstanceByKey(appInstanceKey);
		} catch (ApplicationInstanceNotFoundException
				| GenericAppInstanceServiceException e) {

		}
		return getRoleContainerCodeKey(appInstance, roleAttrs);

	}

	/**
	 * Prefixes the role container DN with the key of the IT resource used for group entitlements
	 * of the SSO target, not with the given instance's own key. Getting that group key pushes an
	 * admin context and may throw the provisioning exceptions declared here.
	 */
	public static String getRoleContainerCodeKey(
			ApplicationInstance appInstance, HashMap<String, Object> attrs)
			throws ApplicationInstanceNotFoundException,
			GenericAppInstanceServiceException,
			GenericProvisioningException, SSOGenericException {
		StringBuilder roleContainerCodeKey = new StringBuilder();
		long itResourceKey = SSOIntegrationUtil.getSSOITResourceKeyForGroup();
		String roleContainerDN = getRoleContainerDN(attrs);
		roleContainerCodeKey.append(String.valueOf(itResourceKey));
		roleContainerCodeKey.append("~");
		roleContainerCodeKey.append(roleContainerDN);

		return roleContainerCodeKey.toString();
	}

	/**
	 * Checks the platform cache first. On a miss it asks the configuration service and stores the
	 * result in the 'SystemProperties' region under the property name. When the service returns
	 * null, the method returns null, and the next call reads null from the cache and asks the
	 * service again.
	 */
	public static String getSystemPropertyValue(String systemPropertyName)
			throws SystemConfigurationServiceException {
		String ptyValue = null;
		Cache cache = Cache.getInstance();
		SystemProperty sysProp = (SystemProperty) cache
				.getFromCache(systemPropertyName);
		if (null == sysProp) {
			SystemConfigurationService sysConfService = Platform
					.getService(SystemConfigurationService.class);
			sysProp = sysConfService.getSystemProperty(systemPropertyName);
			cache.putInCache(systemPropertyName, sysProp, "SystemProperties");
		}
		ptyValue = null == sysProp ? null : sysProp.getPtyValue();
		return ptyValue;
	}

	/**
	 * To get a provisioned account for user
	 * 
	 * @param entityId
	 * @return the first provisioned, enabled or disabled account of the SSO target
	 * @throws SSOAccountNotFoundException if the user has no such account
	 * @throws GenericAppInstanceServiceException 
	 * @throws ApplicationInstanceNotFoundException 
	 * @throws UserNotFoundException 
	 * @throws GenericProvisioningException 
	 */
	public static Account getTargetLDAPAccountProvisionedToUser(String entityId)
			throws UserNotFoundException,
			GenericProvisioningException, ApplicationInstanceNotFoundException, GenericAppInstanceServiceException, SSOAccountNotFoundException {
		final String METHOD_NAME = "getTargetLDAPAccountProvisionedToUser";
		__.LOGGER.entering(CLASS_NAME, METHOD_NAME);

		ApplicationInstanceService applicationInstanceService = Platform
				.getService(ApplicationInstanceService.class);

		ProvisioningService provisioningService = Platform
				.getService(ProvisioningService.class);
		
		String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();
		ApplicationInstance appInstance = applicationInstanceService
				.findApplicationInstanceByName(appInstanceName);
		long appInstanceKey = appInstance.getApplicationInstanceKey();

		// The filter is appInstanceKey AND (disabled OR (provisioned OR enabled)), so accounts in
		// any other status are excluded.
		SearchCriteria criteria1 = new SearchCriteria("appInstanceKey",
				appInstanceKey, SearchCriteria.Operator.EQUAL);
		SearchCriteria criteria2 = new SearchCriteria(
				ProvisioningConstants.AccountSearchAttribute.ACCOUNT_STATUS.getId(),
				ProvisioningConstants.ObjectStatus.PROVISIONED.getId(), SearchCriteria.Operator.EQUAL);
		SearchCriteria criteria3 = new SearchCriteria(
				ProvisioningConstants.AccountSearchAttribute.ACCOUNT_STATUS.getId(),
				ProvisioningConstants.ObjectStatus.ENABLED.getId(), SearchCriteria.Operator.EQUAL);
		SearchCriteria criteria4 = new SearchCriteria(
				ProvisioningConstants.AccountSearchAttribute.ACCOUNT_STATUS.getId(),
				ProvisioningConstants.ObjectStatus.DISABLED.getId(), SearchCriteria.Operator.EQUAL);

		SearchCriteria criteria5 = new SearchCriteria(criteria2, criteria3, SearchCriteria.Operator.OR);
		SearchCriteria criteria6 = new SearchCriteria(criteria4, criteria5, SearchCriteria.Operator.OR);	
		SearchCriteria criteria = new SearchCriteria(criteria1, criteria6, 
				SearchCriteria.Operator.AND);
		
		List<Account> accounts = provisioningService
				.getAccountsProvisionedToUser(entityId, criteria, null, true);
		
		// Only the first match is returned. When a user has several accounts matching the filter,
		// the choice depends on the order the service returns them in.
		if (accounts != null && accounts.size() > 0){
			return accounts.get(0);
		}
		else{
			String errorMsg = "No account for application instance '" + appInstanceName + "' for user: " + entityId;
			__.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,errorMsg);
			throw new SSOAccountNotFoundException(errorMsg);
		}
	}

	
	/**
	 * Copies values keyed by form field label onto the field names of the instance's account form,
	 * skipping labels absent from schemaParams. Date values become GMT 'yyyyMMddHHmmss' strings
	 * with a trailing Z. Finally, the form's IT resource field, if there is one, is set to the
	 * instance's IT resource key as a string, overwriting any value already mapped to that name.
	 */
	public static HashMap<String, Object> createAccountData(
			ApplicationInstance appInstance, Map<String, Object> schemaParams)
			throws Exception {
		final String METHOD_NAME = ".createAccountData";
		FormInfo objFormInfo = appInstance.getAccountForm();
		long formKey = objFormInfo.getFormKey();
		List<FormField> formFields = objFormInfo.getFormFields();
		
		__.LOGGER.info(CLASS_NAME + "." + "createAccountData" + ": formFields: " + formFields);

		HashMap<String, Object> accountData = new HashMap<String, Object>();
	
		formFields.stream().forEach(formField -> {
			String label = formField.getLabel();

			__.LOGGER.info(CLASS_NAME + "." + "createAccountData" + ": checking formField label: " + label);
			if (schemaParams.containsKey(label)) {
				Object value = schemaParams.get(label);
				if (value instanceof Date) {
					value = formatDateToLDAPFormat((Date) value, "yyyyMMddHHmmss");
				}
				__.LOGGER.info(CLASS_NAME + "." + "createAccountData" + " : adding formField name: " + formField.getName());
				
				accountData.put(formField.getName(), value);
			} else {
				__.LOGGER.info(CLASS_NAME + "." + "createAccountData" + ": schemaParams does NOT contain formField label: " + label);
			}
		});
	
		String itResourceFieldName = ProvisioningUtil.getITResourceFieldFromProcesssForm(formKey);

		if (itResourceFieldName != null && !itResourceFieldName.isEmpty()) {
			accountData.put(itResourceFieldName,
					String.valueOf(appInstance.getItResourceKey()));
		}

		return accountData;
	}


	/**
	 * Returns the text between the first '=' and the first ','; for example 'cn=Admins,ou=Groups'
	 * gives 'Admins'. With no '=', the text before the first ',' is returned. With no ',' the end
	 * index is -1 and substring throws, as it also does when a ',' comes before the '='.
	 */
	public static String parseEntitlementName(String entitlementName) {	

		int prefix = entitlementName.indexOf("=");
		int suffix = entitlementName.indexOf(",");
		return entitlementName.substring(prefix + 1,suffix);
	}

	/**
	 * Reads RdnAttribute from the MBean. When the read fails or gives an empty value, the finally
	 * block falls back to 'cn' and writes it back, so later reads find it set. A failed write is
	 * only logged and 'cn' is still returned.
	 */
	public static String getRDNAttribute() {
		String rdnAttribute = null;
		try {
			rdnAttribute = (String) mbeanServer.getAttribute(
					ssoIntegrationMXBeanName, "RdnAttribute");
			__.LOGGER.fine("SSOIntegrationUtil.getRDNAttribute():: rdnAttribute = "
					+ rdnAttribute);
		} catch (Exception e) {
			__.LOGGER.logp(Level.SEVERE, EntityUtil.class.toString(),
					"getRDNAttribute", "IAM-3023004", new Object[] {
							"RdnAttribute", e });
		} finally {
			if(Utils.isEmpty(rdnAttribute))
			{
				rdnAttribute = "cn";
				Attribute attr = new Attribute("RdnAttribute", rdnAttribute);
				try {
					mbeanServer.setAttribute(ssoIntegrationMXBeanName, attr);
				} catch (Exception ex) {
					__.LOGGER.severe(ex.toString());
				}
			}
		}
		return rdnAttribute;
	}
	
	/**
	 * Uses the current MBean instance name; a null name is passed on unchanged.
	 */
	public static List<SchemaAttribute> getSchema() throws Exception {

		String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();
		return getSchema(appInstanceName);

	}
	
	/**
	 * Takes the schema attributes of the application's first object class only. An application
	 * without object classes makes get(0) throw, and the exception reaches the caller as declared.
	 */
	public static List<SchemaAttribute> getSchema(String  appInstanceName) throws Exception {

		ApplicationManager appMgr = Platform
				.getService(ApplicationManager.class);

		Application ssoApp = appMgr.getApplication(appInstanceName);

		ObjectClass ssoObj = ssoApp.getObjectClass().get(0);

		List<SchemaAttribute> schemaAttributes = ssoObj.getForm()
				.getSchemaAttribute();
		
		return schemaAttributes;

	}
	
	/**
	 * Maps the RDN attribute name to its schema display name, matching case-insensitively. When no
	 * schema attribute matches, dereferencing the null match throws inside the try, so the method
	 * returns null; any schema lookup failure gives null in the same way.
	 */
	public static String getRDNAttributeMapping() {

		String rdn = getRDNAttribute();

		String rdnDisplayName = null;
		try {

			List<SchemaAttribute> schemaAttributes = getSchema();

			SchemaAttribute rdnSchema = schemaAttributes.stream()
					.filter(s1 -> s1.getName().equalsIgnoreCase(rdn))
					.findAny().orElse(null);
			rdnDisplayName = rdnSchema.getDisplayName();
		} catch (Exception e) {
			// ignore
		}

		return rdnDisplayName;
	}
	
	/**
	 * For each special attribute the operation defines, the key is its trimmed display name and
	 * the value is its default. Defaults starting with '<<Compute Formula>>' are evaluated against
	 * the user and the schema. A Date result is formatted as yyyy-MM-dd'T'HH:mm:ss'Z' for the
	 * password expiry attribute, and as yyyyMMddHHmmss plus Z otherwise.
	 */
	public static Map<String, Object> handleSpecialAttributes(SSOIntegrationConstants.AttributesForOperation operation, User user, List<SchemaAttribute> schemaAttributes) {

		Map<String, Object> spAttrs = new HashMap<>();
		Map<SSOIntegrationConstants.SpecialAttributes, Object> spAttrsDef = operation.getAttrs();

		spAttrsDef.forEach((attr, defaultValue) -> {
			Object value = defaultValue;
			if (defaultValue != null && defaultValue.toString().startsWith("<<Compute Formula>>")) {
				value = _computeFormula(defaultValue.toString().substring("<<Compute Formula>>".length()), user, schemaAttributes);
				// A Date can only arrive when the formula is a single placeholder, because any
				// concatenation in _computeFormula turns the result into a String.
				if (value instanceof Date) {
					if (attr.getDisplayName().equals(SSOIntegrationConstants.OAMAttributes.OB_PASSWORD_EXPIRY_DATE.getDisplayName())) {
						value = formatDateToLDAPFormat((Date) value, "yyyy-MM-dd'T'HH:mm:ss'Z'");
					} else {
						value = formatDateToLDAPFormat((Date) value, "yyyyMMddHHmmss");
					}
				}
			}
			spAttrs.put(attr.getDisplayName().trim(), value);

		});

		return spAttrs;
	}
	
	/**
	 * Evaluates a formula made of literal text, %name% placeholders and $name$ references by
	 * taking one piece from the front and recursing on the rest. A piece's value is returned as is
	 * only when nothing follows it; otherwise pieces are joined as strings, so a null piece
	 * becomes 'null' in the text. An empty formula yields an empty string.
	 */
	private static Object _computeFormula(String formula, User user, List<SchemaAttribute> schemaAttributes) {
		if (formula.isEmpty())
			return "";
		
		Object eval = "";
		String previous_formula = formula;
		
		// Positions of the first of each marker, used only when the formula starts with plain
		// text.
		int index_percent = formula.indexOf("%");
		int index_dollar = formula.indexOf("$");
		
		// The lazy group matches up to the nearest closing '%'. With no closing '%' the rest of
		// the formula is emitted as literal text.
		if(formula.startsWith("%")) {			
			Pattern p = Pattern.compile("\\%(.*?)\\%");
			Matcher m = p.matcher(formula);
			if(m.find()) {
				String attr = m.group(1);
				String placeHolder = "%"+attr+"%";
				
				// Removes the matched placeholder from the front, so the recursion continues after
				// it.
				formula = formula.substring(placeHolder.length());
				
				/**
				 * Use Display Name to search identity attribute in the list of schema attributes, value of this attribute 
				 * is employed for replacing the actual placeholder present in formula
				 */
				List<Object> tmpList = new ArrayList<>();
				// Resolves the display name. A schema attribute with an identity attribute reads
				// that user attribute. Otherwise the name is looked up among the OAM attributes
				// and then the unmapped attributes, and the matching constant's identity attribute
				// is read; an unknown name contributes an empty string.
				schemaAttributes.stream()
				.filter(s1 -> s1.getDisplayName().equalsIgnoreCase(attr)) 
				.findFirst().ifPresent(s ->{
					if (s.getIdentityAttribute() != null && !s.getIdentityAttribute().isEmpty()) {
						tmpList.add(user.getAttribute(s.getIdentityAttribute()));
					} else {
						SSOIntegrationConstants.SpecialAttributes spAttr = null; 
						spAttr = (SSOIntegrationConstants.SpecialAttributes)Arrays.asList(SSOIntegrationConstants.OAMAttributes.values()).stream()
								.filter(sp -> (sp.getDisplayName().equalsIgnoreCase(s.getDisplayName())))
								.findAny()
								.orElse(null);
						if (spAttr == null) {
							spAttr = (SSOIntegrationConstants.SpecialAttributes)Arrays.asList(SSOIntegrationConstants.UnMappedAttributes.values()).stream()
									.filter(sp -> (sp.getDisplayName().equalsIgnoreCase(s.getDisplayName())))
									.findAny()
									.orElse(null);
						}
						
						if (spAttr != null) {
							tmpList.add(user.getAttribute(spAttr.getIdentityAttribute()));
						} else {
							tmpList.add("");
						}
					}
				});
				
				// If identity attribute not found, manually search on the display name
				eval = tmpList.isEmpty() || tmpList.get(0) == null ? user.getAttribute(attr) : tmpList.get(0);
			} else {
				eval = formula;
				formula = "";
			}
		} else if(formula.startsWith("$")) {
			// Every $name$ occurrence is replaced in place by '%<value>%', using the user
			// attribute called name, and eval stays empty. The recursion then treats that value as
			// a placeholder name: '$Title$' with Title 'Lead' becomes '%Lead%', which is resolved
			// by display name as above.
			Pattern p = Pattern.compile("\\$(.*?)\\$");
			Matcher m = p.matcher(formula);
			
			if (m.find()) {
				String attr = m.group(1);
				System.out.println("Fetching value of " + attr);
				
				String original = "\\$"+attr+"\\$";
				
				Object val = user.getAttribute(attr);
				String replaced = "%"+val+"%";
				
				formula = formula.replaceAll(original, replaced);
			} else {
				eval = formula;
				formula = "";
			}
		} else {
			// Plain text with no markers is returned whole and ends the recursion.
			if (index_percent < 0 && index_dollar < 0) {
				if (previous_formula.length() == formula.length()) {
					eval = formula;
					formula = "";
				}
			} else {
				// Otherwise the text before the earlier of the two markers is emitted. For ' %Last
				// Name%' the '%' at index 1 is chosen, ' ' is emitted, and '%Last Name%' is left
				// for the next call.
				String symbol = "$";
				if (index_percent >= 0 && index_dollar >= 0 && index_percent < index_dollar)
					symbol = "%";
				else if (index_dollar < 0)
					symbol = "%";
				
				String subStr = formula.substring(0, formula.indexOf(symbol));
				eval = subStr;
				formula = formula.substring(subStr.length());
			}
		}
		// Trace: '%First Name% %Last Name%' resolves the first name, then emits ' ', then resolves
		// the last name, and returns all three joined as one string.
		return formula.isEmpty() ? eval : ""+eval+_computeFormula(formula, user, schemaAttributes);
	}
	

	/**
	 * Formats in GMT with the given pattern and appends 'Z' only for 'yyyyMMddHHmmss', giving 14
	 * digits followed by Z. A null date throws inside the try and yields an empty string. An
	 * invalid pattern throws earlier, when the formatter is built.
	 */
	public static String formatDateToLDAPFormat(Date inputDate,
			String dateFormat) {

		SimpleDateFormat ldapDateFormat = initLDAPDateFormat(dateFormat);
		String formattedDate = "";
		try {
			formattedDate = ldapDateFormat
					.format(Long.valueOf(inputDate.getTime()));
			if (dateFormat.equals("yyyyMMddHHmmss")) {
				formattedDate = formattedDate.concat("Z");
			}
		} catch (Exception e) {
			// ignore
		}

		return formattedDate;

	}
	
	/**
	 * Builds a new formatter on each call; SimpleDateFormat holds mutable state, so one shared
	 * instance would not suit concurrent callers.
	 */
	private static SimpleDateFormat initLDAPDateFormat(String dateFormatlocal) {

		SimpleDateFormat ldapDateFormat = new SimpleDateFormat(dateFormatlocal);
		ldapDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return ldapDateFormat;
	}
	
	/**
	 * These three checks return EntityUtil's integration-mode answers without adding logic.
	 */
	public static boolean isOneTimePinBasedIntegration() {
		return EntityUtil.isOneTimePinBasedIntegration();
	}

	public static boolean isChallengeQuestionResponseBasedIntegration() {
		return EntityUtil.isChallengeQuestionResponseBasedIntegration();
	}
	
	public static boolean isConnectorBasedOAMIntegration() {
		return EntityUtil.isConnectorBasedOAMIntegration();
	}

	/**
	 * Builds '<group IT resource key>~<roleName>,<role container DN>'. For example, key 5, role
	 * 'Admins' and container 'cn=Groups,dc=x' give '5~Admins,cn=Groups,dc=x'. The appInstance
	 * argument is not read.
	 */
	public static String constructRoleLookupEncodedValue(
			ApplicationInstance appInstance, String roleName,
			HashMap<String, Object> attrs)
			throws ApplicationInstanceNotFoundException,
			GenericAppInstanceServiceException,
			GenericProvisioningException, SSOGenericException {

		StringBuilder roleLookupEncodedValue = new StringBuilder();
		long itResourceKey = SSOIntegrationUtil.getSSOITResourceKeyForGroup();
		String roleContainerDN = getRoleContainerDN(attrs);
		roleLookupEncodedValue.append(String.valueOf(itResourceKey));
		roleLookupEncodedValue.append("~");
		roleLookupEncodedValue.append(roleName);
		roleLookupEncodedValue.append(",");
		roleLookupEncodedValue.append(roleContainerDN);

		return roleLookupEncodedValue.toString();
	}

	/**
	 * Gives the same value without the container part, '5~Admins' for the example above. The
	 * container DN is still resolved, so invalid container attributes still raise
	 * SSOGenericException.
	 */
	public static String constructRoleLookupDecodedValue(
			ApplicationInstance appInstance, String roleName,
			HashMap<String, Object> attrs)
			throws ApplicationInstanceNotFoundException,
			GenericAppInstanceServiceException,
			GenericProvisioningException, SSOGenericException {

		StringBuilder roleLookupDecodedValue = new StringBuilder();
		long itResourceKey = SSOIntegrationUtil.getSSOITResourceKeyForGroup();
		String roleContainerDN = getRoleContainerDN(attrs);
		roleLookupDecodedValue.append(String.valueOf(itResourceKey));
		roleLookupDecodedValue.append("~");
		roleLookupDecodedValue.append(roleName);

		return roleLookupDecodedValue.toString();
	}
	
	/**
	 * Copies the orchestration's 'ParentData' entries, keyed by form field label, onto the field
	 * names of the instance's account form. Missing or null ParentData yields a map holding at
	 * most the IT resource field. Unlike createAccountData, values are copied without date
	 * conversion.
	 */
	public static HashMap<String, Object> convertOrchDataToProcessParentData(
			ApplicationInstance objAppInstance, HashMap orchParameters)
			throws Exception {
		HashMap<String, Object> orchParentData = null;
		if (orchParameters.containsKey("ParentData")) {
			orchParentData = (HashMap<String, Object>) orchParameters
					.get("ParentData");
		}

		if (orchParentData == null) {
			orchParentData = new HashMap<>();
		}

		HashMap<String, ArrayList<ChildTableRecord>> orchChildData = (HashMap<String, ArrayList<ChildTableRecord>>) orchParameters
				.get("ChildData");

		FormInfo objFormInfo = objAppInstance.getAccountForm();
		long formKey = objFormInfo.getFormKey();
		List<FormField> formFields = objFormInfo.getFormFields();

		HashMap<String, Object> parentData = new HashMap<>();

		for (FormField formField : formFields) {
			String label = formField.getLabel();

			if (orchParentData.containsKey(label)) {
				parentData.put(formField.getName(), orchParentData.get(label));
			}
		}

		String itResourceFieldName = ProvisioningUtil
				.getITResourceFieldFromProcesssForm(formKey);

		if (itResourceFieldName != null && !itResourceFieldName.isEmpty()) {
			parentData.put(itResourceFieldName,
					String.valueOf(objAppInstance.getItResourceKey()));
		}

		return parentData;
	}

	
	/**
	 * Binds the given SQL text to a new data set on the platform database and executes it, so
	 * callers can read rows straight away.
	 */
	public static tcDataSet executeQuery(String query) throws tcDataSetException {
		tcDataSet dataSet = new tcDataSet();
		dataSet.setQuery(getDatabase(), query);
		dataSet.executeQuery();
		return dataSet;
	}
	
	/**
	 * Pushes an admin context for the lookup by name. The finally block pops it on success and on
	 * failure alike, and a missing context at pop time is only logged.
	 */
	public static ApplicationInstance getSSOTargetAppInstance() 
			throws ApplicationInstanceNotFoundException, GenericAppInstanceServiceException {
		String appInstanceName = getSSOApplicationName();
		ApplicationInstance appInstance = null;
		ContextManager.pushContext(null, ContextManager.ContextTypes.ADMIN, null);
		try {
			ApplicationInstanceService applicationInstanceService = Platform.getService(ApplicationInstanceService.class);
			appInstance = applicationInstanceService.findApplicationInstanceByName(appInstanceName);			
		} catch (ApplicationInstanceNotFoundException | GenericAppInstanceServiceException e) {
			throw e;		
		} finally {
	     	try {
				ContextManager.popContext();
			} catch (NoContextException e) {
				__.LOGGER.fine(e.toString());
			}
		}
		
		return appInstance;
		
	}
	
	/**
	 * Each call repeats the context push and instance lookup, since nothing is cached.
	 */
	public static String getSSOITResourceName() 
			throws ApplicationInstanceNotFoundException, GenericAppInstanceServiceException {
		return getSSOTargetAppInstance().getItResourceName();
	}

	
	/**
	 * Get the name of IT Resource to be used for Group entitlements of the
	 * SSO Target
	 */
	
	public static String getSSOITResourceNameForGroup()
			throws ApplicationInstanceNotFoundException, GenericAppInstanceServiceException,
			GenericProvisioningException {
		return ProvisioningUtil.getGroupTargetITResourceNameForSSO(getSSOTargetAppInstance());
	}

	/**
	 * Get the Key of IT Resource to be used for Group entitlements of the
	 * SSO Target
	 */
	
	public static long getSSOITResourceKeyForGroup() 
			throws ApplicationInstanceNotFoundException, GenericAppInstanceServiceException,
			GenericProvisioningException {
	
		return ProvisioningUtil.getGroupTargetITResourceKeyForSSO(getSSOTargetAppInstance());
	}

	public static tcDataBase getDatabase() {
	    return XLDatabase.getInstance();
	}
	
	/**
	 * Strips everything up to and including the first '~', reversing getUserContainerCodeKey:
	 * '12~ou=People,dc=x' gives 'ou=People,dc=x'. A null value, or one without '~', is returned
	 * unchanged, and a trailing '~' gives an empty string.
	 */
	public static String getDNWithoutITResourceKey(String dn){
		if (dn !=null && dn.indexOf('~')>-1){
		int tildeIndex = dn.indexOf('~');
		if (dn.length()>tildeIndex){
			return dn.substring(tildeIndex+1);
		}else{
			return null;
		}
		}
		else{
			return dn;
		}
	}
	
	public static Map<String, Object> getContextParams(Map<String, Serializable> params) {
        return LDAPSyncUtil.getContextPrams(params);
	}
	
	/**
	 * Captures the full stack trace, including causes, as text.
	 */
	public static String getPrintableStackTrace(Exception e)
	{
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
    }

	/**
	 * Builds account form data for the user in four steps whose order matters. Display names get
	 * the user's identity attribute values, the display name map is reduced to its 'base' entry,
	 * and the manager's DN is set. Finally special attributes are merged with putAll, overriding
	 * earlier values under the same key, and createAccountData matches the keys to form field
	 * labels.
	 */
	public static HashMap<String, Object> convertUserDataToAccountData(
			ApplicationInstance appInstance, User user) throws Exception {
		final String METHOD_NAME = "convertUserDataToAccountData";
		final String ALT_MANAGER_NAME = "Manager";
		List<SchemaAttribute> schemaAttributes = getSchema(appInstance.getApplicationInstanceName());		
		Map<String, Object> schemaParams = new HashMap<>();
		
		// Only schema attributes whose identity attribute is among the user's attributes are
		// copied. Keys are trimmed so they match the trimmed keys used later.
		schemaAttributes.stream()
		.filter(attr -> user.getAttributes().containsKey(attr.getIdentityAttribute()))
		.forEach(attr -> schemaParams.put(attr.getDisplayName().trim(),user.getAttribute(attr.getIdentityAttribute())));
		
		/*
		 * Replace the map value of the display name attribute with its "base" entry
		 */
		schemaAttributes.stream().filter(
				s -> s.getIdentityAttribute() != null
				&& s.getIdentityAttribute()
				.equals(UserManagerConstants.AttributeName.DISPLAYNAME
				.getId()))
				.findFirst()
				.ifPresent(s -> {
					// The display name can hold a map of variants; only its 'base' entry is kept,
					// so the account gets a single value.
					Object displayNameValue = schemaParams.get(s.getDisplayName().trim());
					if (displayNameValue instanceof Map) {
						schemaParams.put(s.getDisplayName().trim(), ((Map<String, String>) displayNameValue).get("base"));
					}
				});
		/*
		 * Fetch manager's key, look up the manager's DN and, if found, set it on the
		 * schema attribute with display name "Manager Name" or "Manager"
		 */
		String managerKey = user.getAttribute("usr_manager_key") == null ? null : String.valueOf(user.getAttribute("usr_manager_key"));
		RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "manager key = " + managerKey);
		if (managerKey != null && !managerKey.isEmpty()) {
			Set<String> retAttr = new HashSet<>();
			retAttr.add("LDAP DN");
			EntityManager userMgr = Platform.getService(EntityManager.class);
			// Only the LDAP DN attribute is requested for the manager entity.
			Entity userEntity = userMgr.findEntity("User", managerKey, retAttr);
			if (userEntity != null) {
				String managerDN = (String) userEntity
						.getAttribute("LDAP DN");
				RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME,"manager dn = " + managerDN);
				if (managerDN != null && !managerDN.isEmpty()) {
					// The first schema attribute whose display name is 'Manager Name' or
					// 'Manager', compared case-insensitively, receives the DN.
					schemaAttributes.stream().filter(s -> s.getDisplayName() != null && 
							(s.getDisplayName().equalsIgnoreCase("Manager Name") || s.getDisplayName().equalsIgnoreCase(ALT_MANAGER_NAME)))
							.findFirst()
							.ifPresent(s1 -> schemaParams.put(s1.getDisplayName().trim(), managerDN));
				} else {				
					__.LOGGER.warning("DN value not found for manager with key:" + managerKey);
				}
			} else {
				__.LOGGER.warning("Manager with key " + managerKey + " not found");
			}
		}
		
		schemaParams.putAll(SSOIntegrationUtil.handleSpecialAttributes(SSOIntegrationConstants.AttributesForOperation.CREATE, user, schemaAttributes));
		return SSOIntegrationUtil.createAccountData(appInstance, schemaParams);
	}
	
	/**
	 * Copies the GUID and DN held on the provisioned account's form to the user's 'LDAP GUID' and
	 * 'LDAP DN' attributes. Field names are the form name plus a suffix chosen by directory type:
	 * AD replaces both suffixes and OUD replaces only the GUID one. A failed update is logged and
	 * rethrown as EventFailedException, which this method does not declare.
	 */
	public static void updateLDAPAttrsForUserInOIM(User user, Account account) {
		final String METHOD_NAME = "updateLDAPAttrsForUserInOIM";
		
		Map<String, Object> provAcctData = account.getAccountData().getData();
		String acctFormName = CommonUtil.getFormName(account.getAccountData().getFormKey());
		
		String guidFieldName = acctFormName+SSOIntegrationConstants.ORCLGUIDSUFFIX;
		String dnFieldName = acctFormName+SSOIntegrationConstants.ORCLDNSUFFIX;	
		
		String directoryType = EntityUtil.getDirectoryType();
		if (directoryType.equals(SSOIntegrationConstants.DirectoryType.AD.getValue())) {
			guidFieldName = acctFormName + SSOIntegrationConstants.ORCLGUIDSUFFIX_AD;
			dnFieldName = acctFormName + SSOIntegrationConstants.ORCLDNSUFFIX_AD;
		}
		if (directoryType.equals(SSOIntegrationConstants.DirectoryType.OUD.getValue())) {
			guidFieldName = acctFormName + SSOIntegrationConstants.NSUNIQUEID;
		}
		// Fields absent from the account data give null, and that null is written to the user.
		String guidVal = (String)provAcctData.get(guidFieldName);
		String dnVal = (String)provAcctData.get(dnFieldName);
		
		RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "Guid for user = " + guidVal);
		RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "DN for user = " + dnVal);
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("LDAP GUID", guidVal);
			params.put("LDAP DN", dnVal);
			
			__.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
					"Updating LDAP GUID and LDAP DN for user: " + user.getEntityId());
			EntityManager entityMgr = Platform.getService(EntityManager.class);			
			entityMgr.modifyEntity("User", user.getEntityId(), params);			

			__.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
					"LDAP GUID and LDAP DN update successful for user: " + user.getEntityId());

		} catch (Exception e) {
			__.LOGGER.severe(e.toString());
			Object[] params = { user.getEntityId(), e };
			throw createEventFailedException(
					"IAM-70700011", null, CLASS_NAME, e, params);			
		}
	}
	
	/**
	 * These two methods pass their arguments unchanged to LDAPSyncUtil.
	 */
	public static PostProcessOnlyOrchestration createPostProcessOrchestration(
			BulkOrchestration orchestration, int index, String entityId) {
		
		return LDAPSyncUtil.createPostProcessOrchestration(orchestration, index, entityId);

	}
	
	public static void filterFailuresFromOrchestration(
			BulkOrchestration orchestration, String[] entityIds,
			List<Integer> failureIds, int successCount) {
		
		LDAPSyncUtil.filterFailuresFromOrchestration(orchestration, entityIds, failureIds, successCount);
	}
	
	/**
	 * Compares EntityUtil's directory type string exactly with each constant's value and returns
	 * null when none matches.
	 */
	public static SSOIntegrationConstants.DirectoryType getDirectoryType() {
		String dirType = EntityUtil.getDirectoryType();
		for (SSOIntegrationConstants.DirectoryType d : SSOIntegrationConstants.DirectoryType.values()) {
			if (dirType.equals(d.getValue())) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Compares the dates with the last millisecond of today in the default time zone. A start
	 * later today still gives ENABLED, while an end earlier today already gives DISABLED. Null
	 * dates are ignored, so two nulls give ENABLED.
	 */
	public static String computeEnableFlag(Date startDate, Date endDate) {
		// set the system date to the end of the current day
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		Date todayEnd = calendar.getTime();

		if ((startDate != null && startDate.after(todayEnd))
				|| (endDate != null && endDate.before(todayEnd))) {
			return SSOIntegrationConstants.DISABLED;
		}

		return SSOIntegrationConstants.ENABLED;
	}
	
	/**
	 * Marks each failed reconciliation event 'Update Failed', with a note naming the orchestration
	 * process ID, event ID and error text. A true flag sends an empty string for the user or
	 * account key, and false sends null. A failure on one event is logged and the loop continues
	 * with the rest.
	 */
	public static void updateFailedReconEvents(AbstractGenericOrchestration orchestration, Map<Long, String> failedReconEventOperations,
			long orchestrationProcessId, long orchestrationEventId, boolean clearReconEventUsrKey, boolean clearReconEventOrcKey) {
		final String METHOD_NAME = "updateFailedReconEvents";
			
		EventMgmtDao eventMgtDoa = new EventMgmtDao();
		
		String usrKey = clearReconEventUsrKey ? "" : null;
		String orcKey = clearReconEventOrcKey ? "" : null;
		
		for (Map.Entry<Long,String> entry : failedReconEventOperations.entrySet()) {
			String note = "Orch Process ID: " + orchestrationProcessId + ", Orch Event ID: " + orchestrationEventId + ", Error: " + entry.getValue();
			try {
				eventMgtDoa.updateReconEventData(entry.getKey(), "Update Failed", note, usrKey, orcKey);
			} catch (EventManagementException e) {
				__.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getOriginalCause().toString());
			}
		}
	}
	
	
	/**
	 * Appends one line per failed event, 'Recon Event Key:<key>. Error = <message>', after any
	 * text already stored under the key. It creates the map when the orchestration has none and
	 * sets the map back so a new one is kept.
	 */
	public static void addFailedReconToOrchInterEventData(
			AbstractGenericOrchestration orchestration,
			Map<Long, String> failedReconEvents) {

		HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
		StringBuffer strBuf = new StringBuffer();		
		if (interEventData == null) {
			interEventData = new HashMap<String, Serializable>();
		} else {
			String currInterEventSSOIntgErrorMessage = 
					(String)interEventData.get(SSOIntegrationConstants.SSOINTG_RECON_FAIL_ORCH_INTEREVENTDATA);
			
			if (currInterEventSSOIntgErrorMessage != null) {
				strBuf.append(currInterEventSSOIntgErrorMessage + "\n");
			}
		}
				
		for (Map.Entry<Long, String> ent : failedReconEvents.entrySet()) {		
			strBuf.append("Recon Event Key:" + ent.getKey().toString() + ". Error = "
					+ ent.getValue() + "\n");
		}
			
		interEventData.put(SSOIntegrationConstants.SSOINTG_RECON_FAIL_ORCH_INTEREVENTDATA, strBuf.toString());
			
		orchestration.setInterEventData(interEventData);
	}

	/**
	 * Stores the message and exception text under the same key as reconciliation failures. Here
	 * the new text comes first and any existing text follows, the reverse of
	 * addFailedReconToOrchInterEventData.
	 */
	public static void addFailedOIMOperationToOrchInterEventData(
			AbstractGenericOrchestration orchestration, String message, Exception ex) {

		HashMap<String, Serializable> interEventData = orchestration.getInterEventData();	
		StringBuffer strBuf = new StringBuffer();
		if (message != null) {
			strBuf.append(message + "\n");
		}
		if (ex != null) {
			strBuf.append(ex.toString() + "\n");
		}
		
		if (interEventData == null) {
			interEventData = new HashMap<String, Serializable>();
		} else {
			String currInterEventSSOIntgErrorMessage = 
					(String)interEventData.get(SSOIntegrationConstants.SSOINTG_RECON_FAIL_ORCH_INTEREVENTDATA);
			
			if (currInterEventSSOIntgErrorMessage != null) {
				strBuf.append(currInterEventSSOIntgErrorMessage);
			}
		}	
							
		interEventData.put(SSOIntegrationConstants.SSOINTG_RECON_FAIL_ORCH_INTEREVENTDATA, strBuf.toString());
		
		orchestration.setInterEventData(interEventData);						
	}
	
	/**
	 * Returns true only for connector-based integration outside reconciliation. For example, a
	 * RECON context gives false, and an admin context whose ORIGINAL_CONTEXT is RECON also gives
	 * false. An admin context without that value gives true.
	 */
	public static boolean isLDAPHandlerApplicable(ContextManager.ContextTypes ctxType) {
		boolean result = false;
		if (SSOIntegrationUtil.isConnectorBasedOAMIntegration()) {
			// Not applicable in a recon context or when the original context was recon
			if (!ContextManager.ContextTypes.RECON.equals(ctxType)) {
				String originalContext = (String) ContextManager.getValue("ORIGINAL_CONTEXT");
				if (originalContext != null && originalContext.equals(ContextManager.ContextTypes.RECON.toString())) {
					result = false;
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Uses Platform when a named user is set in the context. For no user or '<anonymous>' it logs
	 * in through an internal client and takes the service from that client. A failed login is only
	 * logged, and the service is still taken from the client.
	 */
	public static <T> T getService(Class<T> serviceClass)  {
		String userID = ContextManager.getOIMUser();
		if ((userID == null || userID.isEmpty()) || userID.equalsIgnoreCase("<anonymous>")) {
			Hashtable<String, String> env = new Hashtable<>();
			OIMInternalClient oimClient = new OIMInternalClient(env);
			try {
				oimClient.loginAsOIMInternal();
			} catch (LoginException e) {
				__.LOGGER.warning("Unable to log in as OIMINTERNAL!");
			}
			return oimClient.getService(serviceClass);
		}
		
		return Platform.getService(serviceClass);
	}
}
