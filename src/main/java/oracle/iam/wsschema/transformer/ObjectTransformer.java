package oracle.iam.wsschema.transformer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.security.auth.login.LoginException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AccessDeniedException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.api.RequestDataSetService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.wsschema.exception.SPMLException;
import oracle.iam.wsschema.model.common.pso.DsmlAttr;
import oracle.iam.wsschema.model.common.pso.Identity;
import oracle.iam.wsschema.model.common.pso.LocalizedMultiValuedString;
import oracle.iam.wsschema.model.common.pso.LocalizedSingleValuedString;
import oracle.iam.wsschema.model.common.pso.LocalizedString;
import oracle.iam.wsschema.model.common.pso.LocalizedStrings;
import oracle.iam.wsschema.model.common.pso.MultiValuedBinary;
import oracle.iam.wsschema.model.common.pso.MultiValuedString;
import oracle.iam.wsschema.model.common.pso.Role;
import oracle.iam.wsschema.model.common.pso.TelephoneNumbers;
import oracle.iam.wsschema.model.common.pso.UnboundedAttributes;
import oracle.iam.wsschema.model.spmlv2.core.ModificationModeType;
import oracle.iam.wsschema.resources.LRB;

/**
 * This class provides map between the PSO and OIM Entity attributes and also
 * provides methods to generate SPML request and vice versa
 */

public final class ObjectTransformer {

	static final Logger LOGGER = Logger
			.getLogger("oracle.iam.identity.transformer");
	/**
	 * Set in the static initializer and used as the source class in the entering and exiting log
	 * records of the transform methods.
	 */
	private static String CLASS_NAME = null;
	/**
	 * Custom attributes of type Date must arrive as text in exactly this pattern, with no fraction
	 * of a second and no zone offset; convertValuetoProperDataType parses with it.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * Epoch instant used as a "no date" sentinel in both directions: a null date from an entity
	 * becomes the epoch on an Identity, and an epoch date on an Identity becomes a null date on
	 * the entity.
	 */
	private static Date defaultDate = getDefaultDate();
	/**
	 * System property read by isMTFriendly; only the text "true", in any case, turns multi-tenant
	 * handling on.
	 */
	private static final String OPSS_MT_PARAM = "oracle.multitenant.enabled";
	/**
	 * DSML attribute name that addCustomAttributeToReqEnt drops unless multi-tenant mode is on.
	 */
	private static final String TENANT_ID = "Tenant GUID";

	
	/**
	 * Maps PSO identity attribute names to OIM names. It is public and mutable:
	 * getCustomAttrOimName adds custom names at runtime, and getSPMLOIMAttrMap hands out this same
	 * map rather than a copy.
	 */
	public static HashMap<String, String> identityAttrMapping;
	/**
	 * Maps PSO role attribute names to OIM role names; only the four fixed entries from the static
	 * block are ever put here.
	 */
	public static HashMap<String, String> roleAttrMapping;
	/**
	 * Reverse direction, from OIM name to PSO name. Aliases such as "usr_password",
	 * "usr_manager_key" and "Xellerate Type" fold onto the same PSO names, so it is not a strict
	 * inverse of identityAttrMapping. createRequestEntityAttribute uses it to find the PSO name.
	 */
	public static HashMap<String, String> psoAttributeMapping;
	/**
	 * Reverse of roleAttrMapping, from OIM role name to PSO role name, read by mapRoleAttribute
	 * and getCustomAttrPsoName.
	 */
	public static HashMap<String, String> psoRoleAttributeMapping;

	private static final String EMPTY_STRING = "";
	/**
	 * OIM names of user attributes that the configuration marks as multi-lingual or
	 * multi-represented; every isMLS check for a user attribute tests membership here.
	 */
	private static List<String> mlsAttributes;
	/**
	 * OIM names of user attributes the configuration marks as multi-valued; isMVA for user
	 * attributes tests membership here, and a hit makes putAttribute keep whole lists.
	 */
	private static List<String> mvaAttributes;
	/**
	 * OIM names tested by RoleAttribute.isMLS and CustomAttribute.isMLS for roles;
	 * getCustomAttrOimName appends role custom names whose definition is MLS.
	 */
	private static List<String> mlsRoleAttributes;

	
	static {

		// Assigned here rather than at its declaration; the static field initializers above,
		// including defaultDate, run before this block in textual order.
		CLASS_NAME = ObjectTransformer.class.getName();

		// The lists are created before the configuration call, so if that call fails they exist
		// but stay empty. Every isMLS and isMVA check then answers false instead of throwing.
		mlsAttributes = new ArrayList<String>();
		mvaAttributes = new ArrayList<String>();
		mlsRoleAttributes = new ArrayList<String>();
		try {

			// Logs in as administrator so ConfigManager can read attribute definitions. All the
			// queries share one try block, so a failure part way through leaves the lists holding
			// what the earlier queries added.
			OIMInternalClient platform = new OIMInternalClient();
			platform.loginAsAdmin();
			ConfigManager configMgr = platform
					.getService(ConfigManager.class);

			// The map keys are OIM attribute names, the same form as the values of
			// identityAttrMapping, which is what lets isMLS test a PSO name by translating it
			// first.
			Map<String, AttributeDefinition> mlsAttrsMap = configMgr
					.getAttributes(Constants.Entity.USER,
							Constants.Properties.MLS, true);
			mlsAttributes.addAll(mlsAttrsMap.keySet());

			// Multi-represented attributes go into the same list as MLS ones, so isMLS answers
			// true for either kind.
			Map<String, AttributeDefinition> mrAttrMap = configMgr
					.getAttributes(Constants.Entity.USER,
							Constants.Properties.MULTI_REPRESENTED, true);
			mlsAttributes.addAll(mrAttrMap.keySet());

			Map<String, AttributeDefinition> mvaAttrMap = configMgr
					.getAttributes(Constants.Entity.USER,
							Constants.Properties.MULTI_VALUED, true);
			// Feeds isMVA, which decides whether putAttribute keeps a whole list or only its first
			// element.
			mvaAttributes.addAll(mvaAttrMap.keySet());

			// for role
			Map<String, AttributeDefinition> mrRoleAttrMap = configMgr
					.getAttributes(Constants.Entity.USER,
							Constants.Properties.MULTI_REPRESENTED, true);
			mlsRoleAttributes.addAll(mrRoleAttrMap.keySet());
		} catch (Exception e) {
			// The failure is only logged as a warning with message id IAM-3080001; class loading
			// goes on and the fixed name tables below are still built.
			LOGGER.logp(Level.WARNING, "ObjectTransformer", "", "IAM-3080001",
					e.getMessage());
		}

		// PSO to OIM table for the standard identity fields, for example "givenName" to "First
		// Name". Some targets are column-style names ("usr_locale", "usr_key"), and EMPLOYEE_TYPE
		// maps to "Role".
		identityAttrMapping = new HashMap<String, String>();

		identityAttrMapping.put(IdentityAttribute.ACTIVE_END_DATE.getName(),
				"End Date");
		identityAttrMapping.put(IdentityAttribute.ACTIVE_START_DATE.getName(),
				"Start Date");
		identityAttrMapping.put(IdentityAttribute.DISPLAY_NAME.getName(),
				"Display Name");
		identityAttrMapping
				.put(IdentityAttribute.COUNTRY_NAME.getName(), "Country");
		identityAttrMapping.put(IdentityAttribute.DEPARTMENT_NUMBER.getName(),
				"Department Number");
		identityAttrMapping.put(IdentityAttribute.DESCRIPTION.getName(),
				"Description");
		identityAttrMapping.put(IdentityAttribute.COMMON_NAME.getName(),
				"Common Name");
		identityAttrMapping.put(IdentityAttribute.EMPLOYEE_NUMBER.getName(),
				"Employee Number");
		identityAttrMapping
				.put(IdentityAttribute.EMPLOYEE_TYPE.getName(), "Role");
		identityAttrMapping.put(IdentityAttribute.FAX.getName(), "Fax");
		identityAttrMapping.put(IdentityAttribute.GENERATION_QUALIFIER
				.getName(), "Generation Qualifier");
		identityAttrMapping.put(IdentityAttribute.GIVEN_NAME.getName(),
				"First Name");
		identityAttrMapping.put(IdentityAttribute.HIRE_DATE.getName(),
				"Hire Date");
		identityAttrMapping
				.put(IdentityAttribute.HOME_PHONE.getName(), "Home Phone");
		identityAttrMapping.put(IdentityAttribute.HOME_POSTAL_ADDRESS
				.getName(), "Home Postal Address");
		identityAttrMapping.put(IdentityAttribute.INITIALS.getName(),
				"Initials");
		identityAttrMapping.put(IdentityAttribute.LOCALITY_NAME.getName(),
				"Locality Name");
		identityAttrMapping.put(IdentityAttribute.MAIL.getName(), "Email");
		identityAttrMapping.put(IdentityAttribute.MANAGER.getName(),
				"User Manager");
		identityAttrMapping.put(IdentityAttribute.MIDDLE_NAME.getName(),
				"Middle Name");
		identityAttrMapping.put(IdentityAttribute.MOBILE.getName(), "Mobile");
		identityAttrMapping.put(IdentityAttribute.LDAP_ORGANIZATION.getName(),
				"LDAP Organization");
		identityAttrMapping.put(IdentityAttribute.LDAP_ORGANIZATION_UNIT
				.getName(), "LDAP Organization Unit");
		identityAttrMapping.put(IdentityAttribute.PAGER.getName(), "Pager");
		identityAttrMapping.put(IdentityAttribute.PASSWORD.getName(),
				"Password");
		identityAttrMapping.put(IdentityAttribute.POSTAL_ADDRESS.getName(),
				"Postal Address");
		identityAttrMapping.put(IdentityAttribute.POSTAL_CODE.getName(),
				"Postal Code");
		identityAttrMapping.put(IdentityAttribute.POST_OFFICE_BOX.getName(),
				"PO Box");
		identityAttrMapping.put(IdentityAttribute.PREFERRED_LANGUAGE.getName(),
				"usr_locale");
		identityAttrMapping.put(IdentityAttribute.STATE.getName(), "State");
		identityAttrMapping.put(IdentityAttribute.STREET.getName(), "Street");
		identityAttrMapping.put(IdentityAttribute.SURNAME.getName(),
				"Last Name");
		identityAttrMapping.put(IdentityAttribute.TELEPHONE_NUMBER.getName(),
				"Telephone Number");
		identityAttrMapping.put(IdentityAttribute.TITLE.getName(), "Title");
		identityAttrMapping.put(IdentityAttribute.USER_ID.getName(), "usr_key");
		identityAttrMapping.put(IdentityAttribute.USER_NAME.getName(),
				"User Login");
		identityAttrMapping.put(IdentityAttribute.USER_TYPE.getName(),
				"User Type");
		identityAttrMapping.put(IdentityAttribute.ACCESSIBILITY_MODE.getName(),
				"Accessibility Mode");
		identityAttrMapping.put(IdentityAttribute.COLOR_CONTRAST.getName(),
				"Color Contrast");
		identityAttrMapping.put(IdentityAttribute.FONT_SIZE.getName(),
				"Font Size");
		identityAttrMapping.put(IdentityAttribute.NUMBER_FORMAT.getName(),
				"Number Format");
		identityAttrMapping
				.put(IdentityAttribute.CURRENCY.getName(), "Currency");
		identityAttrMapping.put(IdentityAttribute.DATE_FORMAT.getName(),
				"Date Format");
		identityAttrMapping.put(IdentityAttribute.TIME_FORMAT.getName(),
				"Time Format");
		identityAttrMapping.put(IdentityAttribute.EMBEDDED_HELP.getName(),
				"Embedded Help");
		identityAttrMapping.put(IdentityAttribute.LANGUAGE.getName(),
				"FA Language");
		identityAttrMapping.put(IdentityAttribute.TERRITORY.getName(),
				"FA Territory");
		identityAttrMapping.put(IdentityAttribute.OIM_ORGANIZATION.getName(),
				"Organization");

		// Fixed PSO to OIM table for the four standard role attributes; custom role names are
		// resolved through ConfigManager in getCustomAttrOimName instead.
		roleAttrMapping = new HashMap<String, String>();
		roleAttrMapping.put(RoleAttribute.COMMON_NAME.getName(), "Role Name");
		roleAttrMapping.put(RoleAttribute.DESCRIPTION.getName(),
				"Role Description");
		roleAttrMapping.put(RoleAttribute.DISPLAY_NAME.getName(),
				"Role Display Name");
		roleAttrMapping.put(RoleAttribute.ROLE_CATEGORY_NAME.getName(),
				"Role Category Key");

		// OIM to PSO table used when reading entities and when naming attributes in validation. It
		// mirrors identityAttrMapping and adds aliases so that several OIM spellings resolve to
		// one PSO name.
		psoAttributeMapping = new HashMap<String, String>();
		psoAttributeMapping.put("End Date", IdentityAttribute.ACTIVE_END_DATE
				.getName());
		psoAttributeMapping.put("Start Date",
				IdentityAttribute.ACTIVE_START_DATE.getName());
		psoAttributeMapping.put("Display Name",
				IdentityAttribute.DISPLAY_NAME.getName());
		psoAttributeMapping.put("Country", IdentityAttribute.COUNTRY_NAME
				.getName());
		psoAttributeMapping.put("Department Number",
				IdentityAttribute.DEPARTMENT_NUMBER.getName());
		psoAttributeMapping.put("Description", IdentityAttribute.DESCRIPTION
				.getName());
		psoAttributeMapping.put("Common Name", IdentityAttribute.COMMON_NAME
				.getName());
		psoAttributeMapping.put("Employee Number",
				IdentityAttribute.EMPLOYEE_NUMBER.getName());
		psoAttributeMapping.put("Role", IdentityAttribute.EMPLOYEE_TYPE
				.getName());
		psoAttributeMapping.put("Fax", IdentityAttribute.FAX.getName());
		psoAttributeMapping.put("Generation Qualifier",
				IdentityAttribute.GENERATION_QUALIFIER.getName());
		psoAttributeMapping.put("First Name", IdentityAttribute.GIVEN_NAME
				.getName());
		psoAttributeMapping.put("Hire Date", IdentityAttribute.HIRE_DATE
				.getName());
		psoAttributeMapping.put("Home Phone", IdentityAttribute.HOME_PHONE
				.getName());
		psoAttributeMapping.put("Home Postal Address",
				IdentityAttribute.HOME_POSTAL_ADDRESS.getName());
		psoAttributeMapping
				.put("Initials", IdentityAttribute.INITIALS.getName());
		psoAttributeMapping.put("Locality Name",
				IdentityAttribute.LOCALITY_NAME.getName());
		psoAttributeMapping.put("Email", IdentityAttribute.MAIL.getName());
		psoAttributeMapping.put("Middle Name", IdentityAttribute.MIDDLE_NAME
				.getName());
		psoAttributeMapping.put("Mobile", IdentityAttribute.MOBILE.getName());
		psoAttributeMapping.put("LDAP Organization",
				IdentityAttribute.LDAP_ORGANIZATION.getName());
		psoAttributeMapping.put("LDAP Organization Unit",
				IdentityAttribute.LDAP_ORGANIZATION_UNIT.getName());
		psoAttributeMapping.put("Pager", IdentityAttribute.PAGER.getName());
		psoAttributeMapping.put("Password", IdentityAttribute.PASSWORD
				.getName());
		// Alias so that the column-style password name also resolves to "password", which
		// createRequestEntityAttribute checks to leave out empty passwords.
		psoAttributeMapping.put("usr_password", IdentityAttribute.PASSWORD
				.getName());
		psoAttributeMapping.put("Postal Address",
				IdentityAttribute.POSTAL_ADDRESS.getName());
		psoAttributeMapping.put("Postal Code", IdentityAttribute.POSTAL_CODE
				.getName());
		psoAttributeMapping.put("PO Box", IdentityAttribute.POST_OFFICE_BOX
				.getName());
		psoAttributeMapping.put("usr_locale",
				IdentityAttribute.PREFERRED_LANGUAGE.getName());
		psoAttributeMapping.put("State", IdentityAttribute.STATE.getName());
		psoAttributeMapping.put("Street", IdentityAttribute.STREET.getName());
		psoAttributeMapping.put("Last Name", IdentityAttribute.SURNAME
				.getName());
		psoAttributeMapping.put("Telephone Number",
				IdentityAttribute.TELEPHONE_NUMBER.getName());
		psoAttributeMapping.put("Title", IdentityAttribute.TITLE.getName());
		psoAttributeMapping.put("usr_key", IdentityAttribute.USER_ID.getName());
		// Both the display name and the key column of the manager resolve to the same PSO name
		// "manager".
		psoAttributeMapping.put("User Manager", IdentityAttribute.MANAGER.getName());
		psoAttributeMapping.put("usr_manager_key", IdentityAttribute.MANAGER.getName());

		psoAttributeMapping.put("User Login", IdentityAttribute.USER_NAME
				.getName());
		psoAttributeMapping.put("User Type", IdentityAttribute.USER_TYPE.getName());
		// Both "User Type" and "Xellerate Type" resolve to the PSO name "userType".
		psoAttributeMapping.put("Xellerate Type", IdentityAttribute.USER_TYPE.getName());
		
		// These two entries map to names that are not IdentityAttribute names, so a lookup through
		// this table returns them unchanged in PSO form.
		psoAttributeMapping.put("UGP_KEY", "LDAP Role");
        psoAttributeMapping.put("UGP_KEYS", "LDAP Roles");
		psoAttributeMapping.put("Accessibility Mode",
				IdentityAttribute.ACCESSIBILITY_MODE.getName());
		psoAttributeMapping.put("Color Contrast",
				IdentityAttribute.COLOR_CONTRAST.getName());
		psoAttributeMapping.put("Font Size", IdentityAttribute.FONT_SIZE
				.getName());
		psoAttributeMapping.put("Number Format",
				IdentityAttribute.NUMBER_FORMAT.getName());
		psoAttributeMapping.put("Currency", IdentityAttribute.CURRENCY
				.getName());
		psoAttributeMapping.put("Date Format", IdentityAttribute.DATE_FORMAT
				.getName());
		psoAttributeMapping.put("Time Format", IdentityAttribute.TIME_FORMAT
				.getName());
		psoAttributeMapping.put("Embedded Help",
				IdentityAttribute.EMBEDDED_HELP.getName());
		psoAttributeMapping.put("FA Language", IdentityAttribute.LANGUAGE
				.getName());
		psoAttributeMapping.put("FA Territory", IdentityAttribute.TERRITORY
				.getName());
		psoAttributeMapping.put("Organization",
				IdentityAttribute.OIM_ORGANIZATION.getName());

		// Reverse role table, read by mapRoleAttribute and getCustomAttrPsoName when writing role
		// attributes back into a PSO.
		psoRoleAttributeMapping = new HashMap<String, String>();
		psoRoleAttributeMapping.put("Role Name", RoleAttribute.COMMON_NAME
				.getName());
		psoRoleAttributeMapping.put("Role Description",
				RoleAttribute.DESCRIPTION.getName());
		psoRoleAttributeMapping.put("Role Display Name",
				RoleAttribute.DISPLAY_NAME.getName());
		psoRoleAttributeMapping.put("Role Category Key",
				RoleAttribute.ROLE_CATEGORY_NAME.getName());

	}

	/**
	 * Kind of entity being converted. Methods compare kinds through getName strings, and the ROLE
	 * name also becomes the entity type string in transformRoleToEntity.
	 */
	enum EntityType {

		USER ("User"),
		ROLE ("Role");
		
		private String name;

		EntityType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

	}

	;

	/**
	 * Both answers decide how putAttribute and getEmbedValFromLocalizedStringList shape a value:
	 * MLS yields a locale map, MVA yields a list, and neither yields one plain string.
	 */
	public interface EntityAttribute {
		public boolean isMLS();

		public boolean isMVA();
	}

	/**
	 * Wraps the name of a DSML attribute so custom attributes can answer the same MLS and MVA
	 * questions as the standard enums.
	 */
	public static class CustomAttribute implements EntityAttribute {

		String attrName;
		EntityType type;

		CustomAttribute(String attrName, EntityType type) {
			this.attrName = attrName;
			this.type = type;
		}

		/**
		 * Translates the PSO name through identityAttrMapping before testing the list. For an
		 * unseen custom user name this only answers true after getCustomAttrOimName has cached its
		 * mapping, which addCustomAttributeToReqEnt does first.
		 */
		public boolean isMLS() {
			if (type.equals(EntityType.USER))
				return mlsAttributes
						.contains(identityAttrMapping.get(attrName));

			else
				// role
				return mlsRoleAttributes.contains(roleAttrMapping
						.get(attrName));

		}

		/**
		 * Custom role attributes are always treated as single-valued; only user attributes consult
		 * mvaAttributes.
		 */
		public boolean isMVA() {
			if (type.equals(EntityType.USER))
				return mvaAttributes
						.contains(identityAttrMapping.get(attrName));
			else
				return false; // role

		}

		/**
		 * Returns the request type for this custom attribute. Role category is fixed to String and
		 * the organization to Long; otherwise the type comes from the attribute definition, and
		 * null comes back when that type is not recognised.
		 */
		public RequestEntityAttribute.TYPE getDataType() throws NoSuchEntityException,
				ConfigManagerException, AccessDeniedException {
			// The lookup also caches the mapping and MLS or MVA flags for a new user name, so it
			// runs even when one of the fixed cases below returns early.
			String oimName = getCustomAttrOimName(type, this.attrName);

			if (attrName.equals(RoleAttribute.ROLE_CATEGORY_NAME.getName())) {
				return RequestEntityAttribute.TYPE.String; // for role category
			} else if (attrName.equals(IdentityAttribute.OIM_ORGANIZATION
					.getName())) {

				return RequestEntityAttribute.TYPE.Long; // for organization
			} else {
				// Passes false for isReferenceAttr, so a missing definition may still be resolved
				// through a request data set reference.
				RequestEntityAttribute.TYPE customAttrType = getCustomAttrType(this.type, oimName,
						false);

				return customAttrType;

			}

		}

	}

	/**
	 * This contains all Identity Entity Attributes
	 */
	public enum IdentityAttribute implements EntityAttribute {

		/**
		 * Constructor arguments are the PSO attribute names used as keys in identityAttrMapping;
		 * the later preference fields use names spelled the same as their OIM names.
		 */
		ACTIVE_END_DATE("activeEndDate"), ACTIVE_START_DATE("activeStartDate"), COMMON_NAME(
				"commonName"), COUNTRY_NAME("countryName"), DEPARTMENT_NUMBER(
				"departmentNumber"), DESCRIPTION("description"), DISPLAY_NAME(
				"displayName"), EMPLOYEE_NUMBER("employeeNumber"), EMPLOYEE_TYPE(
				"employeeType"), FAX("facsimileTelephoneNumber"), GENERATION_QUALIFIER(
				"generationQualifier"), GIVEN_NAME("givenName"), HIRE_DATE(
				"hireDate"), HOME_PHONE("homePhone"), HOME_POSTAL_ADDRESS(
				"homePostalAddress"), INITIALS("initials"), LOCALITY_NAME(
				"localityName"), MAIL("mail"), MANAGER("manager"), MIDDLE_NAME(
				"middleName"), MOBILE("mobile"), LDAP_ORGANIZATION(
				"organization"), LDAP_ORGANIZATION_UNIT("organizationUnit"), PAGER(
				"pager"), PASSWORD("password"), POSTAL_ADDRESS("postalAddress"), POSTAL_CODE(
				"postalCode"), POST_OFFICE_BOX("postOfficeBox"), PREFERRED_LANGUAGE(
				"preferredLanguage"), STATE("state"), STREET("street"), SURNAME(
				"surname"), TELEPHONE_NUMBER("telephoneNumber"), TITLE("title"), USER_ID(
				"userId"), USER_NAME("username"), USER_TYPE("userType"), ACCESSIBILITY_MODE(
				"Accessibility Mode"), COLOR_CONTRAST("Color Contrast"), FONT_SIZE(
				"Font Size"), NUMBER_FORMAT("Number Format"), CURRENCY(
				"Currency"), DATE_FORMAT("Date Format"), TIME_FORMAT(
				"Time Format"), EMBEDDED_HELP("Embedded Help"), LANGUAGE(
				"Language"), TERRITORY("Territory"), OIM_ORGANIZATION("oimOrganization"),

		/**
		 * Neither constant has an entry in identityAttrMapping; transformEntityToIdentity matches
		 * their names only to skip those attributes.
		 */
		ROLES("Roles"), PASSWORD_GENERATED("Password Generated");

		private String name;

		IdentityAttribute(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * Example: DISPLAY_NAME has name "displayName", which maps to "Display Name"; the result
		 * is true when the configuration listed "Display Name" as MLS or multi-represented.
		 */
		public boolean isMLS() {
			return mlsAttributes.contains(identityAttrMapping.get(name));

		}

		/**
		 * A constant with no mapping, such as ROLES, looks up null, and the list holds only names
		 * from configuration, so the answer is false.
		 */
		public boolean isMVA() {
			return mvaAttributes.contains(identityAttrMapping.get(name));

		}
	}

	/**
	 * This contains all Role Entity Attributes
	 */
	public enum RoleAttribute implements EntityAttribute {

		COMMON_NAME("commonName"), DESCRIPTION("description"), DISPLAY_NAME(
				"displayName"), ROLE_CATEGORY_NAME("Role Category Name");

		private String name;

		RoleAttribute(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public boolean isMLS() {

			// Translates the PSO role name through roleAttrMapping and tests mlsRoleAttributes,
			// the same pattern the identity enum uses.
			return mlsRoleAttributes.contains(roleAttrMapping.get(name));
		}

		public boolean isMVA() {

			// Standard role attributes are never multi-valued, so role lists are always cut to
			// their first element.
			return false;
		}

	}

	/**
	 * All members are static, so instances are not needed.
	 */
	private ObjectTransformer() {

	}

	/**
	 * Returns the PSO name corresponding to an OIM Identity Attribute name
	 * 
	 * @param attrname
	 *            The Attribute name for which PSO name is required
	 * @return The PSO corresponding to this attribute name
	 */
	public static String mapIdentityAttribute(String attrname) {
		// Translates an OIM user attribute name to its PSO name, or returns the input unchanged
		// when unknown: "First Name" gives "givenName", "Foo" gives "Foo", and null gives null.
		String ret = null;

		if (attrname != null) {

			ret = psoAttributeMapping.get(attrname);
			if (ret == null) {
				ret = attrname;
			}

		}
		return ret;
	}

	/**
	 * Returns the PSO name corresponding to an OIM Role Attribute name
	 * 
	 * @param attrname
	 *            The Attribute name for which PSO name is required
	 * @return The PSO corresponding to this attribute name
	 */

	public static String mapRoleAttribute(String attrname) {
		// Same lookup for roles: "Role Name" gives "commonName", and an unknown name comes back as
		// given.
		String ret = null;

		if (attrname != null) {

			ret = psoRoleAttributeMapping.get(attrname);
			if (ret == null) {
				ret = attrname;
			}

		}
		return ret;
	}

	/**
	 * Returns the OIM Identity name corresponding to an OIM Identity Attribute
	 * name
	 * 
	 * @param attrname
	 *            The Attribute name for which PSO name is required
	 * @return The PSO corresponding to this attribute name
	 */

	public static String getIdentityAttributeName(String attrname) {
		// Translates a PSO user name to its OIM name with the same pass-through: "givenName" gives
		// "First Name". Because identityAttrMapping grows at runtime, cached custom names resolve
		// here too.
		String ret = null;

		if (attrname != null) {

			ret = identityAttrMapping.get(attrname);
			if (ret == null) {
				ret = attrname;
			}

		}
		return ret;
	}

	/**
	 * Returns the OIM Role name corresponding to an OIM Role Attribute name
	 * 
	 * @param attrname
	 *            The Attribute name for which PSO name is required
	 * @return The PSO corresponding to this attribute name
	 */

	public static String getRoleAttributeName(String attrname) {
		// Translates a PSO role name to its OIM role name, for example "description" to "Role
		// Description", passing unknown names through.
		String ret = null;

		if (attrname != null) {

			ret = roleAttrMapping.get(attrname);
			if (ret == null) {
				ret = attrname;

			}

		}
		return ret;
	}

	/**
	 * Returns the OIM Identity DB name corresponding to an OIM Identity
	 * Attribute name
	 * 
	 * @param attrname
	 *            The Attribute name for which PSO name is required
	 * @return The PSO corresponding to this attribute name
	 */

	public static String getOIMUserEntityAttribute(String attrname) {
		// Gives the same result as getIdentityAttributeName, including null for null, because the
		// fallback simply copies the input.
		String ret = null;

		if (attrname != null) {

			ret = identityAttrMapping.get(attrname);
		}

		if (ret == null) {
			ret = attrname;
		}
		return ret;

	}

	/**
	 * Returns the OIM Role DB name corresponding to an OIM Role attribute name
	 * 
	 * @param attrname
	 *            The Attribute name for which PSO name is required
	 * @return The PSO corresponding to this attribute name
	 */

	public static String getOIMRoleEntityAttribute(String attrname) {
		// Gives the same result as getRoleAttributeName, including the pass-through of unknown and
		// null names.
		String ret = null;

		if (attrname != null) {

			ret = roleAttrMapping.get(attrname);

		}
		if (ret == null) {
			ret = attrname;
		}
		return ret;

	}

	/**
	 * Return RequestEntity transformed from identity
	 * 
	 * @param identity
	 *            The identity
	 * @return RequestEntity used to create, modify , delete user
	 * @throws SPMLException
	 */

	public static RequestEntity transformIdentityToEntity(Identity identity,
			oracle.iam.wsschema.model.spmlv2.core.ModificationModeType modMode)
			throws SPMLException {
		// Builds a user RequestEntity by reading each non-null PSO field in a fixed order,
		// followed by the DSML custom attributes. A null identity gives null; a userId in the
		// input aborts with an SPMLException.
		final String METHOD_NAME = "transformIdentityToEntity";
		LOGGER.entering(CLASS_NAME, METHOD_NAME);
		if (identity == null) {
			return null;

		}

		// Date fields use the boolean form of putAttribute and need only this flag; every other
		// field passes modMode on so multi-valued entries can carry an action.
		final boolean isDelete = (modMode == null) ? false : (oracle.iam.wsschema.model.spmlv2.core.ModificationModeType.DELETE == modMode);

		RequestEntity requestEntity = new RequestEntity();
		requestEntity.setRequestEntityType(OIMType.User);

		List<RequestEntityAttribute> req_ent_attrs = new ArrayList<RequestEntityAttribute>();
		// Each date is turned into an instant through its Gregorian calendar. putAttribute then
		// stores null when the mode is DELETE or the instant is the epoch sentinel.
		if (identity.getActiveEndDate() != null) {
			XMLGregorianCalendar xmlGregorianCalendar = identity
					.getActiveEndDate();
			Date activeEndDate = xmlGregorianCalendar.toGregorianCalendar()
					.getTime();

			putAttribute(isDelete, activeEndDate,
					identityAttrMapping.get(IdentityAttribute.ACTIVE_END_DATE
							.getName()), RequestEntityAttribute.TYPE.Date,
					req_ent_attrs);

		}

		if (identity.getActiveStartDate() != null) {
			XMLGregorianCalendar startDateXmlGregCal = identity
					.getActiveStartDate();
			Date activeStartDate = startDateXmlGregCal.toGregorianCalendar()
					.getTime();

			putAttribute(isDelete, activeStartDate, identityAttrMapping
					.get(IdentityAttribute.ACTIVE_START_DATE.getName()),
					RequestEntityAttribute.TYPE.Date, req_ent_attrs);

		}

		// The helper reduces the localized list to null, the first plain string, a list (for MVA)
		// or a locale-to-value map (for MLS), and putAttribute handles each of those forms.
		if (identity.getCommonName() != null) {
			LocalizedMultiValuedString identityCommonNameslclMultiValStr = identity.getCommonName();
			List<LocalizedStrings> commanNamesList = identityCommonNameslclMultiValStr.getValues();
			Object commonNameValue = getEmbedValFromLocalizedStringList(commanNamesList,
					IdentityAttribute.COMMON_NAME);

			putAttribute(
					modMode,
					commonNameValue,
					identityAttrMapping
							.get(IdentityAttribute.COMMON_NAME.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.COMMON_NAME);
		}

		if (identity.getCountryName() != null) {
			String countryName = identity.getCountryName();
			putAttribute(modMode, countryName,
					identityAttrMapping
							.get(IdentityAttribute.COUNTRY_NAME.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.COUNTRY_NAME);
		}

		// A plain multi-valued string: putAttribute keeps the whole list when the attribute is
		// MVA, otherwise only its first element or null for an empty list.
		if (identity.getDepartmentNumber() != null) {
			MultiValuedString departMultiValuedString = identity.getDepartmentNumber();
			List<String> departNamesList = departMultiValuedString.getValue();

			putAttribute(
					modMode,
					departNamesList,
					identityAttrMapping
							.get(IdentityAttribute.DEPARTMENT_NUMBER.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.DEPARTMENT_NUMBER);
		}

		if (identity.getDescription() != null) {
			LocalizedMultiValuedString desLocalizedMultiValuedString = identity.getDescription();
			List<LocalizedStrings> descriptionList =
					desLocalizedMultiValuedString.getValues();
			Object descriptionNameValue = getEmbedValFromLocalizedStringList(descriptionList,
					IdentityAttribute.DESCRIPTION);
			putAttribute(modMode, descriptionNameValue,
					identityAttrMapping
							.get(IdentityAttribute.DESCRIPTION.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.DESCRIPTION);
		}

		// Display name is single-valued localized text, so only its MLS flag is passed; the helper
		// returns a string or a locale map.
		if (identity.getDisplayName() != null) {
			LocalizedSingleValuedString dispNamesLclSingleValStr = identity
					.getDisplayName();
			List<LocalizedString> displayNamesList =
					dispNamesLclSingleValStr.getValue();
			Object displayNameValue = getEmbedValFromLocalizedSingleValuedString(
					displayNamesList, IdentityAttribute.DISPLAY_NAME.isMLS());

			putAttribute(modMode, displayNameValue, identityAttrMapping
					.get(IdentityAttribute.DISPLAY_NAME.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.DISPLAY_NAME);
		}

		if (identity.getEmployeeNumber() != null) {
			String employeeNumber = identity.getEmployeeNumber();
			putAttribute(modMode, employeeNumber,
					identityAttrMapping
							.get(IdentityAttribute.EMPLOYEE_NUMBER.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.EMPLOYEE_NUMBER);
		}

		if (identity.getEmployeeType() != null) {
			LocalizedMultiValuedString empTypeLocalizedMultiValuedString = identity.getEmployeeType();
			List<LocalizedStrings> empTypeList =
					 empTypeLocalizedMultiValuedString.getValues();
			Object EmployeeTypeValue = getEmbedValFromLocalizedStringList(empTypeList,
					IdentityAttribute.EMPLOYEE_TYPE);
			putAttribute(modMode, EmployeeTypeValue,identityAttrMapping
							.get(IdentityAttribute.EMPLOYEE_TYPE.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.EMPLOYEE_TYPE);
		}

		if (identity.getFacsimileTelephoneNumber() != null) {
			TelephoneNumbers faxNumbers = identity
					.getFacsimileTelephoneNumber();
			List<String> faxNumbersList = faxNumbers.getNumber();
			putAttribute(modMode, faxNumbersList,
					identityAttrMapping.get(IdentityAttribute.FAX.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.FAX);
		}

		if (identity.getGenerationQualifier() != null) {
			MultiValuedString generationQualifier = identity.getGenerationQualifier();
			List<String> generationQualifierList = generationQualifier.getValue();
			putAttribute(
					modMode,
					generationQualifierList,
					identityAttrMapping
							.get(IdentityAttribute.GENERATION_QUALIFIER
									.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.GENERATION_QUALIFIER);
		}

		if (identity.getGivenName() != null) {
			MultiValuedString givenNames = identity.getGivenName();
			List<String> namesList = givenNames.getValue();

			putAttribute(modMode, namesList,
					identityAttrMapping
							.get(IdentityAttribute.GIVEN_NAME.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.GIVEN_NAME);
		}

		// Hire date goes through the same epoch and DELETE handling as the active dates.
		if (identity.getHireDate() != null) {
			XMLGregorianCalendar xmlGregorianCalendar = identity.getHireDate();
			Date hireDate = xmlGregorianCalendar.toGregorianCalendar()
					.getTime();
			putAttribute(isDelete, hireDate,
					identityAttrMapping.get(IdentityAttribute.HIRE_DATE
							.getName()), RequestEntityAttribute.TYPE.Date,
					req_ent_attrs);
		}

		if (identity.getHomePhone() != null) {
			TelephoneNumbers telephoneNumbers = identity.getHomePhone();
			List<String> telephoneNumbersList = telephoneNumbers.getNumber();
			putAttribute(modMode, telephoneNumbersList,
					identityAttrMapping.get(IdentityAttribute.HOME_PHONE
							.getName()), RequestEntityAttribute.TYPE.String,
					req_ent_attrs, IdentityAttribute.HOME_PHONE);
		}

		if (identity.getHomePostalAddress() != null) {
			MultiValuedString postalAddress = identity.getHomePostalAddress();
			List<String> postalAddressList = postalAddress.getValue();
			putAttribute(
					modMode,
					postalAddressList,
					identityAttrMapping
							.get(IdentityAttribute.HOME_POSTAL_ADDRESS
									.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.HOME_POSTAL_ADDRESS);
		}

		if (identity.getInitials() != null) {
			MultiValuedString initialsMultiValuedString = identity.getInitials();
			List<String> initialsList =
					initialsMultiValuedString.getValue();
			putAttribute(modMode, initialsList,
					identityAttrMapping.get(IdentityAttribute.INITIALS
							.getName()), RequestEntityAttribute.TYPE.String,
					req_ent_attrs, IdentityAttribute.INITIALS);
		}

		if (identity.getLocalityName() != null) {
			MultiValuedString localityNameMultiValuedString = identity.getLocalityName();
			List<String> localityNamesList =
					localityNameMultiValuedString.getValue();
			putAttribute(modMode, localityNamesList,
					identityAttrMapping.get(IdentityAttribute.LOCALITY_NAME
							.getName()), RequestEntityAttribute.TYPE.String,
					req_ent_attrs, IdentityAttribute.LOCALITY_NAME);
		}

		if (identity.getMail() != null) {
			MultiValuedString mailMultiValuedString = identity.getMail();
			List<String> mailList = mailMultiValuedString.getValue();
			putAttribute(modMode, mailList,
					identityAttrMapping.get(IdentityAttribute.MAIL.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.MAIL);
		}

		if (identity.getManager() != null) {
			String manager = identity.getManager();
			putAttribute(modMode, manager,
					identityAttrMapping.get(IdentityAttribute.MANAGER.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.MANAGER);
		}

		if (identity.getMiddleName() != null) {
			String middleName = identity.getMiddleName();
			putAttribute(modMode, middleName,
					identityAttrMapping.get(IdentityAttribute.MIDDLE_NAME
							.getName()), RequestEntityAttribute.TYPE.String,
					req_ent_attrs, IdentityAttribute.MIDDLE_NAME);
		}

		if (identity.getMobile() != null) {
			TelephoneNumbers mobileNumbers = identity.getMobile();
			List<String> mobileNumbersList = mobileNumbers.getNumber();
			putAttribute(modMode, mobileNumbersList,
					identityAttrMapping.get(IdentityAttribute.MOBILE.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.MOBILE);
		}

		if (identity.getOrganization() != null) {
			LocalizedMultiValuedString organizationMultiValuedString = identity
					.getOrganization();
			List<LocalizedStrings>orgList = organizationMultiValuedString.getValues();
			Object organizationValue = getEmbedValFromLocalizedStringList(orgList,
					IdentityAttribute.LDAP_ORGANIZATION);
			putAttribute(
					modMode,
					organizationValue,
					identityAttrMapping
							.get(IdentityAttribute.LDAP_ORGANIZATION.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.LDAP_ORGANIZATION);
		}

		if (identity.getOrganizationUnit() != null) {
			LocalizedMultiValuedString organizationUnitMultiValuedString = identity
					.getOrganizationUnit();
			List<LocalizedStrings>orgUnitList = organizationUnitMultiValuedString.getValues();
			Object organizationUnitValue = getEmbedValFromLocalizedStringList(orgUnitList,
					IdentityAttribute.LDAP_ORGANIZATION_UNIT);
			putAttribute(
					modMode,
					organizationUnitValue,
					identityAttrMapping
							.get(IdentityAttribute.LDAP_ORGANIZATION_UNIT
									.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.LDAP_ORGANIZATION_UNIT);
		}

		if (identity.getPager() != null) {
			TelephoneNumbers pagerNumbers = identity.getPager();
			List<String> pagerNumbersList = pagerNumbers.getNumber();
			putAttribute(modMode, pagerNumbersList,
					identityAttrMapping.get(IdentityAttribute.PAGER.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.PAGER);
		}

		// Each password is sent as bytes. Every non-null element becomes its own "Password" entry,
		// so two elements yield two entries for the same attribute.
		if (identity.getPassword() != null) {

			MultiValuedBinary passwords = identity.getPassword();
			List<byte[]> passwordList = passwords.getValue();

			String passwordVal = null;

			if (passwordList != null && !passwordList.isEmpty()) {
				for (byte[] password : passwordList) {
					try {
						if (password != null) {
							// Bytes are decoded as UTF-8 here, while transformEntityToIdentity
							// encodes passwords with the platform default charset.
							putAttribute(modMode,
									new String(password, "utf-8"),
									identityAttrMapping
											.get(IdentityAttribute.PASSWORD
													.getName()),
									RequestEntityAttribute.TYPE.String,
									req_ent_attrs, IdentityAttribute.PASSWORD);
						}

					} catch (UnsupportedEncodingException e) {

						throw new SPMLException(e.getMessage(), e);
					}
				}

			} else {
				// An absent or empty list sends a null value. createRequestEntityAttribute then
				// leaves out the password entirely unless the mode is DELETE, because "Password"
				// maps to the PSO name "password".
				putAttribute(modMode, passwordVal,
						identityAttrMapping.get(IdentityAttribute.PASSWORD
								.getName()),
						RequestEntityAttribute.TYPE.String, req_ent_attrs,
						IdentityAttribute.PASSWORD);

			}

		}

		if (identity.getPostalAddress() != null) {
			MultiValuedString postalAddressMultiValuedString = identity
					.getPostalAddress();
			List<String> postalAddressList =
					postalAddressMultiValuedString.getValue();
			putAttribute(modMode, postalAddressList,
					identityAttrMapping.get(IdentityAttribute.POSTAL_ADDRESS
							.getName()), RequestEntityAttribute.TYPE.String,
					req_ent_attrs, IdentityAttribute.POSTAL_ADDRESS);
		}

		if (identity.getPostalCode() != null) {
			MultiValuedString postalCodeMultiValuedString = identity.getPostalCode();
			List<String> postalCodeList = postalCodeMultiValuedString.getValue();
			putAttribute(modMode, postalCodeList,
					identityAttrMapping.get(IdentityAttribute.POSTAL_CODE
							.getName()), RequestEntityAttribute.TYPE.String,
					req_ent_attrs, IdentityAttribute.POSTAL_CODE);
		}

		if (identity.getPostOfficeBox() != null) {
			MultiValuedString postOfficeBoxMultiValuedString =  identity.getPostOfficeBox();
			List<String> postOffficeBoxList = postOfficeBoxMultiValuedString.getValue();
			putAttribute(modMode, postOffficeBoxList, identityAttrMapping
					.get(IdentityAttribute.POST_OFFICE_BOX.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.POST_OFFICE_BOX);
		}

		if (identity.getPreferredLanguage() != null) {
			String preferredLanguage = identity.getPreferredLanguage();
			putAttribute(modMode, preferredLanguage,
					identityAttrMapping
							.get(IdentityAttribute.PREFERRED_LANGUAGE
									.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.PREFERRED_LANGUAGE);
		}

		if (identity.getState() != null) {
			MultiValuedString stateMultiValuedString = identity.getState();
			List<String> stateList = stateMultiValuedString.getValue();
			putAttribute(modMode, stateList,
					identityAttrMapping.get(IdentityAttribute.STATE.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.STATE);
		}

		if (identity.getStreet() != null) {
			MultiValuedString streetMultiValuedString = identity.getStreet();
			List<String> streetList = streetMultiValuedString.getValue();
			putAttribute(modMode, streetList,
					identityAttrMapping.get(IdentityAttribute.STREET.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.STREET);
		}

		if (identity.getSurname() != null) {
			LocalizedMultiValuedString surnameString = identity.getSurname();
			List<LocalizedStrings> surnameList = surnameString.getValues();
			Object surnameValue = getEmbedValFromLocalizedStringList(surnameList,
					IdentityAttribute.SURNAME);


			putAttribute(modMode, surnameValue,identityAttrMapping.get(IdentityAttribute.SURNAME
					.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.SURNAME);
		}

		if (identity.getTelephoneNumber() != null) {
			TelephoneNumbers telephoneNumbers = identity.getTelephoneNumber();
			List<String> telephoneNumbersList = telephoneNumbers.getNumber();
			putAttribute(modMode, telephoneNumbersList,
					identityAttrMapping.get(IdentityAttribute.TELEPHONE_NUMBER
							.getName()), RequestEntityAttribute.TYPE.String,
					req_ent_attrs, IdentityAttribute.TELEPHONE_NUMBER);
		}

		if (identity.getTitle() != null) {

			LocalizedMultiValuedString titleMultiValuedString = identity.getTitle();
			List<LocalizedStrings> titleList =
					 titleMultiValuedString.getValues();
			Object titleValue = getEmbedValFromLocalizedStringList(titleList,
					IdentityAttribute.TITLE);
			putAttribute(modMode, titleValue,
					identityAttrMapping.get(IdentityAttribute.TITLE.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs,
					IdentityAttribute.TITLE);
		}

		if (identity.getUserId() != null) {
			// A PSO carrying a user id is refused for every mode; the exception message is just
			// the attribute name "userId".
			throw new SPMLException(IdentityAttribute.USER_ID.getName()); // throwing
																			// exception

		}

		if (identity.getUsername() != null) {
			MultiValuedString userNames = identity.getUsername();
			List<String> namesList = userNames.getValue();
			putAttribute(modMode, namesList,
					identityAttrMapping.get(IdentityAttribute.USER_NAME
							.getName()), RequestEntityAttribute.TYPE.String,
					req_ent_attrs, IdentityAttribute.USER_NAME);
		}

		if (identity.getUserType() != null) {
			String userType = identity.getUserType();
			putAttribute(modMode, userType,
					identityAttrMapping.get(IdentityAttribute.USER_TYPE
							.getName()), RequestEntityAttribute.TYPE.String,
					req_ent_attrs, IdentityAttribute.USER_TYPE);
		}

		// Check for Custom Attributes
		if (identity.getAttributes() != null) {

			// Custom attributes default to String; the type found for each attribute in its
			// definition takes precedence when there is one.
			addCustomAttributeToReqEnt(identity.getAttributes(),
					EntityType.USER, modMode,
					RequestEntityAttribute.TYPE.String, req_ent_attrs);
		}

		// The list is set even when empty, so an Identity with no fields gives an entity with no
		// attributes rather than null data.
		requestEntity.setEntityData(req_ent_attrs);

		LOGGER.exiting(CLASS_NAME, METHOD_NAME);

		return requestEntity;
	}
	
	/**
	 * Collects, keyed by PSO name, the first value of each localized field that carries a locale
	 * although its attribute is neither MLS nor MVA. An empty map means nothing was flagged; a
	 * null identity gives null.
	 */
	public static Map<String, Object> getInvalidMLSAttributes(Identity identity)
			throws SPMLException {

		final String METHOD_NAME = "getInvalidMLSAttributes";
		LOGGER.entering(CLASS_NAME, METHOD_NAME);

		if (identity == null) {
			return null;
		}
		
		Map<String, Object> invalidMLS = new HashMap<String, Object>();

		if (identity.getCommonName() != null) {
			LocalizedMultiValuedString identityCommonNameslclMultiValStr = identity
					.getCommonName();
			List<LocalizedStrings> commanNamesList = identityCommonNameslclMultiValStr
					.getValues();
			// Despite its name, a non-null value here is the offending value; null means the field
			// passed.
			Object validValue = checkIfInvalidMLSInList(
					commanNamesList, IdentityAttribute.COMMON_NAME);
			if (validValue != null)
				invalidMLS.put(IdentityAttribute.COMMON_NAME.getName(), validValue);

		}

		if (identity.getDescription() != null) {
			LocalizedMultiValuedString desLocalizedMultiValuedString = identity
					.getDescription();
			List<LocalizedStrings> descriptionList = desLocalizedMultiValuedString
					.getValues();
			Object validValue = checkIfInvalidMLSInList(
					descriptionList,
					IdentityAttribute.DESCRIPTION);
			if (validValue != null)
				invalidMLS.put(IdentityAttribute.DESCRIPTION.getName(), validValue);

		}

		if (identity.getDisplayName() != null) {
			LocalizedSingleValuedString dispNamesLclSingleValStr = identity
					.getDisplayName();
			List<LocalizedString> displayNamesList = dispNamesLclSingleValStr
					.getValue();
			// Display name uses the single-valued check, which applies the same locale rule to
			// LocalizedString entries.
			Object validValue = checkIfInvalidMLS(displayNamesList,
					IdentityAttribute.DISPLAY_NAME);
			if (validValue != null)
				invalidMLS.put(IdentityAttribute.DISPLAY_NAME.getName(), validValue);

		}

		
		if (identity.getEmployeeType() != null) {
			LocalizedMultiValuedString empTypeLocalizedMultiValuedString = identity
					.getEmployeeType();
			List<LocalizedStrings> empTypeList = empTypeLocalizedMultiValuedString
					.getValues();
			Object validValue = checkIfInvalidMLSInList(
					empTypeList,
					IdentityAttribute.EMPLOYEE_TYPE);
			if (validValue != null)
				invalidMLS.put(IdentityAttribute.EMPLOYEE_TYPE.getName(), validValue);

		}

		if (identity.getOrganization() != null) {
			LocalizedMultiValuedString organizationMultiValuedString = identity
					.getOrganization();
			List<LocalizedStrings> orgList = organizationMultiValuedString
					.getValues();
			Object validValue = checkIfInvalidMLSInList(
					orgList,
					IdentityAttribute.LDAP_ORGANIZATION);
			if (validValue != null)
				invalidMLS.put(IdentityAttribute.LDAP_ORGANIZATION.getName(), validValue);

		}

		if (identity.getOrganizationUnit() != null) {
			LocalizedMultiValuedString organizationUnitMultiValuedString = identity
					.getOrganizationUnit();
			List<LocalizedStrings> orgUnitList =
					organizationUnitMultiValuedString.getValues();
			Object validValue = checkIfInvalidMLSInList(orgUnitList,
					IdentityAttribute.LDAP_ORGANIZATION_UNIT);
			if (validValue != null)
				invalidMLS.put(IdentityAttribute.LDAP_ORGANIZATION_UNIT.getName(),
						validValue);

		}

		if (identity.getSurname() != null) {
			LocalizedMultiValuedString surnameString = identity.getSurname();
			List<LocalizedStrings> surnameList = surnameString.getValues();
			Object validValue = checkIfInvalidMLSInList(
					surnameList, IdentityAttribute.SURNAME);
			if (validValue != null)
				invalidMLS.put(IdentityAttribute.SURNAME.getName(), validValue);

		}

		if (identity.getTitle() != null) {

			LocalizedMultiValuedString titleMultiValuedString = identity
					.getTitle();
			List<LocalizedStrings> titleList =
					titleMultiValuedString.getValues();
			Object validValue = checkIfInvalidMLSInList(
					titleList, IdentityAttribute.TITLE);
			if (validValue != null)
				invalidMLS.put(IdentityAttribute.TITLE.getName(), validValue);

		}

		LOGGER.exiting(CLASS_NAME, METHOD_NAME);

		return invalidMLS;
	}
	/**
	 * Return RequestEntity transformed from identity
	 * 
	 * @param identity
	 *            The identity
	 * @return RequestEntity used to create, modify , delete user
	 * @throws SPMLException
	 */
	public static RequestEntity transformIdentityToEntity(Identity identity)
			throws SPMLException {
		// With no modification mode there is no DELETE handling, and multi-valued entries get no
		// action.
		return transformIdentityToEntity(identity, null);
	}

	/**
	 * Return Identity transformed from RequestEntity
	 * 
	 * @param requestEntity
	 *            RequestEntity
	 * @return Identity representing the user
	 * @throws SPMLException
	 */
	public static Identity transformEntityToIdentity(
			RequestEntity requestEntity) throws SPMLException {

		// Rebuilds an Identity from entity attributes by matching each OIM name, ignoring case,
		// against the standard fields; anything unmatched becomes a DSML custom attribute. A null
		// entity gives null.
		final String METHOD_NAME = "transformEntityToIdentity";
		LOGGER.entering(CLASS_NAME, METHOD_NAME);

		if (requestEntity == null) {
			return null;
		}

		Identity identity = new Identity();

		// The loop below reads this list directly, so the entity must carry a non-null attribute
		// list.
		List<RequestEntityAttribute> attributes = requestEntity.getEntityData();

		// Multi-valued holders are created lazily and copied onto the identity only after the
		// loop. A field no attribute mentioned therefore stays null, and per the comment further
		// down a null field is left unchanged.
		MultiValuedString departmentNumber = null;
		TelephoneNumbers faxNumbers = null;
		MultiValuedString gName = null;
		MultiValuedString generationQualifier = null;
		TelephoneNumbers homePhoneNumbers = null;
		MultiValuedString homePostalAddress = null;
		MultiValuedString initials = null;
		MultiValuedString localityNames = null;
		MultiValuedString mailStrs = null;
		TelephoneNumbers mobilePhoneNumbers = null;
		TelephoneNumbers pagerNumbers = null;
		MultiValuedBinary password = null;
		List<byte[]> pass = null;
		MultiValuedString postalAddress = null;
		MultiValuedString postalCode = null;
		MultiValuedString postalOfficeBox = null;
		MultiValuedString state = null;
		MultiValuedString street = null;
		TelephoneNumbers telephoneNumbers = null;
		MultiValuedString userId = null;
		MultiValuedString userName = null;
		List<DsmlAttr> listDsmlAttr = null;

		// Branches test the fixed OIM names in order and the first match wins; the comparison
		// ignores case, so "first name" matches "First Name".
		for (RequestEntityAttribute reqEntAttribute : attributes) {

			if (identityAttrMapping.get(
					IdentityAttribute.ACTIVE_END_DATE.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				Date dateValue = null;

				// A null value is mapped to the epoch sentinel. Otherwise the value holder must be
				// the text of a millisecond count, for example "86400000" for one day after the
				// epoch.
				if (reqEntAttribute.getValue() == null) {
					dateValue = defaultDate;
				} else {
					dateValue = new Date(Long.valueOf((String)
							reqEntAttribute.getValueHolder()).longValue());
				}

				identity.setActiveEndDate(setIdentityDate(dateValue, identity));

			} else if (identityAttrMapping.get(
					IdentityAttribute.ACTIVE_START_DATE.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				Date dateValue = null;

				if (reqEntAttribute.getValue() == null) {
					dateValue = defaultDate;
				} else {
					dateValue = new Date(Long.valueOf((String)
							reqEntAttribute.getValueHolder()).longValue());
				}

				identity.setActiveStartDate(setIdentityDate(dateValue, identity));

			} else if (identityAttrMapping.get(
					IdentityAttribute.COMMON_NAME.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {
				// The value may be a plain string, a multi-value holder or a locale map; the
				// helper turns each form into localized strings.
				identity.setCommonName(getLocalizedMultiValuedStringValue(reqEntAttribute
						.getValue()));
			} else if (identityAttrMapping.get(
					IdentityAttribute.COUNTRY_NAME.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {

				// Single-valued text fields become an empty string rather than staying unset when
				// the entity carries a null value.
				String countryName = "";

				if (isRequestEntityAttributeValueNotNull(reqEntAttribute)) {
					countryName = (String) reqEntAttribute.getValue();
				}

				identity.setCountryName(countryName);
			} else if (identityAttrMapping.get(
					IdentityAttribute.DEPARTMENT_NUMBER.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {

				if (departmentNumber == null) {
					departmentNumber = new MultiValuedString();
				}

				// Unlike the telephone fields, these multi-valued string fields append the value
				// without a null check, so a null value is added as a null element.
				departmentNumber.getValue().add(
						(String) reqEntAttribute.getValue());
			} else if (identityAttrMapping.get(
					IdentityAttribute.DESCRIPTION.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {
				identity.setDescription(getLocalizedMultiValuedStringValue(reqEntAttribute
						.getValue()));
			} else if (identityAttrMapping.get(
					IdentityAttribute.DISPLAY_NAME.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {

				identity.setDisplayName(getLocalizedSingleValuedStringValue(reqEntAttribute
						.getValue()));
			} else if (identityAttrMapping.get(
					IdentityAttribute.EMPLOYEE_NUMBER.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {

				String employeeNumber = "";

				if (isRequestEntityAttributeValueNotNull(reqEntAttribute)) {
					employeeNumber = (String) reqEntAttribute.getValue();
				}

				identity.setEmployeeNumber(employeeNumber);
			} else if (identityAttrMapping.get(
					IdentityAttribute.EMPLOYEE_TYPE.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {
				identity.setEmployeeType(getLocalizedMultiValuedStringValue(reqEntAttribute
						.getValue()));
			} else if (identityAttrMapping.get(IdentityAttribute.FAX.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				// Telephone-style fields append only non-null values, so an entity of all-null fax
				// entries yields an empty number list.
				if (faxNumbers == null) {
					faxNumbers = new TelephoneNumbers();
				}
				if (isRequestEntityAttributeValueNotNull(reqEntAttribute)) {
					faxNumbers.getNumber().add(
							(String) reqEntAttribute.getValue());
				}
			} else if (identityAttrMapping.get(
					IdentityAttribute.GENERATION_QUALIFIER.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				if (generationQualifier == null) {
					generationQualifier = new MultiValuedString();
				}
				generationQualifier.getValue().add(
						(String) reqEntAttribute.getValue());
			} else if (identityAttrMapping.get(
					IdentityAttribute.GIVEN_NAME.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {
				if (gName == null) {
					gName = new MultiValuedString();
				}
				gName.getValue().add((String) reqEntAttribute.getValue());
			} else if (identityAttrMapping.get(
					IdentityAttribute.HIRE_DATE.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {

				Date dateValue = null;

				if (reqEntAttribute.getValue() == null) {
					dateValue = defaultDate;
				} else {
					dateValue = new Date(Long.valueOf((String)
							reqEntAttribute.getValueHolder()).longValue());
				}

				identity.setHireDate(setIdentityDate(dateValue, identity));

			} else if (identityAttrMapping.get(
					IdentityAttribute.HOME_PHONE.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {
				if (homePhoneNumbers == null) {
					homePhoneNumbers = new TelephoneNumbers();
				}
				if (isRequestEntityAttributeValueNotNull(reqEntAttribute)) {
					homePhoneNumbers.getNumber().add(
							(String) reqEntAttribute.getValue());
				}
			} else if (identityAttrMapping.get(
					IdentityAttribute.HOME_POSTAL_ADDRESS.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				if (homePostalAddress == null) {
					homePostalAddress = new MultiValuedString();
				}
				homePostalAddress.getValue().add(
						(String) reqEntAttribute.getValue());
			} else if (identityAttrMapping.get(
					IdentityAttribute.INITIALS.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {
				if (initials == null) {
					initials = new MultiValuedString();
				}
				initials.getValue().add((String) reqEntAttribute.getValue());
			} else if (identityAttrMapping.get(
					IdentityAttribute.LOCALITY_NAME.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {
				if (localityNames == null) {
					localityNames = new MultiValuedString();
				}
				localityNames.getValue().add(
						(String) reqEntAttribute.getValue());
			} else if (identityAttrMapping.get(IdentityAttribute.MAIL.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				if (mailStrs == null) {
					mailStrs = new MultiValuedString();
				}
				mailStrs.getValue().add((String) reqEntAttribute.getValue());
			} else if (identityAttrMapping.get(
					IdentityAttribute.MANAGER.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {

				String manager = "";

				if (isRequestEntityAttributeValueNotNull(reqEntAttribute)) {
					// Manager is converted with toString rather than cast, so a numeric key value
					// becomes its decimal text.
					manager = reqEntAttribute.getValue().toString();
				}

				identity.setManager(manager);
			} else if (identityAttrMapping.get(
					IdentityAttribute.MIDDLE_NAME.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {

				String middleName = "";

				if (isRequestEntityAttributeValueNotNull(reqEntAttribute)) {
					middleName = (String) reqEntAttribute.getValue();
				}

				identity.setMiddleName(middleName);
			} else if (identityAttrMapping.get(IdentityAttribute.MOBILE.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				if (mobilePhoneNumbers == null) {
					mobilePhoneNumbers = new TelephoneNumbers();
				}
				if (isRequestEntityAttributeValueNotNull(reqEntAttribute)) {
					mobilePhoneNumbers.getNumber().add(
							(String) reqEntAttribute.getValue());
				}
			} else if (identityAttrMapping.get(
					IdentityAttribute.LDAP_ORGANIZATION.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				identity.setOrganization(getLocalizedMultiValuedStringValue(reqEntAttribute
						.getValue()));
			} else if (identityAttrMapping.get(
					IdentityAttribute.LDAP_ORGANIZATION_UNIT.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				identity.setOrganizationUnit(getLocalizedMultiValuedStringValue(reqEntAttribute
						.getValue()));
			} else if (identityAttrMapping.get(IdentityAttribute.PAGER.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				if (pagerNumbers == null) {
					pagerNumbers = new TelephoneNumbers();
				}
				if (isRequestEntityAttributeValueNotNull(reqEntAttribute)) {
					pagerNumbers.getNumber().add(
							(String) reqEntAttribute.getValue());
				}
			} else if (identityAttrMapping.get(
					IdentityAttribute.PASSWORD.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {
				// Both holders are created together on the first password entry, and the byte list
				// is copied into the MultiValuedBinary after the loop.
				if (pass == null) {
					password = new MultiValuedBinary();
					pass = new ArrayList<byte[]>();
				}
				if (isRequestEntityAttributeValueNotNull(reqEntAttribute)) {
					// Encodes with the platform default charset, whereas transformIdentityToEntity
					// decodes incoming passwords as UTF-8.
					pass.add(((String) reqEntAttribute.getValue()).getBytes());
				}
			} else if (identityAttrMapping.get(
					IdentityAttribute.POSTAL_ADDRESS.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				if (postalAddress == null) {
					postalAddress = new MultiValuedString();
				}
				postalAddress.getValue().add(
						(String) reqEntAttribute.getValue());
			} else if (identityAttrMapping.get(
					IdentityAttribute.POSTAL_CODE.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {
				if (postalCode == null) {
					postalCode = new MultiValuedString();
				}
				postalCode.getValue()
						.add((String) reqEntAttribute.getValue());
			} else if (identityAttrMapping.get(
					IdentityAttribute.POST_OFFICE_BOX.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				if (postalOfficeBox == null) {
					postalOfficeBox = new MultiValuedString();
				}
				postalOfficeBox.getValue().add(
						(String) reqEntAttribute.getValue());
			} else if (identityAttrMapping.get(
					IdentityAttribute.PREFERRED_LANGUAGE.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {

				String prefferedLanguage = "";

				if (isRequestEntityAttributeValueNotNull(reqEntAttribute)) {
					prefferedLanguage = (String) reqEntAttribute.getValue();
				}

				identity.setPreferredLanguage(prefferedLanguage);
			} else if (identityAttrMapping.get(IdentityAttribute.STATE.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				if (state == null) {
					state = new MultiValuedString();
				}
				state.getValue().add((String) reqEntAttribute.getValue());
			} else if (identityAttrMapping.get(
					IdentityAttribute.STREET.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {
				if (street == null) {
					street = new MultiValuedString();
				}
				street.getValue().add((String) reqEntAttribute.getValue());
			} else if (identityAttrMapping.get(
					IdentityAttribute.SURNAME.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {
				identity.setSurname(getLocalizedMultiValuedStringValue(reqEntAttribute
						.getValue()));
			} else if (identityAttrMapping.get(
					IdentityAttribute.TELEPHONE_NUMBER.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				if (telephoneNumbers == null) {
					telephoneNumbers = new TelephoneNumbers();
				}
				if (isRequestEntityAttributeValueNotNull(reqEntAttribute)) {
					telephoneNumbers.getNumber().add(
							(String) reqEntAttribute.getValue());
				}
			} else if (identityAttrMapping.get(IdentityAttribute.TITLE.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				identity.setTitle(getLocalizedMultiValuedStringValue(reqEntAttribute
						.getValue()));
			} else if (identityAttrMapping.get(IdentityAttribute.USER_ID.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				if (userId == null) {
					userId = new MultiValuedString();
				}
				userId.getValue().add((String) reqEntAttribute.getValue());
			} else if (identityAttrMapping.get(
					IdentityAttribute.USER_NAME.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {
				if (userName == null) {
					userName = new MultiValuedString();
				}
				userName.getValue().add((String) reqEntAttribute.getValue());
			} else if (identityAttrMapping.get(
					IdentityAttribute.USER_TYPE.getName()).equalsIgnoreCase(
					reqEntAttribute.getName())) {
				String userType = "";

				if (isRequestEntityAttributeValueNotNull(reqEntAttribute)) {

					Object val = reqEntAttribute.getValue();
					// A Boolean user type is mapped to an id: TRUE gives the end-user-admin type
					// and FALSE the end-user type; any other value is cast to String.
					if (val instanceof Boolean) {
						if (Boolean.TRUE.equals(val)) {
							userType = UserManagerConstants.AttributeValues.USER_TYPE_END_USER_ADMIN.getId();
						} else {
							userType = UserManagerConstants.AttributeValues.USER_TYPE_END_USER.getId();
						}
					} else {
						userType = (String) reqEntAttribute.getValue();
					}

				}

				identity.setUserType(userType);
			} else if (IdentityAttribute.ROLES.getName().equalsIgnoreCase(
					reqEntAttribute.getName())
					|| IdentityAttribute.PASSWORD_GENERATED.getName()
							.equalsIgnoreCase(reqEntAttribute.getName())) {

				// ignore

			} else {
				// The name is translated to its PSO form when psoAttributeMapping knows it, and
				// the value is kept as text.
				listDsmlAttr = addCustomAttributeToPSO(listDsmlAttr,
						EntityType.USER, reqEntAttribute);
			}

		}

		// If null, no need to set and will not be updated.

		if (departmentNumber != null)
			identity.setDepartmentNumber(departmentNumber);
		// Each holder is set only when at least one matching attribute was seen; see the comment
		// above this group.
		if (faxNumbers != null)
			identity.setFacsimileTelephoneNumber(faxNumbers);
		if (generationQualifier != null)
			identity.setGenerationQualifier(generationQualifier);
		if (gName != null)
			identity.setGivenName(gName);
		if (homePhoneNumbers != null)
			identity.setHomePhone(homePhoneNumbers);
		if (homePostalAddress != null)
			identity.setHomePostalAddress(homePostalAddress);
		if (initials != null)
			identity.setInitials(initials);
		if (localityNames != null)
			identity.setLocalityName(localityNames);
		if (mailStrs != null)
			identity.setMail(mailStrs);
		if (mobilePhoneNumbers != null)
			identity.setMobile(mobilePhoneNumbers);
		if (pagerNumbers != null)
			identity.setPager(pagerNumbers);
		// Copies the collected byte arrays in the order they arrived.
		if (password != null) {
			for (byte[] b : pass)
				password.getValue().add(b);
			identity.setPassword(password);
		}
		if (postalAddress != null)
			identity.setPostalAddress(postalAddress);
		if (postalCode != null)
			identity.setPostalCode(postalCode);
		if (postalOfficeBox != null)
			identity.setPostOfficeBox(postalOfficeBox);
		if (state != null)
			identity.setState(state);
		if (street != null)
			identity.setStreet(street);
		if (telephoneNumbers != null)
			identity.setTelephoneNumber(telephoneNumbers);
		if (userId != null)
			identity.setUserId(userId);
		if (userName != null)
			identity.setUsername(userName);

		// Custom attributes are attached only if at least one unmatched attribute was seen.
		if (listDsmlAttr != null) {
			UnboundedAttributes unboundedAttributes = new UnboundedAttributes();
			unboundedAttributes.getAttr().addAll(listDsmlAttr);

			identity.setAttributes(unboundedAttributes);
		}

		LOGGER.exiting(CLASS_NAME, METHOD_NAME);

		return identity;

	}

	/**
	 * Return map of the request entity attribute names to their values for
	 * the identity
	 * 
	 * @param identity
	 *            The identity
	 * @return Map<OIM_ATTRIBUTE_NAME, VALUE>
	 * @throws SPMLException
	 */

	public static HashMap<String, String> transformIdentityToRequestEntityHashMap(
			Identity identity) throws SPMLException {

		final String METHOD_NAME = "transformIdentityToRequestEntityHashMap";

		LOGGER.entering(CLASS_NAME, METHOD_NAME);

		// Flattens the entity that transformIdentityToEntity builds into name and text pairs, with
		// null values kept as null; a null identity gives an empty map.
		HashMap<String, String> requestData = new HashMap<String, String>();
		RequestEntity requestEntity = null;
		{

			// The one-argument overload passes no modification mode, so no DELETE handling
			// applies.
			requestEntity = transformIdentityToEntity(identity);

			List<RequestEntityAttribute> attributes = (requestEntity == null) ? new ArrayList<RequestEntityAttribute>()
					: requestEntity.getEntityData();

			// Later entries with the same name overwrite earlier ones, so with two passwords only
			// the last survives in the map.
			for (RequestEntityAttribute reqEntAttribute : attributes) {
				Object attrValue = reqEntAttribute.getValue();
				requestData.put(reqEntAttribute.getName(),
						attrValue == null ? null : attrValue.toString());
			}

		}
		LOGGER.exiting(CLASS_NAME, METHOD_NAME);

		return requestData;
	}

	public static RequestEntity transformRoleToEntity(Role role)
			throws SPMLException {
		// Non-delete form: values are kept rather than cleared.
		return transformRoleToEntity(role, false);

	}

	/**
	 * Builds a role RequestEntity from the common name, display name, description and custom
	 * attributes; a null role gives null, and isDelete clears values as described at putAttribute.
	 */
	public static RequestEntity transformRoleToEntity(Role role, boolean isDelete)
			throws SPMLException {

		final String METHOD_NAME = "transformRoleToEntity";
		LOGGER.entering(CLASS_NAME, METHOD_NAME);
		if (role == null) {
			return null;
		}

		RequestEntity requestEntity = new RequestEntity();
		// Unlike the user path, which sets an OIMType, roles use the text type name "Role".
		requestEntity.setEntityType(EntityType.ROLE.getName());

		List<RequestEntityAttribute> req_ent_attrs = new ArrayList<RequestEntityAttribute>(1);

		if (role.getCommonName() != null) {
			LocalizedMultiValuedString roleCommonNameslclMultiValdStr = role
					.getCommonName();
			List<LocalizedStrings> commanNamesList = roleCommonNameslclMultiValdStr
					.getValues();
			Object commonNameValue = getEmbedValFromLocalizedStringList(commanNamesList,
					RoleAttribute.COMMON_NAME);

			putAttribute(isDelete, commonNameValue,
					roleAttrMapping.get(RoleAttribute.COMMON_NAME.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs, RoleAttribute.COMMON_NAME);

		}

		if (role.getDisplayName() != null) {
			LocalizedSingleValuedString roleDisplayNamesLclSingleValStr = role
					.getDisplayName();
			List<LocalizedString> displayNamesList =
					roleDisplayNamesLclSingleValStr.getValue();
			// Role display names are always treated as MLS, so several locales give a locale map
			// and a single entry without a locale gives a plain string.
			Object displayNameValue = getEmbedValFromLocalizedSingleValuedString(
					displayNamesList, true);
			putAttribute(isDelete, displayNameValue,
					roleAttrMapping.get(RoleAttribute.DISPLAY_NAME.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs, RoleAttribute.DISPLAY_NAME);
		}

		if (role.getDescription() != null) {

			LocalizedMultiValuedString roleDescriptionLclMultiValStr = role
					.getDescription();
			List<LocalizedStrings>descriptionList = roleDescriptionLclMultiValStr.getValues();
			Object descriptionNameValue = getEmbedValFromLocalizedStringList(descriptionList,
					RoleAttribute.DESCRIPTION);
			putAttribute(isDelete, descriptionNameValue,
					roleAttrMapping.get(RoleAttribute.DESCRIPTION.getName()),
					RequestEntityAttribute.TYPE.String, req_ent_attrs, RoleAttribute.DESCRIPTION);

		}

		// Check for Custom Attributes
		if (role.getAttributes() != null) {
			// A null mode means custom role attributes get no action and no DELETE handling, even
			// when isDelete is true.
			addCustomAttributeToReqEnt(role.getAttributes(), EntityType.ROLE,
					null, RequestEntityAttribute.TYPE.String, req_ent_attrs);
		}

		requestEntity.setEntityData(req_ent_attrs);

		LOGGER.exiting(CLASS_NAME, METHOD_NAME);

		return requestEntity;
	}

	public static Role transformEntityToRole(RequestEntity requestEntity)
			throws SPMLException {

		// Same lookup shape as transformEntityToIdentity, limited to the three standard role
		// names; every other attribute becomes a DSML custom attribute.
		final String METHOD_NAME = "transformEntityToRole";
		LOGGER.entering(CLASS_NAME, METHOD_NAME);
		if (requestEntity == null) {
			return null;
		}

		Role role = new Role();
		List<RequestEntityAttribute> attributes = requestEntity
				.getEntityData();
		List<DsmlAttr> listDsmlAttr = null;

		// The attribute list is read directly, so the entity must carry a non-null list.
		for (RequestEntityAttribute reqEntAttribute : attributes) {
			if (roleAttrMapping.get(RoleAttribute.COMMON_NAME.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				role.setCommonName(getLocalizedMultiValuedStringValue(reqEntAttribute.getValue()));
			} else if (roleAttrMapping.get(RoleAttribute.DISPLAY_NAME.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				role.setDisplayName(getLocalizedSingleValuedStringValue(reqEntAttribute.getValue()));
			} else if (roleAttrMapping.get(RoleAttribute.DESCRIPTION.getName())
					.equalsIgnoreCase(reqEntAttribute.getName())) {
				role.setDescription(getLocalizedMultiValuedStringValue(reqEntAttribute.getValue()));
			} else {
				// For Custom Role
				listDsmlAttr = addCustomAttributeToPSO(listDsmlAttr,
						EntityType.ROLE, reqEntAttribute);
			}
		}

		// The custom attribute container is attached only when at least one unmatched attribute
		// was found.
		if (listDsmlAttr != null) {
			UnboundedAttributes unboundedAttributes = new UnboundedAttributes();
			unboundedAttributes.getAttr().addAll(listDsmlAttr);

			role.setAttributes(unboundedAttributes);
		}

		LOGGER.exiting(CLASS_NAME, METHOD_NAME);

		return role;
	}

	/**
	 * Returns the GMT time zone
	 * 
	 * @return
	 */
	private static TimeZone getDefaultTimeZone() {

		// TimeZone.getTimeZone returns GMT for any id it cannot parse, so this always yields a
		// zone with offset zero.
		return TimeZone.getTimeZone("GMT 0:00");

	}

	/**
	 * Returns a date (1970-01-01)
	 * 
	 * @return
	 */
	private static Date getDefaultDate() {

		// setTime(0L) below fixes the instant to the epoch, whatever the calendar fields were set
		// to.
		Calendar cal = Calendar.getInstance();
		cal.set(1970, 0, 1, 0, 0, 0);
		cal.setTimeZone(getDefaultTimeZone());
		Date d = cal.getTime();
		d.setTime(0L);
		return d;
	}

	/**
	 * Treats any text that does not parse as an int, including null, as a GUID. An int-parsable
	 * string of a length other than 32 is a key: "1234" returns false, "ab12" returns true.
	 */
	private static boolean isGUID(String guiId) {

		int guidLength = 32;

		try {
			// only condition identified to detect if the representation is a
			// GUID or not
			// is change in length( which is fixed ), and it is not acceptable
			// for "key" (PK)
			// to be a number since both GUID and key are string representation.

			Integer.parseInt(guiId);
			if (guiId.length() != guidLength) // If it is a number and not of
												// length 32
				return false; // then it is a key.

			return true;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * This method gets the LDAP GUID of the role identified by its key
	 * 
	 * @param roleKey
	 *            The key of the role, or its GUID
	 * @return The role GUID if the role exists,else null
	 * @throws SPMLException
	 */

	public static String fetchRoleGUIDFromKey(String roleKey)
			throws SPMLException {

		// Resolves a numeric role key to the role's LDAP GUID. Input already in GUID form is
		// returned without a lookup, and a key that matches no role gives null.
		final String className =ObjectTransformer.class.getName(); 
		final String methodName = "fetchRoleGUIDFromKey"; 
		
		LOGGER.entering(className, methodName, new Object[] { roleKey });

		if (isGUID(roleKey)) { // if it is GUID format, DB lookup is not needed

			return roleKey;
		}

		RoleManager m_roleManager = null;
		String roleGUID =null;
		try{

		// A fresh client logs in as administrator on every call; login or search failures are
		// logged and wrapped in SPMLException.
		OIMInternalClient platform = new OIMInternalClient();
		platform.loginAsAdmin();

		m_roleManager = platform
				.getService(RoleManager.class);

		// Exact match on the role key, asking only for the LDAP GUID attribute to be returned.
		SearchCriteria criteria = new SearchCriteria(
				RoleManagerConstants.ROLE_KEY, roleKey,
				SearchCriteria.Operator.EQUAL);

		HashMap<String, Object> configParams = new HashMap<String, Object>();
		// Limits the result to rows 0 to 1, sorted by key, and only the first role returned is
		// read.
		configParams.put("STARTROW", Integer.valueOf(0)); // Specifies the first row from a
												// result set
		configParams.put("ENDROW", Integer.valueOf(1)); // Specifies the last row from a result set
		configParams.put("SORTEDBY", RoleManagerConstants.ROLE_KEY); // Role key attribute to sort by
		configParams.put("SORTORDER", Searchable.SortOrder.ASCENDING); // sort order
		Set<String> searchAttrs = new HashSet<String>();
		searchAttrs.add(RoleManagerConstants.ROLE_LDAP_GUID);

		List<oracle.iam.identity.rolemgmt.vo.Role> roles = m_roleManager
				.search(criteria, searchAttrs, configParams);

		if (roles != null && roles.size() != 0) {
			// The GUID attribute is cast to String; when no role matches, roleGUID stays null.
			roleGUID = (String) roles.get(0).getAttribute(
					RoleManagerConstants.ROLE_LDAP_GUID);
		}
		
		}
		catch(RoleSearchException rse){
			
			LOGGER.logp(Level.SEVERE,className,"fetchRoleGUIDFromKey","IAM-3080000",rse);
			throw new SPMLException(rse.getMessage(),rse);
		}
		catch(LoginException le){
			
			LOGGER.logp(Level.SEVERE,className,"fetchRoleGUIDFromKey","IAM-3080000",le);
			throw new SPMLException(le.getMessage(),le);
		}

		
		LOGGER.exiting(className, methodName, roleKey);
		return roleGUID;
	}

	/**
	 * This method gets the LDAP GUID of the user identified by its key
	 * 
	 * @param identityKey
	 *            The key of the user, or its GUID
	 * @return The user GUID if the user exists,else null
	 * @throws AccessDeniedException
	 * @throws UserSearchException
	 * @throws LoginException
	 * @throws NamingException
	 */
	public static String fetchIdentityGUIDFromKey(String identityKey)
			throws NamingException, LoginException, AccessDeniedException,
			UserSearchException {
		final String methodName = "fetchIdentityKeyFromGUID"; 
		final String className ="ObjectTransformer";
		LOGGER.entering(className, methodName, new Object[] { identityKey });


		// Same shortcut as for roles; null also passes isGUID and is returned as null.
		if (isGUID(identityKey)) { // if it is GUID format, DB lookup is not needed

			return identityKey;
		}
		// Unlike the role lookup, login and search failures propagate as their own checked
		// exceptions instead of being wrapped.
		OIMInternalClient platform = new OIMInternalClient();
		platform.loginAsAdmin();

		UserManager usrMgr = platform.getService(UserManager.class);

		// Searches by the "usr_key" column for an exact match and asks only for the "LDAP GUID"
		// attribute.
		SearchCriteria criteria = new SearchCriteria(
				"usr_key", identityKey,
				SearchCriteria.Operator.EQUAL);
		HashMap<String, Object> configParams = new HashMap<String, Object>();
		configParams.put("STARTROW", Integer.valueOf(0)); // Specifies the first row from a result
										// set
		configParams.put("ENDROW", Integer.valueOf(1)); // Specifies the last row from a
												// result set
		configParams.put("SORTEDBY", "usr_key"); // User key attribute to sort by
		configParams.put("SORTORDER", Searchable.SortOrder.ASCENDING); // sort order
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add("LDAP GUID");

		List<User> users = null;
		
		try
		{		
			// The search exception is logged at SEVERE and rethrown unchanged.
			users = usrMgr.search(criteria, retAttrs, configParams);
		}
		catch(UserSearchException use){
			
			LOGGER.logp(Level.SEVERE,className,"fetchIdentityKeyFromGUID","IAM-3080003",use);
			throw use;
		}
		String userGUID =null;

		if (users != null && users.size() != 0) {
			// Only the first row is read; no match leaves the result null.
			userGUID = (String) users.get(0).getAttribute("LDAP GUID");
		}
		
		LOGGER.exiting(className, methodName, userGUID);
		return userGUID;
	}

	/**
	 * This method validates the value, and throws SPMLException if the value is
	 * null
	 * 
	 * @param value
	 *            The String to be checked
	 * @throws SPMLException
	 */
	public static void validateValue(String msg, String value)
			throws SPMLException {

		// Callers pass the attribute's PSO name as msg, so the exception text names the field that
		// held a null value.
		if (value == null) {
			throw new SPMLException(msg);

		}

	}

	/**
	 * This method fetches the PSO name corresponding to OIM attribute name
	 * 
	 * @param attrName
	 *            The OIM attribute name
	 * @return The corresponding PSO name mapped to the OIM attribute name
	 */
	public static String getPsoNameForOimName(String attrName) {

		// Unlike mapIdentityAttribute, an unknown name gives null here;
		// createRequestEntityAttribute then falls back to the OIM name itself.
		return psoAttributeMapping.get(attrName);
	}

	/**
	 * Resolves a PSO name to its OIM name. For a user name not yet in identityAttrMapping it
	 * fetches the definition, caches the mapping and MLS or MVA flags in the shared tables, and
	 * returns the definition's name. Synchronized because it mutates those static collections.
	 */
	private static synchronized String getCustomAttrOimName(EntityType entityType,
			String psoAttributeName) throws NoSuchEntityException,
			ConfigManagerException, AccessDeniedException {

		if (EntityType.USER.getName().equals(entityType.getName())) {

			if (!identityAttrMapping.containsKey(psoAttributeName)) {

				// This branch builds a client without calling loginAsAdmin, unlike the other
				// lookups in this class.
				OIMInternalClient platform = new OIMInternalClient();

				ConfigManager configManager = platform
						.getService(ConfigManager.class);

				AttributeDefinition ad = configManager.getAttribute(
						Constants.Entity.USER, psoAttributeName);

				// Caching the mapping is what makes the later CustomAttribute.isMLS and isMVA
				// calls for this name return the configured answer.
				identityAttrMapping.put(psoAttributeName, ad.getName());

				// update mls and mva lists
				if (ad.isMLS()) {
					mlsAttributes.add(ad.getName());
				}

				if (ad.isMultiValued()) {
					mvaAttributes.add(ad.getName());

				}

				// Returns the name from the definition itself, which may differ in spelling from
				// the requested PSO name.
				return ad.getName();
			} else {
				psoAttributeName = identityAttrMapping
						.get(psoAttributeName);
			}

		} else if (EntityType.ROLE.getName().equals(entityType.getName())) {

			// For roles an unknown name is looked up in the ROLE definitions; only its MLS flag is
			// recorded, and roleAttrMapping is left unchanged.
			if (!roleAttrMapping.containsKey(psoAttributeName)) {

				OIMInternalClient platform = new OIMInternalClient();
				ConfigManager configManager = platform
						.getService(ConfigManager.class);
				// The definition is read from the ROLE entity in the role branch.
				AttributeDefinition ad = configManager.getAttribute(
						Constants.Entity.ROLE, psoAttributeName);
				if (ad.isMLS()) {
					mlsRoleAttributes.add(ad.getName());
				}
				return ad.getName();
			} else {
				psoAttributeName = roleAttrMapping
						.get(psoAttributeName);
			}
		}
		return psoAttributeName;
	}

	/**
	 * OIM to PSO translation for custom attributes, returning the input unchanged when the reverse
	 * table for that entity kind has no entry.
	 */
	private static String getCustomAttrPsoName(EntityType entityType,
			String oimAttributeName) {

		if (EntityType.USER.getName().equals(entityType.getName())) {

			if (psoAttributeMapping.containsKey(oimAttributeName)) {
				oimAttributeName = psoAttributeMapping
						.get(oimAttributeName);
			}
		} else if (EntityType.ROLE.getName().equals(entityType.getName())) {

			if (psoRoleAttributeMapping.containsKey(oimAttributeName)) {
				oimAttributeName = psoRoleAttributeMapping
						.get(oimAttributeName);
			}
		}

		return oimAttributeName;
	}

	/**
	 * Appends one request attribute per DSML attribute. Each name is resolved to its OIM name, the
	 * value is shaped by the MVA flag, and the type comes from the attribute definition, falling
	 * back to the given type.
	 */
	private static void addCustomAttributeToReqEnt(
			UnboundedAttributes unboundedAttributes, EntityType entityType, ModificationModeType modMode,
			RequestEntityAttribute.TYPE type, List<RequestEntityAttribute> req_ent_attrs)
			throws SPMLException {

		final String methodName="addCustomAttributeToReqEnt";
		final String className = "ObjectTransformer";
		
		List<DsmlAttr> listAttr = unboundedAttributes.getAttr();

		for (DsmlAttr dsmlAttr : listAttr) {

			String name = dsmlAttr.getName();

			// Tenant GUID is only passed on in multi-tenant mode.
			if (TENANT_ID.equals(name) && !isMTFriendly()) {
				continue;
			}

			// The wrapper answers isMLS and isMVA by looking the DSML name up in the shared
			// tables.
			CustomAttribute cattr = new CustomAttribute(name, entityType);

			String oimName=null;
			
			try
			{
				// Must run before the isMVA check below, because resolving a new user name is what
				// caches the mapping and the multi-valued flag that check reads.
				oimName=getCustomAttrOimName(entityType, name);
			}
			catch(NoSuchEntityException e){
				
				throw new SPMLException(e.getMessage(),e);
			}
			catch(AccessDeniedException e){
				
				throw new SPMLException(e.getMessage(),e);
			}
			catch(ConfigManagerException e){
				
				throw new SPMLException(e.getMessage(),e);
			}

			// An MVA attribute keeps the whole value list; otherwise the first value is used, and
			// an empty list leaves the value null.
			List<String> values = dsmlAttr.getValue();
			Object value = null;
			if (cattr.isMVA()) {

				value = values;
			}else if(!values.isEmpty() && !cattr.isMVA()) {

				value =  values.get(0);
			}

			RequestEntityAttribute.TYPE customAttrType;
			try
			{
				// Type lookup failures from the configuration service are wrapped in
				// SPMLException, the same way as the name lookup above.
				customAttrType = cattr.getDataType();
			}
			catch(NoSuchEntityException e){
				
				throw new SPMLException(e.getMessage(),e);
			}
			catch(AccessDeniedException e){
				
				throw new SPMLException(e.getMessage(),e);
			}
			catch(ConfigManagerException e){
				
				throw new SPMLException(e.getMessage(),e);
			}

			// Fall back to the given type when none is known.
			if(customAttrType == null){
				
				customAttrType = type;
				
			}

			// The value is passed under its OIM name, and putAttribute shapes it by the wrapper's
			// flags.
			putAttribute(modMode, value, oimName, customAttrType, req_ent_attrs,cattr);

		}

	}

	/**
	 * This method returns the corresponding data type for the attribute name by
	 * introspecting the attribute definition
	 * 
	 * @param entityType
	 *            USER or ROLE
	 * @param attrName
	 *            Attribute name for which type is required
	 * @param isReferenceAttr
	 *            flag to check if the attribute name passed is referenced 
	 * 				attribute/ native attribute
	 * @return TYPE corresponding to the attribute
	 */
	private static RequestEntityAttribute.TYPE getCustomAttrType(EntityType entityType,
			String attrName, boolean isReferenceAttr) throws NoSuchAttributeException {

		// Maps the type text of the definition, one of "string", "number", "double" or "date", to
		// a request type and returns null for anything else. When the definition is missing it
		// follows a request data set reference once, with isReferenceAttr set to true.
		OIMInternalClient platform = new OIMInternalClient();
		try {
			platform.loginAsAdmin();

			// USER is the default, so any entity kind other than ROLE reads user definitions.
			Constants.Entity oimEntityType = Constants.Entity.USER;

			if (EntityType.USER.getName().equals(entityType.getName())) {
				oimEntityType = Constants.Entity.USER;
			} else if (EntityType.ROLE.getName().equals(entityType.getName())) {
				oimEntityType = Constants.Entity.ROLE;
			}

			ConfigManager configMgr = platform
					.getService(ConfigManager.class);

			AttributeDefinition attrDef = configMgr.getAttribute(oimEntityType,
					attrName);

			String attrType = attrDef.getType();

			if ("string".equals(attrType)) {
				return RequestEntityAttribute.TYPE.String;
			} else if ("number".equals(attrType)) {
				return RequestEntityAttribute.TYPE.Long;
			} else if ("double".equals(attrType)) {
				return RequestEntityAttribute.TYPE.Double;
			} else if ("date".equals(attrType)) {
				return RequestEntityAttribute.TYPE.Date;
			} else {
				return null;
			}

		} catch (NoSuchAttributeException ne) {

			// A reference lookup that also misses rethrows instead of searching data sets again,
			// which stops the recursion after one step.
			if(isReferenceAttr){
				
				throw ne;
			}
			LOGGER.logp(Level.WARNING, "ObjectTransformer", "", "IAM-3080008",
					new Object[] { attrName, ne.toString() });

			// acting on the referenced attribute
			OIMType oimtype = OIMType.User;

			if (EntityType.USER.getName().equals(entityType.getName())) {
				oimtype = OIMType.User;
			} else if (EntityType.ROLE.getName().equals(entityType.getName())) {
				oimtype = OIMType.Role;
			}

			// Searches the request data sets of the entity kind for an attribute reference whose
			// name matches, ignoring case, and recurses on the attribute it refers to.
			RequestDataSetService requestDataSetService = platform
					.getService(RequestDataSetService.class);

			List<RequestDataSet> sets = null;
			try
			{
				// A failure to load the data sets is logged and treated as having no data sets, so
				// the method returns null.
				sets = requestDataSetService.getRequestDataSets(oimtype, null);
			}
			catch(RequestServiceException rse){
				
				LOGGER.logp(Level.WARNING, "ObjectTransformer", "", "IAM-3080008",rse.getMessage());
				
			}

			if (sets != null) {
				for (RequestDataSet dataset : sets) {

					List<AttributeReference> ars = dataset.getAttributeReference();

					for (AttributeReference ar : ars) {

						if (ar.getName() != null
								&& ar.getName().equalsIgnoreCase(attrName)) {

							String referrencedAttr = ar.getAttrRef();

							// The first matching reference decides the type; later data sets are
							// not examined.
							return getCustomAttrType(entityType, referrencedAttr, true);
							 

						}
					}

				}
			}

			return null;

		} catch (Exception e) {
			// Any other failure, including login, gives a null type, so the caller falls back to
			// its default type.
			LOGGER.logp(Level.WARNING, "ObjectTransformer", "", "IAM-3080008",
					new Object[] { attrName, e.toString() });
			return null;
		}

	}

	/**
	 * Fetch the actual value with proper data type using prescribed data types
	 * 
	 * @param type
	 *            Type in which the attribute value needs to be converted
	 * @param attrName
	 *            Name of the attribute
	 * @param value
	 *            Attribute value in String
	 * @return
	 * @throws SPMLException
	 */
	private static Object convertValuetoProperDataType(RequestEntityAttribute.TYPE type,
			String attrName, Object value) throws SPMLException {

		// Parses the text form of the value into the requested type, for example "42" as Long
		// gives 42L, and returns any other type's value unchanged. Any failure, including a null
		// value, becomes an SPMLException with message IAM-3080006.
		try {

			if (type.equals(RequestEntityAttribute.TYPE.String)) {
				return value.toString();
			} else if (type.equals(RequestEntityAttribute.TYPE.Long)) {
				return Long.parseLong(value.toString());
			} else if (type.equals(RequestEntityAttribute.TYPE.Double)) {
				return Double.parseDouble(value.toString());
			} else if (type.equals(RequestEntityAttribute.TYPE.Date)) {

				// A new formatter is made on each call, and it parses in the JVM default time
				// zone.
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
				try {
					return sdf.parse(value.toString());
				} catch (ParseException e) {
					String message = LRB.DEFAULT.getString("IAM-3080007",new Object[] {
							DATE_PATTERN, attrName, type.name()});
					LOGGER.logp(Level.SEVERE, CLASS_NAME,"convertValuetoProperDataType",message);
					// This exception is thrown inside the outer try, so the Throwable handler
					// below catches it and wraps it again under the IAM-3080006 message.
					throw new SPMLException(message, e);
				}
			} else {

				return value;
			}
		} catch (Throwable nfe) {
			String message = LRB.DEFAULT.getString("IAM-3080006",new Object[] {
					attrName, type.name()});
			LOGGER.logp(Level.SEVERE, CLASS_NAME, "convertValuetoProperDataType", message);
			throw new SPMLException(message, nfe);

		}

	}

	/**
	 * Appends one DSML attribute for an entity attribute that has no standard field, creating the
	 * list on first use. The attribute is added even when its value is null, and then it carries
	 * no values.
	 */
	private static List<DsmlAttr> addCustomAttributeToPSO(
			List<DsmlAttr> listDsmlAttr, EntityType user,
			RequestEntityAttribute reqEntAttribute) {

		if (listDsmlAttr == null) {
			listDsmlAttr = new ArrayList<DsmlAttr>(1);
		}
		DsmlAttr dsmlAttr = new DsmlAttr();

		// The name goes back to its PSO form when the reverse table knows it, otherwise the OIM
		// name is kept.
		String name = getCustomAttrPsoName(user, reqEntAttribute.getName());

		dsmlAttr.setName(name);
		if (reqEntAttribute.getValue() != null) {
			// Any value is stored as its text, so a Long key of 5 becomes "5".
			dsmlAttr.getValue().add(reqEntAttribute.getValue().toString());
		}

		listDsmlAttr.add(dsmlAttr);

		return listDsmlAttr;
	}

	/**
	 * Returns a map showing the mapping of OIM default attribute and the SPML
	 * attribute mapped to it
	 * 
	 * @return SPML to identity attribute map
	 */
	public static Map<String, String> getSPMLOIMAttrMap() {
		return identityAttrMapping;

	}

	/**
	 * Reads the system property on every call, so a change at runtime takes effect on the next
	 * custom attribute.
	 */
	private static boolean isMTFriendly() {

		String isMTFriendly =null;
		Properties p = System.getProperties();
		isMTFriendly = p.getProperty(OPSS_MT_PARAM); 

		if(null != isMTFriendly && 
				"true".equalsIgnoreCase(isMTFriendly) ){
				return true;
		}else{
				return false;
		}
		
	}

	/**
	 * Builds an Identity from a User by reading the typed getters and the generic attributes by
	 * id. Only non-null values are set, and every generic attribute is also copied into the DSML
	 * custom attributes.
	 */
	public static Identity transformUserToIdentity(User user) throws Exception {

		final String METHOD_NAME = "transformUserToIdentity";
		LOGGER.entering(CLASS_NAME, METHOD_NAME);
		if (user == null) {
			return null;
		}

		Identity identity = new Identity();
		if (user.getEndDate() != null) {
			// Dates go through setIdentityDate, which gives the epoch sentinel an offset of zero
			// and other dates the JVM default zone.
			identity.setActiveEndDate(setIdentityDate(user.getEndDate(), identity));
		}
		if (user.getStartDate() != null) {
			identity.setActiveStartDate(setIdentityDate(user.getStartDate(), identity));
		}

		if (user.getCommonName() != null) {

			identity.setCommonName(getLocalizedMultiValuedStringValue(
					user.getCommonName()));
		}

		if (user.getCountry() != null) {
			String countryName = user.getCountry();
			identity.setCountryName(countryName);

		}

		// Generic attributes are read by attribute id and cast to Serializable, so the helpers can
		// treat a single value and a multi-value holder alike.
		Object deptNum = user.getAttribute(UserManagerConstants.AttributeName.DEPARTMENT_NUMBER.getId());
		if (deptNum != null) {
			identity.setDepartmentNumber(getMultiValuedStringValue((Serializable)deptNum));
		}

		Object desc = user.getAttribute(UserManagerConstants.AttributeName.DESCRIPTION.getId());
		if (desc != null) {
			identity.setDescription(getLocalizedMultiValuedStringValue((Serializable)desc));
		}
		Object displayName = user.getAttribute(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
		if (displayName != null) {

			identity.setDisplayName(getLocalizedSingleValuedStringValue((Serializable)displayName));
		}
		Object en = user.getAttribute(UserManagerConstants.AttributeName.EMPLOYEE_NUMBER.getId());
		if (en != null) {
			identity.setEmployeeNumber(en.toString());
		}
		if (user.getEmployeeType() != null) {
			identity.setEmployeeType(getLocalizedMultiValuedStringValue(user.getEmployeeType()));
		}

		Object fax = user.getAttribute(UserManagerConstants.AttributeName.FAX.getId());
		if (fax != null) {
			identity.setFacsimileTelephoneNumber(getTelephoneNumbers((Serializable)fax));
		}

		if (user.getGenerationQualifier() != null) {
			identity.setGenerationQualifier(getMultiValuedStringValue(user.getGenerationQualifier()));
		}

		if (user.getFirstName() != null) {
			identity.setGivenName(getMultiValuedStringValue(user.getFirstName()));
		}

		Object hireDate = user.getAttribute(UserManagerConstants.AttributeName.HIRE_DATE.getId());
		if (hireDate != null) {
			// The hire date attribute is cast to Date, so it must hold a Date value.
			identity.setHireDate(setIdentityDate((Date) hireDate, identity));
		}

		Object homePhone = user.getAttribute(UserManagerConstants.AttributeName.HOME_PHONE.getId());
		if (homePhone != null) {
			identity.setHomePhone(getTelephoneNumbers((Serializable)homePhone));

		}

		Object homePostalAddress = user.getAttribute(UserManagerConstants.AttributeName.HOME_POSTAL_ADDRESS.getId());
		if (homePostalAddress != null) {
			identity.setHomePostalAddress(getMultiValuedStringValue((Serializable)homePostalAddress));
		}

		Object initials = user.getAttribute(UserManagerConstants.AttributeName.INITIALS.getId());
		if (initials != null) {
			identity.setInitials(getMultiValuedStringValue((Serializable)initials));
		}

		Object locality = user.getAttribute(UserManagerConstants.AttributeName.LOCALITY_NAME.getId());
		if (locality != null) {
			identity.setLocalityName(getMultiValuedStringValue((Serializable)locality));
		}

		if (user.getEmail() != null) {
			identity.setMail(getMultiValuedStringValue(user.getEmail()));
		}

		if (user.getManagerKey() != null) {
			// The manager field carries the manager's key, not a login or display name.
			identity.setManager(user.getManagerKey());
		}

		if (user.getMiddleName() != null) {
			identity.setMiddleName(user.getMiddleName());
		}

		Object mob = user.getAttribute(UserManagerConstants.AttributeName.MOBILE.getId());
		if (mob != null) {
			identity.setMobile(getTelephoneNumbers((Serializable)mob));
		}

		Object ldapOrg = user.getAttribute(UserManagerConstants.AttributeName.LDAP_ORGANIZATION.getId());
		if (ldapOrg != null) {
			identity.setOrganization(getLocalizedMultiValuedStringValue((Serializable)ldapOrg));
		}

		Object ldapOrgUnit = user.getAttribute(UserManagerConstants.AttributeName.LDAP_ORGANIZATION_UNIT.getId());

		if (ldapOrgUnit != null) {

			identity.setOrganizationUnit(getLocalizedMultiValuedStringValue((Serializable)ldapOrgUnit));
		}

		Object pager = user.getAttribute(UserManagerConstants.AttributeName.PAGER.getId());
		if (pager != null) {
			identity.setPager(getTelephoneNumbers((Serializable)pager));
		}

		Object postalAddress = user.getAttribute(UserManagerConstants.AttributeName.POSTAL_ADDRESS.getId());
		if (postalAddress != null) {
			identity.setPostalAddress(getMultiValuedStringValue((Serializable)postalAddress));
		}

		Object postalCode = user.getAttribute(UserManagerConstants.AttributeName.POSTAL_CODE.getId());
		if (postalCode != null) {
			identity.setPostalCode(getMultiValuedStringValue((Serializable)postalCode));
		}

		Object poBox = user.getAttribute(UserManagerConstants.AttributeName.PO_BOX.getId());
		if (poBox != null) {
			identity.setPostOfficeBox(getMultiValuedStringValue((Serializable)poBox));
		}

		Object lang = user.getAttribute(UserManagerConstants.AttributeName.USR_NAME_PREFERRED_LANG.getId());
		if (lang != null) {
			identity.setPreferredLanguage(lang.toString());
		}

		Object state = user.getAttribute(UserManagerConstants.AttributeName.STATE.getId());
		if (state != null) {
			identity.setState(getMultiValuedStringValue((Serializable)state));
		}

		Object street = user.getAttribute(UserManagerConstants.AttributeName.STREET.getId());
		if (street != null) {
			identity.setStreet(getMultiValuedStringValue((Serializable)street));
		}

		if (user.getLastName() != null) {
			identity.setSurname(getLocalizedMultiValuedStringValue(user.getLastName()));
		}

		Object phone = user.getAttribute(UserManagerConstants.AttributeName.PHONE_NUMBER.getId());
		if (phone != null) {
			identity.setTelephoneNumber(getTelephoneNumbers((Serializable)phone));
		}

		Object title = user.getAttribute(UserManagerConstants.AttributeName.TITLE.getId());
		if (title != null) {
			identity.setTitle(getLocalizedMultiValuedStringValue((Serializable)title));
		}

		Object id = user.getAttribute(UserManagerConstants.AttributeName.USER_KEY.getId());
		if (id != null) {
			// The user key is converted to text and wrapped as a one-element list.
			identity.setUserId(getMultiValuedStringValue(id.toString()));
		}
		if (user.getLogin() != null) {
			identity.setUsername(getMultiValuedStringValue(user.getLogin()));
		}

		if (user.getUserType() != null) {
			identity.setUserType(user.getUserType());
		}

		// The helper copies every generic attribute of the user, so standard fields can appear
		// again among the DSML attributes.
		List<DsmlAttr> listDsmlAttr = addCustomAttributesToPSO(user);
		if (listDsmlAttr != null) {
			UnboundedAttributes unboundedAttributes = new UnboundedAttributes();
			unboundedAttributes.getAttr().addAll(listDsmlAttr);
			identity.setAttributes(unboundedAttributes);
		}

		return identity;
	}

	private static List<DsmlAttr> addCustomAttributesToPSO(
			oracle.iam.identity.vo.Identity user) {

		// Returns null when the user has no generic attributes. Otherwise it returns a list,
		// possibly empty if every value was null, so the caller may set an empty container.
		List<DsmlAttr> listDsmlAttr = null;

		Map<String, Object> attrs = user.getAttributes();
		if (attrs != null && !attrs.isEmpty()) {

			if (listDsmlAttr == null) {
				listDsmlAttr = new ArrayList<DsmlAttr>(attrs.size());
			}

			for (Map.Entry<String, Object> entry : attrs.entrySet()) {

				// The entry's value is not used here; the helper reads it again by name from the
				// identity.
				addCustomAttributeToPSO(listDsmlAttr, entry.getKey(), user);

			}

		}

		return listDsmlAttr;
	}

	/**
	 * Wraps a value as a MultiValuedString: each non-null element of a multi-value holder becomes
	 * one string, any other value becomes a single string, and null gives an empty holder.
	 */
	private static MultiValuedString getMultiValuedStringValue(Serializable value) {

		MultiValuedString mvs = new MultiValuedString();

		if (value == null)

			return mvs;

		if (value instanceof IMultiValueData) {

			IMultiValueData data = (IMultiValueData) value;

			for (Object o : data) {

				if (o != null) {

					mvs.getValue().add(o.toString());
				}

			}

		} else {

			mvs.getValue().add(value.toString());

		}

		return mvs;

	}

	/**
	 * Same conversion as getMultiValuedStringValue, into telephone number lists; a String value is
	 * added as it is, without calling toString.
	 */
	private static TelephoneNumbers getTelephoneNumbers(Serializable value) {

		TelephoneNumbers tns = new TelephoneNumbers();

		if (value == null)

			return tns;

		if (value instanceof String) {

			tns.getNumber().add((String) value);

		} else if (value instanceof IMultiValueData) {

			IMultiValueData data = (IMultiValueData) value;

			for (Object o : data) {

				if (o != null) {

					tns.getNumber().add(o.toString());
				}

			}

		} else {

			tns.getNumber().add(value.toString());

		}

		return tns;

	}

	/**
	 * Builds a PSO Role from a role value object using its display name, name and description,
	 * then copies all generic attributes as DSML attributes; a null role gives null.
	 */
	public static Role transformRoleToIdentity(
			oracle.iam.identity.rolemgmt.vo.Role role) throws Exception {

		final String METHOD_NAME = "transformRoleToIdentity";
		LOGGER.entering(CLASS_NAME, METHOD_NAME);
		if (role == null) {
			return null;
		}
		Role pso = new Role();

		Object roleDisplayName = role
				.getAttribute(RoleManagerConstants.ROLE_DISPLAY_NAME);
		if (roleDisplayName != null) {
			// The display name may be a plain value or a locale map; either becomes localized
			// strings.
			pso.setDisplayName(getLocalizedSingleValuedStringValue((Serializable)roleDisplayName));

		}

		Object roleName = role.getAttribute(RoleManagerConstants.ROLE_NAME);
		if (roleName != null) {
			pso.setCommonName(getLocalizedMultiValuedStringValue((Serializable)roleName));
		}

		Object desc = role
				.getAttribute(RoleManagerConstants.ROLE_DESCRIPTION);
		if (desc != null) {
			pso.setDescription(getLocalizedMultiValuedStringValue((Serializable)desc));

		}

		List<DsmlAttr> listDsmlAttr = addCustomAttributesToPSO(role);

		if (listDsmlAttr != null) {
			UnboundedAttributes unboundedAttributes = new UnboundedAttributes();
			unboundedAttributes.getAttr().addAll(listDsmlAttr);
			pso.setAttributes(unboundedAttributes);
		}
		LOGGER.exiting(CLASS_NAME, METHOD_NAME);

		return pso;
	}

	private static List<DsmlAttr> addCustomAttributeToPSO(
			List<DsmlAttr> listDsmlAttr, String name,
			oracle.iam.identity.vo.Identity identity) {

		// Attributes whose value is null are skipped, and the list is not created for them.
		Object value = identity.getAttribute(name);
		if (value == null) {
			return listDsmlAttr;
		}

		if (listDsmlAttr == null) {
			listDsmlAttr = new ArrayList<DsmlAttr>(1);
		}
		DsmlAttr dsmlAttr = new DsmlAttr();

		dsmlAttr.setName(name);

		// Collections contribute one string per non-null element; maps contribute each entry's
		// text, which for the usual map types reads "key=value".
		if (value instanceof Collection) {
			Collection collection = (Collection) value;

			for (Object o : collection) {
				if (o != null) {
					dsmlAttr.getValue().add(o.toString());
				}
			}

		} else if (value instanceof Map) {
			Map map = (Map) value;
			for (Object entry : map.entrySet()) {

				dsmlAttr.getValue().add(entry.toString());
			}
		} else {

			dsmlAttr.getValue().add(value.toString());

		}

		// An attribute is added only when it has at least one value, so an empty collection leaves
		// no trace.
		if (dsmlAttr.getValue().size() != 0) {
			listDsmlAttr.add(dsmlAttr);
		}

		return listDsmlAttr;
	}

	/**
	 * Bridges boolean callers to the modification-mode form: true becomes DELETE and false becomes
	 * no mode at all.
	 */
	private static void putAttribute(boolean isDelete, Object attrObject,
			String attrName,
			RequestEntityAttribute.TYPE type, List<RequestEntityAttribute> req_ent_attrs,
			EntityAttribute attr) throws SPMLException {

		putAttribute(isDelete? ModificationModeType.DELETE: null, attrObject, attrName, type, req_ent_attrs, attr);
	}
	/**
	 * 
	 * @param modMode
	 * @param attrObject
	 * @param attrName
	 * @param type
	 * @param req_ent_attrs
	 * @param attr
	 * @throws SPMLException
	 */
	private static void putAttribute(ModificationModeType modMode,
			Object attrObject,
			String attrName, RequestEntityAttribute.TYPE type,
			List<RequestEntityAttribute> req_ent_attrs, EntityAttribute attr)
			throws SPMLException {

		// Shapes a value before it is stored. Null, or DELETE with anything but a map, sends a
		// value only for MVA attributes. Strings pass through, lists are cut to their first
		// element unless the attribute is MVA, and maps keep their locale keys.
		final boolean isDelete = (modMode == null) ? false : (oracle.iam.wsschema.model.spmlv2.core.ModificationModeType.DELETE == modMode);

		// Under DELETE, a single-valued attribute is sent with a null value; an MVA attribute
		// keeps its list so that list's values can be marked for deletion.
		if ((isDelete && !(attrObject instanceof Map)) || attrObject == null) {
			createRequestEntityAttribute(modMode, attrName,
					(attr.isMVA() ? attrObject : null), type, req_ent_attrs,
					attr);

		}  else if (attrObject instanceof String){

			createRequestEntityAttribute(modMode, attrName, attrObject.toString(), type,
					 req_ent_attrs, attr);

		} else if (attrObject instanceof List) {

			Object val = attrObject;

			List <String> attrList=(List)attrObject;

			// Example: GIVEN_NAME, when not MVA, with ["Ann", "Bo"] stores "Ann", and an empty
			// list stores null.
			if (!attr.isMVA()) {

				if (attrList != null && !attrList.isEmpty()){

					val = ((List) attrObject).get(0);

				}else{

					val=null;
				}

			}
			createRequestEntityAttribute(modMode, attrName, val,
					type, req_ent_attrs, attr);

		}
		
		else if (attrObject instanceof Map) {

			// The map is changed in place, so the caller's map loses its values on DELETE.
			Map<String, String> attrLocaleValueMap = (HashMap<String, String>)attrObject;

			// on delete, every locale's value is cleared
			if (isDelete) {
				Set<String> keySet = attrLocaleValueMap.keySet();
				Iterator<String> it = keySet.iterator();

				while (it.hasNext()) {
					// Replacing the value of a key that already exists does not change the map's
					// structure, so the iterator over its key set stays valid.
					attrLocaleValueMap.put(it.next(), null);
				}

			}

			createRequestEntityAttribute(modMode, attrName, attrLocaleValueMap,
					type, req_ent_attrs, attr);

		}

	}

	/**
	 * Date variant: DELETE or the epoch sentinel becomes null. The entry is always added, so a
	 * null date tells the request to clear the field.
	 */
	private static void putAttribute(boolean isDelete, Date date, String attrName,
			RequestEntityAttribute.TYPE type, List<RequestEntityAttribute> req_ent_attrs) {

		if (isDelete || defaultDate.equals(date)) {
			date = null;
		}

		RequestEntityAttribute attr = new RequestEntityAttribute(attrName,
				(Serializable) date,
				RequestEntityAttribute.TYPE.Date);
		req_ent_attrs.add(attr);

	}

	/**
	 * Converts a Date to an XML calendar. The epoch sentinel is given a GMT calendar so it prints
	 * with an offset of zero; other dates use the JVM default zone.
	 */
	private static XMLGregorianCalendar setIdentityDate(Date dateValue,
			Identity identity) throws SPMLException {

		XMLGregorianCalendar xmlGregorianCalendar;

		GregorianCalendar gregorianCalendar = null;

		if (defaultDate.equals(dateValue)) {
			gregorianCalendar = new GregorianCalendar(getDefaultTimeZone());
		} else {
			gregorianCalendar = new GregorianCalendar();
		}
		gregorianCalendar.setTime(dateValue);

		DatatypeFactory df = null;
		try {
			// A factory is made on each call; a configuration failure is wrapped in SPMLException.
			df = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {

			throw new SPMLException(e.getMessage(), e);
		}

		xmlGregorianCalendar = df.newXMLGregorianCalendar(gregorianCalendar);

		return xmlGregorianCalendar;

	}

	/**
	 * Validates and converts the value, then appends one request attribute unless it is an empty
	 * username or password outside DELETE. MVA attributes are stored as a list with an action
	 * taken from the mode.
	 */
	private static void createRequestEntityAttribute(ModificationModeType modMode,
			String attrName,
			Object attrValue, RequestEntityAttribute.TYPE type,
			List<RequestEntityAttribute> reqEntityAttrs,
			EntityAttribute eattr) throws SPMLException {

		final boolean isDelete = (modMode == null) ? false : (oracle.iam.wsschema.model.spmlv2.core.ModificationModeType.DELETE == modMode);
		// The PSO name is used for validation messages and for the username and password checks;
		// an OIM name with no mapping is used as it is.
		String psoAttrName = getPsoNameForOimName(attrName);

		if (psoAttrName == null) {
			psoAttrName = attrName;
		}

		RequestEntityAttribute attr = null;
		Serializable val = null;
		boolean isValueNotEmpty = true;
		if (attrValue == null) {

			val = null;
		} else if (attrValue instanceof String) {

			// An empty string counts as no value, so it ends up stored as null.
			isValueNotEmpty = !attrValue.toString().isEmpty();
			if (isValueNotEmpty) {
				validateValue(psoAttrName, attrValue.toString());
				// The converted object is stored, so a Long attribute given "42" holds 42L.
				Object obj = convertValuetoProperDataType(type, psoAttrName, attrValue);
				if (obj instanceof Serializable) {
					val = (Serializable) obj;
				} else {

					val = obj.toString();
				}
			}
		}

		else if (attrValue instanceof List) {
			List<String> attrValueList = (List) attrValue;
			isValueNotEmpty = !attrValueList.isEmpty();
			if (isValueNotEmpty) {

				for (String value : attrValueList) {
					validateValue(psoAttrName, value);
					// Each list element is only checked for conversion, and the result is dropped,
					// so the list is stored as text after validation.
					convertValuetoProperDataType(type, psoAttrName, value);
				}

				val = new ArrayList<String>();
				((List) val).addAll(attrValueList);

			}

		} else if (attrValue instanceof Map) {
			HashMap<String, String> attrValueMap = (HashMap<String, String>) attrValue;

			isValueNotEmpty = !attrValueMap.isEmpty();
			if (isValueNotEmpty) {

				// Iterates a copy of the keys so that entries can be removed from the map inside
				// the loop without breaking iteration.
				Set<String> keySet = new HashSet<String>(attrValueMap.keySet());
				for (String value : keySet) {
					// The keys are locale names, so a null locale key throws SPMLException, and
					// conversion checks the key, not its value.
					validateValue(psoAttrName, value);
					convertValuetoProperDataType(type, psoAttrName, value);
					// A locale whose value is an empty string is dropped, while a null value, as
					// set under DELETE, is kept.
					if (attrValueMap.get(value) != null
							&& attrValueMap.get(value).isEmpty()) {
						attrValueMap.remove(value);
					}
				}
				val = attrValueMap;
			}
		}

		if(!isValueNotEmpty) {
			val = null;
		}

		// Example: "User Login" maps to "username", so with a null value outside DELETE the
		// attribute is left out entirely rather than sent as null.
		if (isDelete
				|| ((!IdentityAttribute.USER_NAME.getName().equals(psoAttrName)) && !IdentityAttribute.PASSWORD
						.getName().equals(psoAttrName)) || val != null) {

			if (val != null && val instanceof String) {
				// String values are trimmed just before storing, after validation and conversion.
				val = ((String) val).trim();
			}

			if (eattr.isMVA()) {
				attr = new RequestEntityAttribute(attrName, null, type);
				attr.setMultiValued(true);
				// For MVA attributes the value must be a list or null at this point; the scalar
				// value slot is left null.
				attr.setValues((List<String>) val);

				if (modMode != null) {
					
					// ADD, REPLACE and DELETE map to Add, Modify and Delete; with no mode the
					// action is left unset.
					attr.setAction(getActionForModificationMode(modMode));
				}

				reqEntityAttrs.add(attr);
			} else {
				// Single-valued attributes never receive an action, even when a mode was given.
				attr = new RequestEntityAttribute(attrName, val, type);
				reqEntityAttrs.add(attr);
			}

		}
	}
	
	/**
	 * This method maps the spml ModeType to oim ACTION type
	 * @param modMode
	 * @return
	 */
	private static RequestEntityAttribute.ACTION getActionForModificationMode(ModificationModeType modMode) {
		
		// Any mode other than the three handled below maps to no action.
		if ( modMode ==  null){
			return  null;
			
		}else if (modMode == ModificationModeType.ADD) {
			
			return RequestEntityAttribute.ACTION.Add;
			
		} else if (modMode == ModificationModeType.REPLACE) {

			return RequestEntityAttribute.ACTION.Modify;
			
		} else if (modMode == ModificationModeType.DELETE) {

			return RequestEntityAttribute.ACTION.Delete;
			
		} else{
			return null;
		}
		
	}
	/**
	 * 
	 * @param requestEntityAttribute
	 * @return
	 */
	private static boolean isRequestEntityAttributeValueNotNull(
			RequestEntityAttribute requestEntityAttribute) {

		if (requestEntityAttribute.getValue() != null)
			return true;
		else
			return false;
	}

	/**
	 * 
	 * @param localizedStringsList
	 * @param attr
	 * @return
	 */
	private static Object getEmbedValFromLocalizedStringList(
			List<LocalizedStrings> localizedStringsList, EntityAttribute attr)
			throws SPMLException {

		// Reduces a localized list to what putAttribute expects: null when empty, the first plain
		// string, the whole string list for MVA, or a locale map for MLS. An attribute that is
		// both MLS and MVA gives null.
		if( localizedStringsList == null || localizedStringsList.isEmpty() ){
			
			return null;
		}
		// Only the first entry is examined for the plain and MVA cases; later entries are ignored.
		LocalizedStrings localizedStrings  =localizedStringsList.get(0);
		
			if (localizedStrings == null) {
				return null;
			}

			List<String> stringList = localizedStrings.getValue();

			if (stringList == null || stringList.isEmpty()) {
				return null;
			}

			// Neither MLS nor MVA: only the first value of the first entry is kept, for example
			// "Ann" from ["Ann", "Bo"].
			if (!attr.isMLS() && !attr.isMVA()) // scenario where data we get is
												// of the type of the default
												// locale. not MVA,MLS.
			{
				return stringList.get(0);

			} else if (!attr.isMLS() && attr.isMVA()) // scenario where data we
														// get is of multi valued
														// type like mail
			{

				// Returns the first entry's list; values that other locale entries hold are not
				// included.
				return stringList;

			} else if (attr.isMLS() && !attr.isMVA()) // scenario where data we
														// get is of multi
														// localized type
			{
				
				// A single entry without a locale is treated as plain text, so a client that does
				// not send locales still works for MLS attributes.
				if(localizedStringsList.size() == 1 && localizedStrings.getLocale() == null){
					return stringList.get(0);
				}
				// Example: entries (en, ["Ann"]) and (fr, ["Anne"]) give {en=Ann, fr=Anne}; a null
				// locale becomes a null key.
				Map<String, String> attrLocaleValueMap = new HashMap<String, String>(1);
				
				for (LocalizedStrings localizedStrings2 : localizedStringsList) {

					if (localizedStrings2 != null) {
						String locale = localizedStrings2.getLocale();
						List<String> attrValueList = localizedStrings2.getValue();
						// Only the first value of each locale entry is kept.
						attrLocaleValueMap.put(locale, attrValueList.get(0));
					}

				}
				return attrLocaleValueMap;

			} else {
				// multi valued and multi localized data is not supported
				return null;
			}

	}
	/**
	 * 
	 * @param localizedStringList
	 * @param isMLS
	 * @return
	 */
	private static Object getEmbedValFromLocalizedSingleValuedString(
			List<LocalizedString> localizedStringList, boolean isMLS)
			throws SPMLException {

		// Same reduction for single-valued localized text: it gives a plain string when not MLS,
		// or when there is a single entry without a locale, and otherwise a locale map.
		if (localizedStringList == null || localizedStringList.isEmpty()) {

			return null;
		}

		// Only the first entry is checked for null; map building later reads every entry.
		LocalizedString localizedString = localizedStringList.get(0);

		if (localizedString == null) {
			return null;
		}

		String string = localizedString.getValue();

		if (string == null) {

			return null;
		}

		if (!isMLS) {

			// single localed case

			return string;

		} else {
			// for multi localized

			if (localizedStringList.size() == 1
					&& localizedString.getLocale() == null) {

				return string;

			} else {

				// Example: (en, "Ann") and (fr, "") give {en=Ann, fr=null}, so an empty value
				// clears that locale.
				Map<String, String> attrLocaleValueMap = new HashMap<String, String>(1);
				for (LocalizedString lclStr : localizedStringList) {

					String locale = lclStr.getLocale();
					String attrValue = lclStr.getValue();

					// empty string is stored as null
					if ("".equals(attrValue)) {

						attrValue = null;
					}

					attrLocaleValueMap.put(locale, attrValue);

				}

				return attrLocaleValueMap;

			}

		}

	}
	
	/**
	 * Returns the first value when the attribute is neither MLS nor MVA yet its first entry names
	 * a locale; otherwise null, which means acceptable.
	 */
	private static Object checkIfInvalidMLSInList(
			List<LocalizedStrings> localizedStringsList, IdentityAttribute attr) {

		if (localizedStringsList == null || localizedStringsList.isEmpty()) {

			return null;
		}

		// Multi-valued attributes are never flagged, whatever locale they carry.
		if (attr.isMVA()) // scenario where its multi valued attribute
		{

			return null;

		} else if (!attr.isMLS() && localizedStringsList.size() > 0) // scenario
																		// where
																		// its
																		// single
																		// valued
																		// and
																		// localized
		{

			LocalizedStrings localizedStrings = localizedStringsList.get(0);

			if (localizedStrings == null) {
				return null;
			}

			List<String> stringList = localizedStrings.getValue();

			if (stringList == null || stringList.isEmpty()) {
				return null;
			}

			// A locale on an attribute that cannot hold per-locale values is what marks the input
			// as invalid; an entry without a locale passes.
			if (localizedStrings.getLocale() != null)
				return stringList.get(0);

		} else {
			return null;
		}
		return null;
	}
	/**
	 * 
	 * @param localizedStringList
	 * @param attr
	 * @return
	 */
	private static Object checkIfInvalidMLS(List<LocalizedString> localizedStringList, IdentityAttribute attr)
			throws SPMLException {

		// Same rule as checkIfInvalidMLSInList, applied to the first LocalizedString of a
		// single-valued field.
		if (localizedStringList == null || localizedStringList.isEmpty()) {
			return null;
		}

		// scenario where its multi valued attribute
		if (attr.isMVA()) {

			return null;

		}
		// scenario where its single valued and localized
		else if (!attr.isMLS() && localizedStringList.size() > 0) {

			LocalizedString localizedString = localizedStringList.get(0);

			if (localizedString == null) {
				return null;
			}

			String string = localizedString.getValue();
			if (string == null) {
				return null;
			}
			if (localizedString.getLocale() != null)
				return string;
		} else {
			return null;
		}
		return null;
	}
	

	/**
	 * 
	 * @param value
	 * @return
	 */
	private static LocalizedSingleValuedString getLocalizedSingleValuedStringValue(Serializable value) {

		// Inverse of getEmbedValFromLocalizedSingleValuedString: a locale map becomes one
		// localized string per locale, and any other value becomes one string without a locale.
		LocalizedSingleValuedString lclSingleValueStr = new LocalizedSingleValuedString();

		List<LocalizedString> localizedStringList = new ArrayList<LocalizedString>(1);

		// A null value gives a fresh empty holder, not the one built above.
		if (value == null) {
			return new LocalizedSingleValuedString();
		}

		if (value instanceof Map) // this is to handle multi localized data
		{
			
			// The map is cast to HashMap, so any other map type fails here with a
			// ClassCastException.
			Map <String, String> localeValueMap   =(HashMap <String, String>)value;
			
			for (String key : localeValueMap.keySet() ) {

				LocalizedString localizedString = new LocalizedString();
				localizedString.setLocale(key);
				localizedString.setValue(localeValueMap.get(key));
				localizedStringList.add(localizedString);
			}
			lclSingleValueStr.getValue().addAll(localizedStringList);

		} else // case for single localized type.
		{

			LocalizedString localizedString = new LocalizedString();
			localizedString.setValue(value.toString());
			localizedStringList.add(localizedString);
			lclSingleValueStr.getValue().addAll(localizedStringList);
		}

		return lclSingleValueStr;
	}
	/**
	 * 
	 * @param value
	 * @return
	 */
	private static LocalizedMultiValuedString getLocalizedMultiValuedStringValue(Serializable value) {

		// Inverse of getEmbedValFromLocalizedStringList: a multi-value holder becomes one entry
		// without a locale holding all non-null values, a locale map becomes one entry per locale,
		// and any other value becomes one plain entry.
		LocalizedMultiValuedString localizedMultiValuedString = new LocalizedMultiValuedString();
		List<LocalizedStrings> localizedStringsList = new ArrayList<LocalizedStrings>(1);
		if (value == null) {
			return new LocalizedMultiValuedString();
		}

		if (value instanceof IMultiValueData) // case for multi value type.
		{
			// All values share one LocalizedStrings without a locale, which reads back as the
			// default-locale case.
			LocalizedStrings localizedStrings = new LocalizedStrings();

			IMultiValueData data = (IMultiValueData) value;

			for (Object o : data) {

				if (o != null) {

					localizedStrings.getValue().add(o.toString());
				}
			}
			localizedStringsList.add(localizedStrings);
			localizedMultiValuedString.getValues().addAll(localizedStringsList);

		} else if (value instanceof Map) {
			// Each locale gets its own entry holding a single value, matching how the inbound path
			// keeps only the first value per locale.
			Map<String, String> localeValueMap = (HashMap<String, String>) value;

			for (String key : localeValueMap.keySet()) {

				LocalizedStrings localizedStrings = new LocalizedStrings();
				localizedStrings.setLocale(key);
				localizedStrings.getValue().add(localeValueMap.get(key));
				localizedStringsList.add(localizedStrings);
			}

			localizedMultiValuedString.getValues().addAll(localizedStringsList);
		} else {

			// A scalar value becomes one entry without a locale, using its text form.
			LocalizedStrings localizedStrings = new LocalizedStrings();

			localizedStrings.getValue().add(value.toString());

			localizedStringsList.add(localizedStrings);

			localizedMultiValuedString.getValues().addAll(localizedStringsList);
		}

		return localizedMultiValuedString;
	}

}
